/*
 * Wraps a Messenger together with the settings used to register it. mWhen is fixed at construction
 * and, together with the messenger, identifies the endpoint; what, type and bundle are set before
 * the matching send call. Sending never throws: a RemoteException is logged and the message is
 * lost.
 */
package mf.cradle;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * A Messenger endpoint: a page (KFMinister), a request (NetHandler) or a service (Empress,
 * IactSysService). Its creation time is its identity in Empress. Registered with Empress through
 * send(PoleMessenger): the message carries what, arg1 = type, replyTo = the messenger and the
 * creation time as "when" in its data.
 */
public class PoleMessenger {

	private final Messenger mMessenger;
	/**
	 * Milliseconds at construction. It never changes, so every registration and removal of the
	 * same endpoint carries the same value.
	 */
	private final long mWhen = System.currentTimeMillis();
	private int mWhat;
	private int mType;
	private Bundle mBundle;

	public PoleMessenger(Handler handler) {
		mMessenger = new Messenger(handler);
	}

	/** The binder of a bound service. */
	public PoleMessenger(IBinder binder) {
		mMessenger = new Messenger(binder);
	}

	public Messenger getMessenger() {
		return mMessenger;
	}

	public long getWhen() {
		return mWhen;
	}

	/** what sent with this endpoint when it is (un)registered: 503 add, 505 delete. */
	public void setWhat(int what) {
		mWhat = what;
	}

	/** K.MESSENGER_*: 1 page, 2 request. */
	public void setType(int type) {
		mType = type;
	}

	/** Data attached to later send(int) calls. */
	public void setBundle(Bundle data) {
		mBundle = data;
	}

	public void send(Message msg) {
		try {
			mMessenger.send(msg);
		} catch (RemoteException e) {
			Log.e("PoleMessenger", "send " + msg.what, e);
		}
	}

	public void send(int what) {
		Message msg = Message.obtain(null, what);
		if (mBundle != null) {
			// The same Bundle object is attached to every message sent this way, so changes made
			// to it after setBundle show up in later sends.
			msg.setData(mBundle);
		}
		send(msg);
	}

	/** Registers (503) or unregisters (505) pm with the receiver of this messenger. */
	public void send(PoleMessenger pm) {
		// Sends pm's own messenger, what, type and creation time to whatever this messenger points
		// at, and the receiver matches them against its stored entries.
		send(pm.mMessenger, pm.mWhat, pm.mType, pm.mWhen);
	}

	public void send(Messenger replyTo, int what, int type, long when) {
		Message msg = Message.obtain(null, what);
		msg.replyTo = replyTo;
		msg.arg1 = type;
		msg.getData().putLong("when", when);
		send(msg);
	}
}
