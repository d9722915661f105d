/*
 * Checks that element 43 of the main scene shows the configured link text in its markup, and that
 * opening it passes the URL to the phone host. A message listener records each title and text it
 * is shown, and the test reads that record.
 */
package app.game;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The "LK" label shows the link's text; choosing it hands the link to the phone. */
public class LinkTest extends GameTestBase {

	@Test
	public void theLinkLabelShowsItsTextAndOpensTheLink() throws Exception {
		final Vector handed = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				handed.addElement(title + " " + text);
			}
		});
		PageMenu main = mainScene();
		screen();
		assertEquals("{4" + AppConfig.getLinkText() + "}", element(main, 43).text);
		openEntry(43);
		waitFor("the phone is handed the link", new Check() {
			public boolean done() {
				// Checked through waitFor rather than at once, because the message need not have
				// arrived when openEntry returns.
				return handed.toString().contains(AppConfig.linkUrl);
			}
		});
	}
}
