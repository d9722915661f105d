/*
 * Turns markup text into wrapped lines with a color for each visible character, and draws them
 * glyph by glyph, optionally scrolling inside a clip. A '{' plus a selector whose offset from '0'
 * is a palette index opens a run, '}' closes it, and '|' or a backslash breaks lines. layout takes
 * colors from the raw markup and lines from the stripped text, so both passes must drop the same
 * characters.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ColoredText {
	String[] lines;
	int[][] colors;
	int maxWidth;
	int height;
	private int clipWidth;
	private int clipHeight;
	private boolean scrolling = false;
	private int scrollSpeed = 2;
	private int scrollOffset;
	private int scrollTicks;
	private int defaultColor = 0xFFFFFF;

	// '{' followed by a palette digit opens a colored run, '}' closes it
	static char[] markers = { '{', '}', '\t' };
	static int[] palette = { 16739328, 851712, 16773120, 16773120, 16711680,
			15395559, 9551817, 9469116, 16646383, 16691200, 7863838, 11693054,
			6804973, 11439787, 13875617, 6672368, 16247808, 9803157, 15395559,
			9551817, 9469116, 16691200, 16711890 };

	public ColoredText(String text) {
		layout(text, 9999, defaultColor);
	}

	public ColoredText(String text, int maxWidth) {
		layout(text, maxWidth, defaultColor);
	}

	private void layout(String text, int maxWidth, int color) {
		if ((text != null) && (text.indexOf("\\") != -1)) {
			text = text.replace('\\', '|');
		}
		int[] flat = buildColors(text, color);
		lines = GameUtil.splitLines(normalizeMarkers(text), maxWidth, '|');
		colors = new int[lines.length][];
		int i = 0;
		int emptyTail = 0;
		boolean countingEmpty = true;

		// flat is read with one running index across all lines, so the i-th visible character gets
		// the i-th computed color.
		for (int li = 0; li < lines.length; li++) {
			colors[li] = new int[lines[li].length()];
			for (int ci = 0; ci < lines[li].length(); ci++) {
				colors[li][ci] = flat[i];
				i++;
			}
			if (this.maxWidth < GameUtil.textWidth(lines[li])) {
				this.maxWidth = GameUtil.textWidth(lines[li]);
			}

			// Walks lines from the end in step with li and stops counting at the first non-empty
			// one, so only trailing empty lines leave height; three lines with an empty last one
			// give two rows.
			if ((lines[(lines.length - 1 - li)].length() == 0) && countingEmpty) {
				emptyTail++;
			} else {
				countingEmpty = false;
			}
			height += GameCanvas.fontSpacing;
		}

		height -= GameCanvas.fontSpacing * emptyTail;
		if (height <= 0) {
			height = GameCanvas.fontSpacing;
		}

		scrollOffset = 0;
		scrollTicks = 0;
	}

	public final void draw(Graphics g, int x, int y) {
		if (scrolling) {
			g.setClip(x, y, clipWidth + (GameCanvas.charWidth << 1), clipHeight);
		}

		for (int li = 0; li < lines.length; li++) {
			if (li < lines.length) {
				int dx = 0;
				for (int ci = 0; ci < lines[li].length(); ci++) {
					char ch = lines[li].charAt(ci);
					if (colors != null) {
						g.setColor(colors[li][ci]);
					}
					GameUtil.drawChar(g, ch, x + dx, y + li
							* GameCanvas.fontSpacing + scrollOffset, 0);
					dx += GameUtil.charWidth(ch);
				}
			}
		}

		if (scrolling) {
			scrollTicks++;
			// The first ten draws hold still; after that the lines rise by scrollSpeed each draw
			// until the text is fully above the top plus one character width, when both counters
			// reset and the pause repeats.
			if (scrollTicks > 10) {
				scrollOffset -= scrollSpeed;
				if (scrollOffset < -(height + GameCanvas.fontCharWidth)) {
					scrollOffset = 0;
					scrollTicks = 0;
				}
			}
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	public final void enableScroll(boolean enabled, int width, int height) {
		boolean canScroll = false;
		if (lines != null) {
			int emptyTail = 0;
			// Stops at index 1, so the first line is never counted as trailing.
			for (int i = lines.length - 1; (i > 0) && (lines[i].length() == 0); i--) {
				emptyTail++;
			}
			// Scrolling is switched on only when the requested area is no taller than the
			// non-empty rows.
			if (height <= ((lines.length - emptyTail) * GameCanvas.fontSpacing)) {
				canScroll = true;
			}
		}
		if (canScroll) {
			scrolling = true;
			clipWidth = width;
			clipHeight = height;
		}
	}

	public static String[] split(String text, int maxWidth) {
		return GameUtil.wrapText(normalizeMarkers(text), maxWidth);
	}

	public static int[] parseColors(String text) {
		return buildColors(text, 0xFFFFFF);
	}

	// Strips the color markup, leaving only the visible characters
	private static String normalizeMarkers(String text) {
		char[] arr = text.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			if ((arr[i] == markers[0]) || (arr[i] == markers[1])) {
				if (arr[i] == markers[0]) {
					int idx = arr[i + 1] - '0';
					if ((idx >= 0) && (idx < palette.length)) {
						// The selector is turned into a tab so that it is removed along with the
						// markers.
						arr[i + 1] = markers[2];
					}
				}
			}
		}
		String result = new String(arr);
		for (int i = 0; i < markers.length; i++) {
			result = GameUtil.replaceChar(result, markers[i]);
		}
		return result;
	}

	// Computes a color for each visible character from the markup pairs
	private static int[] buildColors(String text, int defaultColor) {
		Vector<int[]> marks = new Vector<int[]>();
		int[] colors = new int[text.length()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = defaultColor;
		}
		int separators = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '|') {
				separators++;
			}
			if ((text.charAt(i) == markers[0]) || (text.charAt(i) == markers[1])) {
				int cidx = -1;
				if (text.charAt(i) == markers[0]) {
					int idx = text.charAt(i + 1) - '0';
					if ((idx >= 0) && (idx < palette.length)) {
						cidx = idx;
					}
				}
				marks.addElement(new int[] { i - separators, cidx });
			}
		}

		// With an odd number of markers, every character keeps the default color.
		if (marks.size() % 2 == 0) {
			int a = 0;
			for (int p = 0; p < marks.size(); p += 2) {
				int[] m1 = (int[]) marks.elementAt(p);
				int[] m2 = (int[]) marks.elementAt(p + 1);
				int b = 0;
				if ((m1[1] >= 0) && (m1[1] < palette.length)) {
					b = 1;
					a++;
				}
				// Each earlier pair removed its two markers (p) plus earlier selectors (a - b).
				// For x{1a}{3b} the marks are (1,1),(4,-1),(5,3),(8,-1); the first pair gives from
				// 1, to 2, coloring visible 'a'; the second gives from 5-2-2+1=2, to 3, coloring
				// 'b'.
				int from = m1[0] - p - a + b;
				int to = from + m2[0] - m1[0] - 1 - b;
				for (int i = from; i < to; i++) {
					if (m1[1] >= 0) {
						if (m1[1] >= palette.length) {
							m1[1] = 0;
						}
						colors[i] = palette[m1[1]];
					} else {
						// A '{' without a valid selector, or a pair opened by '}', uses
						// palette[0], and the character after it stays visible.
						colors[i] = palette[0];
					}
				}
			}
		}
		return colors;
	}
}
