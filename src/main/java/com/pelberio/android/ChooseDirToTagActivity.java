package com.pelberio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelberio.adapter.ListviewChooseDirToTagAdapter;
import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.Keyword;
import com.pelberio.helper.DirectoriesListHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.SearchCriterionSingleton;

import java.util.ArrayList;

/**
 * Propose à l'utilisateur l'ensemble des répertoires découverts dans les paramètres de l'application
 * Si les paramètres ont évolués depuis la dernière visite de cette page, la liste peut être alimentée
 * avec de nouveaux répertoires. 
 * En cliquant sur un des répertoires affiché, les photos associées à ce répertoire sont listées dans la page Slideshow
 * pour que l'utilisateur les traite pour y associer des mots clés.
 *
 */
public class ChooseDirToTagActivity extends Activity {
	private Context ctx;
	
	private ArrayList<JpgDirectory> arrList=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_choose_dir_to_tag);
			
			// The activity is kept as a Context for the listeners and helpers below.
			ctx=this;
			
			ImageButton btnSetting = (ImageButton) findViewById(R.id.btnSetting);
			btnSetting.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		        	Intent intent = new Intent(v.getContext(), SettingsActivity.class);
		        	// Request code 1 makes onActivityResult reload the directory list on return.
		        	startActivityForResult(intent,1);
		        }
		    });
			
			ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		        	ChooseDirToTagActivity.this.finish();
		        }
		    });
			
			loadListsFromSettings();
		}
		catch(Exception e)
		{
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try
		{
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_choose_dir_to_tag, menu);
			return true;
		}
		catch(Exception e)
		{
			MessageHelper.displayExceptionMessage(this, e.getMessage());
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try
		{
			// Handle item selection
			if(item.getItemId() == R.id.action_settings)
			{
	            Intent intent = new Intent(this, SettingsActivity.class);
	            startActivityForResult(intent,1);
			}
			else
				return super.onOptionsItemSelected(item);
	        
	        return true;
		}
		catch(Exception e)
		{
			MessageHelper.displayExceptionMessage(this, e.getMessage());
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Si on revient des paramètres, mettre à jour la liste d'adapter du listview
		if(requestCode==1)
		{
			try
			{
				this.loadListsFromSettings();
			}
			catch(Exception e)
			{
				MessageHelper.displayExceptionMessage(this, e.getMessage());
			}		
		}
	}
	
	/**
	 * position indexes arrList, the same list handed to the adapter by the last
	 * loadListsFromSettings.
	 */
	public void executeItemClick(int position)
	{
		try
		{
			//Récupère le nom du répertoire sélectionné, et le mémorise dans le singleton
			//des critères de recherche.
			JpgDirectory path=arrList.get(position);
			// The directory search criteria are all set before startSearch is called.
			SearchCriterionSingleton.getInstance().setDirectory(path.getFullname());
			
			//Mode de sélection: par répertoire
			SearchCriterionSingleton.getInstance().setLstkeyword(new ArrayList<Keyword>());
			SearchCriterionSingleton.getInstance().setLstDirectory(null);
			SearchCriterionSingleton.getInstance().setSelectionMode(SearchCriterionSingleton.SELECT_ALL_PHOTOS_MODE);
			
			
			//Recherche des photos en fonction des critères de recherche et d'ordre défini
			PhotosListSingleton.getInstance().startSearch(ctx);
			
			//Ouvre une page reprenant les photos extraites de la recherche, et qui seront traitées par
			//des associations de mots clés.
			Intent intent = new Intent(this, SlideshowForTagActivity.class);
			Bundle b = new Bundle();
			// The directory mode browses a whole directory. FullScreenViewActivity passes the
			// one-photo mode to edit the one image being viewed.
			b.putInt("slideshowForTagMode", SlideshowForTagActivity.SLIDESHOWFORTAG_DIRECTORY_MODE); //Valeurs possible: Visionnage, Edtion
			intent.putExtras(b);
			startActivity(intent);
		}
		catch(Exception e)
		{
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}
	
	/**
	 * Recherche la liste des directories en fonction des paramètres définis, les charge
	 * dans la liste déroulante.
	 * @throws Exception
	 */
	public void loadListsFromSettings() throws Exception
	{
		// Each load builds a new adapter and reassigns arrList, so clicks map to the freshly
		// loaded directories.
		ListView lstChooseDir = (ListView) findViewById(R.id.lstChooseDir);
		arrList=DirectoriesListHelper.getDirectoriesFilteredWithSettings(ctx);
		
		//Add contenu à la liste
		ListviewChooseDirToTagAdapter fileList;
		fileList = new ListviewChooseDirToTagAdapter(arrList, this, this);
        lstChooseDir.setAdapter(fileList);
	}
}
