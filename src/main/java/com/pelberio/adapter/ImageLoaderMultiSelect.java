/*
 * Runs a worker thread with its own looper that decodes picture files, draws a selected or
 * unselected marker onto each one, and passes the result with its target view to a listener.
 * Callers of queueImageLoad or stopThread block until run has created the handler. Each load is
 * then posted and runs in order on this thread. stopThread posts a quit, so loads queued before it
 * finish first.
 */
package com.pelberio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelberio.common.BitmapHelper;
import com.pelberio.bean.JpgPicture;

public class ImageLoaderMultiSelect extends Thread {
	/**
	 * Gets each finished bitmap on this worker thread, not the UI thread; when it is null, results
	 * are dropped.
	 */
	ImageLoadListener mListener = null;
	private Handler handler;
	private Bitmap selectedFalse;
	private Bitmap selectedTrue;
	
	public interface ImageLoadListener {
		void handleImageLoaded(ImageView aImageView, Bitmap aImage);
	}

	ImageLoaderMultiSelect(ImageLoadListener lListener, Bitmap selectedFalse, Bitmap selectedTrue) {
		mListener = lListener;
		this.selectedFalse = selectedFalse;
		this.selectedTrue = selectedTrue;
	}

	public void run() {
		try {
			Looper.prepare();

			// The handler exists only once run reaches this point; loads and a stop queued earlier
			// wait for it.
			synchronized (this) {
				handler = new Handler();
				notifyAll();
			}

			Looper.loop();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public synchronized void stopThread() {
		awaitHandler();
		this.handler.post(new Runnable() {
		    public void run() {
		       Looper.myLooper().quit();
		    }
		});
	}

	public synchronized void queueImageLoad(final JpgPicture myFile, final ImageView aImageView, final int imageWidth, final boolean isSelected, final Context ctx) {
		awaitHandler();
		handler.post(new Runnable() {
			public void run() {
				try {
					// Code elsewhere that synchronizes on the same view waits until this bitmap
					// has been delivered.
					synchronized (aImageView) {
						Bitmap lBitmap = BitmapHelper.decodeAndResizeFile(myFile.getFullname(), imageWidth, imageWidth, ctx);
						Bitmap lBitmap2;
						if (isSelected)
							lBitmap2 = makeSelected(lBitmap, selectedTrue, imageWidth);
						else
							lBitmap2 = makeSelected(lBitmap, selectedFalse, imageWidth);
						signalUI(aImageView, lBitmap2); 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Both callers are synchronized, so the lock that wait() needs is held; wait releases it until
	 * run calls notifyAll.
	 */
	private void awaitHandler() {
		while (handler == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void signalUI(ImageView aImageView, Bitmap aImage) {
		if (mListener != null) {
			mListener.handleImageLoaded(aImageView, aImage);
		}
	}

	// Copies the picture and draws the selection marker near its lower right corner
	private Bitmap makeSelected(Bitmap bmp1, Bitmap bmp2, int imageWidth) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());

		Canvas canvas = new Canvas(bmOverlay);
		// With imageWidth 100 and a 20-pixel marker, wpos is 75, which puts the marker 5 pixels
		// from the right and bottom edges; the same offset is used on both axes.
		float wpos = imageWidth - bmp2.getWidth() - 5;
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, wpos, wpos, null);
		return bmOverlay;
	}

}
