/*
 * Builds outgoing request packets and parses the server's replies for login, contact details,
 * friend recommendation and trade queries. Results are shared through static fields of Sys,
 * InfoLogin, ContactInfo and Request. Every sender follows the same order: register the request,
 * set the function and command numbers, append fields in wire order, pack with DES or GZIP, then
 * start the network. Every reply parser walks the received bytes with a moving cursor, so fields
 * must be read in exactly the order and encoding the server writes them. A login reply also
 * rebuilds the stored server list and preferences.
 */
package common;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mf.K;
import mf.KFMinister;

import elbevex.KSettingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.DateUtils;
import util.KUtils;
import util.StringUtils;

/**
 * @类说明：请求打包/解包
 */

public class Req {

	/**
	 * 包请求登录
	 */
	@SuppressWarnings("deprecation")
	public static void signIn(KFMinister mf, int serverID, String strphoneID, String strphonePSW) {
		// addrI stays "0" unless the login_req_order resource equals 1; in that case only the host
		// part before ":" of the first server address is sent.
		String addrI="0";
		// Blank credentials become "0" so the body never carries an empty field; trim() here means
		// both arguments must be non-null.
		if (StringUtils.isEmpty(strphoneID.trim())) {
			strphoneID = "0";
		}

		if (StringUtils.isEmpty(strphonePSW.trim())) {
			strphonePSW = "0";
		}
		// Stored globally before packing; handleLogin may later replace Sys.phoneID with an IMEI
		// sent by the server.
		Sys.phoneID = strphoneID;
		Sys.phonePSW = strphonePSW;
		// Sixteen zero bytes are appended right after registration, ahead of the user id.
		byte sEncryptKey[] = new byte[16];

		List<String> lstReqBody = new ArrayList<String>(); // 请求包体

		// 为1时上送服务器IP
		int order = mf.getRes().getInteger(
				mf.getResIdentifier("login_req_order", "dimen"));

		Sys.cpid = mf.getRes().getString(
				mf.getResIdentifier("config_cpid", "string")); // 证券编号
		String APPTYPE = mf.getRes().getString(
				mf.getResIdentifier("config_apptype", "string")); // 客户端类型
		String verion = mf.getRes().getString(
				mf.getResIdentifier("config_version", "string")); // 手机版本
		
		// 命令号
		int cmd = mf.getRes().getInteger(
				mf.getResIdentifier("cmdVersion", "dimen"));
		
		if (order == 1) {
			addrI =KUtils.split(Sys.getServerAddr(1, 0, mf) , ":")[0]; // ip
		} 

		Sys.client_ver = verion;
		
		// -----------------------------------------------------------
		Request.requestRegister(mf, serverID);
		// -----------------------------------------------------------
		// qwUid存在文件里面,读取文件给qwUid
		Request.addBuffer(sEncryptKey);
		// The qwUserID that handleLogin persisted earlier is used only when the in-memory id is
		// still 0. On first run the default "0" gives 0. A non-numeric stored value makes
		// Long.valueOf throw.
		String qwUId = (String) mf.getPreference("mf_user_data",
				"qwUserID", K.PREF_TYPE_STRING, "0");
		if (InfoLogin.qwUserID == 0) {
			InfoLogin.qwUserID = Long.valueOf(qwUId);
		}
		Request.userID=InfoLogin.longToByte(InfoLogin.qwUserID);
		if (Sys.phoneID == "0") {
			Sys.phoneID = (String) mf.getPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE",K.PREF_TYPE_STRING, "0");
		}
		Request.addLong64(InfoLogin.qwUserID);// UserID
		Log.d("Package", String.format("Req.Signin()请求,userID:[%s]",
				InfoLogin.qwUserID));
		Log.w("Login.First", String
				.format("Req.Signin()请求：userID:[%s],phoneID:[%s],phonePSW:[%s],apptype:[%s],appver:[%s]",
						InfoLogin.qwUserID, Sys.phoneID, "******",APPTYPE,
						Sys.client_ver));

		// The position of each field is the wire contract with the server; phoneID is also sent in
		// the IMSI slot.
		lstReqBody.add(Sys.phoneID); // phone ID
		lstReqBody.add(Sys.phoneID); // phoneIMSI
		lstReqBody.add("0"); // cpu
		lstReqBody.add(Sys.phonePSW); // 密码
		lstReqBody.add(Sys.client_ver); // 客户端版本
		lstReqBody.add("g1"); // 证券类型
		lstReqBody.add("android"); // 手机平台
		lstReqBody.add(Sys.cpid); // 证券编号
		lstReqBody.add(APPTYPE); // 客户端APPTYPE
		lstReqBody.add(addrI); // 服务器IP
		lstReqBody.add(InfoLogin.getTelImeiImsi(mf).get("imei")); // IMEI
		// Extra fields are added only for command versions that expect them. Eleven fields are
		// always sent; cmd 5 adds IMSI and trade account for 13; cmd 6 or above also adds traffic
		// statistics and client time for 15.
		if (cmd >= 5) {
			 lstReqBody.add(InfoLogin.getTelImeiImsi(mf).get(
			 "imsi")); // 手机卡IMSI
			 lstReqBody.add(Sys.tradeAccount); // 交易账号
		}
		if (cmd >= 6) { // 流量统计
			String netStreamStatistics=(String)mf.getPreference("mf_system_data", "PREF_SYS_KEY_NETSTREAMSTATISTICS",K.PREF_TYPE_STRING,"0");
			lstReqBody.add(netStreamStatistics);// 流量统计
			lstReqBody.add(DateUtils.format_YYYYMMDDHHMMSS(new Date())); // 客户端时间
		}
		
		//每次登录，都更新tradeMark
		Sys.tradeMark=String.format("%s,%s,%s", strphoneID,InfoLogin.getTelImeiImsi(mf).get("imei"),
				mf.getRes().getString(
						mf.getResIdentifier("about_txt_version", "string")));

		// 将列表元素放入请求包中
		String[] reqBody = new String[lstReqBody.size()];
		// toArray fills the pre-sized array in list order, so the body keeps the order built
		// above.
		reqBody = lstReqBody.toArray(reqBody);
		Request.addArray(reqBody, 32, false);
		// ----------------------------------------------------------
		// 命令号
		Request.setCmd(cmd);
		// 加密,压缩，发送
		Request.packDES((short) 5, (short) 1);
		// ----------------------------------------------------------
		Request.startNetWorkBg();

		// The password, IMEI, IMSI and tradeMark are masked with asterisks in these logs.
		Log.e("Loing.First",
				String.format(
						"Req.SignIn方法:::Sys.phoneID, Sys.phonePSW, cmd, Sys.client_ver, CPID, APPTYPE, addrI::::[%s],[%s],[%s],[%s],[%s],[%s],[%s]",
						Sys.phoneID, "******", cmd, Sys.client_ver, Sys.cpid, APPTYPE,
						addrI));
		Log.e("Loing.First",
				String.format(
						":::IMEI, IMSI:::[%s],[%s]",
						"******",
						"******"));
		Log.e("Loing.First", String.format(":::Sys.tradeMark:::[%s]", "******"));
	}

	/**
	 * 处理接收到的package
	 */
	public static InfoLogin handleLogin(RequestInfo rInfo, KFMinister m) {

		// info is returned without being filled; every parsed value goes into static fields of
		// InfoLogin and Sys.
		InfoLogin info = new InfoLogin();
		int i, j;

		byte[] data;
		data = rInfo.revData;

		new Response(data);

		// pos is the read cursor. Each field advances it by its own width, so every later read
		// depends on all earlier widths being right.
		int pos = 0;
		// The first InfoLogin.userID.length bytes form the user id, which bytes2Long then converts
		// from offset 0.
		for (i = 0; i < InfoLogin.userID.length; ++i)
			InfoLogin.userID[i] = data[pos++]; // qwUserID
		InfoLogin.qwUserID = KUtils.bytes2Long(
				InfoLogin.userID, 0);
		Request.userID = InfoLogin.userID;
		// The id is persisted so the next signIn sends it instead of 0.
		String qwUid = InfoLogin.qwUserID + "";
		m.setPreference("mf_user_data",
				"qwUserID", qwUid);				


		Log.i("Login.First", String.format("=>Req.handleLogin()，响应,UserID:[%s]",
				InfoLogin.qwUserID));
		// Session id, date and time are each 4-byte integers, so pos moves by 4 after each one.
		int dwSessionId = KUtils
				.bytes2Integer(data, pos);
		pos += 4; // sessionID

		Log.i("Login.First", String.format("=>Req.handleLogin()，会话号SessionID:[%s]",
				dwSessionId));

		// 时间同步:登录成功获取服务器时间，初始化全局变量，用于系统时间同步
		int nDate = KUtils.bytes2Integer(
				data, pos);

		pos += 4;// 当前日期
		Log.w("Login.First", String.format("=>Req.handleLogin(),nDate:[%s]", nDate));
		int nTime = KUtils.bytes2Integer(
				data, pos);// 时间
		// The server time goes to setTimeFix as a string so the client clock can be synchronised.
		Sys.setTimeFix(String.valueOf(nTime));
		pos += 4;
		Log.i("Login.First", String.format("Req.handleLogin()=>nTime:[%s]", nTime));

		byte bHoliday = data[pos]; // byte, // 非0为节假日,0为非节假日
		// Any nonzero byte counts as a holiday.
		Sys.duringHoliday = (bHoliday == 0) ? false : true;
		Log.i("Login.First",
				String.format("Req.handleLogin()=>bHoliday:[%s],Sys.duringHoliday=%s", bHoliday,
						Sys.duringHoliday));
		pos++;

		// 新版本是否兼容
		boolean bJRState; 
		byte bJR = data[pos];

		// Only a byte of exactly 1 marks the new version as compatible; every other value is
		// treated as incompatible.
		if (bJR == 1) {
			bJRState = true;
		} else {
			bJRState = false;
		}
		pos++;

		// 最新客户端版本号
		int len = KUtils.bytes2StringZlen(data, pos);
		String sZXKHDBB = KUtils.bytes2StringZ(data, pos, len);
		
		pos = pos + len;
		InfoLogin.newVersionNO = sZXKHDBB;

		// 新版本下载地址串
		len = KUtils.bytes2StringZlen(data, pos);
		String sXZDZ = KUtils.bytes2StringZ(data, pos, len);

		pos += len;
		InfoLogin.updateURL = sXZDZ;

		// 新版本更新说明串
		len = KUtils.bytes2Stringlen(data, pos);
		String sGXSM = KUtils.bytes2String(data, pos, len);
		
		pos = pos + len + 1;
		InfoLogin.updateInfo = sGXSM;

		// 升级包文件长度提示串
		len = KUtils.bytes2Stringlen(data, pos);
		// The upgrade size hint is read only to step past it.
		KUtils.bytes2String(data, pos, len);

		pos = pos + len + 1;

		/*
		 * 根据配置信息决定是否使用验证码及是否显示营业部列表
		 */

		len = KUtils.bytes2StringZlen(data, pos);

		String sPZXX = KUtils.bytes2StringZ(data, pos, len);

		pos = pos + len;// 配置信息

		Log.d("Login.First", String.format("=>Req.handleLogin(),配置选项sPZXX[%s]", sPZXX));

		// The config string is split on "|". A "0" or empty index 1 disables auth. A "0" or empty
		// index 2 enables the department list, the opposite sense. For "x|1|0", enableAuth and
		// enableDisplayDeptList both become true.
		if (sPZXX != null && sPZXX.length() >= 4) {
			String[] pzxxArr = sPZXX.split("\\|");
			if (pzxxArr.length > 1) {
				if (pzxxArr[1] == null || pzxxArr[1].length() == 0) {
					pzxxArr[1] = "0";
				}
				if (pzxxArr[1].equals("0")) {
					Sys.enableAuth = false;
				} else {
					Sys.enableAuth = true;
				}
			}
			if (pzxxArr.length > 2) {
				if (pzxxArr[2] == null || pzxxArr[2].length() == 0) {
					pzxxArr[2] = "0";
				}
				if (pzxxArr[2].equals("0")) {
					Sys.enableDisplayDeptList = true;
				} else {
					Sys.enableDisplayDeptList = false;
				}
			}
		}

		// Optional sections are present only when rInfo.cmdVersion is high enough, and they must
		// be read in this order.
		if (rInfo.cmdVersion >= 2) {
			// 用户级别
			len = KUtils.bytes2StringZlen(data, pos);
			InfoLogin.userLevel = KUtils.bytes2StringZ(data, pos, len);
			pos = pos + len;
		}
		if (rInfo.cmdVersion >= 3) {
			// 用户广告信息
			len = KUtils.bytes2Stringlen(data, pos);
			InfoLogin.sGG = KUtils.bytes2String(data, pos, len);
			pos = pos + len + 1;
		}
		if (rInfo.cmdVersion >= 4) {
			// 用户信息/表示Token开关:
			len = KUtils.bytes2StringZlen(data, pos);
			InfoLogin.sUserInfo = KUtils.bytes2StringZ(data, pos,
					len);
			// Runs only after sUserInfo holds the newly received value.
			InfoLogin.setUserAuthInfo();
			pos = pos + len;
			// 实时超过显示提示信息
			len = KUtils.bytes2Stringlen(data, pos);
			String sSJCGInfo = KUtils.bytes2String(data, pos, len);
			if (!StringUtils.isEmpty(sSJCGInfo)) {
				// Turns CRLF, then any lone CR, into LF.
				InfoLogin.sSJCGInfo = sSJCGInfo.replace("\r\n", "\n").replace(
						"\r", "\n");
			}

			pos = pos + len + 1;
		}

		// 显示下载提示信息
		if (!"".equals(InfoLogin.newVersionNO)) {
			InfoLogin.state = (bJRState == true ? 1 : 2);
		}

		if (rInfo.cmdVersion >= 5) {
			// 验证类型
			len = KUtils.bytes2StringZlen(data, pos);
			String sAuthType = KUtils.bytes2StringZ(data, pos, len);
			pos += len;
			InfoLogin.sAuthType = sAuthType;
			Log.d("Login.First", String.format("验证类型 AuthType=[%s]", sAuthType));
			// 验证时机
			len = KUtils.bytes2StringZlen(data, pos);
			String sAuthTime = KUtils.bytes2StringZ(data, pos, len);
			InfoLogin.sAuthTime = sAuthTime;
			Log.d("Login.First", String.format("验证时机,[%s]", sAuthTime));
			pos += len;

			// 获取wap URL
			len = KUtils.bytes2StringZlen(data, pos);
			// The wap URL is logged but not stored.
			String wapurl = KUtils.bytes2StringZ(data, pos, len);
			pos += len;
			Log.i("Login.First", String.format("wapurl=[%s]", wapurl));

			// 获取短信指令
			len = KUtils.bytes2StringZlen(data, pos);
			String smsOrder = KUtils.bytes2StringZ(data, pos, len);
			pos += len;
			InfoLogin.smsCommand = smsOrder;
			Log.i("Login.First", String.format("短信指令=[%s]", InfoLogin.smsCommand));
			
			// 获取短信端口号
			len = KUtils.bytes2StringZlen(data, pos);
			String smsPort = KUtils.bytes2StringZ(data, pos, len);
			pos += len;

			// calculate counts commas. Any comma means several ports, which are stored in
			// smsARSPortArray with flag 0. Otherwise the single port goes to smsARSPort with flag
			// 1. For "a,b,c" the count is 2 and the array has 3 entries.
			int threeNetConcide = calculate(smsPort, ",");
			Log.w("Login.First", String.format("短信端口号：[%s]", smsPort));
			if (threeNetConcide > 0) {
				// 三网合一,端口号存在数组里面
				InfoLogin.threeNetConcideIdentification = 0;

				String[] smsPortSplit = smsPort.split(",");
				int length = smsPortSplit.length;
				InfoLogin.smsARSPortArray = new String[length];
				for (int t = 0; t < length; t++) {
					InfoLogin.smsARSPortArray[t] = smsPortSplit[t];
				}

			} else {
				// 不是三网合一
				InfoLogin.threeNetConcideIdentification = 1;
				InfoLogin.smsARSPort = smsPort;
			}
			// 获取运营商
			len = KUtils.bytes2Stringlen(data, pos);
			String smsOperators = KUtils.bytes2String(data, pos, len);
			pos = pos + len + 1;

			// Operator names follow the same rule as the ports: a comma-separated list fills
			// smsARSNameArray, otherwise a single name goes to smsARSName.
			threeNetConcide = calculate(smsOperators, ",");
			Log.w("Login.First", String.format("运营商：[%s]", smsOperators));
			if (threeNetConcide > 0) {
				String[] smsOperatorsSplit = smsOperators.split(",");
				int length = smsOperatorsSplit.length;
				InfoLogin.smsARSNameArray = new String[length];
				for (int t = 0; t < length; t++) {
					InfoLogin.smsARSNameArray[t] = smsOperatorsSplit[t];
				}
			} else {
				InfoLogin.smsARSName = smsOperators;
			}

			// 验证页面提示文字
			len = KUtils.bytes2Stringlen(data, pos);
			InfoLogin.sAuthPageHint = KUtils.bytes2String(data, pos, len);
			pos = pos + len + 1;
			Log.d("Login.First",
					String.format("Req.handleLogin()=>验证页面提示文字，sAuthPageHint:[%s].",
							InfoLogin.sAuthPageHint));

			// 系统配置
			len = KUtils.bytes2Stringlen(data, pos);
			final String sysConfig = KUtils.bytes2String(data, pos, len);
			pos = pos + len + 1;
			Log.d("Login.First", "券商配置项：" + "[" + sysConfig + "]");
			// Each comma-separated config entry is appended to sysConfig_ArrayList with CRLF
			// turned into LF; sysConfigTag later looks up entries of the form key=value there.
			String[] sysConfigContent = sysConfig.split(",");
			int count = sysConfigContent.length;
			for (i = 0; i < count; i++) {
				String str = sysConfigContent[i];
				str = str.replaceAll("\r\n", "\n");
				InfoLogin.sysConfig_ArrayList.add(str);
			}

			// 服务器下发的IMEI号，非空时覆盖phoneID
			len = KUtils.bytes2StringZlen(data, pos);
			String sIMEI = KUtils.bytes2StringZ(data, pos, len);
			pos += len;
			Log.i("Login.First", String.format("Req.handleLogin=>sIMEI:[%s]", sIMEI));
			// A non-empty IMEI from the server replaces the phoneID that signIn sent.
			if (!StringUtils.isEmpty(sIMEI)) {
				Sys.phoneID = sIMEI;
			}

		}

		// A server count of zero or less returns at once, which skips every later section and the
		// addMapSiteSelectServer call.
		if (rInfo.cmdVersion >= 1) {
			// 查询服务器地址
			int count = KUtils.bytes2Short(data, pos);// 服务器数量
			pos += 2;
			Log.e(":::sysConfig_server_count", String.format(":::[%s]", count));
			if (count <= 0) {
				return info;
			} else {
				// All entries are parsed first, so the stored server groups are cleared only once
				// the whole list has been read.
				String[][] serverInfo = new String[count][5]; // 每个服务器5项信息
				// 更新服务器列表
				for (i = 0; i < count; ++i) {

					len = KUtils.bytes2StringZlen(data, pos);
					String iType = KUtils.bytes2StringZ(data, pos, len);
					pos += len;

					serverInfo[i][0] = iType; // iType

					len = KUtils.bytes2StringZlen(data, pos);
					String ip = KUtils.bytes2StringZ(data, pos, len);
					pos += len;
					serverInfo[i][1] = ip; // ip

					len = KUtils.bytes2StringZlen(data, pos);
					String port = KUtils.bytes2StringZ(data, pos, len);
					pos += len;
					serverInfo[i][2] = port; // 端口

					len = KUtils.bytes2StringZlen(data, pos);
					String desc = KUtils.bytes2StringZ(data, pos, len);
					pos += len;
					serverInfo[i][3] = desc; // Description

					len = KUtils.bytes2Stringlen(data, pos);
					String url = KUtils.bytes2String(data, pos, len);
					pos += len + 1;
					serverInfo[i][4] = url; // web IP
				}

				// 登录时，服务器组重建
				Sys.clearLoginServer();
				if (Sys.hashServer != null) {

					Sys.hashServer.clear();

				}
				if (Sys.servers!=null) {
					Sys.servers.clear();
				}
				// 默认IP状态置为false
				m.setPreference(
						"mf_user_data",
						"user_key_default_ip_status",
						false);

				for (i = 0; i < count; i++) {
					// A type code above 128 goes to group 1 with 128 subtracted; otherwise group 0
					// with 64 subtracted. So 130 becomes group 1, type 2, and 65 becomes group 0,
					// type 1. Exactly 128 falls in group 0 as type 64. A non-numeric code makes
					// parseInt throw.
					int iType = Integer.parseInt(serverInfo[i][0]);
					int serverGroup;
					if (iType > 128) {
						serverGroup = 1;
					} else {
						serverGroup = 0;
					}

					if (serverGroup == 0) {
						iType -= 64;
					} else {
						iType -= 128;
					}

					Sys.setServer(0, iType, serverGroup, serverInfo[i][1],
							serverInfo[i][2], serverInfo[i][3],serverInfo[i][4]);

					Log.i("Login.First", String.format("服务器[%s],iType-%s,%s:http://%s:%s", i,
							iType, serverInfo[i][4], serverInfo[i][1],
							serverInfo[i][2]));
				}
				// 登录数据包返回的服务器地址数据写入本地
				Sys.saveLoginServer(m);
			}
		}

		if (rInfo.cmdVersion >= 4) {
			// Transfer entries are read only to move the cursor past them; nothing is kept.
			int wZHCZCount = KUtils.bytes2Short(data, pos);
			pos += 2;
			for (j = 0; j < wZHCZCount; j++) {
				len = KUtils.bytes2StringZlen(data, pos);
				KUtils.bytes2StringZ(data, pos, len);

				pos += len;

				// 转账说明提示信息
				len = KUtils.bytes2Stringlen(data, pos);
				KUtils.bytes2String(data, pos, len);
				pos += len + 1;
			}
		}
		if(rInfo.cmdVersion>=6){
			// 窗口提示信息
			len = KUtils.bytes2Stringlen(data, pos);
			String sOverFlowHint = KUtils.bytes2String(data, pos, len);
			if (!StringUtils.isEmpty(sOverFlowHint)) {
				// A non-empty hint is shown to the user at once, during parsing.
				m.showMessage(sOverFlowHint);
			}
			pos += len + 1;
		}
		

		if(rInfo.cmdVersion>=7){
			//交易委托条数
			len=KUtils.bytes2StringZlen(data, pos);
			InfoLogin.nGroupCount=KUtils.bytes2StringZ(data,pos,len);
			pos+=len;
			//获取日期和日期格式版本号
			len=KUtils.bytes2StringZlen(data, pos);
			String nDateTimeVersions=KUtils.bytes2StringZ(data,pos,len);
			// Only the text after the first "=" is kept. "v=3" gives "3", "a=b=c" gives "b", and a
			// string with no "=" gives an empty version.
			String version_k_v[] = nDateTimeVersions.split("=");
			if(version_k_v.length>1){
				InfoLogin.nDateTimeVersion = version_k_v[1];
			}else{
				InfoLogin.nDateTimeVersion="";
			}
			pos+=len;
		}
		// Reached on every path except the early return for an empty server list.
		KSettingHandler.addMapSiteSelectServer(1, 0);
		return info;
	}

	/**
	 * 获取子字符串在父字符串中出现次数
	 */
	public static int calculate(String str, String substr) {
		// Each match cuts temp one character past the match's start and searches again, so
		// overlapping matches also count. With "," as the separator, "a,b,c" gives 2. A null str
		// throws.
		int count = 0;
		int index = str.indexOf(substr);
		String temp = str;
		while (index != -1) {
			temp = temp.substring(index + 1);
			index = temp.indexOf(substr);
			count++;
		}
		return count;
	}

	/**
	 * Finds tagString among key=value entries, ignoring case, and returns its value, or "-1" when
	 * it is absent. An entry like "Foo=" loses its trailing empty part in split, so reading [1]
	 * throws. The catch then ends the search and "-1" is returned. "Foo=a=b" returns "a".
	 */
	public static String sysConfigTag(ArrayList<String> arrayList,
			String tagString) {
		String returnString = "", tt = "";
		boolean notExist = false;
		for (int j = 0; j < arrayList.size(); j++) {
			try {
				String oneStr = arrayList.get(j);
				if (oneStr.indexOf("=") != -1) {
					oneStr = oneStr.split("=")[0];
					if (oneStr.equalsIgnoreCase(tagString)) {
						returnString = arrayList.get(j).split("=")[1];
						if (StringUtils.isEmpty(returnString)) {
							returnString = "-1";
						}

						tt = returnString;
						Log.i(":::sysConfigTag_oneStr[1]", String.format(":::["
								+ "%s]", returnString));
						notExist = true;
						break;
					}
				} else {
					notExist = false;
				}
			} catch (Exception e) {
				Log.i(":::Exception_oneStr[1]", String.format(":::[%s]",
						returnString));
				notExist = false;
				break;
			}
		}
		// notExist is true only when a match broke out of the loop, so every other ending yields
		// "-1".
		if (notExist == false) {
			returnString = "-1";
			tt = returnString;
		}
		return tt;

	}

	/**
	 * 函数说明：浏览网页
	 */
	public static void browseWebPage(String url,KFMinister mm) {

		if (!StringUtils.isEmpty(url)) {
			if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
				url = "http://" + url;
			}
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			mm.send(it);
		}
	}

	/**
	 * 请求联系方式包
	 */
	public static void reqContactInfo(KFMinister m){
		// Registers on server 8. The request id set next must match the second argument of
		// packDES; the field order must match what the server reads.
		Request.requestRegister(m, 8);

		Request.setRequestID(7936);//联系方式功能号

		Request.addString(Sys.tradeAccount, false);

		Request.addString(Sys.deptID, false);

		Request.addString(Sys.khAccount, false);

		Request.addString(Sys.tradeAccount, false);//再次上送交易账号信息

		Request.addString(Sys.tradePassword, false);

		// ----------------------------------------------------------

		// 命令号
		Request.setCmd(1);

		// 加密,压缩，发送
		Request.packDES((short) 2, (short) 7936);

		// ----------------------------------------------------------
		Request.startNetWork();
	}
	
	/**
	 * 联系方式包
	 */
	public static void handleContactInfo(RequestInfo rInfo)
	{
		// The fields are read in strict order, and each one uses getString or getUnicodeString to
		// match the server's encoding. Changing either shifts every field after it.
		Response response = new Response(rInfo.revData);
		ContactInfo.khh = response.getString();
		ContactInfo.khxm = response.getUnicodeString();
		ContactInfo.zjzh = response.getString();
		ContactInfo.zjxm = response.getUnicodeString();
		ContactInfo.khrq = response.getString();
		ContactInfo.pybm = response.getString();
		ContactInfo.xmqc = response.getUnicodeString();
		ContactInfo.sfzh = response.getString();
		ContactInfo.dhhm = response.getString();
		ContactInfo.sjhm = response.getString();
		ContactInfo.yzbm = response.getString();
		ContactInfo.txdz = response.getUnicodeString();
		ContactInfo.email = response.getString();
		ContactInfo.bp = response.getString();
		ContactInfo.khlb = response.getString();
		ContactInfo.yybdm = response.getString();
		ContactInfo.jjrdm = response.getString();
		ContactInfo.lxfs = response.getString();
		ContactInfo.lxpl = response.getString();
		ContactInfo.bzxx = response.getUnicodeString();
		ContactInfo.gddm0 = response.getString();
		ContactInfo.gddm1 = response.getString();
		ContactInfo.gddm2 = response.getString();
		ContactInfo.gddm3 = response.getString();
		ContactInfo.gddm4 = response.getString();
		ContactInfo.gddm5 = response.getString();
		Log.i("%%%%%%%%%%%%%%%%%",ContactInfo.getInfo());
	}
	
	/**
	 * 修改联系方式包
	 */
	public static void modifyContactInfo(KFMinister m){
	
		// The fields passed true below are exactly those handleContactInfo reads with
		// getUnicodeString: the two names, the address and the remark.
		Request.requestRegister(m, 8);

		Request.setRequestID(7943);//修改联系方式功能号
		
		Request.addString(ContactInfo.zjzh, false);
		
		Request.addString(ContactInfo.zjxm, true);
		
		Request.addString(ContactInfo.xmqc, true);
		
		Request.addString(ContactInfo.sfzh, false);
		
		Request.addString(ContactInfo.dhhm, false);
		
		Request.addString(ContactInfo.yzbm, false);
		
		Request.addString(ContactInfo.txdz, true);
		
		Request.addString(ContactInfo.email, false);
		
		Request.addString(ContactInfo.bp, false);
		
		Request.addString(ContactInfo.khlb, false);
		
		Request.addString(ContactInfo.jjrdm, false);
		
		Request.addString(ContactInfo.bzxx, true);
	
		Request.addString(ContactInfo.sjhm, false);
	
		Request.addString(ContactInfo.lxfs, false);
	
		Request.addString(ContactInfo.lxpl, false);
	
		Request.addString(Sys.deptID, false);
	
		Request.addString(Sys.khAccount, false);
	
		Request.addString(Sys.tradePassword, false);
	
		// ----------------------------------------------------------
	
		// 命令号
		Request.setCmd(1);
	
		// 加密,压缩，发送
		Request.packDES((short) 2, (short) 7943);
	
		// ----------------------------------------------------------
		Request.startNetWork();
	}
	/**
	 * 包处理，修改联系方式
	 */
	public static String handleModifyContactInfo(RequestInfo rInfo) {
		// The reply holds a single Unicode string, which is returned to the caller.
		Response response = new Response(rInfo.revData);

		return response.getUnicodeString();
	}
	
	/**
	 * 推荐好友请求包
	 */
	public static void recommendFriend(KFMinister m,String intentTel,String mesBody){
		// Unlike the contact requests, no command number is set here before packing.
		Request.requestRegister(m,16);
	
		Request.setRequestID(13);
	
		Request.addString(intentTel, false);
	
		Request.addString(mesBody, false);
	
		Request.packDES((short) 3, (short) 13);
	
		Request.startNetWork();
	}
	/**
	 * 推荐好友返回包处理
	 */
	public static String handleRecommendFriend(RequestInfo rInfo) {
		Response response = new Response(rInfo.revData);
		return response.getUnicodeString();
	}
	
	/**
	 * 推荐好友组列表请求包
	 */
	public static void recommendFriendList(KFMinister m,String qcytel){
		Request.requestRegister(m,16);
	
		Request.setRequestID(14);
	
		Request.addString(qcytel, false);
	
		// Two shorts follow the phone number: 0, then 50. This packet is packed with GZIP rather
		// than DES.
		Request.addShort((short)0);
	
		Request.addShort((short)50);
	
		Request.packGZIP((short) 3, (short) 14);
	
		Request.startNetWork();
	}
	
	/**
	 * 当日委托查询 请求 功能
	 */
	public static void reqTradeDRWTCX(String account, String pwd,
			String customerID, String sCDMS, String queryType,
			int wCount, int offset, String postStr,
			String queryDirection, String postType, int cmdVersion) {
		// Does not call requestRegister itself, unlike signIn and the contact senders; it appends
		// to whatever request is current.
		Request.setRequestID(2913);// 请求包，请求功能号

		// A fixed 11-element array. The nulls and "2" keep their slots so that sCDMS, deptID,
		// customerID and queryType stay in position.
		Request.addArray(new String[] { Sys.accountType, account, pwd, null,
				null, null, "2", sCDMS, Sys.deptID, customerID, queryType }, 0, false);
		
		// cmdVersion picks the layout and is also sent as the command number. Version 3 adds
		// count, offset, position and direction; version 4 adds postType.
		if (cmdVersion >= 3) { //查询条数及起始位置
			Request.addShort((short) wCount);
			Request.addShort((short) offset);
			Request.addString(postStr, false);
			Request.addString(queryDirection, false);
		}

		if (cmdVersion >= 4) {
			Request.addString(postType, false);
		}

		// ----------------------------------------------------------

		// 命令号
		Request.setCmd(cmdVersion);

		// 加密,压缩，发送
		Request.packDES((short) 2,
						(short) 2913);

		// ----------------------------------------------------------

		Request.startNetWork();
	}
	
	/**
	 * 当日成交查询 请求功能
	 */
	public static void reqTradeDRCJCX(String account, String pwd,
			String customerID, String queryType, int wCount,
			int offset, String postStr, String queryDirection,
			String postType, int cmdVersion) {
		// Same layout as the order query but without sCDMS, and each optional block comes one
		// version later: paging from 4 and postType from 5.
		Request.setRequestID(2915);// 请求包，请求功能号

		Request.addArray(new String[] { Sys.accountType, account, pwd, null,
				null, null, "2", Sys.deptID, customerID, queryType }, 0, false);
		if ( cmdVersion >= 4 ){
			Request.addShort((short) wCount);
			Request.addShort((short) offset);
			Request.addString(postStr, false);
			Request.addString(queryDirection, false);
		}

		if (cmdVersion >= 5) {
			Request.addString(postType, false);
		}
		
		// ----------------------------------------------------------

		// 命令号
		Request.setCmd(cmdVersion);

		// 加密,压缩，发送
		Request.packDES((short) 2,
						(short) 2915);

		// ----------------------------------------------------------

		Request.startNetWork();
	}

}
