/*
 * Shows a ten-row settings screen and carries out the action behind the row the user taps.
 * onCreate loads the sort mode, auto-rotation mode and photo scan limit into fields, and
 * refreshList formats them into the row details. onItemClick acts on the row index: it opens
 * sub-activities, dialog fragments or inline AlertDialogs. Each accepted dialog change writes the
 * full settings set through saveSettings, re-reading the stored directory and keyword lists, then
 * rebuilds the list. onActivityResult merges keywords from a chosen XML file, and exportXMLFile
 * writes every keyword to an XML file in a given directory.
 */
package com.pelberio.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelberio.adapter.ListviewSettingAdapter;
import com.pelberio.bean.Keyword;
import com.pelberio.singleton.SharedPreferencesSingleton;
import com.pelberio.helper.KeywordHelper;
import com.pelberio.common.XMLParser;
import com.pelberio.fragment.SelectDirDialog;
import com.pelberio.fragment.TutorialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingsActivity extends FragmentActivity {

	/**
	 * Request code for the XML file chooser. onActivityResult handles only this code; other
	 * launches use 1 and their results are ignored.
	 */
	private static int FILE_CHOOSER = 2;
	Context ctx;
	Resources res;
	/**
	 * The field initializer runs when the activity is constructed, before onCreate, and the
	 * manager is used later to show dialog fragments.
	 */
	FragmentManager fm = getSupportFragmentManager();
	ListviewSettingAdapter adapter = null;
	/**
	 * The array index is the stored sort mode number, so refreshList and the sort dialog need a
	 * stored value of 0 to 6; a larger value would throw ArrayIndexOutOfBoundsException in
	 * refreshList.
	 */
	CharSequence[] listOfSortModes;
	/**
	 * Index 0 is the off label and index 1 the on label, matching the stored rotation mode 0 or 1.
	 */
	CharSequence[] listOfAutoRotationModes;
	/**
	 * Scratch index written by the single-choice listeners and read only when OK is pressed.
	 */
	int selectedMode;
	int currentSortMode;
	int currentAutoRotationMode;
	long photoToScanLimit;
	/**
	 * Candidate limit parsed from the limit dialog; it replaces photoToScanLimit only when it
	 * parses and differs.
	 */
	long selectedPhotoToScanLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		// Kept so dialog builders inside anonymous listeners can reach the activity, where this
		// would mean the listener.
		ctx = this;
		res = getResources();
		// Set from the start: leaving by finish() delivers the result before onPause runs.
		setResult(RESULT_OK, new Intent());

		// The order must match the stored numbering; for example, a stored mode of 2 shows
		// lblDescName and preselects the third radio button.
		listOfSortModes = new CharSequence[7];
		listOfSortModes[0] = res.getString(R.string.lblNoSort);
		listOfSortModes[1] = res.getString(R.string.lblAscName);
		listOfSortModes[2] = res.getString(R.string.lblDescName);
		listOfSortModes[3] = res.getString(R.string.lblAscFullName);
		listOfSortModes[4] = res.getString(R.string.lblDescFullName);
		listOfSortModes[5] = res.getString(R.string.lblAscLastModif);
		listOfSortModes[6] = res.getString(R.string.lblDescLastModif);
		
		listOfAutoRotationModes = new CharSequence[2];
		listOfAutoRotationModes[0] = res.getString(R.string.lblOrientationDetailDescOff);
		listOfAutoRotationModes[1] = res.getString(R.string.lblOrientationDetailDescOn);

		// Retrieve the current sort mode
		currentSortMode = SharedPreferencesSingleton.getInstance().getSortMode(ctx);
		
		// Retrieve the current enabled auto rotation mode.
		currentAutoRotationMode = SharedPreferencesSingleton.getInstance().getAutoRotationMode(ctx);
		
		// Get the photo to Scan Limit number
		photoToScanLimit = SharedPreferencesSingleton.getInstance().getPhotoToScanLimit(this);
		
		// The back button only finishes; the result was already set in onCreate.
		final ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Called last because refreshList formats the three values loaded just above.
		refreshList();
	}

	/**
	 * Sets the same empty OK result again whenever the activity pauses, for example when a
	 * sub-activity or the chooser covers it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
	}

	/**
	 * Builds two parallel lists, one title and one detail per row; the order here defines the
	 * positions onItemClick tests, so adding or moving a row means changing both methods.
	 */
	public void refreshList() {
		ArrayList<String> itemMain = new ArrayList<String>();
		ArrayList<String> itemDetails = new ArrayList<String>();
		itemMain.clear();
		itemDetails.clear();
		itemMain.add(res.getString(R.string.lblSettingsDefaultDir));
		itemDetails.add(res.getString(R.string.lblChooseDirExplain));
		itemMain.add(res.getString(R.string.lblSettingsDefaultDirExclude));
		itemDetails.add(res.getString(R.string.lblChooseDirExplainExclude));
		itemMain.add(res.getString(R.string.lblKeywordsDesc));
		itemDetails.add(res.getString(R.string.lblKeywordsDetailDesc));
		itemMain.add(res.getString(R.string.lblTagExportDesc));
		itemDetails.add(res.getString(R.string.lblTagExportDetailDesc));
		itemMain.add(res.getString(R.string.lblTagImportDesc));
		itemDetails.add(res.getString(R.string.lblTagImportDetailDesc));
		itemMain.add(res.getString(R.string.lblSortDesc));
		// The detail line embeds the label of the current mode, so the list shows the new label
		// after the sort dialog saves and calls refreshList.
		itemDetails.add(res.getString(R.string.lblSortDetailDesc, listOfSortModes[currentSortMode]));
		itemMain.add(res.getString(R.string.lblOrientationDesc));
		itemDetails.add(res.getString(R.string.lblOrientationDetailDesc, listOfAutoRotationModes[currentAutoRotationMode]));
		itemMain.add(res.getString(R.string.lblPhotoToScanLimit));
		// The long limit is passed as a format argument to the string resource, for example 500
		// into the detail text.
		itemDetails.add(res.getString(R.string.lblPhotoToScanLimitDesc, photoToScanLimit));
		itemMain.add(res.getString(R.string.lblTutoDesc));
		itemDetails.add(res.getString(R.string.lblTutoDetailDesc));
		itemMain.add(res.getString(R.string.lblSettingAuthor));
		itemDetails.add(res.getString(R.string.lblAuthorDetailDesc));

		// A new adapter is set on every call, which is how the detail texts changed by a dialog
		// appear at once.
		adapter = new ListviewSettingAdapter(itemMain, itemDetails, this, this);
		final ListView lstSettings = (ListView) findViewById(R.id.lstSettings);
		lstSettings.setAdapter(adapter);

	}

	/**
	 * Each position is tested separately; only one test can match since position holds one value.
	 * Sub-activities use request code 1, which onActivityResult ignores.
	 */
	public void onItemClick(int position) {
		if (position == 0) {
			Intent intent = new Intent(ctx, SettingsDirectoriesActivity.class);
			Bundle b = new Bundle();
			// Both directory entries open the same activity, in include mode for the directory
			// entry and in exclude mode for the exclude entry.
			b.putInt("SettingsDirectoriesMode", SettingsDirectoriesActivity.SETTINGS_DIRECTORIES_INCLUDE_MODE);
			intent.putExtras(b);
			startActivityForResult(intent, 1);
		}

		if (position == 1) {
			Intent intent = new Intent(ctx, SettingsDirectoriesActivity.class);
			Bundle b = new Bundle();
			b.putInt("SettingsDirectoriesMode", SettingsDirectoriesActivity.SETTINGS_DIRECTORIES_EXCLUDE_MODE);
			intent.putExtras(b);
			startActivityForResult(intent, 1);
		}

		if (position == 2) {
			Intent intent = new Intent(ctx, SettingsKeywordsActivity.class);
			startActivityForResult(intent, 1);
		}

		if (position == 3) {
			// Opens the directory picker fragment in its XML-export mode.
			SelectDirDialog dFragment = SelectDirDialog.newInstance(SelectDirDialog.SELECT_DIR_FORXMLEXPORT_MODE);
			dFragment.show(fm, "Dialog Fragment");
		}

		if (position == 4) {
			// ACTION_GET_CONTENT with type text/xml asks the system for an XML document; the pick
			// returns to onActivityResult under FILE_CHOOSER.
			Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
			myIntent.setType("text/xml");
			startActivityForResult(myIntent, FILE_CHOOSER);
		}

		if (position == 5) {
			AlertDialog.Builder ad = new AlertDialog.Builder(ctx);

			// This local shadows the res field and holds the same Resources object.
			Resources res = getResources();
			ad.setTitle(res.getString(R.string.lblSortDesc));

			// Set the title icon depending on the current Version (free or not)
			if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 1) {
				ad.setIcon(R.drawable.ic_title_icon);
			} else {
				ad.setIcon(R.drawable.ic_title_icon_free);
			}
			
			// selectedMode is shared by the sort and rotation dialogs. Resetting it to the
			// current value means OK without a new pick saves nothing.
			selectedMode = currentSortMode;
			// The current mode is preselected, and the listener only records a tap; nothing is
			// saved until OK.
			ad.setSingleChoiceItems(listOfSortModes, currentSortMode,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							selectedMode = arg1;
						}
					});

			ad.setNegativeButton(res.getString(R.string.btnCancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});

			ad.setPositiveButton(res.getString(R.string.btnOK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// An unchanged pick writes nothing. saveSettings takes every setting
							// at once, so the stored directory and keyword lists are read back and
							// passed on unchanged with the new sort mode and the other cached
							// values.
							if (currentSortMode != selectedMode) {
								currentSortMode = selectedMode;
								SharedPreferencesSingleton sp = SharedPreferencesSingleton
										.getInstance();
								ArrayList<Keyword> listOfKeywords1 = sp
										.getListOfKeywords(getApplicationContext());
								ArrayList<String> listOfDirectoriesInc1 = sp
										.getListOfDirectoriesInclude(getApplicationContext());
								ArrayList<String> listOfDirectoriesExc1 = sp
										.getListOfDirectoriesExclude(getApplicationContext());
								ArrayList<String> listOfDirectoriesIncForSearch1 = sp
										.getListOfDirectoriesIncludeForSearch(getApplicationContext());
								ArrayList<String> listOfDirectoriesExcForSearch1 = sp
										.getListOfDirectoriesExcludeForSearch(getApplicationContext());
								boolean persistMode = true;
								SharedPreferencesSingleton.getInstance()
										.saveSettings(
												getApplicationContext(),
												listOfDirectoriesInc1,
												listOfDirectoriesExc1, listOfDirectoriesIncForSearch1,
												listOfDirectoriesExcForSearch1,
												listOfKeywords1,
												currentSortMode, currentAutoRotationMode, 
												persistMode, photoToScanLimit);

								// Rebuilds the rows so the sort detail shows the new mode's label.
								refreshList();

							}
						}
					});
			ad.show();
		}
		if (position == 6) {
			AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
			
			Resources res = getResources();
			ad.setTitle(res.getString(R.string.lblOrientationDesc));
			
			// Set the title icon depending on the current Version (free or not)
			if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 1) {
				ad.setIcon(R.drawable.ic_title_icon);
			} else {
				ad.setIcon(R.drawable.ic_title_icon_free);
			}
			
			selectedMode = currentAutoRotationMode;
			// Same pattern as the sort dialog, with the two rotation labels and index 0 or 1.
			ad.setSingleChoiceItems(listOfAutoRotationModes, currentAutoRotationMode,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							selectedMode = arg1;
						}
					});

			ad.setNegativeButton(res.getString(R.string.btnCancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});

			ad.setPositiveButton(res.getString(R.string.btnOK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only a changed rotation mode is saved, again with the whole settings
							// set re-read and written back.
							if (currentAutoRotationMode != selectedMode) {
								currentAutoRotationMode = selectedMode;
								SharedPreferencesSingleton sp = SharedPreferencesSingleton
										.getInstance();
								ArrayList<Keyword> listOfKeywords1 = sp
										.getListOfKeywords(getApplicationContext());
								ArrayList<String> listOfDirectoriesInc1 = sp
										.getListOfDirectoriesInclude(getApplicationContext());
								ArrayList<String> listOfDirectoriesExc1 = sp
										.getListOfDirectoriesExclude(getApplicationContext());
								ArrayList<String> listOfDirectoriesIncForSearch1 = sp
										.getListOfDirectoriesIncludeForSearch(getApplicationContext());
								ArrayList<String> listOfDirectoriesExcForSearch1 = sp
										.getListOfDirectoriesExcludeForSearch(getApplicationContext());
								boolean persistMode = true;
								SharedPreferencesSingleton.getInstance()
										.saveSettings(
												getApplicationContext(),
												listOfDirectoriesInc1,
												listOfDirectoriesExc1, listOfDirectoriesIncForSearch1,
												listOfDirectoriesExcForSearch1,
												listOfKeywords1,
												currentSortMode, currentAutoRotationMode, 
												persistMode, photoToScanLimit);

								refreshList();

							}
						}
					});
			ad.show();
		}
		
		if (position == 7) {
			AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
			
			Resources res = getResources();
			ad.setTitle(res.getString(R.string.lblPhotoToScanLimit));
			
			// Set the title icon depending on the current Version (free or not)
			if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 1) {
				ad.setIcon(R.drawable.ic_title_icon);
			} else {
				ad.setIcon(R.drawable.ic_title_icon_free);
			}
			
			// Starts from the current limit so the field opens with it, for example "500".
			selectedPhotoToScanLimit = photoToScanLimit;
		
			// Set an EditText view to get user input 
			final EditText inputselectedPhotoToScanLimit = new EditText(ctx);
			inputselectedPhotoToScanLimit.setText(""+selectedPhotoToScanLimit);
			ad.setView(inputselectedPhotoToScanLimit);

			ad.setNegativeButton(res.getString(R.string.btnCancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					});

			ad.setPositiveButton(res.getString(R.string.btnOK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Any text that new Long accepts becomes the candidate. Empty text,
							// letters or a value beyond the long range throw, and the return
							// leaves the old limit in place.
							String srt = inputselectedPhotoToScanLimit.getEditableText().toString();
							try {
								selectedPhotoToScanLimit = new Long(srt);
							} catch (NumberFormatException ex) {
								// Not a number: keep the current limit
								return;
							}
		
							// An equal value, for example "500" again, saves nothing and does not
							// rebuild the list.
							if (photoToScanLimit != selectedPhotoToScanLimit) {
								photoToScanLimit = selectedPhotoToScanLimit;
								SharedPreferencesSingleton sp = SharedPreferencesSingleton
										.getInstance();
								ArrayList<Keyword> listOfKeywords1 = sp
										.getListOfKeywords(getApplicationContext());
								ArrayList<String> listOfDirectoriesInc1 = sp
										.getListOfDirectoriesInclude(getApplicationContext());
								ArrayList<String> listOfDirectoriesExc1 = sp
										.getListOfDirectoriesExclude(getApplicationContext());
								ArrayList<String> listOfDirectoriesIncForSearch1 = sp
										.getListOfDirectoriesIncludeForSearch(getApplicationContext());
								ArrayList<String> listOfDirectoriesExcForSearch1 = sp
										.getListOfDirectoriesExcludeForSearch(getApplicationContext());
								boolean persistMode = true;
								SharedPreferencesSingleton.getInstance()
										.saveSettings(
												getApplicationContext(),
												listOfDirectoriesInc1,
												listOfDirectoriesExc1, listOfDirectoriesIncForSearch1,
												listOfDirectoriesExcForSearch1,
												listOfKeywords1,
												currentSortMode, currentAutoRotationMode, 
												persistMode, photoToScanLimit);

								refreshList();

							}
						}
					});
			ad.show();
		}
		
		if (position == 8) {

			// Show the tutorial
			TutorialDialog dFragment = new TutorialDialog();
			dFragment.show(fm, "Dialog Fragment");
		}
		if (position == 9) {
			Intent intent = new Intent(ctx, Author.class);
			startActivityForResult(intent, 1);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other request code is ignored.
		if (requestCode == FILE_CHOOSER && resultCode == RESULT_OK) {
			SharedPreferencesSingleton sp = SharedPreferencesSingleton.getInstance();
			// New keywords are appended to this stored list, which is saved back only when at
			// least one tag was added.
			ArrayList<Keyword> listOfKey = sp.getListOfKeywords(getApplicationContext());

			int nbTagsAdded = 0;
			boolean showFreeMessage = false;
			// The picked item is read through the content resolver, which serves the system
			// chooser's content: addresses as well as file: ones.
			XMLParser parser = new XMLParser();
			// A null document skips the loop, leaves nbTagsAdded at 0 and so leads to the import
			// error message.
			Document doc = parser.getDomElement(getContentResolver(), data.getData()); // getting DOM element
			if (doc != null) {
				// Collects every tag element in the document; each is expected to hold tagvalue
				// and tagfavorite children, as exportXMLFile writes them.
				NodeList nl = doc.getElementsByTagName("tag");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					if (e != null) {
						boolean favorite = false;
						String tagfavorite = parser.getValue(e, "tagfavorite");
						// Only the exact text "true" marks a favorite; "TRUE", "1" or a missing
						// element gives false.
						if (tagfavorite != null && !"".equals(tagfavorite)) {
							if (tagfavorite.equals("true")) {
								favorite = true;
							}
						}
						String tag = parser.getValue(e, "tagvalue");
						if (tag != null && !"".equals(tag)) {

							// addNewItem returns null for blank text or text with disallowed
							// characters. Such tags are skipped without counting as errors.
							tag = addNewItem(tag);
							if (tag != null) {
								Keyword kwObj = new Keyword();
								kwObj.setText(tag);
								kwObj.setFavorite(favorite);
								// Tags that KeywordHelper finds already in the list are skipped
								// without any message.
								if (! KeywordHelper.isKeywordInList(kwObj, listOfKey)) {
									// In version 2 the list stops growing at five. For example,
									// with 4 stored and 3 new tags in the file, the first is added
									// (size 5), the other two set showFreeMessage, nbTagsAdded
									// ends at 1, and both dialogs appear.
									if (listOfKey.size()>=5 && SharedPreferencesSingleton.getInstance().getCurrentVersion() == 2) {
										showFreeMessage = true;
									} else {
										nbTagsAdded++;
										listOfKey.add(kwObj);
									}
								}
								
								
							}
						}
					}
				}
			}

			// This limit dialog is shown in addition to the result dialog below.
			if (showFreeMessage) {
				// Tell the user that the free version keyword limit was reached.
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.titFreeVersion);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setMessage(R.string.msgFreeVersionLimit);
				builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.show();
				
			}
			
			// The result dialog is shown after every successful pick, even when nothing was added.
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));

			
			// Zero covers an unreadable file, a file without tags, and files whose tags were all
			// invalid, duplicated or refused by the limit.
			if (nbTagsAdded == 0) {
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setMessage(res.getString(R.string.msgImportError));
			} else {
				SharedPreferencesSingleton sp1 = SharedPreferencesSingleton.getInstance();
				// The sort mode is read from preferences here, while the rotation mode and limit
				// come from the fields loaded in onCreate.
				int currentSortMode1 = sp1.getSortMode(ctx);
				
				ArrayList<String> listOfDirectoriesExc1 = sp1
						.getListOfDirectoriesExclude(getApplicationContext());
				ArrayList<String> listOfDirectoriesInc1 = sp1
						.getListOfDirectoriesInclude(getApplicationContext());
				ArrayList<String> listOfDirectoriesExcForSearch1 = sp1
						.getListOfDirectoriesExcludeForSearch(getApplicationContext());
				ArrayList<String> listOfDirectoriesIncForSearch1 = sp1
						.getListOfDirectoriesIncludeForSearch(getApplicationContext());
				boolean persistMode = true;
				// Writes the merged keyword list and leaves the other stored settings as they
				// were.
				SharedPreferencesSingleton.getInstance()
						.saveSettings(getApplicationContext(),
								listOfDirectoriesInc1, listOfDirectoriesExc1, listOfDirectoriesIncForSearch1,
								listOfDirectoriesExcForSearch1, listOfKey,
								currentSortMode1, currentAutoRotationMode, persistMode, photoToScanLimit);

				alert.setIcon(android.R.drawable.ic_dialog_info);
				// The count of newly added tags is formatted into the success message, for example
				// 3.
				alert.setMessage(res.getString(R.string.msgImportSuccessfull,
						nbTagsAdded));

			}
			alert.setPositiveButton("OK", null);
			alert.show();
		}
	}

	/**
	 * Returns the trimmed text when every character is a letter, a digit or one of space & # - = +
	 * * $ @ . _, and null otherwise, also for text that is blank after trimming. Example:
	 * "  sky-blue " gives "sky-blue", and "a/b" gives null.
	 */
	public String addNewItem(String mynewitem) {
		// The loop continues after the first disallowed character, but any single one turns the
		// result into null.
		boolean notAllowedCharacterFound = false;
		String mynewitemtrim = mynewitem.trim();
		if (mynewitemtrim != null && !"".equals(mynewitemtrim)) {

			for (char ch : mynewitemtrim.toCharArray()) {

				// Character.isLetterOrDigit accepts Unicode letters and digits, so "café" or
				// non-ASCII digits pass, not only ASCII.
				if (!Character.isLetterOrDigit(ch) && ch != ' ' && ch != '&'
						&& ch != '#' && ch != '-' && ch != '='
						&& ch != '+' && ch != '*' && ch != '$' && ch != '@'
						&& ch != '.' && ch != '_') {
					notAllowedCharacterFound = true;
				}

			}

			if (notAllowedCharacterFound) {
				mynewitemtrim = null;
			}
		} else {
			mynewitemtrim = null;
		}
		return (mynewitemtrim);
	}

	/**
	 * Writes every stored keyword to photosindextags.xml under filepath, joining the two with a
	 * slash, in the root, tag, tagvalue and tagfavorite layout that onActivityResult reads. It
	 * then shows a dialog with either the number written or an error.
	 */
	public void exportXMLFile(String filepath) {
		boolean errorFound = false;
		FileOutputStream stream = null;
		int nbExport = 0;
        try {
        	// Try to create a file in the specified path. If a file with same name 
        	// already exists in the same path, don't create new file and alert user
        	// that the export process failed.
            File f = new File(filepath + "/photosindextags.xml");
            // An existing file is never overwritten; for example, exporting twice to the same
            // directory fails the second time until that file is removed.
            if (f.exists()) {
            	errorFound = true; // an error occured
            } else {
	            // The constructor creates the file; a missing directory or lack of permission
	            // throws, and the catch below reports an error.
	            stream = new FileOutputStream(f);
				// String.getBytes() encodes with the platform default charset, and no XML
				// declaration is written.
				stream.write("<photosindextags>".getBytes());
				
				SharedPreferencesSingleton sp = SharedPreferencesSingleton.getInstance();
				ArrayList<Keyword> listOfKey = sp.getListOfKeywords(getApplicationContext());	
	
				for (Keyword tag : listOfKey) {
	                stream.write("<tag><tagvalue>".getBytes());
	                // Escape XML special characters so the file can be imported again
	                stream.write(tag.getText().replace("&", "&amp;").replace("<", "&lt;")
	                		.replace(">", "&gt;").getBytes());
					stream.write("</tagvalue>".getBytes());
					stream.write("<tagfavorite>".getBytes());
					// Favorites are written as the literal true or false, which import reads back
					// exactly.
					if (tag.isFavorite()) {
						stream.write("true".getBytes());
					} else {
						stream.write("false".getBytes());
					}
					stream.write("</tagfavorite></tag>".getBytes());
	                nbExport++;
	            }
				stream.write("</photosindextags>".getBytes());
            }
        } catch (Exception e) {
            // Any exception during writing or while reading the keywords marks the export as
            // failed.
            e.printStackTrace();
            errorFound = true;
        }
        // The stream is still null when the file already existed or could not be opened; a failure
        // while closing also counts as an error.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                errorFound = true;
            }
        }
        
		// Display confirmation message.
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));

		// The error message covers both an existing file and a write or close failure.
		if (errorFound) {
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setMessage(res.getString(R.string.msgExportError));
		} else {
			alert.setIcon(android.R.drawable.ic_dialog_info);
			// nbExport counts keywords written; with no keywords this still reports success with 0
			// and a file holding only the empty root element.
			alert.setMessage(res.getString(R.string.msgExportSuccessful, nbExport));

		}
		alert.setPositiveButton("OK", null);
		alert.show();
	}

}
