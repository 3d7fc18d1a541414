/*
 * Instance form of Request's builder: each object keeps its own buffer and RequestInfo, so
 * separate requests can be built without overwriting each other. It still uses Request's static
 * userID and createMessenger, so handler lookup and the kept-handler list stay shared with
 * Request. Unlike Request, its start methods do not close existing handlers first, and it adds
 * setExtendData. The order remains register, add fields, pack, then start.
 */
package network;

import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import mf.KFMinister;
import mf.cradle.PoleMessenger;

import network_tools.NetStatusListener;
import network_tools.NetStatusListenerUtil;
import network_tools.NetWorkStatusTool;
import network_tools.ResetNetDialog;

import system.Sys;

import util.KUtils;

public class RequestNotStatic {

	private ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private RequestInfo reqInfo = null;

	// 获取一个新的空的Request，这个相当于是一个工厂方法
	public static RequestNotStatic getNewRequest() {
		return new RequestNotStatic();
	}

	/**
	 * Private, so it runs only through requestRegisterBasic.
	 */
	private void clear() {
		bos.reset();
		reqInfo = null;
	}

	// 添加一个String到bos中，其中若isUnicode为true则使用Unicode方式加入到bos中，否则使用普通方式
	public void addString(String value, boolean isUnicode) {
		try {
			if (value != null) {
				if (isUnicode) {
					bos.write(KUtils.string2UnicodeBytes(value));
				} else {
					bos.write(KUtils.stringToBytes(value));
				}
			}
			bos.write(0);
			if (isUnicode) {
				bos.write(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addLong64(long value) {
		byte[] buffer = new byte[8];
		KUtils.long2Bytes(buffer, 0, value);
		addBuffer(buffer);
	}

	public void addInt32(int value) {
		byte[] buffer = new byte[4];
		KUtils.integer2Bytes(buffer, 0, value);
		addBuffer(buffer);
	}

	public void addShort(short value) {
		byte[] buffer = KUtils.short2Bytes(value);
		addBuffer(buffer);
	}

	public void addByte(int oneByte) {
		// Only the low 8 bits of oneByte are written.
		bos.write(oneByte);
	}

	public void addBuffer(byte[] buffer) {
		try {
			bos.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将reqArray中的String加到bos中， 其中format表示要加的String是普通的String还是Unicode方式
	 * 的String， 即format二进制的第i位为1表示第i个是Unicode,0表示普通的String
	 * 
	 * @param reqArray
	 * @param format
	 *            第i位为1表示reqArray[i]为Unicode Field
	 * @param willReset
	 *            注意如果willReset为true,则之前步骤填入的项会全部清除
	 */
	public void addArray(String[] reqArray, int format, boolean willReset) {
		if (willReset)
			bos.reset();
		// Exceptions, including a null array, are swallowed, keeping anything already appended.
		try {
			for (int i = 0; i < reqArray.length; i++) {
				// Bit i of format selects Unicode for element i; format 2 makes only element 1
				// Unicode.
				boolean b = (((format >> i) & 1) == 1);
				addString(reqArray[i], b);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 注册一个网络请求的参数 请求参数 :当网络请求参数为当前默认的连接之后则需要使用这个函数来注册相应的请求参数
	 * 
	 * @param min
	 *            哪个模块发起的连接
	 * @param url
	 *            连接的地址
	 */
	public void requestRegisterBasic(KFMinister min, String url) {
		NetWorkStatusTool.getNetWorkStatusToolInstance().setContext(
				min.pleaseKing());
		/* 请求之前先判定网络状况 */
		if (!NetWorkStatusTool.getNetWorkStatusToolInstance()
				.judgeNetWorkStatus()) {
			// The dialog is offered, but registration goes on regardless.
			ResetNetDialog.selectSetNetwork(min);
		}
		/* 开始初始化 */
		NetStatusListenerUtil.onStatus(
				NetStatusListener.NetStatus.initStart, null, null);
		// Clearing here discards fields added before registering.
		clear();
		String defaultHost = NetWorkStatusTool.getNetWorkStatusToolInstance()
				.getDefaultHost();
		int defaultPort = NetWorkStatusTool.getNetWorkStatusToolInstance()
				.getDefaultPort();
		// Proxy only with a valid host and a positive port, giving CONN_HPS, else CONN_SPS.
		boolean isProxy = KUtils.isValidString(defaultHost) && defaultPort > 0;
		int type = isProxy ? RequestInfo.CONN_HPS : RequestInfo.CONN_SPS;
		reqInfo = new RequestInfo(min, url, type);
		reqInfo.empressMessenger = min.pleaseEmpress();
		reqInfo.proxyHost = defaultHost;
		reqInfo.proxyPort = defaultPort;
		reqInfo.isProxy = isProxy;
	}

	/**
	 * 注册一个网络请求的参数 请求参数 内部调用requestRegisterBasic(KFMinister,String)
	 * 
	 * @param min
	 *            哪个模块
	 * @param serverID
	 *            服务器ID
	 */
	public void requestRegister(KFMinister min, int serverID) {

		// 判断下是否是keep server

		int id = min.getResIdentifier("keep_servers", "array");
		int[] ids = min.getRes().getIntArray(id);
		String url = Sys.getServerAddr(serverID, 1, min);
		Log.i("net", String.format("serverID:[%s],url:[%s]", serverID, url));
		// Replaces reqInfo, so serverID and CONN_KEEP are applied afterwards.
		requestRegisterBasic(min, url);
		reqInfo.serverID = serverID;
		// CONN_KEEP is added only when serverID is found in keep_servers.
		if (KUtils.getMappingIndex(serverID, ids) != -1)
			reqInfo.connType |= RequestInfo.CONN_KEEP;

	}

	public void setRequestID(int reqID) {
		reqInfo.requestID = reqID;
	}

	/**
	 * Requires a prior register call; the value is stored on the current RequestInfo.
	 */
	public void setExtendData(String extendData) {
		reqInfo.setExtendData(extendData);
	}

	public void setCmd(int ver) {
		reqInfo.cmdVersion = ver;
	}

	/**
	 * 设置请求交易通知的时间间隔,如果<0 或达到Integer.MAX_VALUE,则使用100
	 * 
	 * @param tradeEntrustSD
	 *            0~max
	 */
	public void setTradeEntrustSD(int tradeEntrustSD) {
		// Marked manual before the value is clamped; -5 or Integer.MAX_VALUE becomes 100.
		reqInfo.setManualSet(1);
		if (tradeEntrustSD >= Integer.MAX_VALUE || tradeEntrustSD < 0) {
			tradeEntrustSD = 100;
		}
		reqInfo.setTradeEntrustSD(tradeEntrustSD);
	}

	/**
	 * 将请求信息打包成byte[]
	 * 
	 * @return 打包后的请求数据
	 */
	private byte[] packRequest(RequestInfo info) {
		short nMFuncNo = info.nMaincmd;
		short nSFuncNo = info.nSubcmd;
		byte bCompress = info.bCompress;
		byte bEncrypt = info.bEncrypt;
		byte[] bData = info.bodyData;

		int sessinID = KCodeEngine.create().getSessionID();
		int cmdVersion = info.cmdVersion;

		// initSendHeader runs before encode, which uses the engine's session id and Request's
		// shared userID.
		KCodeEngine.create().initSendHeader(info, bCompress, bEncrypt);
		byte[] reqPackege = KCodeEngine.create().encode(nMFuncNo, nSFuncNo,
				sessinID, cmdVersion, Request.userID, bData);
		return reqPackege;
	}

	/**
	 * 使用gzip压缩之后，再打包成byte[]
	 * 
	 * @param maincmd
	 *            主命令号
	 * @param subcmd
	 *            子命令号
	 */
	public void packGZIP(short maincmd, short subcmd) {
		reqInfo.nMaincmd = maincmd;
		reqInfo.nSubcmd = subcmd;
		// Compression flag on, encryption off; the current buffer becomes bodyData and the encoded
		// result becomes posData.
		reqInfo.bCompress = 1;
		reqInfo.bEncrypt = 0;
		reqInfo.bodyData = bos.toByteArray();
		reqInfo.posData = packRequest(reqInfo);
	}

	/**
	 * 使用DES加解密接口，再打包成byte[]。
	 * 
	 * @param maincmd
	 *            主命令号
	 * @param subcmd
	 *            子命令号
	 */
	public void packDES(short maincmd, short subcmd) {
		reqInfo.nMaincmd = maincmd;
		reqInfo.nSubcmd = subcmd;
		// Encryption flag on, compression off; otherwise the same as packGZIP.
		reqInfo.bCompress = 0;
		reqInfo.bEncrypt = 1;
		reqInfo.bodyData = bos.toByteArray();
		reqInfo.posData = packRequest(reqInfo);
	}

	/**
	 * 开始网络连接接口，注意request的参数一定要准确，包括连接的类型以及url. connType,指的是连接的类型。
	 * 用CONN_SPS或者CONN_HPS进行连接。在Request里面有http和socket连接的工厂方法。 url为对应的地址
	 */
	public void startNetWork() {
		// Kept handlers are not closed first; when the check fails nothing is sent.
		if (NetWorkStatusTool.getNetWorkStatusToolInstance()
				.judgeNetWorkStatus()) {
			PoleMessenger pm = Request.createMessenger(reqInfo);
			pm.send(Message
					.obtain(null, 500));
			reqInfo.mm
					.getKingMenssenger()
					.send(508);
		}
	}

	/**
	 * 后台发起网络请求，不通知界面
	 */
	public void startNetWorkBg() {
		// Same as startNetWork but without the 508 message to the king messenger.
		if (NetWorkStatusTool.getNetWorkStatusToolInstance()
				.judgeNetWorkStatus()) {
			Log.i("Not static url", reqInfo.url);
			PoleMessenger pm = Request.createMessenger(reqInfo);
			pm.send(Message
					.obtain(null, 500));
		}
	}

}
