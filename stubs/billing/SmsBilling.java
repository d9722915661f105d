package billing;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/*
 * Stand-in for the operator's SMS billing. No network and no charge: it takes the payment SMS and
 * answers "not paid". Only a test may set it to answer "paid". It also makes the message, which the
 * phone host's own SMS connection does not.
 */
public final class SmsBilling {
	private static boolean paid;
	private static TextMessage last;

	/** For tests only: the answer every later payment gets. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** The last SMS the operator took, or null. */
	public static TextMessage last() {
		return last;
	}

	public static TextMessage newMessage(String address, String text) {
		Sms sms = new Sms();
		sms.setAddress(address);
		sms.setPayloadText(text);
		return sms;
	}

	/** Takes the SMS and answers whether it paid. */
	public static boolean answer(javax.wireless.messaging.Message message) {
		last = (TextMessage) message;
		return paid;
	}

	private static final class Sms implements TextMessage {
		private String address;
		private String text;
		private final Date timestamp = new Date();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
