/*
 * Turns Wi-Fi on or off through a WifiManager fetched once by WifiAdminInit, and reads the current
 * state through a fresh lookup.
 */
package common;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Singleton that switches Wi-Fi on and off for the network setting.
 */
public class WifiAdmin {

	private static WifiAdmin instance = new WifiAdmin();
	private Context mContext;
	/**
	 * Null until WifiAdminInit runs; OpenWifi and CloseWifi depend on it.
	 */
	private WifiManager mWifiManager;

	public static WifiAdmin getWifiInstance() {
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Gets the WifiManager; call before OpenWifi/CloseWifi.
	 */
	public void WifiAdminInit(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * True when Wi-Fi is switched on.
	 */
	public boolean isWifi(Context context) {
		// Works without WifiAdminInit because it fetches its own manager.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	public void OpenWifi() {
		mWifiManager.setWifiEnabled(true);
	}

	public void CloseWifi() {
		mWifiManager.setWifiEnabled(false);
	}
}
