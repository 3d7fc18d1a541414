/*
 * Carries one request's settings and data between the builders, the handler and the connection:
 * connection-kind bit flags, url and proxy, the packed payload and reply, command numbers and
 * messengers. Connection types are bitmasks combined with OR and tested with AND, so single-bit
 * constants can be added to or removed from a composite type.
 */
package network;

import mf.KFMinister;
import mf.cradle.PoleMessenger;

public class RequestInfo {

	public static final int CONN_KEEP = 1 << 2;
	public static final int CONN_HTTP = 1 << 0;
	public static final int CONN_SOCKET = 1 << 1;

	public static final int CONN_CTWAP = 1 << 4;
	public static final int CONN_WIFI = 1 << 5;
	public static final int CONN_GPRS = 1 << 3;
	public static final int CONN_POST = 1 << 7;
	public static final int CONN_GET = 1 << 6;
	public static final int CONN_HPS = 385;
	/**
	 * 1 | 64, which is 65.
	 */
	public static final int CONN_HG = CONN_HTTP | CONN_GET;
	public static final int CONN_HPS_GPRS = 393;
	public static final int CONN_SPS = 386;

	public static final int CONN_STK = 1 << 8;

	public static final int state_successful = 200;
	public static final int state_server_error = 300;
	public static final int state_net_error = 220;
	public static final int state_handle_error = 400;

	public RequestInfo(String addr, int type) {
		url = addr;
		if ((type & 1) == 1 && url.indexOf("http://") == -1)
			url = String.format("%s%s", "http://", url);
		connType = type;
		serverID = -1;
		respCmdVerson = -1;
	}

	/**
	 * Copies only url, connType and posData, sharing the same posData array; everything else,
	 * including mm, starts unset.
	 */
	public RequestInfo(RequestInfo i) {
		url = i.url;
		connType = i.connType;
		posData = i.posData;
		serverID = -1;
		respCmdVerson = -1;
	}

	public RequestInfo(KFMinister m, String addr, int type) {
		this(addr, type);
		mm = m;
	}

	public RequestInfo registerReqID(int reqID) {
		this.requestID = reqID;
		return this;
	}

	public RequestInfo setCMDVer(int cmdver) {
		cmdVersion = cmdver;
		return this;
	}

	public void setSendData(byte[] data) {
		posData = data;
	}

	public int connType;
	public String url;

	public String proxyHost;
	public int proxyPort;
	public boolean isProxy;

	public int connState;
	public int connTimes;

	public byte[] posData;
	public byte[] revData;
	public KFMinister mm;
	public String msg;
	public PoleMessenger empressMessenger;
	public PoleMessenger netMessenger;
	public PoleMessenger kingMessenger;
	public short nMaincmd;
	public short nSubcmd;
	public byte bCompress;
	public byte bEncrypt;
	public byte[] bodyData;
	public int cmdVersion;
	public int serverID;// 服务器ID,使用此需要注意 也要判断下是不是keep server
	private String extendData;

	public String getExtendData() {
		return extendData;
	}

	public void setExtendData(String extendData) {
		this.extendData = extendData;
	}

	/**
	 * -1 means no version was received; getServerCmdVersion then falls back to cmdVersion.
	 */
	private int respCmdVerson;
	public int requestID;
	/**
	 * 99 holds only until a getter or setter reads the stored preference.
	 */
	public int tradeEntrustSD = 99;
	/** 标识是否需要用户手动定义tradeEntrustSD，默认为否 */
	public int manualSet = 0;

	/**
	 * 获取请求交易通知的时间间隔
	 * 
	 * @return 时间间隔
	 */
	public int getTradeEntrustSD() {
		// Re-reads the preference on every call, defaulting to 1, by parsing its string form; mm
		// must be non-null.
		tradeEntrustSD = Integer.parseInt("" + mm.getPreference(
				"mf_user_data", "tradeEntrustSD", 1));
		return tradeEntrustSD;
	}

	/**
	 * 设置请求交易通知的时间间隔
	 * 
	 * @param tesd
	 */
	public void setTradeEntrustSD(int tesd) {
		// Writes the preference, then reads it back, so the field matches what was stored.
		mm.setPreference("mf_user_data", "tradeEntrustSD", tesd);
		tradeEntrustSD = Integer.parseInt("" + mm.getPreference(
				"mf_user_data", "tradeEntrustSD", 1));
	}

	public int getManualSet() {
		return manualSet;
	}

	public void setManualSet(int manualSet) {
		this.manualSet = manualSet;
	}

	public void setServerCmdVersion(int cmdVersion) {
		respCmdVerson = cmdVersion;
	}

	public int getServerCmdVersion() {
		// With respCmdVerson -1 and cmdVersion 3 this returns 3; after setServerCmdVersion(5) it
		// returns 5.
		return respCmdVerson == -1 ? cmdVersion : respCmdVerson;
	}
}
