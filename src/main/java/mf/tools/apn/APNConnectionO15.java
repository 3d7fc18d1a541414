/*
 * Brings up a mobile network feature such as "mms" or "wap" through
 * ConnectivityManager.startUsingNetworkFeature, then binds sockets to the resulting interface
 * through a reflected static Socket.setInterface. connect(int) reads the access point's type from
 * the carriers table and hands it to connect(String). That method either finds the interface of an
 * already active feature or waits for ServiceHandler to report it. ServiceHandler receives
 * connectivity changes from a NetworkConnectivityListener, records the interface name in
 * mNetInterface and adds a permit to the shared semaphore, which waitNotification polls in time
 * slices. disconnect stops the listener and drops the handler, after which connect(String) returns
 * false.
 */
package mf.tools.apn;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import mf.tools.MFDynTool;

public class APNConnectionO15 implements IConnectionAP {
	private static final String TAG = APNConnectionO15.class.getSimpleName();

	// ConnectivityManager.startUsingNetworkFeature return
	// values.
	public static final int FEATURE_ALREADY_ACTIVE = 0;
	public static final int FEATURE_REQUEST_STARTED = 1;
	public static final int FEATURE_REQUEST_FAILED = 2;
	/**
	 * FEATURE_ALREADY_INACTIVE shares the value 0 with FEATURE_ALREADY_ACTIVE, so the switch in
	 * connect treats both alike.
	 */
	public static final int FEATURE_ALREADY_INACTIVE = 0;
	public static final int FEATURE_TYPE_NOT_AVAILABLE = 3;
	
	public static final String FEATURE_ENABLE_WAP = "wap";
    public static final String FEATURE_ENABLE_MMS = "mms";
    
	public static final String REASON_VOICE_CALL_STARTED = "2GVoiceCallStarted";
    public static final String REASON_VOICE_CALL_ENDED = "2GVoiceCallEnded";
    public static final String REASON_DATA_ENABLED = "dataEnabled";
    public static final String REASON_DATA_DISABLED = "dataDisabled";
    public static final String REASON_ROAMING_ON = "roamingOn";
    public static final String REASON_ROAMING_OFF = "roamingOff";
    public static final String REASON_APN_CHANGED = "apnChanged";
    public static final String REASON_RADIO_TURNED_OFF = "radioTurnedOff";    
    public static final String REASON_SIM_LOADED = "simLoaded";
    
    public static final String REASON_DEACTIVED_BY_NETWORK = "deactivedByNetwork";
    
	public static final String REASON_PDP_RESET = "pdpReset";
    public static final String REASON_GPRS_ATTACHED = "gprsAttached";
    public static final String REASON_GPRS_DETACHED = "gprsDetached";
    
    public static final String FEATURE_ENABLE_INTERNET = "internet";
    public static final String REASON_RESTORE_DEFAULT_APN = "restoreDefaultApn";
    	
    public ConnectivityManager mConnMgr;
    private ServiceHandler mServiceHandler;
    
	/**
	 * Null means no interface is known for the current connect. An empty string stands for the
	 * default route of the "internet" feature.
	 */
	public String mNetInterface;
	
	private Context mContext;
	private Semaphore semaphore = new Semaphore(0);;	

	/**
	 * ctor
	 * @param context - Caller context
	 */
	public APNConnectionO15(Context context) {
		mContext = context;
		mConnMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The handler runs on the looper of the thread that builds this object. The events that
		// end connect's wait early are therefore handled only while that looper runs on a thread
		// other than the waiting one.
		mServiceHandler = new ServiceHandler(Looper.myLooper(), mContext);
	}

	@Override
	public void close() {
		mContext = null;		
	}

	@Override
	public boolean isOpen() {
		// True when any network is connected, not only the one started by connect.
		boolean isConnected = false;
		
		ConnectivityManager mConnMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = mConnMgr.getAllNetworkInfo();
		
		for(NetworkInfo nInfo : info) {
			if(nInfo.isConnected()) {
				isConnected = true;
				break;
			}
		}

        return isConnected;
	}

	@Override
	public boolean open(int apId) {
		return connect(apId, 5000L);
	}

	/**
	 * connect an apn and wait stable
	 * @param apType
	 * @param millisec The maximum time to wait for the permit in milliseconds.
	 * @return connection status
	 */
	public boolean connect(String apType, long millisec) {
		boolean apnOK = false;
		
		if(apType == null) return apnOK;
		if(mServiceHandler == null) return apnOK;
		
		// A name from an earlier connect must not count for this one.
		mNetInterface = null;
		// The return value decides how the interface name is found.
		int result = mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, apType);	
		
		switch (result) {
		case FEATURE_ALREADY_ACTIVE:
			// For "internet" the default route is meant, so no interface name is looked up.
			if(TextUtils.equals(FEATURE_ENABLE_INTERNET, apType)) {
				mNetInterface = "";
				break;
			}
			
			// get interface name from mobile network type info 
			NetworkInfo[] netInfos = mConnMgr.getAllNetworkInfo();	    	
	    	// Takes the first connected network whose reflected ap type equals the requested one.
	    	// If there is none, mNetInterface stays null and connect fails.
	    	for(NetworkInfo netInfo : netInfos) {
	    		String aptype = getApType(netInfo);
	    		
	    		if(TextUtils.equals(apType, aptype) && netInfo.isConnected()) {
	    			mNetInterface = getInterfaceName(netInfo);
	    			break;
	    		}	    			
	    	}		    	
			
			break;
			
		// Both this outcome and a failed request leave mNetInterface null, so connect returns
		// false.
		case FEATURE_TYPE_NOT_AVAILABLE:
			break;
			
		case FEATURE_REQUEST_FAILED:			
			
			break;
											
		case FEATURE_REQUEST_STARTED:
			// Only a started request waits. ServiceHandler fills mNetInterface from the event it
			// receives; with the 5000 ms default the wait covers up to 99 slices of 50 ms.
			waitNotification(millisec);
			break;
		} // switch		
				
		// Only this connect or an event during its wait sets mNetInterface.
		if(mNetInterface != null) {
			Method socketSetInterfaceMethod = MFDynTool.getMethod("java.net.Socket", "setInterface", new Class[]{String.class});
			
			// The name is passed unchanged: empty for the default route, else the interface.
			MFDynTool.invoke(socketSetInterfaceMethod, null, (Object)mNetInterface);			
		}
		else {
			Log.e(TAG, "connect failed, no interface name return");
		}
		
		apnOK = (mNetInterface != null);
		
		return apnOK;
	}
	
	String getApType(NetworkInfo netInfo) {
		// getApType and getInterfaceName are found by reflection on the runtime class of the
		// NetworkInfo, since they are not part of its public API.
		Method getApTypeMethod = MFDynTool.getMethod(netInfo.getClass(), "getApType", new Class[]{});		    	
		return (String)MFDynTool.invoke(getApTypeMethod, netInfo);
	}
	
	String getInterfaceName(NetworkInfo netInfo) {
		Method getInterfaceNameMethod = MFDynTool.getMethod(netInfo.getClass(), "getInterfaceName", new Class[]{});		    	
		return (String)MFDynTool.invoke(getInterfaceNameMethod, netInfo);
	}
	
	public boolean connect(int apn_id, long millisec) {
		// -1 means no access point, and the call fails at once.
		boolean apnOK = (apn_id != -1);
		if (!apnOK) return apnOK;

		// Only the type column of the row whose _id matches is read. With no row apType stays null
		// and connect(String) returns false.
		Cursor c = mContext.getContentResolver().query(APNInfo.Carriers.CONTENT_URI, 
				new String[]{"type"}, String.format("%s=\"%s\"", "_id", apn_id), null, null);
		
	    if(c == null) {
	    	apnOK = false;
	    } else {
			String apType = null;

			if(c.moveToNext()) {
				apType = c.getString(0);
			}
	    	
			apnOK = connect(apType, millisec);
	    }

		return apnOK;			
	}
	
	public void disconnect() {
		mServiceHandler.disconnect();
		// Dropping the handler makes later connect(String) calls return false before any feature
		// is started.
		mServiceHandler = null;
	}	

	// Handler to listen for network changes.
    public class ServiceHandler extends Handler {
    	private NetworkConnectivityListener mConnectivityListener;
    	private static final int EVENT_DATA_STATE_CHANGED = 1;
    	    	
    	/**
    	 * ctor
    	 * @param looper
    	 * @param context
    	 */
		public ServiceHandler(Looper looper, Context context) {
			super(looper);
			
			mConnectivityListener = new NetworkConnectivityListener(context);		
			mConnectivityListener.setServiceHandler(this, EVENT_DATA_STATE_CHANGED);
			mConnectivityListener.startListening();
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Every message ends with a permit added, except a data-state event that arrives when
			// the listener is null, which returns early.
			switch (msg.what) {
			case EVENT_DATA_STATE_CHANGED:
				if(mConnectivityListener != null) {
					NetworkInfo info = mConnectivityListener.getNetworkInfo();
					
					if(info != null) {
				    	String apType = getApType(info);
				    	NetworkInfo.State state = info.getState();
				    	
						// A connected network of any type sets mNetInterface, not only the type
						// connect asked for. For "internet" the empty default-route name is set,
						// and the break still reaches notifyState.
						if(state == NetworkInfo.State.CONNECTED) { // CONNECTED
					    		
					    	if(TextUtils.equals(FEATURE_ENABLE_INTERNET, apType)) {
					    		mNetInterface = "";
					    		break; // switch					    			    	
						    }
					    		
					    	mNetInterface = getInterfaceName(info);
						} // if(CONNECTED)
						else 
				    		if(state == NetworkInfo.State.DISCONNECTED) { // DISCONNECTED
				    			NetworkInfo.DetailedState detailState = info.getDetailedState();
						    	String reason = info.getReason();		
				    		
				    			if(detailState == NetworkInfo.DetailedState.FAILED || 
				    					TextUtils.equals(reason, APNConnectionO15.REASON_DEACTIVED_BY_NETWORK)) {
						    		;
						    	}
						    	else if(TextUtils.equals(reason, APNConnectionO15.REASON_ROAMING_ON)){
						    		
						    	}
				    	} // if(DISCONNECTED)
					}
				}	
				else {
					return;
				}				
			} // switch
						
			notifyState();
		}
		
		public void disconnect() {
			mConnectivityListener.stopListening();
		}		
    } // ServiceHandler
      
	private void waitNotification(long millisec) {
		// wait to check connection state
		long try_delay;
		// Same slicing as connect's wait: with no timeout it loops in uncounted 300 ms slices
		// until a permit arrives. Up to 100 ms it uses 1 ms slices, and a longer timeout uses a
		// hundredth of it, e.g. 5000 gives 50 ms, for at most 99 slices.
		if(millisec <= 0) {
			try_delay = 300L;
		} else if(millisec <= 100) {
			try_delay = 1;
		} else {
			try_delay = millisec/100;
		}
						
		int trytimes = 1;
		while( trytimes < 100 && !waitState(try_delay) ) {
			if(millisec <= 0) {
				; // keep try busy
			} else { // try processing
				trytimes++;
			}				
		}
	}
	
	public boolean waitState(long millisec) {
		boolean bRet = false;
		
		try {
			// A positive time waits at most that long; zero or less blocks until a permit arrives.
			// An interrupt is printed and counts as no permit.
			if(millisec > 0) {
				bRet = semaphore.tryAcquire(millisec, TimeUnit.MILLISECONDS);
			} else {
				semaphore.acquire();
				bRet = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}	
	
	public void notifyState() {
		semaphore.release();
	}
}
