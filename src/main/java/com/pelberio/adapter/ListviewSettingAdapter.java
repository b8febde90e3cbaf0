package com.pelberio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelberio.android.R;
import com.pelberio.android.SettingsActivity;
import com.pelberio.helper.MessageHelper;

import java.util.ArrayList;

/**
 * Row i shows listMain[i] and listDetails[i]. listDetails must be at least as long as listMain,
 * otherwise the lookup throws and the row is returned partly filled.
 */
public class ListviewSettingAdapter extends BaseAdapter implements ListAdapter {
	
	//Ce contexte permet récupérer un inflater
	private Context ctx;
	//Ce contexte permet de réagir aux actions dans la liste
	private Activity callback;
	
	//Conteneur pour les données principales de la ligne à éditer
	private ArrayList<String> listMain;
	
	//Conteneur pour les données complémentaires de la ligne.
	private ArrayList<String> listDetails;
	
	public ListviewSettingAdapter(ArrayList<String> listMain,
							ArrayList<String> listDetails,
							Context ctx,
							Activity callback) {
		this.listMain = listMain;
		this.listDetails = listDetails;
		this.ctx = ctx;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// The count comes from listMain alone.
		return this.listMain.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.listMain.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * A recycled view gets a new click listener on each bind, so it always reports its current
	 * position.
	 */
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
    	View innerView;
    	if(convertView != null)
    	{
    		innerView = convertView;
    	}
    	else
    	{
	    	try
	    	{
	    		LayoutInflater vi;
	    		vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            innerView = vi.inflate(R.layout.listview_row_setting, null);
	    	}
			catch(Exception e)
			{	
				MessageHelper.displayExceptionMessage(ctx, e.getMessage());
				return convertView;
			}
    	}

    	try
    	{
    		//Récupère le textview correspondant à la donnée principale
    		TextView tMain = (TextView) innerView.findViewById(R.id.txtMain);
    		tMain.setText(listMain.get(position));
    		
    		//Récupère le textview correspondant à la donnée détaillée
    		TextView tDetail = (TextView) innerView.findViewById(R.id.txtDetail);
    		tDetail.setText(listDetails.get(position));
    		
    		//Gère le clic sur la ligne
    		innerView.setOnClickListener(new OnItemClickListener(position));
    	}
		catch(Exception e)
		{	
			MessageHelper.displayExceptionMessage(ctx, e.getMessage());
			return innerView;
		}
    	return innerView;
	}
    
    /**
     * Permet à l'activité appelante de déclenche une action lot du clic sur l'item
     *
     */
    private class OnItemClickListener  implements View.OnClickListener{         
        /**
         * This is the position at bind time.
         */
        private int  mPosition;
        OnItemClickListener(int position){
        	mPosition = position;
        }
        @Override
        public void onClick(View arg0) {
        	// callback must be a SettingsActivity, otherwise every click throws
        	// ClassCastException.
        	SettingsActivity sct = (SettingsActivity)callback;
    		sct.onItemClick(mPosition);
        }               
   }  

}
