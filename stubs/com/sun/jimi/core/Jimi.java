/*
 * Stand-in for com.sun.jimi.core.Jimi, an image library that no registry serves. It has only the
 * members that us.quadenia.util.ImageUtils calls and hands the decoding on to javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class Jimi {

	/** ImageIO takes no decoding flags, so there is nothing to set. */
	public static void setDefaultFlags(int flags) {
	}

	/**
	 * @return the decoded image, or null when the stream holds no image that ImageIO can read
	 */
	public static Image getImage(InputStream is) {
		return read(is);
	}

	/**
	 * @return a producer of the image read from the stream, or null when it can't be read
	 */
	public static ImageProducer getImageProducer(InputStream is, int flags) {
		BufferedImage img = read(is);
		return img == null ? null : img.getSource();
	}

	/**
	 * @return a producer of the image read from the file, or null when it can't be read
	 */
	public static ImageProducer getImageProducer(String file, int flags) {
		try {
			BufferedImage img = ImageIO.read(new File(file));
			return img == null ? null : img.getSource();
		} catch (Exception e) {
			return null;
		}
	}

	private static BufferedImage read(InputStream is) {
		try {
			return ImageIO.read(is);
		} catch (Exception e) {
			return null;
		}
	}
}
