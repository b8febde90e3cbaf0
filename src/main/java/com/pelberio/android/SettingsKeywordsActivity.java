/*
 * Lets the user edit the stored keyword list. onCreate copies the stored keywords into arrItem and
 * binds it through ListviewKeywordAdapter. The add button opens a text dialog, and its OK button
 * hands the text to addNewItem, which trims it, checks its characters, rejects duplicates and
 * appends it, then notifies the adapter. refreshList must have run before addNewItem, because
 * addNewItem uses the adapter it creates. onPause saves arrItem together with the re-read
 * directory lists, sort mode, rotation mode and scan limit through one saveSettings call.
 */
package com.pelberio.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelberio.adapter.ListviewKeywordAdapter;
import com.pelberio.bean.Keyword;
import com.pelberio.helper.KeywordHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.SharedPreferencesSingleton;

import java.util.ArrayList;

public class SettingsKeywordsActivity extends FragmentActivity {
	
	/**
	 * Set in onCreate and used by the click listeners and the alert dialogs, which run after
	 * onCreate has returned.
	 */
	Context ctx;
	Resources res;
	/**
	 * Working copy of the keywords; it is saved on every pause.
	 */
	private ArrayList<Keyword> arrItem										= null;
	FragmentManager fm														= getSupportFragmentManager();
	ListviewKeywordAdapter adapter											= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_settings_keywords);
		
	        ctx																= this;
	        res																= this.getResources();
	        
	        ImageButton btnAddTagToList 									= (ImageButton)findViewById(R.id.btnAddTagToList);
	        btnAddTagToList.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View view) {
	        		// A fresh builder on each click, so the limit check below sees the current
	        		// list size.
	        		AlertDialog.Builder builder								= new AlertDialog.Builder(ctx);
	        		
	        		//take in consideration the max keywords allowed by the free version
	        		if ((arrItem.size() >= 5) && SharedPreferencesSingleton.getInstance().getCurrentVersion() == 2) {
	        			
	        			// Reached when the list already holds 5 or more keywords and
	        			// getCurrentVersion returns 2; only a notice appears and no input dialog
	        			// opens, so with 5 keywords a sixth cannot be added.
	        			builder												.setTitle(R.string.titFreeVersion);
		        		builder												.setIcon(android.R.drawable.ic_dialog_alert);
		        		builder												.setMessage(R.string.msgFreeVersionLimit);
		        		builder												.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int id) {
		        				dialog										.dismiss();
		        		   }
		        		});
		        		
		        		builder												.show();
	        		}
	        		else {
	        		
		        		builder												.setTitle(res.getString(R.string.lblAddKeywords));
		       
		        		// Plain single-line text input; all trimming and validation happen later
		        		// in addNewItem.
		        		final EditText input								= new EditText(ctx);
		        		input												.setInputType(InputType.TYPE_CLASS_TEXT);
		        		builder												.setView(input);
		
		        		// Passes the raw text on; Cancel below discards it without calling
		        		// addNewItem.
		        		builder												.setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
		        		    public void onClick(DialogInterface dialog, int which)  {
		        		        String m_Text								= input.getText().toString();
		        		        addNewItem(m_Text);
		        		    }
		        		});
	
		        		builder												.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
		        				dialog										.cancel();
		        		    }
		        		});
	
		        		builder												.show();
	        		}
	        	}
            });
	        
	        // arrItem is a new ArrayList holding the same Keyword objects that getListOfKeywords
	        // returned.
	        arrItem															= new ArrayList<Keyword>();
	        ArrayList<Keyword> listOfKey									= SharedPreferencesSingleton.getInstance().getListOfKeywords(this.getApplicationContext());
	        for(int i = 0; i < listOfKey.size(); i++) arrItem				.add(listOfKey.get(i));
	        
	        ImageButton btnBack													 	= (ImageButton)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
			
			// Creates the adapter that addNewItem notifies, so it must run before any item can be
			// added.
			refreshList();
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}
	
	/**
	 * Adds one keyword typed by the user, or shows an alert and adds nothing.
	 */
	public void addNewItem(String mynewitem) {
	
		// Trimming comes first, so leading and trailing spaces are never checked or stored, and
		// text that trims to empty adds nothing.
		String mynewitemtrim											= mynewitem.trim();
		if (mynewitemtrim.length() == 0) return;
		
		//see if characters outside the allowed set are present
		boolean notAllowedCharacterFound								= false;
		// Each character must be a letter or digit by Character.isLetterOrDigit, so accented
		// letters pass, or one of the eleven listed symbols; for example "tag#1" passes, while
		// "tag/1" sets the flag.
		for (char ch: mynewitemtrim.toCharArray()) {
			if (!Character.isLetterOrDigit(ch)) {
				if (!(
						ch == ' ' ||
						ch == '&' ||
						ch == '#' ||
						ch == '-' ||
						ch == '=' ||
						ch == '+' ||
						ch == '*' ||
						ch == '$' ||
						ch == '@' ||
						ch == '.' ||
						ch == '_'
					)) notAllowedCharacterFound							= true;
			}
		}
		
		if (notAllowedCharacterFound) {
			AlertDialog.Builder alert									= new AlertDialog.Builder(ctx);
			// The title comes from the string resource id that getTitleVersion returns; both
			// alerts in this method use it.
			alert														.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
			alert														.setIcon(android.R.drawable.ic_dialog_alert);
			alert														.setMessage(res.getString(R.string.msgForbidenCharacter));
			alert														.setPositiveButton("OK", null);
	
			alert														.show();
		} else {
	
			// Only the text is set on the new Keyword before the duplicate check.
			Keyword kwObj												= new Keyword();
			kwObj														.setText(mynewitemtrim);
		
			// The check runs against the current arrItem, which includes keywords added since
			// onCreate that have not yet been saved.
			if (!KeywordHelper.isKeywordInList(kwObj, arrItem)) {								//see if keyword already exists
				arrItem													.add(kwObj);
				// Redraws through the adapter set up by refreshList.
				adapter													.notifyDataSetChanged();																				//refresh the list
			} else {
				AlertDialog.Builder alert								= new AlertDialog.Builder(ctx);
				alert													.setTitle(res.getString(SharedPreferencesSingleton.getInstance().getTitleVersion()));
				alert													.setIcon(android.R.drawable.ic_dialog_alert);
				alert													.setMessage(res.getString(R.string.msgKeywordAlreadyExists));
				alert													.setPositiveButton("OK", null);
			
				alert													.show();
			}
		}
	}
	
	public void refreshList() {
		// The third argument is 1 when getCurrentVersion returns 2 and 0 otherwise; both adapters
		// use arrItem.
		if (SharedPreferencesSingleton.getInstance().getCurrentVersion() == 2) adapter	= new ListviewKeywordAdapter(arrItem, this, 1);					//refresh the list
		else adapter																				= new ListviewKeywordAdapter(arrItem, this, 0);				//refresh the list
		
		ListView lstTags																			= (ListView) findViewById(R.id.lstTags);
		lstTags																						.setAdapter(adapter);														
	}
	
	@Override
	public void onPause() {
		try {
			super.onPause();
			
			// Read back only to pass them through saveSettings unchanged; only the keyword slot
			// receives edited data.
			int currentSortMode									= SharedPreferencesSingleton.getInstance().getSortMode(ctx);
			int currentAutoRotationMode							= SharedPreferencesSingleton.getInstance().getAutoRotationMode(ctx);
			long photoToScanLimit								= SharedPreferencesSingleton.getInstance().getPhotoToScanLimit(this);
			ArrayList<String> listOfDirectoriesExc				= SharedPreferencesSingleton.getInstance().getListOfDirectoriesExclude(this.getApplicationContext());
			ArrayList<String> listOfDirectoriesInc				= SharedPreferencesSingleton.getInstance().getListOfDirectoriesInclude(this.getApplicationContext());
			ArrayList<String> listOfDirectoriesExcForSearch		= SharedPreferencesSingleton.getInstance().getListOfDirectoriesExcludeForSearch(this.getApplicationContext());
			ArrayList<String> listOfDirectoriesIncForSearch		= SharedPreferencesSingleton.getInstance().getListOfDirectoriesIncludeForSearch(this.getApplicationContext());
			SharedPreferencesSingleton.getInstance().saveSettings(this.getApplicationContext(), listOfDirectoriesInc, listOfDirectoriesExc, listOfDirectoriesIncForSearch, listOfDirectoriesExcForSearch, arrItem, currentSortMode, currentAutoRotationMode, true, photoToScanLimit);
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}
}
