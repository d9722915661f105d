package telnetra.wireless.messaging;

import javax.wireless.messaging.Message;

/*
 * Stand-in for a real message connection: sending only waits a moment.
 */
public class MessageConnection {

	/**
	 * Any Message is accepted and nothing is transmitted; the call only blocks the caller for 800
	 * ms.
	 */
	public static void send(Message m) throws Exception{
		Thread.sleep(800);
	}
}
