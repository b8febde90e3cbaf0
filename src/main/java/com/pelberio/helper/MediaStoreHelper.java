/*
 * Queries the MediaStore for JPEG images, optionally limited to one folder and everything below
 * it, and returns each image's file path and modification date. A JPEG is a row whose lower-cased
 * MIME type is image/jpeg or image/jpg. Rows come back as MediaStoreInfos in cursor order. The
 * returned list is never null.
 */
package com.pelberio.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelberio.bean.MediaStoreInfos;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {
    /**
     * Permet de recuperer tous les fichiers image d'un
     * repertoire et de ses sous répertoires en fonction d'un filtre
     */
    public static List<MediaStoreInfos> loadData(String folderFilter, Context mContext)
    {
        List<MediaStoreInfos> mData = new ArrayList<MediaStoreInfos>();

        try {
            String imagefilter = "((LOWER(" + MediaStore.Images.Media.MIME_TYPE + ") = 'image/jpeg') OR ( LOWER(" + MediaStore.Images.Media.MIME_TYPE + ") = 'image/jpg'))";
            // Without a folder every image with a path is taken.
            String filter = MediaStore.Images.Media.DATA + " IS NOT NULL";
            String[] selectionArgs = null;

            if (!TextUtils.isEmpty(folderFilter))
            {
                // folder path is passed as a bound argument, not concatenated into the SQL
                filter = MediaStore.Images.Media.DATA + " like ?";
                // The pattern "%folder/%" matches files directly in the folder and in its
                // subfolders. For example, "/sdcard/DCIM" matches "/sdcard/DCIM/a.jpg" and
                // "/sdcard/DCIM/Camera/b.jpg".
                selectionArgs = new String[]{"%" + folderFilter + "/%"};
            }

            // The folder or non-null condition is bracketed before the JPEG test is joined, so the
            // AND applies to all of it.
            filter = "(" + filter + ") AND " + imagefilter;

            String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DATE_MODIFIED};

            // Only the path and modification-date columns are read, with no sort order, so rows
            // come in provider order.
            Cursor mImageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, filter, selectionArgs, null);
            if (mImageCursor != null) {
                int column_data = mImageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                int column_update = mImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                while (mImageCursor.moveToNext()) {
                    MediaStoreInfos msi = new MediaStoreInfos();
                    msi.setPath(mImageCursor.getString(column_data));
                    msi.setStringlastupdate(mImageCursor.getString(column_update));
                    mData.add(msi);
                }
                mImageCursor.close();
            }
        }catch (Exception e) {
            MessageHelper.displayExceptionMessage(mContext, e.getMessage());
        }
        return mData;
    }
}
