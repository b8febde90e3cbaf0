/*
 * Lets the user pick an existing keyword to replace and a keyword to replace it with, then applies
 * that swap to the pictures ticked in a multi-select grid. onCreate loads the saved keyword list
 * and the picture list, sizes the grid and wires the buttons. The two keyword pickers write their
 * choice into two TextViews, and startAssociation reads them back. launchBarDialog rewrites each
 * selected file's keywords on a background thread and then rebuilds the grid. The rebuild clears
 * the selection and puts both tag labels back to the placeholder.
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
import com.pelberio.helper.MessageHelper;
import com.pelberio.helper.MetadataHelper;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.ScreenSizeSingleton;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.util.ArrayList;

public class GridForReplaceActivity extends Activity {
	private GridView gridView;
	private GridViewImageMultiSelectAdapter adapter;
	private int columnWidth;
	private ArrayList<JpgPicture> imagePaths = new ArrayList<JpgPicture>();
	/**
	 * Also used by InitilizeGridLayout to work out the column width.
	 */
	public static final int NUM_OF_COLUMNS = 3;
	/**
	 * Converted to pixels and used for the outer padding and for the spacing between cells.
	 */
	public static final int GRID_PADDING = 5; // in dp
	private Resources res;
	private Context ctx;
	private TextView selectedTagNew;
	private TextView selectedTagOld;
	/**
	 * Placeholder text that marks a tag label as not yet chosen. A keyword whose text is exactly
	 * this string is treated as no choice.
	 */
	private static String DEFAULT_SELECT_TAG = ".....";
	/**
	 * Rebuilt from listOfKeywords each time either picker opens. Each picker's click handler
	 * indexes into it, so it must match the list that dialog shows.
	 */
	CharSequence[] listOfKeywordsCs;
	/**
	 * Loaded once in onCreate, so keywords changed elsewhere appear only after the activity is
	 * recreated.
	 */
	ArrayList<Keyword> listOfKeywords = null;
	private ProgressDialog progressDialog;
	/**
	 * Counts only pictures that held the old keyword and were written. It is reset at the start of
	 * each run.
	 */
	private int nbPictureModified;
	/**
	 * Set when any single picture fails. The loop still goes on to the remaining pictures.
	 */
	private boolean errorFound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is shown through MessageHelper instead of ending the
		// activity.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_grid_for_replace);

			gridView = (GridView) findViewById(R.id.grid_view);
		
			selectedTagOld = (TextView) findViewById(R.id.txtSelectedTagOld);
			selectedTagNew = (TextView) findViewById(R.id.txtSelectedTagNew);
			ctx = this;
			res = ctx.getResources();
			listOfKeywords = SharedPreferencesSingleton.getInstance().getListOfKeywords(getApplicationContext());

			// Initilizing Grid View
			InitilizeGridLayout();
			
			// Back button
			ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			// SetTag button Tag
			ImageButton btnSetTag = (ImageButton) findViewById(R.id.btnSetTag);
			btnSetTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startAssociation();
				}
			});
			
			// SetTag text
			TextView txtSetTag = (TextView) findViewById(R.id.txtSetTag);
			txtSetTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startAssociation();
				}
			});

			// Pictures to display in the grid
			imagePaths = PhotosListSingleton.getMyFileNames();
			// Must run after InitilizeGridLayout, because the adapter is built with the computed
			// columnWidth.
			initGridAndText();

			//Create the dialog for tag association OLD name
			ImageButton btnAddOld = (ImageButton) findViewById(R.id.btnAddOld);
			btnAddOld.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					/** Alert Dialog Code Start*/
					AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
					ad.setTitle(getResources().getString(R.string.lblKeywordsDesc)); // Set Alert dialog title here

					//Manage free or full version
					if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 1) {
						ad.setIcon(R.drawable.ic_title_icon);
					} else {
						ad.setIcon(R.drawable.ic_title_icon_free);
					}

						//Convert the Arraylist into simple array for this method
					listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
					int i = 0;
					for (Keyword kw : listOfKeywords) {
						listOfKeywordsCs[i] = kw.getText();
						i++;
					}

					// Array List Elements
					ad.setSingleChoiceItems(listOfKeywordsCs, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							selectedTagOld.setText(listOfKeywordsCs[item]);
							dialog.dismiss();// dismiss the alertbox after chose option
						}});

					// Cancel leaves the label as it was.
					ad.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					ad.show();// show dialog
				}

			});

			//Create the dialog for tag association New name
			ImageButton btnAddNew = (ImageButton) findViewById(R.id.btnAddNew);
			btnAddNew.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					/** Alert Dialog Code Start*/
					AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
					ad.setTitle(getResources().getString(R.string.lblKeywordsDesc)); // Set Alert dialog title here

					//Manage free or full version
					if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 1) {
						ad.setIcon(R.drawable.ic_title_icon);
					} else {
						ad.setIcon(R.drawable.ic_title_icon_free);
					}

					//Convert the Arraylist into simple array for this method
					listOfKeywordsCs = new CharSequence[listOfKeywords.size()];
					int i = 0;
					for (Keyword kw : listOfKeywords) {
						listOfKeywordsCs[i] = kw.getText();
						i++;
					}

					// Array List Elements
					ad.setSingleChoiceItems(listOfKeywordsCs, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							selectedTagNew.setText(listOfKeywordsCs[item]);
							dialog.dismiss();// dismiss the alertbox after chose option
						}});

					ad.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					ad.show();// show dialog
				}

			});
		}catch (Exception e){
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}

	// Initiate the Grid of pictures and the two tags zones
	private void initGridAndText(){
		// A new adapter is built on each call, which also drops any earlier selection.
		adapter = new GridViewImageMultiSelectAdapter(GridForReplaceActivity.this, imagePaths, columnWidth, true);
		gridView.setAdapter(adapter);
		// A tap opens the full-screen viewer at that grid position, so positions must match
		// PhotosListSingleton's order.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				Intent intent = new Intent(ctx, FullScreenViewActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		// Both labels go back to the placeholder, which is what startAssociation checks for.
		selectedTagOld.setText(DEFAULT_SELECT_TAG);
		selectedTagNew.setText(DEFAULT_SELECT_TAG);
	}
	
	/**
	 * Checks in a fixed order: first the old tag, then the new tag, then that at least one picture
	 * is selected. Each failed check shows its own alert and stops there. Only when all three pass
	 * does the replacement start.
	 */
	private void startAssociation(){
		if (DEFAULT_SELECT_TAG.equals(selectedTagOld.getText())){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgChooseaTagtoreplace);
			builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();	
		} else if (DEFAULT_SELECT_TAG.equals(selectedTagNew.getText())){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgChooseaTag);
			builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();	
		} else  if (adapter.getNbSelectedElements() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(SharedPreferencesSingleton.getInstance().getTitleVersion());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.msgChooseaPhoto);
			builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else {
			launchBarDialog();
		}		
	}

	/**
	 * Sets up the layout of the grid view
	 * */
	private void InitilizeGridLayout() {
		// GRID_PADDING is in dp, so it is converted to pixels for the current screen density.
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, getResources().getDisplayMetrics());
		// The screen width minus four gaps (two edges plus two between columns), shared by three
		// columns. Example: a width of 1080 px with 15 px padding gives (1080 − 60) / 3 = 340 px.
		columnWidth = (int) ((ScreenSizeSingleton.getInstance().getWidthPixelsForDialog() - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);

		gridView.setNumColumns(NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps cells at the computed width instead of letting the grid widen them.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}

	/**
	 * Replaces the tag on the selected pictures in the background, with a progress dialog
	 */
	public void launchBarDialog(){
		// Reset here because these fields are shared with the task and would otherwise carry
		// totals over from an earlier run.
		nbPictureModified = 0;
		errorFound = false;

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
				progressDialog.setMessage(res.getString(R.string.msgReplacing));
				// The dialog cannot be dismissed, so the grid stays blocked until onPostExecute
				// closes it.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Index i of this array is taken to be the same picture as imagePaths index i.
				boolean[] selectedItems = adapter.getSelectedElements();

				for (int i = 0; i < selectedItems.length; i++) {
					if (selectedItems[i]) {
						//One picture selected - get the file information
						JpgPicture filepath = imagePaths.get(i);

						// The labels are read again for each picture. They still hold the chosen
						// tags, because the reset happens only in onPostExecute.
						String newKwOld = selectedTagOld.getText().toString();
						String newKwNew = selectedTagNew.getText().toString();

						try {
							// The match against the old keyword is exact and case-sensitive.
							ArrayList<String> origList = MetadataHelper.readXPXpKeywords(filepath.getFullname());
							boolean tagAlreadyHere = false;

							// A file with no keywords is treated as an empty list, so it is
							// skipped rather than failing.
							if (origList == null) {origList = new ArrayList<String>();}

							// Example: keywords [sea, sun] with old "sun" and new "beach" become
							// [sea, beach]. With new "sea" instead, the result is just [sea].
							if (origList.size()>0){
								for (String kw : origList){
									if (newKwOld.equals(kw)){
										tagAlreadyHere = true;
									}
								}
							}

							//Do the replacement
							if (tagAlreadyHere){
								// The old keyword is removed, then the new one is added unless the
								// picture already holds it. remove(Object) drops only the first
								// match, so an old keyword listed twice keeps one copy. If old and
								// new are the same text, that keyword moves to the end.
								origList.remove(newKwOld);
								if (!origList.contains(newKwNew)) origList.add(newKwNew);
								
								//Write it inside the Jpeg file
								MetadataHelper.saveXPKeywords(filepath, origList);
								// Only pictures that held the old keyword are counted.
								nbPictureModified++;
							}
						}catch (Exception e){
							// The error is only flagged, not counted. The final alert then shows
							// the error message without nbPictureModified.
							errorFound = true;
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The result alert and the grid reset only happen if the progress dialog was
				// created in onPreExecute.
				if (progressDialog != null) {
					progressDialog.dismiss();
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
					if (errorFound) {
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.setMessage(res.getString(R.string.msgMultipleTagError));
					} else {
						alert.setIcon(android.R.drawable.ic_dialog_info);
						// The success message is filled with the number of modified pictures,
						// which can be 0 if none held the old keyword.
						alert.setMessage(res.getString(R.string.msgMultipleReplaceSuccessful, nbPictureModified));
					}
					alert.setPositiveButton("OK", null);
					alert.show();

					//Reinitialize the display for other associations
					initGridAndText();
				}
			}
		};
		// The task takes no parameters, so a null array is passed.
		task.execute((Void[]) null);
	}
}
