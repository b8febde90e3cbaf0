package com.pelberio.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.pelberio.adapter.FullScreenImageAdapter;
import com.pelberio.bean.JpgPicture;
import com.pelberio.fragment.PhotoDetailsDialog;
import com.pelberio.helper.BitmapHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.ScreenSizeSingleton;

import java.io.File;
import java.io.OutputStream;

public class FullScreenViewActivity extends FragmentActivity {

	//Pour charger les images
	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	private Context ctx;

	//Gère le chargement des libellés des boutons. 
	private Resources res;
	
	//Gère les popUp en cours d'exécution
	FragmentManager fm = this.getSupportFragmentManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_fullscreen_view);
	
			viewPager = (ViewPager) findViewById(R.id.pager);
	
			ctx=this;
			res=ctx.getResources();
			
			//Bouton qui déclenche la popup qui propose des comportements sur l'image en cours de consultation
			ImageButton btnSetting = (ImageButton) findViewById(R.id.btnSetting);
			btnSetting.setOnClickListener(new View.OnClickListener() {
		
		        @Override
		        public void onClick(View v) {
		        	showPopup(v);
		        }
		    });
			
			Intent i = getIntent();
			// With no "position" extra, the pager opens on the first image, index 0.
			int position = i.getIntExtra("position", 0);
	
			// The pager pages through the file names held by PhotosListSingleton, so position
			// indexes that list.
			adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,
					PhotosListSingleton.getMyFileNames());
	
			viewPager.setAdapter(adapter);
	
			// displaying selected image first
			viewPager.setCurrentItem(position);
		}
		catch(Exception e)
		{
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
		
	}

	//Ouvre le menu d'options proposant les actions sur l'image en cours
	public void showPopup(View v) {
	    openOptionsMenu();
	}
	
	/**
	 * Force le menu à une taille normale (large) avant de le charger dans la pile de boutons.
	 */
	public void openOptionsMenu() {
	    try
	    {
	    	Configuration config = getResources().getConfiguration();
		    // Above large (xlarge), the shared configuration is changed in place to large only for
		    // the call to super.openOptionsMenu, then put back to its original value.
		    if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
		        int originalScreenLayout = config.screenLayout;
		        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		        super.openOptionsMenu();
		        config.screenLayout = originalScreenLayout;
		    } else {
		        super.openOptionsMenu();
		    }
	    }
		catch(Exception e)
		{
			MessageHelper.displayExceptionMessage(this, e.getMessage());
		}
	}
	
	/**
	 * Rebuilds the menu once its panel has closed, so the next press of the header button opens it again.
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		invalidateOptionsMenu();
	}

	/**
	 * Create the OnClick Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try
		{
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_fullscreen_view, menu);
			return true;
		}
		catch(Exception e)
		{
			MessageHelper.displayExceptionMessage(this, e.getMessage());
			return false;
		}
	}
	
	/**
	 * Set actions on OnClick Menu Item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				try {
				int id = item.getItemId();
				if (id == R.id.action_details) {
					int position=viewPager.getCurrentItem();
					// Each action first copies the pager's page into PhotosListSingleton, so the
					// singleton and the later screens act on the image shown.
					PhotosListSingleton.setCurImage(position);
	
					PhotoDetailsDialog dFragment = new PhotoDetailsDialog();
	
					dFragment.show(fm, "Dialog Fragment");
					return true;
				}
				else if (id == R.id.action_edit) {
					int position=viewPager.getCurrentItem();
					PhotosListSingleton.setCurImage(position);
					
					Intent intent = new Intent(this, SlideshowForTagActivity.class);
					Bundle b = new Bundle();
					// The one-photo mode edits the current image. ChooseDirToTagActivity passes the
					// directory mode for a whole directory.
					b.putInt("slideshowForTagMode", SlideshowForTagActivity.SLIDESHOWFORTAG_ONE_PHOTO_MODE); //Valeurs possible: Visionnage, Edtion
					intent.putExtras(b);
					startActivity(intent);
					return true;
				}
				else if (id == R.id.action_back) {
					this.finish();
					return true;
				}
				else if (id == R.id.action_share) {
					int position=viewPager.getCurrentItem();
					PhotosListSingleton.setCurImage(position);
					
					// getCurrentFile reads the index set just above.
					JpgPicture curjpgfile=PhotosListSingleton.getInstance().getCurrentFile(ctx);
	
					File f=new File(curjpgfile.getFullname());
	
					// create the share intent
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					
					// The original file is not sent. The image is decoded at preview size and
					// re-encoded as JPEG at quality 90.
					Bitmap bitmap = BitmapHelper.decodeFile(f,
							ScreenSizeSingleton.getInstance().getWidthPixelsForTagPreview(),
							ScreenSizeSingleton.getInstance().getHeightPixelsForTagPreview(),
							ctx);
	
					ContentValues values = new ContentValues();
					// Each share inserts a new MediaStore entry titled "title".
					values.put(MediaStore.Images.Media.TITLE, "title");
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					Uri uri = getContentResolver().insert(
					        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					OutputStream outstream = getContentResolver().openOutputStream(uri);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
					} catch (RuntimeException e) {
						// A photo the decoder cannot read leaves no empty entry behind.
						getContentResolver().delete(uri, null, null);
						throw e;
					} finally {
						outstream.close();
					}
	
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.setType("image/jpeg");
					// The read grant lets the chosen app open the content URI.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(shareIntent, res.getString(R.string.lblSharePopup)));
					return true;
				}
				else if (id == R.id.action_view) {
					int position=viewPager.getCurrentItem();
					PhotosListSingleton.setCurImage(position);
					
					JpgPicture curjpgfile=PhotosListSingleton.getInstance().getCurrentFile(ctx);
	
					File f=new File(curjpgfile.getFullname());
	
					Uri screenshotUri = Uri.fromFile(f);
	
					// create the view intent
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_VIEW);
					
					// The URI is rebuilt from the file's path as a plain file: URI.
					Uri hacked_uri = Uri.parse("file://" + screenshotUri.getPath());
	
					shareIntent.setDataAndType(hacked_uri,"image/jpeg");
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(shareIntent, res.getString(R.string.lblViewPopup)));
					return true;
				}
				else
					return super.onOptionsItemSelected(item);
	
			} 
			catch(Exception e)
			{
				MessageHelper.displayExceptionMessage(this, e.getMessage());
				// On any failure the message is shown and the menu event is reported as not
				// handled.
				return false;
			}
	}
}
