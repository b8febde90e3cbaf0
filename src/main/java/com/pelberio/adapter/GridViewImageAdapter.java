/*
 * Shows a list of JPEG pictures as square grid cells, each showing a wait icon at first while an
 * ImageLoader started in the constructor fetches a bitmap in the background. getView queues the
 * load with the cell's ImageView and width, and the loader reports back through handleImageLoaded.
 * That method hands the swap to the center-cropped bitmap to the handler's thread. The loader
 * thread lives as long as the adapter and is stopped from finalize.
 */
package com.pelberio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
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

public class GridViewImageAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener {

	private Activity _activity;
	private ArrayList<JpgPicture> _filePaths = new ArrayList<>();
	private int imageWidth;
	private ImageLoader mImageLoader = null;
	private Handler mHandler;

	public GridViewImageAdapter(Activity activity, ArrayList<JpgPicture> filePaths, int imageWidth) {
		this._activity = activity;
		this._filePaths = filePaths;
		this.imageWidth = imageWidth;
		mImageLoader = new ImageLoader(this);
		mImageLoader.start();
		// Created here, the handler is bound to the constructing thread's looper, which is where
		// every bitmap swap later runs.
		mHandler = new Handler();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Stopping the loader here ties its thread to the adapter's own lifetime rather than to
		// any screen event.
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

		// A fresh ImageView is built on every call instead of reusing convertView, so each queued
		// load targets its own view.
		ImageView imageView = null;
		try {
			imageView = new ImageView(_activity);
			final JpgPicture myFile = _filePaths.get(position);

			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
			imageView.setImageResource(R.drawable.wait_icon);
			mImageLoader.queueImageLoad(myFile, imageView, imageWidth,
					_activity.getApplicationContext());
		} catch (Exception e) {
			if (imageView != null) {
				imageView.setImageResource(R.drawable.error_img);
			}
			MessageHelper.displayExceptionMessage(_activity, e.getMessage());
		}

		return imageView;
	}

	// The following works by using Handler.post(Runnable)
	@Override
	public void handleImageLoaded(final ImageView aImageView, final Bitmap aBitmap) {
		// Posting keeps the view update on the handler's thread, whatever thread the loader calls
		// from.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				aImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				aImageView.setImageBitmap(aBitmap);
			}
		});
	}

}
