/*
 * Builds a photo search screen where the user picks keyword criteria, either from a multi-choice
 * dialog or by speech, and include and exclude directories, then runs the search in the background
 * and opens a results grid. onCreate fills the directory list from the saved search directories,
 * loads the keyword catalogue and wires the buttons, and refreshList binds arrCriterion and
 * arrItem to two list adapters. The dialogs, speech results and addNewItemDir change those same
 * lists in place and notify the adapters. launchBarDialog copies the lists into
 * SearchCriterionSingleton, calls PhotosListSingleton.startSearch, and then chooses a warning or
 * the grid from the counts that singleton reports.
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
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.adapter.ListviewDirectoryAdapter;
import com.pelberio.adapter.ListviewKeywordAdapter;
import com.pelberio.bean.DirectoryParam;
import com.pelberio.bean.Keyword;
import com.pelberio.fragment.SelectDirDialog;
import com.pelberio.helper.KeywordHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.SearchCriterionSingleton;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SearchEngineActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * speech result from a return from settings.
	 */
	protected static final int RESULT_SPEECH = 1;
	protected static final int RESULT_SETTINGS = 2;

    /**
     * Values for currentDirSelectMode, which tell addNewItemDir which type to give the next path
     * picked in SelectDirDialog.
     */
    private static final int DIALOG_DIR_SELECT_INCLUDE_MODE = 1;
    private static final int DIALOG_DIR_SELECT_EXCLUDE_MODE = 2;

	ImageButton btnSearch = null;

	ArrayList<Keyword> listOfKeywords = null;

	/**
	 * Positions in listOfKeywordsCs that are checked in the keyword dialog; it is cleared and
	 * refilled each time that dialog opens.
	 */
	final ArrayList<Integer> arrItemSelected = new ArrayList<Integer>();


    /**
     * Directory criteria: at creation all includes come first, then all excludes, and later picks
     * are appended in click order.
     */
    private ArrayList<DirectoryParam> arrItem = null;

	private ProgressDialog progressDialog;

	FragmentManager fm = getSupportFragmentManager();

	/**
	 * Chosen keywords; the adapter holds this same list object, so it is always cleared and
	 * refilled rather than replaced.
	 */
	private ArrayList<Keyword> arrCriterion = null;

	ListviewKeywordAdapter adapter = null;
	ListviewDirectoryAdapter adapterDir = null;

	private Context ctx;

	Resources res;

	/**
	 * Stays 0 until an add-directory button is pressed, and addNewItemDir treats any value other
	 * than the exclude mode as include.
	 */
	private int currentDirSelectMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_search_engine);

			// init search button
			btnSearch = (ImageButton) findViewById(R.id.btnSearch);
			btnSearch.setOnClickListener(this);

			TextView txtSearch = (TextView) findViewById(R.id.txtSearch);
			txtSearch.setOnClickListener(this);

			ctx = this;

			res = this.getResources();

			arrCriterion = new ArrayList<Keyword>();


            arrItem = new ArrayList<DirectoryParam>();
            ArrayList<String> listOfDirInc = SharedPreferencesSingleton.getInstance().getListOfDirectoriesIncludeForSearch(getApplicationContext());
            ArrayList<String> listOfDirExc = SharedPreferencesSingleton.getInstance().getListOfDirectoriesExcludeForSearch(getApplicationContext());

			// The fallback runs only when both saved search lists are empty; if only the exclude
			// list has an entry, the include list stays empty.
			if(listOfDirInc.size() == 0 && listOfDirExc.size() == 0){
				// By default, search photo in all included directories
				listOfDirInc = SharedPreferencesSingleton.getInstance().getListOfDirectoriesInclude(getApplicationContext());
				listOfDirExc = SharedPreferencesSingleton.getInstance().getListOfDirectoriesExclude(getApplicationContext());
			}
            for(int i = 0; i < listOfDirInc.size(); i++){
                DirectoryParam dp = new DirectoryParam();
                dp.setDirectoryparampath(listOfDirInc.get(i));
                // addNewItemDir uses the same include and exclude types.
                dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);
                arrItem.add(dp);
            }

            for(int i = 0; i < listOfDirExc.size(); i++){
                DirectoryParam dp = new DirectoryParam();
                dp.setDirectoryparampath(listOfDirExc.get(i));
                dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);
                arrItem.add(dp);
            }

			// Keyword catalogue used to fill the dialog and to resolve spoken words; it is
			// reloaded when settings returns.
			listOfKeywords = SharedPreferencesSingleton.getInstance().getListOfKeywords(getApplicationContext());

			// setting up navigation between activity
			ImageButton btnSetting = (ImageButton)findViewById(R.id.btnSetting);
			btnSetting.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent myIntent = new Intent(v.getContext(), SettingsActivity.class);
					startActivityForResult(myIntent, RESULT_SETTINGS);
				}
			});


			ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					finish();
				}
			});

			final ImageButton btnAddSearchCriteria = (ImageButton)findViewById(R.id.btnAddSearchCriteria);
			btnAddSearchCriteria.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					AlertDialog.Builder ad = new AlertDialog.Builder(ctx);

					ad.setTitle(getResources().getString(R.string.lblKeywordsDesc));
					if(SharedPreferencesSingleton.getInstance().getCurrentVersion() == 1){
						ad.setIcon(R.drawable.ic_title_icon);
					} else {
						ad.setIcon(R.drawable.ic_title_icon_free);
					}
					// Both arrays follow the order of listOfKeywords, so a dialog position i maps
					// back to the catalogue entry at i.
					listOfKeywordsCs = new CharSequence[listOfKeywords.size()];

					listBooleanKeySelected = new boolean[listOfKeywords.size()];
					arrItemSelected.clear();
					int i = 0;
					for (Keyword kw : listOfKeywords){
						boolean alreadyAssociated = false;

						// pre-check the keywords that are already search criteria
						if (arrCriterion != null){
							for(Keyword kwItem : arrCriterion) {
								// search for associated existing keyword
								if (kwItem != null && kwItem.getText().equals(kw.getText())) {
									alreadyAssociated = true;
								}
							}
						}
						listOfKeywordsCs[i] = kw.getText();
						listBooleanKeySelected[i] = alreadyAssociated;

						if (alreadyAssociated) {
							arrItemSelected.add(i);
						}
						i++;
					}

					// Reset on each open, so pressing OK without touching any box leaves
					// arrCriterion exactly as it was.
					checkBoxesActivated = false;
					ad.setMultiChoiceItems(listOfKeywordsCs, listBooleanKeySelected, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							if (isChecked) {
								checkBoxesActivated = true;
								arrItemSelected.add(which);
							} else if (arrItemSelected.contains(which)) {
								checkBoxesActivated = true;
								// Removes by value, not by position: with [3, 0], unchecking item
								// 0 leaves [3], whereas remove(0) would drop the 3.
								arrItemSelected.remove(Integer.valueOf(which));
							}
						}
					}
					);

					ad.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
						}
					});
					ad.setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {

							if(checkBoxesActivated) {
                                // The criteria are rebuilt from arrItemSelected in its order:
                                // pre-checked items first, then the boxes checked in this dialog
                                // in click order.
                                arrCriterion.clear();
                                adapter.notifyDataSetChanged();


								for (Integer selectedItem : arrItemSelected) {
									String selec = listOfKeywordsCs[selectedItem].toString();
									// Resolves the label back to a catalogue object; a label that
									// finds no match is skipped.
									Keyword kwObj = KeywordHelper.getKeyword(selec, listOfKeywords);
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


			ImageButton btnMicroSearch = (ImageButton)findViewById(R.id.btnMicroSearch);
			btnMicroSearch.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

					// The same string resource sets the language model's language, the preferred
					// language and the only-preference extra.
					String language = res.getString(R.string.languageConstant);

					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
					intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);

					// Starting the recognizer can throw when no activity handles the intent; the
					// message is shown and nothing else happens.
					try {
						startActivityForResult(intent, RESULT_SPEECH);
					} catch (Exception e) {
						MessageHelper.displayExceptionMessage(ctx, e.getMessage());
					}



				}
			});

			CheckBox chkExclusiveTag = (CheckBox) findViewById(R.id.chkExclusiveTag);
			// Checked by default; its state is read only when a search starts, as the
			// keyword1alone flag.
			chkExclusiveTag.setChecked(true);


            ImageButton btnAddExcludeDir = (ImageButton)findViewById(R.id.btnAddExcludeDir);
            btnAddExcludeDir.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    // The mode must be set before the dialog shows, because addNewItemDir reads it
                    // when a path comes back.
                    currentDirSelectMode = DIALOG_DIR_SELECT_EXCLUDE_MODE;
                    SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_SEARCH_MODE);
                    // Show DialogFragment
                    dFragment.show(fm, "Dialog Fragment");

                }});


            ImageButton btnAddIncludeDir = (ImageButton)findViewById(R.id.btnAddIncludeDir);
            btnAddIncludeDir.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                    currentDirSelectMode = DIALOG_DIR_SELECT_INCLUDE_MODE;
                    SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_SEARCH_MODE);
                    // Show DialogFragment
                    dFragment.show(fm, "Dialog Fragment");

                }});

			refreshList();
		} catch(Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}

	/**
	 * State of the keyword dialog, rebuilt on each open and read by its click listeners.
	 */
	boolean[] listBooleanKeySelected;
	CharSequence[] listOfKeywordsCs;
	boolean checkBoxesActivated;

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnSearch:
			case R.id.txtSearch:

				// The search button and the search text both start the search; the clicked view is
				// passed so that it alone is disabled and then re-enabled.
				launchBarDialog(v);

				break;
			}
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}

	public void launchBarDialog(final View view) {
		// Disabled so that a second search can't start until onPostExecute runs.
		view.setEnabled(false);

		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>() {
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
				progressDialog.setMessage(res.getString(R.string.msgSearching));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
                CheckBox chkExclusiveTag = (CheckBox) findViewById(R.id.chkExclusiveTag);
                // The whole criterion is set before startSearch, which receives only the context;
                // the directory is cleared and the mode is set to all photos, so the lists decide
                // the scope.
                SearchCriterionSingleton.getInstance().setDirectory(null);
                SearchCriterionSingleton.getInstance().setKeyword1alone(chkExclusiveTag.isChecked());
                SearchCriterionSingleton.getInstance().setLstkeyword(arrCriterion);
                SearchCriterionSingleton.getInstance().setLstDirectory(arrItem);
                SearchCriterionSingleton.getInstance().setSelectionMode(SearchCriterionSingleton.SELECT_ALL_PHOTOS_MODE);
                PhotosListSingleton.getInstance().startSearch(ctx);
                return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(progressDialog != null) {
					progressDialog.dismiss();
					view.setEnabled(true);
					long photoToScanLimit = SharedPreferencesSingleton.getInstance().getPhotoToScanLimit(ctx);
					// The checks run in a fixed order: the scan limit, then the result limit, then
					// an empty result. With a limit of 1000 and 1200 photos to scan, only the
					// too-many-files warning shows, even if the result count is also over its
					// limit.
					if(PhotosListSingleton.getNbPhotoToScan() >= photoToScanLimit){
						AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
						alert.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setMessage(res.getString(R.string.msgTooManyFileToScan, PhotosListSingleton.getNbPhotoToScan(), photoToScanLimit));
						alert.setPositiveButton("OK", null);
						alert.show();
					} else if(PhotosListSingleton.getNbImages() >= PhotosListSingleton.RESULT_SIZE_LIMIT){
						AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
						alert.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setMessage(res.getString(R.string.msgTooManyResults, PhotosListSingleton.getNbImages(), PhotosListSingleton.RESULT_SIZE_LIMIT));
						alert.setPositiveButton("OK", null);
						alert.show();
					} else {
						if(PhotosListSingleton.getNbImages() == 0) {
							AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
							alert.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.setMessage(res.getString(R.string.msgNoPhotoFound));
							alert.setPositiveButton("OK", null);
							alert.show();
						} else {
							// Reached only when there are between 1 and RESULT_SIZE_LIMIT − 1
							// results within the scan limit.
							Intent slideshowIntent = new Intent(ctx, GridViewActivity.class);
							startActivity(slideshowIntent);
						}
					}
				}
			}
		};
		task.execute((Void[])null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Dismissing here keeps a finished activity from holding a shown dialog; null tells a
			// search still running that its screen is gone, so it shows nothing when it ends.
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				btnSearch.setEnabled(true);
			}
			super.onDestroy();
		} catch(Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_search_engine, menu);
			return true;
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An exception makes the method report the item as not handled.
		boolean retour = true;
		try {
			int id = item.getItemId();

			if (id == R.id.action_settings) {
				Intent settingsActivity = new Intent(this, SettingsActivity.class);
				startActivityForResult(settingsActivity, RESULT_SETTINGS);
			}
			else
			{
				retour = super.onOptionsItemSelected(item);
			}

		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
			retour = false;
		}

		return retour;

	}

    /**
     * Appends the path with no duplicate check. adapterDir must already exist, so this depends on
     * refreshList having run in onCreate.
     */
    public void addNewItemDir(String mynewitem){

        DirectoryParam dp = new DirectoryParam();
        dp.setDirectoryparampath(mynewitem);
        if(currentDirSelectMode == DIALOG_DIR_SELECT_EXCLUDE_MODE){
            dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_EXCLUDE);
        } else {
            dp.setDirectoryparamtype(DirectoryParam.DIRECTORY_PARAM_INCLUDE);
        }
        arrItem.add(dp);

        adapterDir.notifyDataSetChanged();
    }


	/**
	 * Creates new adapters over the same list objects, so later in-place changes only need
	 * notifyDataSetChanged.
	 */
	public void refreshList(){
		adapter = new ListviewKeywordAdapter(arrCriterion, this, ListviewKeywordAdapter.BLOCK_DELETE_NO);
		ListView lst = (ListView)findViewById(R.id.lstForSearch);
		lst.setAdapter(adapter);

        adapterDir = new ListviewDirectoryAdapter(arrItem, this);
        ListView lstDir = (ListView)findViewById(R.id.lstDir);
        lstDir.setAdapter(adapterDir);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {

			case RESULT_SPEECH: {
				// Runs only when recognition succeeded and returned data; a cancelled recognition
				// shows nothing.
				if (resultCode == RESULT_OK && null != data) {

					ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

					// Uses only the first of the returned alternatives.
					String newKwLst = text.get(0);

					String errMsg = null;

					if(newKwLst == null)
					{
						errMsg = res.getString(R.string.lblMicNothing);
					} else {
						// Each word is looked up on its own. For "beach sunset", where only
						// "beach" is in the catalogue, beach is added and sunset is reported as
						// unknown.
						StringTokenizer strTok = new StringTokenizer(newKwLst, " ");
						while(strTok.hasMoreElements()) {
							String errMsgPart = null;
							String kwString = (String)strTok.nextElement();
							Keyword kwObj = KeywordHelper.getKeyword(kwString, listOfKeywords);

							// validating criteria existence
							if(kwObj == null) {
								errMsgPart = res.getString(R.string.lblMicKwNotExists, kwString);
							}
							else if(KeywordHelper.isKeywordInList(kwObj, arrCriterion)) {
								errMsgPart = res.getString(R.string.lblMicKwAlreadyInList, kwString);
							} else {
								arrCriterion.add(kwObj);
								adapter.notifyDataSetChanged();
							}
							// Messages for the words are joined with newlines into one dialog.
							if(errMsgPart != null) {
								if(errMsg == null) {
									errMsg = errMsgPart;
								} else {
									errMsg = errMsg + "\n" + errMsgPart;
								}
							}
						}
					}
					// The dialog appears only if at least one word failed; words that succeeded
					// are already in the list.
					if(errMsg != null) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

						// set title
						alertDialogBuilder.setTitle(res.getString(R.string.lblMicAddKeyword));
						// set dialog message
						alertDialogBuilder
								.setMessage(errMsg)
								.setCancelable(false)
								.setPositiveButton(res.getString(R.string.btnOK),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										// if this button is clicked, just close
										// the dialog box and do nothing
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
				break;
			}
			case RESULT_SETTINGS: {
				// Reloads on any result code; keywords already chosen as criteria are left as they
				// are.
				listOfKeywords = SharedPreferencesSingleton.getInstance().getListOfKeywords(getApplicationContext());
				break;
			}
			}
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}
}
