/*
 * Runs the manual registration page: the user sends a registration SMS with the command and user
 * id to the operator port, then types the phone number, which is saved to the system preferences
 * before the login page starts. When operator identification is off and no operator has been
 * picked, the send button opens the operator page instead of sending. Each send registers a new
 * receiver, which handles the one send-result broadcast and then unregisters itself.
 */
package bralara;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import common.DefaultSet;
import common.InfoLogin;
import common.Req;
import common.SetNetwork;

import mf.KFMinister;

import elbevex.KAuthenticateHandler;

import system.Sys;

import util.KUtils;

/**
 * 手动注册：发送注册短信，再输入本机号码提交登录（本机号码取不到时）。
 */
public class RegisterAuthenticationHandworkHandler extends KAuthenticateHandler implements View.OnClickListener {

	/**
	 * The IntentFilter and the PendingIntent's Intent share this action, so the result broadcast
	 * reaches the receiver registered for this send.
	 */
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private Button btn_rah_send_sms;
	private EditText editText_rah_inputtel;
	private DefaultSet defaultSet = null;

	public RegisterAuthenticationHandworkHandler(KFMinister.KToken token) {
		super(token);
	}

	@Override
	public void onBind() {
		mm.setWizardDisable();
		mm.setTitle(getString("string_bralara_handwork_title"));
		btn_rah_send_sms = (Button) mm.findWidget(getID("btn_rah_send_sms"));
		btn_rah_send_sms.setOnClickListener(this);
		mm.findWidget(getID("btn_rah_submit_login")).setOnClickListener(this);
		editText_rah_inputtel = (EditText) mm.findWidget(getID("editText_rah_inputtel"));
		TextView txt_rah_content3 = (TextView) mm.findWidget(getID("txt_rah_content3"));
		txt_rah_content3.setText("电话：" + Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "HOTLINE"));
		defaultSet = DefaultSet.getDefaultSetInstance(mm, mKContext);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getID("btn_rah_send_sms")) {
			// With the identification flag at 0, a send goes ahead only when smsSelected is true.
			// The reset below clears it after every send, so the next such send goes to the
			// operator page again.
			if (InfoLogin.threeNetConcideIdentification == 0 && !RegisterAuthenticationARSHandler.smsSelected) {
				// 先选运营商，由运营商页发出短信后回到本页
				Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationARSHandler", "string"));
				bundle.putString("go", "no3");
				mm.send(bundle);
				return;
			}
			// With identification on, the port and name from InfoLogin replace the user's choice,
			// so the SMS always goes to smsARSPort.
			if (InfoLogin.threeNetConcideIdentification != 0) {
				InfoLogin.userSelectSmsARSName = InfoLogin.smsARSName;
				InfoLogin.userSelectSmsARSPort = InfoLogin.smsARSPort;
			}
			RegisterAuthenticationARSHandler.smsSelected = false;
			btn_rah_send_sms.setText("正在发送短信中...");
			// The button stays disabled until SMSReceiver gets the result, so a second send cannot
			// start while one is pending.
			btn_rah_send_sms.setEnabled(false);
			mm.pleaseKing().registerReceiver(new SMSReceiver(), new IntentFilter(SMS_SEND_ACTIOIN));
			PendingIntent sendPI = PendingIntent.getBroadcast(mm.pleaseKing(), 0, new Intent(SMS_SEND_ACTIOIN), 0);
			// The text is smsCommand, a plus sign and qwUserID; for smsCommand "A" and user id 42
			// it is "A+42". Only the sent-status intent is passed, so delivery is not reported.
			SmsManager.getDefault().sendTextMessage(InfoLogin.userSelectSmsARSPort, null,
					InfoLogin.smsCommand + "+" + InfoLogin.qwUserID, sendPI, null);
		} else if (v.getId() == getID("btn_rah_submit_login")) {
			String phone = editText_rah_inputtel.getText().toString().trim();
			if ("".equals(phone)) {
				mm.showDialog("手机号码不能为空！");
			} else if (!KUtils.isNum(phone)) {
				mm.showDialog("手机号码类型必须为数字！");
			} else {
				Sys.phoneID = phone;
				// The number is written under both phone keys, together with the current
				// Sys.phonePSW. This happens before the login page starts and this page closes.
				mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
				mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
				mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
				mm.send(mm.getResIdentifier("class_login_ani", "string"));
				mm.close();
			}
		}
	}

	/** 短信发送结果：成功则等待输入号码，失败进入短信发送失败界面 */
	class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first makes each receiver handle exactly one result.
			mm.pleaseKing().unregisterReceiver(this);
			btn_rah_send_sms.setText(getString("string_bralara_btn_sms"));
			btn_rah_send_sms.setEnabled(true);
			// RESULT_OK is the code the system sets on the send PendingIntent when the SMS went
			// out; any other code opens the send-error page.
			if (getResultCode() == Activity.RESULT_OK) {
				mm.showMessage("短信发送成功,请等待20秒以上再提交手机号！避免短信延时引起激活不成功。");
			} else {
				mm.send(mm.getResIdentifier("class_registerAuthenticationSmsSendErrorHandler", "string"));
			}
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 11 || eventID == 31) {
			String msg = data.getString("msg");
			// Only this exact socket text, in any letter case, is replaced; other messages are
			// shown as received.
			if (msg.equalsIgnoreCase("Socket is not connected")) {
				msg = "网络正忙,连接失败!请稍后再试!";
			}
			mm.showDialog(msg);
		} else if (eventID == 201) {
			mm.showDialog(3);
		} else if (eventID == 373) {
			Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_site_preference", "string"));
			bundle.putString("go", "raIndex");
			mm.send(bundle);
		} else if (eventID == 374) {
			// Dialog 102 is the network setting dialog built in onCreateUserDialog below.
			mm.showDialog(102);
		} else if (eventID == 376) {
			Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationDisclaimerHandler", "string"));
			bundle.putString("go", "help");
			mm.send(bundle);
		} else if (eventID == 391) {
			defaultSet.body();
		} else if (eventID == 23) {
			// After logout the user goes home when the current page is a trade page; otherwise
			// setTradeFalseLogo2 runs.
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	@Override
	public Dialog onCreateUserDialog(int id) {
		if (id == 102) {
			return SetNetwork.getWifiSetNetworkInstance().getSetNetworkDialog(mm, mKContext);
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = mm.pleaseKing().getMenuInflater();
		mi.inflate(mm.getResIdentifier("menu_register", "menu"), menu);
		menu.findItem(getID("EVENT_EXIT")).setEnabled(false);
		// The restore-defaults item is enabled only when setting_titles contains the exact title
		// 恢复缺省; the loop stops at the first match.
		for (String title : getStringArray("setting_titles")) {
			if (title.equals("恢复缺省")) {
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
	public void onRefreshUI() {
	}

	@Override
	public int getUIType() {
		return 3407873;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("register_authentication_handwork", "layout");
	}
}
