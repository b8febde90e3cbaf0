/*
 * Shows a dialog describing the current picture from PhotosListSingleton: file name, path, size,
 * dates, image information read by Commons Imaging, and EXIF and IPTC tags in two ListViews, plus
 * a thumbnail decoded by BitmapHelper. onCreateView builds all of it, and onStart then sizes the
 * dialog window from ScreenSizeSingleton. A failed image-information or tag read is skipped
 * silently. Any other failure shows an exception message, and also the error image when the image
 * view has already been found.
 */
package com.pelberio.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.android.R;
import com.pelberio.bean.JpgPicture;
import com.pelberio.helper.BitmapHelper;
import com.pelberio.helper.MessageHelper;
import com.pelberio.helper.MetadataHelper;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.ScreenSizeSingleton;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.Imaging;

public class PhotoDetailsDialog extends DialogFragment {

	private Resources res;

	/**
	 * Null until onCreateView assigns it, so a failure before that point passes a null context to
	 * displayExceptionMessage, in onStart as well.
	 */
	private Context ctx = null;

	private ImageButton bOk = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = null;
		// Assigned only at the thumbnail step, so the catch sets the error image only when the
		// failure came at or after that step.
		ImageView imgJpg = null;

		try {

			rootView = inflater.inflate(R.layout.fragment_photo_details,
					container, false);

			// Locks in portrait mode.
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			TextView myFile = (TextView) rootView.findViewById(R.id.txtJpg);
			ListView lstProperties = (ListView) rootView
					.findViewById(R.id.lstProperties);
			ListView lstTags = (ListView) rootView.findViewById(R.id.lstTags);
			// Context from the inflated view, used by the free-edition reminder of getCurrentFile,
			// the adapters, tag readers and error messages that follow.
			ctx = rootView.getContext();
			JpgPicture curjpgfile = PhotosListSingleton.getInstance()
					.getCurrentFile(ctx);
			File f = new File(curjpgfile.getFullname());
			myFile.setText(f.getName());

			res = getResources();

			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Manage title
			TextView txtHeader = (TextView) rootView
					.findViewById(R.id.txtHeader);
			txtHeader.setText(res.getString(R.string.lblPhotoDetailsTitle));

			// Manage ok button
			bOk = (ImageButton) rootView.findViewById(R.id.btnBack);
			bOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});

			/**
			 * Properties
			 */

			List<String> arrProperties = new ArrayList<String>();

			// Path
			arrProperties.add("Path: " + f.getParent());

			// Size of the file
			arrProperties
					.add("Size: " + getStringSizeLengthFile(f.length()));

			// Last modified of the file
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			// SimpleDateFormat.format takes the long as a Number of milliseconds since the epoch.
			arrProperties.add("Last modified: "
					+ sdf.format(f.lastModified()));

			// Last modified MediaStore
			if (curjpgfile.getLastupdate() == null) {
				// getLastupdate is null when no MediaStore seconds value was set on the picture.
				arrProperties.add("Last modified Mediastore: Not defined");
			} else {
				arrProperties.add("Last modified Mediastore: "+ sdf.format(curjpgfile.getLastupdate()));
			}
			
			// Get all JPG properties
			try {
				// If getImageInfo fails, none of the image lines are added and the dialog still
				// opens with the rest.
				ImageInfo ii = Imaging.getImageInfo(f);
				arrProperties.add("File format: " + ii.getFormatName());
				arrProperties.add("MIME type: " + ii.getMimeType());
				arrProperties.add("Width (pixels): " + ii.getWidth());
				arrProperties.add("Height (pixels): " + ii.getHeight());
				arrProperties.add("Bits per pixel: " + ii.getBitsPerPixel());
				arrProperties.add("Progressive: "
						+ Boolean.toString(ii.isProgressive()));
			} catch (Exception e) {

			}

			/**
			 * Tags
			 */

			List<String> arrTags = new ArrayList<String>();
			try {
				// EXIF and IPTC are read in separate tries, so a failure in one still keeps the
				// tags of the other.
				for (String tag : MetadataHelper.readAllExifTags(curjpgfile, ctx)) {
					arrTags.add("EXIF: " + tag);
				}
			} catch (Exception e) {
			}
			
			try {
				for (String tag : MetadataHelper.readAllIPTCTags(curjpgfile, ctx)) {
					arrTags.add("IPTC: " + tag);
				}
			} catch (Exception e) {
			}
			
			ArrayAdapter<String> fileList = new ArrayAdapter<String>(ctx,
					R.layout.listview_row_details, arrProperties);
			lstProperties.setAdapter(fileList);

			ArrayAdapter<String> fileList2 = new ArrayAdapter<String>(ctx,
					R.layout.listview_row_details, arrTags);
			lstTags.setAdapter(fileList2);

			// Get the bitmap
			imgJpg = (ImageView) rootView.findViewById(R.id.imgJpg);
			// Decodes the picture within the thumbnail width and height given by
			// ScreenSizeSingleton.
			Bitmap bitmap = BitmapHelper.decodeFile(
					new File(curjpgfile.getFullname()),
					ScreenSizeSingleton.getInstance()
							.getWidthPixelsForThumbnail(), ScreenSizeSingleton
							.getInstance().getHeightPixelsForThumbnail(), ctx);
			// Set the resulting bitmap to the image view
			imgJpg.setImageBitmap(bitmap);

		} catch (Exception e) {
			if (imgJpg != null) {
				imgJpg.setImageResource(R.drawable.error_img);
			}
			MessageHelper.displayExceptionMessage(ctx, e.getMessage());
		}

		return rootView;
	}

	@Override
	public void onStart() {
		try {
			super.onStart();

			// safety check
			if (getDialog() == null)
				return;
			// Both sizes come from ScreenSizeSingleton and are applied to the window after
			// super.onStart has run.
			int dialogWidth = ScreenSizeSingleton.getInstance()
					.getWidthPixelsForDialog();
			int dialogHeight = ScreenSizeSingleton.getInstance()
					.getHeightPixelsForDialog();
			getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		} catch (Exception e) {
			MessageHelper.displayExceptionMessage(ctx, e.getMessage());
		}
	}

	/**
	 * Method for friendly display of a file size
	 */
	public static String getStringSizeLengthFile(long size) {

		// Divides by powers of 1024 and picks the first unit the size stays under: 1536 bytes
		// gives 1536/1024 = "1.50 Kb", 5242880 bytes gives "5.00 Mo", and 300 bytes gives "0.29
		// Kb".
		DecimalFormat df = new DecimalFormat("0.00");

		float sizeKb = 1024.0f;
		float sizeMo = sizeKb * sizeKb;
		float sizeGo = sizeMo * sizeKb;
		float sizeTerra = sizeGo * sizeKb;

		if (size < sizeMo)
			return df.format(size / sizeKb) + " Kb";
		else if (size < sizeGo)
			return df.format(size / sizeMo) + " Mo";
		else if (size < sizeTerra)
			return df.format(size / sizeGo) + " Go";

		// Reached only for sizes of 1024^4 bytes or more, which show no text.
		return "";
	}
}
