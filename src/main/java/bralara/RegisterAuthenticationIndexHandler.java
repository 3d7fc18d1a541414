/*
 * Drives the software registration screen. onBind sets up the text and button visibility from the
 * "go" value and config tags. onClick either sends a register request over the network or
 * registers by SMS, and onHandleData or the SMS broadcast receivers finish the login. The
 * registerResult button packs request 5, whose reply comes back through onHandleData under the
 * same request ID. The SMS button first registers two SMSReceiver instances through smsindex and
 * only then calls sendSMS, whose pending intents carry the actions those receivers filter on. Menu
 * and framework events arrive as numeric IDs in onHandleEvent and mostly open other handler pages
 * through mm.send.
 */
package bralara;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.DefaultSet;
import common.InfoLogin;
import common.Req;
import common.SetNetwork;

import mf.KFMinister;

import elbevex.KAuthenticateHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.StringUtils;

public class RegisterAuthenticationIndexHandler extends KAuthenticateHandler implements View.OnClickListener {

	private Button btn_rai_registerResult, btn_rai_bralara, btn_rai_handiworkregister, btn_rai_disclaimer;
	private TextView txt_rai_content1, txt_rai_content2, txt_rah_content3, txt_rai_AKeyHint;
	private View netWork_veiw_layout;
	private TextView txt_okr_kickout_error;
	
	/**
	 * Both receivers are created fresh in smsindex and unregistered from the activity inside
	 * SMSReceiver once a send result arrives.
	 */
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	/**
	 * These action strings are used for the pending intents in sendSMS and for the intent filters
	 * in smsindex, and the two must match for a send result to reach SMSReceiver.
	 */
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	private InfoLogin mInfo;

	private boolean isToSendRequest = true;
	private boolean isToParseResponse = false;
	private String identification = ""; // index or registerResult
	private boolean isGG = false;
	/**
	 * SMSReceiver sets each flag to 1 when it sees the matching result, and nothing in this class
	 * resets them to 0.
	 */
	public String smsSendStatus = "";
	public int SMS_SEND_ACTIOIN_RESULT_OK = 0;
	public int SMS_SEND_ACTIOIN_RESULT_ERROR = 0;
	public int SMS_DELIVERED_ACTION_RESULT_OK = 0;
	public int SMS_DELIVERED_ACTION_RESULT_ERROR = 0;
	/**
	 * Filled at the end of onBind, and event 391 calls body() on it, so that event relies on
	 * onBind having run first.
	 */
	private DefaultSet defaultSet = null;

	/**
	 * -1 - 踢下来的 0 非踢下来的
	 */
	private int error = 0;

	public RegisterAuthenticationIndexHandler(KFMinister.KToken token) {
		super(token);
		// The "go" value picks the screen variant in onBind: "registerResult" changes the title
		// and shows the result widgets, while "index", "index1" and "index2" apply the hint and
		// disclaimer rules.
		setRedirection(token.task.getString("go"));
		// A value of -1 makes onBind show the red kick-out banner.
		error = token.task.getInt("error");
	}

	public void setRedirection(String dirId) {
		this.identification = dirId;
	}

	@Override
	public void onHandleEvent(int mmID, Bundle icicle) {
		// Stays -1 unless a branch looks up a handler page by resource name.
		int url = -1;
		if (mmID == 373) {// site_preference
			url = mm.getResIdentifier("class_site_preference", "string");
			Bundle bundle = mm.getDefaultExtras(url);
			bundle.putString("go", "raIndex");
			mm.send(bundle);
		} else if (mmID == 391) {// 恢复缺省
			defaultSet.body();
		} else if (mmID == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		} else if (mmID == 1000 || mmID == 203) {
			// On first run the back action opens operator selection with go "no4" and error 0 and
			// closes this page, otherwise closeOrNo decides.
			if (mInfo.firstDisplayYYS) {
				// 软件首次登陆后,显示运营商选择
				url = mm.getResIdentifier("class_registerAuthenticationARSHandler",
						"string");
				Bundle bundle = mm.getDefaultExtras(url);
				bundle.putString("go", "no4");
				bundle.putInt("error", 0);
				mm.send(bundle);
				mm.close();
			} else {
				mm.closeOrNo();
			}
		} else if (mmID == 11) {
			// A raw "Socket is not connected" message, in any letter case, is replaced by a
			// busy-network text before it is shown.
			String strErrorTip = icicle.getString("msg");
			if (strErrorTip.equalsIgnoreCase("Socket is not connected")) {
				strErrorTip = "网络正忙,连接失败!请稍后再试!";
			}
			mm.showDialog(strErrorTip);
		} else if (mmID == 201) {
			mm.showDialog(3);
		} else if (mmID == 376) {
			url = mm.getResIdentifier("class_registerAuthenticationDisclaimerHandler", "string");
			Bundle bundle = mm.getDefaultExtras(url);
			bundle.putString("go", "help");
			mm.send(bundle);
		}else if (mmID == 374) {
			// Dialog 102 is the network settings dialog built in onCreateUserDialog.
			mm.showDialog(102);
		}
		else if (mmID==31) {
			//短信发送失败
			Log.i(":::SMS Register Error URL", String.format(":::[%s]", "class_registerAuthenticationSmsResultHandler"));
			url = mm.getResIdentifier("class_registerAuthenticationSmsResultHandler","string");
			mm.send(url);
			mm.close();
		} 
	}

	@Override
	public void onHandleData(RequestInfo requestInfo) {
		// Response fields are read in sequence, so result must be read before phone.
		Response response = new Response(requestInfo.revData);
		/** 回应手机自动登陆 **/
		if (requestInfo.requestID == 5) {
			String result = response.getString();
			String phone = response.getString();
			// A result of "0" or an empty result counts as failure, and the dialog's OK button
			// reopens the index page with go "registerResult" and closes this one.
			if (result.equalsIgnoreCase("0") || StringUtils.isEmpty(result)) {
				// 登录失败
				int resId = mm.getResIdentifier("st_error", "drawable");
				AlertDialog.Builder ab = new AlertDialog.Builder(mm.pleaseKing());
				ab.setTitle("温馨提示").setIcon(resId)
						.setMessage(getString("string_bralara_prompt15"))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Log.i(":::SMS Register Error URL", String.format(":::[%s]", "class_registerAuthenticationIndex"));
								int url = mm.getResIdentifier("class_registerAuthenticationIndex", "string");
								Bundle bundle = mm.getDefaultExtras(url);
								bundle.putString("go", "registerResult");
								mm.send(bundle);
								mm.close();
							}
						});
				ab.create().show();
			} else {
				// 保存手机号
				mInfo.imei = InfoLogin.getTelImeiImsi(mm).get("imei");
				mInfo.line1Number = InfoLogin.getTelImeiImsi(mm).get("tel");
				// A non-empty device number replaces the phone returned by the server, so a server
				// value "A" and a device value "B" give phone "B".
				if (!InfoLogin.getTelImeiImsi(mm).get("tel").equalsIgnoreCase("")) {
					phone = InfoLogin.getTelImeiImsi(mm).get("tel");
				}
				String strGetPhoneTime = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "GetPhoneTime");
				// With GetPhoneTime "2" the existing Sys.phoneID is kept and the phone found above
				// is ignored, but Sys.phoneID is still written to both preference keys.
				if (!strGetPhoneTime.equalsIgnoreCase("2")) {
					Sys.phoneID = phone;
				}
				mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
				mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
				mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
				loginSuccess(); // 登录成功
			}
		}
	}

	@Override
	public void onRefreshUI() {

	}

	@Override
	public void onBind() {
		mm.setWizardDisable();
		if (identification.equalsIgnoreCase("registerResult")) {
			mm.setTitle(getString("string_bralara_result"));
		} else {
			mm.setTitle(getString("string_softwareregister_title"));
		}

		// isGG starts false on every bind, which keeps the menu's EVENT_BACK item disabled.
		this.isGG = false;
		txt_rai_AKeyHint = (TextView) mm.findWidget(getID("txt_rai_AKeyHint"));
		 // 踢下来的
        txt_okr_kickout_error = (TextView)mm.findWidget(getID("txt_okr_kickout_error"));
          if(error == -1){
        	  txt_okr_kickout_error.setVisibility(View.VISIBLE);
        	  txt_okr_kickout_error.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  // Shows the segment after the first "ERROR" marker, or else the first "error"
        	  // marker, up to any second marker, so "E01ERRORServer busy" becomes "Server busy". A
        	  // hint with neither marker is shown whole.
        	  String errorMsg = mInfo.sAuthPageHint.indexOf("ERROR")!=-1?mInfo.sAuthPageHint.split("ERROR")[1]:(mInfo.sAuthPageHint.indexOf("error")!=-1?mInfo.sAuthPageHint.split("error")[1]:mInfo.sAuthPageHint);
    		  txt_okr_kickout_error.setText(errorMsg);
    		  txt_okr_kickout_error.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
	          txt_okr_kickout_error.setTextColor(Color.RED);
	          TextPaint tp = txt_okr_kickout_error.getPaint(); 
	          tp.setFakeBoldText(true);
	          txt_okr_kickout_error.invalidate();
          }
		txt_rai_content1 = (TextView) mm.findWidget(getID("txt_rai_content1"));
		txt_rai_content2 = (TextView) mm.findWidget(getID("txt_rai_content2"));
		txt_rah_content3 = (TextView) mm.findWidget(getID("txt_rah_content3"));

		btn_rai_registerResult = (Button) mm.findWidget(getID("btn_rai_registerResult"));
		btn_rai_bralara = (Button) mm.findWidget(getID("btn_rai_bralara"));
		btn_rai_handiworkregister = (Button) mm.findWidget(getID("btn_rai_handiworkregister"));
		btn_rai_disclaimer = (Button)mm.findWidget(getID("btn_rai_disclaimer"));
		
		btn_rai_registerResult.setOnClickListener(this);
		btn_rai_bralara.setOnClickListener(this);
		btn_rai_handiworkregister.setOnClickListener(this);
		btn_rai_disclaimer.setOnClickListener(this);
		
		// The three index variants make the disclaimer button visible here, and then the ShowMZSM
		// tag can hide it again.
		if(identification.equalsIgnoreCase("index")||identification.equalsIgnoreCase("index1")||identification.equalsIgnoreCase("index2")){
			btn_rai_disclaimer.setVisibility(View.VISIBLE);//显示免责按钮 
			btn_rai_disclaimer.invalidate();
			String AKeyHint = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "AKeyHint");
			// A tag value of "-1" means no hint is configured, so the bundled prompt16 text is
			// used.
			if (AKeyHint.equalsIgnoreCase("-1")) {// 没值用默认配置名
				txt_rai_AKeyHint.setText(getString("string_bralara_prompt16"));
			} else {// 取配置项中自动赋值
				txt_rai_AKeyHint.setText(AKeyHint);
			}
			txt_rai_AKeyHint.invalidate();
			/**
			 * 免责声明配置选项 ShowMZSM：为空、-1 或 0 时不显示免责按钮
			 */
			String ShowMZSM = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "ShowMZSM");
			Log.e(":::::::ShowMZSM=", ShowMZSM);
			if (!StringUtils.isEmpty(ShowMZSM)) {
				if (ShowMZSM.equalsIgnoreCase("-1")||ShowMZSM.equalsIgnoreCase("0")) {
					btn_rai_disclaimer.setVisibility(View.GONE);//不显示免责声明类型
				}else{
					btn_rai_disclaimer.setVisibility(View.VISIBLE);
				}
			}else{
				btn_rai_disclaimer.setVisibility(View.GONE);//不显示免责声明类型
			}
			btn_rai_disclaimer.invalidate();
		}
		// The result variant replaces the hint with prompt10 and reveals the result button and the
		// two content lines.
		if (identification.equalsIgnoreCase("registerResult")) {
			txt_rai_AKeyHint.setText(getString("string_bralara_prompt10"));
			btn_rai_registerResult.setVisibility(View.VISIBLE);
			txt_rai_content1.setVisibility(View.VISIBLE);
			txt_rai_content2.setVisibility(View.VISIBLE);
			txt_rai_AKeyHint.invalidate();
			btn_rai_registerResult.invalidate();
			txt_rai_content1.invalidate();
			txt_rai_content2.invalidate();
		}

		// 设置 人工服务电话
		String HOTLINE = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "HOTLINE");
		// The hotline text is shown without any check on the tag value.
		txt_rah_content3.setText("电话：" + HOTLINE);
		txt_rah_content3.invalidate();
		defaultSet = DefaultSet.getDefaultSetInstance(mm, mKContext);
	}

	@Override
	public void onClick(View v) {
		int mID = v.getId();
		int url = -1;
		if (mID == getID("btn_rai_registerResult")) {
			String CPID = getString("config_cpid");
			// Builds request ID 5 from the user ID, the configured CP id and "1", packs it with
			// packDES and sends it in the background, and the reply comes back in onHandleData
			// under the same ID. Request is built up through successive static calls, so their
			// order matters.
			Request.requestRegister(mm, 0x10);
			Request.setRequestID(5);
			Request.addLong64(mInfo.qwUserID);
			Request.addString(CPID, false);
			Request.addString("1", false);
			Request.packDES((short) 5, (short) 5);
			Request.startNetWorkBg();
		} else if (mID == getID("btn_rai_bralara")) {
			/** 短信来源 **/
			Log.e("Login.First", String.format("所选择的运营商：端口,[%s]:[%s]",StringUtils.isEmpty(mInfo.userSelectSmsARSName),
					StringUtils.isEmpty(mInfo.userSelectSmsARSPort)));
			// When threeNetConcideIdentification is 0 the user picks an operator first, and
			// smsSelected decides between sending now and opening the operator list.
			if (mInfo.threeNetConcideIdentification == 0) {// 三网合一 0
				if (RegisterAuthenticationARSHandler.smsSelected) {// 发送
					btn_rai_bralara.setText("正在发送短信中...");
					btn_rai_bralara.setEnabled(false);
					// The receivers must be registered before sendSMS so the send and delivery
					// broadcasts are caught.
					smsindex();//开启广播接收者注册
					// 发送短信
					sendSMS();
				} else {// 不发送 - 跳到短信发送运营商选择列表
					// 增加界面可选运营商列表
					for (int y = 0; y < mInfo.smsARSPortArray.length; y++) {
						// Each operator becomes a "name=port" string, so name "X" and port "P"
						// give "X=P". Existing copies are removed before it is appended so repeat
						// visits do not add duplicates.
						String str1 = mInfo.smsARSNameArray[y] + "=" + mInfo.smsARSPortArray[y];
						if (mInfo.ars_info2.size() != 0 || mInfo.ars_info2 != null) {
							for (int k = 0; k < mInfo.ars_info2.size(); k++) {
								if (mInfo.ars_info2.get(k).equalsIgnoreCase(str1)) {
									mInfo.ars_info2.remove(str1);
								}
							}
						}
						mInfo.ars_info2.add(str1);
					}
					// 进入短信运营商选择列表页面
					url = mm.getResIdentifier("class_registerAuthenticationARSHandler", "string");
					Bundle bundle = mm.getDefaultExtras(url);
					bundle.putString("go", "no1");
					mm.send(bundle);
				}
			} else {
				// Outside the three-network mode, the single configured operator is taken directly
				// as the user's choice.
				mInfo.userSelectSmsARSName = null;
				mInfo.userSelectSmsARSName = mInfo.smsARSName;
				mInfo.userSelectSmsARSPort = null;
				mInfo.userSelectSmsARSPort = mInfo.smsARSPort;
				btn_rai_bralara.setText("正在发送短信中...");
				btn_rai_bralara.setEnabled(false);
				smsindex();//开启广播接收者注册
				// 发送短信给选择的运营商
				sendSMS();
			}
		} else if (mID == getID("btn_rai_handiworkregister")) {
			url = mm.getResIdentifier("class_registerAuthenticationHandworkHandler", "string");
			Bundle bundle = mm.getDefaultExtras(url);
			Log.i("::::btn_handiworkRegister", String.format(":::[%s]", "x2"));
			bundle.putString("go", "x2");
			mm.send(bundle);
		}else if (mID == getID("btn_rai_disclaimer")) {
			url = mm.getResIdentifier("class_registerAuthenticationDisclaimerHandler", "string");
			Bundle bundle = mm.getDefaultExtras(url);
			bundle.putString("go", "disclaimer");
			mm.send(bundle);
		}
	}

	/** 短信广播接收者 **/
	class SMSReceiver extends BroadcastReceiver {// 广播接收器，负责短信发送返回状态及对方收信状态监控
		@Override
		public void onReceive(Context _context, Intent intent) {
			// One class serves both receivers, and the intent action decides which report is
			// handled.
			String actionName = intent.getAction();
			int resultCode = this.getResultCode();// 回传码
			Log.i("^^^^^^^^SMS.resultCode", resultCode + "");
			Log.i("^^^^^^^^SMS.actionName", actionName);
			if (actionName.equals(SMS_SEND_ACTIOIN)) {// 发送开启,返回有状态
				switch (resultCode) {// 根据返回状态,断定短信发送状态
				case Activity.RESULT_OK:// 成功
					smsSendStatus = "SMS Send:Successed!";
					SMS_SEND_ACTIOIN_RESULT_OK = 1;
					btn_rai_bralara.setText(getString("string_bralara_title"));
					btn_rai_bralara.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));//按钮再显示
					btn_rai_bralara.setEnabled(true);
					String mWaitTime = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "SMSWaitTime");
					Log.i(":::mWaitTime", String.format(":::[%s]", mWaitTime));
					// An SMSWaitTime of "-1" or "0" means no waiting, so the login finishes here,
					// while any other value opens the wait page instead.
					if (mWaitTime.equalsIgnoreCase("-1")||mWaitTime.equalsIgnoreCase("0")) {
						//此处增加配置项控制是否取本地号码
						String strGetPhoneTime = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "GetPhoneTime");
						// GetPhoneTime "2" keeps the current Sys.phoneID instead of the device
						// line number.
						if (!strGetPhoneTime.equalsIgnoreCase("2")) {
							// 保存手机号
							mInfo.imei = InfoLogin.getTelImeiImsi(mm).get("imei");
							mInfo.line1Number = InfoLogin.getTelImeiImsi(mm).get("tel");
							Sys.phoneID = mInfo.line1Number;
						}
						mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
						mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
						mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
						/** 本机登录成功 **/
						loginSuccess();
					} else {
						// 进入等待界面
						int urlWaitTimeHandler = mm.getResIdentifier("class_registerAuthenticationWaitTimeHandler",
								"string");
						mm.send(urlWaitTimeHandler);
					}
					btn_rai_bralara.setText(getString("string_bralara_title"));
					// This later call leaves the button 120 wide, replacing the WRAP_CONTENT width
					// set above.
					btn_rai_bralara.setLayoutParams(new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT));//按钮再显示
					btn_rai_bralara.setEnabled(true);
					//发送成功取消广播接收者
					Log.i("^^^^^^^^SMS.success.onPause", "begin!");
					mm.pleaseKing().unregisterReceiver(sendReceiver);
					mm.pleaseKing().unregisterReceiver(deliveryReceiver);
					return;
				// The error cases fall through, so every listed failure code ends in the radio-off
				// branch. That branch sets the error flag, restores the button and opens the
				// send-error page.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					smsSendStatus = "SMS Send:RESULT_ERROR_GENERIC_FAILURE!";
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					smsSendStatus = "SMS Send:RESULT_ERROR_NO_SERVICE!";
				case SmsManager.RESULT_ERROR_NULL_PDU:
					smsSendStatus = "SMS Send:RESULT_ERROR_NULL_PDU!";
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					smsSendStatus = "SMS Send:RESULT_ERROR_NULL_OFF!";
					SMS_SEND_ACTIOIN_RESULT_ERROR = 1;
					btn_rai_bralara.setText(getString("string_bralara_title"));
					btn_rai_bralara.setLayoutParams(new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT));//按钮再显示
					btn_rai_bralara.setEnabled(true);
					// 弹出框
					int url = mm.getResIdentifier("class_registerAuthenticationSmsSendErrorHandler", "string");
					mm.send(url);
					//发送失败取消广播接收者
					Log.i("^^^^^^^^SMS.error.onPause", "begin!");
					mm.pleaseKing().unregisterReceiver(sendReceiver);
					mm.pleaseKing().unregisterReceiver(deliveryReceiver);
					break;
				default:
					break;
				}
			} else if (actionName.equals(SMS_DELIVERED_ACTION)) {// 发送成功,返回有状态
				switch (resultCode) {
				// Delivery reports only set the status fields and change no UI.
				case Activity.RESULT_OK:// 成功
					smsSendStatus = "SMS Delivery:Success!";
					SMS_DELIVERED_ACTION_RESULT_OK = 1;
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					smsSendStatus = "SMS Delivery:RESULT_ERROR_GENERIC_FAILURE!";
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					smsSendStatus = "SMS Delivery:RESULT_ERROR_NO_SERVICE!";
				case SmsManager.RESULT_ERROR_NULL_PDU:
					smsSendStatus = "SMS Delivery:RESULT_ERROR_NULL_PDU!";
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					smsSendStatus = "SMS Delivery:RESULT_ERROR_RADIO_OFF!";
					SMS_DELIVERED_ACTION_RESULT_ERROR = 1;
					break;
				default:
					break;
				}
			}
		}
	}

	/***
	 * 初始化广播接收者
	 */
	public void smsindex(){
		// 发送状态
		Log.i("^^^^^^^^SMS.onResume", "begin!");
		sendReceiver = new SMSReceiver();
		// Each filter matches a single action, so sendReceiver gets send results and
		// deliveryReceiver gets delivery reports.
		IntentFilter iFilter = new IntentFilter(SMS_SEND_ACTIOIN);
		mm.pleaseKing().registerReceiver(sendReceiver, iFilter);
		
		// 接收方确认收到信息   
		deliveryReceiver = new SMSReceiver();
		IntentFilter d_iFilter = new IntentFilter(SMS_DELIVERED_ACTION);
		mm.pleaseKing().registerReceiver(deliveryReceiver, d_iFilter);
		Log.i("^^^^^^^^SMS.onResume", "over!");
	}
	
	/**
	 * 发短信
	 */
	public void sendSMS() {
		Log.i("^^^^^^^^SMS.sendSMS", "begin!");
		// Clearing smsSelected makes the next click in three-network mode go back to the operator
		// list.
		RegisterAuthenticationARSHandler.smsSelected = false;
		String smsAddress = mInfo.userSelectSmsARSPort;
		String smsCommand = mInfo.smsCommand;

		// The body is the command, a plus sign and the user ID, so command "REG" with ID 42 gives
		// "REG+42".
		String smsBody = smsCommand + "+" + mInfo.qwUserID;//regiterID
		Log.i("Login.First", String.format("发送短信,地址[%s],内容[%s]", smsAddress, smsBody));
		SmsManager smsMag = SmsManager.getDefault(); // 获取短信管理器

		// ///////////////////////短信发送及返回状态处理部分/////////////////////////////////////
		Intent sentIntent = new Intent(SMS_SEND_ACTIOIN);// 创建PendingIntent对象
		// Both PendingIntents use request code 0 and differ only by action, so each broadcasts to
		// its own receiver.
		PendingIntent sendPI = PendingIntent.getBroadcast(mm.pleaseKing(), 0, sentIntent, 0);
		Intent delIntent = new Intent(SMS_DELIVERED_ACTION);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(mm.pleaseKing(), 0, delIntent, 0);
		smsMag.sendTextMessage(smsAddress, null, smsBody, sendPI, deliveryPI);

		Log.i("^^^^^^^^SMS.sendSMS", "over!");

	}
	
	@Override
	public Dialog onCreateUserDialog(int id) {
		switch (id) {
		case 102:
			// Only id 102, requested by event 374, gets a dialog, and every other id returns null.
			return SetNetwork.getWifiSetNetworkInstance().getSetNetworkDialog(mm, mKContext);
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuid = mm.getResIdentifier("menu_register", "menu");
		MenuInflater mi = mm.pleaseKing().getMenuInflater();
		mi.inflate(menuid, menu);
		if (menu != null) {
			MenuItem mItem6 = menu.findItem(getID("EVENT_BACK"));
			// EVENT_BACK follows isGG, which onBind leaves false.
			mItem6.setEnabled(isGG);
		}
		String[] settingArray = getStringArray("setting_titles");
		// The restore-defaults item is enabled only if that title appears in setting_titles, and
		// the loop stops at the first match.
		for (int sh = 0; sh < settingArray.length; sh++) {
			if (settingArray[sh].equals("恢复缺省")) {
				menu.findItem(getID("EVENT_SITE_PREFERENCE_DEFAULT")).setEnabled(true);
				break;
			}
		}
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
	}
	

	@Override
	public int getUIType() {
		return 3473409;
	}

	@Override
	public int getUID() {
		// The layout id is looked up by name at runtime through mm.
		return mm.getResIdentifier("register_authentication_index", "layout");
	}

}
