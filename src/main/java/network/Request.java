/*
 * Builds one outgoing request at a time in shared static state: a byte buffer that the add methods
 * append body fields to, and a RequestInfo that the register methods create. The required order is
 * register, then add fields, then packGZIP or packDES, then startNetWork or startNetWorkBg.
 * Packing copies the buffer into reqInfo and encodes it through KCodeEngine. createMessenger and
 * findHandler route the request to a NetHandler on its own HandlerThread, reusing an idle kept
 * handler for the same server when the keep flag is set. Because every field is static, one
 * request must be fully packed and started before the next register call.
 */
package network;

import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import mf.KFMinister;
import mf.cradle.PoleMessenger;

import network_tools.NetStatusListener;
import network_tools.NetStatusListenerUtil;
import network_tools.NetWorkStatusTool;
import network_tools.ResetNetDialog;

import system.Sys;

import util.KUtils;

public class Request {

	/**
	 * Eight-byte id passed to encode for every packed request, here and in RequestNotStatic.
	 */
	public static byte[] userID = new byte[8];

	/**
	 * Collects body fields between a register call and a pack call; packing reads it without
	 * resetting it, so packing twice sends the same body.
	 */
	private static ByteArrayOutputStream bos = new ByteArrayOutputStream();
	public static RequestInfo reqInfo = null;

	/**
	 * Drops both the body and reqInfo, so setters that dereference reqInfo fail until a register
	 * method runs again.
	 */
	public static void clear() {
		bos.reset();
		reqInfo = null;
	}

	public static byte[] getData() {
		return bos.toByteArray();
	}

	/**
	 * Appends the encoded text and then a terminator: one zero byte for plain strings, two for
	 * Unicode. A null value writes only the terminator, so it reads as an empty field. IOException
	 * is only printed.
	 */
	public static void addString(String value, boolean beUnicode) {
		try {
			if (value != null) {
				if (beUnicode) {
					bos.write(KUtils.string2UnicodeBytes(value));
				} else {
					bos.write(KUtils.stringToBytes(value));
				}
			}
			bos.write(0);
			if (beUnicode) {
				bos.write(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void addLong64(long value) {
		byte[] buffer = new byte[8];
		// Byte order comes from KUtils.long2Bytes, which fills all 8 bytes starting at offset 0.
		KUtils.long2Bytes(buffer, 0, value);
		addBuffer(buffer);
	}

	public static void addInt32(int value) {
		byte[] buffer = new byte[4];
		KUtils.integer2Bytes(buffer, 0, value);
		addBuffer(buffer);
	}

	public static void addShort(short value) {
		// The field width is whatever KUtils.short2Bytes returns.
		byte[] buffer = KUtils.short2Bytes(value);
		addBuffer(buffer);

	}

	public static void addByte(int oneByte) {
		// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so 0x1FF is written as 0xFF.
		bos.write(oneByte);

	}

	public static void addBuffer(byte[] buffer) {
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
	public static void addArray(String[] reqArray, int format, boolean willReset) {
		if (willReset)
			bos.reset();
		// Any exception, including a null reqArray, is swallowed, leaving whatever was appended so
		// far.
		try {
			for (int i = 0; i < reqArray.length; i++) {
				// Bit i of format picks Unicode for element i; format 5 (binary 101) makes
				// elements 0 and 2 Unicode and element 1 plain. Java masks int shift counts to 5
				// bits, so element 32 reuses bit 0.
				boolean b = (((format >> i) & 1) == 1);
				addString(reqArray[i], b);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 注册一个网络请求的参数 请求参数 :当网络请求参数为当前默认的连接之后则需要使用这个函数来注册相应的请求参数
	 * 
	 * @param m
	 *            哪个模块发起的连接
	 * @param url
	 *            连接的地址
	 */
	public static void requestRegisterBasic(KFMinister m, String url) {
		// The context is set before the status check that relies on it.
		NetWorkStatusTool.getNetWorkStatusToolInstance().setContext(m.pleaseKing());
		/*请求之前先判定网络状况*/
		if (!NetWorkStatusTool.getNetWorkStatusToolInstance().judgeNetWorkStatus()) {
			// The dialog is only offered; registration continues even when the network check
			// fails.
			ResetNetDialog.selectSetNetwork(m);
		}
		/*开始初始化*/
		NetStatusListenerUtil.onStatus(NetStatusListener.NetStatus.initStart, null, null);
		// Clearing happens here, so fields added before registering are discarded.
		clear();
		String defaultHost = NetWorkStatusTool.getNetWorkStatusToolInstance().getDefaultHost();
		int defaultPort = NetWorkStatusTool.getNetWorkStatusToolInstance().getDefaultPort();
		// A proxy is used only when the default host passes isValidString and the port is
		// positive; that choice selects CONN_HPS, otherwise CONN_SPS.
		boolean isProxy = KUtils.isValidString(defaultHost) && defaultPort > 0;
		int type = isProxy ? RequestInfo.CONN_HPS : RequestInfo.CONN_SPS;
		reqInfo = new RequestInfo(m, url, type);
		reqInfo.empressMessenger = m.pleaseEmpress();
		reqInfo.proxyHost = defaultHost;
		reqInfo.proxyPort = defaultPort;
		reqInfo.isProxy = isProxy;
	}

	/**
	 * GET variant: it skips setContext and the initStart notification, and always uses CONN_HG;
	 * proxy details are still recorded.
	 */
	public static void requestRegisterBasicWithHttpGET(KFMinister m, String url) {
		clear();
		NetWorkStatusTool nwst = NetWorkStatusTool.getNetWorkStatusToolInstance();
		if (!nwst.judgeNetWorkStatus()) {
			ResetNetDialog.selectSetNetwork(m);
		}
		String defaultHost = nwst.getDefaultHost();
		int defaultPort = nwst.getDefaultPort();
		boolean isProxy = KUtils.isValidString(defaultHost) && defaultPort > 0;
		int connType = RequestInfo.CONN_HG;
		reqInfo = new RequestInfo(m, url, connType);
		reqInfo.empressMessenger = m.pleaseEmpress();
		reqInfo.proxyHost = defaultHost;
		reqInfo.proxyPort = defaultPort;
		reqInfo.isProxy = isProxy;
	}

	/**
	 * 注册一个网络请求的参数 请求参数 内部调用requestRegisterBasic(KFMinister,String)
	 * 
	 * @param m
	 *            哪个模块
	 * @param serverID
	 *            服务器ID
	 */
	public static void requestRegister(KFMinister m, int serverID) {

		// 判断下是否是keep server

		int id = m.getResIdentifier("keep_servers", "array");
		// Server ids from the keep_servers resource array; a match below marks the request as
		// keep-alive.
		int[] ids = m.getRes().getIntArray(id);
		String url = Sys.getServerAddr(serverID, 1, m);
		Log.i("net", String.format("serverID:%s,url:%s", serverID, url));
		// requestRegisterBasic replaces reqInfo, so serverID and the keep flag must be set after
		// it.
		requestRegisterBasic(m, url);
		reqInfo.serverID = serverID;

		// getMappingIndex returns -1 when serverID is not in the list; otherwise CONN_KEEP is ORed
		// into the type.
		if (KUtils.getMappingIndex(serverID, ids) != -1)
			reqInfo.connType |= RequestInfo.CONN_KEEP;

	}

	public static void setRequestID(int reqID) {
		reqInfo.requestID = reqID;
	}

	public static void setCmd(int ver) {
		reqInfo.cmdVersion = ver;
	}

	/**
	 * 设置请求交易通知的时间间隔,如果<0 或达到Integer.MAX_VALUE,则使用100
	 * 
	 * @param tradeEntrustSD
	 *            0~max
	 */
	public static void setTradeEntrustSD(int tradeEntrustSD) {
		// manualSet is set before the value is checked, so even a replaced value counts as manual.
		reqInfo.setManualSet(1);
		// Only Integer.MAX_VALUE itself meets the first test; for example -5 becomes 100.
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
	public static byte[] packRequest(RequestInfo info) {
		short nMFuncNo = info.nMaincmd;
		short nSFuncNo = info.nSubcmd;
		byte bCompress = info.bCompress;
		byte bEncrypt = info.bEncrypt;
		byte[] bData = info.bodyData;

		// KCodeEngine.create() is called three times; initSendHeader must run before encode, which
		// uses the session id read here and the static userID.
		int sessinID = KCodeEngine.create().getSessionID();
		int cmdVersion = info.cmdVersion;

		KCodeEngine.create().initSendHeader(info, bCompress, bEncrypt);
		return KCodeEngine.create().encode(nMFuncNo, nSFuncNo, sessinID, cmdVersion, userID, bData);
	}

	/**
	 * 使用gzip压缩之后，再打包成byte[]
	 * 
	 * @param maincmd
	 *            主命令号
	 * @param subcmd
	 *            子命令号
	 */
	public static void packGZIP(short maincmd, short subcmd) {
		// Compression flag 1 and encryption flag 0; the buffer is snapshotted into bodyData before
		// encoding into posData. Needs a prior register call.
		reqInfo.nMaincmd = maincmd;
		reqInfo.nSubcmd = subcmd;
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
	public static void packDES(short maincmd, short subcmd) {
		reqInfo.nMaincmd = maincmd;
		reqInfo.nSubcmd = subcmd;
		reqInfo.bCompress = 0;
		reqInfo.bEncrypt = 1;
		reqInfo.bodyData = bos.toByteArray();
		reqInfo.posData = packRequest(reqInfo);
	}

	/**
	 * 开始网络连接接口，注意request的参数一定要准确，包括连接的类型以及url. connType,指的是连接的类型。
	 * 用CONN_SPS或者CONN_HPS进行连接。在Request里面有http和socket连接的工厂方法。 url为对应的地址
	 */
	public static void startNetWork() {
		// Closes every kept handler first. When the network check fails nothing is sent and no
		// messenger is created.
		close();
		if (NetWorkStatusTool.getNetWorkStatusToolInstance().judgeNetWorkStatus()) {
			PoleMessenger pm = createMessenger(reqInfo);
			pm.send(Message.obtain(null, 500));
			// Sent only in the foreground variant; startNetWorkBg omits it.
			reqInfo.mm.getKingMenssenger().send(508);
		}
	}

	/**
	 * 后台发起网络请求，不通知界面
	 */
	public static void startNetWorkBg() {
		close();
		if (NetWorkStatusTool.getNetWorkStatusToolInstance().judgeNetWorkStatus()) {
			Log.i("url", reqInfo.url);
			PoleMessenger pm = createMessenger(reqInfo);
			pm.send(Message.obtain(null, 500));
		}
	}

	public static NetHandler findHandler(RequestInfo info) {
		NetHandler h = null;
		// First pass removes handlers whose isDied is true, so the keep search only sees live
		// ones.
		Log.i(":::::::::::::::::::", String.format("CONN_KEEP::count[%s]", handlerArray.size()));
		for (Iterator<NetHandler> iterator = handlerArray.iterator(); iterator.hasNext();) {
			h = iterator.next();
			if (h.isDied()) {
				iterator.remove();
			}
		}
		// The pruning loop leaves h on the last element, so it is reset before the keep search.
		h = null;

		// 只看第一个同服务器的keep连接：空闲则复用，忙则本次不再保持连接
		if ((info.connType & RequestInfo.CONN_KEEP) == RequestInfo.CONN_KEEP) {
			for (Iterator<NetHandler> iterator = handlerArray.iterator(); iterator.hasNext();) {
				h = iterator.next();
				RequestInfo req = h.getInfo();
				if (req.serverID == info.serverID) {
					if (!h.isBusy()) {
						h.setInfo(info);
						Log.i(":::::::::::::::::::", "CONN_KEEP:::::::::::::");
						break;
					} else {
						info.connType ^= RequestInfo.CONN_KEEP;
						h = null;
						break;
					}
				} else {
					// Resetting on non-matching servers makes a loop that finds no match end with
					// h null.
					h = null;
				}
			}
		}

		if (h == null) {
			Log.i(":::::::::::::::::::", "new CONN");
			// Each new handler gets a dedicated thread named after the url.
			HandlerThread netThread = new HandlerThread(String.format("::%s", info.url));
			netThread.start();
			h = new NetHandler(info, netThread.getLooper());
			// Only handlers still carrying CONN_KEEP are listed, so one-off handlers are never
			// reused or closed by close.
			if ((info.connType & RequestInfo.CONN_KEEP) == RequestInfo.CONN_KEEP) {
				handlerArray.add(h);
				Log.i(":::::::::::::::::::", "add CONN_KEEP");
			}
		}

		return h;
	}

	public static PoleMessenger createMessenger(RequestInfo info) {
		// Reports the server name, wraps the handler found for info, and stores the messenger on
		// both info and its minister. The empress is told unless nMaincmd is 2. Sys.netConnections
		// grows by one per call.
		String name = Sys.getServerName(info.serverID, info.mm);
		NetStatusListenerUtil.onStatus(NetStatusListener.NetStatus.connectionServer, new int[] { 2 },
				new String[] { name });

		PoleMessenger pm = new PoleMessenger(findHandler(info));
		pm.setWhat(503);
		pm.setType(2);
		info.netMessenger = pm;
		info.mm.setNetMessenger(pm);
		PoleMessenger ePm = info.mm.pleaseEmpress();
		if (ePm != null && info.nMaincmd != 2)
			ePm.send(pm);
		Sys.netConnections++;// 增加连接数目
		return pm;
	}

	/**
	 * Holds only keep-alive handlers; entries are removed only when findHandler sees them as died.
	 */
	static final Vector<NetHandler> handlerArray = new Vector<NetHandler>();

	public static void close() {
		// Handlers are closed but stay listed until findHandler prunes them.
		for (NetHandler nh : handlerArray) {
			if (nh != null)
				nh.close();
		}
	}

	/**
	 * Connection contract implemented by the classes that build returns.
	 */
	public static interface OnNetConnectListener {

		public void onHandle() throws IOException;

		public void openConnection() throws IOException;

		public void close();

		public boolean isConnecting();

		public void update();

		public void setRequestInfo(RequestInfo info);

		public RequestInfo getRequestInfo();
	}

	public static OnNetConnectListener build(RequestInfo info) {
		OnNetConnectListener conn = null;
		// The HTTP bit is tested first, so a type with both bits yields HttpConnection; with
		// neither bit set, null is returned.
		if ((info.connType & RequestInfo.CONN_HTTP) == RequestInfo.CONN_HTTP) {
			conn = new HttpConnection(info);
		} else if ((info.connType & RequestInfo.CONN_SOCKET) == RequestInfo.CONN_SOCKET) {
			conn = new SocketConnection(info);
		}

		return conn;
	}
}
