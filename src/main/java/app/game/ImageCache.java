package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Images loaded once and shared: mode 0 reads the jar, mode 1 the resource pack.
 */
public final class ImageCache {
	/**
	 * Entries are never removed, so an image stays loaded for as long as this cache is reachable.
	 */
	Vector entries = new Vector();

	/**
	 * Linear search; if a path is listed twice, the first entry wins.
	 */
	private int indexOf(String path) {
		for (int i = 0; i < entries.size(); i++) {
			if (((CachedImage) entries.elementAt(i)).path.equals(path)) {
				return i;
			}
		}
		return -1;
	}

	/** The cached image of path, loaded first if needed; null when it can't be read. */
	public final Image load(String path, int mode) {
		int i = indexOf(path);
		if (i != -1) {
			return ((CachedImage) entries.elementAt(i)).image;
		}
		// A failed read is not cached, so each later load of that path reads again.
		Image image = read(path, mode);
		if (image != null) {
			entries.addElement(new CachedImage(path, image));
		}
		return image;
	}

	/**
	 * Loads newPath in place of the entry of oldPath and returns that entry's index, or -1 when
	 * oldPath is not cached or newPath can't be read.
	 */
	public final int replace(String oldPath, String newPath) {
		int i = indexOf(oldPath);
		Image image;
		// The new image is always read with mode 0, whatever mode the old entry came from. When
		// the read fails, the old path and image are kept.
		if (i == -1 || (image = read(newPath, 0)) == null) {
			return -1;
		}
		CachedImage entry = (CachedImage) entries.elementAt(i);
		// The entry keeps its index, so anyone holding that index now gets the new image.
		entry.path = newPath;
		entry.image = image;
		return i;
	}

	private static Image read(String path, int mode) {
		byte[] data = GameUtil.readData(path, mode);
		if (data == null) {
			return null;
		}
		// Only missing data gives null. Data that is present but not a readable image makes
		// createImage throw.
		return Image.createImage(data, 0, data.length);
	}
}
