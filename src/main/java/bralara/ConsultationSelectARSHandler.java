/*
 * Runs the sign-in step of the carrier consultation page. onBind sends a login request; if the
 * network check fails it shows a network dialog, and that dialog's listener starts a ticker
 * thread. The ticker retries once the network comes up or a 21-tick countdown ends. The worker's
 * run() only posts messages, while the Handler built in onBind does the countdown and the resend;
 * the synchronized runflag is the state both threads share. onHandleData parses the reply, updates
 * a login-network counter and then calls loginSuccess or getBody, which picks an authentication
 * page. onHandleEvent maps numeric events to dialogs, navigation, restoring defaults, closing and
 * logout.
 */
package bralara;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import common.DefaultSet;
import common.InfoLogin;
import common.Req;
import common.SetNetwork;

import mf.KFMinister;
import mf.tools.apn.APNEngine;

import elbevex.KAuthenticateHandler;
import elbevex.KTool;

import network.RequestInfo;

import network_tools.NetWorkStatusTool;
import network_tools.ResetNetDialog;

import system.Sys;

import util.StringUtils;

/**
 * 咨询运营商
 */
public class ConsultationSelectARSHandler extends KAuthenticateHandler  implements Runnable{
/**
 * Countdown in handler ticks, one per second from run(), before a forced resend; the dialog
 * listener sets it to 21 and the handler decrements it. Being static, one value is shared by every
 * instance of this class.
 */
public static int retryDelay = 0;
/**
 * Login result parsed from the latest response in onHandleData; getBody reads its authentication,
 * carrier and config fields.
 */
InfoLogin mInfo;
	View netWork_veiw_layout;

	/**
	 * Receives the ticks from run() and does the countdown and resend. run() calls sendMessage on
	 * it without a null check, so it must be set before the ticker starts.
	 */
	protected Handler myHandler = null;
	protected Thread myThread = null;
	/**
	 * Keeps the loop in run() alive; it is touched only through the synchronized accessors below,
	 * so the worker thread sees changes made on the UI thread.
	 */
	protected boolean runflag = false;
	
	/**
	 * Prevents a second login before a response arrives: sendReq clears it after signIn and
	 * onHandleData sets it again.
	 */
	private boolean isToSendRequest = true;
	/**
	 * Gate checked by onHandleData; every sendReq call sets it, so a response is parsed only after
	 * a request was attempted.
	 */
	private boolean  isToParseResponse = false;
	
	public ConsultationSelectARSHandler(KFMinister.KToken token) {
		super(token);
	}
	/**
	 * Drives the enabled state of the back menu item; onBind resets it to false.
	 */
	boolean isGG = false;

	/**
	 * Order here: sendReq runs first, then the tick Handler is built. After that the default APN
	 * is stored as ap + 10000 under login_net_set (an APN of 3 is saved as 10003), and defaultSet
	 * is created for event 391.
	 */
	@Override
	public void onBind() {
		isGG = false;
		KTool.loadSetting(mm);
		mm.setWizardDisable();
		mm.setBlock(false);
		mm.setTitle(this.getString("string_softwareregister_title"));

		
		sendReq();
		
		myHandler = new Handler() {
			// 重写消息处理函数
			public void handleMessage(Message msg) {
				// 倒计时结束或网络可用时重新发送登录请求
				// The thread can post one more tick after stopThread; it is dropped here.
				if (!getRunflag()) {
					return;
				}
				// Each tick is about one second, so starting from 21 the countdown reaches zero on
				// the 21st tick.
				retryDelay--;
                boolean nStatus = NetWorkStatusTool.getNetWorkStatusToolInstance().judgeNetWorkStatus();
                Log.d("Login.First",
                        String.format("handleMessage(),retryDelay:[%s],可以联网:[%s]", retryDelay, nStatus));
                // Resend on whichever comes first, the countdown reaching zero or the network
                // becoming available.
                if (retryDelay == 0 || nStatus) {
                    // The ticker is stopped before resending, and isToSendRequest is forced true
                    // so sendReq does not skip signIn.
                    stopThread();
                    isToSendRequest = true;
                    sendReq();
                }
                super.handleMessage(msg);
			}
		};
		
		int ap = APNEngine.getDefaultAPN(mm.pleaseKing());
		mm.setPreference("mf_system_data","login_net_set", ap+10000);
		defaultSet=DefaultSet.getDefaultSetInstance(mm,mKContext);
	}
	/**
	 * Calling this again before a response does not repeat signIn, because isToSendRequest stays
	 * false until onHandleData; isToParseResponse is set either way.
	 */
	protected void sendReq() {
		if (isToSendRequest) {
			signIn();
			isToSendRequest = false;
		}
        isToParseResponse = true;
	}

	protected void signIn() {		
		// The network tool gets the current activity context before judgeNetWorkStatus is asked.
		NetWorkStatusTool.getNetWorkStatusToolInstance().setContext(mm.pleaseKing());
		boolean nStatus = NetWorkStatusTool.getNetWorkStatusToolInstance().judgeNetWorkStatus();

		if (!nStatus) {
            Log.d("Login.First", "检查到未设置接入点");
            // With no usable network, a network dialog is shown instead of logging in; its
            // listener starts the retry countdown.
            ResetNetDialog.selectSetNetwork(mm, "设置", "重试", true,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 21 ticks of roughly one second give the network about 21 seconds
                            // before the handler retries anyway.
                            retryDelay = 21;
                            myThread = null;
                            // The flag must be true before the thread starts, otherwise run() sees
                            // false and exits without posting any tick.
                            startThread();// 然后启动
                            myThread = new Thread(ConsultationSelectARSHandler.this);
                            myThread.start();// 这里会进入本类的run()执行
                        }
                    });
		} else {
			reqLogin();
		}	
	}
	protected void reqLogin(){
		String phone = "";
		// Sys.phoneID is used when it holds a real value; empty or "0" falls back to the number
		// saved in preferences.
		if (StringUtils.isEmpty(Sys.phoneID)
				|| Sys.phoneID.equals("0")) {
			phone = (String) mm.getPreference("mf_system_data",
					"sys_key_phone_num", 2);
		} else {
			phone = Sys.phoneID;
			// 保存手机信息。
			mm.setPreference("mf_system_data",
					"sys_key_phone_num", Sys.phoneID);
			mm.setPreference("mf_system_data",
					"PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
		}
		Req.signIn(mm, 1, phone, Sys.phonePSW);
	}


	@Override
	public void onHandleEvent(int eventId, Bundle argv) {
		switch (eventId) {
		case 31:
		case 11:
			// Events 31 and 11 must carry "msg", since errMsg is dereferenced without a null
			// check; a raw socket error is replaced with a friendlier message before it is shown.
			String errMsg = argv.getString("msg");
			Log.i("event.error", String.format("ConsulationSelectARSHandler.onHandleEvent=>errMsg:[%s]",errMsg));
			if (errMsg.equalsIgnoreCase("Socket is not connected")) {
				errMsg = "网络正忙,连接失败!请稍后再试!";
			}
			mm.showDialog(errMsg);
			break;
		case 201:// 有版本更新
			mm.showDialog(3);
			break;
		// Opens the site preference page with go=raIndex.
		case 373:
			Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_site_preference",
					"string"));
			bundle.putString("go", "raIndex");
			mm.send(bundle);
			break;
		case 374:
			// onCreateUserDialog builds dialog 102 as the set-network dialog.
			mm.showDialog(102);// 提示
			break;
		case 391:
			defaultSet.body();//恢复缺省
			break;
		case 1000://返回
		case 203:
			mm.closeOrNo();//退出
			break;
		case 1001:
			//咨询运营商
			int classSite=mm.getResIdentifier("class_consultationSelectARSHandler", "string");
			// Sends this handler's own class and closes the current one, so the page is reopened
			// from scratch.
			mm.send(classSite);
			mm.close();
			break;
		case 23:
			// After logout, a trade page goes home; other pages call Sys.setTradeFalseLogo2
			// instead.
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
			break;
		}
	}

	@Override
	public void onRefreshUI() {
	}
    @SuppressWarnings("static-access")
	@Override
	public void onHandleData(RequestInfo requestInfo) {
		// Re-arms sendReq for the next attempt whether or not this response is parsed.
		isToSendRequest = true;
		if (isToParseResponse) {
		mInfo = Req.handleLogin(requestInfo,mm);	
		mInfo.userSelectSmsARSName = null;
		// login_net_set_Index is incremented once per parsed response; when it reads 0, the
		// default APN is saved again as ap + 10000.
		int loginNetSetIndex = (Integer) mm.getPreference(
				"mf_system_data", "login_net_set_Index",
				1);
		if (0 == loginNetSetIndex) {
			int ap = APNEngine
					.getDefaultAPN(mm.pleaseKing());
			mm.setPreference("mf_system_data", "login_net_set",
					ap + 10000);
		}
		// Wraps at Integer.MAX_VALUE so the increment yields 1 instead of overflowing to
		// Integer.MIN_VALUE.
		if (Integer.MAX_VALUE == loginNetSetIndex) {
			loginNetSetIndex = 0;
		}
		loginNetSetIndex++;
		mm.setPreference("mf_system_data", "login_net_set_Index",
				loginNetSetIndex);
		Log.e("Login.First", String.format("用户验证类型:[%s]", mInfo.sAuthType));
			// A missing type counts as "0", and "0" logs straight in. Type "4" always goes to
			// getBody. Any other type goes to getBody only when sAuthTime is "1" (the value used
			// when it is empty), and logs in otherwise.
			if (StringUtils.isEmpty(mInfo.sAuthType)) {
				mInfo.sAuthType = "0";
			} 
			if (mInfo.sAuthType.equalsIgnoreCase("0")) {
				loginSuccess();
			} else if (mInfo.sAuthType.equalsIgnoreCase("4")) {
				getBody();
			}else {
				Log.e("Login.First",
						String.format("验证时机:mInfo.sAuthTime:[%s]", mInfo.sAuthTime));
				if (StringUtils.isEmpty(mInfo.sAuthTime)) {
					mInfo.sAuthTime = "1";
				}
				if (mInfo.sAuthTime.equalsIgnoreCase("1")) {
					getBody();
				}else {
					loginSuccess();
				}
			}
		}
	}
	/**
	 * 根据保存的手机号和运营商配置跳转到相应的认证页面
	 */
	@SuppressWarnings("static-access")
	private void getBody() {
		// A saved phone that is non-empty and not "0" takes the first branch; otherwise the else
		// branch routes with error 0.
		String arsStr = (String) mm.getPreference("mf_system_data",
				"sys_key_phone_num", 2);
		Log.e("::::::\tphone",String.format("::::[%s]", arsStr));
		if (!arsStr.equalsIgnoreCase("0") && !StringUtils.isEmpty(arsStr)) {
		Log.e(":::mInfo.sAuthPageHint", String.format(":::%s", mInfo.sAuthPageHint));
		// A hint containing ERROR or error wipes the saved phone, phoneID, user id and chosen
		// carrier, then routes to authentication with error -1. A clean hint falls through to
		// loginSuccess.
		if (!StringUtils.isEmpty(mInfo.sAuthPageHint)
				&& (mInfo.sAuthPageHint.indexOf("ERROR") != -1 || mInfo.sAuthPageHint.indexOf("error") != -1)) {
			// 验证提示出错时清除已保存的手机信息
			mm.setPreference("mf_system_data", "sys_key_phone_num", "");
			mInfo.userSelectSmsARSName = "";
			mInfo.userSelectSmsARSPort = "";
			Sys.phoneID = "";
			mInfo.qwUserID = 0L;
			
		// A ShowSmsOper tag other than -1 or 0 opens registerAuthenticationIndex with go=index1
		// when threeNetConcideIdentification is 1, else registerAuthenticationARSHandler with
		// go=no4. A tag of -1 or 0 opens registerAuthenticationIndex with index1 or index.
		String errorTag = Req.sysConfigTag(
				mInfo.sysConfig_ArrayList, "ShowSmsOper");
		Log.e(":::X2-ShowSmsOper, mInfo.threeNetConcideIdentification", String.format(":::[%s]-[%s]", errorTag,
				mInfo.threeNetConcideIdentification));
		if (!(errorTag.equalsIgnoreCase("-1") || errorTag
				.equalsIgnoreCase("0"))) {
			if (mInfo.threeNetConcideIdentification == 1) {// 三网合一
				
				// Name and port are joined as name=port and split back, so "a=8" yields name a and
				// port 8; this pair becomes the user's selection.
				String tmpArs = mInfo.smsARSName + "=" + mInfo.smsARSPort;
				String[] strs = tmpArs.split("=");
				mInfo.userSelectSmsARSName = strs[0];
				mInfo.userSelectSmsARSPort = strs[1];	

				// The pair is appended to ars_info and ars_info2 after the loops remove earlier
				// copies they match, so it ends up last in each list.
				if (mInfo.ars_info.size() != 0&&null!=mInfo.ars_info) {
					for (int nn = 0; nn < mInfo.ars_info.size(); nn++) {
						if (mInfo.ars_info.get(nn)
								.equalsIgnoreCase(tmpArs)) {
							mInfo.ars_info.remove(tmpArs);
						}
					}
				}
				mInfo.ars_info.add(tmpArs);
				if (mInfo.ars_info2.size() != 0&&null!=mInfo.ars_info2) {
					for (int nn = 0; nn < mInfo.ars_info2.size(); nn++) {
						if (mInfo.ars_info2.get(nn)
								.equalsIgnoreCase(tmpArs)) {
							mInfo.ars_info2.remove(tmpArs);
						}
					}
				}
				mInfo.ars_info2.add(tmpArs);

				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex",
						"string"));
				bundle.putString("go", "index1");
				bundle.putInt("error", -1);
				mm.send(bundle);
				// Every route sends the bundle and then closes this page.
				mm.close();
			} else {// 非三网合一
				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationARSHandler",
						"string"));
				bundle.putString("go", "no4");
				bundle.putInt("error", -1);
				mm.send(bundle);
				mm.close();
			}
		} else {
			if (mInfo.threeNetConcideIdentification == 1) {// 三网合一
				
				String tmpArs = mInfo.smsARSName + "=" + mInfo.smsARSPort;
				String[] strs = tmpArs.split("=");
				mInfo.userSelectSmsARSName = strs[0];
				mInfo.userSelectSmsARSPort = strs[1];
				
				if (mInfo.ars_info.size() != 0&&null!=mInfo.ars_info) {
					for (int nn = 0; nn < mInfo.ars_info.size(); nn++) {
						if (mInfo.ars_info.get(nn)
								.equalsIgnoreCase(tmpArs)) {
							mInfo.ars_info.remove(tmpArs);
						}
					}
				}
				mInfo.ars_info.add(tmpArs);
				if (mInfo.ars_info2.size() != 0&&null!=mInfo.ars_info2) {
					for (int nn = 0; nn < mInfo.ars_info2.size(); nn++) {
						if (mInfo.ars_info2.get(nn)
								.equalsIgnoreCase(tmpArs)) {
							mInfo.ars_info2.remove(tmpArs);
						}
					}
				}
				mInfo.ars_info2.add(tmpArs);
				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex",
						"string"));
				bundle.putString("go", "index1");
				bundle.putInt("error", -1);
				mm.send(bundle);
				mm.close();
			} else {// 非三网合一
				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex",
						"string"));
				bundle.putString("go", "index");
				bundle.putInt("error", -1);
				mm.send(bundle);
				mm.close();
			}
		}
			// Returning skips the loginSuccess below, which runs only when a saved phone has an
			// error-free hint.
			return;
		}
		loginSuccess();
		} else {
		// With no saved phone, routing matches the branch above but passes error 0.
		String sVerify = Req.sysConfigTag(
				mInfo.sysConfig_ArrayList, "ShowSmsOper");
		Log.e("Login.First", String.format("是否显示运营商：[%s],是否三网合一:[%s]", sVerify,
				mInfo.threeNetConcideIdentification));
		if (!(sVerify.equalsIgnoreCase("-1") || sVerify
				.equalsIgnoreCase("0"))) {
			if (mInfo.threeNetConcideIdentification == 1) {// 三网合一
				
				String tmpArs = mInfo.smsARSName + "=" + mInfo.smsARSPort;
				String[] strs = tmpArs.split("=");
				mInfo.userSelectSmsARSName = strs[0];
				mInfo.userSelectSmsARSPort = strs[1];
				
				if (mInfo.ars_info.size() != 0&&null!=mInfo.ars_info) {
					for (int nn = 0; nn < mInfo.ars_info.size(); nn++) {
						if (mInfo.ars_info.get(nn)
								.equalsIgnoreCase(tmpArs)) {
							mInfo.ars_info.remove(tmpArs);
						}
					}
				}
				mInfo.ars_info.add(tmpArs);
				if (mInfo.ars_info2.size() != 0&&null!=mInfo.ars_info2) {
					for (int nn = 0; nn < mInfo.ars_info2.size(); nn++) {
						if (mInfo.ars_info2.get(nn)
								.equalsIgnoreCase(tmpArs)) {
							mInfo.ars_info2.remove(tmpArs);
						}
					}
				}
				mInfo.ars_info2.add(tmpArs);
				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex",
						"string"));
				bundle.putString("go", "index1");
				bundle.putInt("error", 0);
				mm.send(bundle);
				mm.close();
			} else {// 非三网合一
				// Set only on this route, the non-three-network carrier page with ShowSmsOper
				// shown.
				InfoLogin. firstDisplayYYS = true;
				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationARSHandler",
						"string"));
				bundle.putString("go", "no4");
				bundle.putInt("error", 0);
				mm.send(bundle);
				mm.close();
			}
		} else {
			if (mInfo.threeNetConcideIdentification == 1) {// 三网合一
				String tmpArs = mInfo.smsARSName + "=" + mInfo.smsARSPort;
				String[] strs = tmpArs.split("=");
				mInfo.userSelectSmsARSName = strs[0];
				mInfo.userSelectSmsARSPort = strs[1];
								
				if (mInfo.ars_info.size() != 0&&null!=mInfo.ars_info) {
					for (int nn = 0; nn < mInfo.ars_info.size(); nn++) {
						if (mInfo.ars_info.get(nn)
								.equalsIgnoreCase(tmpArs)) {
							mInfo.ars_info.remove(tmpArs);
						}
					}
				}
				mInfo.ars_info.add(tmpArs);
				if (mInfo.ars_info2.size() != 0&&null!=mInfo.ars_info2) {
					for (int nn = 0; nn < mInfo.ars_info2.size(); nn++) {
						if (mInfo.ars_info2.get(nn)
								.equalsIgnoreCase(tmpArs)) {
							mInfo.ars_info2.remove(tmpArs);
						}
					}
				}
				mInfo.ars_info2.add(tmpArs);
				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex",
						"string"));
				bundle.putString("go", "index1");
				bundle.putInt("error", 0);
				mm.send(bundle);
				mm.close();
			} else {// 非三网合一
				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex",
						"string"));
				bundle.putString("go", "index");
				bundle.putInt("error", 0);
				mm.send(bundle);
				mm.close();
			}
		}
		}
	}

	@Override
	public int getUIType() {
		// Constant UI type handed back to the base handler.
		return 3211265;
	}

	@Override
	public int getUID() {
		// The page layout is looked up by the resource name consultation_select_ars.
		return mm.getResIdentifier("consultation_select_ars", "layout");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int aID=mm.getResIdentifier("menu_register",
				"menu");
		MenuInflater aInflater=mm.pleaseKing().getMenuInflater();
		aInflater.inflate(aID, menu);
		if(menu!=null){
			// The back item follows isGG, which onBind leaves false.
			menu.findItem(getID("EVENT_BACK")).setEnabled(isGG);
		}
		String[] tempStringArray = getStringArray("setting_titles");
		int i = 0;
		// The restore-defaults item is enabled only if setting_titles contains 恢复缺省; the loop
		// stops at the first match.
		for (; i<tempStringArray.length; i++) {
			if (tempStringArray[i].equals("恢复缺省")) {
				menu.findItem(getID("EVENT_SITE_PREFERENCE_DEFAULT")).setEnabled(true);
				break;
			}
		}
		return true;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}
	private DefaultSet defaultSet=null;
	@Override
	public Dialog onCreateUserDialog(int id) {
		// Only id 102 gets a dialog here, the set-network dialog raised by event 374; any other id
		// returns null.
		if (id == 102) {// 设置网络
			return SetNetwork.getWifiSetNetworkInstance().getSetNetworkDialog(mm,mKContext);
		}
		return null;
	}

	@Override
	public void run() {
		try {
			Log.d("Login.First",
					String.format("run,getRunflag():[%s]", getRunflag()));
			// Posts what=1 once a second while runflag holds. After stopThread the loop can still
			// post one tick after its sleep, and the handler drops it. An interrupt or any other
			// exception ends the loop with a printed stack trace.
			while (getRunflag()) {
				Thread.sleep(1000);
				Message m = new Message();
				m.what = 1;
				myHandler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 返回当前的run是否执行
	public synchronized boolean getRunflag() {
		return runflag;
	}

	/**
	 * Only clears the flag; the worker ends by itself after its current sleep.
	 */
	public synchronized void stopThread() {
		this.runflag = false;
	}

	public synchronized void startThread() {
		this.runflag = true;
	}
}
