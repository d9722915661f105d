/*
 * Holds the one shown dialog in the static current field, which show sets, key advances and
 * GameUtil.paint draws. The constructor breaks the text into TypeText lines, each with its slice
 * of the per-character colors.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A titled box whose text is typed out line by line; a key finishes the typing, the next closes it.
 */
public final class Dialog {
	static Dialog current;
	private String title;
	private TypeText[] lines;
	private int width;

	public Dialog(String title, String text, int width) {
		this.title = title;
		this.width = width;
		String[] split = ColoredText.split(text, width);
		int[] colors = ColoredText.parseColors(text);
		lines = new TypeText[split.length];
		// at walks the color array, so each line takes the next entries in order: lines of 5 and 3
		// characters take colors 0-4 and 5-7.
		int at = 0;
		for (int i = 0; i < split.length; i++) {
			int[] lineColors = new int[split[i].length()];
			System.arraycopy(colors, at, lineColors, 0, lineColors.length);
			at += lineColors.length;
			lines[i] = new TypeText(split[i], lineColors);
		}
	}

	public static void show(Dialog dialog) {
		current = dialog;
	}

	static void key() {
		// From the first unfinished line on, every line is finished and the dialog stays open;
		// only once all are done does current become null.
		for (int i = 0; i < current.lines.length; i++) {
			if (!current.lines[i].done) {
				for (; i < current.lines.length; i++) {
					current.lines[i].finish();
				}
				return;
			}
		}
		current = null;
	}

	void draw(Graphics g) {
		// a title wider than the box wraps as the text does
		String[] head = GameUtil.wrapText(title, width);
		int h = (lines.length + head.length) * GameCanvas.fontSpacing;
		int x = (GameCanvas.screenWidth - width) / 2;
		int y = GameUtil.max((GameCanvas.screenHeight - h) / 2, 4);
		GameUtil.drawPanel(g, x - 4, y - 4, width + 8, h + 8);
		g.setColor(0xFFF000);
		for (int i = 0; i < head.length; i++) {
			GameUtil.drawText(g, head[i], x + (width - GameUtil.textWidth(head[i])) / 2, y + i * GameCanvas.fontSpacing, 0);
		}
		// Drawing stops after the first unfinished line, so lines appear one after another.
		for (int i = 0; i < lines.length; i++) {
			lines[i].draw(g, x, y + (i + head.length) * GameCanvas.fontSpacing);
			if (!lines[i].done) {
				break;
			}
		}
	}
}
