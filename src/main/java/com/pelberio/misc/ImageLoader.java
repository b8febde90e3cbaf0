package com.pelberio.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import com.pelberio.bean.JpgPicture;
import com.pelberio.helper.BitmapHelper;
import com.pelberio.helper.MessageHelper;

/**
 * Looper thread that decodes images off the UI thread. start() must run before stopThread or
 * queueImageLoad; both wait until run() has assigned the handler.
 */
public class ImageLoader extends Thread {
	private Handler handler; 
	// UI handler listener, held weakly so that the adapter it belongs to can still be collected
	// (and its finalize stop this thread) once its screen is gone
	WeakReference<ImageLoadListener> mListener = null; 
	/** 
	 * Construct the Handler to handle calls to preload 
	 * @param lListener listener notified when an image has been loaded
	 */ 
	public ImageLoader(ImageLoadListener lListener) {
		mListener = new WeakReference<ImageLoadListener>(lListener);
	}
	@Override 
	public void run() { 
		Looper.prepare(); 
		synchronized (this) {
			handler = new Handler();
			notifyAll();
		}
		Looper.loop(); 
	} 
	/** 
	 * Cause the handler thread to exit 
	 */ 
	public synchronized void stopThread() { 
		awaitHandler();
		handler.post(new Runnable() { 
			@Override
			public void run() { 
				// Posted like a load, so images queued before the stop are still decoded before
				// this thread's looper quits.
				Looper.myLooper().quit(); 
			} 
		}); 
	} 
	
	/** Queues the decoding of the given picture for the given ImageView. */ 
	public synchronized void queueImageLoad(final JpgPicture myFile, final ImageView aImageView, final int imageWidth, final Context ctx ) { 
		awaitHandler();
		handler.post(new Runnable() { 
			@Override
			public void run() {
				try {
					synchronized (aImageView) {
							// Build a bitmap for the rectangle we've been given, and scale it to fill it. 
							Bitmap lBitmap = BitmapHelper.decodeFile ( myFile.getFullname(), imageWidth, imageWidth,ctx);
							// Runs on the loader thread, not the UI thread, so the listener must
							// switch threads before touching the view.
							signalUI(aImageView, lBitmap); 
					} 
				} 
				catch (Exception e) {
					MessageHelper.displayExceptionMessage(ctx,e.getMessage());
				}
			} // end run 
		}); // end handler 
	}
	
	private void awaitHandler() {
		while (handler == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** 
	 * Notifies the listener for the given ImageView, with the optional Bitmap. 
	 * @param aImageView ImageView that has been loaded 
	 * @param aImage Bitmap that was loaded 
	 */ 
	private void signalUI(ImageView aImageView, Bitmap aImage) { 
		ImageLoadListener listener = mListener.get();
		if ( listener != null ) {
			listener.handleImageLoaded(aImageView, aImage);
		}
	}
	
	/** 
	 * This interface is used to create a callback when loading the Bitmap 
	 */ 
	public interface ImageLoadListener { 
		/** 
		 * Callback for Load Image 
		 * @param aImageView The ImageView that was just loaded 
		 * @param aBitmap The Bitmap that was loaded 
		 */ 
		public void handleImageLoaded(ImageView aImageView, Bitmap aBitmap); 
	} 


}
