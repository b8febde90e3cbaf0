package com.pelberio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;

/**
 * Static helper methods for decoding bitmaps at an optimal size.
 */
public class BitmapHelper {

    /**
     * Decode the Bitmap from the specified file, subsampled to fit the required width and height.
     */
    public static Bitmap decodeFile(File bitmapFile, int requiredWidth, int requiredHeight, Context ctx) throws Exception {

        // Stays 0 unless auto-rotation is on, so by default the bitmap is returned as decoded,
        // with no rotated copy made.
        int degree = 0;
        if (SharedPreferencesManager.getAutoRotationMode(ctx) == SharedPreferencesManager.AUTO_ROTATION_ON )
        {
            int orientation = MetadataHelper.readTagOrientation(bitmapFile);
            degree = MetadataHelper.getRotationDegree(orientation);
        }

        // The larger of the two requested sides is used. Both image sides are compared against it,
        // so the result covers the requested box in either orientation.
        int requiredsize = requiredWidth;
        if (requiredHeight > requiredWidth)
        {
            requiredsize = requiredHeight;
        }
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This pass reads only outWidth and outHeight and allocates no pixels. The file is read
        // again below for the real decode.
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(bitmapFile)) {
            BitmapFactory.decodeStream(in, null, o);
        }

        // Find the correct scale value. It should be the power of 2.
        int scale = 1;
        // Doubles while both halved sides still reach requiredsize. For a 4000x3000 image and
        // requiredsize 500, scale goes 1, 2, 4 and stops at 4 (3000/8 = 375), giving 1000x750.
        while (o.outWidth / scale / 2 >= requiredsize && o.outHeight / scale / 2 >= requiredsize) {
            scale *= 2;
        }
        //Check the target is not too small...
        if (scale > 1 && ((o.outWidth / scale / 2) <= 20 || (o.outHeight / scale / 2) <= 20)  ) scale = scale / 2;

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        Bitmap btm;
        try (FileInputStream in = new FileInputStream(bitmapFile)) {
            btm =  BitmapFactory.decodeStream(in, null, o2);
        }

        if (degree !=0) {
            // If building the rotated copy throws, the exception is dropped and the unrotated
            // bitmap is returned.
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap rotatedbtm = Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, true);
                return rotatedbtm;
            } catch (Exception e) {

            }
        }
        return btm;
    }

    /**
     * Decode the Bitmap from the specified file, subsampled to fit the required width and height.
     */
    public static Bitmap decodeFile(String filePath,  int requiredWidth, int requiredHeight, Context ctx) throws Exception {
        File f = new File(filePath);
        return decodeFile(f, requiredWidth, requiredHeight, ctx);
    }

    /**
     * Stretches to exactly requiredWidth x requiredHeight, so the aspect ratio is not kept.
     */
    public static Bitmap decodeAndResizeFile(String filePath,  int requiredWidth, int requiredHeight, Context ctx) throws Exception {
        File f = new File(filePath);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(decodeFile(f, requiredWidth, requiredHeight, ctx), requiredWidth, requiredHeight, true);
        return resizedBitmap;
    }

}
