/*
 * Measures the display once from an Activity and hands out pixel sizes for dialogs, thumbnails,
 * tag previews and full-screen views, each the stored size minus a fixed percentage.
 * initializeScreenSizeSingleton must run first; until then both sizes are 0 and every getter
 * returns 0. Stored sizes are capped at 1080 wide and 1920 high.
 */
package com.pelberio.singleton;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelberio.helper.MessageHelper;

public class ScreenSizeSingleton {
	
	private static ScreenSizeSingleton INSTANCE = null;
	private int widthPixels;
	private int heightPixels;
	private int MAX_SUPPORTED_WIDTH_IN_MEMORY = 1080;
	private int MAX_SUPPORTED_HEIGHT_IN_MEMORY = 1920;
	
    // Constructeur privé
    private ScreenSizeSingleton()
    {}

    public static ScreenSizeSingleton getInstance(){
        if(INSTANCE == null){
             INSTANCE = new ScreenSizeSingleton();  
        }
        return INSTANCE;
    }
    
    public void initializeScreenSizeSingleton(final  Activity act ) {
    	try {
    	    WindowManager w = act.getWindowManager();
    	    Display d = w.getDefaultDisplay();
    	    DisplayMetrics metrics = new DisplayMetrics();
    	    d.getMetrics(metrics);
    	    widthPixels = metrics.widthPixels;
    	    heightPixels = metrics.heightPixels;
    	    // includes window decorations (statusbar bar/menu bar)
    	    if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
    	        widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
    	        heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
    	    }
    	    // includes window decorations (statusbar bar/menu bar)
    	    if (Build.VERSION.SDK_INT >= 17) {
    	        Point realSize = new Point();
    	        // getRealSize fills the Point passed to it, so realSize holds the full display
    	        // size once invoke returns.
    	        Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
    	        widthPixels = realSize.x;
    	        heightPixels = realSize.y;
    	    }
 //-------------------------------------Limit for high res device to prevent memory out
    	    if ( widthPixels > MAX_SUPPORTED_WIDTH_IN_MEMORY ) {
    	    	widthPixels = MAX_SUPPORTED_WIDTH_IN_MEMORY;
    	    }
    	    if ( heightPixels > MAX_SUPPORTED_HEIGHT_IN_MEMORY ) {
    	    	heightPixels = MAX_SUPPORTED_HEIGHT_IN_MEMORY;
    	    }
    	} catch (Exception e) {
    		// A failure part way keeps the sizes assigned so far, such as the metrics values,
    		// without the caps, since the capping steps come later.
    		MessageHelper.displayExceptionMessage(act, e.getMessage());
    	}
    }
    
	public int getWidthPixelsForDialog() {
		// The product is divided as ints before Math.ceil, so the cut rounds down: a width of 1080
		// gives 21 and returns 1059.
		int reduc = (int) Math.ceil(widthPixels*2/100);
		return widthPixels-reduc;
	}
	public int getHeightPixelsForDialog() {
		// For a height of 1920 the cut is 192, returning 1728.
		int reduc = (int) Math.ceil(heightPixels*10/100);
		return heightPixels-reduc;
	}
    
	public int getWidthPixelsForThumbnail() {
		// Keeps roughly a tenth: 1080 loses 972 and returns 108.
		int reduc = (int) Math.ceil(widthPixels*90/100);
		return widthPixels-reduc;
	}
	
	public int getHeightPixelsForThumbnail() {
		int reduc = (int) Math.ceil(heightPixels*90/100);
		return heightPixels-reduc;
	}
	
	public int getWidthPixelsForTagPreview() {
		// Halves the size: 1080 returns 540.
		int reduc = (int) Math.ceil(widthPixels*50/100);
		return widthPixels-reduc;
	}
	public int getHeightPixelsForTagPreview() {
		int reduc = (int) Math.ceil(heightPixels*50/100);
		return heightPixels-reduc;
	}
	
	public int getWidthPixelsForFullScreen() {
		// For a width of 1080 the cut is 216, returning 864.
		int reduc = (int) Math.ceil(widthPixels*20/100);
		return widthPixels-reduc;
	}
	public int getHeightPixelsForFullScreen() {
		int reduc = (int) Math.ceil(heightPixels*20/100);
		return heightPixels-reduc;
	}
	
}
