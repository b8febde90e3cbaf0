/*
 * Replaces one keyword with another on the photos picked in a multi-select grid. onCreate loads
 * the saved keywords and the current photo list, sizes the grid and wires the buttons. Two pick
 * dialogs write the old and new keyword into two labels, which are the only place the choices are
 * kept. The set-tag button or label runs startAssociation, which checks that both keywords and at
 * least one photo are chosen before calling launchBarDialog. launchBarDialog rewrites the keyword
 * metadata in an AsyncTask behind a progress dialog, reports the count or an error, then calls
 * initGridAndText to build a new adapter and reset both labels.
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
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelberio.adapter.GridViewImageMultiSelectAdapter;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;
import com.pelberio.common.MetadataHelper;
import com.pelberio.common.PhotosListLoaderManager;
import com.pelberio.singleton.ScreenSizeSingleton;
import com.pelberio.common.SharedPreferencesManager;

import java.util.ArrayList;

/********************************************************************************* 
 * Module: Tag management
 * GridForReplace class.
 * Activity to edit keywords in bulk mode
*********************************************************************************/
public class GridForReplace extends Activity {

    /**
     * Placeholder label text. startAssociation compares the labels with it to tell that no keyword
     * was chosen, so a keyword with exactly this text would count as unchosen.
     */
    private static String DEFAULT_SELECT_TAG = ".....";

	private TextView selectedTagOld;
	private TextView selectedTagNew;
	// Number of columns
	public static final int NUM_OF_COLUMNS = 3; 

	// Gridview image padding
	public static final int GRID_PADDING = 5; // in dp

	private Context ctx;
	/**
	 * Set in doInBackground and read in onPostExecute. It is reset, together with
	 * nbPictureModified, at the start of each run.
	 */
	private boolean errorFound;

	private ProgressDialog progressDialog; 
	private Resources res;
	private int nbPictureModified;

	// Gridview and adapter
	private GridView gridView;
	private GridViewImageMultiSelectAdapter adapter; 

	// Width of a column
	private int columnWidth;
	/**
	 * Index i here must match index i of the adapter's selection flags, because doInBackground
	 * uses the flag index to fetch the picture from this list.
	 */
	private ArrayList<JpgPicture> imagePaths = new ArrayList<JpgPicture>();
	
	ArrayList<Keyword> listOfKeywords=null;
	/**
	 * Rebuilt each time a pick dialog opens. The dialog's item callback indexes into it, so it
	 * must match the items shown.
	 */
	CharSequence[] listOfKeywordsCs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_for_replace);

		gridView = (GridView) findViewById(R.id.grid_view);
		
		selectedTagOld = (TextView) findViewById(R.id.txtSelectedTagOld);
		selectedTagNew = (TextView) findViewById(R.id.txtSelectedTagNew);
		
		ctx = this;
		res = ctx.getResources();

		// Read once per creation. Both pick dialogs build their choices from this list, so an
		// empty list gives dialogs with no items.
		listOfKeywords = SharedPreferencesManager.getInstance().getListOfKeywords(getApplicationContext());
		
		// Must run after gridView is found and before initGridAndText, because it sets
		// columnWidth, which the adapter is built with.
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

		// Loaded before initGridAndText, which hands this list to the adapter.
		imagePaths = PhotosListLoaderManager.getMyFileNames();
		initGridAndText();
		
		//listener for replacing old tag;
		ImageButton btnAddOld = (ImageButton) findViewById(R.id.btnAddOld);
		btnAddOld.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
				ad.setTitle(getResources().getString(R.string.lblKeywordsDesc));
				if (SharedPreferencesManager.getInstance().getCurrentVersion() == 1) {
					ad.setIcon(R.drawable.ic_title_icon);
				} else {
					ad.setIcon(R.drawable.ic_title_icon_free);
				}

				listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
				int i=0;
				for (Keyword kw: listOfKeywords){
					listOfKeywordsCs[i] = kw.getText();
					i++;
				}
				// -1 means no item is checked at first. Choosing an item copies its text into the
				// old-keyword label and closes the dialog.
				ad.setSingleChoiceItems(listOfKeywordsCs, -1, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						selectedTagOld.setText(listOfKeywordsCs[item]);
						dialog.dismiss();
					}
				}
						);

				//If cancel is clicked, the dialog box will disappear
				ad.setNegativeButton(res.getString(R.string.btnCancel),new DialogInterface.OnClickListener(){
					// Cancel leaves the label as it was.
					public void onClick(DialogInterface dialog, int which) 
					{
						//do nothing
					} 
				}
						);

				ad.show();

			}});

		//listener for replacing new tag
		ImageButton btnAddNew = (ImageButton) findViewById(R.id.btnAddNew);
		btnAddNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
				ad.setTitle(getResources().getString(R.string.lblKeywordsDesc));
				if (SharedPreferencesManager.getInstance().getCurrentVersion() == 1) {
					ad.setIcon(R.drawable.ic_title_icon);
				} else {
					ad.setIcon(R.drawable.ic_title_icon_free);
				}

				listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
				int i=0;
				for (Keyword kw: listOfKeywords){
					listOfKeywordsCs[i] = kw.getText();
					i++;
				}
				// -1 means no item is checked at first. Choosing an item fills the new-keyword
				// label the same way the old-keyword dialog fills its label.
				ad.setSingleChoiceItems(listOfKeywordsCs, -1, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						selectedTagNew.setText(listOfKeywordsCs[item]);
						dialog.dismiss();
					}
				}
						);

				//If cancel is clicked, the dialog box will disappear
				ad.setNegativeButton(res.getString(R.string.btnCancel),new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) 
					{
						//do nothing
					} 
				}
						);

				ad.show();

			}});		

	}
	
	

	/**
	 * Called from onCreate and again after each replacement. Each call builds a new adapter over
	 * imagePaths and puts both labels back to the placeholder.
	 */
	private void initGridAndText() {
		// display our grid
		adapter = new GridViewImageMultiSelectAdapter(this, imagePaths, columnWidth, true);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// on selecting grid view image
				// launch full screen activity
				Intent intent = new Intent(ctx, FullScreenViewActivity.class);
				// The full-screen viewer gets only the tapped index, so it has to be looking at
				// the same photo list.
				intent.putExtra("position", position);
				startActivity(intent);

			}
		});

		selectedTagOld.setText(DEFAULT_SELECT_TAG);
		selectedTagNew.setText(DEFAULT_SELECT_TAG);
	}	
	
	private void startAssociation(){
		// The checks run in this order: old keyword, then new keyword, then photo selection. The
		// first one that fails shows its own alert and nothing is rewritten.
		if (DEFAULT_SELECT_TAG.equals(selectedTagOld.getText())) {
			AlertDialog.Builder builder  = new AlertDialog.Builder(ctx);

			builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgChooseaTagtoreplace);

			builder.setPositiveButton(R.string.btnOK,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			builder.show();
		}else if (DEFAULT_SELECT_TAG.equals(selectedTagNew.getText())) {
			AlertDialog.Builder builder  = new AlertDialog.Builder(ctx);

			builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgChooseaTag);

			builder.setPositiveButton(R.string.btnOK,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			builder.show();
		}else if (adapter.getNbSelectedElements() == 0) {
			AlertDialog.Builder builder  = new AlertDialog.Builder(ctx);

			builder.setTitle(SharedPreferencesManager.getInstance().getTitleVersion());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgChooseaPhoto);

			builder.setPositiveButton(R.string.btnOK,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			builder.show();
		}else{
			launchBarDialog();
		}
	}

	private void InitilizeGridLayout() {
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				GRID_PADDING, getResources().getDisplayMetrics());
		// Four gaps fit across the width: the left and right padding and two spacings between the
		// three columns. For example, 5dp at density 2 gives 10px, and a 1080px width gives (1080
		// − 40) / 3 = 346 after truncation.
		columnWidth = (int) ((ScreenSizeSingleton.getInstance().getWidthPixelsForDialog() - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);
		gridView.setNumColumns(NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps each column at exactly columnWidth, so the padding math above holds.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}


	/*********************************************************************************
	 * Replaces the old keyword with the new one on the selected pictures,
	 * in the background, then shows the result.
	 *********************************************************************************/
	public void launchBarDialog() {
		// Both are reset before the task starts so that results from an earlier run are not
		// carried over.
		nbPictureModified = 0;
		errorFound = false;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
				progressDialog.setMessage(res.getString(R.string.msgReplacing));

				// A non-cancelable, indeterminate dialog blocks the screen until onPostExecute
				// dismisses it, since the number of steps is not shown.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				
				// Each selection flag's index is used as the index into imagePaths, and both
				// keywords are read from the labels on every pass.
				boolean[] selectedItems = adapter.getSelectedElements();
				for (int i = 0; i <selectedItems.length; i++) {
					if (selectedItems[i]) {
						JpgPicture filepath = imagePaths.get(i);
						String newKwOld = selectedTagOld.getText().toString();
						String newKwNew = selectedTagNew.getText().toString();
						try {
							ArrayList<String> origList = MetadataHelper.readXPXpKeywords(filepath.getFullname());
							boolean tagAlreadyHere = false;
							// A picture with no keyword list is treated as having none, so it does
							// not contain the old keyword and is skipped.
							if (origList == null){
								origList = new ArrayList<String>();
							}
							if (origList.size()>0){
								for (String kw: origList){
									if (newKwOld.equals(kw)){
										tagAlreadyHere = true;
									}
								}
							}
							// Only pictures holding the old keyword are rewritten, and only they are
							// counted. The old keyword is removed (the first match only), then the
							// new one is appended unless already there. For example, replacing a
							// with c in [a, b] gives [b] and then [b, c].
							if (tagAlreadyHere){
								
								origList.remove(newKwOld);
								if (!origList.contains(newKwNew)) origList.add(newKwNew);
								
								// The counter rises only after the save returns without throwing.
								MetadataHelper.saveXPKeywords(filepath, origList);
								nbPictureModified++;
							}
						}catch(Exception e){
							errorFound = true;
							e.printStackTrace();
						}
					}
				}
				return null;
			}


			@Override
			protected void onPostExecute(Void result) {
				if (progressDialog != null) {

					progressDialog.dismiss();

					// Showing Alert Message

					AlertDialog.Builder alert  = new AlertDialog.Builder(ctx);
					alert.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
					// If any picture failed, only the error message is shown, even when other
					// pictures were changed and counted.
					if (errorFound){
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setMessage(res.getString(R.string.msgMultipleTagError));
					}else{
						alert.setIcon(android.R.drawable.ic_dialog_info);
						alert.setMessage(res.getString(R.string.msgMultipleReplaceSuccessful, nbPictureModified));
					}

					alert.setPositiveButton("OK",null);
					alert.show();	
					// After the result alert opens, the grid and both labels are reset, so the
					// next replacement needs new choices.
					initGridAndText();
				}

			}
		};

		// The task has no parameters; all of its inputs come from the activity's fields and views.
		task.execute((Void[])null);
	}

}
