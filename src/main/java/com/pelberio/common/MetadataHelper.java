/*
 * Reads and rewrites JPEG EXIF metadata through Apache Commons Imaging: a full dump of tag
 * descriptions, the image orientation and the semicolon-separated Windows XP keywords tag.
 * Keywords go out through saveXPKeywords, which joins a list and hands it to rewriteXpKeywords.
 * rewriteXpKeywords copies the existing EXIF set, strips the keywords tag from every directory
 * type, puts the new value in the root directory and writes the image through a ".tmp" file.
 * Reading goes through readXPXpKeywords, which splits the tag back into a list, and printTagValue,
 * which extracts the tag's description. The class holds no mutable state; all members are static.
 */
package com.pelberio.common;

import android.content.Context;

import com.pelberio.bean.JpgPicture;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.MicrosoftTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffDirectoryConstants;
import org.apache.commons.imaging.formats.tiff.taginfos.TagInfo;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

public class MetadataHelper {
	
	/**
	 * Values 1 to 8 are what readTagOrientation returns and are the indexes used in ROTATE_DEGREE.
	 */
	public static int  EXIF_ORIENTATION_TOP_LEFT  = 1;
	public static int  EXIF_ORIENTATION_TOP_RIGHT  = 2;
	public static int  EXIF_ORIENTATION_BOTTOM_LEFT  = 3;
	public static int  EXIF_ORIENTATION_BOTTOM_RIGHT  = 4;
	public static int  EXIF_ORIENTATION_LEFT_TOP  = 5;
	public static int  EXIF_ORIENTATION_RIGHT_TOP  = 6;
	public static int  EXIF_ORIENTATION_LEFT_BOTTOM  = 7;
	public static int  EXIF_ORIENTATION_RIGHT_BOTTOM  = 8;
	
	/**
	 * Indexed directly by the orientation value, so slot 0 only pads the array. For example,
	 * orientation 6 (RIGHT_TOP) gives 90 and 8 gives 270. Each mirrored variant shares its pair's
	 * angle, so 2 gives 0, 4 gives 180, 5 gives 90 and 7 gives 270.
	 */
	private static final int[] ROTATE_DEGREE = new int[]{
	  0, 0, 0, 180, 180, 90, 90, 270, 270
	};
	
	/**
	 * Collects every metadata item's toString, then each EXIF field as "name: description", then
	 * the GPS block if any. The metadata is read while the stream is open, and the stream is
	 * closed before the lists are built. The Context parameter is not used.
	 */
	public static  List<String> readAllExifTags(JpgPicture myFileName,Context  ctx) throws ImageReadException, IOException {
		List<String> reto = new ArrayList<String>();
		File myFile = new File(myFileName.getFullname());
		final ImageMetadata metadata;
		try (InputStream is  = new FileInputStream(myFile)) {
			metadata = Imaging.getMetadata(is, myFileName.getFullname());
		}
		if (null != metadata) {
			final JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
			if (null != jpegMetadata) {
				for (Object item : jpegMetadata.getItems()) {
					if (item instanceof ImageMetadata.ImageMetadataItem) {
						ImageMetadata.ImageMetadataItem tiffItem =(ImageMetadata.ImageMetadataItem) item;
						reto.add(tiffItem.toString());
					}
				}
				final TiffImageMetadata tiffImageMetadata = jpegMetadata.getExif();
				if (null != tiffImageMetadata) {
					for (Object field : tiffImageMetadata.getAllFields()) {
						if(field instanceof TiffField) {
							TiffField tiffField =(TiffField)field;
							reto.add(tiffField.getTagName() + ": " + tiffField.getValueDescription());
						}
					}
					TiffImageMetadata.GPSInfo gpsInfo = tiffImageMetadata.getGPS();
					if (null != gpsInfo) {
						reto.add(gpsInfo.toString());
					}
				}
			}
		} 
		// Removes duplicate lines through a HashSet, so the returned order no longer follows the
		// file's tag order.
		java.util.HashSet hs = new java.util.HashSet();
		hs.addAll(reto);
		reto.clear();
		reto.addAll(hs);
		return reto;
	}
	
	
	/**
	 * Returns null when there is no metadata or no keywords tag. Otherwise it returns the tag's
	 * text split on ";". The caller owns the stream and must close it.
	 */
	public static ArrayList<String> readXPXpKeywords(InputStream is,String fileName ) throws ImageReadException, IOException {
		String myKey =null;
		final ImageMetadata metadata = Imaging.getMetadata(is,  fileName);
		if (null != metadata) {
			final JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
			if (null != jpegMetadata) {
				myKey = printTagValue(jpegMetadata,MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
			}
		} 
		ArrayList<String> item = null;
		if(myKey !=null) {
			item = new ArrayList<String>();
			// StringTokenizer never yields empty tokens, so "a;;b" gives [a, b]. The empty-string
			// check below is therefore a second guard.
			StringTokenizer strTok = new StringTokenizer(myKey, ";");
			while (strTok.hasMoreElements()) {
				String nxt = (String) strTok.nextElement();
				if (nxt != null && !"".equals(nxt)) {
					item.add(nxt);
				}

			}

		}
		return item;
	}
	
	/**
	 * tagOrientation must be 0 to 8. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static int getRotationDegree(int tagOrientation) {
		return MetadataHelper.ROTATE_DEGREE[tagOrientation];
	}
	
	/**
	 * Defaults to TOP_LEFT (1) and only changes when an "Orientation" field's description is one
	 * of "2" to "8". An absent tag or any other description leaves 1.
	 */
	public static int readTagOrientation(File myFile) throws ImageReadException, IOException {
		int reto = MetadataHelper.EXIF_ORIENTATION_TOP_LEFT;
		final ImageMetadata metadata;
		try (InputStream is  = new FileInputStream(myFile)) {
			metadata = Imaging.getMetadata(is, myFile.getPath() + "/" + myFile.getName());
		}
		if (null != metadata) {
			final JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
			if (null != jpegMetadata) {

				final TiffImageMetadata tiffImageMetadata = jpegMetadata.getExif();
				if (null != tiffImageMetadata) {
					for (Object field : tiffImageMetadata.getAllFields()) {
						if(field instanceof TiffField) {
							TiffField tiffField =(TiffField)field;
							// Matches on the tag's display name and description text rather than
							// numeric tag ids. If several Orientation fields exist, the last one
							// read wins.
							if ("Orientation".equals(tiffField.getTagName())) {
								if ("2".equals(tiffField.getValueDescription()) ) reto = MetadataHelper.EXIF_ORIENTATION_TOP_RIGHT;
								if ("3".equals(tiffField.getValueDescription()) ) reto = MetadataHelper.EXIF_ORIENTATION_BOTTOM_LEFT;
								if ("4".equals(tiffField.getValueDescription()) ) reto = MetadataHelper.EXIF_ORIENTATION_BOTTOM_RIGHT;
								if ("5".equals(tiffField.getValueDescription()) ) reto = MetadataHelper.EXIF_ORIENTATION_LEFT_TOP;
								if ("6".equals(tiffField.getValueDescription()) ) reto = MetadataHelper.EXIF_ORIENTATION_RIGHT_TOP;
								if ("7".equals(tiffField.getValueDescription()) ) reto = MetadataHelper.EXIF_ORIENTATION_LEFT_BOTTOM;
								if ("8".equals(tiffField.getValueDescription()) ) reto = MetadataHelper.EXIF_ORIENTATION_RIGHT_BOTTOM;
							}
						}
					}
				}
			}
		}
		return reto;
		
	}
	
	/**
	 * Opens the file by path and closes it after the keywords are read. It returns exactly what
	 * the stream overload returns, including null.
	 */
	public static ArrayList<String> readXPXpKeywords(String myFileName ) throws ImageReadException, IOException {
		
		File myFile = new File(myFileName);
		try (InputStream is  = new FileInputStream(myFile)) {
			return  MetadataHelper.readXPXpKeywords(is, myFileName);
		}
	}
	

	/**
	 * Returns the EXIF field's description, or null if the tag is absent. A quoted description has
	 * every single quote removed, so "'a;b'" becomes "a;b".
	 */
	public static String printTagValue(final JpegImageMetadata jpegMetadata,
			final TagInfo tagInfo) throws ImageReadException, IOException {
		String reto = null;
		final TiffField field = jpegMetadata.findEXIFValue(tagInfo);
		if (null != field) {
			reto = field.getValueDescription();
			if (reto !=null) {
				// Only the first character is tested. When it is a quote, replace strips quotes
				// everywhere in the string, including any inside keywords.
				if (reto.substring(0, 1).equals("'")) {
					reto = reto.replace("'", "");
				}
			}
		}
		return reto;
	}
	
	/**
	 * Joins the items with ";", so [a, b] becomes "a;b" and an empty list writes "". Any failure
	 * is printed and swallowed, so callers get no error signal.
	 */
	public static void saveXPKeywords(JpgPicture myFile ,ArrayList<String> item) {
		try {
        	
        	String kw = "";
        	String sep = "";
        	for(int i=0;i<item.size();i++) {
        		kw +=  sep + item.get(i);
        		sep = ";";
        	}
        	MetadataHelper.rewriteXpKeywords(myFile, kw);
        }catch(Exception e) {
        	e.printStackTrace();
        }
	}

	
	/**
	 * Builds the output set from existing EXIF when present, or from an empty set otherwise, so
	 * other tags survive the rewrite. The keywords tag is placed in the root directory only, and
	 * the rewritten image goes to fullname + ".tmp".
	 */
	public static void rewriteXpKeywords(JpgPicture sJpgFileIn, String keywords)
            throws Exception {
        
		File fileIn = new File(sJpgFileIn.getFullname());
        String sFileTmp = sJpgFileIn.getFullname()+".tmp";
        File fileTmp = new File(sFileTmp);
        
        
        final ImageMetadata meta = Imaging.getMetadata(fileIn);
        final TiffOutputSet outputSet;

        // if file does not contain any exif metadata, we create an empty
        // set of exif metadata. Otherwise, we keep all of the other
        // existing tags.
        if (meta == null) {
            outputSet = new TiffOutputSet();

        } else {
            final JpegImageMetadata jpegMetadata = (JpegImageMetadata) meta;
			final TiffImageMetadata exif = jpegMetadata.getExif();

            if (exif == null) {
                outputSet = new TiffOutputSet();
            } else {

                // start with a "copy" of the fields read from the image.
                outputSet = exif.getOutputSet();
            }
        }

        // remove the keywords tag from every directory it may be stored in
        outputSet.removeField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
        // The tag is cleared from each listed directory type so only one copy remains after the
        // add below. removeFieldFromdir skips types the set does not contain.
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_UNKNOWN);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_ROOT);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_SUB);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_SUB0);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_SUB1);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_SUB2);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_THUMBNAIL);
        
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_EXIF);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_GPS);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_INTEROPERABILITY);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_MAKER_NOTES);

        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_DIR_0);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_DIR_1);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_DIR_2);
        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_DIR_3);

        removeFieldFromdir(outputSet, TiffDirectoryConstants.DIRECTORY_TYPE_DIR_4);
        

        TiffOutputDirectory exifDir = outputSet.findDirectory(TiffDirectoryConstants.DIRECTORY_TYPE_ROOT);
        if (null == exifDir) {
            // A root directory is created only when the set lacks one, which happens when the
            // image had no EXIF.
            exifDir = new TiffOutputDirectory(TiffDirectoryConstants.DIRECTORY_TYPE_ROOT, ByteOrder.LITTLE_ENDIAN);
            outputSet.addDirectory(exifDir);
        }
        exifDir.add(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS, keywords);

        // New outputSet is ready, write it out.
        final ExifRewriter rewriter = new ExifRewriter();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileTmp);
            rewriter.updateExifMetadataLossless(fileIn, fos, outputSet);
            // The original is deleted only after updateExifMetadataLossless has returned without
            // throwing. The temp file is then renamed onto the original name. The delete and
            // rename results are not checked, and the stream is closed afterwards in finally.
            fileIn.delete();
            File fin = new File(sJpgFileIn.getFullname());
            File ftmp = new File(sFileTmp);
            ftmp.renameTo(fin);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
	
	/**
	 * Removes the keywords tag from directory type dir, and does nothing when the set has no such
	 * directory.
	 */
	private static void removeFieldFromdir(TiffOutputSet outputSet,int dir) {
		final TiffOutputDirectory exifDir = outputSet.findDirectory(dir);
		if (exifDir != null ) {
			exifDir.removeField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);

        }
	}
	
	

}
