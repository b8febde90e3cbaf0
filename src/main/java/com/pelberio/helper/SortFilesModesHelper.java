/*
 * Sorts directory and picture lists in place by the sort mode stored in shared preferences. Each
 * public entry point reads the mode, runs the one matching comparator sort (short name, full name,
 * or last-update value, ascending or descending), and returns the same list object it received.
 * Mode 0 or an unknown value leaves the order as given. Name comparisons ignore case, and time
 * comparisons use compareTo on the value from getLonglastupdate.
 */
package com.pelberio.helper;

import android.content.Context;

import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.JpgPicture;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortFilesModesHelper {
    /**
     * Mode codes compared with the value from getSortMode. MODE_NO_SORT has no branch of its own,
     * so it falls through and returns the input list unchanged.
     */
    public static final int MODE_NO_SORT = 0;
    public static final int MODE_FILENAME_ASC = 1;
    public static final int MODE_FILENAME_DESC = 2;
    public static final int MODE_FULLFILENAME_ASC = 3;
    public static final int MODE_FULLFILENAME_DESC = 4;
    public static final int MODE_LASTMODIFICATION_ASC = 5;
    public static final int MODE_LASTMODIFICATION_DESC = 6;

    /**
     * Reads the preference again for each test in the chain, up to six times, and runs only the
     * first branch that matches. For example, mode 6 puts directories with the largest last-update
     * value first. The caller's list is modified, and the returned reference is that same list.
     */
    public static ArrayList<JpgDirectory> dirListSortWithPref(ArrayList<JpgDirectory> lstToSort, Context ctx){
        if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_FILENAME_ASC){
            lstToSort = dirListByAscendingName(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_FILENAME_DESC){
            lstToSort = dirListByDescendingName(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_FULLFILENAME_ASC){
            lstToSort = dirListByAscendingFullName(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_FULLFILENAME_DESC){
            lstToSort = dirListByDescendingFullName(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_LASTMODIFICATION_ASC){
            lstToSort = dirListByAscendingLastModification(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_LASTMODIFICATION_DESC){
            lstToSort = dirListByDescendingLastModification(lstToSort);
        }

        return lstToSort;
    }

    /**
     * Same dispatch as dirListSortWithPref but for pictures; both methods read the same
     * preference, so directories and pictures follow the same setting.
     */
    public static ArrayList<JpgPicture> picListSortWithPref(ArrayList<JpgPicture> lstToSort, Context ctx){
        if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_FILENAME_ASC){
            lstToSort = picListByAscendingName(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_FILENAME_DESC){
            lstToSort = picListByDescendingName(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_FULLFILENAME_ASC){
            lstToSort = picListByAscendingFullName(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_FULLFILENAME_DESC){
            lstToSort = picListByDescendingFullName(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_LASTMODIFICATION_ASC){
            lstToSort = picListByAscendingLastModification(lstToSort);
        }else if (SharedPreferencesSingleton.getInstance().getSortMode(ctx) == MODE_LASTMODIFICATION_DESC){
            lstToSort = picListByDescendingLastModification(lstToSort);
        }

        return lstToSort;
    }

    /**
     * Sorts by short name, ascending and ignoring case: "beach", "Alps", "city" becomes "Alps",
     * "beach", "city". Collections.sort is stable, so names that match when case is ignored keep
     * their input order.
     */
    private static ArrayList<JpgDirectory> dirListByAscendingName(ArrayList<JpgDirectory> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
            @Override
            public int compare(JpgDirectory o1, JpgDirectory o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return lstToSort;
    }

    /**
     * Swapping o1 and o2 reverses the order; names that match when case is ignored still keep
     * their input order.
     */
    private static ArrayList<JpgDirectory> dirListByDescendingName(ArrayList<JpgDirectory> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
            @Override
            public int compare(JpgDirectory o1, JpgDirectory o2) {
                return o2.getName().compareToIgnoreCase(o1.getName());
            }
        });
        return lstToSort;
    }

    /**
     * Compares whole paths, so entries are grouped by parent path first; for example, "/a/z" comes
     * before "/b/a".
     */
    private static ArrayList<JpgDirectory> dirListByAscendingFullName(ArrayList<JpgDirectory> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
            @Override
            public int compare(JpgDirectory o1, JpgDirectory o2) {
                return o1.getFullname().compareToIgnoreCase(o2.getFullname());
            }
        });
        return lstToSort;
    }

    private static ArrayList<JpgDirectory> dirListByDescendingFullName(ArrayList<JpgDirectory> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
            @Override
            public int compare(JpgDirectory o1, JpgDirectory o2) {
                return o2.getFullname().compareToIgnoreCase(o1.getFullname());
            }
        });
        return lstToSort;
    }

    /**
     * Puts the smallest last-update value first; a null value from the first argument throws
     * NullPointerException.
     */
    private static ArrayList<JpgDirectory> dirListByAscendingLastModification(ArrayList<JpgDirectory> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
            @Override
            public int compare(JpgDirectory o1, JpgDirectory o2) {
                return o1.getLonglastupdate().compareTo(o2.getLonglastupdate());
            }
        });
        return lstToSort;
    }

    /**
     * Puts the largest last-update value first.
     */
    private static ArrayList<JpgDirectory> dirListByDescendingLastModification(ArrayList<JpgDirectory> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgDirectory>() {
            @Override
            public int compare(JpgDirectory o1, JpgDirectory o2) {
                return o2.getLonglastupdate().compareTo(o1.getLonglastupdate());
            }
        });
        return lstToSort;
    }


    /**
     * Same case-insensitive name order as for directories, applied to pictures.
     */
    private static ArrayList<JpgPicture> picListByAscendingName(ArrayList<JpgPicture> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgPicture>() {
            @Override
            public int compare(JpgPicture o1, JpgPicture o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return lstToSort;
    }

    private static ArrayList<JpgPicture> picListByDescendingName(ArrayList<JpgPicture> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgPicture>() {
            @Override
            public int compare(JpgPicture o1, JpgPicture o2) {
                return o2.getName().compareToIgnoreCase(o1.getName());
            }
        });
        return lstToSort;
    }

    /**
     * Full-path order for pictures, so pictures are grouped by folder first.
     */
    private static ArrayList<JpgPicture> picListByAscendingFullName(ArrayList<JpgPicture> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgPicture>() {
            @Override
            public int compare(JpgPicture o1, JpgPicture o2) {
                return o1.getFullname().compareToIgnoreCase(o2.getFullname());
            }
        });
        return lstToSort;
    }

    private static ArrayList<JpgPicture> picListByDescendingFullName(ArrayList<JpgPicture> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgPicture>() {
            @Override
            public int compare(JpgPicture o1, JpgPicture o2) {
                return o2.getFullname().compareToIgnoreCase(o1.getFullname());
            }
        });
        return lstToSort;
    }

    /**
     * Puts the picture with the smallest last-update value first.
     */
    private static ArrayList<JpgPicture> picListByAscendingLastModification(ArrayList<JpgPicture> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgPicture>() {
            @Override
            public int compare(JpgPicture o1, JpgPicture o2) {
                return o1.getLonglastupdate().compareTo(o2.getLonglastupdate());
            }
        });
        return lstToSort;
    }

    /**
     * Puts the picture with the largest last-update value first.
     */
    private static ArrayList<JpgPicture> picListByDescendingLastModification(ArrayList<JpgPicture> lstToSort) {
        Collections.sort(lstToSort, new Comparator<JpgPicture>() {
            @Override
            public int compare(JpgPicture o1, JpgPicture o2) {
                return o2.getLonglastupdate().compareTo(o1.getLonglastupdate());
            }
        });
        return lstToSort;
    }
}
