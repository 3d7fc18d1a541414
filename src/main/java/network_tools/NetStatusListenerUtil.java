/*
 * Forwards connection-step events to at most one registered listener, turning the caller's
 * parallel key and value arrays into a new map for each event; with no listener set, the event is
 * dropped.
 */
package network_tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one listener that is told the connection steps.
 */
public class NetStatusListenerUtil {

	private static NetStatusListener listener = null;

	/**
	 * Sets the listener; null removes it.
	 */
	public static void setNetStatusListener(NetStatusListener l) {
		listener = l;
	}

	/**
	 * Tells the listener, if any, that a step is reached. keys and values are parallel arrays
	 * (either may be null) and become the listener's map.
	 */
	public static void onStatus(NetStatusListener.NetStatus status, int[] keys, String[] values) {
		// Read once into a local, so the null check and the call use the same listener even if it
		// is replaced meanwhile.
		NetStatusListener l = listener;
		if (l == null) {
			return;
		}
		Map<Integer, String> map = new HashMap<Integer, String>();
		if (keys != null && values != null) {
			// Stops at the shorter array; a repeated key keeps its last value.
			for (int i = 0; i < keys.length && i < values.length; i++) {
				map.put(keys[i], values[i]);
			}
		}
		l.onStatus(status, map);
	}
}
