/*
 * Game entry point: keeps static handles to the MIDlet, its display and the canvas; startApp
 * clears the pause flag and builds the canvas and display only once, so resuming reuses them;
 * openLink uses the stored instance.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class XMidlet extends MIDlet {

    public static XMidlet instance;
    public static Display display;
    public static GameUtil canvas;

    public XMidlet() {
        instance = this;
    }

    public void startApp() {
        GameUtil.gamePaused = false;
        if (canvas == null) {
            canvas = new GameUtil();
        }
        if (display == null) {
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
        }
    }

    public void pauseApp() {
        GameUtil.onPause();
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void openLink(String link) {
        try {
            // A failed request is printed and swallowed, so the caller gets no error.
            instance.platformRequest(link);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
