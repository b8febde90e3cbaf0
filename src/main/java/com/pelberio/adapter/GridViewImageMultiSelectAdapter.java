/*
 * Shows pictures as square grid cells with a checkbox overlay and tracks which ones the user has
 * picked. Selection lives in a boolean array indexed by list position and sized once from the list
 * in the constructor, so the list must keep its size while this adapter is in use. getView
 * inflates the cell, queues the thumbnail on the background ImageLoader and draws the checkbox
 * from the array. Taps on either the thumbnail or the checkbox flip the array entry and the icon
 * together. Callers read the result through getNbSelectedElements or the array itself.
 */
package com.pelberio.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelberio.android.R;
import com.pelberio.bean.JpgPicture;
import com.pelberio.helper.MessageHelper;
import com.pelberio.misc.ImageLoader;

import java.util.ArrayList;

public class GridViewImageMultiSelectAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener {

	private Activity _activity;
	private ArrayList<JpgPicture> _filePaths = new ArrayList<>();
	private boolean[] selectedElements;
	private int imageWidth;
	private ImageLoader mImageLoader = null;
	private Handler mHandler;
	private final Bitmap selectedTrue;
	private final Bitmap selectedFalse;
	private Resources res;
	LayoutInflater inflater;

	public GridViewImageMultiSelectAdapter(Activity activity, ArrayList<JpgPicture> filePaths, int imageWidth,
			boolean allSelected) {
		this._activity = activity;
		this._filePaths = filePaths;
		this.imageWidth = imageWidth;
		this.res = activity.getResources();
		// Java starts the array all false, so only the allSelected case needs the loop; for three
		// pictures with allSelected true it becomes true, true, true.
		selectedElements = new boolean[_filePaths.size()];
		if (allSelected) {
			for (int i = 0; i < _filePaths.size(); i++) {
				selectedElements[i] = true;
			}
		}
		selectedFalse = BitmapFactory.decodeResource(res, R.drawable.checkbox_empty_icon);
		selectedTrue = BitmapFactory.decodeResource(res, R.drawable.checkbox_full_icon);
		mImageLoader = new ImageLoader(this);
		mImageLoader.start();
		mHandler = new Handler();
		inflater = _activity.getLayoutInflater();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// The loader thread is stopped when the adapter itself is garbage collected.
		mImageLoader.stopThread();
	}

	@Override
	public int getCount() {
		return this._filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return this._filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ImageView imageView = null;
		try {
			// Inflated anew on every call, ignoring any recycled view, so the listeners set below
			// never belong to a cell for another position.
			convertView = inflater.inflate(R.layout.gridview_selectable, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.imgThumbnail);
			final ImageView imageCheck = (ImageView) convertView.findViewById(R.id.imgCheckbox);
			AbsListView.LayoutParams parms = new AbsListView.LayoutParams(imageWidth, imageWidth);
			convertView.setLayoutParams(parms);
			final JpgPicture myFile = _filePaths.get(position);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(R.drawable.wait_icon);
			mImageLoader.queueImageLoad(myFile, imageView, imageWidth, _activity.getApplicationContext());
			// The checkbox is drawn from the array rather than kept in the view, so a redrawn cell
			// shows the stored state.
			if (selectedElements[position] == false) {
				imageCheck.setImageResource(R.drawable.checkbox_empty_icon);
			} else {
				imageCheck.setImageResource(R.drawable.checkbox_full_icon);
			}

			final int positionforlistener = position;
			// The thumbnail and the checkbox get the same toggle, so tapping either one flips the
			// selection and redraws the icon.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedElements[positionforlistener] == false) {
						selectedElements[positionforlistener] = true;
						imageCheck.setImageResource(R.drawable.checkbox_full_icon);
					} else {
						selectedElements[positionforlistener] = false;
						imageCheck.setImageResource(R.drawable.checkbox_empty_icon);
					}
				}
			});
			imageCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedElements[positionforlistener] == false) {
						selectedElements[positionforlistener] = true;
						imageCheck.setImageResource(R.drawable.checkbox_full_icon);
					} else {
						selectedElements[positionforlistener] = false;
						imageCheck.setImageResource(R.drawable.checkbox_empty_icon);
					}
				}
			});
		} catch (Exception e) {
			if (imageView != null) {
				imageView.setImageResource(R.drawable.error_img);
			}
			MessageHelper.displayExceptionMessage(_activity, e.getMessage());
		}

		return convertView;
	}

	/**
	 * Counts the true entries up to the list size; with three pictures all selected and one tapped
	 * off, it returns 2.
	 */
	public int getNbSelectedElements() {
		int counter = 0;
		for (int i = 0; i < _filePaths.size(); i++) {
			if (selectedElements[i]) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * The live array is returned, so a caller that changes it also changes what this adapter draws
	 * and counts.
	 */
	public boolean[] getSelectedElements() {
		return selectedElements;
	}

	// The following works by using Handler.post(Runnable)
	@Override
	public void handleImageLoaded(final ImageView aImageView, final Bitmap aBitmap) {
		// Posting keeps the view update on the handler's thread, the one that built the adapter,
		// whatever thread the loader calls from.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				aImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				aImageView.setImageBitmap(aBitmap);
			}
		});
	}
}
