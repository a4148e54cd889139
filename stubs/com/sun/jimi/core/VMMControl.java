/*
 * Stand-in for com.sun.jimi.core.VMMControl, the disk cache settings of an image library that no
 * registry serves. It hands the cache folder on to javax.imageio.
 */
package com.sun.jimi.core;

import java.io.File;

import javax.imageio.ImageIO;

public class VMMControl {

	public static void setDirectory(File dir) {
		ImageIO.setCacheDirectory(dir);
	}

	/** ImageIO caches every stream it can't seek, whatever its size: there is no threshold. */
	public static void setVMMThreshold(int threshold) {
	}
}
