/*
 * Sorts lists of picture folders and pictures by the sort mode saved in preferences. The two
 * public entry points read the mode through SharedPreferencesManager and dispatch to one of six
 * comparators per element type: name or full name compared ignoring case, or the last-update
 * value, each ascending or descending. Every sort works in place through Collections.sort and
 * returns the same list, so callers see their argument reordered. The instance from getInstance
 * holds no state; all sorting methods are static.
 */
package com.pelberio.common;

import android.content.Context;

import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.JpgPicture;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortFilesModes {
	/**
	 * These values are what saveSettings stores under "sort.mode" and getSortMode returns, so
	 * changing them changes the meaning of saved preferences; MODE_NO_SORT is also getSortMode's
	 * fallback.
	 */
	public static final int MODE_NO_SORT = 0;
	public static final int MODE_FILENAME_ASC = 1;
	public static final int MODE_FILENAME_DESC = 2;
	public static final int MODE_FULLFILENAME_ASC = 3;
	public static final int MODE_FULLFILENAME_DESC = 4;
	public static final int MODE_LASTMODIFICATION_ASC = 5;
	public static final int MODE_LASTMODIFICATION_DESC = 6;
	private static SortFilesModes INSTANCE = null;

	private SortFilesModes() {
		super();
	}

	/**
	 * Creates the only instance on the first call; it carries no fields.
	 */
	public static SortFilesModes getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new SortFilesModes();
		}

		return INSTANCE;
	}
	
	/**
	 * Each branch calls getSortMode again, so one call may scan the preferences file up to six
	 * times. MODE_NO_SORT and any value not listed fall through every branch.
	 */
	public static ArrayList<JpgDirectory> dirListSortWithPref(ArrayList<JpgDirectory> lstToSort, Context ctx){
		if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_FILENAME_ASC)
		{
			return dirListByAscendingName(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_FILENAME_DESC)
		{
			return dirListByDescendingName(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_FULLFILENAME_ASC)
		{
			return dirListByAscendingFullName(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_FULLFILENAME_DESC)
		{
			return dirListByDescendingFullName(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_LASTMODIFICATION_ASC)
		{
			return dirListByAscendingLastModification(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_LASTMODIFICATION_DESC)
		{
			return dirListByDescendingLastModification(lstToSort);
		}
		
		
		// Reached for no-sort or unknown modes: the same list comes back in its original order.
		return lstToSort;
	}

	/**
	 * Picture counterpart of dirListSortWithPref, with the same branch order and the same
	 * fall-through for unlisted modes.
	 */
	public static ArrayList<JpgPicture> picListSortWithPref(ArrayList<JpgPicture> lstToSort, Context ctx){
		if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_FILENAME_ASC)
		{
			return picListByAscendingName(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_FILENAME_DESC)
		{
			return picListByDescendingName(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_FULLFILENAME_ASC)
		{
			return picListByAscendingFullName(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_FULLFILENAME_DESC)
		{
			return picListByDescendingFullName(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_LASTMODIFICATION_ASC)
		{
			return picListByAscendingLastModification(lstToSort);
		}
		else if (SharedPreferencesManager.getInstance().getSortMode(ctx) == SortFilesModes.MODE_LASTMODIFICATION_DESC)
		{
			return picListByDescendingLastModification(lstToSort);
		}

		
		return lstToSort;
	}

	
	
	
	
	
	/**
	 * Ascending by short name ignoring case. Collections.sort is stable, so names equal apart from
	 * case keep their input order: [Beta, alpha, Alpha] becomes [alpha, Alpha, Beta]. A null name
	 * on the left-hand element throws NullPointerException.
	 */
	private static ArrayList<JpgDirectory> dirListByAscendingName(ArrayList<JpgDirectory> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
			@Override
			public int compare(JpgDirectory o1, JpgDirectory o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});

		return lstToSort;
	}

	private static ArrayList<JpgDirectory> dirListByDescendingName(ArrayList<JpgDirectory> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
			@Override
			public int compare(JpgDirectory o1, JpgDirectory o2) {
				// Swapping o1 and o2 reverses the order without a separate reverse pass; ties
				// still keep input order.
				return o2.getName().compareToIgnoreCase(o1.getName());
			}
		});

		return lstToSort;
	}

	private static ArrayList<JpgDirectory> dirListByAscendingFullName(ArrayList<JpgDirectory> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
			@Override
			public int compare(JpgDirectory o1, JpgDirectory o2) {
				// Compares getFullname instead of getName, with the same case rule and null
				// behaviour.
				return o1.getFullname().compareToIgnoreCase(o2.getFullname());
			}
		});

		return lstToSort;
	}

	private static ArrayList<JpgDirectory> dirListByDescendingFullName(ArrayList<JpgDirectory> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
			@Override
			public int compare(JpgDirectory o1, JpgDirectory o2) {
				return o2.getFullname().compareToIgnoreCase(o1.getFullname());
			}
		});

		return lstToSort;
	}

	
	
	private static ArrayList<JpgDirectory> dirListByAscendingLastModification(ArrayList<JpgDirectory> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
			@Override
			public int compare(JpgDirectory o1, JpgDirectory o2) {
				// Ascending by the natural order of getLonglastupdate's value; a null value on the
				// left-hand element throws NullPointerException.
				return o1.getLonglastupdate().compareTo(o2.getLonglastupdate());
			}
		});

		return lstToSort;
	}

	private static ArrayList<JpgDirectory> dirListByDescendingLastModification(ArrayList<JpgDirectory> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
			@Override
			public int compare(JpgDirectory o1, JpgDirectory o2) {
				// Descending variant made by swapping the arguments, as with the name sorts.
				return o2.getLonglastupdate().compareTo(o1.getLonglastupdate());
			}
		});

		return lstToSort;
	}

	
	
	/**
	 * The picture sorts mirror the folder sorts one for one, calling the same getters on
	 * JpgPicture.
	 */
	private static ArrayList<JpgPicture> picListByAscendingName(ArrayList<JpgPicture> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgPicture>() {
			@Override
			public int compare(JpgPicture o1, JpgPicture o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});

		return lstToSort;
	}

	private static ArrayList<JpgPicture> picListByDescendingName(ArrayList<JpgPicture> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgPicture>() {
			@Override
			public int compare(JpgPicture o1, JpgPicture o2) {
				return o2.getName().compareToIgnoreCase(o1.getName());
			}
		});

		return lstToSort;
	}

	private static ArrayList<JpgPicture> picListByAscendingFullName(ArrayList<JpgPicture> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgPicture>() {
			@Override
			public int compare(JpgPicture o1, JpgPicture o2) {
				return o1.getFullname().compareToIgnoreCase(o2.getFullname());
			}
		});

		return lstToSort;
	}

	private static ArrayList<JpgPicture> picListByDescendingFullName(ArrayList<JpgPicture> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgPicture>() {
			@Override
			public int compare(JpgPicture o1, JpgPicture o2) {
				return o2.getFullname().compareToIgnoreCase(o1.getFullname());
			}
		});

		return lstToSort;
	}

	
	
	private static ArrayList<JpgPicture> picListByAscendingLastModification(ArrayList<JpgPicture> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgPicture>() {
			@Override
			public int compare(JpgPicture o1, JpgPicture o2) {
				// Same null rule as the folder version: a null last-update value on the left-hand
				// element throws.
				return o1.getLonglastupdate().compareTo(o2.getLonglastupdate());
			}
		});

		return lstToSort;
	}

	private static ArrayList<JpgPicture> picListByDescendingLastModification(ArrayList<JpgPicture> lstToSort)
	{
		Collections.sort(lstToSort, new Comparator<JpgPicture>() {
			@Override
			public int compare(JpgPicture o1, JpgPicture o2) {
				return o2.getLonglastupdate().compareTo(o1.getLonglastupdate());
			}
		});

		return lstToSort;
	}

	
	
}
