/*
 * Queries the Android media store for JPEG images, optionally limited to one folder and its
 * subfolders, and turns each row into a MediaStoreInfos holding the file path and modification
 * time.
 */
package com.pelberio.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper{
    protected Context mContext;
    /**
     * Never cleared, so each loadData call appends to and returns the same list, which holds the
     * rows of every earlier call on this instance.
     */
    protected List<MediaStoreInfos> mData;
    String imagefilter;

    public MediaStoreHelper(Context context) {
        mContext = context;
        mData = new ArrayList<>();
        // MIME types are lowercased so that mixed-case values still match either JPEG form.
        imagefilter = "((LOWER("+ MediaStore.Images.Media.MIME_TYPE+") = 'image/jpeg') OR ("
                + " LOWER("+ MediaStore.Images.Media.MIME_TYPE+") = 'image/jpg'))";
    }

    public List<MediaStoreInfos> loadData(String folderFilter){

        String filter = MediaStore.Images.Media.DATA + " IS NOT NULL";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(folderFilter)) {
            filter = MediaStore.Images.Media.DATA + " like ?";
            // LIKE pattern: "/sdcard/DCIM" becomes "%/sdcard/DCIM/%", which matches files in that
            // folder and in any folder below it; % or _ in the folder name act as wildcards.
            selectionArgs = new String[]{"%" + folderFilter + "/%"};
        }
        filter = "("+filter+") AND " +  imagefilter;

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};

        // A failing query is only logged; no data is added then
        Cursor mImageCursor = null;
        try {
            mImageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, filter, selectionArgs, null);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        if (mImageCursor != null) {

            final int column_data = mImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final int column_update = mImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

            while (mImageCursor.moveToNext()) {
                MediaStoreInfos msi = new MediaStoreInfos();
                msi.setPath(mImageCursor.getString(column_data));
                msi.setStringlastupdate(mImageCursor.getString(column_update));
                mData.add(msi);
            }
            mImageCursor.close();
        }

        return mData;
    }

}
