/*
 * Screen that collects keywords and include/exclude directories for a photo search, then runs it.
 * onCreate loads the directory lists into arrItem and the known keywords into listOfKeywords, and
 * refreshList wraps arrItem and arrCriterion in adapters. After that, every change to those two
 * lists is made in place and followed by notifyDataSetChanged. Keywords reach arrCriterion through
 * a multi-choice dialog or through speech recognition handled in onActivityResult. launchBarDialog
 * copies the criteria into the SearchCriterion singleton, runs PhotosListLoaderManager.startSearch
 * off the UI thread, and then shows an alert or opens GridViewActivity depending on the counts it
 * reports.
 */
package com.pelberio.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.adapter.ListviewDirectoryAdapter;
import com.pelberio.adapter.ListviewKeywordAdapter;
import com.pelberio.bean.DirectoryParam;
import com.pelberio.bean.Keyword;
import com.pelberio.common.PhotosListLoaderManager;
import com.pelberio.common.SearchCriterion;
import com.pelberio.common.SharedPreferencesManager;
import com.pelberio.common.Tools;
import com.pelberio.fragment.SelectDirDialog;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Class SearchEngine : Engine for "Search photos"
 */
public class SearchEngine extends FragmentActivity implements View.OnClickListener {
	/**
	 * Checked state for each entry of listOfKeywordsCs, matched by index; both arrays are rebuilt
	 * every time the keyword dialog opens.
	 */
	boolean[] listBooleanKeySelected;
	CharSequence[] listOfKeywordsCs;
	private ProgressDialog progressDialog;
	ImageButton btnSearch = null;
	Resources res;
	protected static final int RESULT_SPEECH = 1;
	private Context ctx;
	ArrayList<Keyword> listOfKeywords = null;
	/**
	 * Indexes into listOfKeywordsCs that are checked in the open keyword dialog; final so the
	 * dialog listeners share one instance, and cleared on each opening.
	 */
	final ArrayList<Integer> arrItemSelected = new ArrayList<>();
	/**
	 * Directory criteria shown by adapterDir and handed to SearchCriterion; in-place additions
	 * stay visible to both.
	 */
	private ArrayList<DirectoryParam> arrItem = null;
	private static final int DIALOG_DIR_SELECT_INCLUDE_MODE=1;
	private static final int DIALOG_DIR_SELECT_EXCLUDE_MODE=2;
	/**
	 * Set by the two add-directory buttons before SelectDirDialog opens; read by addNewItemDir and
	 * 0 until a button is pressed.
	 */
	private int currentDirSelectMode;
	protected static final int RESULT_SETTINGS = 2;
	FragmentManager fm = getSupportFragmentManager();
	/**
	 * Selected keywords; the same list object backs adapter and is passed to SearchCriterion, so
	 * it is cleared and refilled rather than replaced.
	 */
	private ArrayList<Keyword> arrCriterion = null;
	ListviewKeywordAdapter adapter = null;

	ListviewDirectoryAdapter adapterDir = null;
	/**
	 * Becomes true once the user toggles any box; OK rebuilds the criteria only when it is true,
	 * so OK without changes keeps the current list.
	 */
	boolean checkBoxesActivated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_engine);

		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		TextView txtSearch = (TextView) findViewById(R.id.txtSearch);
		txtSearch.setOnClickListener(this);
		ctx = this;
		res = getResources();

		// Instantiate the array
		arrCriterion = new ArrayList<Keyword>();

		// Get list of directories to include and exclude
		arrItem = new ArrayList<DirectoryParam>();
		ArrayList<String> listOfDirInc;
		ArrayList<String> listOfDirExc;
		listOfDirInc = SharedPreferencesManager.getInstance().getListOfDirectoriesIncludeForSearch(getApplicationContext());
		listOfDirExc = SharedPreferencesManager.getInstance().getListOfDirectoriesExcludeForSearch(getApplicationContext());
		
		//If list of directories for search doesn't exist, then use the list for scan
		if(listOfDirInc.size()==0 && listOfDirExc.size()==0){
			listOfDirInc = SharedPreferencesManager.getInstance().getListOfDirectoriesInclude(getApplicationContext());
			listOfDirExc = SharedPreferencesManager.getInstance().getListOfDirectoriesExclude(getApplicationContext());
		}

		// Includes are appended before excludes, so the directory list starts with every include.
		for (int i=0;i<listOfDirInc.size();i++){
			DirectoryParam dp = new DirectoryParam();
			dp.setDirectoryparampath(listOfDirInc.get(i));
			// addNewItemDir uses the same include and exclude types.
			dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE); 
			arrItem.add(dp);
		}

		for (int i=0;i<listOfDirExc.size();i++){
			DirectoryParam dp = new DirectoryParam();
			dp.setDirectoryparampath(listOfDirExc.get(i));
			dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);
			arrItem.add(dp);
		}
		// Get list of keywords from the preferences
		listOfKeywords = SharedPreferencesManager.getInstance().getListOfKeywords(getApplicationContext());

		//Setting button
		ImageButton btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), SettingsActivity.class);
				startActivityForResult(i, RESULT_SETTINGS);
			}
		});

		// Back button
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close the current activity and return to the previous one
				finish();
			}
		});

		// Add tag to the criteria
		ImageButton btnAddSearchCriteria = (ImageButton) findViewById(R.id.btnAddSearchCriteria);
		btnAddSearchCriteria.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
				ad.setTitle(getResources().getString(R.string.lblKeywordsDesc));
				// Version 1 gets one title icon; every other version gets the free icon.
				if (SharedPreferencesManager.getInstance().getCurrentVersion() == 1) {
					ad.setIcon(R.drawable.ic_title_icon);
				} else {
					ad.setIcon(R.drawable.ic_title_icon_free);
				}

				// Init list of keyword
				listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
				listBooleanKeySelected = new boolean[listOfKeywords.size()];
				arrItemSelected.clear();

				// For each item of the keyword list
				int i = 0;
				// A keyword starts checked when arrCriterion already holds one with the same text.
				// For example, keywords [beach, dog] with criteria [dog] give checked states
				// [false, true] and arrItemSelected [1].
				for (Keyword kw : listOfKeywords) {
					boolean alreadyAssociated = false;
					if (arrCriterion != null) {
						for (Keyword kwItem : arrCriterion) {
							if (kwItem != null) {
								if (kwItem.getText().equals(kw.getText())) {
									alreadyAssociated = true;
								}
							}
						}
					}
					listOfKeywordsCs[i] = kw.getText();
					listBooleanKeySelected[i] = alreadyAssociated;
					if (alreadyAssociated)
						arrItemSelected.add(i);
					i++;
				}

				checkBoxesActivated = false;
				ad.setMultiChoiceItems(listOfKeywordsCs, listBooleanKeySelected, new DialogInterface.OnMultiChoiceClickListener() {

					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Removal uses Integer.valueOf so the index is removed as a value;
						// remove(int) would drop the entry at that position instead.
						if (isChecked) {
							checkBoxesActivated = true;
							arrItemSelected.add(which);
						} else if (arrItemSelected.contains(which)) {
							checkBoxesActivated = true;
							arrItemSelected.remove(Integer.valueOf(which));
						}
					}
				});

				ad.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Close the dialog
					}
				});

				ad.setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The criteria are rebuilt in the order boxes were checked: each text is
						// looked up again with Tools.getKeyword, and texts that return null are
						// skipped.
						if (checkBoxesActivated) {
							arrCriterion.clear();
							adapter.notifyDataSetChanged();

							for (Integer selectedItem : arrItemSelected) {
								String selec = listOfKeywordsCs[selectedItem].toString();
								Keyword kwObj = Tools.getKeyword(selec, listOfKeywords);
								if (kwObj != null) {
									arrCriterion.add(kwObj);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				});

				ad.show();
			}
		});

		// Microphone button
		ImageButton btnMicroSearch = (ImageButton) findViewById(R.id.btnMicroSearch);
		btnMicroSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The speech result returns through onActivityResult under RESULT_SPEECH; the same
				// language string fills all three language extras. If startActivityForResult
				// throws, for example when no recognizer is installed, the trace is printed and
				// nothing else happens.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				String language = res.getString(R.string.languageConstant);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
				intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
				try {
					startActivityForResult(intent, RESULT_SPEECH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Exclusive tag mode checked by default
		CheckBox chkExclusiveTag = (CheckBox) findViewById(R.id.chkExclusiveTag);
		// Checked by default; its state is read only when a search starts and is passed to
		// setKeyword1alone.
		chkExclusiveTag.setChecked(true);

		// Add directory to exclude
		ImageButton btnAddExcludeDir = (ImageButton) findViewById(R.id.btnAddExcludeDir);
		btnAddExcludeDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The mode must be set before the dialog shows, because addNewItemDir uses it to
				// choose the exclude or include type.
				currentDirSelectMode=DIALOG_DIR_SELECT_EXCLUDE_MODE;
				// Open the dialog
				SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_SEARCH_MODE);
				dFragment.show(fm, "Dialog Fragment");
			}
		});

		// Add directory to include
		ImageButton btnAddIncludeDir = (ImageButton) findViewById(R.id.btnAddIncludeDir);
		btnAddIncludeDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDirSelectMode=DIALOG_DIR_SELECT_INCLUDE_MODE;
				// Open the dialog
				SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_SEARCH_MODE);
				dFragment.show(fm, "Dialog Fragment");
			}
		});

		// Refresh view
		refreshList();
	}

	@Override
	public void onClick(View v) {
		// The search button and the search text both start the same search.
		switch (v.getId()) {
		case R.id.btnSearch:
		case R.id.txtSearch:
			launchBarDialog(v);
			break;
		default:
			break;
		}
	}

	/**
	 * The clicked view stays disabled until onPostExecute or onDestroy re-enables it, which blocks
	 * a second search while one is running.
	 */
	public void launchBarDialog(final View view) {

		// Disable the clicked view
		view.setEnabled(false);

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			// Runs on the UI thread before the background work; the dialog cannot be cancelled, so
			// it stays up until onPostExecute or onDestroy dismisses it.
			protected void onPreExecute() {
				// Create a progress bar object in the activity
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
				progressDialog.setMessage(res.getString(R.string.msgSearching));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}

			// Runs on a worker thread. SearchCriterion must be filled before startSearch;
			// setDirectory(null) and SELECT_ALL_PHOTOS_MODE come with the activity's own keyword
			// and directory lists.
			protected Void doInBackground(Void... params) {

				CheckBox chkExclusiveTag = (CheckBox) findViewById(R.id.chkExclusiveTag);

				// Set parameters for search
				SearchCriterion.getInstance().setDirectory(null);
				SearchCriterion.getInstance().setKeyword1alone(chkExclusiveTag.isChecked());
				SearchCriterion.getInstance().setLstkeyword(arrCriterion);
				SearchCriterion.getInstance().setLstDirectory(arrItem);
				SearchCriterion.getInstance().setSelectionMode(SearchCriterion.SELECT_ALL_PHOTOS_MODE);

				// Starting search
				PhotosListLoaderManager.getInstance().startSearch(ctx);

				return null;
			}

			// A null progressDialog means onDestroy already ran, so no result is shown. The checks
			// run in order: scan limit, then result-size limit, then no results. With a limit of
			// 1000 and 1200 photos to scan, the first alert appears whatever the image count.
			protected void onPostExecute(Void result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					view.setEnabled(true);
					// Define if photo limit is exceeded
					long photoToScanLimit = SharedPreferencesManager.getInstance().getPhotoToScanLimit(ctx);

					// Uses >=, so reaching exactly the limit counts as exceeding it.
					if (PhotosListLoaderManager.getNbPhotoToScan() >= photoToScanLimit) {
						AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
						alert.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setMessage(res.getString(R.string.msgTooManyFileToScan, PhotosListLoaderManager.getNbPhotoToScan(), photoToScanLimit));
						alert.setPositiveButton("OK", null);
						alert.show();
					} else if (PhotosListLoaderManager.getNbImages() >= PhotosListLoaderManager.RESULT_SIZE_LIMIT) {
						AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
						alert.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setMessage(res.getString(R.string.msgTooManyResults, PhotosListLoaderManager.getNbImages(), PhotosListLoaderManager.RESULT_SIZE_LIMIT));
						alert.setPositiveButton("OK", null);
						alert.show();
					} else if (PhotosListLoaderManager.getNbImages() == 0) {
						AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
						alert.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setMessage(res.getString(R.string.msgNoPhotoFound));
						alert.setPositiveButton("OK", null);
						alert.show();
					} else {
						// Switch to GridViewActivity
						Intent slideshowIntent = new Intent(ctx, GridViewActivity.class);
						startActivity(slideshowIntent);
					}

				}
			}
		};
		// The task takes no parameters, so a null varargs array is passed.
		task.execute((Void[]) null);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here prevents the progress dialog from outliving its activity window; null
		// tells a search still running that its screen is gone, so it shows nothing when it ends.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			btnSearch.setEnabled(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search_engine, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		boolean toReturn = true;
		
		// Settings opens with RESULT_SETTINGS so that returning from it reloads the keyword list
		// in onActivityResult.
		if (id == R.id.action_settings) {
			Intent i = new Intent(this, SettingsActivity.class);
			startActivityForResult(i, RESULT_SETTINGS);
		}
		else {
			toReturn = super.onOptionsItemSelected(item);
		}

		return toReturn;
	}

	public void addNewItemDir(String mynewitem) {
		DirectoryParam dp = new DirectoryParam();
		dp.setDirectoryparampath(mynewitem);
		// Only the exclude mode gives the exclude type; any other mode, including the initial 0,
		// adds the path as an include.
		if(currentDirSelectMode==DIALOG_DIR_SELECT_EXCLUDE_MODE)
			dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);
		else
			dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);
		// The path goes at the end of the list, so a new include can appear after existing
		// excludes.
		arrItem.add(dp);
		adapterDir.notifyDataSetChanged();
	}

	/**
	 * Each call builds new adapters over the same two lists; the delete flag BLOCK_DELETE_NO is
	 * passed as it stands.
	 */
	public void refreshList() {

		// Add to right list
		adapter = new ListviewKeywordAdapter(arrCriterion, this, ListviewKeywordAdapter.BLOCK_DELETE_NO);
		ListView lstForSearch = (ListView) findViewById(R.id.lstForSearch);
		lstForSearch.setAdapter(adapter);

		adapterDir = new ListviewDirectoryAdapter(arrItem,this);
		ListView lstDir = (ListView) findViewById(R.id.lstDir);
		lstDir.setAdapter(adapterDir);

	}

	/**
	 * Handles the speech result (RESULT_SPEECH) and the return from settings (RESULT_SETTINGS);
	 * any other request code falls through the switch.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			
		case RESULT_SPEECH: {
			if (resultCode == RESULT_OK && null != data) {

				ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first recognition result is used; it is then split on spaces into
				// candidate keywords.
				String newKwLst = text.get(0);
				String errMsg = null;

				if (newKwLst == null) {
					errMsg = res.getString(R.string.lblMicNothing);
				} else {
					// Each word is added only if Tools.getKeyword finds it among the known
					// keywords and it is not already a criterion. Saying "dog beach" when only dog
					// is known adds dog and produces one message line for beach.
					StringTokenizer strTok = new StringTokenizer(newKwLst, " ");
					while (strTok.hasMoreElements()) {
						String kwString = (String) strTok.nextElement();
						Keyword kwObj = Tools.getKeyword(kwString, listOfKeywords);
						String errMsgPart = null;
						if (kwObj == null) {
							errMsgPart = res.getString(R.string.lblMicKwNotExists, kwString);
						} else if (Tools.isKeywordInList(kwObj, arrCriterion)) {
							errMsgPart = res.getString(R.string.lblMicKwAlreadyInList, kwString);
						} else {
							arrCriterion.add(kwObj);
							adapter.notifyDataSetChanged();
						}

						// Messages are joined with newlines; errMsg stays null when every word was
						// added, and then no dialog is shown.
						if (errMsgPart != null) {
							if (errMsg == null) {
								errMsg = errMsgPart;
							} else {
								errMsg += "\n" + errMsgPart;
							}
						}
					}
				}

				if (errMsg != null ) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

					alertDialogBuilder.setTitle(res.getString(R.string.lblMicAddKeyword));
					alertDialogBuilder.setMessage(errMsg).setCancelable(false).setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, close the dialog
							dialog.cancel();
						}
					});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

				}
			}
			break;
		}
		
		// The keyword list reloads whatever resultCode settings returns; arrCriterion is not
		// changed, and the new list is used the next time the keyword dialog opens.
		case RESULT_SETTINGS: {
			// Reload the list of keywords
			listOfKeywords = SharedPreferencesManager.getInstance().getListOfKeywords(getApplicationContext());
			break;
		}
	}
	
  }

}
