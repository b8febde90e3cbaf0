/*
 * Reads EXIF fields, IPTC data sets, the XP keywords field and the orientation tag from JPEG
 * files, and writes a keyword list back into both the XP keywords field and the IPTC keyword data
 * sets. Each reader parses the file on each call and returns flattened strings or a single value.
 * saveXPKeywords joins the list with semicolons and runs the EXIF writer before the IPTC writer,
 * so the second rewrite reads the file the first one produced. Every writer goes through the same
 * sibling ".tmp" path, so two writes on one image must not run at the same time.
 */
package com.pelberio.helper;

import android.content.Context;

import com.icafe4j.image.meta.Metadata;
import com.icafe4j.image.meta.MetadataType;
import com.icafe4j.image.meta.iptc.IPTC;
import com.icafe4j.image.meta.iptc.IPTCDataSet;
import com.pelberio.bean.JpgPicture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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

/**
 * Static helpers that read and write JPEG metadata, EXIF through Apache Commons Imaging and IPTC
 * through ICAFE. Writers replace the image in place by writing a sibling ".tmp" file and
 * renaming it over the original.
 */
public class MetadataHelper {

    /**
     * EXIF Orientation values 1 to 8; readTagOrientation returns one of them, and
     * getRotationDegree uses them as indexes into ROTATE_DEGREE.
     */
    public static int           EXIF_ORIENTATION_TOP_LEFT     = 1;
    public static int           EXIF_ORIENTATION_TOP_RIGHT    = 2;
    public static int           EXIF_ORIENTATION_BOTTOM_LEFT  = 3;
    public static int           EXIF_ORIENTATION_BOTTOM_RIGHT = 4;
    public static int           EXIF_ORIENTATION_LEFT_TOP     = 5;
    public static int           EXIF_ORIENTATION_RIGHT_TOP    = 6;
    public static int           EXIF_ORIENTATION_LEFT_BOTTOM  = 7;
    public static int           EXIF_ORIENTATION_RIGHT_BOTTOM = 8;
    // indexed by EXIF orientation value
    private static final int[]  ROTATE_DEGREE                 = { 0, 0, 0, 180, 180, 90, 90, 270, 270 };

    /**
     * Builds one display string per metadata item, one "tag: value" string per EXIF field and a
     * GPS summary if one exists, then removes duplicates. When no metadata is found the list is
     * empty; metadata of a non-JPEG kind fails the cast with ClassCastException.
     */
    public static List<String> readAllExifTags(JpgPicture myFileName, Context ctx) throws ImageReadException, IOException {
        List<String> reto = new ArrayList<String>();
        File myFile = new File(myFileName.getFullname());
        ImageMetadata metadata;
        // The stream is closed as soon as parsing ends, so the rest of the method works only on
        // the parsed metadata.
        try (InputStream is = new FileInputStream(myFile)) {
            metadata = Imaging.getMetadata(is, myFileName.getFullname());
        }
        if (metadata != null) {
            JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
            // Jpeg EXIF metadata is stored in a TIFF-based directory structure
            // and is identified with TIFF tags.

            if (jpegMetadata != null) {
                for (Object item : jpegMetadata.getItems()) {
                    if (item instanceof ImageMetadata.ImageMetadataItem) {
                        ImageMetadata.ImageMetadataItem tiffItem = (ImageMetadata.ImageMetadataItem) item;
                        reto.add(tiffItem.toString());
                    }
                }
                TiffImageMetadata tiffImageMetadata = jpegMetadata.getExif();
                if (tiffImageMetadata != null) {
                    for (Object field : tiffImageMetadata.getAllFields()) {
                        if (field instanceof TiffField) {
                            TiffField tiffField = (TiffField) field;
                            reto.add(tiffField.getTagName() + ": " + tiffField.getValueDescription());
                        }
                    }

                    // Errors while reading GPS data are ignored, so the fields already collected
                    // are still returned.
                    try {
                        // simple interface to GPS data
                        final TiffImageMetadata.GPSInfo gpsInfo = tiffImageMetadata.getGPS();
                        if (gpsInfo != null) {
                            reto.add(gpsInfo.toString());
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
        // remove duplicates
        HashSet<String> hs = new HashSet<String>();
        // Passing the list through a HashSet drops identical strings collected by both loops, but
        // the result comes back in the set's hash order, not in the file's field order.
        hs.addAll(reto);
        reto.clear();
        reto.addAll(hs);
        return reto;
    }


    /**
     * Uses ICAFE to read every metadata type and builds one "name: values" line per IPTC data set
     * name, joining repeated sets of that name with semicolons; for example, two Keywords sets
     * "sea" and "sun" give "Keywords: sea;sun". A file without IPTC gives an empty list.
     */
    public static List<String> readAllIPTCTags(JpgPicture myFileName, Context ctx) throws ImageReadException, IOException {
        List<String> reto = new ArrayList<String>();

        Map<MetadataType, Metadata> metadataMap = Metadata.readMetadata(myFileName.getFullname());
        IPTC iptc = (IPTC) metadataMap.get(MetadataType.IPTC);
        if (iptc != null) {
            final Map<String, List<IPTCDataSet>> lstDatasets = iptc.getDataSets();
            for (String key : lstDatasets.keySet()) {
                List<IPTCDataSet> keywords = iptc.getDataSet(key);
                String keyValue = "";
                for (IPTCDataSet keyword : keywords) {
                    // A separator is added only after a non-empty value, so an empty first value
                    // is replaced by the next one with no leading semicolon.
                    if ("".equals(keyValue)) {
                        keyValue = keyword.getDataAsString();
                    } else {
                        keyValue = keyValue + ";" + keyword.getDataAsString();
                    }
                }
                reto.add(key + ": " + keyValue);
            }
        }
        // Each line starts with a distinct map key, so this pass keeps the same lines and only
        // reorders them into hash order.
        HashSet<String> hs = new HashSet<String>();
        hs.addAll(reto);
        reto.clear();
        reto.addAll(hs);
        return reto;
    }

    /**
     * Reads the XP keywords field through printTagValue and splits it on semicolons; for example,
     * "sea;;sun" gives [sea, sun]. It returns null rather than an empty list when there is no
     * metadata or no such field. The caller opens and closes the stream.
     */
    public static ArrayList<String> readXPXpKeywords(InputStream is, String fileName) throws ImageReadException, IOException {
        String myKey = null;
        ImageMetadata metadata = Imaging.getMetadata(is, fileName);
        if (metadata != null) {
            JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;

            if (jpegMetadata != null) {
                myKey = printTagValue(jpegMetadata, MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
            }
        }
        ArrayList<String> item = null;
        if (myKey != null) {
            item = new ArrayList<String>();
            StringTokenizer strTok = new StringTokenizer(myKey, ";");
            while (strTok.hasMoreElements()) {
                String nxt = (String) strTok.nextElement();
                if ((nxt != null) && (!"".equals(nxt))) {
                    item.add(nxt);
                }
            }
        }
        return item;
    }


    /**
     * Maps an orientation value to a rotation through ROTATE_DEGREE; for example, 6 gives 90 and 3
     * gives 180. Each mirrored value shares the angle of its pair, index 0 gives 0, and values
     * outside 0 to 8 throw ArrayIndexOutOfBoundsException.
     */
    public static int getRotationDegree(int tagOrientation) {
        return ROTATE_DEGREE[tagOrientation];
    }


    /**
     * Scans every EXIF field for the one named "Orientation" and maps the descriptions "2" to "8"
     * to the matching constant. No metadata, no such field, or any other description keeps the
     * default top-left value 1.
     */
    public static int readTagOrientation(File myFile) throws ImageReadException, IOException {
        int reto = EXIF_ORIENTATION_TOP_LEFT;

        ImageMetadata metadata;
        try (InputStream is = new FileInputStream(myFile)) {
            metadata = Imaging.getMetadata(is, myFile.getPath() + "/" + myFile.getName());
        }
        if (metadata != null) {
            JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
            if (jpegMetadata != null) {
                TiffImageMetadata tiffImageMetadata = jpegMetadata.getExif();
                if (tiffImageMetadata != null) {
                    for (Object field : tiffImageMetadata.getAllFields()) {
                        if (field instanceof TiffField) {
                            TiffField tiffField = (TiffField) field;
                            if ("Orientation".equals(tiffField.getTagName())) {
                                if ("2".equals(tiffField.getValueDescription())) reto = EXIF_ORIENTATION_TOP_RIGHT;
                                if ("3".equals(tiffField.getValueDescription())) reto = EXIF_ORIENTATION_BOTTOM_LEFT;
                                if ("4".equals(tiffField.getValueDescription())) reto = EXIF_ORIENTATION_BOTTOM_RIGHT;
                                if ("5".equals(tiffField.getValueDescription())) reto = EXIF_ORIENTATION_LEFT_TOP;
                                if ("6".equals(tiffField.getValueDescription())) reto = EXIF_ORIENTATION_RIGHT_TOP;
                                if ("7".equals(tiffField.getValueDescription())) reto = EXIF_ORIENTATION_LEFT_BOTTOM;
                                if ("8".equals(tiffField.getValueDescription())) reto = EXIF_ORIENTATION_RIGHT_BOTTOM;
                            }
                        }
                    }
                }
            }
        }
        return reto;
    }


    /**
     * Opens the file, passes the stream and the path to the stream overload, and closes the stream
     * when that call returns or throws.
     */
    public static ArrayList<String> readXPXpKeywords(String myFileName) throws ImageReadException, IOException {

        File myFile = new File(myFileName);
        try (InputStream is = new FileInputStream(myFile)) {
            return readXPXpKeywords(is, myFileName);
        }
    }

    /**
     * Returns the field's description, or null when the tag is absent. A description that begins
     * with a single quote has every single quote removed, including any inside the text, so
     * 'sea;sun' becomes sea;sun. An empty description makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String printTagValue(JpegImageMetadata jpegMetadata, TagInfo tagInfo) throws ImageReadException, IOException {
        TiffField field = jpegMetadata.findEXIFValue(tagInfo);
        String reto;
        if (field == null) {
            reto = null;
        } else {
            reto = field.getValueDescription();
            if ((reto != null) && (reto.substring(0, 1).equals("'"))) reto = reto.replace("\'", "");
        }
        return reto;
    }

    /**
     * Joins the entries with semicolons, so [sea, sun] becomes "sea;sun", and writes that string
     * as the XP keywords field. It then writes the same entries as separate IPTC keyword data
     * sets. An empty list writes an empty XP string.
     */
    public static void saveXPKeywords(JpgPicture myFile, ArrayList<String> item) throws Exception {

        String kw = "";
        String sep = "";
        for (int i = 0; i < item.size(); i++) {
            kw = kw + sep + item.get(i);
            sep = ";";
        }

        rewriteXpKeywords(myFile, kw);
        rewriteIPTCKeywords(myFile, item);
    }

    /**
     * Rebuilds the IPTC block. It keeps every existing data set except keywords, strips the old
     * block with removeIPTC, and adds one keyword data set (tag 25) per list entry. The kept and
     * new sets are then inserted through the ".tmp" file, which is renamed over the image.
     */
    public static void rewriteIPTCKeywords(JpgPicture sJpgFileIn, ArrayList<String> item) throws Exception {

        Collection<IPTCDataSet> col = new ArrayList<IPTCDataSet>();
        FileInputStream fin;
        FileOutputStream fout;

        Map<MetadataType, Metadata> metadataMap = Metadata.readMetadata(sJpgFileIn.getFullname());
        if (metadataMap != null) {
            IPTC iptc = (IPTC) metadataMap.get(MetadataType.IPTC);
            if (iptc != null) {
                // keep every data set except the keywords, which are rewritten below
                final Map<String, List<IPTCDataSet>> lstDatasets = iptc.getDataSets();
                for (String key : lstDatasets.keySet()) {
                    if (!"Keywords".equals(key)) {
                        List<IPTCDataSet> keywords = iptc.getDataSet(key);
                        col.addAll(keywords);
                    }
                }
                // The old block is stripped first, so the insert below starts from a file with no
                // IPTC; removeIPTC ignores its own errors.
                removeIPTC(sJpgFileIn.getFullname());
            }
        }

        List<IPTCDataSet> keywords = new ArrayList<IPTCDataSet>();
        for (int i = 0; i < item.size(); i++) {
            // 25 is the IPTC keywords tag
            IPTCDataSet iptcKeywords = new IPTCDataSet(25, item.get(i));
            keywords.add(iptcKeywords);
        }

        col.addAll(keywords);
        // When nothing is left to write, the file stays as removeIPTC left it, with no IPTC block,
        // or stays untouched if it had none.
        if (col.size() > 0) {
            File fileIn = new File(sJpgFileIn.getFullname());
            fin = new FileInputStream(sJpgFileIn.getFullname());
            String sFileTmp = sJpgFileIn.getFullname() + ".tmp";
            fout = new FileOutputStream(sFileTmp);
            // Both streams are closed before the delete and rename below, also when the insert
            // fails.
            try {
                Metadata.insertIPTC(fin, fout, col, false);
            } finally {
                fin.close();
                fout.close();
            }

            // The original is deleted first so the temporary file takes over its path.
            fileIn.delete();

            File ftarget = new File(sJpgFileIn.getFullname());
            File ftmp = new File(sFileTmp);
            ftmp.renameTo(ftarget);
        }
    }

    /**
     * Writes a copy of the image without its IPTC block to the ".tmp" path and renames it over the
     * original. Any exception is caught and ignored, so the caller cannot tell whether the block
     * was removed.
     */
    private static void removeIPTC(String fileName) {
        try {
            File fileIn = new File(fileName);
            FileInputStream fin = new FileInputStream(fileName);
            String sFileTmp = fileName + ".tmp";
            FileOutputStream fout = new FileOutputStream(sFileTmp);
            try {
                Metadata.removeMetadata(fin, fout, MetadataType.IPTC);
            } finally {
                fin.close();
                fout.close();
            }

            fileIn.delete();

            File ftarget = new File(fileName);
            File ftmp = new File(sFileTmp);
            ftmp.renameTo(ftarget);

        } catch (Exception e) {
        }
    }

    /**
     * Copies the existing EXIF into a writable output set, or starts an empty set when there is no
     * metadata or no EXIF. It removes any XP keywords field from every directory type listed, adds
     * the new string to the root directory, and rewrites the EXIF losslessly into the ".tmp" file,
     * which then replaces the original.
     */
    public static void rewriteXpKeywords(JpgPicture sJpgFileIn, String keywords) throws Exception {

        File fileIn = new File(sJpgFileIn.getFullname());
        String sFileTmp = sJpgFileIn.getFullname() + ".tmp";
        File fileTmp = new File(sFileTmp);

        TiffOutputSet outputSet = null;

        ImageMetadata meta = Imaging.getMetadata(fileIn);

        if (meta == null) {
            outputSet = new TiffOutputSet();
        } else {

            JpegImageMetadata jpegMetadata = (JpegImageMetadata) meta;
            final TiffImageMetadata exif = jpegMetadata.getExif();
            if (exif == null) {
                outputSet = new TiffOutputSet();
            } else {
                outputSet = exif.getOutputSet();
            }
        }
        // drop any existing XPKeywords field from every directory
        outputSet.removeField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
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

        // directory 0 is the root directory
        TiffOutputDirectory exifDir = outputSet.findDirectory(TiffDirectoryConstants.DIRECTORY_TYPE_ROOT);
        // A file without EXIF has no root directory, so a little-endian one is created to hold the
        // field.
        if (exifDir == null) {
            exifDir = new TiffOutputDirectory(TiffDirectoryConstants.DIRECTORY_TYPE_ROOT, ByteOrder.LITTLE_ENDIAN);
            outputSet.addDirectory(exifDir);
        }
        // The string is added even when it is empty.
        exifDir.add(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS, keywords);

        FileOutputStream fos = null;
        final ExifRewriter rewriter = new ExifRewriter();
        try {
            fos = new FileOutputStream(fileTmp);
            rewriter.updateExifMetadataLossless(fileIn, fos, outputSet);
            fileIn.delete();

            File fin = new File(sJpgFileIn.getFullname());
            File ftmp = new File(sFileTmp);
            ftmp.renameTo(fin);

        } finally {
            if (fos != null) fos.close();
        }
    }


    /**
     * Removes the XP keywords field from one directory type; a directory the set does not contain
     * is skipped.
     */
    private static void removeFieldFromdir(TiffOutputSet outputSet, int dir) {
        final TiffOutputDirectory exifDir = outputSet.findDirectory(dir);
        if (exifDir != null) {
            exifDir.removeField(MicrosoftTagConstants.EXIF_TAG_XPKEYWORDS);
        }
    }

}
