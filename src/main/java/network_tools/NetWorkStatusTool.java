/*
 * Wraps APNEngine.checkNet for the app. One shared instance holds the context and remembers the
 * last result, while the proxy host and port are read straight from APNInfo's static fields, which
 * every check rewrites. Call setContext before judgeNetWorkStatus, since the stored context is
 * what gets checked. showCurrentAPN runs its own check and builds a dialog text from the active
 * network and those fields.
 */
package network_tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mf.KFMinister;
import mf.tools.apn.APNEngine;
import mf.tools.apn.APNInfo;

/**
 * Network status and proxy of the device. The check is APNEngine.checkNet, which also keeps the
 * proxy in APNInfo.PROXY_HOST/PROXY_PORT: none on Wi-Fi, the system default proxy
 * (android.net.Proxy, i.e. http.proxyHost/http.proxyPort) on a mobile network.
 */
public class NetWorkStatusTool {

	private static NetWorkStatusTool instance = new NetWorkStatusTool();
	private Context mContext = null;
	//最近一次检查的结果
	private boolean netStatus = false;

	public static NetWorkStatusTool getNetWorkStatusToolInstance() {
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Checks the network now and keeps the result; also refreshes the proxy returned by
	 * getDefaultHost/getDefaultPort.
	 */
	public boolean judgeNetWorkStatus() {
		netStatus = APNEngine.checkNet(mContext);
		return netStatus;
	}

	/**
	 * The result of the last check, without checking again.
	 */
	public boolean readNetWorkStatus() {
		// Stays false until judgeNetWorkStatus has run once; checks made by showCurrentAPN do not
		// update it.
		return netStatus;
	}

	/**
	 * Proxy host found by the last check, null when there is none.
	 */
	public String getDefaultHost() {
		return APNInfo.PROXY_HOST;
	}

	/**
	 * Proxy port found by the last check, -1 when there is none.
	 */
	public int getDefaultPort() {
		return APNInfo.PROXY_PORT;
	}

	/**
	 * Shows the current network, access point and proxy; onOk is the only button.
	 */
	public static void showCurrentAPN(KFMinister mm, String title, DialogInterface.OnClickListener onOk) {
		Context context = mm.pleaseKing();
		String msg;
		// This check also refreshes APNInfo's proxy for the message below, so getDefaultHost and
		// getDefaultPort see the new value too.
		if (APNEngine.checkNet(context)) {
			NetworkInfo info = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// A null extra info shows as empty text; no proxy host shows 无, otherwise host and
			// port joined with a colon.
			msg = String.format("网络类型:%s\n接入点:%s\n代理:%s", info.getTypeName(),
					info.getExtraInfo() == null ? "" : info.getExtraInfo(),
					APNInfo.PROXY_HOST == null ? "无" : APNInfo.PROXY_HOST + ":" + APNInfo.PROXY_PORT);
		} else {
			msg = "当前没有可用的网络连接";
		}
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, onOk)
				.show();
	}
}
