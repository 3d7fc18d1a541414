/*
 * Android bound service that drives the chat heartbeat with a self-rescheduling Handler reached
 * through a Messenger. Message 556 turns the loop on and triggers 557 at once. Each 557 sends a
 * heartbeat when the session is logged in, no heartbeat is pending and the current page is not the
 * trade page, then schedules the next 557. Message 558 clears the run flag, so the next 557 does
 * nothing and the chain ends.
 */
package iact;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class IactSysService extends Service {
	// 开启Service时绑定
	private Messenger messenger = new Messenger(new IactHandler());
	
	// 服务是否跑起来了
	private boolean run = false;

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	
	private class IactHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			IactServices is=IactServices.getInstance();
			Log.e("-------IactSysService::IactHandler::", String.format("msg.what=%s", msg.what));
            switch (msg.what) {
	            // 启动
	            case 556:
	            	run = true;
	            	this.sendEmptyMessage(557);
	            	break;
	            // 心跳
	            case 557:
	            	if(run){
		            	is.logMsg();
		            	
		                // 如果是登录状态，并且发包已经返回过，并且当前界面不是交易界面,走发包心跳
		            	if (is.isLogined() && !is.isHeartbeating() &&  !is.isTradePage()) {
		            		is.heartbeat();
		            	}
		                
		                // The interval is the server ping time in seconds, falling back to 10
		                // seconds when it is 0. For example, a ping time of 30 gives 30 * 1000 =
		                // 30000 ms.
		                this.sendEmptyMessageDelayed(
		                		557, is
									.getwPingTime() == 0 ? 10 * 1000
									: is.getwPingTime() * 1000);
	            	}
	                break;
	            // 停止
	            case 558:
	            	Log.i("---------IactSysService", "##########################Stop");
	            	run = false;
	            	break;
            }
        }
    }
}
