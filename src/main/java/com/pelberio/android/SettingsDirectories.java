/*
 * Shows and edits two directory lists, a main list and a for-search list, both of one kind
 * (include or exclude), chosen by the int extra "SettingsDirectoriesMode" in the launching intent.
 * onCreate loads both lists from SharedPreferencesManager into DirectoryParam lists and binds each
 * to its ListView through refreshList. Four add buttons open SelectDirDialog, and addNewItem
 * appends a chosen path to one of the two lists. onPause turns both lists back into path strings
 * and saves them together with every other setting, leaving the opposite kind's stored lists as
 * they were.
 */
package com.pelberio.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.adapter.ListviewDirectoryAdapter;
import com.pelberio.bean.DirectoryParam;
import com.pelberio.bean.Keyword;
import com.pelberio.common.SharedPreferencesManager;
import com.pelberio.fragment.SelectDirDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsDirectories extends FragmentActivity {

    Context ctx;
    /**
     * Holds SETTINGS_DIRECTORIES_INCLUDE_MODE or SETTINGS_DIRECTORIES_EXCLUDE_MODE. It decides
     * which stored lists are loaded, the type given to each new entry, and which argument slots of
     * saveSettings the edited lists fill in onPause.
     */
    int settingsDirectoriesMode;

    public static final int SETTINGS_DIRECTORIES_INCLUDE_MODE = 1;
    public static final int SETTINGS_DIRECTORIES_EXCLUDE_MODE = 2;

    /**
     * Working copies of the main and for-search lists. They are built in onCreate, grown by
     * addNewItem and written to storage only in onPause.
     */
    private ArrayList<DirectoryParam> arrItem = null;
    private ArrayList<DirectoryParam> arrItemForSearch = null;
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Both adapters are replaced by refreshList, and each one wraps one of the two working lists.
     */
    ListviewDirectoryAdapter adapter = null;
    ListviewDirectoryAdapter adapterForSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_directories);

        ImageButton btnAddDirToList = (ImageButton) findViewById(R.id.btnAddDirToList);
        btnAddDirToList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All four add buttons open the same dialog under the same tag. They differ only
                // in the mode passed to newInstance, so keep each mode tied to its own button.
                SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_FILESYSTEM_MODE);
                dFragment.show(fm, "Dialog Fragment");
            }

        });

        ImageButton btnAddDirMediaStoreToList = (ImageButton) findViewById(R.id.btnAddDirMediaStoreToList);
        btnAddDirMediaStoreToList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_MEDIASTORE_MODE);
                dFragment.show(fm, "Dialog Fragment");
            }

        });

        ImageButton btnAddDirToListForSearch = (ImageButton) findViewById(R.id.btnAddDirToListForSearch);
        btnAddDirToListForSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_FILESYSTEM_FORSEARCH_MODE);
                dFragment.show(fm, "Dialog Fragment");
            }

        });

        ImageButton btnAddDirMediaStoreToListForSearch = (ImageButton) findViewById(R.id.btnAddDirMediaStoreToListForSearch);
        btnAddDirMediaStoreToListForSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_MEDIASTORE_FORSEARCH_MODE);
                dFragment.show(fm, "Dialog Fragment");
            }

        });

        arrItem = new ArrayList<DirectoryParam>();
        arrItemForSearch = new ArrayList<DirectoryParam>();

        ctx = this;
        // The value must be 1 or 2. getInt returns 0 for a missing key, and any value other than 1
        // or 2 leaves listOfDir and listOfDirForSearch null when the size loops below run.
        settingsDirectoriesMode  = getIntent().getExtras().getInt("SettingsDirectoriesMode");

        TextView txtTitLstDir = (TextView)  findViewById(R.id.txtTitLstDir);
        TextView txtTitLstDirForSearch = (TextView)  findViewById(R.id.txtTitLstDirForSearch);

        // Include mode keeps the titles set by the layout, and only exclude mode swaps in the
        // exclude labels.
        if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_EXCLUDE_MODE) {
            txtTitLstDir.setText(this.getResources().getString(R.string.lblSettingsDefaultDirExclude));
            txtTitLstDirForSearch.setText(this.getResources().getString(R.string.lblSettingsDefaultDirExcludeForSearch));
        }

        ArrayList<String> listOfDir = null;
        ArrayList<String> listOfDirForSearch = null;

        //Browse current settings by user
        if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_INCLUDE_MODE) {
            listOfDir = SharedPreferencesManager.getInstance().getListOfDirectoriesInclude(getApplicationContext());
            listOfDirForSearch = SharedPreferencesManager.getInstance().getListOfDirectoriesIncludeForSearch(getApplicationContext());
        }

        if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_EXCLUDE_MODE) {
            listOfDir = SharedPreferencesManager.getInstance().getListOfDirectoriesExclude(getApplicationContext());
            listOfDirForSearch = SharedPreferencesManager.getInstance().getListOfDirectoriesExcludeForSearch(getApplicationContext());
        }

        // Each stored path becomes a DirectoryParam, typed include or exclude by the screen's mode.
        for(int i=0;i<listOfDir.size();i++) {
            DirectoryParam dp = new DirectoryParam();
            dp.setDirectoryparampath(listOfDir.get(i));

            if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_INCLUDE_MODE)
                dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);

            if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_EXCLUDE_MODE)
                dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);

            arrItem.add(dp);
        }

        // The for-search list is kept apart from arrItem because the two are saved into different
        // settings.
        for(int i=0;i<listOfDirForSearch.size();i++) {
            DirectoryParam dp = new DirectoryParam();
            dp.setDirectoryparampath(listOfDirForSearch.get(i));

            if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_INCLUDE_MODE)
                dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);

            if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_EXCLUDE_MODE)
                dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);

            arrItemForSearch.add(dp);
        }

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }

        });

        // Both adapters are created here, so either list can later be redrawn by calling
        // refreshList with the matching flag.
        refreshList(false);
        refreshList(true);

    }

    /**
     * Appends one path, typed by the current mode, to the for-search list when forSearch is true
     * and to the main list otherwise. It checks nothing for duplicates or empty paths. It also
     * notifies no adapter; refreshList(forSearch) rebinds the ListView to a new adapter over the
     * list.
     */
    public void addNewItem(String mynewitem, boolean forSearch){
        DirectoryParam dp = new DirectoryParam();
        dp.setDirectoryparampath(mynewitem);

        if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_INCLUDE_MODE)
            dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);

        if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_EXCLUDE_MODE)
            dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);

        if (forSearch) {
            arrItemForSearch.add(dp);
        }
        else {
            arrItem.add(dp);
        }

    }

    /**
     * Builds a fresh ListviewDirectoryAdapter over the chosen working list and sets it on that
     * list's ListView, discarding the adapter built before.
     */
    public void refreshList(boolean forSearch) {
        // Initiating Adaptor

        if (forSearch) {
            if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_INCLUDE_MODE)
                adapterForSearch = new ListviewDirectoryAdapter(arrItemForSearch, this);

            else
                adapterForSearch = new ListviewDirectoryAdapter(arrItemForSearch, this);


            // Setting the Adaptor to the ListView
            ListView lstDirForSearch = (ListView) findViewById(R.id.lstDirForSearch);
            lstDirForSearch.setAdapter(adapterForSearch);
        }
        else {
            if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_INCLUDE_MODE)
                adapter = new ListviewDirectoryAdapter(arrItem, this);
            else
                adapter = new ListviewDirectoryAdapter(arrItem, this);


            // Setting the Adaptor to the ListView
            ListView lstDir = (ListView) findViewById(R.id.lstDir);
            lstDir.setAdapter(adapter);
        }


    }

    /**
     * The edits are written each time the activity pauses, not only when the back button is
     * pressed. saveSettings takes every setting at once, so the values below are read back from
     * storage and passed through unchanged.
     */
    @Override
    public void onPause(){
        super.onPause();

        //Default values
        int currentSortMode = SharedPreferencesManager.getInstance().getSortMode(ctx); //Free and paid version
        int currentAutoRotationMode = SharedPreferencesManager.getInstance().getAutoRotationMode(ctx); //Free and paid version
        long photoToScanLimit = SharedPreferencesManager.getInstance().getPhotoToScanLimit(ctx); //Free and paid version


        //Keywords
        ArrayList<Keyword> listOfKeywords = SharedPreferencesManager.getInstance().getListOfKeywords(getApplicationContext());

        //Convert list type in order to save
        ArrayList<String> convertedArrItem = new ArrayList<String>();
        // Only each entry's path is stored; its type follows from the list slot the strings are
        // saved into. Example: entries for /sdcard/DCIM and /sdcard/Pictures become
        // ["/sdcard/DCIM", "/sdcard/Pictures"] in the same order.
        Iterator<DirectoryParam> iterator = arrItem.iterator();

        while(iterator.hasNext()){
            final DirectoryParam dp = iterator.next();
            convertedArrItem.add(dp.getDirectoryparampath());
        }

        ArrayList<String> convertedArrItemForSearch = new ArrayList<String>();
        iterator = arrItemForSearch.iterator();

        while(iterator.hasNext()){
            final DirectoryParam dp = iterator.next();
            convertedArrItemForSearch.add(dp.getDirectoryparampath());
        }


        // In include mode the edited lists fill the first and third list arguments, and the stored
        // exclude lists fill the second and fourth.
        if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_INCLUDE_MODE) {
            //Retreive exclude list
            ArrayList<String> listOfDirectoriesExc = SharedPreferencesManager.getInstance().getListOfDirectoriesExclude(getApplicationContext());
            ArrayList<String> listOfDirectoriesExcForSearch = SharedPreferencesManager.getInstance().getListOfDirectoriesExcludeForSearch(getApplicationContext());
            SharedPreferencesManager.getInstance().saveSettings(getApplicationContext(), convertedArrItem, listOfDirectoriesExc, convertedArrItemForSearch, listOfDirectoriesExcForSearch, listOfKeywords, currentSortMode, currentAutoRotationMode, true,photoToScanLimit);
        }

        // Exclude mode mirrors this: the stored include lists go first and third, and the edited
        // lists go second and fourth.
        if (settingsDirectoriesMode==SETTINGS_DIRECTORIES_EXCLUDE_MODE) {
            //Retreive include list
            ArrayList<String> listOfDirectoriesInc = SharedPreferencesManager.getInstance().getListOfDirectoriesInclude(getApplicationContext());
            ArrayList<String> listOfDirectoriesIncForSearch = SharedPreferencesManager.getInstance().getListOfDirectoriesIncludeForSearch(getApplicationContext());
            SharedPreferencesManager.getInstance().saveSettings(getApplicationContext(), listOfDirectoriesInc, convertedArrItem, listOfDirectoriesIncForSearch, convertedArrItemForSearch, listOfKeywords, currentSortMode, currentAutoRotationMode, true,photoToScanLimit);
        }



    }
}
