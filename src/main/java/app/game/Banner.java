/*
 * Keeps a static FIFO of on-screen banners: enqueue adds them, draw renders only the head on each
 * call and counts down its remaining draws, and dismiss drops the head when its key matches.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Banner {
	private ColoredText text;
	private int remaining;
	private int key;
	static Vector queue = new Vector();

	public Banner(String text, int duration, int keyIndex) {
		this.text = new ColoredText(text);
		// Zero becomes -1, which draw never decrements, so the banner stays until it is dismissed
		// or the queue is cleared.
		if (duration == 0) {
			duration = -1;
		}
		this.remaining = duration;

		// Indices 0 to 9 map to the numeric key codes; 10 and 11 store raw codes, and any other
		// index leaves key at 0.
		switch (keyIndex) {
		case 0:
			this.key = Canvas.KEY_NUM0;
			break;
		case 1:
			this.key = Canvas.KEY_NUM1;
			break;
		case 2:
			this.key = Canvas.KEY_NUM2;
			break;
		case 3:
			this.key = Canvas.KEY_NUM3;
			break;
		case 4:
			this.key = Canvas.KEY_NUM4;
			break;
		case 5:
			this.key = Canvas.KEY_NUM5;
			break;
		case 6:
			this.key = Canvas.KEY_NUM6;
			break;
		case 7:
			this.key = Canvas.KEY_NUM7;
			break;
		case 8:
			this.key = Canvas.KEY_NUM8;
			break;
		case 9:
			this.key = Canvas.KEY_NUM9;
			break;
		case 10:
			this.key = 6;
			break;
		case 11:
			this.key = 7;
			break;
		default:
			break;
		}
	}

	public static void show(String text) {
		enqueue(new Banner(text, 20, -1));
	}

	public static void enqueue(Banner banner) {
		// A banner built with duration -2 acts as a clear command: it empties the queue and is not
		// added itself.
		if (banner.remaining == -2) {
			queue.removeAllElements();
		} else {
			queue.addElement(banner);
		}
	}

	public static void draw(Graphics g) {
		if (queue.size() > 0) {
			Banner banner = (Banner) queue.elementAt(0);
			int top = GameUtil.offsetFromBottom(GameCanvas.screenHeight, 70);
			GameUtil.fillRect(g, -4, top - 2,
					GameCanvas.screenWidth + 8,
					GameCanvas.fontSpacing << 1);
			banner.text.draw(g,
					(GameCanvas.screenWidth - banner.text.maxWidth) / 2, top
							+ GameCanvas.fontSpacing / 2);
			if (banner.remaining != -1) {
				banner.remaining--;
			}
			if (banner.remaining == 0) {
				queue.removeElementAt(0);
			}
		}
	}

	/**
	 * Compares the argument with the stored key code, not with the index given to the constructor.
	 */
	public static void dismiss(int keyIndex) {
		if ((queue.size() > 0)
				&& (((Banner) queue.elementAt(0)).key == keyIndex)) {
			queue.removeElementAt(0);
		}
	}
}
