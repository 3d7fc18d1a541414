/*
 * Holds the app's shared global state as static fields: login and margin-trading flags, account
 * data, server address caches, quote and refresh settings, clock offsets and numeric code
 * constants. The server lookup runs through three structures. `servers` keeps every known address
 * per server type, `hashServer` holds the one address in use per type, and `hashServerName` holds
 * display names. `getServerAddr` fills the active address on first use, from the list or from
 * saved preferences, and `onChangeServer` rotates it. The timing helpers compare
 * `System.currentTimeMillis()` with stored timestamps, so `updateLastTradeTime` and
 * `RefreshHorseRaceLampTime` must be called when the matching activity happens. `netConnections`
 * is a shared counter that gates background refreshes.
 */
package system;

import android.content.Context;
import android.util.Log;
import android.widget.ImageButton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import mf.K;
import mf.KFMinister;

import network.Request;

import network_tools.NetWorkStatusTool;

import util.KUtils;
import util.StringUtils;

//==============================================================================
//  System Class
//==============================================================================
public final class Sys    {		
	//静态变量区
	public static boolean isHoliday; 													// 是否节假日            
	public static String tradeMark		 = null;       									// 交易标记
	public static String accountType 	 = null; 										// 资金账号类型
	public static String userType;
	public static String customerID 	 = null; 										// 客户号
	public static String deptID     	 = null; 										// 营业部代码
	public static String negativeButton  = null;                 						// 对话框右边按钮信息
	public static String positiveButton  = null;										// 对话框左边按钮信息
	public static String wapUrl			 = null;	
	public static boolean isLogined     = false;     									// 登录标志
	
	public static int netConnections     = 0;        									// 并发访问的连接数
	public static boolean hasPrompt      = false;     									// 提示标志
	public static String msg             = null;       									// 提示栏信息
	
	public static String title = null;
	
	public static final byte PX_CODE=1;					public static final byte PX_ZRSP=2;					public static final byte PX_ZGCJ=3;
	public static final byte PX_ZDCJ=4;					public static final byte PX_ZJCJ=5;
	public static final byte PX_CJSL=6;					public static final byte PX_CJJE=7;					public static final byte PX_ZDF=8;
	public static final byte PX_ZF  =9;					public static final byte PX_HS  =10;				public static final byte PX_SY  =11;
	//服务器类型
	public static final int SERVER_LOGIN = 1;			public static final int SERVER_INFO = 2;			public static final int SERVER_STK  = 4;
	public static final int SERVER_TRADE = 8;			public static final int SERVER_SYS  = 16;			public static final int SERVER_QH_QUOTES = 32;
	public static final int SERVER_HK_QUOTES = 64;		public static final int SERVER_IACT = 18;
	//K线定义
	public static final short KX_1MIN   = 0x0100;  /* 1分钟线    */		public static final short KX_5MIN  = 0x0101;  /* 5分钟线    */
    public static final short KX_15MIN  = 0x0103;  /* 15分钟线   */		public static final short KX_30MIN  = 0x0106;  /* 30分钟线   */
    public static final short KX_60MIN  = 0x010C;  /* 60分钟线   */		public static final short KX_DAY    = 0x0201;  /* 日线       */
    public static final short KX_WEEK   = 0x0301;  /* 周线       */		public static final short KX_MONTH  = 0x0401;  /* 月线       */
    public static final short KX_QUARTER= 0x0403;  /* 季度线     */		public static final short KX_HALFYEAR=0x0406;  /* 半年线     */
    public static final short KX_YEAR    = 0x040C; /* 年线       */
		
	//证券类别
	public static final short CT_STOCKA=0x01;  /* A股票    */		public static final short CT_STOCKB=0x02;  /* B股票    */
    public static final short CT_FUND  =0x04;  /* 基金     */		public static final short CT_QZ    =0x08;  /* 权证     */
    public static final short CT_INDEX =0x10;  /* 指数     */

	/**
	 * Returns false for user types "1" and "3", true for "2", and otherwise falls back to
	 * `isOpenStockService`. `userType` must be set first, because a null value throws on `equals`.
	 */
	public static boolean hasDingzhiStockService(){
		boolean isDingzhiStockService;
		if(userType.equals("1")||userType.equals("3"))
			isDingzhiStockService = false;
		else if(userType.equals("2"))
			isDingzhiStockService = true;
		else
			isDingzhiStockService = isOpenStockService;
            Log.d("shoufei", String.format("Sys.hasDingzhiStockService判断是否已定制:[%s]",isDingzhiStockService));
		return isDingzhiStockService;
	}
	public static boolean hasBindAccount(){
		// Both the flag and a non-empty `bindAccount` are required, so `setBindAccount` with an
		// empty account still reads as unbound here.
		boolean res = isBindAccount && !StringUtils.isEmpty(bindAccount); 
		Log.d("shoufei", String.format("Sys.hasBindAccount():", res?"已绑定":"未绑定" ));
		return res;
	}
	
	public static void setBindAccount(final String account,final String pwd){
		bindAccount = account;
		bindAccountPwd = pwd  ;
		isBindAccount = true;
	}
	/**
	 * Null or empty input leaves the previous `userType` in place; other values are stored
	 * trimmed, which lets " 2 " match the "2" branch above.
	 */
	public static void setUserType(String str){
		if(!StringUtils.isEmpty(str))
			userType = str.trim();
	}
	// 判断当前登录用户的访问权限，0：可以访问，1：未开通服务，2:未绑定资金账号,3:余额不足
	public static int checkAccessPermission(){				
		// When `useStatus` is anything but 0, including its initial -1, the method returns 0
		// without checking anything. Otherwise the checks run in priority order: an unbound
		// account (2) wins over no balance (3), which wins over service not open (1).
		int res = 0;
		if(useStatus!= 0)
			;
		else {
			if(!hasBindAccount()) // 未绑定资金账号
				res =2;
			else if(hasNoMoney) // 余额不足
				res = 3;
			else if(!isOpenStockService)
				res = 1;
			Log.d("shoufei", String.format("Sys.checkAccessPermission(),检查权限:[%s](0-可以访问,1-表示 未开通服务.2-表示还未绑定资金账号,3-表示余额不足)",res ));
		}
		return res;
	}	
	//最后一次操作时间
	public static long lastTradeTime   = 0;                  				                  // 上次交易时间       
	public static long lastRzrqTradeTime = 0;
	/**
	 * Measured in minutes. A value of 0 or less turns the timeout checks in `tradeMonitor` off.
	 */
	public static int tradeOutTime     = 3;                                               // 交易超时时间（分钟）      
	
	public static void updateLastTradeTime() {	lastTradeTime=System.currentTimeMillis(); }
	public static void updateLastRzrqTradeTime()  {  lastRzrqTradeTime=System.currentTimeMillis();  }
	public static void loginOut(){ isLogined = false; }
	/**
	 * Logging in also drops the cached bank list, so it is fetched again for the new session.
	 */
	public static void loginIn(){ isLogined = true; bankInfo=null;}
	public static boolean getTradeLoginStatus(){ return isLogined; }
	
	//融资融券部分
	static public boolean isRzrqLogined = false;
	static public boolean isRzrq = false;
	public static void rzrqLoginOut(){ isRzrqLogined = false;isRzrq = false;}
	public static void rzrqLoginIn(){ isRzrqLogined = true; }
	/**
	 * The network counts as free only while no counted connection is open.
	 */
	public static boolean isNetWorkFree(){return netConnections<1;}
	public static void freeNetConnection(){
		// The decrement is clamped at zero, so an extra release cannot push the counter negative
		// and make `isNetWorkFree` wrong later.
		netConnections--;
		if(netConnections<0)
			netConnections=0;
	}
	
	// 交易超时后退出登录，并在指定模块中返回首页
	public static void tradeMonitor(KFMinister mm){
		boolean isRzrqModule = false;
		if(tradeOutTime>0&&isLogined){
			// With `tradeOutTime` = 3 the limit is 3*60*1000 = 180000 ms since the last trade
			// action.
			boolean isTimeout = System.currentTimeMillis()-lastTradeTime > tradeOutTime*60*1000;
			if(isTimeout){
				loginOut();
				// The module id is bits 16–31 of the UI type. For example, 0x00140003 gives 0x14 =
				// 20, which is in the list below and sends the user home.
				int module_id = (mm.getWorker().getUIType()& 0xffff0000) >> 16;
				if(module_id==20||module_id==39||module_id==30||module_id==31||module_id==40)
					mm.home();
			}
		}
		// The margin-trading session is timed on its own, against `lastRzrqTradeTime`. It can
		// therefore expire while the normal login stays active, and the reverse.
		if(tradeOutTime>0&&isRzrqLogined&&System.currentTimeMillis()-lastRzrqTradeTime > tradeOutTime*60*1000){
			rzrqLoginOut();
			int module_id = (mm.getWorker().getUIType()& 0xffff0000) >> 16;
			// This uses a different module id list from the normal trade timeout: 38 and 61 are
			// included, while 30 and 31 are not.
			if(module_id==20||module_id==39||module_id==38||module_id==61||module_id==40)
				isRzrqModule = true;
			if(isRzrqModule)
				mm.home();
		}
	}
	
	//所有服务器的地址
	public static Map<Integer,Vector<String[]>> servers= new HashMap<Integer,Vector<String[]>>(); //默认登陆地址[][],地址:名称
	public static Hashtable<Integer,String> hashServer=new Hashtable<Integer,String>();
	public static Hashtable<Integer,String> hashServerName=new Hashtable<Integer,String>();
	public static String selectLoginServer;
	public static boolean duringHoliday = false;
	/**
	 * Only the first address given for a server type becomes the active one in `hashServer`. Every
	 * address, including later ones, is added to the candidate list, with duplicates skipped.
	 */
	public static void setServer(int cityIndex, int serverType,int serverIndex,String serverAddress, String serverPort,String cityCode,String cityName){
		String ip=serverAddress+":"+serverPort;
		if(!hashServer.containsKey(serverType))
			hashServer.put(serverType, ip);
		addServer(serverType,ip,cityName,cityCode);
	}
	public static void clearCachServer(int ServerType){
		if(hashServer!=null&&hashServer.containsKey(ServerType))
			hashServer.remove(ServerType);
	}
	public static void clearCachServer(){
		if(hashServer!=null&&!hashServer.isEmpty())
			hashServer.clear();
	}
	public static void setIP(int servertype, String ip){
		// Addresses shorter than 9 characters are ignored, so the current active address stays in
		// place.
		if(ip!=null&&ip.length()>=9)
			hashServer.put(servertype, ip);
	}
	public static void setName(int servertype, String name){
		hashServerName.put(servertype, name);
	}
	//keys is server[3], [0]-->address, [1]-->name
	private static void addServer(int keys,String address,String name,String cityCode){
		if(address==null) 
			return;
		Vector<String[]> v=getServer(keys);
		for(int i=0;i<v.size();i++){
			String[] vd=v.elementAt(i);
			if(address.equals(vd[0])) 
				return;
		}
		String[] vd={address,name,cityCode};
		v.addElement(vd);
	}
	/**
	 * Lazily creates and stores an empty list for an unknown key, so it never returns null.
	 * Callers can append to the result and the change is kept in `servers`.
	 */
	public static Vector<String[]> getServer(int key){
		Vector<String[]> v=servers.get(key);
		if(v==null){
			v=new Vector<String[]>();
			servers.put(key, v);
		}
		return v;
	}
	public static void clearLoginServer(){
		Vector<String[]> v=getServer(SERVER_LOGIN);
		if(v!=null) v.removeAllElements();
	}
	public static void saveLoginServer(KFMinister m){
		// Writes the login server addresses and names as two parallel comma-separated preference
		// strings. For example, rows {"a:1","A"} and {"b:2","B"} give "a:1,b:2" and "A,B", which
		// `getServers` splits back into the same order.
		Vector<String[]> v=getServer(SERVER_LOGIN);
		int size=v.size();
		if(size==0) return;
		String ips="";
		String names="";
		for(int i=0;i<size;i++){
			String[] vd=v.elementAt(i);
			ips+=vd[0];
			names+=vd[1];
			if(i+1<size){
				ips+=",";
				names+=",";
			}
		}
		m.setPreference("mf_system_data", "sys_key_default_urls", ips);
		m.setPreference("mf_system_data", "sys_key_default_names", names);
	}
	public static int getServerNum(int keys){
		// A negative key returns -1 instead of a count. Any other key creates an empty list if
		// needed, so an unknown type gives 0.
		if(keys<0) return -1;
		else return getServer(keys).size();
	}
	public static String[][] getServers(int keys,KFMinister m){
		Vector<String[]> v=getServer(keys);
		String[][] res=null;
		// When nothing is cached yet, the list comes from the saved preferences, or from the
		// bundled resource arrays if no preference was saved. The name array must be at least as
		// long as the URL array, because it is indexed in step with it.
		if(v.size()==0){
			String _loginurls=(String)m.getPreference("mf_system_data", "sys_key_default_urls", 2);
			String _loginnames=(String)m.getPreference("mf_system_data", "sys_key_default_names", 2);
			String[] _urls, _names;
			if("".equals(_loginurls)){
				_urls=m.getRes().getStringArray(m.getResIdentifier("defaultserveraddress", "array"));
				_names=m.getRes().getStringArray(m.getResIdentifier("defaulservernames", "array"));
			}else{
				_urls=KUtils.split(_loginurls, ",");
				_names=KUtils.split(_loginnames, ",");
			}			
			res=new String[_urls.length][3];
			for(int i=0;i<_urls.length;i++){
				// Rows built from preferences or resources get "0" as their city code.
				res[i]=new String[]{_urls[i],_names[i],"0"};
			}
		}else{
			// The returned rows are the same array objects stored in the list, not copies.
			res=new String[v.size()][];		
			for(int i=0;i<res.length;i++)
				res[i]=v.elementAt(i);
		}
		return res;
	}
	
	public static final int PTL_NONE=0;
	public static final int PTL_HTTP=1;
	public static final int PTL_SOCKET=2;
	/**
	 * Indexed by the `PTL_*` constants, so `getServerAddr` needs `pt` to be 0, 1 or 2. A `pt` of 0
	 * returns the bare address.
	 */
	public static String[] protocolHeader={"","http://","socket://"};
	public static boolean hasAddr(int servertype){
		String addr = hashServer.get(servertype);	
		
		return !(addr==null);
	}
	public static int bkServerType;
	public static String getServerAddr(int serverType,int pt, KFMinister m){
		// Records the last server type asked for in the shared static field, whether or not an
		// address is found.
		bkServerType = serverType;
		String addr = hashServer.get(serverType);
		// On a cache miss, the first candidate becomes the active address and all candidates are
		// registered through `addServer`. Rows that are already listed are skipped by its
		// duplicate check.
		if(addr==null){
			String[][] res=getServers(serverType,m);
			for(int i=0;i<res.length;i++){
				if(i==0){
					addr=res[i][0];
					hashServer.put(serverType, addr);
				}
				addServer(serverType, res[i][0],res[i][1],res[i][2]);
			}
		}
		String str=protocolHeader[pt]+addr;
		Log.i("net", String.format("serverType:[%s],serverAddress:[%s]",serverType,str));
		return str;
	}
	
	public static String getServerName(int serverType, KFMinister m){
		String name = "";
		try{
		 // If no name is stored for the type, the first bundled resource name is used. An
		 // exception while reading the resources is swallowed, and the value read so far is
		 // returned, which may be null.
		 name = hashServerName.get(serverType);
		if(name==null){
			String[] names=m.getRes().getStringArray(m.getResIdentifier("defaulservernames", "array"));
		 name = names[0];
		}
		}
		catch(Exception ex){}
		return name;
	}
	
	
	/**
	 * Moves the active address to the next candidate in list order, wrapping from the last back to
	 * the first. It returns false for a negative key, an empty list, a single candidate, or an
	 * active address not found in the list. An active address must already be cached for the type,
	 * since its `equals` is called.
	 */
	public static boolean onChangeServer(int keys){
		boolean ok=false;
		Vector<String[]> v=getServer(keys);
		if(!(keys<0||v.size()==0)){
			String addr=hashServer.get(keys);
			for(int i=0;i<v.size();i++){
				String[] vd=v.elementAt(i);
				if(addr.equals(vd[0])){
					if(i+1<v.size()){
						vd=v.elementAt(i+1);
						hashServer.put(keys, vd[0]);
						ok=true;
					}else if(v.size()>1){
			    		vd=v.elementAt(0);
			    		hashServer.put(keys, vd[0]);
			    		ok=true;
			    	}else{
			    		ok=false;
			    	}
					break;
				}
			}
		}
		return ok;
	}
	/*------------------------网络部分参数设置代码块---------------------------------*/
	
	public static String client_ver    = "3.0.8";           // 客户端版本号      
	public static String client_type   = "01000";           // 客户端类型        
	public static String phoneID   = "";   			// 手机号码
	public static String phonePSW  = "";   			         // 手机密码          
	
	public static String zxPhoneID   = "";   			// 手机号码
	public static String zxTradeAccount = "";
	public static String zxTrdLoginReturn = "";
	/**
	 * Computed by `setTimeFix` and added to the local GMT+8 hour in `duringTradeTime`. It includes
	 * a +24 so the sum stays non-negative before `% 24`.
	 */
	public static int hourFix = 0; 	 //系统时间小时偏移量             // 修正后的时        
	public static int minuteFix = 0; 	 //系统时间分钟偏移量             // 修正后的分     
	
	public static String default_superUser_debug_level;
	public static String default_superUser_market_ip;
	public static String default_superUser_new_ip;
	public static String default_superUser_system_ip;
	public static String default_superUser_trade_ip;
	    
	    //----用户使用状态----//
	    public static boolean isOpenStockService = true;
	    public static boolean isBindAccount = false;
	    public static boolean hasNoMoney = false;
	    /**
	     * Any value other than 0 makes `checkAccessPermission` return 0 without running its
	     * checks.
	     */
	    public static int useStatus = -1;//用户使用状态
	    
	    /**
	     * Read as seconds by `isTimeRefreshQuote`; 0 turns off the trade-time refresh in
	     * `duringTradeTime`.
	     */
	    public static int quoteRefreshTime = 10;  
	    public static int horseRaceLampTime = 10;                   // 默认刷新时间,10分钟
		public static final int MAX_CODE_LENGTH = 9;
		public static final int MAX_NAME_LENGTH = 26;
		public static int chargeType=0;
		public static int chargeFunction;
		public static boolean acceptRiskOnFirst = false; // 风险提示状态
		public static boolean enableDisplayDeptList = true; // 是否显示营业部组件
		public static boolean enableAuth = false; //风险验证
		
		public static String stockholderCodes[] = null;  //营业部对应的股东代码
		public static String stockholderNames[] = null;  //营业部对应的股东名称
		public static String stockExchangeCodes[] = null;//营业部对应的交易所代码
	    public static String tradeAccount   = "";                 // 资金账号          
		public static String tradePassword  = "";                 // 资金密码          
		public static String capitalPassword= "";                 // 资金密码
		public static String  useBalance = null;
		public static String khAccount=null;
		public static String  xyzjAccount = null;
		public static String  xykhAccount = null;
		public static String  xyzjPassword = null;
		
		public static String cpid   = null;                 // 证券公司id
		public static String bindAccount = null;        // 绑定资金账号
		public static String bindAccountPwd = null;        // 绑定资金密码
		public static String iactAccountType = null;        // 业务帐号类型
		
		public static boolean hasAddMoney = false;
		

	//----交易返回的一些参数----//
	public static String[][] detpList    = null;              // 营业部           
	public static String[][] fundChargeMode  = null;           // 转帐模式         
	public static String[][] cpList      = null;              // 券商列表         
	public static String[][] bankInfo    = null;              // 银行列表    
	public static String[][] rzrqBankInfo    = null;              // 银行列表  

	public static String promptInfo   = null ; 		 //主页提示信息
	
	public static String[][] chargeMode = null;               // 证券互转       
	public static String[][] bjhgInfo = null;               // 回购详细信息    
	public static final short MT_SHENZHEN		 =1;
	public static final short MT_SHANGHAI		 =2;
	public static final short MT_SS			 =3;
	public static final short MT_SB			 =4;
	public static final short MT_ZZZQ			 =5;
	
	public static final short MT_CSE	= 0x0007; 
	
	
	
	//Major types
    public static final short MT_HK  =    0x0020;  
    
	public static final short MT_ZQ_QH = 0x0018 ;
	public static final short MT_SH_QH = 0x0011;
	public static final short MT_DL_QH = 0x0012;
	public static final short MT_ZZ_QH = 0x0014;

	public static final short MT_ZG_QH = 0x001F;
	
	//SubTypes
	public static final short ST_HSINDEX = 0x0040;
	//SZ
	public static final short ST_QQINDEX = 0x0102;  
	public static final short ST_ZXB = 0x0100; 
	public static final short ST_MainBorad = 0x0101;
	public static final short ST_CYB = 0x0080; 
	public static final short ST_BOND = 0x0020;
	public static final short ST_SB = 0x0401; //深圳B股
	
	//SH
	public static final short ST_ZZZQ = 0x0402; 

	//通用请求函数
	public static void HorseRaceLampTextRequest(KFMinister mm, String sResourceKey, int dwOffset, int dwCount,String sMobile,String bAccountType,String sAccount) {
	     // The request is built through static calls on `Request`. The type is registered first,
	     // the fields are added in the order the server expects, then the request id and packing
	     // mode are set, and only then is the background send started.
	     Request.requestRegister(mm, 2);//注册请求类型
	     Request.addString(sResourceKey, false);//资源标识
	     Request.addInt32(dwOffset);// 偏移值
	     Request.addInt32(dwCount);// 记录数
	     Request.addString(sMobile,false);//标识 ,手机号	
	     Request.addString(bAccountType,false);// 标识，账号类别
	     Request.addString(sAccount,false);//标识，账号
	     Request.setRequestID(8017);// 请求函数实际ID，包头
	     Request.packDES((short) 4, (short) 2017);// 数据包加密模式
	     
	     Request.startNetWorkBg();
	}
	public  static  String nDateTimeVersion_server = "";
	private static long refreshHorseRaceLampTime;//上次刷新时间
	
	public static long netStreamStatistics = 0L;
	
	//获取当前的年份
	public static String getYear()
	{ 	 
	   // Reads the year in the fixed GMT+08:00 zone, so the device's own time zone setting is not
	   // used.
	   Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));		
	   return String.valueOf(calendar.get(Calendar.YEAR));
	}
	
	// 根据服务器时间(HHmmss)计算系统时间偏移量
	public static void setTimeFix(String t){
		String time = t;
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		while(time.length()<6)
			time = "0"+time;
		int sHour = Integer.parseInt(time.substring(0, 2));
		int sMinute = Integer.parseInt(time.substring(2, 4));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int tmpMinute = sMinute - minute;
		if(tmpMinute>=50){
			hourFix = sHour+24-hour+1;
			minuteFix = tmpMinute-60;
		}else if(tmpMinute<=-50){
			hourFix = sHour+24-hour-1;
			minuteFix = tmpMinute+60;
		}else{
			hourFix = sHour+24-hour;
			minuteFix = tmpMinute;
		}
		// Every result is shifted back by two minutes. With matching clocks, for example,
		// `duringTradeTime` runs two minutes behind the server.
		minuteFix = minuteFix-2;
	}
	
	//设置刷新标志
	public static void RefreshHorseRaceLampTime() { //防止在刷新间隔内连续多次刷新情况发生
		// Starts the throttle window for the scrolling-text request, so `mHorseRaceLampHEARTBEAT`
		// skips requests until the configured number of minutes has passed.
		refreshHorseRaceLampTime=System.currentTimeMillis(); 
	}
	//马灯
	public static void mHorseRaceLampHEARTBEAT(KFMinister mm) 
	{
        // The upper 16 bits of the UI type select the screen. The scrolling text is not polled at
        // all while one of the listed ids is showing.
        int ui_id = (mm.getWorker().getUIType()& 0xffff0000) >> 16;
		if (ui_id == 1 
				|| ui_id == 2 
				|| ui_id == 17
				|| ui_id == 49
				|| ui_id == 50
				|| ui_id == 51
				|| ui_id == 52
				|| ui_id == 53
				|| ui_id == 54
				|| ui_id == 55
				|| ui_id == 56
				) {// 这些界面中不轮询
			return;
		}
		// Polling runs only when the resource flag equals 1 and the user preference equals 0. The
		// data-type resource then picks between fixed text from resources (0) and a network
		// request (any other value).
		boolean isStart = mm.getRes().getInteger(mm.getResIdentifier("horseRaceLamp_open_status", "dimen")) == 1;// 是否开启马灯轮训
		int isOn = (Integer) mm.getPreference("mf_user_data", "user_key_set_horse_race_lamp",1);
        int horseRaceLamp_date_type = mm.getRes().getInteger(mm.getResIdentifier("horseRaceLamp_date_type", "dimen"));// 马灯行情数据类型
         
		if ( isStart && isOn == 0) {
			if (horseRaceLamp_date_type == 0) { // 固定数据
					K.text_horse_race_lamp = mm.getRes().getString(mm.getResIdentifier("text_horse_race_lamp", "string"));
			} else {
					// 动态数据
				Log.d("Zixun.Pmd", String.format("Sys.mHorseRaceLampHEARTBEAT=>网络是否空闲:[%s]"
							, isNetWorkFree()));
					if (isNetWorkFree()) {
						// 读取刷新时间
						int mHorseRaceLampRefreshTime = (Integer) mm.getPreference("mf_user_data","user_key_hrl_refresh_time",1);
						// The refresh interval preference is in minutes. For example, 1 means a
						// new request once more than 60000 ms have passed since
						// `RefreshHorseRaceLampTime`.
						boolean isTime = System.currentTimeMillis() - refreshHorseRaceLampTime > mHorseRaceLampRefreshTime * 60 * 1000;// 上次刷新时间是否超过刷新时间阈值
						Log.d("Zixun.Pmd", String.format("是否需要刷新:[%s],判断依据为：System.currentTimeMillis() - refreshHorseRaceLampTime > mHorseRaceLampRefreshTime * 60 * 1000",isTime));
		                Log.i("::::time 10",String.format(":::[%s]-[%s]-[%s]", isTime,System.currentTimeMillis() - refreshHorseRaceLampTime,horseRaceLampTime * 60 * 1000));
						if (isTime) {// 当网络空闲时定时刷新
							  
							Log.d("Zixun.Pmd", "Sys.mHorseRaceLampHEARTBEAT=>发跑马灯请求");
							  String sResourceKey = "PMD?MENU_ID=&TIME=&groupid=";//资讯标识		
								String sMobile = StringUtils.isEmpty(phoneID)?"":phoneID;
								// The timestamp is set before the request is sent, so a slow or
								// failed request still blocks retries for one full interval.
								RefreshHorseRaceLampTime();//刷新时间
								HorseRaceLampTextRequest(mm,sResourceKey,0,1000,sMobile,"1",sMobile);
						}
					}		      
				}
			}
		
	}
	public static void setTradeFalseLogo2(KFMinister mm)
		{
			// Only the trade button is looked up and passed to `loginTradeStatusIcon` to update
			// its login status icon; the title layout id is looked up as well.
			int id = mm.getResIdentifier("king_title_layout", "id");
			int trade_id = mm.getResIdentifier("king_btn_trade", "id");
			ImageButton mKingTrade = (ImageButton) mm.findWidget(trade_id);
			
			mm.loginTradeStatusIcon(mKingTrade);
		}
		// 刷新行情
		// 检测更新行情
		public static boolean isTimeRefreshQuote(KFMinister mm) {

			Log.i("Hangqing.refresh",String.format("%s:%s", "isNetWorkFree",isNetWorkFree()));
			Log.i("Hangqing.refresh",String.format("currentTimeMillis:%s,getStartTime():%s,(System.currentTimeMillis() - mm.getStartTime())=%s,Sys.quoteRefreshTime * 1000:%s,允许刷新？%s"
					,System.currentTimeMillis(),mm.getStartTime(),(System.currentTimeMillis() - mm.getStartTime()),Sys.quoteRefreshTime * 1000,System.currentTimeMillis() - mm.getStartTime() >= Sys.quoteRefreshTime * 1000));
			// Refreshing is allowed only while no connection is counted and at least
			// `quoteRefreshTime` seconds have passed since `mm.getStartTime()`. The default of 10
			// gives 10000 ms.
			return (isNetWorkFree() ? System.currentTimeMillis() - mm.getStartTime() >= Sys.quoteRefreshTime * 1000 : false);
		}
		
		// 五档行情查询固定间隔为15秒
		public static boolean isTimeRefreshTradeQuote(KFMinister mm) {
			Log.i("Refresh",String.format("五档行情刷新，%s:%s", "isNetWorkFree",isNetWorkFree()));
			Log.i("Refresh",String.format("五档行情刷新，当前时间:%s,%s,%s,%s,%s", System.currentTimeMillis(),mm.getStartTime(),(System.currentTimeMillis() - mm
					.getStartTime()),15000,System.currentTimeMillis() - mm
					.getStartTime() >= 15000));
			// Same rule as `isTimeRefreshQuote`, but with a fixed 15000 ms interval instead of the
			// configurable one.
			return (isNetWorkFree() ? System.currentTimeMillis() - mm
					.getStartTime() >= 15000 : false);
		}
		
	public static boolean duringTradeTime() {
		boolean res = false;
		boolean isTradeTime = false;
		Log.d("Hangqing.Refresh",String.format("Sys.duringTradeTime()=>是否允许刷新:[%s],小时偏移量:[%s],分钟偏移量:[%s]", !(quoteRefreshTime==0),Sys.hourFix,Sys.minuteFix));
		// Returns false straight away when refresh is off, during a holiday, or when the network
		// status check fails.
		if (!(quoteRefreshTime==0)&&!duringHoliday&&NetWorkStatusTool.getNetWorkStatusToolInstance().readNetWorkStatus()) {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));		
			// The offsets from `setTimeFix` are applied to the GMT+8 clock. A minute that
			// overflows past 59 or falls below 0 carries one hour forward or back.
			int hour = (calendar.get(Calendar.HOUR_OF_DAY)+hourFix)%24 ;
			int minute = calendar.get(Calendar.MINUTE)+minuteFix;
			if(minute>=60){
				hour = (hour+1)%24;
				minute=minute%60;
			}
			else if(minute<0){
				hour = (hour-1)%24;
				minute=(minute+60)%60;
			}
			if(isHoliday){
				isTradeTime = false;
			}
			else if ((hour == 9 && minute>=10) || (hour>9 && hour<11)){
				isTradeTime = true;
			}else if ((hour == 11 && minute<=30) || (hour>=13 && hour<15)){
				isTradeTime = true;
			}
			else if(isHKG&&(hour==11||(hour>=15&&hour<=16)))
				isTradeTime = true;
			
			Log.i("Refresh",String.format("Sys.duringTradeTime()=>系统时间为,[%s]:[%s]", hour,minute));
			Log.d("Refresh",String.format("Sys.duringTradeTime()=>是否是交易时间:[%s]", (isTradeTime && quoteRefreshTime>0)));
			if ( isTradeTime && quoteRefreshTime>0){
				res= true;
			}
		}
		return res;
	}
	public static boolean isHKG = false;
	public static void loadSetting(){
	}
	/**
	 * Returns 1 for any of the listed buy-side codes, -1 for any of the listed sell-side codes,
	 * and 0 for null or any other string.
	 */
	public static int getTradeMMLB(final String bs){
		int res = 0;
		if("BH".equals(bs) ||"B".equals(bs) ||"OB".equals(bs) ||"HB".equals(bs) ||"1B".equals(bs) ||"BD".equals(bs) ||"BR".equals(bs) ||"BQ".equals(bs))
			res = 1;
		else if("1M".equals(bs) ||"S".equals(bs) ||"OS".equals(bs) ||"HS".equals(bs) ||"1S".equals(bs) ||"SD".equals(bs) ||"SR".equals(bs) ||"SQ".equals(bs))
			res = -1;
		return res;
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5,
		// which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}
}
