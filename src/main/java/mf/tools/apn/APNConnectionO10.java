/*
 * Drives a data connection through a platform DataConnection singleton that is reached only by
 * reflection via MFDynTool, opening an access point by name or by id from the Data_connection
 * settings provider. Both public connect overloads look up the credentials and end in the private
 * connect. That method reuses an open connection on the same APN; otherwise it closes the current
 * one, opens the new one and polls for it to come up. A semaphore that starts with no permits
 * paces the polling: waitNotification takes permits in time slices, and disconnect and release
 * each add one.
 */
package mf.tools.apn;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import mf.tools.MFDynTool;

public class APNConnectionO10 implements IConnectionAP {
	private static final String TAG = APNConnectionO10.class.getSimpleName();

	private Context mContext;
	private Object mDataConnection;
	/**
	 * Starts at zero permits, so a wait blocks until disconnect or release adds one or the slice
	 * times out. A permit left by an earlier disconnect ends the next wait at once.
	 */
	private Semaphore semaphore = new Semaphore(0);;


	/**
	 * ctor
	 * @param context - Caller context
	 */
	public APNConnectionO10(Context context) {
		mContext = context;
		Method getInstanceMethod = MFDynTool.getMethod("android.net.DataConnection", "getInstance", new Class[]{});
		mDataConnection = MFDynTool.invoke(getInstanceMethod, null);			
	}

	@Override
	public void close() {
		disconnect();
		mContext = null;		
	}

	@Override
	public boolean isOpen() {
		return isConnectionOpened();
	}

	@Override
	public boolean open(int apId) {
		// The 5000 ms timeout gives 50 ms wait slices in waitNotification.
		return connect(apId, 5000L);
	}

	/**
	 * connect an apn and wait stable
	 * @param apn
	 * @param millisec The maximum time to wait for the permit in milliseconds.
	 * @return connection status
	 */
	public boolean connect(String apn, long millisec) {
		Method getConnectionByApnNameMethod = MFDynTool.getMethod("android.provider.Settings$Data_connection", "getConnectionByApnName" , 
				new Class[] { ContentResolver.class, String.class });
		Cursor c = (Cursor)MFDynTool.invoke(getConnectionByApnNameMethod, null, mContext.getContentResolver(), apn);
		String username = null;
		String password = null;
		// Without a matching row the credentials stay null and the connection is attempted without
		// them.
		if(c != null && c.moveToNext()) {
			username = c.getString(c.getColumnIndex("username"));
			password = c.getString(c.getColumnIndex("password"));					
		}
		
		return connect(apn, username, password, millisec, false);
	}
	
	public boolean connect(int apn_id, long millisec) {
		Method getConnectionByIDMethod = MFDynTool.getMethod("android.provider.Settings$Data_connection", "getConnectionByID" , 
				new Class[] { ContentResolver.class, int.class });
		Cursor c = (Cursor)MFDynTool.invoke(getConnectionByIDMethod, null, mContext.getContentResolver(), apn_id);
		String apn = null;
		String username = null;
		String password = null;
	    // Without a matching row apn stays null, which makes the private connect return false.
	    if(c != null && c.moveToNext()) {
	    	apn = c.getString(c.getColumnIndex("APN"));
	    	username = c.getString(c.getColumnIndex("username"));
	    	password = c.getString(c.getColumnIndex("password"));
	    }
		
		return connect(apn, username, password, millisec, false);
	}	

	/**
	 * connect an apn and wait stable
	 * @param apn
	 * @param millisec The maximum time to wait for the permit in milliseconds.
	 * @return connection status
	 */
	private boolean connect(String apn, String username, String password, long millisec, boolean retry) {
		if(apn == null) return false;
		
		// Being already connected to the requested APN counts as success and nothing is reopened;
		// a connection on a different APN is closed first.
		if(isConnectionOpened()) {
			Method getApn = MFDynTool.getMethod(mDataConnection, "getApn");
			String currentApn = (String)MFDynTool.invoke(getApn, mDataConnection);
			
			if(currentApn != null && currentApn.equals(apn)) {
				return true;
			}
			else {
				disconnect();
			}
		}				
		
		Method openConnectionMethod = MFDynTool.getMethod(mDataConnection, "openConnection", 
                new Class[] { Context.class, String.class, String.class, String.class });		    	
		Boolean success = (Boolean)MFDynTool.invoke(openConnectionMethod, mDataConnection, mContext, apn, username, password);
		
		int trytimes = 0;
		// wait to check connection state
		while (success && trytimes < 2 && !isConnectionOpened()) {
			waitNotification(millisec);
							
			if(isConnectionOpened()) break;
			
			trytimes++;							
		}
		
		// Success needs both the open call and the reflected connection state to agree.
		return success && isConnectionOpened();		
	}
	
	private void waitNotification(long millisec) {
		// wait to check connection state
				long try_delay;
				// Slice length: with no timeout it polls in 300 ms slices without counting them,
				// so it loops until a permit arrives. Up to 100 ms it uses 1 ms slices, and a
				// longer timeout uses a hundredth of it, e.g. 5000 gives 50 ms.
				if(millisec <= 0) {
					try_delay = 300L;
				}
				else if(millisec <= 100) {
					try_delay = 1;
				}
				else {
					try_delay = millisec/100;
				}
						
				// Starting at 1 with a bound of 100 allows at most 99 timed-out slices, about 99 ×
				// 50 = 4950 ms for a 5000 ms timeout.
				int trytimes = 1;
				while( trytimes < 100 && !waitState(try_delay) ) {
					if(millisec <= 0); // keep try busy
					else { // try processing
						trytimes++;
					}				
				}
	}
	
	/**
	 * Same close step as disconnect without the log line. Both add a permit even when nothing was
	 * open.
	 */
	public void release() {
		if (isConnectionOpened()) {
	    	Method closeConnectionMethod = MFDynTool.getMethod(mDataConnection, "closeConnection");		    	
	    	MFDynTool.invoke(closeConnectionMethod, mDataConnection);
		}
		
		notifyState();
	}

	public void disconnect() {
		if (isConnectionOpened()) {
	    	Method closeConnectionMethod = MFDynTool.getMethod(mDataConnection, "closeConnection");		    	
	    	MFDynTool.invoke(closeConnectionMethod, mDataConnection);
			Log.d(TAG, "connection will be closed");
		}
		
		notifyState();
	}	
	
	public boolean isConnectionOpened() {
    	Method connectionOpenedMethod = MFDynTool.getMethod(mDataConnection, "connectionOpened");		    	
    	Boolean isAPNConnectioning = (Boolean)MFDynTool.invoke(connectionOpenedMethod, mDataConnection);

		return isAPNConnectioning;
	}
	
	private boolean waitState(long millisec) {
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
	
	private void notifyState() {
		semaphore.release();
	}
}
