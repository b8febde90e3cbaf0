/*
 * Shows the photos of the shared photo list in a three-column multi-select grid and lets the user
 * build a list of keywords, picked in a checkbox dialog or spoken, that are then written into the
 * metadata of each selected photo. onCreate loads the stored keywords, sizes the grid and wires
 * the buttons. initGridAndText then binds the grid to imagePaths and the keyword ListView to
 * arrItem. startAssociation checks that both a tag and a photo are chosen before launchBarDialog
 * writes the tags on a background task and reloads the grid from the singleton. arrItem is shared
 * by the dialog, the speech result and that task, and the keyword adapter must be notified after
 * each change to it.
 */
package com.pelberio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.adapter.GridViewImageMultiSelectAdapter;
import com.pelberio.adapter.ListviewKeywordAdapter;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;
import com.pelberio.helper.KeywordHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.helper.MetadataHelper;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.ScreenSizeSingleton;
import com.pelberio.singleton.SearchCriterionSingleton;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Display the photos of the current list, and allow their 
 * association to a list of tags
 * 
 */
public class GridForTagActivity extends Activity {

	/**
	 * The number of columns in the thumbnails grid
	 */
	public static final int NUM_OF_COLUMNS = 3;
	/**
	 * Grid padding, in dp
	 */
	public static final int GRID_PADDING = 5; 

	/**
	 * The speech recognition (microphone) request code
	 */
	protected static final int RESULT_SPEECH = 1;

	/**
	 * Grid positions index into this list, so the background task uses the same index for the
	 * adapter's selection flags and for this list.
	 */
	private ArrayList<JpgPicture> imagePaths = new ArrayList<JpgPicture>();
	/**
	 * Keywords chosen for association, bound as-is to the keyword ListView; it is changed in
	 * place, and only replaced after tagging, when initGridAndText rebinds it.
	 */
	private ArrayList<Keyword> arrItem = null;

	// GridView image thumbnails
	private GridView gridView;

	// Image thumbnail width for each picture in the list
	private int columnWidth;

	/**
	 * Gives the selection flags read by startAssociation and the background task; a new instance
	 * is created on each initGridAndText call.
	 */
	private GridViewImageMultiSelectAdapter adapterGrid;
	ListviewKeywordAdapter adapter = null;

	private Context ctx;
	private Resources res;
	/**
	 * All stored keywords, loaded in onCreate; both the add dialog and the speech result resolve
	 * text against this list.
	 */
	ArrayList<Keyword> listOfKeywords = null;

	/**
	 * Parallel arrays rebuilt each time the add dialog opens: index i in both refers to
	 * listOfKeywords.get(i).
	 */
	CharSequence[] listOfKeywordsCs;
	boolean[] listBooleanKeySelected;
	/**
	 * Becomes true only when the user toggles a checkbox, so pressing OK without toggling leaves
	 * arrItem untouched.
	 */
	boolean checkBoxesActivated;

	/**
	 * Indexes into listOfKeywordsCs that are checked, pre-filled with keywords already associated;
	 * the reference is final but the contents change.
	 */
	final ArrayList<Integer> selList = new ArrayList<Integer>();

	/**
	 * Counts selected photos processed without exception, including those that already had every
	 * tag and were not rewritten.
	 */
	private int nbPictureModified;

	/**
	 * Set when reading or writing any photo throws; it chooses between the error message and the
	 * success count.
	 */
	private boolean errorFound;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is shown through MessageHelper instead of propagating out of
		// onCreate.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_grid_for_tag);

			gridView = (GridView) findViewById(R.id.grid_view);

			this.ctx = this;
			this.res = this.ctx.getResources();

			listOfKeywords = SharedPreferencesSingleton.getInstance().getListOfKeywords(getApplicationContext());

			// Must run before initGridAndText, which passes the computed columnWidth to the grid
			// adapter.
			InitilizeGridLayout();

			ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);	
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			ImageButton btnSetTag = (ImageButton) findViewById(R.id.btnSetTag);	
			btnSetTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAssociation();
				}
			});
			TextView txtSetTag = (TextView) findViewById(R.id.txtSetTag);
			txtSetTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAssociation();
				}
			});

			// Both lists must exist before initGridAndText binds adapters to them.
			imagePaths = PhotosListSingleton.getMyFileNames();
			arrItem = new ArrayList<Keyword>();

			initGridAndText();

			ImageButton btnAdd = (ImageButton) findViewById(R.id.btnAdd);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
					ad.setTitle(getResources().getString(R.string.lblKeywordsDesc));
					if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 1){
						ad.setIcon(R.drawable.ic_title_icon);
					}
					else{
						ad.setIcon(R.drawable.ic_title_icon_free);
					}

					// Arrays are sized to listOfKeywords, so with no stored keywords the dialog
					// shows no items.
					listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
					listBooleanKeySelected = new boolean[listOfKeywords.size()];
					selList.clear();
					int i = 0;
					for (Iterator<Keyword> iteratorKw = listOfKeywords.iterator(); iteratorKw.hasNext();) {	
						Keyword kw = iteratorKw.next();
						// Check if the current item is already in the list of the associated keywords:
						boolean alreadyAssociated = false;
						// Matching is by exact text; for keywords [sea, sun, sky] and arrItem
						// [sun], the flags become [false, true, false] and selList becomes [1].
						if (arrItem != null){
							for (Iterator<Keyword> iteratorKwItem = arrItem.iterator(); iteratorKwItem.hasNext();) {
								Keyword kwItem = iteratorKwItem.next();
								if (kwItem != null){
									if (kwItem.getText().equals(kw.getText())){
										alreadyAssociated = true;
									}
								} 
							}
						}
						listOfKeywordsCs[i] = kw.getText();
						listBooleanKeySelected[i] = alreadyAssociated;						
						if (alreadyAssociated){
							selList.add(i);
						}

						i++;
					}

					checkBoxesActivated = false;
					ad.setMultiChoiceItems(
							listOfKeywordsCs, listBooleanKeySelected, new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
									// Integer.valueOf makes remove drop the value rather than the
									// element at that position: with selList [1, 2], unchecking 2
									// leaves [1].
									if(arg2){
										checkBoxesActivated = true;
										selList.add(arg1);
									}
									else{
										if (selList.contains(arg1)){
											checkBoxesActivated = true;
											selList.remove(Integer.valueOf(arg1));
										}
									}
								}});

					//On selecting Cancel:                     
					ad.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// DO NOTHING
						}
					});                          

					ad.setPositiveButton(
							res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// arrItem is rebuilt in selList order: with [1] pre-checked
									// and then index 0 checked, arrItem becomes [sun, sea].
									if(checkBoxesActivated){
										// Clear current list:
										arrItem.clear();
										adapter.notifyDataSetChanged();
										// Add each selected checkbox to the current list:
										for (Iterator<Integer> iteratorNewKw = selList.iterator(); iteratorNewKw.hasNext();){
											int selectedItem = iteratorNewKw.next();
											String selec = listOfKeywordsCs[selectedItem].toString();

											// The label text is resolved back to its Keyword
											// object; a null result is skipped.
											Keyword kwObj = KeywordHelper.getKeyword(selec, listOfKeywords);
											if (kwObj != null){
												arrItem.add(kwObj);
												adapter.notifyDataSetChanged();
											}
										}
									}
								}});                              
					ad.show();
				}
			});


			ImageButton btnMicroTag = (ImageButton) findViewById(R.id.btnMicroTag);	

			btnMicroTag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The recognizer result comes back through onActivityResult under
					// RESULT_SPEECH, using the language string from resources.
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

					String language = res.getString(R.string.languageConstant);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,language);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
					intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
					try {
						startActivityForResult(intent,RESULT_SPEECH);
					}
					catch (Exception e) {
						MessageHelper.displayExceptionMessage(ctx, e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		} 
	}

	private void initGridAndText() {
		adapterGrid = new GridViewImageMultiSelectAdapter(this, imagePaths, columnWidth, false);
		gridView.setAdapter(adapterGrid);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// On clicking a picture -> start full screen view
				Intent intent = new Intent(ctx, FullScreenViewActivity.class);
				// The clicked grid position is passed so the full-screen view can open on the same
				// photo.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		// The adapter holds arrItem itself, so in-place changes appear after notifyDataSetChanged.
		adapter = new ListviewKeywordAdapter(arrItem, this, ListviewKeywordAdapter.BLOCK_DELETE_NO);
		ListView lstForTag = (ListView) findViewById(R.id.lstForTag);
		lstForTag.setAdapter(adapter);
	}

	/**
	 * Start the association of the selected tags to the selected images
	 */
	private void startAssociation() {
		// If no tag has been chosen, display an error message
		if (arrItem.size() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgChooseaTag);
			builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener(){        			   
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			builder.show();
		}
		// If no PHOTO has been chosen, display an error message
		else if (adapterGrid.getNbSelectedElements() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgChooseaPhoto);
			builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener(){        			   
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			builder.show();
		}
		// Start the association
		else{
			launchBarDialog();
		}
	}

	/**
	 * Initilze the grid. 
	 */
	private void InitilizeGridLayout() {
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				GRID_PADDING, getResources().getDisplayMetrics());
		// Four gaps are subtracted: two outer paddings plus two spacings between the three
		// columns. For example, a width of 1080 px and a padding of 15 px give (1080 - 4*15) / 3 =
		// 340.
		columnWidth = (int) ((ScreenSizeSingleton.getInstance().getWidthPixelsForDialog() - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);

		gridView.setNumColumns(NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}

	/**
	 * Start and display progress bar while starting association
	 */
	public void launchBarDialog () {
		// Reset before each run because the task increments and reads them.
		nbPictureModified = 0;
		errorFound = false;

		// Display the progress dialog
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Non-cancelable and indeterminate, so the user cannot interact while the files
				// are being written.
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
				progressDialog.setMessage(res.getString(R.string.msgTaging));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				// Walks selected positions from the highest index down, reading the photo at the
				// same position in imagePaths.
				boolean[] selectedItems = adapterGrid.getSelectedElements();
				// Loop on all the selected PHOTOS:
				for (int i = selectedItems.length - 1; i >= 0 ; i--) {
					if (selectedItems[i]){
						JpgPicture filepath = imagePaths.get(i);

						try {

							// Existing keywords are read first; a null result is treated as an
							// empty list, so new tags are added to the current ones rather than
							// replacing them.
							ArrayList<String> origList = MetadataHelper.readXPXpKeywords(filepath.getFullname());
							boolean atLeastOneChange = false;
							// Each chosen keyword whose exact text is absent gets appended:
							// original [sea] with chosen [sea, sun] becomes [sea, sun] and
							// triggers a write; if all are present, the file is not written.
							for (int j = 0; j<arrItem.size(); j++){
								Keyword newKw = arrItem.get(j);
								boolean tagAlreadyHere = false;
								if (origList == null){
									origList = new ArrayList<String>();
								}
								if (origList.size() > 0){
									for (String kw : origList){
										if (newKw.getText().equals(kw)){
											tagAlreadyHere = true;
										}
									}
								}
								if (!tagAlreadyHere){
									origList.add(newKw.getText());
									atLeastOneChange = true;
								}
							}

							if (atLeastOneChange){
								MetadataHelper.saveXPKeywords(filepath, origList);

								// After a write, the photo is passed to the singleton, which may
								// drop it from the list of photos to tag.
								PhotosListSingleton.getInstance().removeIfHasBeenTagged(filepath);

							}

							nbPictureModified++;
						} catch (Exception e) {
							// A failure on one photo is recorded and the loop continues with the
							// remaining photos.
							errorFound = true;
						} 
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (progressDialog != null){
					progressDialog.dismiss();

					// When the singleton list is empty after tagging, the user is told, and a new
					// search is started in all-photos mode.
					if (PhotosListSingleton.getInstance().getNbImages() == 0){
						// There is no more photo to tag:
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setMessage(R.string.msgNoMoreUntaggedPhotoFound);
						builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener(){        			   
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						builder.show();
						SearchCriterionSingleton.getInstance().setSelectionMode(SearchCriterionSingleton.SELECT_ALL_PHOTOS_MODE);
						PhotosListSingleton.getInstance().startSearch(ctx);
					}

					// Display the result
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
					if (errorFound){
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setMessage(res.getString(R.string.msgMultipleTagError));
					}
					else{
						alert.setIcon(android.R.drawable.ic_dialog_info);
						alert.setMessage(
								res.getString(
										R.string.msgMultipleTagSuccessful, 
										nbPictureModified
										)
								);
					}
					alert.setPositiveButton("OK", null);
					alert.show();

					// Reload the grid
					arrItem = new ArrayList<Keyword>();
					imagePaths = PhotosListSingleton.getMyFileNames();
					initGridAndText();
				}
			}
		};
		task.execute((Void[])null);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case RESULT_SPEECH:
				// Only a successful recognition with data is handled, and only its first
				// hypothesis is used.
				if (resultCode == RESULT_OK && null != data) {
					ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					String newKwLst = text.get(0);

					String errMsg = null;
					if (newKwLst == null){
						errMsg = res.getString(R.string.lblMicNothing);
					}
					else{
						// For each word in the speech-recognized string:
						final StringTokenizer strTok = new StringTokenizer(newKwLst, " ");
				    	while (strTok.hasMoreElements()){
				    		String kwString = (String)strTok.nextElement();
				    		Keyword kwObj = KeywordHelper.getKeyword(kwString, listOfKeywords);
				    		String errMsgPart = null;
				    		if (kwObj == null){
				    			errMsgPart = res.getString(R.string.lblMicKwNotExists, kwString);
				    		}
				    		else if (KeywordHelper.isKeywordInList(kwObj,arrItem)){
				    			errMsgPart = res.getString(R.string.lblMicKwAlreadyInList, kwString);
				    		}
				    		else{
				    			// The keyword has been recognized and is not in the tag list yet: append it:
				    			arrItem.add(kwObj);
								adapter.notifyDataSetChanged();
				    		}
				    		if (errMsgPart != null){
				    			if (errMsg == null){
				    				errMsg = errMsgPart;
				    			}
				    			else{
				    				errMsg += "\n" + errMsgPart;
				    			}
				    		}
				    	}
					}
					// The dialog appears only when at least one word could not be added, listing
					// one line per rejected word.
					if (errMsg != null){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
			 
						// set title
						alertDialogBuilder.setTitle(res.getString(R.string.lblMicAddKeyword));
			 
						// set dialog message
						alertDialogBuilder
							.setMessage(errMsg)
							.setCancelable(false)
							.setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									// Don't do anything (just close the dialog box)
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
		} 
		catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		} 
	}
}
