/*
 * Builds the single-choice network dialog from the APN list, saves the confirmed row to
 * preferences and then applies it through DefaultSet.
 */
package common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import mf.KFMinister;
import mf.tools.apn.APNEngine;
import mf.tools.apn.APNInfo;

/**
 * The network setting dialog (dialog id 102): Wi-Fi or one access point. The choice is kept in
 * mf_system_data as login_is_wifi and login_net_set (APN id + 10000), then applied.
 */
public class SetNetwork {

	private static SetNetwork instance = new SetNetwork();

	public static SetNetwork getWifiSetNetworkInstance() {
		return instance;
	}

	public AlertDialog getSetNetworkDialog(final KFMinister mm, final Context context) {
		final APNInfo apInfo = APNEngine.getAPNEngine().getApInfo();
		int size = apInfo.getApSize();
		String[] items = new String[size + 1];
		items[0] = "WLAN";
		boolean isWifi = (Boolean) mm.getPreference("mf_system_data", "login_is_wifi", 0);
		// The stored id carries an offset of 10000, so a saved 10005 is compared as AP id 5. The
		// AP row is preselected only while Wi-Fi is off; otherwise row 0 stays.
		int apId = (Integer) mm.getPreference("mf_system_data", "login_net_set", 1) - 10000;
		//对话框中选中的行，0为WLAN，其后为接入点
		final int[] selected = { 0 };
		for (int i = 0; i < size; i++) {
			items[i + 1] = apInfo.getApTitle()[i];
			if (!isWifi && apInfo.getApId(i) == apId) {
				selected[0] = i + 1;
			}
		}
		return new AlertDialog.Builder(mm.pleaseKing())
				.setTitle("网络设置")
				.setSingleChoiceItems(items, selected[0], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selected[0] = which;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 stores Wi-Fi as true, and choosing WLAN leaves login_net_set at
						// its last AP value. Cancel saves and applies nothing.
						mm.setPreference("mf_system_data", "login_is_wifi", selected[0] == 0);
						if (selected[0] > 0) {
							mm.setPreference("mf_system_data", "login_net_set",
									apInfo.getApId(selected[0] - 1) + 10000);
						}
						// Apply runs after the save because setNetwork reads the stored values.
						apply(mm, context);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	/**
	 * Applies the stored setting: Wi-Fi on, or Wi-Fi off and login_net_set as the default APN
	 * (DefaultSet.setNetwork, which restoring the defaults runs too).
	 */
	public static void apply(KFMinister mm, Context context) {
		DefaultSet.getDefaultSetInstance(mm, context).setNetwork();
	}
}
