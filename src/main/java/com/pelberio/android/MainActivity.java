/*
 * Serves as the app's home screen. On creation it records whether the installed build is a free
 * variant, wires image and text buttons to open the tagging, search and settings screens, and
 * initialises the screen-size helper. On a first run, when the stored tutorial mode is false, it
 * shows the tutorial dialog and may seed a default list of include directories. It then writes
 * every setting back in one call. All setup runs inside one try, so any exception becomes an
 * on-screen message instead of a crash.
 */
package com.pelberio.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelberio.bean.Keyword;
import com.pelberio.fragment.TutorialDialog;
import com.pelberio.helper.MessageHelper;
import com.pelberio.helper.SortFilesModesHelper;
import com.pelberio.singleton.ScreenSizeSingleton;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

	/**
	 * Taken when the activity is constructed; used only to show the tutorial dialog in onCreate.
	 */
	FragmentManager fm = getSupportFragmentManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			
			//set current version
			SharedPreferencesSingleton.getInstance().setCurrentVersion(1);
			// The version code defaults to 1 and becomes 2 only when the package version name
			// contains "FREE", case-sensitively; for example "1.0 FREE" gives 2 and "1.0 free"
			// stays 1.
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			if (info.versionName.contains("FREE")) {
				SharedPreferencesSingleton.getInstance().setCurrentVersion(2);
			}
			
			ImageButton btnAssociationModule = (ImageButton) findViewById(R.id.btnAssociationModule);
			TextView txtAssociationModule = (TextView) findViewById(R.id.txtAssociationModule);

			// The icon and its caption open the same screen, so both listeners start it with
			// request code 1; the search and settings buttons below follow the same pattern.
			btnAssociationModule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(view.getContext(),ChooseDirToTagActivity.class);
					startActivityForResult(i, 1);	
				}
			});
			
			txtAssociationModule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(view.getContext(),ChooseDirToTagActivity.class);
					startActivityForResult(i, 1);	
				}
			});
			
			ImageButton btnSearchModule = (ImageButton) findViewById(R.id.btnSearchModule);
			TextView txtSearchModule = (TextView) findViewById(R.id.txtSearchModule);
			
			btnSearchModule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(view.getContext(),SearchEngineActivity.class);
					startActivityForResult(i, 1);	
				}
			});
			
			txtSearchModule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(view.getContext(),SearchEngineActivity.class);
					startActivityForResult(i, 1);	
				}
			});
			
			ImageButton btnSetting = (ImageButton) findViewById(R.id.btnSetting);
			
			btnSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent(view.getContext(),SettingsActivity.class);
					startActivityForResult(i, 1);	
				}
			});
			
			//init screen size
			ScreenSizeSingleton.getInstance().initializeScreenSizeSingleton(this);
			
			//init tutorial if first start
			if (!SharedPreferencesSingleton.getTutorialMode(this)) {
				//init
				TutorialDialog dFragment= new TutorialDialog();
				// The dialog is attached to the fragment manager held in fm under this tag.
				dFragment.show(fm, "Dialog Fragment");
				
				//shared preferences
				int currentSortMode = SharedPreferencesSingleton.getInstance().getSortMode(this);
				// The current values are read first so the save at the end of this block writes
				// them back unchanged. Only the sort mode and the include list can be altered
				// here.
				int currentAutoRotationMode = SharedPreferencesSingleton.getInstance().getAutoRotationMode(this);
				long photoToScanLimit = SharedPreferencesSingleton.getInstance().getPhotoToScanLimit(this);

				//list of directories
				ArrayList<Keyword> listOfKeywords = SharedPreferencesSingleton.getInstance().getListOfKeywords(getApplicationContext());				
				// These lists are changed in place and then passed to saveSettings, so entries
				// added below are persisted.
				ArrayList<String> listOfDirectoriesInc = SharedPreferencesSingleton.getInstance().getListOfDirectoriesInclude(getApplicationContext());
				ArrayList<String> listOfDirectoriesExc = SharedPreferencesSingleton.getInstance().getListOfDirectoriesExclude(getApplicationContext());
				ArrayList<String> listOfDirectoriesIncForSearch = SharedPreferencesSingleton.getInstance().getListOfDirectoriesIncludeForSearch(getApplicationContext());				
				ArrayList<String> listOfDirectoriesExcForSearch = SharedPreferencesSingleton.getInstance().getListOfDirectoriesExcludeForSearch(getApplicationContext());

				//if directories not set
				if ((listOfDirectoriesInc.size()==0) && (listOfDirectoriesExc.size()==0) && (listOfKeywords.size()==0) && (currentSortMode == SortFilesModesHelper.MODE_NO_SORT)) {
					// Defaults apply only when the include, exclude and keyword lists are all
					// empty and no sort mode is set. The two for-search lists are not checked. The
					// sort mode becomes descending by full file name.
					currentSortMode = SortFilesModesHelper.MODE_FULLFILENAME_DESC; 
					//default include: the public DCIM directory, plus its counterparts on secondary and emulated storage
					if( Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM)!=null){

						File defaultIncludeDir = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM);
						// The primary path is kept even when the folder does not exist, so a later
						// candidate equal to it is still skipped.
						String primary_sd_list= defaultIncludeDir.getAbsolutePath();

						if (defaultIncludeDir.exists()) {
							String includeLive = defaultIncludeDir.getAbsolutePath();
							listOfDirectoriesInc.add(includeLive);
						}

						// Stays empty when no secondary candidate is built; the emulated candidate
						// is compared against it.
						String secondary_sd_list="";
						if (null != System.getenv("EXTERNAL_STORAGE") && !"".equals(System.getenv("EXTERNAL_STORAGE"))) {

							if (System.getenv("SECONDARY_STORAGE")!=null && !"".equals(System.getenv("SECONDARY_STORAGE"))){
								String tempDir=	Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM).getAbsolutePath();
								// Swaps the primary storage root for the secondary one inside the
								// DCIM path. For example, /storage/emulated/0/DCIM with
								// EXTERNAL_STORAGE=/storage/emulated/0 and
								// SECONDARY_STORAGE=/storage/sdcard1 gives /storage/sdcard1/DCIM.
								// If the root is absent from the path, the result equals the
								// primary path and is filtered out below.
								String tryAlsoSecondary=tempDir.replace(System.getenv("EXTERNAL_STORAGE"), System.getenv("SECONDARY_STORAGE"));
								if (tryAlsoSecondary != null && !"".equals(tryAlsoSecondary)){
									File ftryAlsoSecondary = new File(tryAlsoSecondary);
									secondary_sd_list = ftryAlsoSecondary.getAbsolutePath();
									// A candidate is added only if it exists on disk and differs
									// from the primary path.
									if (ftryAlsoSecondary.exists()) {
										//non aggiungere se e' uguale alla precedente
										if(!secondary_sd_list.equals(primary_sd_list)){
											listOfDirectoriesInc.add(secondary_sd_list);
										}
									}
								}
							}

							if (System.getenv("EMULATED_STORAGE_TARGET")!=null && !"".equals(System.getenv("EMULATED_STORAGE_TARGET"))){
								String tempDir=	Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DCIM).getAbsolutePath();
								// The same root substitution, using the emulated storage target
								// instead.
								String tryAlsoEmulated=tempDir.replace(System.getenv("EXTERNAL_STORAGE"), System.getenv("EMULATED_STORAGE_TARGET"));
								if (tryAlsoEmulated != null && !"".equals(tryAlsoEmulated)){
									File ftryAlsoEmulated = new File(tryAlsoEmulated);
									String rawEmulatedStorageTarget_list = ftryAlsoEmulated.getAbsolutePath();
									// Added only if it exists and matches neither the primary nor
									// the secondary path, so one folder reached by two roots is
									// not listed twice.
									if (ftryAlsoEmulated.exists()) {
										//non aggiungere se e' uguale alla precedente
										if(!rawEmulatedStorageTarget_list.equals(primary_sd_list) && !rawEmulatedStorageTarget_list.equals(secondary_sd_list) ){
											listOfDirectoriesInc.add(rawEmulatedStorageTarget_list);}
									}
								}
							}
						}

					}
				}
				//save again the settings, after a full restart will avoid this code to be executed anymore
				SharedPreferencesSingleton.getInstance().saveSettings(this, listOfDirectoriesInc, listOfDirectoriesExc, listOfDirectoriesIncForSearch,listOfDirectoriesExcForSearch,listOfKeywords,currentSortMode,currentAutoRotationMode,true, photoToScanLimit); 
			}
        } catch (Exception e) {
        	// A failure at any step, such as a package-info lookup error, ends onCreate early and
        	// skips every later step, including the first-run save.
        	MessageHelper.displayExceptionMessage(this, e.getMessage());
        }
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_main, menu);

		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
			// Returning false means the options menu is not shown.
			return false;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Handle action bar item clicks here. The action bar will
			// automatically handle clicks on the Home/Up button, so long
			// as you specify a parent activity in AndroidManifest.xml.
			int id = item.getItemId();

			//noinspection SimplifiableIfStatement
			if (id == R.id.action_settings) {
				// Opens the same settings screen as the gear button, with the same request code.
				Intent i = new Intent(this,SettingsActivity.class);
				startActivityForResult(i, 1);	
				return true;
			}

			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
			// On error the item is reported as unhandled.
			return false;
		}
	}

}
