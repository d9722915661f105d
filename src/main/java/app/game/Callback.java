/*
 * Stores the login result in AppConfig, clears its loading flag and logs which outcome arrived.
 */
package app.game;

public final class Callback {
	public final void onResult(boolean success) {
		AppConfig.loginDone = success;
		AppConfig.loading = false;

		if (success) {
			System.out.println("callback----- trả thành công");
		} else {
			System.out.println("callback----- không hoàn thành trả");
		}
	}
}
