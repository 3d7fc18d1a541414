/*
 * Process-wide holder of values received at login and of related device data, all kept in static
 * fields that other code reads and writes directly. It converts the eight-byte user id to and from
 * a long in little-endian order and collects the device id, subscriber id and phone number. It
 * also parses the pipe-separated permission string into flags on Sys and builds the upgrade prompt
 * from the update fields and state.
 */
package common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mf.KFMinister;

import system.Sys;

import util.StringUtils;

public class InfoLogin {
	
	/**
	 * 用户ID，8个字节
	 */
	public static byte[] userID = new byte[8];
	
	public static String[] configInfo;

	// 指标组合nGroupCount
	public static String nGroupCount = "";
	public static String nDateTimeVersion = "";//日期格式版本

	// 客户回复的提示信息
	public static String sSJCGInfo; 
	/**
	 * 手机银行认证 注册管理 认证类型
	 */
	public static String sAuthType; 
	/**
	 * 手机银行认证 注册管理 认证时间
	 */
	public static String sAuthTime; 
	/**
	 *手机银行公告*/
	public static String sGG; 
	/**
	 * 手机银行认证 认证凭证提示
	 */
	public static String sAuthPageHint; 

	public static String sIdentifier;

	public static String sIdentifierType;

	/**
	 * 下发的权限配置项，以"|"分隔
	 */
	public static String sUserInfo;
	
	/**
	 * DefaultSet.body() resets this to 0.
	 */
	public static long qwUserID = 0L;

	 /**
	  * checkNewVer treats the value 2 as a forced upgrade; any other value gives an optional one.
	  */
	 public   static int   state  = 0;
	 
	// 网通、电信、三网合一的标识号
	public static int threeNetConcideIdentification ;
	// 版本更新下载的url
	public static String updateURL ;
	// 版本更新的说明信息
	public static String updateInfo ;
	// 最新版本的新版序号
	public static String newVersionNO ;
	
	/** 帮助手册 */
	public static String mHLPUrl;

	/** 民政说明 */
	public static String mMZSMUrl;

	/**
	 * 软键盘精灵更新 应答
	 */
	public static String mContent;

	/**
	 * 行情页 新股中签提醒 短信发送
	 */
	public static String smsCommand;
	/**
	 * 行情页 新股中签提醒 短信发送 手机号码
	 */
	public static String[] smsARSPortArray;
	/**
	 * 行情页 新股中签提醒 短信发送 网点名称
	 */
	public static String[] smsARSNameArray;

	/**
	 * 智能语音电话 网点名称
	 */
	public static String arsName;
	/**
	 * 行情页 新股中签提醒 短信发送 用户选择 网点号码
	 */
	public static String userSelectSmsARSPort;
	/**
	 * 行情页 新股中签提醒 短信发送 用户选择 网点名称
	 */
	public static String userSelectSmsARSName;
	/**
	 * 行程页 新股中签提醒 短信发送 返回值
	 */
	public static String smsCommand2;

	public static String line1Number;

	public static String imei;
	/**
	 * 行程页 新股中签提醒 短信发送 手机号码
	 */
	public static String smsARSPort;
	/**
	 * 行程页 新股中签提醒 短信发送 网点名称
	 */
	public static String smsARSName;

	/**
	 * 首次进入行情显示语音版
	 */
	public static boolean firstDisplayYYS = false;
	
	/**
	 * 该list存储了加密机的系统配置文件，保留一份原纪录，用于以后调试
	 */
	public static ArrayList<String> sysConfig_ArrayList = new ArrayList<String>();

	public static ArrayList<String> ars_info = new ArrayList<String>();// 智能语音注册网点的号码
	
	public static ArrayList<String> ars_info2 = new ArrayList<String>();
	public static ArrayList<String> webName = new ArrayList<String>();//网点名称数组对象
	
	//当前用户类型
	public static String userLevel;
	/**
	 * 判断是否重置了用户等级信息
	 */
	public static boolean isTrade=false;
	
	/**
	 * Reads userID as little-endian: byte 0 is the lowest eight bits and byte 7 the highest. For
	 * example, bytes 01 02 00 00 00 00 00 00 give 0x0201, which is 513.
	 */
	public static long getUserId(){
		long userId=0L;
		
		userId = (long)(unsignedByteToInt(userID[0])
				| unsignedByteToInt(userID[1])<<8
				| unsignedByteToInt(userID[2])<<16
				| unsignedByteToInt(userID[3])<<24
				| unsignedByteToInt(userID[4])<<32
				| unsignedByteToInt(userID[5])<<40
				| unsignedByteToInt(userID[6])<<48
				| unsignedByteToInt(userID[7])<<56);
		 
		return userId;
	}

	/**
	 * Masking with 0xFF turns negative bytes into 0 to 255. Without it, a byte such as -1 would
	 * sign-extend and set every higher bit after the OR.
	 */
	private static long unsignedByteToInt(byte b) {
		return (long) b & 0xFF;
	}
	/**
	 * 将userID转回原数组内容，用于传给服务器
	 * @param number
	 * @return
	 */
	public static byte[] longToByte(long number) {
        // Inverse of getUserId: each pass stores the low eight bits and then shifts right by
        // eight, so 513 becomes 01 02 followed by six zero bytes.
        long temp = number;
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(temp & 0xff).byteValue();
            //将最低位保存在最低位
            temp = temp >> 8;
            //向右移8位
        }
        return b;
    }
	/**
	 * 获取手机系统信息
	 * 
	 * @param mm
	 * @return
	 */
	public static Map<String,String> getTelImeiImsi(KFMinister mm){
		// If the telephony service is missing, all three map entries stay null; the map keys are
		// imei, imsi and tel.
		TelephonyManager tm = (TelephonyManager)mm.pleaseKing().getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI=null;
		String IMSI=null;
		String TEL=null;
		if(tm!=null){
			IMEI = tm.getDeviceId();
			IMSI = tm.getSubscriberId();
			TEL = tm.getLine1Number(); //Obtain the local telephone number
		}

		Map map = new HashMap();
		map.put("imei", IMEI);
		map.put("imsi", IMSI);
		map.put("tel", TEL);
		return map;
	}

	/**
	 * Splits sUserInfo on '|' and leaves field 0 unused. Field 1 is the user type (empty gives
	 * "1"). Field 2 is the stock service flag ("1" or empty means on). Field 3 is the bind flag,
	 * field 4 the bind account, field 5 the no-money flag ("0" means true) and field 6 the SMS
	 * password status. For example, "x|2|1|1|123456|1|0" gives userType "2", service on, binding
	 * on with account 123456, hasNoMoney false and useStatus 0.
	 */
	public static void setUserAuthInfo() {
		Log.d("shoufei", String.format("初始化下发的权限配置项：[%s]", sUserInfo));
		if(!StringUtils.isEmpty(sUserInfo)){
			// String.split drops trailing empty fields, so "a|b||" has length 2 and the later
			// fields take their short-array branches.
			String[] arr = sUserInfo.split("\\|");
			if(arr!=null && arr.length!=0){
				if(arr.length>=2){
					if(StringUtils.isEmpty(arr[1])){
						Sys.userType = "1";//默认为散户
					}else{
						Sys.userType = arr[1];
					}
				}
				
				if(arr.length>=3){
					if(StringUtils.isEmpty(arr[2])){
						Sys.isOpenStockService = true; //默认为开通证券服务
					}else{
						Sys.isOpenStockService = arr[2].equals("1");
					}
				}
				
				if(arr.length>=4){
					if(StringUtils.isEmpty(arr[3])){
						Sys.isBindAccount = true; //默认为打开资金账户捆绑服务
					}else{
						Sys.isBindAccount = arr[3].equals("1");
					}
				}
				
				// A missing account field, or fewer than five fields, switches binding off even if
				// field 3 turned it on; otherwise the trimmed account is stored.
				if(arr.length>=5){
					if(StringUtils.isEmpty(arr[4])){
						Sys.isBindAccount = false; //没有捆绑账户时关闭捆绑服务
					}else{
						Sys.bindAccount = arr[4].trim();
						if(StringUtils.isEmpty(Sys.bindAccount)){
							Sys.isBindAccount = false;
						}						
					}
				}else{
					Sys.isBindAccount = false; 
				}
				
				if(arr.length>=6){
					if(StringUtils.isEmpty(arr[5])){
						Sys.hasNoMoney = false;       //默认为有钱
					}else{
						Sys.hasNoMoney = arr[5].equals("0");
					}
				}
				
				if(arr.length>=7){
					if(StringUtils.isEmpty(arr[6])){
						Sys.useStatus = -1; //默认为未设置短信交易密码
					}else{
						// Any value other than "0" counts as set and gives 1, "0" gives 0, and a
						// missing field gives -1.
						Sys.useStatus = !arr[6].equals("0")?1:0;
					}
				} else {
					Sys.useStatus = -1; 
				}
			}
		}
		
	}

	/**
	 * Returns 0 without any dialog unless updateURL and newVersionNO are both non-empty. Otherwise
	 * it shows the prompt and returns 2 for a forced upgrade (state 2, single-button dialog) or 1
	 * for an optional one (yes/no dialog). The values 202 and 34 are passed to the dialog calls as
	 * they are.
	 */
	public static int checkNewVer(KFMinister mm) {
		int check = 0;
		if (!StringUtils.isEmpty(InfoLogin.updateURL)
				&& !StringUtils.isEmpty(InfoLogin.newVersionNO)) {
			StringBuilder tmp = new StringBuilder();
			tmp.append("您目前的版本号是：").append(Sys.client_ver);
			tmp.append(",最新版本是：").append(InfoLogin.newVersionNO);
			if(!StringUtils.isEmpty(InfoLogin.updateInfo)){
				tmp.append("\n").append(InfoLogin.updateInfo).append("\n");
			}
			if(InfoLogin.state==2){
				tmp.append("只有升级到最新版本才能正常使用!");
			}else{
				tmp.append(",确定升级吗？");
			}
			if(InfoLogin.state==2)
			{
			mm.showDialog(tmp.toString(), 202);	
			}
			else{
			mm.showYesNoDialog("温馨提示", tmp.toString(), "确定", "取消",
					202, 34);
			}
		
			
			if( InfoLogin.state==2){
				check=2;
			}else{
				check=1;
			}
		}
		return check;
		
	}
}
