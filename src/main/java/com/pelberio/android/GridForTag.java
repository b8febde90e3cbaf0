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
import com.pelberio.common.MetadataHelper;
import com.pelberio.common.PhotosListLoaderManager;
import com.pelberio.singleton.ScreenSizeSingleton;
import com.pelberio.common.SearchCriterion;
import com.pelberio.common.SharedPreferencesManager;
import com.pelberio.common.Tools;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Activity for Mass tagging
 */
public class GridForTag extends Activity {

    /**
     * Request code checked in onActivityResult.
     */
    protected static final int RESULT_SPEECH = 1;

    public static final int NUM_OF_COLUMNS = 3;

    // Gridview image padding
    public static final int GRID_PADDING = 5; // in dp

    private GridViewImageMultiSelectAdapter adapterGrid;

    private GridView gridView;

    // gridview column width
    private int columnWidth;

    // Progress Dialog
    private ProgressDialog progressDialog;

    private int nbPictureModified;

    private boolean errorFound;

    // true once the user has changed a checkbox in the keyword dialog
    boolean checkBoxesActivated;

    // items text
    CharSequence[] listOfKeywordsCs;
    // List of items selected
    boolean[] listBooleanKeySelected;
    // resources to get strings translated
    private Resources res;
    private Context ctx;
    // List of pictures shown in the grid
    private ArrayList<JpgPicture> imagePaths = new ArrayList<JpgPicture>();

    // keywords
    private ArrayList<Keyword> arrItem = null;
    // Adapter to show list of keywords
    ListviewKeywordAdapter adapter = null;

    final ArrayList<Integer> selList = new ArrayList<Integer>();

    // list of available keywords
    ArrayList<Keyword> listOfKeywords = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_grid_for_tag);

	gridView = (GridView) findViewById(R.id.grid_view);
	ctx = this;
	res = ctx.getResources();

	listOfKeywords = SharedPreferencesManager.getInstance().getListOfKeywords(getApplicationContext());

	// Initilizing Grid View
	InitilizeGridLayout();

	ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
	btnBack.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});

	// manage button set tag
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

	// getting list of filepaths from local variable
	imagePaths = PhotosListLoaderManager.getMyFileNames();

	// Init list of keywords
	arrItem = new ArrayList<Keyword>();

	// Initilizing Grid View
	initGridAndText();

	// manage button Add keyword
	ImageButton btnAdd = (ImageButton) findViewById(R.id.btnAdd);
	btnAdd.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
		ad.setTitle(getResources().getString(R.string.lblKeywordsDesc));
		// A current version equal to 1 selects the other title icon.
		if (SharedPreferencesManager.getInstance().getCurrentVersion() == 1) {
		    ad.setIcon(R.drawable.ic_title_icon);
		} else {
		    ad.setIcon(R.drawable.ic_title_icon_free);
		}

		// Both arrays share the index i used below, and listOfKeywords is read only once in
		// onCreate.
		listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
		listBooleanKeySelected = new boolean[listOfKeywords.size()];

		selList.clear();

		int i = 0;
		boolean alreadyAssociated;

		for (Keyword kw : listOfKeywords) {
		    alreadyAssociated = false;

		    if (arrItem != null) {
			for (Keyword kwItem : arrItem) {
			    if (kwItem != null && kwItem.getText().equals(kw.getText())) {
				alreadyAssociated = true;
			    }
			}
		    }

		    listOfKeywordsCs[i] = kw.getText();

		    listBooleanKeySelected[i] = alreadyAssociated;

		    // selList starts out mirroring the preselected boxes, so toggling them off later can
		    // remove them.
		    if (alreadyAssociated) {
			// if tag is already associated, we add it in the list
			// of selected cb
			selList.add(i);
		    }
		    i++;
		}
		// Set to true only when the user toggles a box, which makes OK a no-op otherwise.
		checkBoxesActivated = false;

		ad.setMultiChoiceItems(listOfKeywordsCs, listBooleanKeySelected,
			new DialogInterface.OnMultiChoiceClickListener() {

			    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
				    // If the item is checked, we add it to the
				    // list of selectected cb
				    checkBoxesActivated = true;
				    selList.add(Integer.valueOf(which));
				} else {
				    if (selList.contains(which)) {
					// Else, if the item is already in the
					// array, we remove it
					checkBoxesActivated = true;
					// Passing an Integer object removes by value. remove(int) would remove by
					// position instead.
					selList.remove(Integer.valueOf(which));
				    }
				}
			    }
			});
		ad.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			// nothing to do in this case
		    }
		});
		ad.setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			// If no checkbox was touched, OK leaves arrItem as it was.
			if (checkBoxesActivated) {
			    arrItem.clear();
			    adapter.notifyDataSetChanged();
			    // arrItem is rebuilt in the order the boxes were checked, with pre-associated
			    // keywords first. Texts that Tools.getKeyword cannot resolve are skipped.
			    for (Integer selectedItem : selList) {
				String selec = listOfKeywordsCs[selectedItem.intValue()].toString();
				Keyword kwObj = Tools.getKeyword(selec, listOfKeywords);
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

	ImageButton btnMicroTag = (ImageButton) findViewById(R.id.btnMicroTag);
	btnMicroTag.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		String language = res.getString(R.string.languageConstant);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
		intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language);
		try {
		    // When no speech recognizer is available, the exception is printed and nothing else
		    // happens.
		    startActivityForResult(intent, RESULT_SPEECH);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	});

    }

    /**
     * Initialisation de la grille et du texte avec adaptateur
     */
    private void initGridAndText() {
	adapterGrid = new GridViewImageMultiSelectAdapter(this, imagePaths, columnWidth, false);
	gridView.setAdapter(adapterGrid);

	// Click event for single image
	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// on selectionne une image
		Intent intent = new Intent(ctx, FullScreenViewActivity.class);
		// on place la position de l'image cliquee
		intent.putExtra("position", position);
		startActivity(intent);
	    }
	});

	// The adapter keeps a reference to arrItem, so later additions to that list appear after
	// notifyDataSetChanged.
	adapter = new ListviewKeywordAdapter(arrItem, this, ListviewKeywordAdapter.BLOCK_DELETE_NO);
	ListView lstForTag = (ListView) findViewById(R.id.lstForTag);
	lstForTag.setAdapter(adapter);
    }

    /**
     * Demarrage de l'association d'un texte a une/plusieurs image(s)
     */
    private void startAssociation() {

	// Tagging needs at least one keyword in the list and at least one selected photo before the
	// task starts.
	if (arrItem.size() == 0) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

	    builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
	    builder.setIcon(android.R.drawable.ic_dialog_alert);
	    builder.setMessage(R.string.msgChooseaTag);

	    builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		    dialog.dismiss();
		}
	    });
	    builder.show();

	} else {
	    if (adapterGrid.getNbSelectedElements() == 0) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.msgChooseaPhoto);

		builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		    }
		});
		builder.show();

	    } else {
		// si tout est ok
		launchBarDialog();
	    }
	}
    }

    /**
     * Method to initialize grid view properties like spacing, column number etc
     */
    private void InitilizeGridLayout() {
	Resources r = getResources();
	float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING,
		r.getDisplayMetrics());

	// The row holds NUM_OF_COLUMNS + 1 gaps: two outer paddings and the spacings between columns.
	// For example, with a width of 1080 px and padding of 15 px, (1080 - 4 * 15) / 3 = 340 px per
	// column.
	columnWidth = (int) ((ScreenSizeSingleton.getInstance().getWidthPixelsForDialog() - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);

	gridView.setNumColumns(NUM_OF_COLUMNS);
	gridView.setColumnWidth(columnWidth);
	// NO_STRETCH keeps the computed width, so the padding and spacing still add up to the full
	// row.
	gridView.setStretchMode(GridView.NO_STRETCH);
	gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
	gridView.setHorizontalSpacing((int) padding);
	gridView.setVerticalSpacing((int) padding);
    }

    /**
     * methode pour lancer tache ad asynch
     */
    public void launchBarDialog() {
	// These fields are shared with the background task, so they are reset before each run.
	this.nbPictureModified = 0;
	this.errorFound = false;

	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

	    @Override
	    protected void onPreExecute() {
		// Create a new progress dialog
		progressDialog = new ProgressDialog(ctx);
		// Show the progress dialog

		progressDialog.setTitle(res.getString(SharedPreferencesManager.getInstance()
			.getTitleVersion()));
		progressDialog.setMessage(res.getString(R.string.msgTaging));
		// The dialog cannot be dismissed, so the grid stays blocked until onPostExecute.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
		JpgPicture filepath;
		ArrayList<String> origList;
		// Index i of this array matches index i of imagePaths, so both must come from the same
		// grid build.
		boolean[] selectedItems = adapterGrid.getSelectedElements();

		// Walks from the last index down. If tagging a picture removes its entry from the list
		// behind imagePaths, the lower indexes still to visit keep pointing at the same pictures.
		for (int i = selectedItems.length - 1; i >= 0; i--) {
		    if (selectedItems[i]) {

			filepath = imagePaths.get(i);

			try {

			    origList = MetadataHelper.readXPXpKeywords(filepath.getFullname());
			    boolean atLeastOneChange = false;

			    Keyword newKw;
			    boolean tagAlreadyHere;

			    for (int j = 0; j < arrItem.size(); j++) {
				newKw = arrItem.get(j);

				tagAlreadyHere = false;

				// A null result from the metadata read is treated as a picture with no keywords.
				if (origList == null) {
				    origList = new ArrayList<String>();
				}

				if (origList.size() > 0) {
				    for (String kw : origList) {
					// Matching is exact, case-sensitive text equality, so "Sea" and "sea" count as
					// different keywords.
					if (newKw.getText().equals(kw)) {
					    tagAlreadyHere = true;
					}
				    }
				}

				if (!tagAlreadyHere) {
				    origList.add(newKw.getText());
				    atLeastOneChange = true;
				}
			    }

			    // The file is rewritten only when at least one keyword was added. A picture that
			    // already holds every keyword is left untouched.
			    if (atLeastOneChange) {
				MetadataHelper.saveXPKeywords(filepath, origList);
				PhotosListLoaderManager.getInstance().removeIfHasBeenTagged(filepath);
			    }
			    // Counts every selected picture read and processed without an exception, including
			    // ones that already had all the keywords.
			    nbPictureModified++;

			} catch (Exception e) {
			    // One failing picture does not stop the loop. The flag switches the final message
			    // from the success count to the error text.
			    errorFound = true;
			    e.printStackTrace();
			}
		    }
		}
		return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
		// closing progress dialog
		if (progressDialog != null) {
		    progressDialog.dismiss();

		    // si le nombre d'images restant est égal a 0
		    if (PhotosListLoaderManager.getInstance().getNbImages() == 0) {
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

			// changer le mode de selection et relancer la recherche
			SearchCriterion.getInstance().setSelectionMode(SearchCriterion.SELECT_ALL_PHOTOS_MODE);
			PhotosListLoaderManager.getInstance().startSearch(ctx);
		    }

		    // afficher message de confirmation
		    AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

		    alert.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
		    if (errorFound) {
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setMessage(res.getString(R.string.msgMultipleTagError));
		    } else {
			alert.setIcon(android.R.drawable.ic_dialog_info);
			alert.setMessage(res.getString(R.string.msgMultipleTagSuccessful, nbPictureModified));
		    }
		    alert.setPositiveButton("OK", null);
		    alert.show();
		    // mise a jour de la liste des keywords et textview change
		    arrItem = new ArrayList<Keyword>();

		    // getting list of filepaths from local variable
		    imagePaths = PhotosListLoaderManager.getMyFileNames();
		    // Initilizing Grid View
		    initGridAndText();
		}
	    }
	};
	task.execute((Void[]) null);
    }

    // we get current code and manage activity response
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	switch (requestCode) {
	case RESULT_SPEECH:
	    if (resultCode == RESULT_OK && null != data) {
		ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		// Only the first result is used. The recognizer orders results by confidence.
		String newKwLst = text.get(0);

		String errMsgPart;
		String errMsg = null;

		if (newKwLst == null) {
		    errMsg = res.getString(R.string.lblMicNothing);
		} else {
		    Keyword kwObj;
		    String kwString;
		    // Each space-separated word is looked up on its own against listOfKeywords.
		    StringTokenizer strTok = new StringTokenizer(newKwLst, " ");
		    while (strTok.hasMoreElements()) {
			errMsgPart = null;

			kwString = (String) strTok.nextElement();
			kwObj = Tools.getKeyword(kwString, listOfKeywords);
			// kwObj now contains keyword or null if the keyword
			// doesn't exist

			if (kwObj == null) {
			    errMsgPart = res.getString(R.string.lblMicKwNotExists, kwString);
			} else {
			    if (Tools.isKeywordInList(kwObj, arrItem)) {
				errMsgPart = res.getString(R.string.lblMicKwAlreadyInList, kwString);
			    } else {
				// keyword has not been set yet in the current
				// tag
				// list so we add it
				arrItem.add(kwObj);
				adapter.notifyDataSetChanged();
			    }
			}

			// error managing
			if (errMsgPart != null) {
			    if (errMsg == null) {
				errMsg = errMsgPart;
			    } else {
				errMsg = errMsg + "\n" + errMsgPart;
			    }
			}
		    }
		}

		// do we have a message to show?
		if (errMsg != null) {
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

		    // set title
		    alertDialogBuilder.setTitle(res.getString(R.string.lblMicAddKeyword));

		    // set dialog message
		    alertDialogBuilder.setMessage(errMsg).setCancelable(false)
			    .setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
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

	default:
	    break;
	}
    }

}
