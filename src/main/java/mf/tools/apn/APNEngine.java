/*
 * Detects the platform level (1, 2 or 3) once per process, keeps one shared engine holding the
 * access point list, and opens or closes a data connection through an IConnectionAP chosen by that
 * level. Static helpers read and write the preferred access point through content providers whose
 * layout depends on the same level. checkNet sets the proxy fields in APNInfo from the active
 * Wi-Fi or mobile network. The static level stays at its default of 3 until the first engine is
 * built, so static helpers called earlier take the non-level-1 paths.
 */
package mf.tools.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import mf.tools.MFDynTool;

public class APNEngine{
	private static APNEngine engine=null;
	public static APNEngine getAPNEngine(){
		return engine;
	}	
	/**
	 * Builds the shared engine (platform level and access point list) unless one exists; clear()
	 * drops it so the next call builds it again.
	 */
	public static void buildAPNEngine(Context mContext)
    {
    	if(engine==null)
    		engine=new APNEngine(mContext);
    }
    public static void clear()
    {
    	if(engine!=null)
    		engine.close();
    	engine=null;
    }
	/**
	 * 以下是真正实现准备APN，开关APN的方法
	 * */
    private Context mContext=null;
	private static final String OMS_CLASS_SETTING10="android.provider.Settings$Data_connection";
	private static final String OMS_CLASS_DATACONNECTION="android.net.DataConnection";
	private static final String OMS_CLASS_SOCKET="java.net.Socket";		
	private static final String OMS_CLASS_NETWORKINFO="android.net.NetworkInfo";
	private static final String OMS_METHOD_SETINTERFACE="setInterface";
	private static final String OMS_METHOD_GETAPTYPE="getApType";
	private static final String OMS_METHOD_GETINTERFACENAME="getInterfaceName";
	/**
	 * Platform level: 1 and 2 select the two connection classes, and 3, the default, selects
	 * neither; being static, it is shared by every engine and by the static helpers.
	 */
	private static int sdk_version=3;
	/**
	 * Makes getSDKVersion run only for the first engine built in the process; clear() does not
	 * reset it.
	 */
	private static boolean isFirst=true;
	private APNInfo apInfo=null;
    public int getVersion(){
    	return this.sdk_version;
    }
    public APNInfo getApInfo(){
    	return apInfo;
    }
    /**
     * With no connection object there is nothing pending, so this reports true.
     */
    public boolean isOpen(){
    	return conn==null ? true : conn.isOpen();
    }
	private APNEngine(Context mContext)
	{
		this.mContext=mContext;
		if(isFirst)
		{
			this.sdk_version=getSDKVersion();
			isFirst=false;
		}
		apInfo=new APNInfo(this.mContext,sdk_version);
	}
    private IConnectionAP conn;
    /**
     * Makes a new connection object on each call at level 1 or 2; at level 3 none is ever made and
     * the call returns true without opening anything.
     */
    public boolean open(int apID){
    	switch(this.sdk_version){
    	case 1:
    		this.conn=new APNConnectionO10(this.mContext);
    		break;
    	case 2:
    		this.conn=new APNConnectionO15(this.mContext);
    		break;
    	}
    	return this.conn==null ? true:this.conn.open(apID);
    }
    public void close(){
    	if(this.conn!=null){
    		this.conn.close();
    	}
    }
    public static boolean setDefaultApn(Context mContext,int ap_id)
    {
    	// Only the update branch can set this to false; the level-1 branch always returns true.
    	boolean iscompelete=true;
		ContentResolver resolver=mContext.getContentResolver();
		//1.0版本实现的逻辑
		if(sdk_version==1)
		{
	    	ContentValues dataconnection=new ContentValues();
			dataconnection.put("name", "current_dataconnection");
			dataconnection.put("value", ap_id);
			
			ContentValues launch=new ContentValues();
			launch.put("name", "launch_poweron");
			launch.put("value", 1);
			
			// Deleting both named rows before inserting leaves one row per name; for example,
			// ap_id 5 ends as a current_dataconnection row with value 5 plus a launch_poweron row
			// with value 1.
			resolver.delete(APNInfo.Carriers.PREFERAPN_OMS10_URI,"name=\"current_dataconnection\"",null);
			resolver.delete(APNInfo.Carriers.PREFERAPN_OMS10_URI,"name=\"launch_poweron\"",null);
			resolver.insert(APNInfo.Carriers.PREFERAPN_OMS10_URI, dataconnection);
			resolver.insert(APNInfo.Carriers.PREFERAPN_OMS10_URI, launch);
		}
		else
		{
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("apn_id", ap_id);
				// Passes no selection, so every row of the preferred-APN table gets this apn_id;
				// any exception makes the result false.
				resolver.update(APNInfo.Carriers.PREFERAPN_URI, cv, null, null);
			}
			catch(Exception x)
			{
				iscompelete=false;
			}
		}
		return iscompelete;
    }
    /**
     *获取已经设置的接入点（如果不存在接入点，就优先取列表中的第一个接入点）
     * */
    public static int getDefaultAPN(Context mContext){
    	int apID=-1;
    	Cursor cursor;
    	
    	// Level 1 keeps the choice in the value column of the current_dataconnection row; other
    	// levels read _id from the first row of the preferred-APN table, and a null or empty
    	// cursor leaves -1.
    	if(sdk_version==1){
    		cursor=mContext.getContentResolver().query(APNInfo.Carriers.PREFERAPN_OMS10_URI, 
						new String[] {"value"}, "name=\"current_dataconnection\"", null,null);
    	}else{
    		cursor=mContext.getContentResolver().query(APNInfo.Carriers.PREFERAPN_URI, 
						new String[] {"_id"}, null, null,null);
    	}

		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				apID=cursor.getInt(0);
			}
			cursor.close();
		}
		if(apID==-1 && engine!=null){
			// Falls back to the first listed access point; while engine is null the result stays -1.
			apID=engine.getApInfo().getApId(0);
		}
    	return apID;
    }
    /**
     * Counts the device as level 1 or 2 when DataConnection exists or Socket has
     * setInterface(String), taking a checkMethod result of 1 as present. If NetworkInfo has both
     * methods the result is 2; otherwise the Data_connection settings class gives 1, and its
     * absence gives 2.
     */
    public static int getSDKVersion(){
    	int version=3;
    	boolean isoms=false;
    	if(!MFDynTool.checkClass(OMS_CLASS_DATACONNECTION))
    	{
    		if(MFDynTool.checkMethod(OMS_CLASS_SOCKET, OMS_METHOD_SETINTERFACE, String.class)==1)
    			isoms=true;
    	}
    	else
    	{
    		isoms=true;
    	}
    	if(isoms){
    		if(!(MFDynTool.checkMethod(OMS_CLASS_NETWORKINFO, 
    				OMS_METHOD_GETAPTYPE)==1
    				&&MFDynTool.checkMethod(OMS_CLASS_NETWORKINFO, 
            				OMS_METHOD_GETINTERFACENAME)==1)){//最后检查是否存在OMS10
    			if(MFDynTool.checkClass(OMS_CLASS_SETTING10))
    				version=1;
    			else
    				version=2;
    		}else{
    			version=2;
    			
    		}
    	}
    	return version;
    }
	/**
	 * 添加检测网络连接方法<br/>
	 * 设置全局变量<br/>
	 * */
	public static boolean checkNet(Context context)
	{
		boolean bcheck=false;
		Log.i("Login.First", "检查网络 设置");
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = cm.getActiveNetworkInfo();
		if (netWrokInfo!=null && netWrokInfo.isAvailable()) {
			NetworkInfo.State stat = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			Log.i("APN", String.format("wifi:%s", stat.toString()));
			// Wi-Fi is checked first: on Wi-Fi the proxy fields become null and -1, while on
			// mobile they take the system default proxy. The method returns true only in one of
			// these two cases.
			if (stat == NetworkInfo.State.CONNECTED
					|| stat == NetworkInfo.State.CONNECTING) {	
				APNInfo.PROXY_HOST=null;
				APNInfo.PROXY_PORT=-1;
				Log.i("APN", String.format("wifi:%s,PROXY_HOST:%s,PROXY_PORT:%s", 
						stat.toString(),APNInfo.PROXY_HOST,APNInfo.PROXY_PORT));
				bcheck= true;
			} else {
				stat = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState();
				Log.i("APN", String.format("mobi:%s", stat.toString()));
				if (stat == NetworkInfo.State.CONNECTED
						|| stat == NetworkInfo.State.CONNECTING) {
					APNInfo.PROXY_HOST=Proxy.getDefaultHost();
					APNInfo.PROXY_PORT=Proxy.getDefaultPort();
					Log.i("APN", String.format("mobi:%s,PROXY_HOST:%s,PROXY_PORT:%s", 
							stat.toString(),APNInfo.PROXY_HOST,APNInfo.PROXY_PORT));
					bcheck= true;
				}
			}
		}
		return bcheck;
	}
	public static void getProxyInfo()
	{
	}
}
