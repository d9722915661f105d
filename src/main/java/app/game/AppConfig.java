package app.game;

/**
 * Settings of this build and the state of the SMS payment.
 */
public final class AppConfig {
	/** Set by Callback: whether the last payment went through. */
	static boolean loginDone;
	/** True while a payment waits for its answer. */
	static boolean loading;

	static String linkText = "Thêm trò chơi";
	static String linkUrl = "http://localhost/";
	/**
	 * Address and body of the payment message that pay() builds and sends.
	 */
	static String smsNumber = "sms://8785";
	static String smsText = "NAP GAME";

	public static String getLinkText() {
		return linkText;
	}
}
