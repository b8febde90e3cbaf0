/*
 * Builds a map of picture folders from the media store's JPEG entries, keyed by each folder's full
 * path, and returns it or a sorted list of its values. getDirectoriesFilteredWithSettingsMap first
 * sets the shared static fields mh, listOfDirExc and myDirectories, then hands folder paths to
 * getSubDirsAndAddJpgDir, either directly or through explorerPathVariable, and that helper fills
 * myDirectories; the helpers depend on this order. The list methods copy the map's values and sort
 * them through SortFilesModes. Every map build replaces all three fields, so a map returned by an
 * earlier call is no longer the one being filled.
 */
package com.pelberio.common;

import android.content.Context;
import android.text.TextUtils;

import com.pelberio.bean.DirectoryParam;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.JpgPicture;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectoriesListLoaderManager {
    /**
     * Set lazily by getInstance and read by no other method, since all the work is done in static
     * methods.
     */
    private static DirectoriesListLoaderManager INSTANCE = null;
    /**
     * Replaced at each map build; its loadData results feed getSubDirsAndAddJpgDir.
     */
    private static MediaStoreHelper mh;
    /**
     * Keyed by a picture's parent folder path; rebuilt by each call to
     * getDirectoriesFilteredWithSettingsMap and returned by it.
     */
    private static HashMap<String, JpgDirectory> myDirectories;
    /**
     * Path fragments; a picture whose folder path contains any of them is skipped.
     */
    private static ArrayList<String> listOfDirExc = null;

    private DirectoriesListLoaderManager() {}

    public static DirectoriesListLoaderManager getInstance() {
        if (INSTANCE == null)
        {
            INSTANCE = new DirectoriesListLoaderManager();
        }
        return INSTANCE;
    }

    /**
     * A non-null selectedDirectory scans only that folder and those below it, bypassing the
     * include list; a non-null lstDir replaces the stored include and exclude preferences.
     */
    public static ArrayList<JpgDirectory> getDirectoriesFilteredWithSettings(Context ctx, String selectedDirectory, List<DirectoryParam>  lstDir) {
        HashMap<String, JpgDirectory> myDirectories = getDirectoriesFilteredWithSettingsMap(ctx, selectedDirectory, lstDir, true);
        //Convert to array
        ArrayList<JpgDirectory> reto = new ArrayList<JpgDirectory>();
        for (JpgDirectory jpgdir:myDirectories.values()) {
            reto.add(jpgdir);
        }
        return SortFilesModes.dirListSortWithPref(reto, ctx);
    }

    public static ArrayList<JpgDirectory> getDirectoriesFilteredWithSettings(Context ctx) {
        return getDirectoriesFilteredWithSettings(ctx, null, null);
    }

    public static ArrayList<JpgDirectory> getDirectoriesNotFilteredWithSettings(Context ctx) {
        HashMap<String, JpgDirectory> myDirectories = getDirectoriesFilteredWithSettingsMap(ctx, null, null, false);
        //Convert to array
        ArrayList<JpgDirectory> reto = new ArrayList<JpgDirectory>();
        for (JpgDirectory jpgdir:myDirectories.values()) {
            reto.add(jpgdir);
        }
        return SortFilesModes.dirListSortWithPref(reto, ctx);
    }

    public static HashMap<String, JpgDirectory> getDirectoriesFilteredWithSettingsMap(Context ctx, String selectedDirectory, List<DirectoryParam>  lstDir, boolean filterwithsettings) {

        mh = new MediaStoreHelper(ctx);
        if (filterwithsettings) {
            // With no explicit list, exclusions come from saved preferences; otherwise only the
            // DIRECTORY_PARAM_EXCLUDE entries of lstDir count.
            if (lstDir == null) listOfDirExc = SharedPreferencesManager.getListOfDirectoriesExclude(ctx);
            else
            {
                listOfDirExc = new ArrayList<>();
                for (DirectoryParam dp : lstDir) {
                    if (dp.getDirectoryparamtype() == DirectoryParam.DIRECTORY_PARAM_EXCLUDE) {
                        listOfDirExc.add(dp.getDirectoryparampath());
                    }
                }
            }
        }
        else
        {
            // Unfiltered mode excludes nothing, and the empty include list below sends it to the
            // storage-root scan.
            listOfDirExc = new ArrayList<>();
        }

        myDirectories = new HashMap<>();
        if (selectedDirectory!=null)
        {
            getSubDirsAndAddJpgDir(ctx, selectedDirectory);
        }
        else {
            ArrayList<String> listOfDirInc;

            if (filterwithsettings){
                if (lstDir == null) listOfDirInc = SharedPreferencesManager.getListOfDirectoriesInclude(ctx) ;
                else
                {
                    listOfDirInc = new ArrayList<>();
                    for (DirectoryParam dp : lstDir) {
                        if (dp.getDirectoryparamtype() == DirectoryParam.DIRECTORY_PARAM_INCLUDE) {
                            listOfDirInc.add(dp.getDirectoryparampath());
                        }
                    }
                }
            }
            else
            {
                listOfDirInc = new ArrayList<String>();
            }

            // A null or empty include list falls back to scanning the storage roots named by
            // environment variables, plus two fixed emulated paths.
            if (listOfDirInc != null && listOfDirInc.size() > 0 ) {
                for (int j = 0; j < listOfDirInc.size(); j++) {
                    getSubDirsAndAddJpgDir(ctx, listOfDirInc.get(j));
                }
            } else {
                String primary_sd_list = System.getenv("EXTERNAL_STORAGE");
                explorerPathVariable(ctx, primary_sd_list);

                String secondary_sd_list = System.getenv("SECONDARY_STORAGE");
                // A later root is skipped when its string equals one already scanned, so the same
                // root is not queried twice; roots that differ only as strings are both scanned.
                if (!TextUtils.isEmpty(secondary_sd_list) && !secondary_sd_list.equals(primary_sd_list)){
                    explorerPathVariable(ctx, secondary_sd_list);
                }

                String rawEmulatedStorageTarget_list = System.getenv("EMULATED_STORAGE_TARGET");
                if (!TextUtils.isEmpty(rawEmulatedStorageTarget_list)&& !rawEmulatedStorageTarget_list.equals(primary_sd_list) && !rawEmulatedStorageTarget_list.equals(secondary_sd_list)){
                    explorerPathVariable(ctx, rawEmulatedStorageTarget_list);
                }
                String forceEmulatedStorageTarget_list = "/storage/emulated/0";
                if (!TextUtils.isEmpty(forceEmulatedStorageTarget_list)&& !forceEmulatedStorageTarget_list.equals(primary_sd_list) && !forceEmulatedStorageTarget_list.equals(secondary_sd_list) && !forceEmulatedStorageTarget_list.equals(rawEmulatedStorageTarget_list)){
                    explorerPathVariable(ctx, forceEmulatedStorageTarget_list);
                }
                forceEmulatedStorageTarget_list = "/storage/emulated/1";
                if (!TextUtils.isEmpty(forceEmulatedStorageTarget_list)&& !forceEmulatedStorageTarget_list.equals(primary_sd_list) && !forceEmulatedStorageTarget_list.equals(secondary_sd_list) && !forceEmulatedStorageTarget_list.equals(rawEmulatedStorageTarget_list) && !forceEmulatedStorageTarget_list.equals("/storage/emulated/0")){
                    explorerPathVariable(ctx, forceEmulatedStorageTarget_list);
                }
            }
        }
        return myDirectories;
    }
    private static void explorerPathVariable(Context ctx, String pathVar) {

        if (!TextUtils.isEmpty(pathVar)){

            // A variable can hold several roots separated by colons;
            // "/storage/sdcard1:/storage/usb" gives two scans, each run only if that path is an
            // existing directory.
            String[] paths = pathVar.split(":");
            for(String secondary_sd : paths){
                File file = new File(secondary_sd);
                if(file.isDirectory()){
                    getSubDirsAndAddJpgDir(ctx, secondary_sd);
                }
            }
        }
    }

    private static void getSubDirsAndAddJpgDir(Context ctx, String dirPath) {

        boolean toBeExcluded;
        // loadData returns the helper's accumulated list, so later scans within one build see the
        // rows of earlier scans again; those rows land on the same folder and picture keys, so
        // nothing is counted twice.
        List<MediaStoreInfos> lmi = mh.loadData(dirPath);
        if (lmi != null) {
            for ( MediaStoreInfos itemmii : lmi) {

                File jpgfile = new File (itemmii.getPath());
                String sjpgdir = jpgfile.getParent();
                toBeExcluded = false;
                if (listOfDirExc != null && listOfDirExc.size() > 0 ) {
                    for (int j = 0; j < listOfDirExc.size(); j++) {
                        // Plain substring test: excluding "/DCIM" also drops "/sdcard/DCIM2" and
                        // "/sdcard/Old/DCIM/x".
                        if (sjpgdir.contains(listOfDirExc.get(j)))  toBeExcluded = true;
                    }
                }
                if (!toBeExcluded) {
                    JpgDirectory jpgdirfrommap = myDirectories.get(sjpgdir);
                    if (jpgdirfrommap == null) {
                        File jpgdir = new File (sjpgdir);
                        jpgdirfrommap = new JpgDirectory();
                        // For a picture at /a/DCIM/Camera/p.jpg, the map key is /a/DCIM/Camera,
                        // the folder's path is /a/DCIM and its name is Camera.
                        jpgdirfrommap.setPath(jpgdir.getParent());
                        jpgdirfrommap.setName(jpgdir.getName());
                    }
                    JpgPicture jpgpicture = new JpgPicture();
                    jpgpicture.setName(jpgfile.getName());
                    jpgpicture.setPath(jpgfile.getParent());
                    jpgpicture.setJpgdirectory(jpgdirfrommap);
                    jpgpicture.setStringlastupdate(itemmii.getStringlastupdate());
                    jpgdirfrommap.addJpgPicture(jpgpicture);
                    // Put on every pass so that a newly made folder gets stored; for an existing
                    // folder this rewrites the same entry.
                    myDirectories.put(sjpgdir, jpgdirfrommap);
                }
            }
        }
    }
}
