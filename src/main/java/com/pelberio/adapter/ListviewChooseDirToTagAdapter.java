/*
 * Lists picture directories, each row showing the directory name, path, JPEG count and a thumbnail
 * decoded from one of its pictures. A row view is reused when the list supplies one, so every
 * field and the click listener are rewritten on each bind. A tap on a row calls back into the
 * hosting activity with the row's position. That requires the callback given to the constructor to
 * be a ChooseDirToTagActivity.
 */
package com.pelberio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelberio.android.ChooseDirToTagActivity;
import com.pelberio.android.R;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.helper.BitmapHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.ScreenSizeSingleton;

import java.io.File;
import java.util.ArrayList;

public class ListviewChooseDirToTagAdapter extends BaseAdapter implements ListAdapter {
	private ArrayList<JpgDirectory> arrList;
	private Context ctx;
	private Activity callback;
	private Resources res;

	public ListviewChooseDirToTagAdapter(ArrayList<JpgDirectory> arrList, Context ctx, Activity callback) {
		this.ctx = ctx;
		this.arrList = arrList;
		this.callback = callback;
		this.res = ctx.getResources();
	}

	@Override
	public int getCount() {
		return arrList.size();
	}

	@Override
	public Object getItem(int pos) {
		return arrList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	// Yes, I know it's not the most optimized way to get a View
	// using ViewHolder would be better
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ImageView imgDir = null;
		try {
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// inflate listview_row_dir.xml as we have to update it
				view = inflater.inflate(R.layout.listview_row_dir, null);
			}
			TextView txtDir = (TextView) view.findViewById(R.id.txtDir);
			TextView txtDirPath = (TextView) view.findViewById(R.id.txtDirPath);
			TextView txtDirJpgNb = (TextView) view.findViewById(R.id.txtDirJpgNb);
			imgDir = (ImageView) view.findViewById(R.id.imgDir);
			JpgDirectory jpgdir = arrList.get(position);
			txtDir.setText(jpgdir.getName());
			txtDirPath.setText(jpgdir.getPath());
			// The count is turned into a string and passed into the format resource.
			txtDirJpgNb.setText(res.getString(R.string.lblNbJpgFiles, "" + jpgdir.getNbjpg()));
			// The listener is replaced on every bind, before the thumbnail, so a recycled row
			// reports its current position even when the thumbnail fails.
			view.setOnClickListener(new OnItemClickListener(position));
			// Show thumbnail this directory
			Bitmap bitmap = BitmapHelper.decodeFile(new File(jpgdir.getPictureforthumbnail().getFullname()),
					ScreenSizeSingleton.getInstance().getWidthPixelsForThumbnail(),
					ScreenSizeSingleton.getInstance().getHeightPixelsForThumbnail(), ctx);
			// The thumbnail is decoded synchronously on each bind, sized from the screen-size
			// singleton; if decoding throws, the catch shows the launcher icon instead and reports
			// the message.
			imgDir.setImageBitmap(bitmap);
		} catch (Exception e) {
			if (imgDir != null) {
				imgDir.setImageResource(R.drawable.ic_launcher);
			}
			MessageHelper.displayExceptionMessage(ctx, e.getMessage());
		}
		return view;
	}

	/**
	 * Holds the position captured at bind time, so a recycled row's click goes to the item it now
	 * shows.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// The cast throws if the activity given to the constructor is of any other class.
			ChooseDirToTagActivity sct = (ChooseDirToTagActivity) callback;
			sct.executeItemClick(mPosition);
		}
	}

}
