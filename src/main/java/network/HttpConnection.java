/*
 * Performs one HTTP exchange for a RequestInfo and stores the outcome back on it. The exchange
 * opens a GET or POST connection, directly or through an HTTP proxy, writes the optional post
 * body, and buffers the whole response in memory. update is the entry point: it runs onHandle,
 * turns any exception into connState 220, then stores either the raw bytes or the
 * KCodeEngine-decoded bytes in revData, and always finishes with close. The connection, the
 * streams and the buffer are shared between these methods. close clears them, so a later update
 * with a new RequestInfo from setRequestInfo starts a fresh connection.
 */
package network;

import android.util.Log;

import common.KDSException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import system.Sys;

public class HttpConnection implements Request.OnNetConnectListener {

	BufferedInputStream bis;
	BufferedOutputStream bos;
	HttpURLConnection uc;
	/**
	 * Set from getContentLength, which is -1 when the server sends no length. A positive value
	 * bounds the read loop in onHandle.
	 */
	private int mContentLength;
	/**
	 * Chunk array for each read; its length caps how many bytes one read call may return.
	 */
	private byte[] readBuff = new byte[8];
	private RequestInfo mInfo;
	/**
	 * Collects the full response body; update copies it out before close empties it.
	 */
	ByteArrayOutputStream buffer;
	
	public HttpConnection(RequestInfo info) {
		super();
		mInfo = info;
		buffer = new ByteArrayOutputStream();
	}

	@Override
	public void openConnection() throws IOException {
		// onHandle always calls this, so an existing connection is reused rather than reopened.
		if (uc != null)
			return;
		// 打开连结
		URL url = new URL(mInfo.url);
		Log.i("net", String.format("HttpConnection.openConnection()=>isPorxy[%s],url[%s],porxyHost[%s],proxyPort[%s]", mInfo.isProxy, mInfo.url, mInfo.proxyHost,mInfo.proxyPort));
		
		if (mInfo.isProxy) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mInfo.proxyHost, mInfo.proxyPort));
			uc = (HttpURLConnection) url.openConnection(proxy);
		}else {
			uc = (HttpURLConnection) url.openConnection();
		}
		
		// GET is chosen when bit 0x40 of connType is set. Any other value posts, and only the POST
		// branch enables output so a body can be written.
		uc.setDoInput(true);
		// 设置请求方式为GET或POST
		if ((mInfo.connType & 0x40) == 0x40)
			uc.setRequestMethod("GET");
		else{
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			uc.addRequestProperty("Host", url.getHost());
			// 设置请求的内容类型为二进制文件类型
			uc.addRequestProperty("Content-Type", "application/octet-stream");
			uc.addRequestProperty("Accept", "*/*");
		}
		Log.i("net", String.format("HttpConnection.openConnection()=>connType[%s]", mInfo.connType));
		
		if (mInfo.isProxy) {
			Log.i("net", String.format("HttpConnection.openConnection()=>host[%s],port[%s],url:[%s]", url.getHost(), url.getPort(),mInfo.url));
			// Through a proxy the target host and port go in a header as "host:port/"; the scheme's
			// default port is used when the URL names none.
			uc.addRequestProperty("X-Online-Host", String.format("%s:%s/", url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort()));
		}
		
		Log.i("net", "HttpConnection.openConnection()开始连接");
		// Headers must all be added before connect, since the request properties cannot change
		// once connected.
		uc.connect();
		Log.i("net", "HttpConnection.openConnection()结束");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see network.Request.OnNetConnectListener#onHandle()
	 */
	@Override
	public void onHandle() throws IOException {
		openConnection();
		// Bit 0x80 sends posData as the body, and its length is added to the traffic counter.
		if((mInfo.connType & 0x80) == 0x80) {
			bos = new BufferedOutputStream(uc.getOutputStream());
			bos.write(mInfo.posData);
			bos.flush();
			Sys.netStreamStatistics += mInfo.posData.length;
		}
		// 文件大小
		
		mContentLength = uc.getContentLength();
		Log.i("mContentLength::::::", String.format("mContentLength::(%s)", mContentLength));
		// 读取服务器返回的数据
		
		bis = new BufferedInputStream(uc.getInputStream());
		Sys.netStreamStatistics += bis.available();
		int r = 0;
		int total = 0;
		// k is the size of each read: never more than readBuff.length and never past the declared
		// length. For length 20 with an 8-byte array the reads are 8, 8, then k = 4, and total
		// reaches 20 and stops the loop.
		int k = readBuff.length;
		// A positive length below the array size limits the first read, e.g. length 5 gives k = 5.
		if(mContentLength < readBuff.length && mContentLength > 0)
			k = mContentLength;
		
		while ((r = bis.read(readBuff,0,k)) > 0) {
			buffer.write(readBuff, 0, r);
			// With length 0 or -1 there is no target, so reading goes on until read reports end of
			// stream.
			if(mContentLength <= 0)
				continue;
			
			total = total + r;
			// Stops at the declared length instead of waiting for the stream to end.
			if(total >= mContentLength)
				break;
			k = mContentLength - total;
			if(k > readBuff.length)
				k = readBuff.length;
		}
		// Reached only when nothing threw. 200 marks success, and connTimes is reset to 0 so
		// NetHandler's retry counting starts over.
		mInfo.connState = 200;
		mInfo.connTimes = 0;
		// 把流量统计数据写入SharePreference
		mInfo.mm.setPreference("mf_system_data",
				"PREF_SYS_KEY_NETSTREAMSTATISTICS", String.valueOf(Sys.netStreamStatistics));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see network.Request.OnNetConnectListener#close()
	 */
	@Override
	public void close() {
		// Each stream is closed in its own try, so a failure on one does not skip the others.
		try {
			if (bos != null)
				bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (bis != null)
				bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Discards the received bytes; revData must already hold its copy, as update ensures
			// by calling close last.
			buffer.reset();
			buffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception ex){
		ex.printStackTrace();
		}
		if(uc != null){
			uc.disconnect();//断开连接
		}
		// Clearing uc lets the next openConnection build a new connection instead of returning
		// early.
		uc = null;
		bos = null;
		bis = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see network.Request.OnNetConnectListener#getRequestInfo()
	 */
	@Override
	public RequestInfo getRequestInfo() {
		return mInfo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see network.Request.OnNetConnectListener#isConnecting()
	 */
	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public void update() {
		// Failures surface as connState 220 plus the exception message rather than as a thrown
		// exception.
		try {
			onHandle();
		} catch (Exception e) {
			e.printStackTrace();
			mInfo.connState = 220;
			mInfo.msg = e.getMessage();
		}
		boolean successful = mInfo.connState == 200;
		Log.i("-------------updateconn", String.format("successful:%s",successful));
		// Bit 0x100 decodes the body through KCodeEngine; otherwise a successful exchange stores
		// the raw bytes.
		if (successful && (mInfo.connType & 0x100) == 0x100) {
			// 对接收的数据解析
			try {
				byte[] data = buffer.toByteArray();
				mInfo.revData = KCodeEngine.create().decode(data);
				// 记录服务器指令版本
				mInfo.setServerCmdVersion(KCodeEngine.create().getServerVersion());
				// has successfully decode now... empty, not success.
				if (mInfo.revData == null)
					mInfo.connState = 400;
			} catch (KDSException ke) {
				// A KDSException gives 300, which NetHandler reports directly; any other exception
				// gives 400, which NetHandler may retry.
				if (ke != null) {
					mInfo.msg = ke.getMessage();
					mInfo.connState = 300;
				}
			}
			// 处理不了的异常
			catch (Exception e) {
				if (e != null) {
					mInfo.msg = e.getMessage();
					mInfo.connState = 400;
				}
			}
			
		} else if(successful){
			mInfo.revData = buffer.toByteArray();
		}
		
		// Runs on success and failure alike, so the connection is released after every update.
		close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see network.Request.OnNetConnectListener#setRequestInfo(network.
	 * RequestInfo)
	 */
	@Override
	public void setRequestInfo(RequestInfo info) {
		// NetHandler calls this before each update so a reused listener works on the current
		// request.
		mInfo = info;
	}

}
