/*
 * Lists directory settings, one row per entry with its path, a folder icon coloured by its type
 * and a delete button. Deleting removes the entry from the same list the caller passed in and
 * refreshes the view. The overridden notifyDataSetChanged also raises a flag that the caller can
 * read to learn that the list was changed.
 */
package com.pelberio.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelberio.android.R;
import com.pelberio.bean.DirectoryParam;
import com.pelberio.helper.MessageHelper;

import java.util.ArrayList;

public class ListviewDirectoryAdapter extends BaseAdapter implements ListAdapter {
	private ArrayList<DirectoryParam> arrList;
	/**
	 * Set by any call to notifyDataSetChanged and never cleared afterwards.
	 */
	private boolean atLeastOneChangeDetected = false;
	private Context ctx;
	private Resources res;

	public boolean isAtLeastOneChangeDetected() {
		return atLeastOneChangeDetected;
	}

	public ListviewDirectoryAdapter(ArrayList<DirectoryParam> arrList, Context ctx) {
		this.arrList = arrList;
		this.ctx = ctx;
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
		return 0;
	}

	// Yes, I know it's not the most optimized way to get a View
	// using ViewHolder would be better
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			// A row view handed back by the list is reused, so the text, icon and delete listener
			// are all rewritten below.
			if (convertView != null) {
				view = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.listview_row_settings_dir, null);
			}
			TextView listItemString = (TextView) view.findViewById(R.id.listItemString);
			listItemString.setText(arrList.get(position).getDirectoryparampath());
			ImageView imgFolder = (ImageView) view.findViewById(R.id.imgFolder);
			// An exclude directory shows a red folder; every other type shows a green one.
			if (arrList.get(position).getDirectoryparamtype() == DirectoryParam.DIRECTORY_PARAM_EXCLUDE) {
				imgFolder.setImageDrawable(res.getDrawable(R.drawable.folder_red));
			} else {
				imgFolder.setImageDrawable(res.getDrawable(R.drawable.folder_green));
			}

			ImageButton btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
			// The position is the one bound when the row was drawn; removing item 1 of three
			// shifts item 2 down to 1, and the refresh rebinds every row so the next tap uses the
			// new positions.
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					arrList.remove(position); // remove the item from list
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(ctx, e.getMessage());
		}

		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Set after the refresh, so the flag also becomes true when something other than a delete
		// asks for a refresh.
		atLeastOneChangeDetected = true;
	}

}
