package com.pelberio.common;

import com.pelberio.bean.DirectoryParam;
import com.pelberio.bean.Keyword;
import java.util.ArrayList;

/**
 * Custom search criterion (singleton class)
 */
public class SearchCriterion {
    
    /**
     * Values for selectionMode. The field starts at 0, which matches neither, and the loader then
     * keeps all photos as in SELECT_ALL_PHOTOS_MODE.
     */
    public static final int SELECT_ALL_PHOTOS_MODE = 1; 
    public static final int SELECT_ONLY_UNTAGGED_MODE = 2;
    private static SearchCriterion INSTANCE = null;
    private String directory = null;
    /**
     * The loader calls size() on this list with no null check.
     */
    private ArrayList<Keyword> lstkeyword =    new ArrayList<Keyword>();
    /**
     * True means a picture must carry exactly the chosen keywords. False means it must carry at
     * least them.
     */
    private boolean keyword1alone = true;
    private ArrayList<DirectoryParam> lstDirectory =  new ArrayList<DirectoryParam>();
    int selectionMode;
       
    
    private SearchCriterion() {
    }
    
    public static SearchCriterion getInstance() {

        if (INSTANCE == null)
              INSTANCE = new SearchCriterion();

        return INSTANCE;
    }

    /**
     * @param keyword1alone the keyword1alone to set
     */
    public void setKeyword1alone(boolean keyword1alone) {
        this.keyword1alone = keyword1alone;
    }

    /**
     * @return the keyword1alone
     */
    public boolean isKeyword1alone() {
        return keyword1alone;
    }

    /**
     * @return the directory
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * @param directory the directory to set
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * @return the lstkeyword
     */
    public ArrayList<Keyword> getLstkeyword() {
        return lstkeyword;
    }

    /**
     * @param lstkeyword the lstkeyword to set
     */
    public void setLstkeyword(ArrayList<Keyword> lstkeyword) {
        this.lstkeyword = lstkeyword;
    }

    public ArrayList<DirectoryParam> getLstDirectory() {
        return lstDirectory;
    }

    public void setLstDirectory(ArrayList<DirectoryParam> lstDirectory) {
        this.lstDirectory = lstDirectory;
    }

    /**
     * @return the selectionMode
     */
    public int getSelectionMode() {
        return selectionMode;
    }

    /**
     * @param selectionMode the selectionMode to set
     */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    

}
