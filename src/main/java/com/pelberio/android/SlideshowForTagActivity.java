/*
 * Shows the photos of a shared photo list one at a time and lets the user attach stored keywords
 * to the current photo, either through a multi-choice dialog or by speech, then writes them into
 * the file's metadata. loadPicture reads the current file from PhotosListSingleton, decodes a
 * scaled bitmap, rebuilds arrItem from the file's keywords and binds a new adapter over it.
 * saveIfNecessary writes arrItem back when the adapter reports a change; it runs before every move
 * to another photo, mode switch, new search and onPause, so edits reach the file before arrItem is
 * replaced. The intent extra picks directory mode, with next/previous buttons, seek bar and an
 * untagged-only filter, or a single-photo mode where those are hidden or disabled. List position
 * and selection mode live in singletons that this screen and the activities it starts share.
 */
package com.pelberio.android;

import android.app.Activity;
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
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;
import com.pelberio.fragment.PhotoDetailsDialog;
import com.pelberio.helper.BitmapHelper;
import com.pelberio.helper.KeywordHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.helper.MetadataHelper;
import com.pelberio.misc.TouchImageView;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.ScreenSizeSingleton;
import com.pelberio.singleton.SearchCriterionSingleton;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SlideshowForTagActivity extends FragmentActivity {
	/**
	 * Read from the intent extra in onCreate; any value other than the directory mode gets the
	 * layout without navigation, while the grid and replace buttons test for the one-photo value
	 * explicitly.
	 */
	public static final int SLIDESHOWFORTAG_DIRECTORY_MODE = 1;
	public static final int SLIDESHOWFORTAG_ONE_PHOTO_MODE = 2;
	/**
	 * Request codes passed to startActivityForResult; RESULT_SETTINGS is reused for the keyword
	 * settings, grid and replace screens, and every return with it reloads the keyword list.
	 */
	protected static final int RESULT_SPEECH = 1;
	protected static final int RESULT_SETTINGS = 2;
	TouchImageView imgForTag = null;
	TextView txtFileName = null;
	/**
	 * Every keyword the user has defined, loaded from shared preferences; the dialog, the speech
	 * handler and loadPicture resolve texts against it, so text not found here is dropped.
	 */
	ArrayList<Keyword> listOfKeywords = null;
	/**
	 * Rebuilt each time the add dialog opens, index for index with listOfKeywords, so dialog
	 * positions map back to keyword texts.
	 */
	CharSequence[] listOfKeywordsCs;
	boolean[] listBooleanKeySelected;
	/**
	 * Set once the user toggles any box in the add dialog; OK only rebuilds the photo's keywords
	 * when it is true.
	 */
	boolean checkBoxesActivated;
	/**
	 * Indices of the boxes currently checked in the add dialog, seeded with the keywords the photo
	 * already has.
	 */
	final ArrayList<Integer> selList = new ArrayList<Integer>();
	private Context ctx;
	private ProgressDialog progressDialog;
	/**
	 * Set when speech added a keyword; onActivityResult runs before onResume, and without this
	 * flag loadPicture would rebuild arrItem from the file and discard the spoken additions before
	 * they are saved.
	 */
	private boolean resumeAfterMicrophone = false;
	/**
	 * Keywords shown for the current photo and the list backing the adapter; saveIfNecessary
	 * writes exactly these texts to the file.
	 */
	private ArrayList<Keyword> arrItem = null;
	/**
	 * Null until the first refreshList, which saveIfNecessary checks; its change flag decides
	 * whether a save happens.
	 */
	ListviewKeywordAdapter adapter = null;
	private SeekBar seekBar;
	CheckBox chkOnlyUntaged;
	Resources res;
	int slideshowForTagMode;
	/**
	 * Position before an untagged-only search, restored if that search finds nothing.
	 */
	int backupCurrentPos;
	FragmentManager fm = this.getSupportFragmentManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_slideshow_for_tag);

			Bundle b = this.getIntent().getExtras();
			// If the intent has no extras, b is null and the NullPointerException lands in the
			// catch below, so the rest of the setup is skipped.
			this.slideshowForTagMode = b.getInt("slideshowForTagMode");

			txtFileName = (TextView) this.findViewById(R.id.txtFileName);
			txtFileName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Show Popup with details of the image
					PhotoDetailsDialog dFragment = new PhotoDetailsDialog();
					dFragment.show(fm, "Dialog Fragment");

				}
			});

			// Created before any listener can fire, since the add dialog and speech handler read
			// it.
			arrItem = new ArrayList<Keyword>();
			ctx = this;
			res = this.getResources();
			listOfKeywords = SharedPreferencesSingleton.getInstance().getListOfKeywords(this
					.getApplicationContext());
			imgForTag = (TouchImageView) this.findViewById(R.id.imgForTag);

			seekBar = (SeekBar) findViewById(R.id.seekBar);
			chkOnlyUntaged = (CheckBox) findViewById(R.id.chkOnlyUntaged);
			chkOnlyUntaged.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Pending edits go to the current file first, without removing it from the
					// list, because the list is about to be replaced by a new search.
					saveIfNecessary(false, false);
					if (chkOnlyUntaged.isChecked() == true) {
						launchUntaggedLoad(v);
					} else {
						// Unchecking runs the all-photos search synchronously on the UI thread,
						// then syncs the seek bar with the new list.
						SearchCriterionSingleton.getInstance().setSelectionMode(SearchCriterionSingleton.SELECT_ALL_PHOTOS_MODE);
						PhotosListSingleton.getInstance().startSearch(ctx);
						seekBar.setMax(PhotosListSingleton.getInstance().getNbImages());
						seekBar.setProgress(PhotosListSingleton.getInstance().getCurImage());
						loadPicture();
					}
				}
			});

			if (slideshowForTagMode == SLIDESHOWFORTAG_DIRECTORY_MODE) {
				ImageButton bNext = (ImageButton) findViewById(R.id.btnNextPhoto);
				bNext.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A true result means the list itself changed (the saved photo left the
						// untagged list or the search restarted), so stepping is skipped and
						// loadPicture shows whatever photo is current now.
						if (saveIfNecessary(true, false) == false) {
							PhotosListSingleton.getInstance().loadNextPicture();
						}
						loadPicture();
					}
				});

				ImageButton bPrev = (ImageButton) findViewById(R.id.btnPrevPhoto);
				bPrev.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (saveIfNecessary(true, false) == false) {
							PhotosListSingleton.getInstance().loadPrevPicture();
						}
						loadPicture();
					}
				});

				seekBar.setMax(PhotosListSingleton.getInstance().getNbImages());
				// Matches loadPicture, which sets progress to index + 1; index 0 shows as 1.
				seekBar.setProgress(1);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Last value reported; read when the drag ends because the stop callback does
					// not carry it.
					int progress = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
						progress = progresValue;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Save pending keyword changes before moving to another image
						saveIfNecessary(true, false);
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Jump to the selected image: loadPicture shows image n at progress n + 1,
						// and progress 0 stays on the first image
						PhotosListSingleton.getInstance().setCurImage(progress > 0 ? progress - 1 : 0);
						// Example: with 12 photos the max is 12, so dragging to 12 selects index
						// 11, the last photo.
						loadPicture();
					}
				});
			} else {
				// Single-photo layout: no navigation, the seek bar fixed at 1 of 1 and the
				// untagged filter unavailable.
				ImageButton bNext = (ImageButton) findViewById(R.id.btnNextPhoto);
				bNext.setVisibility(View.INVISIBLE);
				ImageButton bPrev = (ImageButton) findViewById(R.id.btnPrevPhoto);
				bPrev.setVisibility(View.INVISIBLE);
				seekBar.setMax(1);
				seekBar.setProgress(1);
				seekBar.setEnabled(false);
				chkOnlyUntaged.setEnabled(false);

			}

			ImageButton btnAdd = (ImageButton) this.findViewById(R.id.btnAdd);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder ad;
					ad = new AlertDialog.Builder(ctx);
					ad.setTitle(getResources().getString(R.string.lblKeywordsDesc));
					if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 1) // DeluxeVersion
						ad.setIcon(R.drawable.ic_title_icon);
					else // FreeVersion
						ad.setIcon(R.drawable.ic_title_icon_free);
					// Sized from listOfKeywords on every open so the dialog follows changes made
					// in the settings screen.
					listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
					listBooleanKeySelected = new boolean[listOfKeywords.size()];
					int i = 0;
					selList.clear();
					for (Keyword kw : listOfKeywords) {
						boolean alreadyAssociated = false;
						if (arrItem != null) {
							for (Keyword kwItem : arrItem) {
								if (kwItem != null)
									if (kwItem.getText().equals(kw.getText())) {
										alreadyAssociated = true;
									}
							}
						}
						listOfKeywordsCs[i] = kw.getText();
						listBooleanKeySelected[i] = alreadyAssociated;
						// Example: keywords [a, b, c] and a photo tagged b give selList [1] with
						// box 1 checked; checking c makes it [1, 2], and OK sets arrItem to [b,
						// c].
						if (alreadyAssociated == true)
							selList.add(Integer.valueOf(i));
						i++;
					}
					checkBoxesActivated = false;
					ad.setMultiChoiceItems(listOfKeywordsCs, listBooleanKeySelected, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							if (isChecked == true) {
								checkBoxesActivated = true;
								SlideshowForTagActivity.this.selList.add(Integer.valueOf(which));
							} else {
								// contains autoboxes the int; remove is given an Integer so it
								// removes that value, whereas remove(int) would remove by
								// position.
								if (SlideshowForTagActivity.this.selList.contains(which) == true) {
									checkBoxesActivated = true;
									SlideshowForTagActivity.this.selList.remove(Integer.valueOf(which));
								}
							}
						}
					});
					ad.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					ad.setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// If no box changed, OK leaves arrItem as it was.
							if (checkBoxesActivated == true) {
								arrItem.clear();
								adapter.notifyDataSetChanged();
								for (Integer selectedItem : selList) {
									String selec = listOfKeywordsCs[selectedItem].toString();
									// Lookup by text in listOfKeywords; a text with no match is
									// skipped.
									Keyword kwObj = KeywordHelper.getKeyword(selec, listOfKeywords);
									if (kwObj != null) {
										arrItem.add(kwObj);
										adapter.notifyDataSetChanged();
									}
								}
							}

						}

					});
					ad.show();
				}
			});

			ImageButton btnMicroTag = (ImageButton) this.findViewById(R.id.btnMicroTag);
			btnMicroTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					String language = res.getString(R.string.languageConstant);
					// Free-form recognition in the language named by a string resource, so results
					// follow the app's locale.
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);

					intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);

					try {
						// Without a speech recognizer installed, starting the intent throws
						// ActivityNotFoundException, which is shown as a message.
						startActivityForResult(intent, RESULT_SPEECH);
					} catch (Exception e) {
						MessageHelper.displayExceptionMessage(ctx, e.getMessage());
					}
				}
			});

			ImageButton btnBack = (ImageButton) this.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			ImageButton btnViewDetails = (ImageButton) this.findViewById(R.id.btnViewDetails);
			btnViewDetails.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Show Popup with details of the image
					PhotoDetailsDialog dFragment = new PhotoDetailsDialog();
					dFragment.show(fm, "Dialog Fragment");
				}
			});
			
			ImageButton btnNewTag = (ImageButton) this.findViewById(R.id.btnNewTag);
			btnNewTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Start Dialog to create a new keyword
					if (saveIfNecessary(true, true) == false) {
						final Intent intent = new Intent(v.getContext(), SettingsKeywordsActivity.class);
						startActivityForResult(intent, RESULT_SETTINGS);
					} else {
						loadPicture();
					}
				}
			});
			TextView txtNewTag = (TextView) this.findViewById(R.id.txtNewTag);
			txtNewTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Start Dialog to create a new keyword
					if (saveIfNecessary(true, true) == false) {
						final Intent intent = new Intent(v.getContext(), SettingsKeywordsActivity.class);
						startActivityForResult(intent, RESULT_SETTINGS);
					} else {
						loadPicture();
					}
				}
			});

			ImageButton btnGridMode = (ImageButton) this.findViewById(R.id.btnGridMode);
			btnGridMode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Grid mode needs a list of photos, so it is refused in single-photo mode.
					if (slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setMessage(R.string.msgGridModeDesactivated);

						builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();

					} else {
						// Switch the Activity
						if (saveIfNecessary(true, true) == false) {
							final Intent intent = new Intent(v.getContext(), GridForTagActivity.class);
							startActivityForResult(intent, RESULT_SETTINGS);
						} else {
							loadPicture();
						}
					}
				}
			});
			TextView txtGridMode = (TextView) this.findViewById(R.id.txtGridMode);
			txtGridMode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setMessage(R.string.msgGridModeDesactivated);

						builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						// Switch the Activity
						if (saveIfNecessary(true, true) == false) {
							final Intent intent = new Intent(v.getContext(), GridForTagActivity.class);
							startActivityForResult(intent, RESULT_SETTINGS);
						} else {
							loadPicture();
						}
					}
				}
			});

			ImageButton btnChangeTag = (ImageButton) this.findViewById(R.id.btnChangeTag);
			btnChangeTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Replace mode is refused in single-photo mode and while only untagged photos
					// are listed.
					if (slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE || chkOnlyUntaged.isChecked() == true) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						if (chkOnlyUntaged.isChecked() == true)
							builder.setMessage(R.string.msgReplaceModeDesactivatedUntagged);
						else
							builder.setMessage(R.string.msgReplaceModeDesactivated);
						builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						// If necessary : save modification of currently selected image
						saveIfNecessary(false, false);

						// Switch the Activity to Replace mode
						final Intent intent = new Intent(v.getContext(), GridForReplaceActivity.class);
						startActivityForResult(intent, RESULT_SETTINGS);
					}
				}
			});
			TextView txtChangeTag = (TextView) this.findViewById(R.id.txtChangeTag);
			txtChangeTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE || chkOnlyUntaged.isChecked() == true) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						if (chkOnlyUntaged.isChecked() == true)
							builder.setMessage(R.string.msgReplaceModeDesactivatedUntagged);
						else
							builder.setMessage(R.string.msgReplaceModeDesactivated);
						builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						// If necessary : save modification of currently selected image
						saveIfNecessary(false, false);
						// Switch the Activity to Replace mode
						final Intent intent = new Intent(v.getContext(), GridForReplaceActivity.class);
						startActivityForResult(intent, RESULT_SETTINGS);
					}
				}
			});

			// First display, after every view and listener is bound.
			loadPicture();
		} catch (Exception ex) {
			MessageHelper.displayExceptionMessage(this, ex.getMessage());
		}
	}
	
	/**
	 * Runs the untagged-only search off the UI thread behind a non-cancelable progress dialog; the
	 * checkbox passed in as v stays disabled until the search returns.
	 */
	private void launchUntaggedLoad(View v) {
		v.setEnabled(false);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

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
				// Saved so the all-photos position can be restored if no untagged photo exists.
				backupCurrentPos = PhotosListSingleton.getCurImage();
				SearchCriterionSingleton.getInstance().setSelectionMode(SearchCriterionSingleton.SELECT_ONLY_UNTAGGED_MODE);
				PhotosListSingleton.getInstance().startSearch(ctx);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A null dialog means onDestroy has already run, so nothing is shown or updated.
				if (progressDialog != null) {
					progressDialog.dismiss();
					chkOnlyUntaged.setEnabled(true);
					// Nothing untagged: report it, uncheck the filter and reload all photos,
					// restoring the old position only if it is still in range; for example backup
					// 5 is kept in a list of 10 but ignored in a list of 3.
					if  (PhotosListSingleton.getInstance().getNbImages() == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setMessage(R.string.msgNoUntaggedPhotoFound);

						builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.show();
						chkOnlyUntaged.setChecked(false);
						SearchCriterionSingleton.getInstance().setSelectionMode(SearchCriterionSingleton.SELECT_ALL_PHOTOS_MODE);
						PhotosListSingleton.getInstance().startSearch(ctx);
						if (backupCurrentPos >=0 && backupCurrentPos <PhotosListSingleton.getInstance().getNbImages()) {
							PhotosListSingleton.getInstance().setCurImage(backupCurrentPos);
						}
					}
					// The seek bar gets the raw index here; loadPicture then sets it to index + 1.
					seekBar.setMax(PhotosListSingleton.getInstance().getNbImages());
					seekBar.setProgress(PhotosListSingleton.getInstance().getCurImage());
					loadPicture();
				}
			}
		};
		task.execute((Void[]) null);
	}

	@Override
	protected void onDestroy() {
		try {
			// Dismissing here keeps the progress dialog from outliving the activity window; null
			// tells a search still running that its screen is gone, so it shows nothing when it ends.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				chkOnlyUntaged.setEnabled(true);
			}
			super.onDestroy();

		} catch (Exception ex) {
			MessageHelper.displayExceptionMessage(this, ex.getMessage());
		}
	}

	/**
	 * Writes arrItem as the current file's XP keywords only when the adapter flags a change, then
	 * clears the flag so repeated calls do not rewrite. With manageImpacts true it also asks the
	 * list to drop a now-tagged photo; it returns true when that happened (if
	 * returnTrueOnlyIfMessage is false) or when the list emptied and all photos were reloaded.
	 * Exceptions are shown as a message and the result so far is returned.
	 */
	private boolean saveIfNecessary(boolean manageImpacts, boolean returnTrueOnlyIfMessage) {
		boolean reto = false;
		try {
			if (adapter != null)
				if (adapter.isAtLeastOneChangeDetected() == true) {
					ArrayList<String> lstKw = new ArrayList<String>();
					for (Keyword kw : arrItem) {
						lstKw.add(kw.getText());
					}
					MetadataHelper.saveXPKeywords(PhotosListSingleton.getInstance().getCurrentFile(ctx), lstKw);
					// Reached only after a successful write; if the write throws, the flag stays
					// set and the next call tries again.
					adapter.setAtLeastOneChangeDetected(false);

					if (manageImpacts == true) {
						if (PhotosListSingleton.getInstance().removeIfHasBeenTagged() == true) {
							if (returnTrueOnlyIfMessage==false)
								reto = true;
							// The last untagged photo was just tagged: tell the user, leave the
							// filter and reload all photos, and report true whatever
							// returnTrueOnlyIfMessage says.
							if  (PhotosListSingleton.getInstance().getNbImages() == 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
								builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
								builder.setIcon(android.R.drawable.ic_dialog_alert);
								builder.setMessage(R.string.msgNoMoreUntaggedPhotoFound);
		
								builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
								builder.show();
								chkOnlyUntaged.setChecked(false);
								SearchCriterionSingleton.getInstance().setSelectionMode(SearchCriterionSingleton.SELECT_ALL_PHOTOS_MODE);
								PhotosListSingleton.getInstance().startSearch(ctx);
								reto = true;
							}
							// The list shrank or was reloaded, so the seek bar range and position
							// are resynced.
							seekBar.setMax(PhotosListSingleton.getInstance().getNbImages());
							seekBar.setProgress(PhotosListSingleton.getInstance().getCurImage());
						}
					}
				}
		} catch (Exception ex) {
			MessageHelper.displayExceptionMessage(ctx, ex.getMessage());
		}
		return reto;
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();

			// Position and selection mode live in singletons that may have changed while this
			// screen was hidden, so the seek bar and checkbox are resynced here.
			seekBar.setMax(PhotosListSingleton.getInstance().getNbImages());
			seekBar.setProgress(PhotosListSingleton.getInstance().getCurImage());
			if (SearchCriterionSingleton.getInstance().getSelectionMode() == SearchCriterionSingleton.SELECT_ALL_PHOTOS_MODE) {
				chkOnlyUntaged.setChecked(false);
			}
			// Skipped right after speech input, so spoken keywords not yet saved stay in arrItem;
			// the flag is cleared for the next resume.
			if (resumeAfterMicrophone == false) {
				loadPicture();
			}
			resumeAfterMicrophone = false;
		} catch (Exception ex) {
			MessageHelper.displayExceptionMessage(this, ex.getMessage());
		}
	}

	@Override
	public void onPause() {
		try {
			super.onPause();
			// Leaving the screen saves pending edits without changing the photo list.
			saveIfNecessary(false, false);
		} catch (Exception ex) {
			MessageHelper.displayExceptionMessage(this, ex.getMessage());
		}
	}

	/**
	 * Shows the list's current photo: clears the title, decodes the file scaled to the preview
	 * size, writes the name with a 1-based position, then rebuilds arrItem from the file's
	 * keywords and binds a fresh adapter. Any exception shows the error image and a message.
	 */
	public void loadPicture() {
		try {
			JpgPicture myFile = PhotosListSingleton.getInstance().getCurrentFile(ctx);
			arrItem.clear();
			imgForTag.restoreScale();
			txtFileName.setText("");
			File f = new File(myFile.getFullname());
			String shortFileName = f.getName();
			Bitmap bitmap = BitmapHelper.decodeFile(new File(myFile.getFullname()), ScreenSizeSingleton.getInstance().getWidthPixelsForTagPreview(), ScreenSizeSingleton
					.getInstance().getHeightPixelsForTagPreview(), ctx);
			imgForTag.setImageBitmap(bitmap);
			String imgPosinList;
			if (this.slideshowForTagMode == SLIDESHOWFORTAG_ONE_PHOTO_MODE)
				imgPosinList = " (1/1)";
			else {
				// Example: index 0 of 12 photos gives " (1/12)" and seek bar progress 1.
				imgPosinList = " (" + (PhotosListSingleton.getInstance().getCurImage() + 1) + "/" + PhotosListSingleton.getInstance().getNbImages() + ")";
				seekBar.setProgress(PhotosListSingleton.getInstance().getCurImage() + 1);
			}
			txtFileName.setText(shortFileName + imgPosinList);

			// A new list replaces the old one, so refreshList must follow to give the adapter the
			// same list that saves and edits use.
			arrItem = new ArrayList<Keyword>();
			List<String> lstAssociatedKw = PhotosListSingleton.getInstance().getCurFileXPKeyword(ctx);
			if (lstAssociatedKw != null) {
				for (String st : lstAssociatedKw) {
					// Keywords in the file but not in listOfKeywords are not shown.
					Keyword kwObj = KeywordHelper.getKeyword(st, listOfKeywords);
					if (kwObj != null) {
						arrItem.add(kwObj);
					}
				}
			}
			refreshList();

		} catch (Exception ex) {
			imgForTag.setImageResource(R.drawable.error_img);
			MessageHelper.displayExceptionMessage(this, ex.getMessage());
		}
	}

	public void refreshList() {
		// A new adapter over the current arrItem each time; the list view is rebound to it.
		adapter = new ListviewKeywordAdapter(arrItem, this, ListviewKeywordAdapter.BLOCK_DELETE_NO);
		ListView lstForTag = (ListView) this.findViewById(R.id.lstForTag);
		lstForTag.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				// Any return under this code reloads the keywords, whatever the result code, since
				// keywords may have been added or changed there.
				case RESULT_SETTINGS:
					listOfKeywords = SharedPreferencesSingleton.getInstance().getListOfKeywords(this
							.getApplicationContext());
					break;
				case RESULT_SPEECH: {
					if (resultCode == Activity.RESULT_OK && null != data) {
						ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						// Only the top recognition result is used; an empty result list throws and
						// is reported by the catch below.
						String newKwLst = text.get(0);
						String errMsg = null;

						if (newKwLst == null) {
							errMsg = res.getString(R.string.lblMicNothing);
						} else {
							// Each space-separated word is looked up on its own; for example
							// "beach sunset" does two lookups, adding known words and collecting a
							// line for each unknown or duplicate word.
							StringTokenizer strTok = new StringTokenizer(newKwLst, " ");
							while (strTok.hasMoreElements()) {
								String kwString = (String) strTok.nextElement();
								Keyword kwObj = KeywordHelper.getKeyword(kwString, listOfKeywords);
								String errMsgPart = null;
								if (kwObj == null)
									errMsgPart = res.getString(R.string.lblMicKwNotExists, kwString);
								else {
									if (KeywordHelper.isKeywordInList(kwObj, arrItem) == true) {
										errMsgPart = res.getString(R.string.lblMicKwAlreadyInList, kwString);
									} else {
										arrItem.add(kwObj);
										adapter.notifyDataSetChanged();
										resumeAfterMicrophone = true;
									}
								}
								if (errMsgPart != null)
									if (errMsg == null) {
										errMsg = errMsgPart;
									} else {
										errMsg += "\n" + errMsgPart;
									}
							}
						}
						// All problems appear in one dialog, while words that were added stay in
						// arrItem.
						if (errMsg != null) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

							alertDialogBuilder.setTitle(res.getString(R.string.lblMicAddKeyword));
							alertDialogBuilder.setMessage(errMsg).setCancelable(false).setPositiveButton(res.getString(R.string.btnOK),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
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
		} catch (Exception ex) {
			MessageHelper.displayExceptionMessage(this, ex.getMessage());
		}
	}
}
