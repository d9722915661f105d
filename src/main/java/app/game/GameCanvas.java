package app.game;

import javax.microedition.lcdui.Font;

/**
 * Screen and font measures, set from the canvas and its font at start.
 */
public final class GameCanvas {
	static int screenWidth;
	static int screenHeight;
	static Font font;
	/** line height */
	static int fontSpacing;
	/** glyph height */
	static int fontCharWidth;
	static int charWidth;

	static void init(int width, int height, Font f) {
		screenWidth = width;
		screenHeight = height;
		font = f;
		fontCharWidth = f.getHeight();
		// Two pixels of gap between lines, e.g. 14 for a 12-pixel font.
		fontSpacing = fontCharWidth + 2;
		// The width of 'W', used as a wide glyph.
		charWidth = f.charWidth('W');
	}
}
