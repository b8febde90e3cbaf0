/*
 * Writes keywords into small JPEGs with MetadataHelper.saveXPKeywords and reads them back from the
 * XP keywords tag and from the IPTC block. In the IPTC block, readAllIPTCTags yields "Name: value"
 * lines, with several values joined by ";". The other tests check three things: a second save
 * replaces the keywords while foreign IPTC records stay, an empty list removes them without
 * breaking the image, and an EXIF orientation is read and turned into degrees. Each test works in
 * its own temporary folder.
 */
package com.pelberio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelberio.bean.JpgPicture;
import com.pelberio.testutil.TestPhotos;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcBlock;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcTypes;
import org.apache.commons.imaging.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class MetadataHelperTest {

	/**
	 * JUnit creates this folder before each test and deletes it after, so files never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedKeywordsAreReadBackFromXpKeywordsAndIptc() throws Exception {
		File file = TestPhotos.jpeg(tmp.getRoot(), "a.jpg", 64, 48);
		JpgPicture pic = TestPhotos.picture(file);

		// One call is expected to fill both the XP tag and the IPTC Keywords record.
		MetadataHelper.saveXPKeywords(pic, new ArrayList<String>(Arrays.asList("sea", "sky")));

		assertEquals(Arrays.asList("sea", "sky"), MetadataHelper.readXPXpKeywords(file.getPath()));
		assertEquals(Collections.singletonList("Keywords: sea;sky"), MetadataHelper.readAllIPTCTags(pic, null));
	}

	@Test
	public void savingAgainReplacesKeywordsAndKeepsOtherIptcData() throws Exception {
		File plain = TestPhotos.jpeg(tmp.getRoot(), "plain.jpg", 64, 48);
		File file = new File(tmp.getRoot(), "b.jpg");
		// A City record is written with Commons Imaging before any keyword, so the test can see
		// whether saving keeps records it did not make.
		List<IptcRecord> records = Collections.singletonList(new IptcRecord(IptcTypes.CITY, "Harbour"));
		try (OutputStream out = new FileOutputStream(file)) {
			new JpegIptcRewriter().writeIPTC(plain, out, new PhotoshopApp13Data(records, new ArrayList<IptcBlock>()));
		}
		JpgPicture pic = TestPhotos.picture(file);

		MetadataHelper.saveXPKeywords(pic, new ArrayList<String>(Arrays.asList("sea", "sky")));
		// The second save must replace "sea" and "sky" with "boat", not add to them.
		MetadataHelper.saveXPKeywords(pic, new ArrayList<String>(Arrays.asList("boat")));

		assertEquals(Arrays.asList("boat"), MetadataHelper.readXPXpKeywords(file.getPath()));
		List<String> iptc = MetadataHelper.readAllIPTCTags(pic, null);
		// The lines are sorted so the order in which records come back is not checked.
		Collections.sort(iptc);
		assertEquals(Arrays.asList("City: Harbour", "Keywords: boat"), iptc);
		// Saving must leave no file named after the photo plus ".tmp" behind.
		assertTrue(!new File(file.getPath() + ".tmp").exists());
	}

	@Test
	public void savingNoKeywordLeavesNoneAndTheImageStillDecodes() throws Exception {
		File file = TestPhotos.jpeg(tmp.getRoot(), "c.jpg", 64, 48);
		JpgPicture pic = TestPhotos.picture(file);
		MetadataHelper.saveXPKeywords(pic, new ArrayList<String>(Arrays.asList("sea")));

		// Saving an empty list after one keyword was saved must leave no keyword in either place.
		MetadataHelper.saveXPKeywords(pic, new ArrayList<String>());

		List<String> xp = MetadataHelper.readXPXpKeywords(file.getPath());
		// Either null or an empty list counts as no keyword.
		assertTrue(xp == null || xp.isEmpty());
		assertTrue(MetadataHelper.readAllIPTCTags(pic, null).isEmpty());
		// Decoding with ImageIO at the original 64 by 48 shows the rewrite left a readable JPEG.
		BufferedImage image = ImageIO.read(file);
		assertEquals(64, image.getWidth());
		assertEquals(48, image.getHeight());
	}

	@Test
	public void orientationSixIsReadAndTurnsNinetyDegrees() throws Exception {
		File plain = TestPhotos.jpeg(tmp.getRoot(), "plain.jpg", 64, 48);
		File file = new File(tmp.getRoot(), "d.jpg");
		TiffOutputSet set = new TiffOutputSet();
		// Orientation 6 is stored as a TIFF short in the root directory and written losslessly
		// into a copy of the plain photo.
		set.getOrCreateRootDirectory().add(TiffTagConstants.TIFF_TAG_ORIENTATION, (short) 6);
		try (OutputStream out = new FileOutputStream(file)) {
			new ExifRewriter().updateExifMetadataLossless(Files.readAllBytes(plain.toPath()), out, set);
		}

		int orientation = MetadataHelper.readTagOrientation(file);

		assertEquals(6, orientation);
		// 6 must map to a quarter turn, 90 degrees.
		assertEquals(90, MetadataHelper.getRotationDegree(orientation));
	}
}
