/*
 * Supplies the pages of a ViewPager from a list of pictures: each page is a layout inflated on
 * demand whose TouchImageView shows one picture decoded to the full-screen width and height from
 * ScreenSizeSingleton. The page view is both added to the container and returned as the page key,
 * so isViewFromObject compares by identity and destroyItem casts the key back to a View to remove
 * it.
 */
package com.pelberio.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelberio.android.R;
import com.pelberio.bean.JpgPicture;
import com.pelberio.helper.BitmapHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.misc.TouchImageView;
import com.pelberio.singleton.ScreenSizeSingleton;

import java.util.ArrayList;

/**
 * Pages of the full-screen viewer: one picture a page, decoded at the full-screen size.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private ArrayList<JpgPicture> _imagePaths;

	public FullScreenImageAdapter(Activity activity, ArrayList<JpgPicture> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the page is added by the explicit addView below.
		View viewLayout = LayoutInflater.from(_activity).inflate(R.layout.layout_fullscreen_image, container, false);
		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		try {
			// Any exception while decoding, an out-of-range position included, shows the error
			// image and a message, and the page is still added.
			imgDisplay.setImageBitmap(BitmapHelper.decodeFile(_imagePaths.get(position).getFullname(),
					ScreenSizeSingleton.getInstance().getWidthPixelsForFullScreen(),
					ScreenSizeSingleton.getInstance().getHeightPixelsForFullScreen(), _activity));
		} catch (Exception e) {
			imgDisplay.setImageResource(R.drawable.error_img);
			MessageHelper.displayExceptionMessage(_activity, e.getMessage());
		}
		container.addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
