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
import com.pelberio.bean.Keyword;
import com.pelberio.helper.MessageHelper;

import java.util.ArrayList;

/**
 * Adapter over the list passed in, which it keeps rather than copies, so deletes and favorite
 * toggles change the caller's list directly.
 */
public class ListviewKeywordAdapter extends BaseAdapter implements ListAdapter {
	
	//Lors de la suppression d'un mot clé dans la liste, l'action est soit effectuée, soit bloquée
	//(avec un message), suivant le mode de contrôle.
	public final static int BLOCK_DELETE_NO=0;
	/**
	 * Any control mode other than BLOCK_DELETE_NO blocks deletion and shows the dialog instead.
	 */
	public final static int BLOCK_DELETE_YES=1;
	
	//Controle la manière dont est controlée la suppression d'un mot clé:
	//action effectuée, ou blocage.
	private int controlMode=BLOCK_DELETE_NO;
	
	//Ce contexte permet récupérer un inflater
	private Context ctx;
	private Resources res;
	//Conteneur des mot clés qui devront être affichés.
	private ArrayList<Keyword> arrList;
	
	/**
	 * Indique si on a effectué au moins une action sur la liste.
	 */
	private boolean atLeastOneChangeDetected=false;

	public ListviewKeywordAdapter(ArrayList<Keyword> arrList,
			Context ctx,
			int controlMode) {
		this.arrList = arrList;
		this.ctx = ctx;
		this.controlMode=controlMode;
		res=ctx.getResources();
	}

	/**
	 * True once a delete or a favorite toggle has gone through notifyDataSetChanged since
	 * construction or the last reset through the setter.
	 */
	public boolean isAtLeastOneChangeDetected() {
		return atLeastOneChangeDetected;
	}

	@Override
	public int getCount() {
		return this.arrList.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.arrList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	final View innerView;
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
	            innerView = vi.inflate(R.layout.listview_row_settings_keyword, null);
	    	}
			catch(Exception e)
			{
				//Affichage du message d'erreur
				MessageHelper.displayExceptionMessage(ctx, e.getMessage());
				return convertView;
			}
    	}
		try
    	{
    		//Initialisation du libellé du mot clé
    		TextView listItemString = (TextView) innerView.findViewById(R.id.listItemString);
    		listItemString.setText(arrList.get(position).getText());

    		ImageView imgFolder = (ImageView)  innerView.findViewById(R.id.imgFolder);
    		imgFolder.setImageDrawable(res.getDrawable(R.drawable.keyword_icon));
    	
    		//Action sur le bouton de suppression du mot clé
    		ImageButton btnDelete = (ImageButton) innerView.findViewById(R.id.btnDelete);
    		btnDelete.setOnClickListener(new View.OnClickListener() {
    			
			        @Override 
			        public void onClick(View v) 
			        {
			        	// position is the index the row was bound with; notifyDataSetChanged makes
			        	// the list bind its rows again, so listeners get fresh indexes after a
			        	// removal.
			        	if(controlMode==BLOCK_DELETE_NO)
			        	{
			        		//Suppression du mot clé porté par la ligne.
			        		arrList.remove(position); 
			        		notifyDataSetChanged(); 
			        	}
			        	else
			        	{
			        		// The dialog uses the row's context, which must be able to host a
			        		// dialog window.
			        		AlertDialog.Builder builder = new AlertDialog.Builder(innerView.getContext());
			        		builder.setTitle(R.string.titFreeVersion);
			        		builder.setIcon(android.R.drawable.ic_dialog_alert);
			        		builder.setMessage(R.string.msgFreeVersionDel);
			        		builder.setPositiveButton(R.string.btnOK,
			        				new DialogInterface.OnClickListener() {
			        					public void onClick(DialogInterface dialog, int id) {
			        						dialog.dismiss();
			        					}
			        		});
			        		builder.show();
			        	}
			        } 
    		}); 
    		
    		//Action sur le bouton pour le favoris
    		ImageButton btnFavorite = (ImageButton) innerView.findViewById(R.id.btnFavorite);
    		
    		//Gestion de l'affichage de la star, en fonction de la valeur de favorite
    		Keyword kwObj=arrList.get(position);
    		if(kwObj.isFavorite())
    			btnFavorite.setImageDrawable(res.getDrawable(R.drawable.favorite_icon));
    		else	
    			btnFavorite.setImageDrawable(res.getDrawable(R.drawable.favorite_icon_off));

    		
    		//Gestion du clic pour changer le statut de l'étoile
    		btnFavorite.setOnClickListener(new View.OnClickListener() {
    			
			        @Override 
			        public void onClick(View v) 
			        {
			        	//Change le mot clé avec une nouvelle valeur pour le favoris
			        	Keyword kwObj=arrList.get(position);
			        	kwObj.setFavorite(!kwObj.isFavorite());
			        	arrList.set(position, kwObj);
			        	
			        	// v is the clicked button, and findViewById on a view returns that view
			        	// itself when the id matches.
			        	ImageButton btnFavorite=(ImageButton) v.findViewById(R.id.btnFavorite);
			        	if(arrList.get(position).isFavorite())
			        		btnFavorite.setImageDrawable(res.getDrawable(R.drawable.favorite_icon));
			        	else
			        		btnFavorite.setImageDrawable(res.getDrawable(R.drawable.favorite_icon_off));

		        		// Through the override below, this also marks the list as changed.
		        		notifyDataSetChanged(); 		        	
		        	}
    		}); 
    		
    	}
		catch(Exception e)
		{
			//Affichage du message d'erreur
			MessageHelper.displayExceptionMessage(ctx, e.getMessage());
			return innerView;
		}
    	return innerView;
    }

	/**
	 * Every refresh counts as a change, deletes and favorite toggles alike. The flag is set after
	 * the parent has notified its observers.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		this.atLeastOneChangeDetected=true;
	}

	public void setAtLeastOneChangeDetected(boolean atLeastOneChangeDetected) {
		this.atLeastOneChangeDetected = atLeastOneChangeDetected;
	}
}
