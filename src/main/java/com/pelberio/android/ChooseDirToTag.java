/*
 * Lists the directories that hold JPEG files, filtered by the app settings, and lets the user pick
 * one to tag. onCreate wires the settings and back buttons, then builds the list. Returning from
 * SettingsActivity under request code 1, opened from either the button or the action-bar item,
 * rebuilds the list so new settings take effect. A tapped row reaches onItemClick through
 * ListviewImgAdapter. onItemClick resets the shared SearchCriterion to all photos of that
 * directory, starts the photo search and opens SlideshowForTag in directory mode.
 */
package com.pelberio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelberio.adapter.ListviewImgAdapter;
import com.pelberio.common.DirectoriesListLoaderManager;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.common.PhotosListLoaderManager;
import com.pelberio.common.SearchCriterion;

import java.util.ArrayList;

/********************************************************************************* 
 * Module: Long Tap Tag activity
 * ChooseDirToTag class.
 * Activity to choose a directory to use for taging

 *********************************************************************************/
public class ChooseDirToTag extends Activity {
	private Context ctx;
	/**
	 * Replaced on every reload. onItemClick indexes it by the adapter position, so it must stay
	 * the same list that the current adapter was built with.
	 */
	private ArrayList<JpgDirectory> arrList=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_dir_to_tag);

		this.ctx = this;
		
		ImageButton btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), SettingsActivity.class);
						// Request code 1 is the value onActivityResult checks before reloading the
						// list.
						startActivityForResult(intent, 1);					
					}
				});
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        finish();
					}
				});
		
		
		loadListsFromSettings();
		
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_choose_dir_to_tag, menu);
		return true;
	}

	//handles the click on the actionbar menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;
		if (item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, 1);	
		}else{
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}
	
	public void loadListsFromSettings(){
		ListView lstChooseDir = (ListView) findViewById(R.id.lstChooseDir);
		// Each reload fetches a fresh filtered list and sets a new adapter on it, so the view and
		// arrList stay in step.
		arrList = DirectoriesListLoaderManager.getDirectoriesFilteredWithSettings(ctx);
		
		// The activity is passed as the callback; the adapter casts it back to ChooseDirToTag to
		// deliver row clicks.
		ListviewImgAdapter fileList = new ListviewImgAdapter(arrList, this, this);
		
		lstChooseDir.setAdapter(fileList);		

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so the list is reloaded however the settings screen was
		// left.
		if (requestCode == 1) {
			loadListsFromSettings();
		}
		
	}
	
	public void onItemClick(int position) {
		JpgDirectory path = arrList.get(position);
		// Every search field is set before startSearch so the search sees only this directory: no
		// keywords, no directory list, all photos.
		SearchCriterion.getInstance().setDirectory(path.getFullname());
		SearchCriterion.getInstance().setLstkeyword(new ArrayList<>());
		SearchCriterion.getInstance().setLstDirectory(null);
		SearchCriterion.getInstance().setSelectionMode(SearchCriterion.SELECT_ALL_PHOTOS_MODE);
		// The search is started here, before the slideshow is opened.
		PhotosListLoaderManager.getInstance().startSearch(ctx);
		
		// Launch new activity here with the directory clicked.
		Intent intent = new Intent(this, SlideshowForTag.class);
		// The directory mode is passed to the slideshow under the key "slideshowForTagMode".
		Bundle b = new Bundle();
	    // SlideshowForTag reads this key to know it was opened for one directory.
	    b.putInt("slideshowForTagMode", SlideshowForTag.SLIDESHOWFORTAG_DIRECTORY_MODE);
	    intent.putExtras(b);
		startActivity(intent);

		
	}		

}
