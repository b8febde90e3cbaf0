/*
 * Stores and reads the app's settings in one private preferences file, where every value is
 * written as a string under a dotted key. saveSettings wipes the file and rewrites everything in
 * one pass, naming list entries as prefix plus position. The static getters scan all entries for
 * their prefix, cast values back to String and parse numbers, falling back to defaults when a key
 * is absent or empty. The singleton instance only carries an in-memory version flag used to pick
 * the title string.
 */
package com.pelberio.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelberio.android.R;
import com.pelberio.bean.Keyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SharedPreferencesManager {
	/**
	 * Every accessor opens the file by this name with mode 0 (private), so readers and
	 * saveSettings always see the same store.
	 */
	private static final String SETTING_FILE_NAME = "PelbeRioPrefsFile";
	public static final int VERSION_FULL = 1;
	public static final int VERSION_FREE = 2;
	public static final int AUTO_ROTATION_OFF = 0;
	public static final int AUTO_ROTATION_ON = 1;
	/**
	 * Kept only in memory on the singleton and never written by saveSettings; it starts at 0,
	 * which matches neither version constant.
	 */
	private int currentVersion;
	private static SharedPreferencesManager INSTANCE = null;

	private SharedPreferencesManager() {
		super();
	}

	/**
	 * Creates the single instance on the first call and returns it afterwards, so a version set
	 * through it is seen by all later callers.
	 */
	public static SharedPreferencesManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new SharedPreferencesManager();
		}

		return INSTANCE;
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}
	
	/**
	 * Returns a string resource id: the free title only when the version is VERSION_FREE, while 0
	 * or VERSION_FULL gives the normal title.
	 */
	public int getTitleVersion()
	{
		if (currentVersion == SharedPreferencesManager.VERSION_FREE)
		{
			return R.string.lblTitleFree;
		}
		return R.string.lblTitle;
	}

	/**
	 * Collects the values of every key beginning "directory.include.", such as directory.include.0
	 * and directory.include.1 written by saveSettings. getAll promises no key order, so the result
	 * need not follow the saved indexes. Returns an empty list when no key matches.
	 */
	public static ArrayList<String> getListOfDirectoriesInclude(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		ArrayList<String> listOfDir = new ArrayList<String>();
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("directory.include.")) {
				// The cast holds for these keys because saveSettings writes them with putString.
				String pdir = (String)allProperties.get(pkey);
				listOfDir.add(pdir);
			}
		}
		return listOfDir;
	}


	/**
	 * Same scan for "directory.exclude."; the trailing dot keeps it from also matching the
	 * "directory.excludeforsearch." keys.
	 */
	public static ArrayList<String> getListOfDirectoriesExclude(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		ArrayList<String> listOfDir = new ArrayList<String>();
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("directory.exclude.")) {
				String pdir = (String)allProperties.get(pkey);
				listOfDir.add(pdir);
			}
		}
		return listOfDir;
	}
	
	
	/**
	 * Same prefix scan for the folders included in search mode.
	 */
	public static ArrayList<String> getListOfDirectoriesIncludeForSearch(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		ArrayList<String> listOfDir = new ArrayList<String>();
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("directory.includeforsearch.")) {
				String pdir = (String)allProperties.get(pkey);
				listOfDir.add(pdir);
			}
		}
		return listOfDir;
	}

	
	public static ArrayList<String> getListOfDirectoriesExcludeForSearch(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		ArrayList<String> listOfDir = new ArrayList<String>();
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("directory.excludeforsearch.")) {
				String pdir = (String)allProperties.get(pkey);
				listOfDir.add(pdir);
			}
		}
		return listOfDir;
	}

	/**
	 * Rebuilds Keyword objects from two key families: "keyword.i" holds every keyword's text and
	 * "keywordfavorite.i" repeats the text of favorites only. The prefix "keyword." does not match
	 * "keywordfavorite." because the dot differs from the 'f'.
	 */
	public static ArrayList<Keyword> getListOfKeywords(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		ArrayList<String> listOfKeywords= new ArrayList<String>();
		ArrayList<String> listOfFavoriteKeywords= new ArrayList<String>();
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("keyword.")) {
				String pdir = (String)allProperties.get(pkey);
				listOfKeywords.add(pdir);
			}
			if (pkey.startsWith("keywordfavorite.")) {
				String pdir = (String)allProperties.get(pkey);
				listOfFavoriteKeywords.add(pdir);
			}
		}


		// mix all keywords in one list of keyword objects
		ArrayList<Keyword> listOfKeywordsMixed = new ArrayList<Keyword>();
		for (String kw : listOfKeywords)
		{
			Keyword kwObj = new Keyword();
			kwObj.setText(kw);
			// Favorite status is matched by text, not by index, so two keywords with the same text
			// both become favorites if either was saved as one.
			if (listOfFavoriteKeywords.contains(kw))
			{
				kwObj.setFavorite(true);
			}
			listOfKeywordsMixed.add(kwObj);					
		}

		ArrayList<Keyword> listOfKeywordsSorted = new ArrayList<Keyword>();
		// An empty input skips the sort and returns a fresh empty list; otherwise the mixed list
		// is sorted in place by Keyword's own compareTo and returned.
		if (listOfKeywordsMixed.size() > 0)
		{
			listOfKeywordsSorted = sortAlphaAscKeyword(listOfKeywordsMixed);
		}			
		return listOfKeywordsSorted;
	}


	/**
	 * Sorts the given list in place, ignoring case, and returns the same list object.
	 */
	private static ArrayList<String> sortAlphaAsc(ArrayList<String> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});

		return lstToSort;
	}
	
	private static ArrayList<Keyword> sortAlphaAscKeyword(ArrayList<Keyword> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<Keyword>() {
			@Override
			public int compare(Keyword o1, Keyword o2) {
				return o1.compareTo(o2);
			}
		});

		return lstToSort;
	}

	/**
	 * Reads "sort.mode" as an integer; a missing or empty value leaves -1, which becomes
	 * MODE_NO_SORT. A non-numeric value makes the Integer constructor throw NumberFormatException.
	 */
	public static int getSortMode(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		int sortMode = -1;
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("sort.mode")) {
				String pdir = (String)allProperties.get(pkey);
				if (pdir != null && !"".equals(pdir))
				{
					Integer integ = new Integer(pdir);
					sortMode = integ.intValue();
				}
			}
		}
		
		// A stored -1 cannot be told apart from an absent key and also yields no sorting.
		if (sortMode == -1)
		{
			sortMode = SortFilesModes.MODE_NO_SORT;
		}
		return sortMode;
	}
	
	

	/**
	 * Same parse as getSortMode, but a missing or empty value defaults to AUTO_ROTATION_ON.
	 */
	public static int getAutoRotationMode(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		int autoRotationMode = -1;
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("autorotation.mode")) {
				String pdir = (String)allProperties.get(pkey);
				if (pdir != null && !"".equals(pdir))
				{
					Integer integ = new Integer(pdir);
					autoRotationMode = integ.intValue();
				}
			}
		}
		
		// by default set auto rotation ON
		if (autoRotationMode == -1)
		{
			autoRotationMode = SharedPreferencesManager.AUTO_ROTATION_ON;
		}

		return autoRotationMode;
	}


	/**
	 * Only a stored value of exactly 1 counts as seen; "0", any other number or an absent key all
	 * give false.
	 */
	public static boolean getTutorialMode(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		boolean tutorialSeen = false;
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("tutorial.already.seen")) {
				String pdir = (String)allProperties.get(pkey);
				if (pdir != null && !"".equals(pdir))
				{
					Integer integ = new Integer(pdir);
					if (integ.intValue() == 1)
					{
						tutorialSeen = true;
					}
				}
			}
		}

		return tutorialSeen;
	}

	
	/**
	 * Parses "photo.toscan.limit" as a long, defaulting to 10000 when the key is absent or empty.
	 */
	public static long getPhotoToScanLimit(Context mycontext) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		Map<String, ?> allProperties = settings.getAll();
		long DEFAULT_NB_PHOTO_TO_SCAN_SIZE_LIMIT = 10000L;
		long reto = DEFAULT_NB_PHOTO_TO_SCAN_SIZE_LIMIT;
		for (String pkey : allProperties.keySet()) {
			if (pkey.startsWith("photo.toscan.limit")) {
				String pdir = (String)allProperties.get(pkey);
				if (pdir != null && !"".equals(pdir))
				{
					Long integ = new Long(pdir);
					reto = integ.longValue();
				}
			}
		}

		return reto;
	}
	
	
	/**
	 * Replaces the whole settings file: nothing survives unless passed in here, so callers must
	 * read the current settings and pass every list and value back. None of the lists may be null.
	 */
	public static void saveSettings(Context mycontext, ArrayList<String> listOfDirectoriesInclude, ArrayList<String> listOfDirectoriesExclude, ArrayList<String> listOfDirectoriesIncludeSearchMode, ArrayList<String> listOfDirectoriesExcludeSearchMode, ArrayList<Keyword> listOfKeywords, int sortMode, int autoRotationMode, boolean tutorialAlreadySeen, long photoToScanLimit) {
		SharedPreferences settings = mycontext.getSharedPreferences(SETTING_FILE_NAME, 0);
		// Clearing and committing first drops stale indexed keys: saving two include folders after
		// three leaves no directory.include.2 behind. Between this commit and the final one the
		// file is empty.
		settings.edit().clear().commit();
		SharedPreferences.Editor editor = settings.edit();

		int i = 0;
		for (i=0; i<listOfDirectoriesInclude.size(); i++) {
			editor.putString("directory.include."+i, listOfDirectoriesInclude.get(i));
		}
		for (i=0; i<listOfDirectoriesExclude.size(); i++) {
			editor.putString("directory.exclude."+i, listOfDirectoriesExclude.get(i));
		}
		for (i=0; i<listOfDirectoriesIncludeSearchMode.size(); i++) {
			editor.putString("directory.includeforsearch."+i, listOfDirectoriesIncludeSearchMode.get(i));
		}
		for (i=0; i<listOfDirectoriesExcludeSearchMode.size(); i++) {
			editor.putString("directory.excludeforsearch."+i, listOfDirectoriesExcludeSearchMode.get(i));
		}

		// A favorite reuses its keyword's index: a favorite "sea" at position 3 writes both
		// keyword.3 and keywordfavorite.3 as "sea".
		for (i=0; i<listOfKeywords.size(); i++) {
			Keyword kw = listOfKeywords.get(i);
			editor.putString("keyword."+i, kw.getText());
			if (kw.isFavorite())
			{
				editor.putString("keywordfavorite."+i, kw.getText());
			}
		}
		// Numbers are saved as strings because each getter casts the value to String before
		// parsing it.
		editor.putString("sort.mode", ""+sortMode);

		editor.putString("autorotation.mode", ""+autoRotationMode);

		if (tutorialAlreadySeen)
		{
			editor.putString("tutorial.already.seen", "1");
		}else{
			editor.putString("tutorial.already.seen", "0");
		}

		editor.putString("photo.toscan.limit", ""+photoToScanLimit);
		
		// commit writes synchronously; nothing put on this editor is stored until this call.
		editor.commit();
	}
	
	
}
