/*
 * Runs one network request on a given Looper and routes its outcome as messages. Message 500 marks
 * the handler working and posts 511, which lazily builds the listener with Request.build and runs
 * its update synchronously on this thread. It then branches on connState: 200 forwards the request
 * as 513, and 220 and 400 either send 514 for a retry or report 545. A 300 reports 544, and
 * timeout 555 sends 514 once, then forwards 555. All of these go to the PoleMessenger fetched from
 * the request. close marks the handler died and quits its looper.
 */
package network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import mf.cradle.PoleMessenger;

import system.Sys;

import util.StringUtils;

public class NetHandler extends Handler {
	/**
	 * Only gates forwarding of a successful result; 507 and 509 clear it.
	 */
	private boolean isWorking;
	/**
	 * True from message 500 until the connection result of 511 has been routed.
	 */
	private boolean isBusy;
	private boolean isDied;
	Looper mLooper;
	/**
	 * Built on the first 511 and reused by later ones.
	 */
	Request.OnNetConnectListener mListener;
	RequestInfo req;
	/**
	 * Keeps the looper so close can quit it.
	 */
	public NetHandler(RequestInfo info,Looper myLooper) {
		this(myLooper);
		mLooper = myLooper;
		req = info;
	}
	
	/**
	 * 设置 handler信息
	 * @param info
	 */
	public void setInfo(RequestInfo info) {
		req = info;
	}
	
	/**
	 * 获取Handler信息
	 * @return
	 */
	public RequestInfo getInfo() {
		return req;
	}
	
	/**
	 * 是否正在处理
	 */
	public boolean isBusy() {
		return isBusy;
	}
	
	public boolean isDied() {
		return isDied;
	}
	private NetHandler(Looper myLooper) {
		super(myLooper);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		Log.w("::::NetHandler handleMessage", String.format("::::[%s]",
				msg.what));
		switch (msg.what) {
		// 启动工作
		case 500:
			// Posting 511 to itself runs the connection on this handler's looper thread.
			isWorking = true;
			isBusy = true;
			sendEmptyMessage(511);
			break;
		// ---------------------------------------------------------------
		// 终止工作
		case 507:
		case 509:
			// Clears only isWorking; a queued 511 still runs, but a success is then not forwarded.
			isWorking = false;
			break;
		
		// --------------------------------------------------------------
		// 网络连接
		case 511:
			if (mListener == null)
				// 建立连接
				mListener = Request.build(req);
			// 开始连接
			mListener.setRequestInfo(req);
			// Blocks this thread for the whole HTTP exchange and its decoding.
			mListener.update();
			
			// 连接状态判断 message
			Bundle msg_data = new Bundle();
			PoleMessenger kingMessenger = req.mm.getKingMenssenger();
				
			Log.i("net", String.format("连接状态,begin handle::[%s]::worker::[%s]::[%s]", req.connState, req.mm.getWorker().getClass().getName(), isWorking));
			switch (req.connState) {
			// 连接成功
			case 200:
				// 删除已经存在的Messenger
				delNetMessenger();
				Sys.freeNetConnection();
				if (isWorking) {
					Message data = Message.obtain(this, 513);
					data.obj = req;
					kingMessenger.send(data);
					Log.i("connect state::send...", String.format("begin handle::[%s]::worker::[%s]", req.connState, req.mm.getWorker().getClass().getName()));
				}
				break;
				
			case 220:
			case 400:
				delNetMessenger();
				close();
				// 首次失败时重试同一服务器
				if(req.connTimes == 0 && req.serverID != 8 && req.connState != 220){
					// On the first failure, connTimes goes from 0 to 1 and 514 is sent with the
					// url unchanged; 220 and serverID 8 skip this.
					req.connTimes++;
					Message data = Message.obtain(this, 514);
					data.obj = req;
					kingMessenger.send(data);
					
				}
				//切换服务器域名 是否超过最大连接数
				else if(req.serverID != 8 && 
						req.connTimes <= Sys.getServerNum(req.serverID) && 
						Sys.onChangeServer(req.serverID)){
					// Switching servers replaces url through Sys. With getServerNum 2, failures at
					// connTimes 1 and 2 switch, and one at 3 falls through to the report.
					req.connTimes++;
					req.url = Sys.getServerAddr(req.serverID,1,req.mm);
					Message data = Message.obtain(this, 514);
					data.obj = req;
					kingMessenger.send(data);
					
				}
				// 网络故障
				else{
					// The report text depends on whether the failure was an exception (220) or a
					// decode result (400).
					if(req.connState == 220){
						msg_data.putString("msg", "网络故障,请重试!");
					}
					else{
						msg_data.putString("msg", "网络异常,请重试!");
					}
					Message data = Message.obtain(this, 545);
					data.obj = req;
					data.setData(msg_data);
					kingMessenger.setBundle(msg_data);
					kingMessenger.send(data);
					
				}
				break;
				
			// 解码出错
			case 300:
				delNetMessenger();
				close();
				
				Message data = Message.obtain(this,
						544);
				data.obj = req;

				// An empty req.msg is replaced by a default text; otherwise getNHCheckMessage
				// filters it.
				if (!StringUtils.isEmpty(req.msg))
					msg_data.putString("msg", getNHCheckMessage(req.msg));
				else {
					msg_data.putString("msg", "网络不稳定,请重试!");
				}
				data.setData(msg_data);
				kingMessenger.setBundle(msg_data);
				kingMessenger.send(data);
				break;
			
		}
		// Cleared after any connState; a value outside the four handled ones sends nothing.
		isBusy = false;
		break;
		case 555:
			Log.i("connect state::::", String.format(":::::[%s]::worker::[%s]", "MSG_ON_TIMEOUT", req.mm.getWorker().getClass().getName()));
			PoleMessenger kingMess = req.mm.getKingMenssenger();
			close();
			// 首次超时时重试
			if((req.connTimes == 0 && req.serverID != 8)){
				// A timeout is retried once with 514; after that, 555 itself is forwarded.
				req.connTimes++;
				Message data = Message.obtain(this, 514);
				data.obj = req;
				kingMess.send(data);
				
			}
			else{
				Message data = Message.obtain(this, msg.what);
				data.obj = req;
				kingMess.send(data);
				
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	private String getNHCheckMessage(String msg) {
		String message = msg;
		if (msg.indexOf("http://") != -1){
			message = "网络正忙,连接失败！";
		}
		return message;
	}
	
	/**
	 * Quitting the looper stops this handler from processing further messages. The listener is
	 * closed only when bit 4 of connType is set.
	 */
	public void close() {	
		isDied = true;
		Sys.freeNetConnection();
		if ((req.connType & 4)
				== 4) {
			if (mListener != null)
				mListener.close();
		}

		if (mLooper != null) {
			mLooper.quit();
		}
	}
	
	// 清除网络过程中使用的Messenger
	public void delNetMessenger() {
		// The stored netMessenger is sent again with what set to 505. It is marked even while
		// Empress is not yet bound, so KFMinister.setEmpress later deletes it rather than adding it.
		req.netMessenger.setWhat(505);
		if (req.mm.pleaseEmpress() != null) {
			Log.i("connect state::send...", String.format("delNetMessenger handle::when[%s]::worker::[%s]", req.netMessenger.getWhen(), req.mm.getWorker().getClass().getName()));
			req.mm.pleaseEmpress().send(req.netMessenger);
		}
	}
}
