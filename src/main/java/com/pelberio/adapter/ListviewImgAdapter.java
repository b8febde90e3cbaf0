/*
 * Supplies the rows of the directory list: each JpgDirectory becomes a row showing its name, path,
 * JPEG count and a thumbnail decoded from its chosen picture. Rows are recycled when the list view
 * passes a convertView. Each row gets a click listener that hands the row position to
 * ChooseDirToTag.onItemClick through the callback activity. The list is kept by reference, so the
 * adapter always reads the caller's current list.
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

import com.pelberio.android.ChooseDirToTag;
import com.pelberio.android.R;
import com.pelberio.common.BitmapHelper;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.singleton.ScreenSizeSingleton;

import java.io.File;
import java.util.ArrayList;

/********************************************************************************* 
 * Module: Long Tap Tag activity
 * ListviewImgAdapter class.
 * Implements an adapter to fill the list of directories. 

 *********************************************************************************/
public class ListviewImgAdapter extends BaseAdapter implements ListAdapter {
	
	private Context ctx;
	/**
	 * Must be a ChooseDirToTag, because the click listener casts it; any other Activity would
	 * throw ClassCastException on the first tap.
	 */
	private Activity callback;
	private ArrayList<JpgDirectory> arrList=null;
	private Resources res; 

	public ListviewImgAdapter(ArrayList<JpgDirectory> arrList, Context ctx, Activity callback) {
		this.ctx = ctx;
		this.arrList = arrList;
		this.callback = callback;
		res = ctx.getResources();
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
		return 0;
		//just return 0 if your list items do not have an Id variable.
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A row is inflated only when none is recycled; otherwise the old row's views are
		// rewritten below, so every view must be set on each call.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listview_row_dir, null);
		}

		TextView txtDir = (TextView) view.findViewById(R.id.txtDir);
		TextView txtDirPath = (TextView) view.findViewById(R.id.txtDirPath);
		TextView txtDirJpgNb = (TextView) view.findViewById(R.id.txtDirJpgNb);
		ImageView imgDir = (ImageView) view.findViewById(R.id.imgDir);

		JpgDirectory jpgdir = arrList.get(position);

		txtDir.setText(jpgdir.getName());
		txtDirPath.setText(jpgdir.getPath());
		// The count is turned into a String first, so the format argument is text such as "12".
		txtDirJpgNb.setText(res.getString(R.string.lblNbJpgFiles, ""+jpgdir.getNbjpg()));
		
		// Any exception while building the path or decoding, such as a missing thumbnail picture,
		// is caught, and the row shows the launcher icon instead.
		try {
			Bitmap bitmap = BitmapHelper.decodeFile(new File(jpgdir.getPictureforthumbnail().getFullname()), ScreenSizeSingleton.getInstance().getWidthPixelsForThumbnail(), ScreenSizeSingleton.getInstance().getHeightPixelsForThumbnail(), ctx);
			
			imgDir.setImageBitmap(bitmap);
		}catch (Exception e) {
			e.printStackTrace();
			imgDir.setImageResource(R.drawable.ic_launcher);
		}

		// A new listener is attached on each bind so that a recycled row reports its current
		// position, not the one it first showed.
		view.setOnClickListener(new OnItemClickListener(position));
		return view;
	}   

	private class OnItemClickListener  implements View.OnClickListener {           

		private int mPosition;

		OnItemClickListener(int position){
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			ChooseDirToTag sct = (ChooseDirToTag)callback;
			sct.onItemClick(mPosition);
		}   
	}    

	
}
