/*
 * Builds the list of picture directories on the device from MediaStore JPEG rows, keyed by each
 * picture's parent directory. The include and exclude rules come either from a given
 * DirectoryParam list or from shared preferences, or are skipped entirely. The search roots are
 * the selected directory if one is given, else the include list, else the storage paths from the
 * environment plus two fixed emulated paths. One HashMap is passed through every scan call and
 * returned again, so results build up across roots. The public entry points flatten that map and
 * sort it with SortFilesModesHelper.
 */
package com.pelberio.helper;

import android.content.Context;
import android.text.TextUtils;

import com.pelberio.bean.DirectoryParam;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.MediaStoreInfos;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectoriesListHelper {
    /**
     * Permet de recuperer les repertoires (et les jpg) sur un peripherique à partir de la configuration
     */
    public static ArrayList<JpgDirectory> getDirectoriesFilteredWithSettings(Context ctx, String selecteddir, List<DirectoryParam> lstDir) {
        // HashMap values come out in no set order, so the list is sorted by the saved preference
        // before it is returned.
        HashMap<String,JpgDirectory> myDirectories2=getDirectoriesFilteredWithSettingsMap(ctx,selecteddir,lstDir,true);
        ArrayList<JpgDirectory> reto = new ArrayList<>();
        for (JpgDirectory jpgdir : myDirectories2.values())
        {
            reto.add(jpgdir);
        }
        return SortFilesModesHelper.dirListSortWithPref(reto,ctx);
    }

    /**
     * With no selected directory and no parameter list, the include and exclude rules are read
     * from shared preferences.
     */
    public static ArrayList<JpgDirectory> getDirectoriesFilteredWithSettings(Context ctx) {
        return getDirectoriesFilteredWithSettings(ctx, null, null);
    }

    /**
     * With filtering off, both the include and exclude lists are empty, so every storage root is
     * scanned and no directory is excluded.
     */
    public static ArrayList<JpgDirectory> getDirectoriesNotFilteredWithSettings(Context ctx) {
        HashMap<String, JpgDirectory> myDirectories2 = getDirectoriesFilteredWithSettingsMap(ctx, null, null, false);

        ArrayList<JpgDirectory> reto = new ArrayList<JpgDirectory>();
        for (JpgDirectory jpgdir : myDirectories2.values()) {
            reto.add(jpgdir);
        }

        return SortFilesModesHelper.dirListSortWithPref(reto, ctx);
    }

    private static HashMap<String,JpgDirectory> getDirectoriesFilteredWithSettingsMap(Context ctx, String selecteddir, List<DirectoryParam> lstDir,boolean filterwithsettings) {
        ArrayList<String> listOfDirExc;
        // The exclude list comes from preferences when lstDir is null, or else from the
        // DIRECTORY_PARAM_EXCLUDE entries of lstDir. It is used the same way whichever root is
        // scanned.
        if (filterwithsettings==true)
        {
            if (lstDir==null) {
                listOfDirExc=SharedPreferencesSingleton.getListOfDirectoriesExclude(ctx);
            }
            else
            {
                listOfDirExc=new ArrayList<>();
                for (DirectoryParam dp : lstDir) {
                    if (dp.getDirectoryparamtype() == DirectoryParam.DIRECTORY_PARAM_EXCLUDE) {
                        listOfDirExc.add(dp.getDirectoryparampath());
                    }
                }
            }
        }
        else
        {
            listOfDirExc=new ArrayList<>();
        }

        HashMap<String,JpgDirectory> myDirectories = new HashMap<> ();

        // A selected directory is scanned on its own: the include list is not consulted, but
        // exclusions still apply.
        if (selecteddir!=null)
        {
            myDirectories=getSubDirsAndAddJpgDir(ctx, selecteddir, myDirectories, listOfDirExc);
        }
        else
        {
            ArrayList<String> listOfDirInc;
            if (filterwithsettings==true) {
                if (lstDir==null) {
                    listOfDirInc = SharedPreferencesSingleton.getListOfDirectoriesInclude(ctx);
                }
                else
                {
                    listOfDirInc = new ArrayList<> ();
                    for (DirectoryParam dp : lstDir) {
                        if (dp.getDirectoryparamtype() == DirectoryParam.DIRECTORY_PARAM_INCLUDE) {
                            listOfDirInc.add(dp.getDirectoryparampath());
                        }
                    }
                }
            }
            else
            {
                listOfDirInc=new ArrayList<>();
            }
            // An include list that is null or empty falls back to scanning the device storage
            // roots read from the environment.
            if (listOfDirInc!= null && listOfDirInc.size()>0)
            {
                for (int j = 0; j < listOfDirInc.size(); j++)
                {
                    myDirectories=getSubDirsAndAddJpgDir(ctx, listOfDirInc.get(j), myDirectories,listOfDirExc);
                }
            }
            else {
                // primary sdcard path defined in environment
                String primary_sd_list = System.getenv("EXTERNAL_STORAGE");
                myDirectories=explorerPathVariable(ctx, primary_sd_list, myDirectories,listOfDirExc);

                String secondary_sd_list = System.getenv("SECONDARY_STORAGE");
                // Each further root is scanned only if it is set and differs from the values
                // already scanned, so the same environment value is not walked twice.
                if (!TextUtils.isEmpty(secondary_sd_list)
                        && !secondary_sd_list.equals(primary_sd_list)) {
                    myDirectories=explorerPathVariable(ctx, secondary_sd_list, myDirectories,listOfDirExc);
                }
                String rawEmulatedStorageTarget_list = System.getenv("EMULATED_STORAGE_TARGET");
                if (!TextUtils.isEmpty(rawEmulatedStorageTarget_list)
                        && !rawEmulatedStorageTarget_list.equals(primary_sd_list)
                        && !rawEmulatedStorageTarget_list.equals(secondary_sd_list)) {
                    myDirectories = explorerPathVariable(ctx, rawEmulatedStorageTarget_list, myDirectories, listOfDirExc);
                }

                // Fixed emulated-storage paths are tried too, each skipped when it equals a value
                // already scanned.
                String forceEmulatedStorageTarget_list0 = "/storage/emulated/0";
                if (!TextUtils.isEmpty(forceEmulatedStorageTarget_list0)
                        && !forceEmulatedStorageTarget_list0.equals(primary_sd_list)
                        && !forceEmulatedStorageTarget_list0.equals(secondary_sd_list)
                        && !forceEmulatedStorageTarget_list0.equals(rawEmulatedStorageTarget_list)) {
                    myDirectories=explorerPathVariable(ctx, forceEmulatedStorageTarget_list0, myDirectories,listOfDirExc);
                }
                String forceEmulatedStorageTarget_list1 = "/storage/emulated/1";
                if (!TextUtils.isEmpty(forceEmulatedStorageTarget_list1)
                        && !forceEmulatedStorageTarget_list1.equals(primary_sd_list)
                        && !forceEmulatedStorageTarget_list1.equals(secondary_sd_list)
                        && !forceEmulatedStorageTarget_list1.equals(rawEmulatedStorageTarget_list)
                        && !forceEmulatedStorageTarget_list1.equals(forceEmulatedStorageTarget_list0)) {
                    myDirectories=explorerPathVariable(ctx, forceEmulatedStorageTarget_list1, myDirectories,listOfDirExc);
                }
            }
        }
        return myDirectories;
    }

    /**
     * The variable may hold several paths joined by colons. For example,
     * "/storage/sdcard1:/storage/usb" is split into two paths, and each one that is an existing
     * directory is scanned. An empty or null value adds nothing.
     */
    private static HashMap<String,JpgDirectory> explorerPathVariable(Context ctx, String Var_list_dir, HashMap<String,JpgDirectory> myDirectories,ArrayList<String> listOfDirExc)
    {
        if (!TextUtils.isEmpty(Var_list_dir))
        {
            String[] paths = Var_list_dir.split(":");
            for (String secondary_sd : paths) {
                File file = new File(secondary_sd);
                if (file.isDirectory()) {
                    myDirectories=getSubDirsAndAddJpgDir(ctx, secondary_sd, myDirectories, listOfDirExc);
                }
            }
        }
        return myDirectories;
    }

    /**
     * Each MediaStore JPEG row under path is grouped by its parent directory. MediaStoreHelper
     * matches subfolders at any depth, so one root can yield many directory entries.
     */
    private static HashMap<String,JpgDirectory> getSubDirsAndAddJpgDir(Context ctx, String path, HashMap<String,JpgDirectory> myDirectories,ArrayList<String> listOfDirExc) {
        List<MediaStoreInfos> lmi=MediaStoreHelper.loadData(path,ctx);
        if (lmi!=null)
        {
            for (MediaStoreInfos itemmii : lmi)
            {
                File jpgfile = new File (itemmii.getPath());
                String sjpgdir = jpgfile.getParent();
                boolean tobeexcluded=false;
                if (listOfDirExc!=null && listOfDirExc.size()>0)
                {
                    for (int j = 0; j < listOfDirExc.size(); j++)
                    {
                        // Exclusion is a substring test on the parent path: an entry
                        // "/sdcard/DCIM" excludes "/sdcard/DCIM/Camera" and any other parent path
                        // containing that text.
                        if (sjpgdir.contains(listOfDirExc.get(j)))
                        {
                            tobeexcluded=true;
                        }
                    }
                }

                if (tobeexcluded==false)
                {
                    //On verifie que le sousrep n'existe pas déjà dans la iste.
                    JpgDirectory jpgdirfrommap = myDirectories.get(sjpgdir);
                    // A new JpgDirectory is stored with its own parent as path and its last
                    // segment as name. For example, the key "/sdcard/DCIM/Camera" gives path
                    // "/sdcard/DCIM" and name "Camera".
                    if (jpgdirfrommap == null) {
                        // Si non, on le rajout à la liste.
                        File jpgdir = new File (sjpgdir);
                        jpgdirfrommap = new JpgDirectory ();
                        jpgdirfrommap.setPath(jpgdir.getParent());
                        jpgdirfrommap.setName(jpgdir.getName());
                    }
                    JpgPicture jpgpicture = new JpgPicture();
                    jpgpicture.setName(jpgfile.getName());
                    jpgpicture.setPath(jpgfile.getParent());
                    jpgpicture.setJpgdirectory(jpgdirfrommap);
                    jpgpicture.setStringlastupdate(itemmii.getStringlastupdate());
                    jpgdirfrommap.addJpgPicture(jpgpicture);
                    // Putting the same object back under the same key leaves the map unchanged
                    // when the directory already existed; it only adds the entry for a new
                    // directory.
                    myDirectories.put(sjpgdir, jpgdirfrommap);
                }
            }
        }
        return myDirectories;
    }
}
