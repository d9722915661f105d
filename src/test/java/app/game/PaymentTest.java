/*
 * Runs a payment from main-scene entry 42 and checks both answers SmsBilling can give, together
 * with the SMS it recorded.
 */
package app.game;

import static org.junit.Assert.*;

import org.junit.Test;

import billing.SmsBilling;

/** A payment sends its SMS while a wait text shows; the operator's answer reaches Callback. */
public class PaymentTest extends GameTestBase {

	/**
	 * While AppConfig.loading is set, input is held, so RIGHT leaves the pointer on 42. The helper
	 * then polls until loading clears.
	 */
	private static void pay() throws Exception {
		PageMenu main = mainScene();
		openEntry(42);
		assertTrue("the wait text shows", AppConfig.loading);
		press(RIGHT);
		assertEquals("keys wait for the answer", 42, main.selectedIndex);
		waitFor("the answer comes", new Check() {
			public boolean done() {
				return !AppConfig.loading;
			}
		});
		assertFalse(GameUtil.inputLocked);
	}

	@Test
	public void aPaymentEndsUnpaid() throws Exception {
		pay();
		assertFalse(AppConfig.loginDone);
		assertEquals("Thanh toán không thành công", lastNotice());
		assertEquals(AppConfig.smsNumber, SmsBilling.last().getAddress());
		assertEquals(AppConfig.smsText, SmsBilling.last().getPayloadText());
	}

	@Test
	public void aStandInSetToPaidAnswersPaid() throws Exception {
		SmsBilling.setPaid(true);
		pay();
		assertTrue(AppConfig.loginDone);
		// The paid flag is static, so it is reset here to keep it from carrying into later tests.
		SmsBilling.setPaid(false);
	}
}
