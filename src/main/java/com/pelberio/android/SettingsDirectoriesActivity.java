/*
 * Lets the user edit two directory lists, a general one and a "for search" one, for either the
 * include side or the exclude side, as picked by an intent extra. onCreate loads both stored lists
 * for that side, wraps each path in a DirectoryParam tagged with the side's type, and binds each
 * list to its own ListView. Four add buttons open SelectDirDialog in a filesystem or media-store
 * mode, for either list. addNewItem only appends to a list, so refreshList must run after it
 * before the new row shows. onPause writes the edited pair back and re-reads the other side's
 * lists and the remaining settings, because saveSettings takes the whole settings set in one call.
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
import com.pelberio.fragment.SelectDirDialog;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.util.ArrayList;

public class SettingsDirectoriesActivity extends FragmentActivity {
	
	/**
	 * Values expected in the "SettingsDirectoriesMode" extra; any other value, including the 0
	 * that getInt returns when the key is absent, leaves listOfDir null, so the first loop in
	 * onCreate throws and the catch shows the message.
	 */
	public final static int SETTINGS_DIRECTORIES_INCLUDE_MODE						= 1;
	public final static int SETTINGS_DIRECTORIES_EXCLUDE_MODE						= 2;
	
	/**
	 * Set once in onCreate; it picks which stored lists are loaded and saved and the type tagged
	 * on each DirectoryParam.
	 */
	int settingsDirectoriesMode;
	Context ctx;
	
	/**
	 * Working copy behind lstDir; arrItemForSearch is the one behind lstDirForSearch, and onPause
	 * saves both.
	 */
	private ArrayList<DirectoryParam> arrItem											= null;
	private ArrayList<DirectoryParam> arrItemForSearch									= null;
	
	/**
	 * Shared by all four dialog buttons to show SelectDirDialog.
	 */
	FragmentManager fm																	= getSupportFragmentManager();
	ListviewDirectoryAdapter adapter													= null;
	ListviewDirectoryAdapter adapterForSearch											= null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
		
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_settings_directories);
			
	        ImageButton btnAddDirToList = (ImageButton)findViewById(R.id.btnAddDirToList);
	        btnAddDirToList.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		// The four add buttons differ only in the mode constant passed to
	        		// SelectDirDialog.newInstance, and all use the tag "Dialog Fragment".
	        		SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_FILESYSTEM_MODE);
            		dFragment.show(fm, "Dialog Fragment");
	        	}
            });
	        
	        ImageButton btnAddDirMediaStoreToList = (ImageButton)findViewById(R.id.btnAddDirMediaStoreToList);
	        btnAddDirMediaStoreToList.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_MEDIASTORE_MODE);
            		dFragment.show(fm, "Dialog Fragment");
	        	}
            });
	        
	        ImageButton btnAddDirToListForSearch = (ImageButton)findViewById(R.id.btnAddDirToListForSearch);
	        btnAddDirToListForSearch.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_FILESYSTEM_FORSEARCH_MODE);
            		dFragment.show(fm, "Dialog Fragment");
	        	}
            });
	        
	        ImageButton btnAddDirMediaStoreToListForSearch = (ImageButton)findViewById(R.id.btnAddDirMediaStoreToListForSearch);
	        btnAddDirMediaStoreToListForSearch.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_MEDIASTORE_FORSEARCH_MODE);
            		dFragment.show(fm, "Dialog Fragment");
	        	}
            });
	        
	        // Both lists start empty and are filled from preferences below; addNewItem and onPause
	        // work on these same instances.
	        arrItem																			= new ArrayList<DirectoryParam>();
	        arrItemForSearch																= new ArrayList<DirectoryParam>();
	        // Kept for onPause, which reads the sort mode, rotation mode and scan limit through
	        // it.
	        ctx																				= this;
	        
	        settingsDirectoriesMode															= getIntent().getExtras().getInt("SettingsDirectoriesMode");
	        TextView txtTitLstDir															= (TextView)findViewById(R.id.txtTitLstDir);
	        TextView txtTitLstDirForSearch 													= (TextView)findViewById(R.id.txtTitLstDirForSearch);
	        // Include mode keeps the titles set by the layout; only exclude mode replaces them.
	        if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_EXCLUDE_MODE) {
	        	txtTitLstDir.setText(this.getResources().getString(R.string.lblSettingsDefaultDirExclude));
	        	txtTitLstDirForSearch.setText(this.getResources().getString(R.string.lblSettingsDefaultDirExcludeForSearch));
	        }
	        
	        ArrayList<String> listOfDir														= null;
	        ArrayList<String> listOfDirForSearch											= null;
	        if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_INCLUDE_MODE) {
	        	listOfDir																	= SharedPreferencesSingleton.getInstance().getListOfDirectoriesInclude(this.getApplicationContext());
	        	listOfDirForSearch															= SharedPreferencesSingleton.getInstance().getListOfDirectoriesIncludeForSearch(this.getApplicationContext());
	        }
	        
	        if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_EXCLUDE_MODE) {
	        	listOfDir																	= SharedPreferencesSingleton.getInstance().getListOfDirectoriesExclude(this.getApplicationContext());
	        	listOfDirForSearch															= SharedPreferencesSingleton.getInstance().getListOfDirectoriesExcludeForSearch(this.getApplicationContext());
	        }
	        
	   		// Each stored path becomes one row; for example, in exclude mode stored paths "/a" and
	   		// "/b" give two entries typed DIRECTORY_PARAM_EXCLUDE.
	   		for(int i = 0; i < listOfDir.size(); i++) {
	   			
	   			DirectoryParam dp														= new DirectoryParam();
	   			dp.setDirectoryparampath(listOfDir.get(i));
	   			if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_INCLUDE_MODE) dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);
	   			if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_EXCLUDE_MODE) dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);
	   			arrItem.add(dp);
	        }
	   		
	   		for(int i = 0; i < listOfDirForSearch.size(); i++) {
	   			
	   			DirectoryParam dp														= new DirectoryParam();
	   			dp.setDirectoryparampath(listOfDirForSearch.get(i));
	   			if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_INCLUDE_MODE) dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);
	   			if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_EXCLUDE_MODE) dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);
	   			arrItemForSearch.add(dp);
	        }
	   		
	   		ImageButton btnBack													 	= (ImageButton)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
	   		
	   		// Binds both lists once at start; later additions are shown only when refreshList is
	   		// called again for that list.
	   		refreshList(false);
	   		refreshList(true);
		} catch (Exception e) {
			// Any failure during setup is reported to the user, and the activity stays open with
			// whatever was bound before the failure.
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}
	
	/**
	 * Builds an entry typed by the current mode and appends it to arrItemForSearch when forSearch
	 * is true, else to arrItem; it neither checks for duplicates nor redraws the list.
	 */
	public void addNewItem(String mynewitem, boolean forSearch) {
		
		DirectoryParam dp															= new DirectoryParam();
		dp																			.setDirectoryparampath(mynewitem);
		if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_INCLUDE_MODE) dp		.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);
		if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_EXCLUDE_MODE) dp		.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);
		if (forSearch) arrItemForSearch.add(dp);																						//add a new item to the ArrayList arrItemForSearch
		else arrItem.add(dp);																											//add a new item to the ArrayList arrItem
	}
	
	/**
	 * Builds a new adapter over the chosen backing list and sets it on that list's ListView, so
	 * the view reflects the list's current contents.
	 */
	public void refreshList(boolean forSearch) {
		if (forSearch) {
			if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_INCLUDE_MODE) adapterForSearch	= new ListviewDirectoryAdapter(arrItemForSearch, this);		
			else adapterForSearch																= new ListviewDirectoryAdapter(arrItemForSearch, this);					//refresh the list
	
			ListView lstDirForSearch															= (ListView) findViewById(R.id.lstDirForSearch);
			lstDirForSearch																		.setAdapter(adapterForSearch);
		} else {
			if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_INCLUDE_MODE) adapter			= new ListviewDirectoryAdapter(arrItem, this);				//refresh the list
			else adapter																		= new ListviewDirectoryAdapter(arrItem, this);					//refresh the list
		
			ListView lstDir																		= (ListView) findViewById(R.id.lstDir);
			lstDir																				.setAdapter(adapter);														
		}
																											
	}
	
	@Override
	public void onPause() {
		try {
			
			super.onPause();
			
			// These settings are read back only to pass them through saveSettings unchanged.
			int currentSortMode																	= SharedPreferencesSingleton.getInstance().getSortMode(ctx);
			int currentAutoRotationMode															= SharedPreferencesSingleton.getInstance().getAutoRotationMode(ctx);
			long photoToScanLimit																= SharedPreferencesSingleton.getInstance().getPhotoToScanLimit(ctx);
			ArrayList<Keyword> listOfKeywords													= SharedPreferencesSingleton.getInstance().getListOfKeywords(this.getApplicationContext());
			
			// Only paths are persisted; the type tag is dropped because the mode decides which
			// stored slot the list goes into.
			final ArrayList<String> convertedArrItem											= new ArrayList<String>();
			for (DirectoryParam dp: arrItem) {
				convertedArrItem																.add(dp.getDirectoryparampath());
			}
			
			final ArrayList<String> convertedArrItemForSearch									= new ArrayList<String>();
			for (DirectoryParam dp: arrItemForSearch) {
				convertedArrItemForSearch														.add(dp.getDirectoryparampath());
			}
	
			// In include mode the edited lists fill the include slots and the stored exclude lists
			// are passed back unchanged; exclude mode below mirrors this.
			if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_INCLUDE_MODE) {
				ArrayList<String> listOfDirectoriesExc											= SharedPreferencesSingleton.getInstance().getListOfDirectoriesExclude(this.getApplicationContext());
				ArrayList<String> listOfDirectoriesExcForSearch									= SharedPreferencesSingleton.getInstance().getListOfDirectoriesExcludeForSearch(this.getApplicationContext());
				SharedPreferencesSingleton.getInstance().saveSettings(this.getApplicationContext(), convertedArrItem, listOfDirectoriesExc, convertedArrItemForSearch, listOfDirectoriesExcForSearch, listOfKeywords, currentSortMode, currentAutoRotationMode, true, photoToScanLimit);
			}
			
			if (settingsDirectoriesMode == SETTINGS_DIRECTORIES_EXCLUDE_MODE) {
				ArrayList<String> listOfDirectoriesInc											= SharedPreferencesSingleton.getInstance().getListOfDirectoriesInclude(this.getApplicationContext());
				ArrayList<String> listOfDirectoriesIncForSearch									= SharedPreferencesSingleton.getInstance().getListOfDirectoriesIncludeForSearch(this.getApplicationContext());
				SharedPreferencesSingleton.getInstance().saveSettings(this.getApplicationContext(), listOfDirectoriesInc, convertedArrItem, listOfDirectoriesIncForSearch, convertedArrItemForSearch, listOfKeywords, currentSortMode, currentAutoRotationMode, true, photoToScanLimit);
			}
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}
}
