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
		dir.mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(30, 120, 200));
		g.fillRect(0, 0, width, height);
		g.dispose();
		File file = new File(dir, name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	public static JpgPicture picture(File file) {
		JpgPicture pic = new JpgPicture();
		pic.setPath(file.getParent());
		pic.setName(file.getName());
		return pic;
	}
}
