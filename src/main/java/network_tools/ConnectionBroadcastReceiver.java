/*
 * Uses one shared receiver instance, so the object registered at start is the same one
 * unregistered at exit. Every connectivity broadcast makes NetWorkStatusTool check the network
 * again.
 */
package network_tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for ConnectivityManager.CONNECTIVITY_ACTION, registered by the application at start.
 * Each change refreshes the status kept by NetWorkStatusTool.
 */
public class ConnectionBroadcastReceiver extends BroadcastReceiver {

	private static ConnectionBroadcastReceiver instance = new ConnectionBroadcastReceiver();

	public static ConnectionBroadcastReceiver instance() {
		return instance;
	}

	/**
	 * Unregisters the shared receiver; it may already be unregistered (exit can run more than once).
	 */
	public static void unregisterReceiver(Context context) {
		try {
			// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
			// not registered; catching it makes a second exit do nothing.
			context.unregisterReceiver(instance);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetWorkStatusTool.getNetWorkStatusToolInstance().judgeNetWorkStatus();
	}
}
