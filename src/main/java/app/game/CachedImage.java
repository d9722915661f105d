package app.game;

import javax.microedition.lcdui.Image;

/**
 * An image of the cache and the path it was loaded from.
 */
public final class CachedImage {
	Image image;
	String path;

	/**
	 * Keeps the path with the image so both travel as one entry.
	 */
	CachedImage(String path, Image image) {
		this.path = path;
		this.image = image;
	}
}
