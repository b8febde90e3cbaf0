package com.pelberio.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.pelberio.singleton.SharedPreferencesSingleton;

import java.io.File;
import java.io.FileInputStream;

/**
 * Decodes image files into bitmaps scaled down by a power of two, with optional EXIF rotation.
 */
public class BitmapHelper {
    /***
     * Get a decoded bitmap from a file every 2 time smaller as the minimal width or size
     * If the minimal width or size is less than 20px, divided by 2 is authorized
     *
     * @throws Exception
     */
    public static Bitmap decodeFile(File f,int wmin,int hmin,Context ctx) throws Exception
    {
        int rotationdegree=0;

        // retrieve EXIF view orientation
        if (SharedPreferencesSingleton.getAutoRotationMode(ctx) == SharedPreferencesSingleton.AUTO_ROTATION_ON) {
            int tagorientation = MetadataHelper.readTagOrientation(f);
            rotationdegree = MetadataHelper.getRotationDegree(tagorientation);
        }

        //Decode image size
        int requiredsize=wmin;
        if (hmin>requiredsize)
        {
            requiredsize=hmin;
        }

        BitmapFactory.Options o=new BitmapFactory.Options();
        // This first pass reads only the bounds into outWidth and outHeight and allocates no
        // pixels.
        o.inJustDecodeBounds=true;
        try (FileInputStream in = new FileInputStream(f)) {
            BitmapFactory.decodeStream(in,null,o);
        }
        //Find the correct scale value. It should be the power of 2.
        int scale = 1;
        // Keep doubling while both sides, halved once more, still reach requiredsize.
        while(o.outWidth/scale/2>=requiredsize && o.outHeight/scale/2>=requiredsize)
        {
            scale=scale*2;
        }
        // Under 20px, undo the last division by 2
        if (scale >1)
        {
            // Example: a 100x100 file with requiredsize 10 reaches scale 8. 100/8/2 = 6 <= 20, so
            // the scale drops to 4 (about 25x25).
            if (o.outWidth/scale/2 <=20 || o.outHeight/scale/2 <=20 )
            {
                scale = scale /2;
            }
        }

        //Decode with inSampleSize
        BitmapFactory.Options o2=new BitmapFactory.Options();
        o2.inSampleSize = scale;

        Bitmap btm;
        try (FileInputStream in = new FileInputStream(f)) {
            btm = BitmapFactory.decodeStream(in, null, o2);
        }

        // Use rotationdegree to rotate Bitmap
        if (rotationdegree != 0){
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationdegree);
                // If rotation throws, the unrotated decoded bitmap is returned.
                Bitmap rotatedbtm = Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), matrix, true);
                return rotatedbtm;
            }
            catch (Exception e)
            {

            }
        }

        return btm;
    }

    /***
     * Get a decoded bitmap from a filename every 2 time smaller as the minimal width or size
     * If the minimal width or size is less than 20px, divided by 2 is authorized
     *
     * @throws Exception
     */
    public static Bitmap decodeFile(String filename,int wmin,int hmin,Context ctx) throws Exception
    {
        File f = new File(filename);
        return decodeFile(f, wmin,hmin,ctx);
    }

    /***
     * Get a decoded and resized file :
     *      Decode bitmap from a filename every 2 time smaller as the minimal width or size
     *      But resize bitmap with required width and height
     *
     * @throws Exception
     */
    public static Bitmap decodeAndResizeFile(String filename,int wmin,int hmin,Context ctx) throws Exception
    {
        File f = new File(filename);

        Bitmap btm = decodeFile(f,wmin,hmin,ctx);

        // The result is exactly wmin x hmin, so the aspect ratio is not kept.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(btm, wmin, hmin, true);

        return resizedBitmap;
    }
}
