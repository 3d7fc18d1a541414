/*
 * Runs the screen shown while a login is in progress. On bind it loads settings and sends a
 * sign-in request, using stored credentials when the in-memory ones are blank or "0". When there
 * is no network, a retry dialog starts a worker thread that posts a message to myHandler every
 * second; the handler counts retryDelay down and sends the request again when it reaches zero or
 * the network comes back. Server replies reach onHandleData, which opens home, the notice page or
 * an upgrade prompt. onHandleEvent handles the follow-up events: failures, invalid credentials,
 * upgrade choices, site and APN screens. isToSendRequest and isToParseResponse gate resending and
 * parsing, and runflag, read through synchronized accessors, stops the ticking.
 */
package elbevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

import common.InfoLogin;
import common.Req;

import java.text.SimpleDateFormat;
import java.util.Date;

import mf.IKingHandler;
import mf.KFMinister;
import mf.KingHandler;
import mf.KingHelper;

import network.Request;
import network.RequestInfo;
import network.Response;

import network_tools.NetStatusListenerUtil;
import network_tools.NetWorkStatusTool;
import network_tools.ResetNetDialog;

import system.Sys;

import util.StringUtils;

public class KLoginProgress extends KingHandler implements Runnable{
	// 登录帐号
	private String phoneID = "";
	// 登录密码
	private String phonePSW = "";
	// 重连尝试次数
	public static int retryDelay = 0;
	// 登录返回信息
	InfoLogin mInfo;
	private int serverIndex = 0;
	// 定时重试处理
	protected Handler myHandler = null;
	// 线程
	protected Thread myThread = null;
	// 线程运行标志
	boolean runflag = false;
	// 是否发送请求
	private boolean  isToSendRequest = true;
	// 是否解析返回数据
	private boolean  isToParseResponse = false;
	
	/**
	 * Set true before each login request and false when the user leaves for site settings or the
	 * APN view, so a state-0 reply that arrives after such a detour is not acted on.
	 */
	private boolean isNetworkConnectStatus=true;
	
	
	View netWork_veiw_layout;

	/**
	 * 静态实例化工厂方法
	 */
	public static IKingHandler getKingPeople(KFMinister.KToken token) {
		return new KLoginProgress(token);
	}

	/**
	 * Tags the password request sent on event 370, so onHandleData and event 11 can tell its reply
	 * or failure apart from the login's.
	 */
	private final int REQUEST_ID_GET_PSW = 222;

	public KLoginProgress(KFMinister.KToken token) {
		super(token);

	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("login_progress", "layout");
	}

	@Override
	public int getUIType() {
		return 131073;
	}

	@Override
	public void onPreBind() {
		// 去掉标题栏
		mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onBind() {
		KTool.loadSetting(mm);

		// 再初始化的时候，要将配置界面关闭
		mm.setWizardDisable();
		// 去掉标题
		mm.setWindowStyle(Window.FEATURE_NO_TITLE);
		// 发送登录请求
		sendReq();
		// 每秒检查一次网络，恢复或计数到零时重新请求
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Ticks still queued after stopThread are ignored, so a late message cannot
				// trigger a second request.
				if (!getRunflag()) {
					return;
				}
				retryDelay--;
				boolean nStatus =  NetWorkStatusTool.getNetWorkStatusToolInstance().judgeNetWorkStatus();
				Log.d("Login.First", String.format("handleMessage(),retryDelay:[%s],\u53ef\u4ee5\u8054\u7f51:[%s]", retryDelay,nStatus));
				// The retry dialog sets retryDelay to 21, so with the network still down the 21st
				// tick brings it to 0 and forces a new attempt; a restored network ends the wait
				// early.
				if (retryDelay == 0 || nStatus) {
					// Ticking stops first, and the send flag is re-armed, so sendReq really calls
					// signIn instead of skipping it.
					stopThread();
					isToSendRequest = true;
					sendReq();
				}
				super.handleMessage(msg);
			}
		};
	}


	/***
	 * 创建请求
	 */
	private void sendReq() {
		// One-shot gate: repeated sendReq calls, such as from the about dialog, do not resend
		// until onHandleData or an explicit retry sets the flag again. Parsing is enabled either
		// way, undoing event 22.
		if(isToSendRequest){
			signIn();
			isToSendRequest = false;
		}
		isToParseResponse = true;
	}

	/***
	 * 登陆请求
	 */
	private void signIn() {

		// The status tool needs the activity context before judgeNetWorkStatus is asked.
		NetWorkStatusTool.getNetWorkStatusToolInstance().setContext(mm.pleaseKing());
		if(!  NetWorkStatusTool.getNetWorkStatusToolInstance().judgeNetWorkStatus()){
			// 无网络连接时提示设置网络或重试
			ResetNetDialog.selectSetNetwork(mm, "\u8bbe\u7f6e","\u91cd\u8bd5", true, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					retryDelay = 21;
					myThread = null;
					// runflag must be true before the thread starts, otherwise run's loop would
					// end at once and no ticks would arrive.
					startThread();
					myThread = new Thread(KLoginProgress.this);
					myThread.start();
				}
			});

		}else{
			// 登录请求
			reqLogin();
		}

	}

	/***
	 * 登陆
	 */
	private void reqLogin() {
		// Any retry ticking is stopped so the handler cannot send a second login while this one is
		// in flight.
		stopThread();
		// An empty or "0" value means no credentials in memory (event 31 resets them to "0"), so
		// the stored preference is used instead.
		if (StringUtils.isEmpty(Sys.phoneID) || Sys.phoneID.equals("0")) {
			phoneID = (String) mm.getPreference("mf_system_data", "sys_key_phone_num", 2);
		} else {
			phoneID = Sys.phoneID;
		}

		if (StringUtils.isEmpty(Sys.phonePSW) || Sys.phonePSW.equals("0")) {
			phonePSW = (String) mm.getPreference("mf_system_data", "sys_key_phone_password", 2);
		} else {
			phonePSW = Sys.phonePSW;
		}
		isNetworkConnectStatus = true;
		Req.signIn(mm, 1, phoneID, phonePSW);
	}

	/***
	 * 登陆界面
	 */
	private void toLogin(String msg, int eventID) {
		// Passes the event id and message to the login screen so it can show why it was opened,
		// then closes this screen.
		final Bundle bundle = mm.getDefaultExtras(getString("class_login"));
		bundle.putInt("event_id", eventID);
		bundle.putString("msg", msg);
		mm.send(bundle);
		mm.close();
	}

	@Override
	public void onHandleEvent(int eventID, Bundle extend) {
		Log.i("-----------KLoginProgress", String.format("%s:%s", "EventID", eventID));
		switch (eventID) {
		case 11:
			// 登录网络故障: 转登录异常页(测速, 选站点, 重连)
			if (extend.getInt("requestID") != REQUEST_ID_GET_PSW) {
				mm.send(mm.getResIdentifier("class_login_exception", "string"));
				mm.close();
				break;
			}
			// 异常提示
			String errmsg = extend.getString("msg");
			if (!StringUtils.isEmpty(errmsg)) {
				mm.showDialog(errmsg);
			}
			break;
			// 登录无效[登陆界面]
		case 31:
			// 启动模式：重新请求
			if (getString("class_login").equals(getString("class_login_ani"))) {
				isToSendRequest = true;
				sendReq();
			}
			// 其他模式：登陆
			else {
				Sys.phoneID = "0";
				Sys.phonePSW = "0";
				mm.setPreference("mf_system_data", "sys_key_phone_num", "");
				mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", "");
				mm.setPreference("mf_system_data", "sys_key_phone_password", "");
				toLogin(extend.getString("msg"), 31);
			}
			break;
			//系统更新
		case 202:
			if(null!= mInfo.updateURL && !"".equals(mInfo.updateURL)){
				if(mInfo.updateURL.indexOf("http://")==-1){
					mInfo.updateURL="http://"+mInfo.updateURL;
				}
				Uri uri = Uri.parse(mInfo.updateURL);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mm.send(it);
				mm.close();
			}
			break;
			// 退出
		case 203:
		// 203 is the no-button event of a forced upgrade, so declining it leaves the app.
		case 1000:
			mm.closeOrNo();
			break;
			// 保存登录信息并进入首页
		case 34:
			// 34 is the no-button event of an optional upgrade: the login has succeeded, so the
			// credentials are saved and home opens.
			mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
			mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
			mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
			mm.send(mm.getResIdentifier("class_home", "string"));
			mm.close();
			break;
		// 版本提示界面
		case 201:
			// Dialog 3 is the about box built in onCreateUserDialog.
			mm.showDialog(3);
			break;

			// 跳转站点设置界面
		case 373:
			// Clearing the status flag and the pending request first means a reply that still
			// arrives will not navigate home.
			isNetworkConnectStatus = false;
			Request.close();
			Request.clear();
			Bundle siteBundle= mm.getDefaultExtras(mm.getResIdentifier("class_site_preference", "string"));
			siteBundle.putString("go","progress");
			mm.send(siteBundle);
			mm.close();
			break;
			// 显示当前APN信息
		case 374:
			isNetworkConnectStatus = false;
			Request.close();
			Request.clear();
			NetWorkStatusTool.showCurrentAPN(mm,"\u7f51\u7edc\u4fe1\u606f", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					isToSendRequest = true;
					sendReq();
				}
			});
			break;

		case 22:
			// Replies are ignored until sendReq enables parsing again.
			isToParseResponse = false;
			break;
		case 370:
			// Sends the password request carrying the current phoneID under REQUEST_ID_GET_PSW.
			Request.requestRegister(mm, 1);
			Request.addString(phoneID, false);
			Request.setRequestID(REQUEST_ID_GET_PSW);
			Request.packGZIP((short)5,(short)2);
			Request.startNetWork();// 开始网络连接传输
			break;
		default:
			break;
		}
	}

	@Override
	public void onHandleData(RequestInfo info) {

		// Any reply re-arms sending, so a later retry or sendReq issues a fresh request.
		NetStatusListenerUtil.setNetStatusListener(null);
		isToSendRequest = true;
		if(isToParseResponse){
			if (info.requestID == REQUEST_ID_GET_PSW) {
				// 解析数据
				Response response = new Response(info.revData);
				response.getUnicodeString();
			}else{
				mInfo = Req.handleLogin(info, mm);
				// state 0 means logged in, 1 an optional upgrade, 2 a forced upgrade; other values
				// do nothing.
				switch (mInfo.state) {
				// 登录
				case 0:
					if(isNetworkConnectStatus){
						mm.setDefaultClass(getString("class_user_define"));
						mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
						mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
						mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
						
						//日期
						Sys.nDateTimeVersion_server = mInfo.nDateTimeVersion;
						
						SimpleDateFormat   sdf   =   new   SimpleDateFormat( "yyyyMMdd");
						String   str   =   sdf.format(new Date());
						String   nDate   =   mm.getPreference("mf_system_data", "user_key_public_notice",2).toString().trim();
						if(!StringUtils.isEmpty(mInfo.sGG.trim())){
							if(StringUtils.isEmpty(nDate)){
								nDate="0";
							}
							// Both sides are yyyyMMdd numbers. An empty stored value becomes "0",
							// so today's number is larger and the notice page opens; a stored
							// value equal to today gives 0 and home opens instead.
							if((Integer.parseInt(str)- Integer.parseInt(nDate))>0){
								mm.setPreference("mf_system_data", "user_key_public_notice", "");
								int nextEvent = mm.getResIdentifier("class_KPublicNoticeHandler",	"string");
								mm.send(nextEvent);
							}else{
								int nextEvent = mm.getResIdentifier("class_home", "string");
								mm.send(nextEvent);
							}
						}else{
							int nextEvent = mm.getResIdentifier("class_home", "string");
							mm.send(nextEvent);
						}
						// 关闭当前页
						mm.close();
					}

					break;
				/***
				 * 可用版本
				 */
				case 1:
					/**
					 * 1:更新	2:强制更新	其他:不需更新
					 */
				case 2:
					// nextEvent is what the no-button sends: 203 exits for a forced upgrade, 34
					// continues into the app for an optional one.
					int nextEvent = 0;
					if (mInfo.state == 2) {
						// 强制更新
						nextEvent = 203;
					} else {
						nextEvent = 34;
					}
					Log.i("---------------1:", String.format("%s,%s", mInfo.state,nextEvent));
					StringBuffer msg = new StringBuffer();
					msg.append("\u60a8\u76ee\u524d\u7684\u7248\u672c\u53f7\u662f\uff1a").append(getString("about_txt_version")).append(",\u6700\u65b0\u7248\u672c\uff1a").append(mInfo.newVersionNO);
					if(mInfo.state==2){
						msg.append(",\u53ea\u6709\u5347\u7ea7\u5230\u65b0\u7248\u672c\u624d\u80fd\u6b63\u5e38\u4f7f\u7528! \n");
					}else{
						msg.append(",\u786e\u5b9a\u5347\u7ea7\u5417? \n");
					}
					msg.append(mInfo.updateInfo);
					mm.showYesNoDialog("\u5347\u7ea7\u63d0\u793a!", msg.toString(),
							"\u786e\u5b9a", "\u8fd4\u56de", 202, nextEvent);
					break;
				}
			}
		}
	}
	
	@Override
	public void onRefreshUI() {
		Log.i("---------------------", "onRefreshUI");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
                                       ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuid = mm.getResIdentifier("menu_login", "menu");
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		inflater.inflate(menuid, menu);
		return true;
	}


	@Override
	public Dialog onCreateUserDialog(int id) {
		Dialog dialog = null;
		Log.i("--------------", String.format("%s:%s", "id", id));
		switch (id) {
		case 3:
			final int about_view = mm.getResIdentifier("mf_about", "layout");
			final int iconImg = mm.getResIdentifier("mf_icon", "drawable");
			final int title = mm.getResIdentifier("king_title_about", "string");
			AlertDialog.Builder builder = new AlertDialog.Builder( mm.pleaseKing());
			builder.setView(LayoutInflater.from(mm.pleaseKing()).inflate(about_view, null))
			.setIcon(iconImg).setTitle(title)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				// OK posts event 21, clears dialog 3 and calls sendReq, which only resends if the
				// send flag is armed.
				public void onClick(DialogInterface dialog, int id) {
					mm.onCallBackEventHandle(21,null);
					KingHelper.clearDialog(dialog, mm, 3);
					sendReq();
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		// Returning from request 20000 runs signIn again, which rechecks the network before
		// logging in.
		if(requestCode == 20000){
			signIn();
		}
	}
	@Override
	public void run() {
		try {
			Log.d("Login.First", String.format("run,getRunflag():[%s]",  getRunflag()));
			// 每秒通知一次处理器
			while (getRunflag()) {
				Thread.sleep(1000);
				Message myMessage = new Message();
				myMessage.what = 1;
				myHandler.sendMessage(myMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that a flag written on the UI thread is seen by the worker thread.
	 */
	public synchronized boolean getRunflag() {
		return runflag;
	}

	public synchronized void stopThread() {
		runflag = false;
	}

	public synchronized void startThread() {
		runflag = true;
	}

}
