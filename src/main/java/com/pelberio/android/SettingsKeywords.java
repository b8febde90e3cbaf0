/*
 * Lets the user edit the stored keyword list. onCreate copies the keywords from
 * SharedPreferencesManager into arrItem and binds it to a ListView via refreshList. The add button
 * opens a text dialog, and its OK button passes the text to addNewItem, which validates it and
 * appends a new Keyword. onPause saves arrItem as the keyword list and reads and rewrites every
 * other setting unchanged.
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
import com.pelberio.common.SharedPreferencesManager;
import com.pelberio.common.Tools;

import java.util.ArrayList;

public class SettingsKeywords extends FragmentActivity {

    Context ctx;
    Resources res;

    /**
     * Working copy of the keywords, shown by the adapter; it reaches storage only in onPause.
     */
    private ArrayList<Keyword> arrItem = null;
    FragmentManager fm = getSupportFragmentManager();
    ListviewKeywordAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_keywords);

        ctx = this;
        res =  ctx.getResources();

        ImageButton btnAddTagToList = (ImageButton) findViewById(R.id.btnAddTagToList);
        btnAddTagToList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                // Free version (2) is limited to 5 keywords
                if (arrItem.size() >=5 && SharedPreferencesManager.getInstance().getCurrentVersion()==2) {
                    // The count includes keywords added in this session but not yet saved. When
                    // the limit is hit, no input dialog appears.
                    builder.setTitle(R.string.titFreeVersion);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(R.string.msgFreeVersionLimit);

                    builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
                else {

                    builder.setTitle(res.getString(R.string.lblAddKeywords));
                    final EditText input = new EditText(ctx);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);

                    builder.setPositiveButton(res.getString(R.string.btnOK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The raw text is passed on unchanged; trimming, the character check
                            // and the duplicate check all happen in addNewItem.
                            String m_Text = input.getText().toString();
                            //Save it
                            addNewItem(m_Text);
                        }
                    });
                    builder.setNegativeButton(res.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }

            }

        });

        arrItem = new ArrayList<Keyword>();

        ArrayList<Keyword> listOfKey =  SharedPreferencesManager.getInstance().getListOfKeywords(getApplicationContext());
        // arrItem is a new list, so keywords added here leave the stored list as it was until
        // onPause writes arrItem back.
        for(int i=0;i<listOfKey.size();i++) {
            arrItem.add(listOfKey.get(i));
        }

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }

        });

        // This must run before any addNewItem call, because addNewItem calls
        // adapter.notifyDataSetChanged.
        refreshList();

    }

    /**
     * Trims, then rejects any character that is neither a letter or digit nor one of space & # - =
     * + * $ @ . _. Text that trims to empty adds nothing.
     */
    public void addNewItem(String mynewitem){

        //Check character before insert
        mynewitem = mynewitem.trim();
        if (mynewitem.length() == 0) return;
        boolean notAllowedCharacterFound = false;

        // Character.isLetterOrDigit also accepts non-ASCII letters and digits. Example: "c++ #1"
        // passes through letters, '+', space, '#' and a digit, while "a/b" fails on '/'.
        for (char c : mynewitem.toCharArray())
            if (!Character.isLetterOrDigit(c)) {
                if ((c!=' ') && (c!='&') && (c!='#') && (c!='-') && (c!='=') && (c!='+') && (c!='*') && (c!='$') && (c!='@') && (c!='.') && (c!='_'))
                    notAllowedCharacterFound = true;
            }


        // A rejected entry only shows an alert; the input dialog that supplied the text is not
        // reopened.
        if (notAllowedCharacterFound) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
            alert.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
            alert.setIcon(android.R.drawable.ic_dialog_alert);

            alert.setMessage(res.getString(R.string.msgForbidenCharacter));
            alert.setPositiveButton("OK", null);
            alert.show();
        }
        else {
            Keyword kwObj = new Keyword();
            kwObj.setText(mynewitem);

            // The duplicate test follows the comparison rules of Tools.isKeywordInList against the
            // current arrItem, including unsaved additions.
            if (Tools.isKeywordInList(kwObj,arrItem)) {

                AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                alert.setTitle(res.getString(SharedPreferencesManager.getInstance().getTitleVersion()));
                alert.setIcon(android.R.drawable.ic_dialog_alert);

                alert.setMessage(res.getString(R.string.msgKeywordAlreadyExists));
                alert.setPositiveButton("OK", null);
                alert.show();
            }
            else {
                // The adapter was built over arrItem in refreshList, and notifying it redraws the
                // list. This path has no count check, so the five-keyword limit is applied only by
                // the add button.
                arrItem.add(kwObj);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Passes 1 to the adapter when getCurrentVersion() returns 2 and 0 otherwise, and replaces any
     * earlier adapter on the ListView.
     */
    public void refreshList() {

        // Initiating Adaptor
        if (SharedPreferencesManager.getInstance().getCurrentVersion()==2)
            adapter = new ListviewKeywordAdapter(arrItem, this,1);
        else
            adapter = new ListviewKeywordAdapter(arrItem, this,0);


        // Setting the Adaptor to the ListView
        ListView lstTags = (ListView) findViewById(R.id.lstTags);
        lstTags.setAdapter(adapter);

    }

    /**
     * Keywords are the only setting changed here. The four directory lists, the sort mode, the
     * auto-rotation mode and the scan limit are read from storage and handed back to saveSettings
     * as they were, since it writes all of them together.
     */
    @Override
    public void onPause(){
        super.onPause();

        //Default values
        int currentSortMode = SharedPreferencesManager.getInstance().getSortMode(ctx); //Free and paid version
        int currentAutoRotationMode = SharedPreferencesManager.getInstance().getAutoRotationMode(ctx); //Free and paid version
        long photoToScanLimit = SharedPreferencesManager.getInstance().getPhotoToScanLimit(this);

        //Retreive exclude directories list
        ArrayList<String> listOfDirectoriesExc = SharedPreferencesManager.getInstance().getListOfDirectoriesExclude(getApplicationContext());
        ArrayList<String> listOfDirectoriesInc = SharedPreferencesManager.getInstance().getListOfDirectoriesInclude(getApplicationContext());
        ArrayList<String> listOfDirectoriesExcForSearch = SharedPreferencesManager.getInstance().getListOfDirectoriesExcludeForSearch(getApplicationContext());
        ArrayList<String> listOfDirectoriesIncForSearch = SharedPreferencesManager.getInstance().getListOfDirectoriesIncludeForSearch(getApplicationContext());


        SharedPreferencesManager.getInstance().saveSettings(getApplicationContext(), listOfDirectoriesInc,listOfDirectoriesExc, listOfDirectoriesIncForSearch,listOfDirectoriesExcForSearch, arrItem, currentSortMode, currentAutoRotationMode, true,photoToScanLimit);

    }

}
