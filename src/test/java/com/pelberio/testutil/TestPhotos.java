/*
 * Makes the photos the tests use. jpeg writes a solid-coloured JPEG, picture wraps a file as a
 * JpgPicture, orient rewrites the file's EXIF orientation, and openFiles counts the file
 * descriptors the JVM holds.
 */
package com.pelberio.testutil;

import com.pelberio.bean.JpgPicture;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Test photos: small JPEGs written with javax.imageio.
 */
public class TestPhotos {

	public static File jpeg(File dir, String name, int width, int height) throws IOException {
		// Creates missing parent folders such as DCIM/Camera; a folder that already exists is
		// fine.
		dir.mkdirs();
		// The image is RGB without alpha, a type the ImageIO JPEG writer can encode.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(30, 120, 200));
		g.fillRect(0, 0, width, height);
		g.dispose();
		File file = new File(dir, name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** The number of files this process holds open. */
	public static long openFiles() {
		// This cast holds only on Unix-like JVMs; elsewhere the bean has another type.
		return ((com.sun.management.UnixOperatingSystemMXBean) java.lang.management.ManagementFactory.getOperatingSystemMXBean())
				.getOpenFileDescriptorCount();
	}

	public static JpgPicture picture(File file) {
		JpgPicture pic = new JpgPicture();
		// The path holds the folder and the name holds the file name, so together they point back
		// to the file.
		pic.setPath(file.getParent());
		pic.setName(file.getName());
		return pic;
	}

	/** Writes the EXIF orientation tag (6: turned a quarter to the right) into the photo. */
	public static File orient(File file, int orientation) throws Exception {
		org.apache.commons.imaging.formats.tiff.write.TiffOutputSet set = new org.apache.commons.imaging.formats.tiff.write.TiffOutputSet();
		set.getOrCreateRootDirectory().add(org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants.TIFF_TAG_ORIENTATION, (short) orientation);
		// The file is read in full first because opening the output stream on the same file
		// empties it.
		byte[] plain = java.nio.file.Files.readAllBytes(file.toPath());
		try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
			new org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter().updateExifMetadataLossless(plain, out, set);
		}
		return file;
	}
}
