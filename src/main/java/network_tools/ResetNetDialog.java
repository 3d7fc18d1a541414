/*
 * Builds the no-network dialog on the KFMinister's page. One button leaves for the system wireless
 * settings and relies on the page to react to the returned request code; the other runs the
 * caller's retry listener.
 */
package network_tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import mf.K;
import mf.KFMinister;

/**
 * Offer shown when there is no network: open the system wireless settings, or retry.
 */
public class ResetNetDialog {

	private static final String MSG = "网络连接不可用，请设置网络";

	/**
	 * Offer with "设置" and "取消".
	 */
	public static void selectSetNetwork(KFMinister m) {
		// Cancelable, with no retry listener, so 取消 only closes the dialog.
		selectSetNetwork(m, "设置", "取消", true, null);
	}

	/**
	 * "setText" opens the wireless settings for result K.RESULTCODE_ACTION_WIRELESS_SETTINGS, which
	 * the page receives in onActivityResult; "retryText" runs onRetry (null just closes).
	 */
	public static void selectSetNetwork(final KFMinister m, String setText, String retryText,
			boolean cancelable, DialogInterface.OnClickListener onRetry) {
		new AlertDialog.Builder(m.pleaseKing())
				.setMessage(MSG)
				.setCancelable(cancelable)
				.setPositiveButton(setText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closed first, so the dialog is not still open on the page when the
						// settings screen returns.
						dialog.dismiss();
						m.pleaseKing().startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS),
								K.RESULTCODE_ACTION_WIRELESS_SETTINGS);
					}
				})
				.setNegativeButton(retryText, onRetry)
				.show();
	}
}
