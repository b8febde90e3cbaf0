/*
 * Shows the pictures held by PhotosListSingleton in a fixed-width grid and opens
 * FullScreenViewActivity at the tapped position. The grid is sized first, because the adapter is
 * built with the computed column width.
 */
package com.pelberio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelberio.adapter.GridViewImageAdapter;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.ScreenSizeSingleton;

/**
 * Grid of the search results held by PhotosListSingleton; a tap opens the full-screen view.
 */
public class GridViewActivity extends Activity {

	private GridView gridView;
	private int columnWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The try also covers super.onCreate and the layout, so any failure only shows a message.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_grid_view);

			gridView = (GridView) findViewById(R.id.grid_view);
			InitilizeGridLayout();

			gridView.setAdapter(new GridViewImageAdapter(this, PhotosListSingleton.getMyFileNames(), columnWidth));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent intent = new Intent(GridViewActivity.this, FullScreenViewActivity.class);
					// The tapped index goes to the full-screen view under the key "position".
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}

	/**
	 * Lays the grid out as GridForTagActivity lays its own.
	 */
	private void InitilizeGridLayout() {
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				GridForTagActivity.GRID_PADDING, getResources().getDisplayMetrics());
		// Padding appears NUM_OF_COLUMNS + 1 times, once at each edge and once between columns.
		// Example: a 720-pixel width, 3 columns and 8-pixel padding give (720 - 4 * 8) / 3 = 229.
		columnWidth = (int) ((ScreenSizeSingleton.getInstance().getWidthPixelsForDialog() - ((GridForTagActivity.NUM_OF_COLUMNS + 1) * padding)) / GridForTagActivity.NUM_OF_COLUMNS);

		gridView.setNumColumns(GridForTagActivity.NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps every column at exactly columnWidth, so the padding and spacing set
		// below fill the rest of the width.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}
}
