/*
 * Sends one request over a raw TCP socket and reads back exactly one packet, whose length comes
 * from the first four header bytes. update runs the exchange and sets connState on mInfo: 200
 * after a full read, 220 on failure, 300 on a server error, 400 on a reply that cannot be decoded.
 * It decodes CONN_STK replies through KCodeEngine and closes the socket unless CONN_KEEP is set.
 */
package network;

import android.util.Log;

import common.KDSException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import system.Sys;

/**
 * 直连方式: 一个请求包写出, 按包头长度读回一个应答包. connType 带 CONN_KEEP 时连接保持, 由 NetHandler.close 关闭.
 */
public class SocketConnection implements Request.OnNetConnectListener {

	private static final int TIMEOUT = 15000;

	private RequestInfo mInfo;
	private Socket socket;
	private byte[] reply;

	public SocketConnection(RequestInfo info) {
		mInfo = info;
	}

	@Override
	public void openConnection() throws IOException {
		// An open socket left from a kept connection is reused, so CONN_KEEP requests share one
		// connection.
		if (socket != null && socket.isConnected() && !socket.isClosed())
			return;
		// 地址形如 http://host:port 或 socket://host:port/...
		String addr = mInfo.url.replaceFirst("^[a-z]+://", "");
		if (addr.indexOf('/') != -1)
			addr = addr.substring(0, addr.indexOf('/'));
		int colon = addr.lastIndexOf(':');
		socket = new Socket();
		socket.connect(new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1))), TIMEOUT);
		// Both the connect and each later read wait at most 15 seconds.
		socket.setSoTimeout(TIMEOUT);
	}

	@Override
	public void onHandle() throws IOException {
		openConnection();
		if ((mInfo.connType & RequestInfo.CONN_POST) == RequestInfo.CONN_POST) {
			OutputStream os = socket.getOutputStream();
			os.write(mInfo.posData);
			os.flush();
			Sys.netStreamStatistics += mInfo.posData.length;
		}
		InputStream is = socket.getInputStream();
		DataInputStream in = new DataInputStream(is);
		byte[] head = new byte[KCodeEngine.HEADER_LENGTH];
		in.readFully(head);
		// This is the little-endian u32 total length written by KCodeEngine.pack; the whole
		// packet, header included, is then copied into reply.
		int total = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
		reply = new byte[total];
		System.arraycopy(head, 0, reply, 0, head.length);
		in.readFully(reply, head.length, total - head.length);
		Sys.netStreamStatistics += total;
		mInfo.connState = 200;
		mInfo.connTimes = 0;
		mInfo.mm.setPreference("mf_system_data", "PREF_SYS_KEY_NETSTREAMSTATISTICS", String.valueOf(Sys.netStreamStatistics));
	}

	@Override
	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		socket = null;
	}

	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public void update() {
		// Cleared first so that a failed exchange never passes on the previous reply.
		reply = null;
		try {
			onHandle();
		} catch (Exception e) {
			e.printStackTrace();
			mInfo.connState = 220;
			mInfo.msg = e.getMessage();
			close();
		}
		Log.i("net", String.format("SocketConnection.update()=>state[%s]", mInfo.connState));
		if (mInfo.connState == 200 && (mInfo.connType & RequestInfo.CONN_STK) == RequestInfo.CONN_STK) {
			try {
				mInfo.revData = KCodeEngine.create().decode(reply);
				mInfo.setServerCmdVersion(KCodeEngine.create().getServerVersion());
				if (mInfo.revData == null)
					mInfo.connState = 400;
			} catch (KDSException ke) {
				mInfo.msg = ke.getMessage();
				mInfo.connState = 300;
			} catch (Exception e) {
				mInfo.msg = e.getMessage();
				mInfo.connState = 400;
			}
		} else if (mInfo.connState == 200) {
			// Without CONN_STK the raw packet, header included, is passed on undecoded.
			mInfo.revData = reply;
		}
		if ((mInfo.connType & RequestInfo.CONN_KEEP) != RequestInfo.CONN_KEEP)
			close();
	}

	@Override
	public void setRequestInfo(RequestInfo info) {
		mInfo = info;
	}

	@Override
	public RequestInfo getRequestInfo() {
		return mInfo;
	}
}
