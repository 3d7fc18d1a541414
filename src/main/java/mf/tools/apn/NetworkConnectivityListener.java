/*
 * Turns connectivity broadcasts into plain messages for one handler. The receiver stores the
 * NetworkInfo from the broadcast, then posts an empty message with the chosen what. A flag guards
 * start and stop, so repeated calls register or unregister the receiver only once.
 */
package mf.tools.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Listens for ConnectivityManager.CONNECTIVITY_ACTION and sends the given message to the given
 * handler on each change; getNetworkInfo then gives the network the change was about.
 */
public class NetworkConnectivityListener {
	private Context mContext;
	private Handler mHandler = null;
	private int mWhat;
	private boolean mListening = false;
	private NetworkInfo mNetworkInfo = null;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The info is stored before the message is posted, so the handler reads the network of
			// this change from getNetworkInfo.
			mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Without a handler the change is only stored; setServiceHandler may be called before
			// or after startListening.
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(mWhat));
			}
		}
	};

	public NetworkConnectivityListener(Context context) {
		mContext = context;
	}

	/**
	 * The handler that gets message "what" on each change.
	 */
	public void setServiceHandler(Handler h, int what) {
		mHandler = h;
		mWhat = what;
	}

	public synchronized void startListening() {
		if (!mListening) {
			mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mListening = true;
		}
	}

	public synchronized void stopListening() {
		if (mListening) {
			mContext.unregisterReceiver(mReceiver);
			mListening = false;
		}
	}

	/**
	 * The network of the last change, null before the first one.
	 */
	public NetworkInfo getNetworkInfo() {
		return mNetworkInfo;
	}
}
