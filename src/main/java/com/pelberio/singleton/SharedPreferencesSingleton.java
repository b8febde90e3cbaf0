/*
 * Reads and writes the app's settings in one private SharedPreferences file. saveSettings wipes
 * the file and rewrites everything in one pass, so callers must pass every list and value each
 * time. Each value, numbers and flags included, is stored as a string under a fixed key or a
 * prefix plus a list index. The static getters each load the whole map, pick keys by prefix and
 * parse numbers, falling back to a default when a key is missing or empty. The instance holds only
 * the in-memory version flag used to choose the title string.
 */
package com.pelberio.singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelberio.android.R;
import com.pelberio.bean.Keyword;
import com.pelberio.helper.SortFilesModesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SharedPreferencesSingleton {

private static final String SETTING_FILE_NAME = "PelbeRioPrefsFile";

/**
 * Created lazily by getInstance; the version it carries lives only in memory and is never written
 * to the preferences file.
 */
private static SharedPreferencesSingleton INSTANCE = null;

public final static int VERSION_FULL = 1;
public final static int VERSION_FREE = 2;

public final static int AUTO_ROTATION_OFF = 0;
public final static int AUTO_ROTATION_ON = 1;

/**
 * Starts at 0, which matches neither VERSION constant.
 */
private int currentVersion;

/**
 * Private constructor
 */
private SharedPreferencesSingleton() {
	super();
}

/**
 * Returns the unique instance, created on first call
 */
public static SharedPreferencesSingleton getInstance() {
	if (INSTANCE == null) {
		INSTANCE = new SharedPreferencesSingleton();
	}
	return INSTANCE;
}

public int getCurrentVersion() {
	return currentVersion;
}

public void setCurrentVersion(int currentVersion) {
	this.currentVersion = currentVersion;
}

public int getTitleVersion() {
	// Any value other than VERSION_FREE, including the initial 0, yields the full title: 2 gives
	// lblTitleFree, while 0 or 1 gives lblTitle.
	return (this.currentVersion == VERSION_FREE ? R.string.lblTitleFree	: R.string.lblTitle);
}

public static ArrayList<String> getListOfDirectoriesInclude(Context mycontext){
	// Mode 0 is Context.MODE_PRIVATE; every method here opens the same file by name.
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();
	ArrayList<String> listOfDir = new ArrayList<String>();
	String pdir;
	// The map from getAll has no defined order, so the returned list does not follow the stored
	// indices; an empty file gives an empty list.
	for(String pkey : allProperties.keySet()) {
	    // The trailing dot keeps this prefix from matching "directory.includeforsearch.0", since
	    // "include" is followed by "f" there, not ".".
	    if(pkey.startsWith("directory.include.")) {
	    	pdir = (String)allProperties.get(pkey);
	    	listOfDir.add(pdir);
	    }    	
	}
	return listOfDir;
}
	
public static ArrayList<String> getListOfDirectoriesExclude(Context mycontext){
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();
	ArrayList<String> listOfDir = new ArrayList<String>();
	String pdir;
	for(String pkey : allProperties.keySet()) {
	    // As with include, the dot separates these keys from the "directory.excludeforsearch."
	    // ones.
	    if(pkey.startsWith("directory.exclude.")) {
	    	pdir = (String)allProperties.get(pkey);
	    	listOfDir.add(pdir);
	    }    	
	}
	return listOfDir;
}

public static ArrayList<String> getListOfDirectoriesIncludeForSearch(Context mycontext){
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();
	ArrayList<String> listOfDir = new ArrayList<String>();
	String pdir;
	for(String pkey : allProperties.keySet()) {
	    if(pkey.startsWith("directory.includeforsearch.")) {
	    	pdir = (String)allProperties.get(pkey);
	    	listOfDir.add(pdir);
	    }    	
	}
	return listOfDir;
}
	
public static ArrayList<String> getListOfDirectoriesExcludeForSearch(Context mycontext){
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();
	ArrayList<String> listOfDir = new ArrayList<String>();
	String pdir;
	for(String pkey : allProperties.keySet()) {
	    if(pkey.startsWith("directory.excludeforsearch.")) {
	    	pdir = (String)allProperties.get(pkey);
	    	listOfDir.add(pdir);
	    }    	
	}
	return listOfDir;
}
	
public static ArrayList<Keyword> getListOfKeywords(Context mycontext){
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();

	ArrayList<String> listOfKeywords = new ArrayList<String>();
	ArrayList<String> listOfFavoriteKeywords = new ArrayList<String>();

	String pdir;
	
	for(String pkey : allProperties.keySet()) {
	    // "keyword." does not match "keywordfavorite.3" because of the dot, so a favorite's text
	    // lands in both lists only through its two separate keys.
	    if(pkey.startsWith("keyword.")) {
	    	pdir = (String)allProperties.get(pkey);
	    	listOfKeywords.add(pdir);
	    }    	
	    if(pkey.startsWith("keywordfavorite.")) {
	    	pdir = (String)allProperties.get(pkey);
	    	listOfFavoriteKeywords.add(pdir);
	    }    	
	}
	
	//determine which keywords are favorite or not
	ArrayList<Keyword> listOfKeywordsMixed = new ArrayList<Keyword>();
	for (String kw : listOfKeywords){
		Keyword kwObj = new Keyword();
		kwObj.setText(kw);
		// Favorites are matched by text, not index, so if two keywords share the same text and one
		// is a favorite, both come back as favorites.
		if (listOfFavoriteKeywords.contains(kw)){
			kwObj.setFavorite(true);
		}
		listOfKeywordsMixed.add(kwObj);
	}
	
	ArrayList<Keyword> listOfKeywordsSorted = new ArrayList<Keyword>(); 
	// With no keywords the fresh empty list is returned and no sort is run.
	if (listOfKeywordsMixed.size() > 0){
		listOfKeywordsSorted = sortAlphaAscKeyword(listOfKeywordsMixed);
	}
	
	return listOfKeywordsSorted;
}
	

/**
 * custom sort
 */
private static ArrayList<String> sortAlphaAsc(ArrayList<String> lstToSort) {
	// Sorts in place and returns the same list; case is ignored, so "apple" comes before "Banana".
	Collections.sort(lstToSort, new Comparator<String>() {
		public int compare(String o1, String o2) {
			return o1.compareToIgnoreCase(o2);
		}
	});
	return lstToSort;
}

/**
 * custom sort for keywords
 */
private static ArrayList<Keyword> sortAlphaAscKeyword(ArrayList<Keyword> lstToSort) {
	Collections.sort(lstToSort, new Comparator<Keyword>() {
		public int compare(Keyword o1, Keyword o2) {
			// Order comes entirely from Keyword.compareTo.
			return o1.compareTo(o2);
		}
	});
	return lstToSort;
}

public static int getSortMode(Context mycontext){
	String pdir;
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();
	int sortMode = -1;
	for(String pkey : allProperties.keySet()) {
	    // A stored "" or "-1" both end up as -1 and fall back to MODE_NO_SORT below; a non-numeric
	    // string makes new Integer throw NumberFormatException.
	    if(pkey.startsWith("sort.mode")) {
	    	pdir = (String)allProperties.get(pkey);
	    	if (pdir == null || "".equals(pdir)){
	    		sortMode = -1;
	    	} else {
	    		Integer integ = new Integer(pdir);
	    		sortMode = integ.intValue();	
	    	}
	    }    	
	}
	if (sortMode == -1){
		sortMode = SortFilesModesHelper.MODE_NO_SORT;
	}
	return sortMode;
}	

public static int getAutoRotationMode(Context mycontext){
	String pdir;
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();
	int autoRotationMode = -1;
	for(String pkey : allProperties.keySet()) {
	    if(pkey.startsWith("autorotation.mode")) {
	    	pdir = (String)allProperties.get(pkey);
	    	if (pdir == null || "".equals(pdir)){
	    		autoRotationMode = -1;
	    	} else {
	    		Integer integ = new Integer(pdir);
	    		autoRotationMode = integ.intValue();	
	    	}
	    }    	
	}
	if (autoRotationMode == -1){
		// Missing or empty means rotation is on.
		autoRotationMode = AUTO_ROTATION_ON;
	}
	return autoRotationMode;
}	

/**
 * Returns true in case the tutorial has been seen (no need to show it again)
 */
public static boolean getTutorialMode(Context mycontext){
	String pdir;
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();
	boolean tutorialSeen = false;
	for(String pkey : allProperties.keySet()) {
	    if(pkey.startsWith("tutorial.already.seen")) {
	    	pdir = (String)allProperties.get(pkey);
	    	if (pdir == null || "".equals(pdir)){
	    		tutorialSeen = false;
	    	} else {
	    		Integer integ = new Integer(pdir);
	    		// Only "1" counts as seen; "0", as written by saveSettings, or any other number
	    		// leaves the result false.
	    		if (integ.intValue() == 1){
	    			tutorialSeen = true;
	    		}
	    	}
	    }    	
	}
	return tutorialSeen;
}	


/**
 * Returns the number of photo to scan max
 */
public static long getPhotoToScanLimit(Context mycontext){
	String pdir;
	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	Map<String,?> allProperties = settings.getAll();
	// Used when the key is absent or empty, e.g. on first run the limit is 10000.
	final long DEFAULT_NB_PHOTO_TO_SCAN_SIZE_LIMIT = 10000;
	long reto = DEFAULT_NB_PHOTO_TO_SCAN_SIZE_LIMIT;
	for(String pkey : allProperties.keySet()) {
	    if(pkey.startsWith("photo.toscan.limit")) {
	    	pdir = (String)allProperties.get(pkey);
	    	if (pdir == null || "".equals(pdir)){
	    		reto = DEFAULT_NB_PHOTO_TO_SCAN_SIZE_LIMIT;
	    	} else {
	    		// A non-numeric value throws NumberFormatException.
	    		Long integ = new Long(pdir);
	    		reto = integ.longValue();	
	    	}
	    }    	
	}
	return reto;
}	

public static void saveSettings(Context mycontext, ArrayList<String> listOfDirectoriesInclude, ArrayList<String> listOfDirectoriesExclude, 
							    ArrayList<String> listOfDirectoriesIncludeSearchMode, ArrayList<String> listOfDirectoriesExcludeSearchMode, 
							    ArrayList<Keyword> listOfKeywords, int sortMode, int autoRotationMode, boolean tutorialAlreadySeen, long photoToScanLimit) {

	SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
	// Clearing first removes leftover indexed keys: after saving three include directories and
	// then two, "directory.include.2" would otherwise remain and be read back.
	settings.edit().clear().commit();

	SharedPreferences.Editor editor = settings.edit();
	
	// Each list restarts its index at 0; its key prefix keeps the lists apart.
	int i=0;
	for (i=0; i<listOfDirectoriesInclude.size(); i++){
		editor.putString("directory.include." + i, listOfDirectoriesInclude.get(i));
	}
	for (i=0; i<listOfDirectoriesExclude.size(); i++){
		editor.putString("directory.exclude." + i, listOfDirectoriesExclude.get(i));
	}
	for (i=0; i<listOfDirectoriesIncludeSearchMode.size(); i++){
		editor.putString("directory.includeforsearch." + i, listOfDirectoriesIncludeSearchMode.get(i));
	}
	for (i=0; i<listOfDirectoriesExcludeSearchMode.size(); i++){
		editor.putString("directory.excludeforsearch." + i, listOfDirectoriesExcludeSearchMode.get(i));
	}
	for (i=0; i<listOfKeywords.size(); i++){ 
		Keyword kw = listOfKeywords.get(i);
		editor.putString("keyword." + i, kw.getText());
		if (kw.isFavorite()){
			// The favorite key reuses the keyword's index, but reading matches favorites by text.
			editor.putString("keywordfavorite." + i, kw.getText());
		}
	}
	
	// Numbers are stored as strings because each getter casts the value to String; storing them
	// with putInt would make those casts throw ClassCastException.
	editor.putString("sort.mode", "" + sortMode);
	
	editor.putString("autorotation.mode", "" + autoRotationMode);
	
	if (tutorialAlreadySeen){
		// Written as "1" or "0" so getTutorialMode can parse it as an integer.
		editor.putString("tutorial.already.seen", "1");
	} else {
		editor.putString("tutorial.already.seen", "0");
	}

	editor.putString("photo.toscan.limit", "" + photoToScanLimit);
	
	// commit writes to disk synchronously before returning, so a getter called right after sees
	// the new values.
	editor.commit();
}

	
}
