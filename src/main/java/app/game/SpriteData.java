package app.game;

import java.util.Vector;

/**
 * The data of an .act file: images, the parts cut from them, frames built of parts and scene
 * elements, and sequences of frames.
 */
public class SpriteData {
	String[] imageNames;
	Bounds[] parts;
	Frame[] frames;
	Sequence[] sequences;
	/** The file's "met" line, a free note on where the data came from. */
	String meta;

	/**
	 * One frame of the file.
	 */
	static final class Frame {
		/** part, x, y, transform of each placed part */
		short[][] placements;
		/**
		 * Scene elements, such as the text elements a menu fills in.
		 */
		Vector elements = new Vector();
		Bounds hitBox = new Bounds();
		Bounds collisionBox = new Bounds();
	}

	static final class Sequence {
		/**
		 * Indices into frames, played in order.
		 */
		int[] frameIds;
	}
}
