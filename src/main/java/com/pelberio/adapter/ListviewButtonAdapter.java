package com.pelberio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.util.ArrayList;

public class ListviewButtonAdapter extends BaseAdapter implements ListAdapter {
	public static final int BLOCK_DELETE_NO = 0;
	public static final int BLOCK_DELETE_YES = 1;
	
	private Context ctx;
	private Resources res;
	private ArrayList<String> arrList;
	private int controlMode = BLOCK_DELETE_NO;
	private int iconSrc;
	/**
	 * This variable is set to true once the list has been changed
	 * (e.g. the user deletes at least one item from the list)
	 */
	private boolean atLeastOneChangeDetected = false;

	public boolean isAtLeastOneChangeDetected() {
		return atLeastOneChangeDetected;
	}

	/**
	 * Constructor
	 * @param arrList Item list
	 * @param ctx Context used to inflate rows and load resources
	 * @param controlMode BLOCK_DELETE_NO to allow deleting, otherwise deleting is blocked
	 * @param iconSrc Resource drawable identifier
	 */
	public ListviewButtonAdapter(ArrayList<String> arrList, Context ctx, int controlMode, int iconSrc) {
		// The caller's list is kept, not copied, so deletions here also change that list.
		this.arrList = arrList;
		this.ctx = ctx;
		this.controlMode = controlMode;
		this.iconSrc = iconSrc;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listview_row_button, null);
		}

		// display item string
		TextView listItemString = (TextView) view
				.findViewById(R.id.listItemString);
		listItemString.setText(arrList.get(position));

		// set item icon
		ImageView imgFolder = (ImageView) view.findViewById(R.id.imgFolder);
		imgFolder.setImageDrawable(res.getDrawable(iconSrc));

		// Listener
		ImageButton btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
		final View rowView = view;

		// The listener is replaced on every bind, so a recycled row always removes the position it
		// currently shows, not the one it was first inflated for.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only BLOCK_DELETE_NO allows deleting; every other mode value shows the blocking
				// dialog.
				if (controlMode == BLOCK_DELETE_NO) {
					// delete item
					arrList.remove(position);
					// refresh list view
					notifyDataSetChanged();
				}
				else{
					AlertDialog.Builder builder;
					AlertDialog alertDialog;
					// build an AlertDialog
					builder = new AlertDialog.Builder(rowView.getContext());
					builder.setTitle(R.string.titFreeVersion);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(R.string.msgFreeVersionDel);
					builder.setPositiveButton(R.string.btnOK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog = builder.create();
					alertDialog.show();
				}
			}
		});
		return view;
	}
	
	/**
	 * Override of method from superclass
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// we need to know that at least one element was changed
		atLeastOneChangeDetected = true;
	}

	/**
	 * Setting this to false lets the next notifyDataSetChanged mark a fresh change.
	 */
	public void setAtLeastOneChangeDetected(boolean atLeastOneChangeDetected) {
		this.atLeastOneChangeDetected = atLeastOneChangeDetected;
	}

}
