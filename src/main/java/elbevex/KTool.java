/*
 * Static helpers for a securities client, in four groups: loading saved settings into the shared K
 * and Sys fields, packing Bundles that open list or text screens through KFMinister.send, building
 * requests on the static Request builder, and parsing binary replies. Each request method follows
 * the same fixed order: requestRegister, then fields appended in the order the server reads them,
 * then an optional request ID, then packGZIP or packDES, and finally startNetWork. The land-mine
 * methods form a loop: reqInfoLandMine sends the request, and handleInfoLandMine either shows the
 * returned list or falls back to the text request. parserFundInfo fills Sys.fundChargeMode, and
 * validateFundChargeMode then checks it.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;

import common.MyStockCodesUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mf.K;
import mf.KFMinister;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * 工具类
 */
public class KTool
{
    public static int cardClass = 3;

    /**
     * 加载系统/用户参数
     * @param mm
     */
    public static void loadSetting(KFMinister mm){
    	Log.e("::::loadSetting", String.format("::::[%s]", true));
    	
    	//加载字体
		int[] textSize= mm.getRes().getIntArray(mm.getResIdentifier("text_size", "array"));
        // The saved value is an index into the text_size resource array, not a size, and it
        // defaults to entry 1; a stored index beyond the array's length would throw here.
        int index = (Integer)mm.getPreference("mf_user_data", "user_key_font_size", 1);
        K.textSize = textSize[index];
        
        //加载用户参数
        int default_quoteRefreshTime = mm.getRes().getInteger(mm.getResIdentifier("quoteRefreshTime", "dimen"));
        int default_tradeOutTime = mm.getRes().getInteger(mm.getResIdentifier("tradeOutTime", "dimen"));
        // Each setting falls back to its resource default when no preference has been saved yet.
        Sys.quoteRefreshTime = (Integer)mm.getPreference("mf_user_data", "user_key_setting_quote", 1, default_quoteRefreshTime);
        Sys.tradeOutTime = (Integer)mm.getPreference("mf_user_data", "user_key_set_trade", 1, default_tradeOutTime);
        
        //加载系统参数
        Sys.phoneID = (String)mm.getPreference("mf_system_data", "sys_key_phone_num", 2);
        Sys.phonePSW = (String)mm.getPreference("mf_system_data", "sys_key_phone_password", 2);

		int verID = mm.getResIdentifier("config_version", "string");
    	Sys.client_ver = mm.getRes().getString(verID);
    	//加载手机键盘精灵系统参数
    	String txt_keyboardElvesState = (String)mm.getPreference("mf_system_data", 
				"keyboardElvesState", 2);
		// When nothing has been stored, the state is treated as "0", so parseInt never sees an
		// empty string; any other non-numeric text would still throw NumberFormatException.
		if (StringUtils.isEmpty(txt_keyboardElvesState)) {//没有打开键盘精灵
			txt_keyboardElvesState = "0";
		}
		K.keyboardElves = Integer.parseInt(txt_keyboardElvesState);
		
		// The resource value is written back into the user preferences on every load, so it
		// replaces anything stored earlier under that key.
		int horse_race_lamp_time = mm.getRes().getInteger(mm.getResIdentifier("horse_race_lamp_time", "dimen"));
		mm.setPreference("mf_user_data", "user_key_hrl_refresh_time", 
				   	horse_race_lamp_time);
		Sys.horseRaceLampTime = horse_race_lamp_time;
		
		//风险承受
		boolean showFirstRisk = (Boolean)mm.getPreference("mf_system_data", 
		"sys_key_first_risk", 0, false);
		Sys.acceptRiskOnFirst = showFirstRisk;
		
		//默认登录服务器
		Sys.selectLoginServer = (String)mm.getPreference("mf_system_data", "sys_key_long_defaultserver", 2);
    }

	/**
	 * 显示列表数据
	 * @param mm
	 */
	public static void showList(String title, String[] items, String[] ids, byte[] rtypes, 
			String code, int modeID, KFMinister mm) {
		Bundle data = new Bundle();
		data.putString("title", title);//标题
		data.putStringArray("list_items", items);//列表显示字符集
		data.putStringArray("list_ids", ids);
		data.putByteArray("res_types", rtypes);
		data.putString("code", code);
		data.putInt("mode_id", modeID);//显示数据模式
		// A null items array sets req_event to true, which asks the list screen to fetch its own
		// data; moduleSwitch relies on this for the F10 screen.
		data.putBoolean("req_event", (items == null) ? true : false);//是否重新加载数据
		
		mm.send(mm.getResIdentifier("class_list", "string"), data);
	}

	/**短信验证码
	 * @param title
	 * @param ids
	 * @param items
	 * @param needAccount
	 * @param details
	 * @param status
	 * @param modeid
	 * @param mm
	 */
	public static void showSmLsit(String title, String[] ids, String[] items, String[] needAccount, String[] details, String[] status, int modeid, KFMinister mm) {
		Bundle data = new Bundle();
		data.putString("title", title);//标题
		data.putStringArray("list_items", items);//列表显示字符集
		data.putStringArray("list_ids", ids);
		data.putStringArray("list_accounts", needAccount);
		data.putStringArray("list_details", details);
		data.putStringArray("list_status", status);
		data.putInt("mode_id", modeid);//显示数据模式
		data.putBoolean("req_event", (items == null) ? true : false);//是否重新加载数据
		
		mm.send(mm.getResIdentifier("class_smlist", "string"), data);
	}
	
	public static void showSmInfo(String title, String id, String needAccount, String content,
			String status, int modeID, boolean startActResult, KFMinister mm){
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("text", content);
		data.putString("smid", id);
		data.putString("account", needAccount);
		data.putString("smstatus", status);
		data.putInt("mode_id", modeID);
		data.putBoolean("req_event", false);
		
		if(startActResult){
			// startActResult picks sendForResult, so the caller gets a result back; otherwise the
			// screen is opened with a plain send.
			mm.sendForResult("elbevex.KSmTextInfoHandler", data);
		}else{
			mm.send("elbevex.KSmTextInfoHandler", data);
		}
	}

	/**投资理财
	 * @param sCustomerLevel
	 * @param sMenuId
	 * @param stockCode
	 * @param cpid
	 * @param mm
	 */
	public static void reqInfo(String sCustomerLevel, String sMenuId,
			String stockCode, String cpid, KFMinister mm) {
		// Field order differs from the parameter order: menu ID first, then customer level, stock
		// code and cpid. The server reads them in array order.
		String[] s = { sMenuId, sCustomerLevel, stockCode,cpid};
		Request.requestRegister(mm, 2);
		Request.addArray(s, 0, false);
		Request.packGZIP((short) 4, (short) 1003);
		Request.startNetWork();
	}

	public static void reqInfoEx(String res_key, int offset, int show_count, boolean haveNew, KFMinister mm) {
		Request.requestRegister(mm, 2);
		Request.addString(res_key, false);
		Request.addInt32(offset);
		Request.addInt32(show_count);
		// haveNew picks request 3002 over 3001, and the same number is reused as the pack's second
		// argument, so the two values always stay paired.
		Request.setRequestID(haveNew ? 3002:3001);
		Request.packGZIP((short) 4,
				(short) (haveNew ? 3002 : 3001));
		Request.startNetWork();
	}
	
	/**
	 *消息
	 */
	public static void showNewList(String title, String[] items, String[] ids, byte[] rtypes, String[] listAcessLevel, 
	String[] listNoticeInfo, String code, int modeID, KFMinister mm){
		Bundle data = new Bundle();
		data.putString("title", title);//标题
		data.putStringArray("list_items", items);//列表显示字符集
		data.putStringArray("list_ids", ids);
		data.putByteArray("res_types", rtypes);	
		data.putStringArray("list_AcessLevel", listAcessLevel);
		data.putStringArray("list_NoticeInfo", listNoticeInfo);
		data.putString("code", code);
		data.putInt("mode_id", modeID);//显示数据模式
		data.putBoolean("req_event",(items == null) ? true : false);//是否重新加载数据
		
		mm.send(mm.getResIdentifier("new_class_list", "string"), data);
	}
	
	/**
	 * 消息请求
	 * @param res_key
	 * @param offset
	 * @param show_count
	 * @param sMobile
	 * @param bAccountType
	 * @param sAccount
	 * @param isTxt
	 * @param mm
	 */
	public static void reqInfoNewEx(String res_key, int offset, int show_count, String sMobile, String bAccountType, String sAccount, boolean isTxt, KFMinister mm) {
		Request.requestRegister(mm, 2);
		Request.addString(res_key, false);
		Request.addInt32(offset);
		Request.addInt32(show_count);
		// cpid is inserted only for the text variant, so every field after offset and count moves
		// by one position between requests 2017 and 2018.
		if (isTxt) {
			Request.addString(Sys.cpid, false);
		}
		Request.addString(sMobile, false);
		Request.addString(bAccountType, false);
		// An account type of "0" sends an empty account string in place of sAccount; the field is
		// still added, so the field count stays the same.
		Request.addString("0".equals(bAccountType) ? "" : sAccount, false);
		Request.setRequestID(isTxt ? 2018 : 2017);
		Request.packGZIP((short) 4, (short) (isTxt ? 2018 : 2017));
		Request.startNetWork();
	}
	
	/**资深咨询
	 * @param url
	 * @param mm
	 */
	public static void reqInfoZSZX(String url, KFMinister mm) {
		// Unlike the other requests, this one uses an HTTP GET to the given URL; both pack
		// arguments are the request ID 9101 and 1.
		Request.requestRegisterBasicWithHttpGET(mm, url);
		Request.setRequestID(9101);
		Request.packGZIP((short) 9101, (short) 1);
		Request.startNetWork();
	}
	
	/**
	 * 获取彩信，图片对应的索引
	 * @param id
	 * @param ids
	 * @return
	 */
	public static int getMappingIndex(int id, int[] ids){
		// Linear scan that returns the first matching position, or -1 when id is absent or ids is
		// empty. For example, id 7 in {3, 7, 7} gives 1.
		int index = -1;
		for (int i = 0; i < ids.length; i++) {
			if(id == ids[i]){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
     * 模块切换
     * @param eventId 事件ID
     * @param market 市场代码
     * @param code 股票代码
     */
	public static void moduleSwitch(int eventId, int market, String code,String sName, KFMinister mm,int modeId){
    	// Event IDs other than 150–154 fall through and do nothing. This overload passes market,
    	// code and modeId to the target screen.
    	switch(eventId){
            case 150: //分时
            	mm.send(mm.getResIdentifier("class_stk_minute", "string"), market, code, modeId);
            	break;
            case 151: //K线
            	mm.send(mm.getResIdentifier("class_stk_kline", "string"), market, code, modeId);
            	break;
            case 152: //报价
            	mm.send(mm.getResIdentifier("class_stk_quote", "string"), market, code, modeId);
            	break;
            case 153: //分析明细
            	mm.send(mm.getResIdentifier("class_stk_brushstroke", "string"), market, code, modeId);
            	break;
            case 154: //基本资料
            	//显示F10
        		String title = String.format("%s[%s]-F10", sName, code);
        		// Passes null items, so the list screen is opened with req_event set and loads the
        		// F10 data itself.
        		showList(title, null, null, null, code, 1, mm);
            	break;
    	}
   }
	
	/**
	 * 模块切换
	 * @param eventId 事件ID
	 * @param code 股票代码
	 * @param sName 股票名称
	 */
	public static void moduleSwitch(int eventId, String code, String sName, KFMinister mm){
		android.util.Log.i(":::::::moduleSwitch", String.format(":::::::moduleSwitch[%s]", eventId));
        // Unlike the other overload, the stock screens here get only code and a fixed mode 0. The
        // ranking screen gets mode 1, 0, 2, 3 or 4 depending on the event. Unmatched IDs are
        // ignored.
        switch(eventId){
	        case 113:
            	mm.send(mm.getResIdentifier("class_stk_ranking", "string"), null, 1);
            	break;
            case 114: //我的自选
            	mm.send(mm.getResIdentifier("class_stk_mycodes", "string"));
            	break;
	        case 140:
	        	mm.send(mm.getResIdentifier("class_stk_ranking", "string"), null, 0);
	        	break;
            case 150: //分时
            	mm.send(mm.getResIdentifier("class_stk_minute", "string"), code, 0);
            	break;
            case 151: //K线
            	mm.send(mm.getResIdentifier("class_stk_kline", "string"), code, 0);
            	break;
            case 152: //报价
            	mm.send(mm.getResIdentifier("class_stk_quote", "string"), code, 0);
            	break;
            case 153: //分析明细
            	mm.send(mm.getResIdentifier("class_stk_brushstroke", "string"), code, 0);
            	break;
            case 154: //基本资料
            	//显示F10
        		String title = String.format("%s[%s]-F10", sName, code);
        		showList(title, null, null, null, code, 1, mm);
            	break;
	        case 155:
            	mm.send(mm.getResIdentifier("class_stk_ranking", "string"), null, 2);
            	break;
	        case 156:
            	mm.send(mm.getResIdentifier("class_stk_ranking", "string"), null, 3);
            	break;
	        case 157:
            	mm.send(mm.getResIdentifier("class_stk_ranking", "string"), null, 4);
            	break;
	        case 207:
	        	// Adds the code to the user's own stock list rather than opening a screen.
	        	MyStockCodesUtil.getInstance(mm).addCodeWithShowMsg(code);
	        	android.util.Log.i("moduleSwitch eventID", String.format("onHandleEvent eventID(%s)", eventId));
	        	break;
    	}
	}

	/**
	 * 请求基金收益信息
	 * @param cmd
	 * @param funNo
	 * @param fundcode
	 */
	public static void reqFundInfo(int cmd, int funNo,String fundcode,KFMinister mm) {
		// Uses register type 8, request ID 255 and DES packing, not the GZIP path. The command is
		// overridden only when cmd is non-zero.
		Request.requestRegister(mm, 8);
		Request.setRequestID(255);
		
		if (cmd != 0 ){
			Request.setCmd(cmd);
		}
		
		// Six fields in a fixed order. Account and password are read from Sys at call time, so
		// they must already be set.
		String[] fundMessage = new String[6];
		fundMessage[0] = "Z";
		fundMessage[1] = Sys.tradeAccount;
		fundMessage[2] = fundcode;
		fundMessage[3] = "0";
		fundMessage[4] = Sys.tradePassword;
		fundMessage[5] = Integer.toString(funNo);
		Request.addArray(fundMessage, 0, false);
		Request.packDES((short) 2,
				(short) 255);
		Request.startNetWork();
	}
	
	/**
	 * 解析基金信息
	 * @param revData
	 * @return
	 */
	public static String[] parserFundInfo(byte[] revData) {
		// Reads six consecutive strings. Field 1 uses the bytes2Stringlen form and moves one byte
		// past its returned length; the other fields use the bytes2StringZ form and move by
		// exactly sLen.
		String[] strInfoTitle = new String[6];
		int sLen, count;
		int index = 0;
		for (int j = 0; j < 6; j++) {
			
			if (j == 1) {
				sLen = KUtils.bytes2Stringlen(revData, index);
				strInfoTitle[j] = KUtils.bytes2String(revData, index, sLen);
				index += 1;
			} else {
				sLen = KUtils.bytes2StringZlen(revData, index);
				strInfoTitle[j] = KUtils.bytes2StringZ(revData, index, sLen);
			}
			index += sLen;
		}
		// Cleared before parsing, so a reply without a charge-mode table never leaves an earlier
		// table behind.
		Sys.fundChargeMode = null;
		if(revData.length > index ){
			// The optional tail is a 2-byte count followed by count pairs. Row 0 of the [2][count]
			// table holds the first string of each pair, read in the Z form; row 1 holds the
			// second string, read in the other form with one extra byte skipped.
			count = KUtils.bytes2Short(revData, index);
			index += 2;//收费模式个数
			if(count > 0){
				Sys.fundChargeMode = new String[2][count];
				for (int i = 0; i < count; i++) {
					for (int j = 0; j < 2; j++) {
						if (j == 0) {
							sLen = KUtils.bytes2StringZlen(revData, index);
							Sys.fundChargeMode[j][i] = KUtils.bytes2StringZ(revData, index, sLen);
						} else {
							sLen = KUtils.bytes2Stringlen(revData, index);
							Sys.fundChargeMode[j][i] = KUtils.bytes2String(revData, index, sLen);
							index += 1;
						}
						index += sLen;
					}
				}
			}
		}
		return strInfoTitle;
	}

	/**
	 * 收费模式是否为空
	 * @return
	 */
	public static boolean validateFundChargeMode() {
		// Returns true only when the table exists and none of its entries is empty. A null table,
		// or any single empty entry, gives false.
		boolean flag = false;
		if( Sys.fundChargeMode != null ){
			for (String[] temp : Sys.fundChargeMode) {
				for (String string : temp) {
					if( StringUtils.isEmpty(string) )
						return flag;
				}
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * 告诉他股票代码，判断属于上海还是深圳市场
	 * @param txtTerm
	 * @return
	 */
	public static String getExchangerCode(String txtTerm) {
		
		String sub = null;
		// Returns null for non-numeric input. Otherwise the first matching range decides the
		// market code, and numbers that match no range default to "1". For example, "300001" gives
		// "0", "200500" gives "2", "900100" gives "3", "400001" gives "4" and "600000" gives "1".
		if (KUtils.isNum(txtTerm)) {
			int code = Integer.parseInt(txtTerm);
			if (((code >= 1 && code <= 9999) || (code >= 70000 && code <= 129999)
					|| (code >= 131800 && code <= 131999)
					|| (code >= 150000 && code <= 189999)
					|| (code >= 300000 && code <= 309999)//创业板
					|| (code >= 360000 && code <= 389999)
					|| (code >= 30000 && code <= 32999)
					|| (code >= 38000 && code <= 39999)//权证
					)) {
				/* 深圳市场 */
				sub = "0";
				
			} else if ((code >= 200000 && code <= 200999) || (code >= 205000 && code <= 209999)
					|| (code >= 270000 && code <= 289999)
					|| (code >= 360000 && code <= 369999)) {
				/* 深圳B股 */
				sub = "2";
				
			} else if ((code >= 900000 && code <= 900999)
					|| (code >= 938000 && code <= 938999) || code == 939988) {
				/* 上海B股 */
				sub = "3";
				
			}else if ((code >= 400000 && code <= 499999)) {
				//股份转让市场
				sub = "4";
				
			}else {
				/* 上海市场 */
				sub = "1";
				
			}
				
		}
			 
		return sub;
		
	}

	/**
	 * Same Bundle pattern as showList, with extra phone, leaf-flag and address arrays. A null
	 * items array again triggers a reload.
	 */
	public static void showHotlineList(String title, String[] ids,
			String[] items, String[] phones, String[] isLeafs, String[] address,int mode_id, KFMinister mm) {
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putStringArray("list_ids", ids);
		data.putStringArray("list_items", items);
		data.putStringArray("list_phones", phones);
		data.putStringArray("list_isLeafs", isLeafs);
		data.putStringArray("list_address", address);
		
		data.putInt("mode_id", mode_id);
		data.putBoolean("req_event", (items == null) ? true : false);//是否重新加载数据
		
		mm.send(mm.getResIdentifier("class_hotlineList", "string"), data);
	}
	
	/**
	 * 得到2个日期间相差的天数
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
    public static int getBetweenDay(String beginTime, String endTime) {
    	int betweenYears = 0;
	    int	betweenDays = 0;
        try {
        	// Both strings must start with yyyyMMdd; anything shorter than 8 characters throws
        	// StringIndexOutOfBoundsException, which the ParseException catch does not handle.
        	String beginTimeYear = beginTime.substring(0, 4);
        	String beginTimeMonth = beginTime.substring(4, 6);
        	String beginTimeDay = beginTime.substring(6, 8);
        	
        	String endTimeYear = endTime.substring(0, 4);
        	String endTimeMonth = endTime.substring(4, 6);
        	String endTimeDay = endTime.substring(6, 8);
        	
        	String beginT = beginTimeYear+"-"+beginTimeMonth+"-"+beginTimeDay;
        	String endT = endTimeYear+"-"+endTimeMonth+"-"+endTimeDay;
        	
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date begin = df.parse(beginT);
            Date end = df.parse(endT);

            Calendar cal = Calendar.getInstance();
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(begin);
            cal1.setTime(end);
            // Swapping the two calendars makes the result the absolute difference, so argument
            // order does not matter.
            if (cal.after(cal1)) {
                Calendar temp = cal;
                cal = cal1;
                cal1 = temp;
            }
            betweenYears = cal1.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            // Starts from the day-of-year difference and adds the full length of each year
            // crossed. For example, day 360 of a 365-day year to day 2 of the next year gives 2 −
            // 360 = −358, plus 365, which is 7.
            betweenDays = cal1.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
            for (int i = 0; i < betweenYears; i++) {
                betweenDays += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                cal.set(Calendar.YEAR, (cal.get(Calendar.YEAR) + 1));
            }
        } catch (ParseException e) {
            // If parsing fails, the method returns 0, because the difference is only assigned
            // after both dates parse.
            e.printStackTrace();
        }
        return betweenDays;
    }
    
    /**排雷key
     * @param sStockCode
     * @param sBeginTime
     * @param sEndTime
     * @param start
     * @param offset
     * @param sIndex
     * @param isText
     * @param mm
     */
    public static void reqInfoLandMine(String sStockCode,String sBeginTime,String sEndTime,String start,String offset, String sIndex,boolean isText,KFMinister mm){
		Request.requestRegister(mm, 2);
		
		Request.addString(sStockCode, false);
		// The list request (2002) sends the stock code plus date range and paging; the text
		// request (2003) sends the stock code plus an item index.
		if(isText == false){
			Request.addString(sBeginTime, false);
			Request.addString(sEndTime, false);
			Request.addString(start, false);
			Request.addString(offset, false);
		}else{
			Request.addString(sIndex, false);
		}
		Request.setRequestID(isText ? 2003 : 2002);
		Request.packGZIP((short) 4,
						 (short) ( isText ? 2003 : 2002));
		Request.startNetWork();
    }
    
    /**
     * 排雷领航
     * @param info
     * @param mm
     */
    public static void handleInfoLandMine(RequestInfo info, KFMinister mm, String title, String stkCode, int modeID){
    	int sLen;
		byte[] data = info.revData;
		int index = 0;
		// A 2002 reply carries the article list; any other request ID is treated as the article
		// text.
		if((info.requestID == 2002)){

			// An empty reply, or a list count of zero or less, falls back to requesting text item
			// "0" for the same stock, so the user still sees content.
			if(data.length <= 0){
				reqInfoLandMine(stkCode, null, null, null, null, "0", true,  mm);
			} else {
				//排雷领航List
				int listCount = KUtils.bytes2Short(data, index);
				Log.w("###KMyListHandler_listCount", String.format("::::[%s]", listCount));
				if(listCount <= 0){
					reqInfoLandMine(stkCode, null, null, null, null, "0", true,  mm);
				}else{
					// The 2-byte count is skipped only after it has been checked. Each entry is
					// then read as date, ID and title, and the title takes one extra byte.
					index += 2;
					String[] listDate = new String[listCount];
					String[] listID = new String[listCount];
					String[] listTitle = new String[listCount];
					for(int i = 0; i < listCount; i++){
						//发表时间
						sLen = KUtils.bytes2StringZlen(data, index);
						listDate[i] = KUtils.bytes2StringZ(data, index, sLen);
						index += sLen;
						//ID
						sLen = KUtils.bytes2StringZlen(data, index);
						listID[i] = KUtils.bytes2StringZ(data, index, sLen);
						index += sLen;
						//标题
						sLen = KUtils.bytes2Stringlen(data, index);
						listTitle[i] = KUtils.bytes2String(data,index,sLen);
						index += sLen+1;
						
						Log.w("###listDate[i],listID[i],listTitle[i]", String
								.format("::::[%s],[%s],[%s]", listDate[i],
										listID[i], listTitle[i]));
					}
					//列表
					showList(title, listTitle, listID, null, stkCode, modeID, mm);
				}
			}
		} else {
			//排雷领航数据
			sLen = KUtils.bytes2Stringlen(data, index);
			String msg = KUtils.bytes2String(data, index, sLen);
			// An empty text body is shown as a fixed "no related information" message instead of a
			// blank screen.
			if (StringUtils.isEmpty(msg)) {
				mm.sendWithText("elbevex.KTextInfoHandler", 
					title, "没有相关信息...");
			}else {
				//内容(手机中换行，兼容windows换行符)
				String newMSG = replaceNewline(msg);
				
				mm.sendWithText("elbevex.KTextInfoHandler", title, newMSG);
			}
				
		}
    	
    }
    
    
    /**
     * 排雷领航数据兼容处理
     * @param msg
     * @return
     */
    public static String replaceNewline(String msg){
    	String newMSG;
    	// Converts Windows CRLF line breaks to LF. When the text has no LF at all, it is returned
    	// unchanged; a lone CR is never converted.
    	if (msg.indexOf("\n") != -1) {
			newMSG = msg.replaceAll("\r\n", "\n");
		}else {
			newMSG = msg;
		}
    	return newMSG;
    }
}
