package com.pelberio.singleton;

import com.pelberio.bean.DirectoryParam;
import com.pelberio.bean.Keyword;

import java.util.ArrayList;

/**
 * Search filter shared by the whole app. The lists are returned by reference, so callers' edits
 * change the criteria directly.
 */
public class SearchCriterionSingleton {
	public final static int SELECT_ALL_PHOTOS_MODE = 1;
	public final static int SELECT_ONLY_UNTAGGED_MODE = 2;
	private static SearchCriterionSingleton INSTANCE = null;
	private String directory = null;
	private ArrayList<Keyword> lstkeyword = new ArrayList<Keyword>();
	/**
	 * True requires a file to have the same keyword count as the criteria with all criteria
	 * present. False allows extra keywords.
	 */
	private boolean keyword1alone = true;
	private ArrayList<DirectoryParam> lstDirectory =new ArrayList<DirectoryParam>();
	/**
	 * Defaults to 0, which matches neither constant and is treated like SELECT_ALL_PHOTOS_MODE in
	 * searches.
	 */
	int selectionMode;
    private SearchCriterionSingleton(){}
		
    public static SearchCriterionSingleton getInstance(){
        if(INSTANCE == null){
        	INSTANCE = new SearchCriterionSingleton();  
        }
        return INSTANCE;
    }
    
	/**
	 * Sets the keyword1alone.
	 * 
	 * @param keyword1alone the new keyword1alone
	 */
	public void setKeyword1alone(boolean keyword1alone) {
		this.keyword1alone = keyword1alone;
	}

	/**
	 * Checks if is keyword1alone.
	 * 
	 * @return true, if is keyword1alone
	 */
	public boolean isKeyword1alone() {
		return keyword1alone;
	}

	/**
	 * Gets the directory.
	 * 
	 * @return the directory
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Sets the directory.
	 * 
	 * @param directory the new directory
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Gets the lstkeyword.
	 * 
	 * @return the lstkeyword
	 */
	public ArrayList<Keyword> getLstkeyword() {
		return lstkeyword;
	}

	/**
	 * Sets the lstkeyword.
	 * 
	 * @param lstkeyword the new lstkeyword
	 */
	public void setLstkeyword(ArrayList<Keyword> lstkeyword) {
		this.lstkeyword = lstkeyword;
	}

	/**
	 * Gets the lst directory.
	 * 
	 * @return the lst directory
	 */
	public ArrayList<DirectoryParam> getLstDirectory() {
		return lstDirectory;
	}

	/**
	 * Sets the lst directory.
	 * 
	 * @param lstDirectory the new lst directory
	 */
	public void setLstDirectory(ArrayList<DirectoryParam> lstDirectory) {
		this.lstDirectory = lstDirectory;
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
	}    
	
}
