/*
 * Runs two kinds of timers for the pages of one process: a repeating heartbeat for the one focused
 * page, and a one-shot timeout for each registered request. All state is changed only in
 * handleMessage, on the service's looper, so the list and the focused messenger need no locks.
 * Pages register themselves and their requests by message, cancel or stop them when they leave,
 * and MSG_ON_CLOSE ends the service.
 */
package mf.cradle;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import mf.K;

/**
 * Bound by every King page (in the same process: Message.obj carries a RequestInfo). It sends
 * the heartbeat (510) to the focused page every K.HEART_RATE seconds and a timeout (555) to a
 * request still registered after K.CONNECT_TIMEOUT seconds. The template is
 * iact.IactSysService.
 */
public class Empress extends Service {

	/** The page registered by 502; it gets the heartbeat. */
	private Messenger mFocused;
	/** Requests in flight, registered by 503. */
	private final ArrayList<Net> mNets = new ArrayList<Net>();
	/**
	 * The handler's own delayed messages are the timers, and they run on the looper of the thread
	 * that built the service.
	 */
	private final Handler mHandler = new EmpressHandler();
	private final Messenger mMessenger = new Messenger(mHandler);

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// Without this, pending heartbeat and timeout messages could still fire after the service
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** A registered request: its NetHandler messenger and the PoleMessenger creation time. */
	private static class Net {
		final Messenger messenger;
		final long when;

		Net(Messenger m, long w) {
			messenger = m;
			when = w;
		}
	}

	private Net findNet(Message msg) {
		long when = msg.getData().getLong("when");
		for (Net n : mNets) {
			// Both the creation time and the messenger must match, because two endpoints made in
			// the same millisecond share a when but not a messenger.
			if (n.when == when && n.messenger.equals(msg.replyTo)) {
				return n;
			}
		}
		return null;
	}

	private void send(Messenger target, int what) {
		try {
			target.send(Message.obtain(null, what));
		} catch (RemoteException e) {
			Log.e("Empress", "send " + what, e);
		}
	}

	/** Forwards 507/509 to every request in flight. */
	private void sendToNets(int what) {
		for (Net n : mNets) {
			send(n.messenger, what);
		}
	}

	/** Drops every request with its timeout. */
	private void clearNets() {
		mNets.clear();
		mHandler.removeMessages(K.MSG_ON_TIMEOUT);
	}

	private class EmpressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Net net;
			switch (msg.what) {
			// The focused page; the heartbeat restarts for it.
			case K.MSG_ON_ADD_SINGLE:
				mFocused = msg.replyTo;
				removeMessages(K.MSG_ON_HEARTBEAT);
				// Removing the pending heartbeat first keeps a single timer, however many 502
				// messages arrive.
				sendEmptyMessageDelayed(K.MSG_ON_HEARTBEAT, K.HEART_RATE * 1000);
				break;
			// Own timer: one heartbeat to the focused page.
			case K.MSG_ON_HEARTBEAT:
				// With no focused page the timer is not re-armed, so the heartbeat stays stopped
				// until the next MSG_ON_ADD_SINGLE.
				if (mFocused != null) {
					send(mFocused, K.MSG_ON_HEARTBEAT);
					sendEmptyMessageDelayed(K.MSG_ON_HEARTBEAT, K.HEART_RATE * 1000);
				}
				break;
			// A request started; setEmpress may send one again, so it is added only once.
			case K.MSG_ON_ADD_MULTI:
				if (findNet(msg) == null) {
					net = new Net(msg.replyTo, msg.getData().getLong("when"));
					mNets.add(net);
					// The Net itself is the message's obj, so MSG_ON_DEL_ONE can remove exactly
					// this timeout by identity.
					sendMessageDelayed(obtainMessage(K.MSG_ON_TIMEOUT, net), K.CONNECT_TIMEOUT * 1000);
				}
				break;
			// Own timer: the request is still registered, so it timed out.
			case K.MSG_ON_TIMEOUT:
				// remove returns false when MSG_ON_DEL_ONE or a clear has already dropped the
				// request, so a late timer sends nothing.
				if (mNets.remove(msg.obj)) {
					send(((Net) msg.obj).messenger, K.MSG_ON_TIMEOUT);
				}
				break;
			// The request ended.
			case K.MSG_ON_DEL_ONE:
				net = findNet(msg);
				if (net != null) {
					mNets.remove(net);
					removeMessages(K.MSG_ON_TIMEOUT, net);
				}
				break;
			case K.MSG_ON_DEL_TYPE:
				// arg1 is the endpoint type from PoleMessenger.send. The page type stops the
				// heartbeat, and any other type drops every request.
				if (msg.arg1 == K.MESSENGER_UI) {
					mFocused = null;
					removeMessages(K.MSG_ON_HEARTBEAT);
				} else {
					clearNets();
				}
				break;
			// The page leaves (send or finish): its requests are cancelled and the heartbeat
			// waits for the next 502.
			case K.MSG_ON_CANCEL:
				// The requests are told before the list is cleared; in the other order none of
				// them would get the cancel.
				sendToNets(K.MSG_ON_CANCEL);
				clearNets();
				removeMessages(K.MSG_ON_HEARTBEAT);
				break;
			// loseFocus. It also comes from King.onDestroy, after the next page has sent 502,
			// so it does not stop the heartbeat (507 has done that for the leaving page).
			case K.MSG_ON_STOP:
				sendToNets(K.MSG_ON_STOP);
				break;
			// exit
			case K.MSG_ON_CLOSE:
				mFocused = null;
				mNets.clear();
				removeCallbacksAndMessages(null);
				stopSelf();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
}
