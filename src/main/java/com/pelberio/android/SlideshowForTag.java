package com.pelberio.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelberio.adapter.ListviewKeywordAdapter;
import com.pelberio.common.BitmapHelper;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;
import com.pelberio.common.MetadataHelper;
import com.pelberio.common.PhotosListLoaderManager;
import com.pelberio.singleton.ScreenSizeSingleton;
import com.pelberio.common.SearchCriterion;
import com.pelberio.common.SharedPreferencesManager;
import com.pelberio.common.Tools;
import com.pelberio.misc.TouchImageView;
import com.pelberio.fragment.PhotoDetailsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This activity is displayed in two modes :<br>
 * 1. Showing a photo among all photos in a directory (scrollable from previous to next) and selecting the keywords of the photos<br>
 * 2. Showing only one photo and selecting the keywords of that photo<br>
 */
public class SlideshowForTag extends FragmentActivity  {
	
	/* --------------------------------------------------------------------------------------------------------------
	 * Constants
	 * --------------------------------------------------------------------------------------------------------------
	 */

	public static final int SLIDESHOWFORTAG_DIRECTORY_MODE = 1;
	public static final int SLIDESHOWFORTAG_ONE_PHOTO_MODE = 2;

	/* --------------------------------------------------------------------------------------------------------------
	 * Attributes
	 * --------------------------------------------------------------------------------------------------------------
	 */

	//Image to display and to tag
	TouchImageView imgForTag = null;
	TextView txtFileName = null;

	/**
	 * Only 1 selects directory mode. Any other value, including 0 when the extra is missing, takes
	 * the one-photo branch.
	 */
	int slideshowForTagMode;

	//
	// Others :
	
	CheckBox chkOnlyUntaged;
	CharSequence[] listOfKeywordsCs;
	boolean[] listBooleanKeySelected;
	ArrayList<Keyword> listOfKeywords = null;
	/**
	 * Indexes into listOfKeywordsCs for the keywords checked in the add dialog. It is rebuilt each
	 * time the dialog opens and kept as Integer objects, so removal must go by value.
	 */
	final ArrayList<Integer> selList = new ArrayList<Integer>();
	/**
	 * Set only when the user toggles a box. OK with no toggle leaves arrItem untouched.
	 */
	boolean checkBoxesActivated;
	private Context ctx;
	Resources res;
	private ProgressDialog progressDialog;
	private SeekBar seekBar;
	/**
	 * Set when a spoken keyword was added, so the following onResume skips loadPicture. Otherwise
	 * loadPicture would rebuild arrItem from the file and drop the unsaved voice keywords.
	 */
	private boolean resumeAfterMicrophone = false;
	/**
	 * These are request codes for startActivityForResult, not result codes. GridForTag and
	 * GridForReplace reuse RESULT_SETTINGS, so returning from them also reloads the keyword list.
	 */
	protected static final int RESULT_SPEECH = 1;
	protected static final int RESULT_SETTINGS = 2;
	private ArrayList<Keyword> arrItem = null;
	ListviewKeywordAdapter adapter = null;
	/**
	 * Written on the background thread and read in onPostExecute.
	 */
	int backupCurrentPos;
	FragmentManager fm = getSupportFragmentManager();



	/* --------------------------------------------------------------------------------------------------------------
	 * Life cycle
	 * --------------------------------------------------------------------------------------------------------------
	 */

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_slideshow_for_tag);
		Bundle extras = getIntent().getExtras();
		this.slideshowForTagMode = extras.getInt("slideshowForTagMode");
		this.txtFileName = (TextView) this.findViewById(R.id.txtFileName);


		this.txtFileName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PhotoDetailsDialog dFragment = new PhotoDetailsDialog();
				// Show the dialog.
				dFragment.show(fm, "Dialog Fragment");
			}
		});

		//Create the associated list
		this.arrItem = new ArrayList<Keyword>();

		ctx = this;
		res = getResources();
		this.listOfKeywords = SharedPreferencesManager.getInstance().getListOfKeywords(getApplicationContext());
		this.imgForTag = (TouchImageView) findViewById(R.id.imgForTag);
		this.seekBar = (SeekBar) findViewById(R.id.seekBar);
		this.chkOnlyUntaged = (CheckBox) findViewById(R.id.chkOnlyUntaged);

		//
		// When the button "untagged only" is checked : it triggers a load of the directory (in background)
		// This action can be long depending the photos number (due to the selection of untagged items among existing ones)
		this.chkOnlyUntaged.setOnClickListener(new View.OnClickListener() {			
			// Pending keywords are written first, while the current index still points at their
			// photo. Impacts are not managed because both branches reload the whole list right
			// after.
			public void onClick(View v) {
				//Save if necessary
				saveIfNecessary(false, false);
				if (chkOnlyUntaged.isChecked()) {
					launchUntaggedLoad(v);
				} else {
					SearchCriterion.getInstance().setSelectionMode(SearchCriterion.SELECT_ALL_PHOTOS_MODE);
					PhotosListLoaderManager.getInstance().startSearch(ctx);
					seekBar.setMax(PhotosListLoaderManager.getInstance().getNbImages());
					seekBar.setProgress(PhotosListLoaderManager.getInstance().getCurImage());
					loadPicture();
				}
			}
		});


		//
		// Initial configuration depending of the mode selected

		//DIRECTORY MODE
		if (this.slideshowForTagMode == SLIDESHOWFORTAG_DIRECTORY_MODE) {

			// Previous and next photo
			ImageButton btnNextPhoto = (ImageButton)findViewById(R.id.btnNextPhoto);
			btnNextPhoto.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					// A true return means the tagged photo left the untagged list and the current
					// index already points at the next photo. Advancing again would skip one.
					if (!saveIfNecessary(true, false)) {
						PhotosListLoaderManager.getInstance().loadNextPicture();
					}
					loadPicture();
				}
			});
			ImageButton btnPrevPhoto = (ImageButton) findViewById(R.id.btnPrevPhoto);
			btnPrevPhoto.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					if (!saveIfNecessary(true, false)) {
						PhotosListLoaderManager.getInstance().loadPrevPicture();	
					}
					loadPicture();
				}
			});

			// SeekBar : used to swipe from first photo to last photo
			this.seekBar.setMax(PhotosListLoaderManager.getInstance().getNbImages());
			// Directory mode starts the slider at 1, matching the 1-based progress that
			// loadPicture sets.
			this.seekBar.setProgress(1);
			this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int progress = 0;
				// Only the last value is remembered. The jump happens once, when the finger is
				// lifted.
				public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
					progress = progresValue;
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Saves before the drag, while the current index still names the photo whose
					// keywords were edited.
					saveIfNecessary(true, false);
				}
				public void onStopTrackingTouch(SeekBar seekBar) {
					//Go to the selected photo: loadPicture shows photo n at progress n + 1, and
					// progress 0 stays on the first photo
					PhotosListLoaderManager.getInstance().setCurImage(progress > 0 ? progress - 1 : 0);
					loadPicture();
				}
			});

			// MODE : ONLY ONE PHOTO TAGGED
		} else {
			// Previous and next arrows + SeekBar are not used
			((ImageButton)findViewById(R.id.btnNextPhoto)).setVisibility(View.INVISIBLE);
			((ImageButton)findViewById(R.id.btnPrevPhoto)).setVisibility(View.INVISIBLE);
			// One-photo mode pins the slider at 1/1 and disables it, along with the untagged
			// filter.
			this.seekBar.setMax(1);
			this.seekBar.setProgress(1);
			this.seekBar.setEnabled(false);
			this.chkOnlyUntaged.setEnabled(false);
		}

		//Button ADD
		ImageButton mButton = (ImageButton)findViewById(R.id.btnAdd);
		mButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {

				// ======== Boite de dialogue pour selectionner les mots-cles a ajouter
				AlertDialog.Builder ad = new AlertDialog.Builder(ctx);

				ad.setTitle(getResources().getString(R.string.lblKeywordsDesc));  
				if(SharedPreferencesManager.getInstance().getCurrentVersion()==1) {
					ad.setIcon(R.drawable.ic_title_icon);
				} else {
					ad.setIcon(R.drawable.ic_title_icon_free);
				}

				// Both arrays are parallel to listOfKeywords, so a dialog index maps straight back
				// to a keyword. An empty keyword list gives an empty dialog.
				listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
				listBooleanKeySelected = new boolean[listOfKeywords.size()];
				selList.clear();

				int i=0;
				boolean alreadyAssociated;
				//Compare with existing keywords
				for (Keyword kw : listOfKeywords) {
					alreadyAssociated = false;
					if (arrItem != null) {
						for (Keyword kwItem : arrItem) {
							if (kwItem != null) {
								if (kwItem.getText().equals(kw.getText())) {
									alreadyAssociated = true;
								}
							}
						}
					}
					listOfKeywordsCs[i] = kw.getText();
					listBooleanKeySelected[i] = alreadyAssociated;
					// Pre-checked keywords are seeded into selList, so they survive OK even if the
					// user never touches them. A keyword matched several times is still added
					// once.
					if (alreadyAssociated == true) {
						selList.add(i);
					}
					i++;
				}

				checkBoxesActivated = false;

				ad.setMultiChoiceItems(listOfKeywordsCs, listBooleanKeySelected, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
						if(arg2 == true){
							checkBoxesActivated = true;
							selList.add(arg1);
						}
						else {
							// Unchecking something never recorded is not treated as a change.
							if(selList.contains(arg1)){
								checkBoxesActivated = true;
								// Integer.valueOf makes remove() match by value. remove(int) would
								// instead drop the element at that position.
								selList.remove(Integer.valueOf(arg1));
							}
						}
					}});

				ad.setNegativeButton(res.getString(R.string.btnCancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}});

				ad.setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						// The list is rebuilt in the order of selList, which is the order boxes
						// were checked. Keywords no longer found in listOfKeywords are skipped.
						if (checkBoxesActivated == true) {
							arrItem.clear();
							adapter.notifyDataSetChanged();

							for (Integer selectedItem : selList) {

								String selec = listOfKeywordsCs[selectedItem].toString();
								Keyword kwObj = Tools.getKeyword(selec, listOfKeywords);
								if (kwObj != null) {					
									arrItem.add(kwObj);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}});
				ad.show();
			}
		});

		//SPECIAL KEYWORD : MICRO => add keywords using the microphone
		ImageButton btnMicroTag = (ImageButton)findViewById(R.id.btnMicroTag);
		btnMicroTag.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				String language = res.getString(R.string.languageConstant);
				// The same language string feeds the three language extras; the model is free form.
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
				intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
				try {
					// Starting the recognizer can fail on devices without speech recognition. The
					// failure is only logged.
					startActivityForResult(intent, RESULT_SPEECH);				
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		//Button ==> back
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});

		//Button ==> details on photo
		ImageButton btnViewDetails = (ImageButton)findViewById(R.id.btnViewDetails);
		btnViewDetails.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				PhotoDetailsDialog dFragment = new PhotoDetailsDialog();
				// Show the dialog.
				dFragment.show(fm, "Dialog Fragment");
				
			}
		});

		//Button/TextView ==> New Tag list
		ImageButton btnNewTag = (ImageButton)findViewById(R.id.btnNewTag);
		btnNewTag.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// With returnTrueOnlyIfMessage set, true means the untagged run has just ended and
				// the full list was reloaded. The picture is then refreshed instead of leaving the
				// screen.
				if (!saveIfNecessary(true, true)) {
					Intent myIntent = new Intent(v.getContext(), SettingsKeywords.class);
					startActivityForResult(myIntent, RESULT_SETTINGS);
				} else {
					loadPicture();
				}
			}
		});
		TextView txtNewTag = (TextView)findViewById(R.id.txtNewTag);
		txtNewTag.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if (!saveIfNecessary(true, true)) {
					Intent myIntent = new Intent(v.getContext(), SettingsKeywords.class);
					startActivityForResult(myIntent, RESULT_SETTINGS);
				} else {
					loadPicture();
				}
			}
		});

		//Button/TextView ==> Go to grid mode
		ImageButton btnGridMode = (ImageButton)findViewById(R.id.btnGridMode);
		btnGridMode.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// This handler and the txtGridMode handler are identical and must be kept in step.
				if (slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(R.string.msgGridModeDesactivated);
					builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.show();					
				} else {
					if (!saveIfNecessary(true, true)) {
						Intent myIntent = new Intent(v.getContext(), GridForTag.class);
						startActivityForResult(myIntent, RESULT_SETTINGS);
					} else {
						loadPicture();
					}
				}
			}
		});
		TextView txtGridMode = (TextView)findViewById(R.id.txtGridMode);
		txtGridMode.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if (slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(R.string.msgGridModeDesactivated);
					builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.show();					
				} else {
					if (!saveIfNecessary(true, true)) {
						Intent myIntent = new Intent(v.getContext(), GridForTag.class);
						startActivityForResult(myIntent, RESULT_SETTINGS);
					} else {
						loadPicture();
					}
				}
			}
		});

		//Button/TextView ==> Remplacer un tag par un autre
		ImageButton btnChangeTag = (ImageButton)findViewById(R.id.btnChangeTag);
		btnChangeTag.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Replacing is refused in one-photo mode and while the untagged filter is on. The
				// message names the filter when it is checked.
				if (slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE || chkOnlyUntaged.isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					if (chkOnlyUntaged.isChecked()) {
						builder.setMessage(R.string.msgReplaceModeDesactivatedUntagged);						
					} else {
						builder.setMessage(R.string.msgReplaceModeDesactivated);						
					}
					builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.show();					
				} else {
					// Saved without managing impacts, since the replace screen is opened
					// regardless.
					saveIfNecessary(false, false);
					Intent myIntent = new Intent(v.getContext(), GridForReplace.class);
					startActivityForResult(myIntent, RESULT_SETTINGS);
				}
			}
		});
		TextView txtChangeTag = (TextView)findViewById(R.id.txtChangeTag);
		txtChangeTag.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if (slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE || chkOnlyUntaged.isChecked()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					if (chkOnlyUntaged.isChecked()) {
						builder.setMessage(R.string.msgReplaceModeDesactivatedUntagged);						
					} else {
						builder.setMessage(R.string.msgReplaceModeDesactivated);						
					}
					builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.show();					
				} else {
					saveIfNecessary(false, false);
					Intent myIntent = new Intent(v.getContext(), GridForReplace.class);
					startActivityForResult(myIntent, RESULT_SETTINGS);
				}
			}
		});

		//
		//Load the current picture of the arrayList of images
		loadPicture();
	}	


	/**
	 * This methods locks the checkbox, then it launches an asynchronous task to load the untagged photos of the current dir.<br>
	 * At the end, if no untagged item has been retrieved, a message is displayed and all the photos are loaded again<br>
	 * 
	 * @param v
	 */
	private void launchUntaggedLoad(View v) {
		// The checkbox stays disabled while the search runs, so a second search cannot start.
		// onPostExecute and onDestroy enable it again.
		v.setEnabled(false);
		final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Show the progress dialog !
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
				progressDialog.setMessage(res.getString(R.string.msgSearching));	
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true); // So we can't update it
				progressDialog.show();
			}


			@Override
			protected Void doInBackground(Void... arg0) {

				// Run this task in the background, as this is a potentially long-running
				// operation
				// Search all untagged photos
				backupCurrentPos = PhotosListLoaderManager.getInstance().getCurImage();
				SearchCriterion.getInstance().setSelectionMode(SearchCriterion.SELECT_ONLY_UNTAGGED_MODE);
				PhotosListLoaderManager.getInstance().startSearch(ctx);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// progressDialog is null if onPreExecute never ran or the activity was destroyed.
				if (progressDialog != null) {
					progressDialog.dismiss();
					chkOnlyUntaged.setEnabled(true);					
					//No untagged photo found
					if (PhotosListLoaderManager.getInstance().getNbImages() == 0) {
						//Message information
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setMessage(R.string.msgNoUntaggedPhotoFound);
						builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();					
						//No result found, so the checkbox is unchecked
						chkOnlyUntaged.setChecked(false);
						//Back to normal mode
						SearchCriterion.getInstance().setSelectionMode(SearchCriterion.SELECT_ALL_PHOTOS_MODE);
						PhotosListLoaderManager.getInstance().startSearch(ctx);
						//Back to current position
						if (backupCurrentPos>=0 && backupCurrentPos<PhotosListLoaderManager.getInstance().getNbImages()) {
							PhotosListLoaderManager.getInstance().setCurImage(backupCurrentPos);
						}
					}
					seekBar.setMax(PhotosListLoaderManager.getInstance().getNbImages());
					seekBar.setProgress(PhotosListLoaderManager.getInstance().getCurImage());
					loadPicture();
				}
			}
		};
		task.execute((Void []) null);

	}

	/**
	 * Allows the closes the progressdialog if operation is not done.
	 */
	@Override protected void onDestroy() {
		// Dismissing here keeps a running search's dialog from outliving the activity; null tells
		// that search its screen is gone, so it shows nothing when it ends.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			chkOnlyUntaged.setEnabled(true);					
		}
		super.onDestroy();
	}



	/**
	 *  This method is called before the user change some attributes (change the photo, go to another activity).<br>
	 *  <br>
	 *  This method saves the keywords of the current photo if they have been modified.
	 *  If manageImpacts is true and the current photo has been removed from the list (untagged mode), the seekbar is updated
	 *  and, when no photo remains, a message is displayed and all the photos are loaded again.
	 *  
	 * 
	 * @param manageImpacts if it's true, the removal of the tagged photo from the untagged list is managed
	 * @param returnTrueOnlyIfMessage if it's true, the method returns true only when the "no more untagged photo" message is displayed
	 * @return true if the current photo has been removed from the list (see returnTrueOnlyIfMessage), false otherwise
	 */
	private boolean saveIfNecessary(boolean manageImpacts, boolean returnTrueOnlyIfMessage) {

		boolean reto = false;
		
		// Nothing is saved before the first loadPicture has created an adapter.
		if (adapter != null) {
			if (adapter.isAtLeastOneChangeDetected() == true) {
	
				//Save modifications
				ArrayList<String> lstKw = new ArrayList<String>();
				for (Keyword kw : arrItem) {
					lstKw.add(kw.getText());
				}
				// Writes to the file at the current index. Every caller must save before moving
				// that index, or the keywords land on another photo.
				MetadataHelper.saveXPKeywords(PhotosListLoaderManager.getInstance().getCurrentFile(this), lstKw);
				adapter.setAtLeastOneChangeDetected(false);
	
				if (manageImpacts) {
	
					//If mode is set to "untaggued", then the picture is removed from current arrylist
					if (PhotosListLoaderManager.getInstance().removeIfHasBeenTagged()) {
						// With returnTrueOnlyIfMessage, a plain removal still reports false, and
						// only the empty-list case below sets true.
						if (!returnTrueOnlyIfMessage) {
						reto = true;
						}
						//No more images in arrayList
						if (PhotosListLoaderManager.getInstance().getNbImages() == 0) {
							//Message information
							AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
							builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setMessage(R.string.msgNoMoreUntaggedPhotoFound);
							builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							builder.show();					
		
							//The user has processed all untagged photos, so the checkbox is set to false
							chkOnlyUntaged.setChecked(false);
							//Back to normal mode
							SearchCriterion.getInstance().setSelectionMode(SearchCriterion.SELECT_ALL_PHOTOS_MODE);
							PhotosListLoaderManager.getInstance().startSearch(ctx);
							reto = true;
						}
						// The slider is resized to the shrunken list. For example, 5 untagged
						// photos become max 4 after one is tagged.
						this.seekBar.setMax(PhotosListLoaderManager.getInstance().getNbImages());
						this.seekBar.setProgress(PhotosListLoaderManager.getInstance().getCurImage());
					}
					
	
				}
			}
		}
		return reto;
	}

	/**
	 * Refresh the seekbar and the current image
	 */
	@Override protected void onResume() {
		super.onResume();
		this.seekBar.setMax(PhotosListLoaderManager.getInstance().getNbImages());
		this.seekBar.setProgress(PhotosListLoaderManager.getInstance().getCurImage());
		// Another screen may have switched back to the full listing, so the checkbox is brought in
		// line with the current selection mode.
		if (SearchCriterion.getInstance().getSelectionMode() == SearchCriterion.SELECT_ALL_PHOTOS_MODE) {
			this.chkOnlyUntaged.setChecked(false);
		}
		// The flag is cleared either way, so only the first resume after a voice result skips the
		// reload.
		if (this.resumeAfterMicrophone == false) {
			loadPicture();
		}
		this.resumeAfterMicrophone = false;
	}

	@Override
	public void onPause(){
		super.onPause();
		//Save before leave
		saveIfNecessary(false, false);
	}

	/* --------------------------------------------------------------------------------------------------------------
	 * Inner methods
	 * --------------------------------------------------------------------------------------------------------------
	 */

	/**
	 * Load on ImageView the current photo and its keywords
	 */
	public void loadPicture() {
		try {
			JpgPicture myFile = PhotosListLoaderManager.getInstance().getCurrentFile(this);

			//Clear the list
			this.arrItem.clear();

			// Zoom and pan from the previous photo are reset before the new image is set.
			imgForTag.restoreScale();

			if (myFile == null) {
				
				this.imgForTag.setImageResource(R.drawable.error_img);
				this.txtFileName.setText("");

			} else {

				File f = new File(myFile.getFullname());
				String shortFileName = f.getName();

				//Initialize the image view
				try {
					// Decoded at preview size rather than full resolution. Any decoding failure
					// shows the error image but keeps the file name and keywords.
					Bitmap bitmap = BitmapHelper.decodeFile(new File(myFile.getFullname()), ScreenSizeSingleton.getInstance().getWidthPixelsForTagPreview(), ScreenSizeSingleton.getInstance().getHeightPixelsForTagPreview(), ctx);
					imgForTag.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					this.imgForTag.setImageResource(R.drawable.error_img);
				}

				String imgPosinList = "";
				// The index is 0-based. For example, getCurImage 0 of 12 shows " (1/12)" and
				// slider progress 1.
				if (this.slideshowForTagMode != SLIDESHOWFORTAG_ONE_PHOTO_MODE) {
					//Position of the photo in the list
					imgPosinList = " (" 
					+ (PhotosListLoaderManager.getInstance().getCurImage() + 1)
					+ "/" + PhotosListLoaderManager.getInstance().getNbImages() + ")";
					//Update slider position
					this.seekBar.setProgress(PhotosListLoaderManager.getInstance().getCurImage()+1);
				} else { //Only one photo, always at first position 
					imgPosinList = " (1/1)";
				}
				this.txtFileName.setText(shortFileName + imgPosinList);

				// A fresh list replaces arrItem, so refreshList below must run to give the adapter
				// this same list.
				this.arrItem = new ArrayList<Keyword>();

				// Gets the associated keyword
				// If of the keyword has been deleted, we don't add it
				List<String> lstAssociatedKw = PhotosListLoaderManager.getInstance().getCurFileXPKeyword(this);
				// File keywords absent from listOfKeywords are silently left out of the list
				// shown.
				if (lstAssociatedKw != null) {
					for (String st :  lstAssociatedKw) {				
						Keyword kwObj = Tools.getKeyword(st, listOfKeywords);
						if (kwObj != null) {
							arrItem.add(kwObj);
						}
					}
				}

			}
			// Also runs when there is no current file, leaving an empty keyword list.
			refreshList();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * Refresh the list
	 */
	public void refreshList() {
		// A new adapter is built on each load, which also resets its change flag.
		this.adapter = new ListviewKeywordAdapter(this.arrItem, SlideshowForTag.this , ListviewKeywordAdapter.BLOCK_DELETE_NO);
		ListView lstForTag = (ListView) findViewById(R.id.lstForTag);
		//Attach the adapter to the listview
		lstForTag.setAdapter(this.adapter);    					
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Every screen opened with this code may edit keywords, so the list is reread whatever the
		// result code.
		case RESULT_SETTINGS:
			this.listOfKeywords = SharedPreferencesManager.getInstance().getListOfKeywords(getApplicationContext());
			break;

			//Code microphone
		case RESULT_SPEECH:
			if(resultCode == RESULT_OK && null != data) {
				ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the best recognition result is used.
				String newKwLst = text.get(0);
				String errMsg = null;
				if (newKwLst == null) {
					errMsg = this.res.getString(R.string.lblMicNothing); 
				} else {

					// Tokenize the new keyword
					String kwString;
					Keyword kwObj;
					// Words are matched one by one, so a keyword containing a space can never
					// match. For "beach sunset foo" with foo unknown, beach and sunset are added
					// and one error line names foo.
					StringTokenizer strTok = new StringTokenizer(newKwLst, " ");

					while (strTok.hasMoreElements()) {
						String errMsgPart = null;
						kwString = (String)strTok.nextElement();
						kwObj = Tools.getKeyword(kwString, this.listOfKeywords);
						if (kwObj == null) {
							errMsgPart = this.res.getString(R.string.lblMicKwNotExists, kwString);
						} else {
							if (Tools.isKeywordInList(kwObj, arrItem)) {
								errMsgPart = this.res.getString(R.string.lblMicKwAlreadyInList, kwString);
							} else {
								arrItem.add(kwObj);
								this.adapter.notifyDataSetChanged();
								resumeAfterMicrophone = true;
							}
						}
						// Errors for several words are gathered and shown in one dialog, one line
						// per word.
						if (errMsgPart != null) {
							if (errMsg == null) {
								errMsg = errMsgPart;
							} else {
								errMsg += "\n" + errMsgPart;
							}
						}
					}
				}

				//Display error message
				if (errMsg != null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
					alertDialogBuilder.setTitle(this.res.getString(R.string.lblMicAddKeyword));
					alertDialogBuilder.setMessage(errMsg).setCancelable(false).setPositiveButton(this.res.getString(R.string.btnOK),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}

			}
			break;
		}
	}
}
