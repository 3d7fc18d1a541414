/*
 * Application startup hook: on creation it gives the application context to the network-status
 * singleton, then registers the connectivity receiver singleton for connectivity-change
 * broadcasts, in that order.
 */
package app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import network_tools.ConnectionBroadcastReceiver;
import network_tools.NetWorkStatusTool;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        
        
        NetWorkStatusTool.getNetWorkStatusToolInstance().setContext(this);
        
        System.out.println("Broadcast:RegisterReceiver:");
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(ConnectionBroadcastReceiver.instance(), intentFilter);
        
    }
}
