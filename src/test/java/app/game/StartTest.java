package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void firstMenuHoldsItsChoices() throws Exception {
		startGame();
		assertNotNull(XMidlet.canvas);
		assertArrayEquals(new String[] { "Vào trò chơi", "Trợ giúp", "Thoát" }, PageMenu.current().items);
		System.out.println("screen " + GameCanvas.screenWidth + "x" + GameCanvas.screenHeight + " font " + GameCanvas.fontCharWidth);
	}
}
