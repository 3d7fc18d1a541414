/*
 * Runs the SMS activation step of software registration. onBind builds a radio list of name/port
 * pairs from InfoLogin's shared static data, preselects the first pair and fills the command box.
 * The OK button does one of two things. In modes "no2" and "no4" it goes back to the registration
 * index page. In modes "no1" and "no3" it stores the command, registers two receivers through
 * smsindex and sends the text with sendSMS. SMSReceiver then acts on the send result: it logs in,
 * opens a wait-time or error page, or re-enables the form. The mode comes from the "go" extra read
 * in the constructor.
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import common.DefaultSet;
import common.InfoLogin;
import common.Req;
import common.SetNetwork;

import java.security.SecureRandom;
import java.util.ArrayList;

import mf.KFMinister;

import elbevex.KAuthenticateHandler;

import network.RequestInfo;

import system.Sys;

public class RegisterAuthenticationARSHandler extends KAuthenticateHandler {

	private TextView txt_rah_content3;
	private LinearLayout linearLayout_raa_show_sms;
	private RadioGroup mArsGroup;
	private TextView txt_raa_sms_content;
	private EditText editText_raa_sms_content;
	private Button btn_raa_ok;
	private Button btn_raa_cancel;
	private LinearLayout linearLayout_raa_group_ars;
	/**
	 * Mode taken from the "go" extra; the click handlers, the cancel path and the receiver branch
	 * on "no1" to "no4".
	 */
	private String identification = "";
	private int defaultCheck = 0;
	/**
	 * Display strings "name[port]", one per radio button.
	 */
	private ArrayList<String> mARSInfoArrayList = null;
	/**
	 * Parallel list of "name=port" strings. Index i here matches radio id i + id_ars, and the
	 * listeners split these entries.
	 */
	private ArrayList<String> mARSInfoArrayList2 = null;
	/**
	 * Base id for the radio buttons, so a checked id minus this value gives the list index.
	 */
	private final static int id_ars = 10100;
	private boolean isToSendRequest = true;
	private boolean isToParseResponse = false;
	public String smsSendStatus = "";
	/**
	 * Static flag set to true on an OK click and cleared again when sendSMS starts.
	 */
	public static boolean smsSelected=false;
	// 发送短信的标识
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	// 短信发送成功回执
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	private static final String SMS_TOKEN_EXTRA = "sms_token";
	/**
	 * Random token of the latest send; the receiver drops broadcasts that don't carry it.
	 */
	private String smsToken;
	/**
	 * Result flags: SMSReceiver sets each one to 1 and never resets it.
	 */
	public int SMS_SEND_ACTIOIN_RESULT_OK = 0;
	public int SMS_SEND_ACTIOIN_RESULT_ERROR = 0;
	public int SMS_DELIVERED_ACTION_RESULT_OK = 0;
	public int SMS_DELIVERED_ACTION_RESULT_ERROR = 0;
	private InfoLogin mInfo;
	boolean isGG = false;
	private boolean value = false;
	private DefaultSet defaultSet = null;
	View netWork_veiw_layout;
	/**
	 * Error code from the task bundle, passed on unchanged when mode "no4" returns to the index
	 * page.
	 */
	private int error = 0;

	/**
	 * The task bundle must carry "go". Bundle.getString returns null for a missing key, and the
	 * equalsIgnoreCase checks in the handlers would then throw. A missing "error" reads as 0.
	 */
	public RegisterAuthenticationARSHandler(KFMinister.KToken toke) {
		super(toke);
		setRedirection(toke.task.getString("go"));
		error = toke.task.getInt("error");
		Log.e("::::init", String.format("%s", true));
	}

	public void setRedirection(String identification) {
		this.identification = identification;
		Log.e("::::go", String.format("%s", this.identification));
	}

	@Override
	public void onBind() {
		isGG = false;
		mm.setWizardDisable();
		mm.setBlock(false);
		mm.setTitle(getString("string_softwareregister_title"));
		mARSInfoArrayList = null;
		mARSInfoArrayList2 = null;
		mARSInfoArrayList = new ArrayList<String>();
		mARSInfoArrayList2 = new ArrayList<String>();
		Log.e("::::onBind", String.format("%s", true));

		txt_rah_content3 = (TextView) mm.findWidget(this
				.getID("txt_rah_content3"));
		linearLayout_raa_show_sms = (LinearLayout) mm.findWidget(this
				.getID("linearLayout_raa_show_sms"));
		txt_raa_sms_content = (TextView) mm.findWidget(this
				.getID("txt_raa_sms_content"));
		editText_raa_sms_content = (EditText) mm.findWidget(this
				.getID("editText_raa_sms_content"));

		btn_raa_ok = (Button) mm.findWidget(this.getID("btn_raa_ok"));
		btn_raa_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = editText_raa_sms_content.getText().toString()
						.trim();
				// Blank input, whitespace included after trim, only shows a prompt; nothing is
				// sent and the mode is not consulted.
				if (txt.length() == 0) {
					mm.showMessage("请输入短信指令内容！");
					return;
				} else {

					Log.e("::::ars - identification",
							String.format("%s", identification));
					smsSelected = true;
					if (identification.equalsIgnoreCase("no1")) {

						// smsCommand2 is static on InfoLogin (sendSMS reads it through the class),
						// so this write is what sendSMS builds the message body from.
						mInfo.smsCommand2 = txt ;
						// Receivers must be registered before sendTextMessage so that the sent and
						// delivered broadcasts have a listener.
						smsindex();
						sendSMS();

					} else if (identification.equalsIgnoreCase("no2")) {
						Bundle extra = mm
								.getDefaultExtras(mm.getResIdentifier(
										"class_registerAuthenticationIndex",
										"string"));
						extra.putString("go", "index1");
						mm.send(extra);
						mm.close();
					} else if (identification.equalsIgnoreCase("no3")) {
						mInfo.smsCommand2= txt ;
						smsindex();
						sendSMS();
					} else if (identification.equalsIgnoreCase("no4")) {
						Bundle extra = mm
								.getDefaultExtras(mm.getResIdentifier(
										"class_registerAuthenticationIndex",
										"string"));
						extra.putString("go", "index2");
						extra.putInt("error", error);
						mm.send(extra);
						mm.close();
					}
					// The button is disabled while sending so a second tap can't fire another SMS.
					// It comes back only on a send error in mode "no3"; other outcomes close the
					// page.
					if (identification.equalsIgnoreCase("no1")
							|| identification.equalsIgnoreCase("no3")) {
						btn_raa_ok.setText("正在发送短信中...");
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						btn_raa_ok.setLayoutParams(lp);
						btn_raa_ok.setEnabled(false);
						btn_raa_ok.invalidate();
					}
				}
			}
		});

		btn_raa_cancel = (Button) mm.findWidget(this.getID("btn_raa_cancel"));
		btn_raa_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the selection keeps a later page from reusing this pair. Mode "no4"
				// leaves through closeOrNo, every other mode through close.
				mInfo.userSelectSmsARSName = "";
				mInfo.userSelectSmsARSPort = "";
				if(identification.equalsIgnoreCase("no4")){
					mm.closeOrNo();
				}else{
					mm.close();
					}
			}
		});

		linearLayout_raa_group_ars = (LinearLayout) mm.findWidget(this
				.getID("linearLayout_raa_group_ars"));

		mArsGroup = new RadioGroup(mm.pleaseKing());
		// The group gets the fixed id 5556 and is looked up by it after being added, which yields
		// the same view.
		mArsGroup.setId(5556);
		mArsGroup.setLayoutParams(new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout_raa_group_ars.addView(mArsGroup);
		linearLayout_raa_group_ars.invalidate();
		// 查找子控件
		mArsGroup = (RadioGroup) linearLayout_raa_group_ars.findViewById(5556);

		Log.e("::::mInfo.threeNetConcideIdentification", String.format("[%s]",
				mInfo.threeNetConcideIdentification));
		// A value of 0 lists every port in smsARSPortArray; any other value shows the single pair
		// smsARSName/smsARSPort.
		if (InfoLogin.threeNetConcideIdentification == 0) {

			if (InfoLogin.smsARSPortArray != null) {
				Log.e("::::mInfo.smsARSPortArray != null",
						String.format("[%s]", InfoLogin.smsARSPortArray != null));
				Log.e(":::: mInfo.smsARSPortArray.length",
						String.format("[%s]", InfoLogin.smsARSPortArray.length));
				// Names are indexed by the port loop, so smsARSNameArray must be at least as long
				// as smsARSPortArray.
				for (int y = 0; y < InfoLogin.smsARSPortArray.length; y++) {
					String str = InfoLogin.smsARSNameArray[y] + "["
							+ InfoLogin.smsARSPortArray[y] + "]";
					String str2 = InfoLogin.smsARSNameArray[y] + "="
							+ InfoLogin.smsARSPortArray[y];
					// "name=port" of entry y, as the send-error page splits ars_info entries.
					String str3 = str2;
					// Matching earlier entries are removed from the shared ars_info lists before
					// the pair is appended, so rebinding this page does not keep stacking copies
					// of the same pair there.
					if (InfoLogin.ars_info.size() != 0 || InfoLogin.ars_info != null) {
						for (int g = 0; g < InfoLogin.ars_info.size(); g++) {
							if (InfoLogin.ars_info.get(g).equalsIgnoreCase(str3)) {
								InfoLogin.ars_info.remove(str3);
							}
						}
					}
					if (InfoLogin.ars_info2.size() != 0 || InfoLogin.ars_info2 != null) {
						for (int g = 0; g < InfoLogin.ars_info2.size(); g++) {
							if (InfoLogin.ars_info2.get(g).equalsIgnoreCase(str2)) {
								InfoLogin.ars_info2.remove(str2);
							}
						}
					}
					// The local lists are rebuilt from scratch on each onBind, while the static
					// ars_info lists outlive this handler.
					mARSInfoArrayList.add(str);
					mARSInfoArrayList2.add(str2);
					InfoLogin.ars_info.add(str3);
					InfoLogin.ars_info2.add(str2);
				}
			}
			
		} else {

			// This branch appends to the shared lists without removing anything, so each onBind
			// here adds the pair again.
			String str = InfoLogin.smsARSName + "[" + InfoLogin.smsARSPort
					+ "]";
			String str2 = InfoLogin.smsARSName + "=" + InfoLogin.smsARSPort;
			// "name=port", as the send-error page splits ars_info entries.
			String str3 = str2;
			Log.w("::::str3 ", String.format("[%s]", str));
			Log.d("Login.First", String.format("响应，组装一键注册信息:[%s],[%s],[%s]。",
					str, str2, str3));
			mARSInfoArrayList.add(str);
			mARSInfoArrayList2.add(str2);
			InfoLogin.ars_info.add(str3);
			InfoLogin.ars_info2.add(str2);
		}
		Log.e("::::mInfo.smsCommand",
				String.format("[%s]", mInfo.smsCommand));
		linearLayout_raa_show_sms.setVisibility(View.VISIBLE);
		linearLayout_raa_show_sms.invalidate();
		editText_raa_sms_content.setText(mInfo.smsCommand);
		editText_raa_sms_content.invalidate();
		// Old buttons are cleared before the rebuild so ids stay equal to index + id_ars.
		mArsGroup.removeAllViews();
		mArsGroup.invalidate();

		Log.e(":::mARSInfoArrayList.size()",
				String.format("[%s]", mARSInfoArrayList.size()));
		for (int p = 0; p < mARSInfoArrayList.size(); p++) {
			RadioButton rb = new RadioButton(mm.pleaseKing());
			// For example, the third entry (p = 2) gets id 10102.
			rb.setId(p + id_ars);
			rb.setText(mARSInfoArrayList.get(p));
			Log.i(":::RadioButton_name",
					String.format(":::[%s]", mARSInfoArrayList.get(p)));
			mArsGroup.addView(rb, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// The selection is written directly here because ccl is attached only after the loop,
			// so check() doesn't reach it. split drops trailing empty strings, so an empty port
			// would leave aa with one element and make aa[1] fail.
			if (p == defaultCheck) {
				mArsGroup.check(p + id_ars);
				// p + id_ars - id_ars is just p, i.e. the same entry as the checked button.
				String aa[] = mARSInfoArrayList2.get(p + id_ars - id_ars)
						.split("=");
				mInfo.userSelectSmsARSName = aa[0];
				mInfo.userSelectSmsARSPort = aa[1];
			}

		}
		mArsGroup.setOnCheckedChangeListener(ccl);
		mArsGroup.invalidate();
		linearLayout_raa_group_ars.invalidate();

		// 处理其他信息的显示
		String temp = Req.sysConfigTag(mInfo.sysConfig_ArrayList,
				"ShowSMSOrder");
		// "-1" and "0" leave the label and input as the layout defines them; any other value
		// forces both visible.
		if (temp.equalsIgnoreCase("-1") || temp.equalsIgnoreCase("0")) {
		} else {
			linearLayout_raa_show_sms.setVisibility(View.VISIBLE);
			txt_raa_sms_content.setVisibility(View.VISIBLE);
			editText_raa_sms_content.setVisibility(View.VISIBLE);
		}
		linearLayout_raa_show_sms.invalidate();
		txt_raa_sms_content.invalidate();
		editText_raa_sms_content.invalidate();

		String hot = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "HOTLINE");
		txt_rah_content3.setText("电话：" + hot);
		txt_rah_content3.invalidate();
		// defaultSet is first assigned here, so event 391 relies on onBind having run.
		defaultSet=DefaultSet.getDefaultSetInstance(mm, mKContext);
	}

	/**
	 * 选中项变化时，记录用户选择的短信名称和端口
	 */
	RadioGroup.OnCheckedChangeListener ccl = new RadioGroup.OnCheckedChangeListener() {  
	    @Override  
	    public void onCheckedChanged(RadioGroup group, int checkId) {  
	        // For example, checkId 10102 gives index 2. If that entry is "B=1065", the selected
	        // name becomes "B" and the port "1065".
	        int index = checkId - id_ars;  
	        String aa[] = mARSInfoArrayList2.get(index).split("=");
			mInfo.userSelectSmsARSName = aa[0];
			mInfo.userSelectSmsARSPort = aa[1];
	    }  
	};

	@Override
	public void onHandleData(RequestInfo info) {
	}

	@Override
	public void onHandleEvent(int ttt, Bundle b) {
		// Maps event codes to navigation, dialogs, logout or closing. Unknown codes do nothing.
		switch (ttt) {
		case 376: {
			int requestId = mm.getResIdentifier(
					"class_registerAuthenticationDisclaimerHandler", "string");
			Bundle bt = mm.getDefaultExtras(requestId);
			bt.putString("go", "help");
			mm.send(bt);
			break;
		}
		case 201: {
			mm.showDialog(3);
			break;
		}
		case 203: {
			mm.closeOrNo();
			break;
		}

		// 网络设置
		case 373: {
			int requestId = mm.getResIdentifier("class_site_preference",
					"string");
			Bundle bt = mm.getDefaultExtras(requestId);
			bt.putString("go", "raIndex");
			mm.send(bt);
			break;
		}
		case 374: {
			mm.showDialog(102);
			break;
		}
		case 391: {
			defaultSet.body();
			break;
		}
		case 31:
		case 11: {
			String err = b.getString("msg");
			// Only this exact socket message is replaced with a friendlier Chinese text; any other
			// message is shown as is.
			if (err.equalsIgnoreCase("Socket is not connected")) {
				err = "网络正忙,连接失败!请稍后再试!";
			}

			mm.showDialog(err);
			return;
		}

		// The break after this block keeps logout from falling into the close logic of 1000/14.
		case 23: {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}

			break;
		case 1000:
		case 14: {
			// Same as the cancel button: the selection is cleared, then mode "no4" uses closeOrNo
			// and other modes use close.
			mInfo.userSelectSmsARSName = "";
			mInfo.userSelectSmsARSPort = "";
			if(identification.equalsIgnoreCase("no4")){
				mm.closeOrNo();
			}else{
				mm.close();
				}
		}
		}
	}

	@Override
	public void onRefreshUI() {
	}

	@Override
	public Dialog onCreateUserDialog(int id) {
		// Only id 102, opened by event 374, builds a dialog here; every other id returns null.
		if (id == 102) {
			return SetNetwork.getWifiSetNetworkInstance()
					.getSetNetworkDialog(mm,mKContext);
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuId = mm.getResIdentifier("menu_register", "menu");
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		inflater.inflate(menuId, menu);
		if (menu != null) {
			// isGG is reset to false in onBind, so exit and back stay disabled on this page.
			menu.findItem(getID("EVENT_EXIT")).setEnabled(isGG);
			menu.findItem(getID("EVENT_BACK")).setEnabled(isGG);
		}
		// 查询设置信息
		String[] settingData = getStringArray("setting_titles");
		// Restore-defaults is enabled only if the localized setting titles contain that exact
		// Chinese entry.
		for (int sh = 0; sh < settingData.length; sh++) {
			if (settingData[sh].equals("恢复缺省")) {
				menu.findItem(getID("EVENT_SITE_PREFERENCE_DEFAULT")).setEnabled(
						true);
				break;
			}
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public int getUIType() {
		return 3276801;
	}

	@Override
	public int getUID() {
		// The page layout is resolved by resource name at runtime.
		int requestClientID = mm.getResIdentifier("register_authentication_ars",
				"layout");
		return requestClientID;
	}

	/**
	 * 短信相关
	 * */
	public void smsindex() {

		Log.i("^^^^^^^^SMS.onResume", "begin!");
		// Each call creates new receivers and overwrites both fields. They are unregistered only
		// when SMSReceiver handles a send result of OK or one of the four error codes.
		sendReceiver = new SMSReceiver();
		IntentFilter sendfilter = new IntentFilter(SMS_SEND_ACTIOIN);
		mm.pleaseKing().registerReceiver(sendReceiver, sendfilter);

		deliveryReceiver = new SMSReceiver();
		IntentFilter deliveryfilter = new IntentFilter(SMS_DELIVERED_ACTION);
		mm.pleaseKing().registerReceiver(deliveryReceiver, deliveryfilter);
		Log.i("^^^^^^^^SMS.onResume", "over!");

	}

	public void sendSMS() {
		smsSelected = false;
		Log.i("^^^^^^^^SMS.sendSMS", "begin!");
		// The selected pair's port is used as the destination number.
		String smsNumber = InfoLogin.userSelectSmsARSPort;
		// For example, command "ZC" and user id "123" give the body "ZC+123".
		String smsContent = InfoLogin.smsCommand2 + "+" + InfoLogin.qwUserID;
		SmsManager smsMag = SmsManager.getDefault();
		// A fresh 64-bit random value per send, in hex, so the receivers can tell this send's
		// callbacks from stale or foreign ones.
		smsToken = Long.toHexString(new SecureRandom().nextLong());
		String packageName = mm.pleaseKing().getPackageName();
		PendingIntent sentPI;
		Intent sentIntent = new Intent(SMS_SEND_ACTIOIN);
		sentIntent.setPackage(packageName);
		sentIntent.putExtra(SMS_TOKEN_EXTRA, smsToken);
		// Same action, request code 0 and FLAG_UPDATE_CURRENT mean a later send updates this
		// PendingIntent's extras, so it carries only the newest token.
		sentPI = PendingIntent.getBroadcast(mm.pleaseKing(), 0, sentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent deliveryPI;
		Intent deliveryIntent = new Intent(SMS_DELIVERED_ACTION);
		deliveryIntent.setPackage(packageName);
		deliveryIntent.putExtra(SMS_TOKEN_EXTRA, smsToken);
		deliveryPI = PendingIntent.getBroadcast(mm.pleaseKing(), 0,
				deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		smsMag.sendTextMessage(smsNumber, null, smsContent, sentPI, deliveryPI);
		Log.i("^^^^^^^^SMS.sendSMS", "over!");
	}

	class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			String action = _intent.getAction();
			// Broadcasts with no token, or with the token of an older send, are ignored.
			if (smsToken == null
					|| !smsToken.equals(_intent.getStringExtra(SMS_TOKEN_EXTRA))) {
				return;
			}
			int result = getResultCode();
			Log.i("^^^^^^^^SMS.resultCode", "" + result);
			Log.i("^^^^^^^^SMS.actionName", action);
			if (action.equals(SMS_SEND_ACTIOIN)) {
				switch (result) {
				case Activity.RESULT_OK:
					smsSendStatus = "SMS Send:Successed!";
					SMS_SEND_ACTIOIN_RESULT_OK = 1;
					Log.w(":::smsSendStatus", String.format(":::[%s]",smsSendStatus));
					// Mode "no3" only sends the SMS and closes; the user then submits a phone
					// number elsewhere.
					if (identification.equalsIgnoreCase("no3")) {
						mm.showMessage("短信发送成功,请等待20秒以上再提交手机号！避免短信延时引起激活不成功。");
						mm.close();
						
					}else {
						String mWaitTime = Req.sysConfigTag(
								mInfo.sysConfig_ArrayList, "SMSWaitTime");
						Log.e(":::::waitTime=", mWaitTime);
						// "-1" or "0" means no wait, so login finishes here. Any other value hands
						// over to the wait-time page.
						if (mWaitTime.equalsIgnoreCase("-1")
								|| mWaitTime.equalsIgnoreCase("0")) {
							mInfo.imei = InfoLogin.getTelImeiImsi(mm)
									.get("imei");
							mInfo.line1Number = InfoLogin.getTelImeiImsi(
									mm).get("tel");
							// With GetPhoneTime set to "2", the existing Sys.phoneID is kept
							// instead of the number read from the phone.
							if (!Req.sysConfigTag(mInfo.sysConfig_ArrayList,
									"GetPhoneTime").equalsIgnoreCase("2")) {
								Sys.phoneID = mInfo.line1Number;
							}
							mm.setPreference("mf_system_data", "sys_key_phone_num",
									Sys.phoneID);
							mm.setPreference("mf_system_data",
									"PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
							mm.setPreference("mf_system_data",
									"sys_key_phone_password", Sys.phonePSW);
							loginSuccess();
						} else {
							int requestId = mm
									.getResIdentifier(
											"class_registerAuthenticationWaitTimeHandler",
											"string");
							mm.send(requestId);
							mm.close();
						}
					}
					Log.i("^^^^^^^^SMS.onPause", "begin!");
					// Receivers are unregistered only after a result has been acted on; the
					// matching smsindex call has to come before the next send.
					mm.pleaseKing().unregisterReceiver(sendReceiver);
					mm.pleaseKing().unregisterReceiver(deliveryReceiver);
					Log.i("^^^^^^^^SMS.onPause", "over!");
					break;
				// These four cases have no break between them, so each error result reaches the
				// shared handling that sets the error flag and navigates.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					smsSendStatus = "SMS Send:RESULT_ERROR_GENERIC_FAILURE!";
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					smsSendStatus = "SMS Send:RESULT_ERROR_NO_SERVICE!";
				case SmsManager.RESULT_ERROR_NULL_PDU:
					smsSendStatus = "SMS Send:RESULT_ERROR_NULL_PDU!";
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					smsSendStatus = "SMS Send:RESULT_ERROR_NULL_OFF!";
					SMS_SEND_ACTIOIN_RESULT_ERROR = 1;
					Log.i("^^^^^^^^smsSendStatus",
							String.format("^^value=[%s]", smsSendStatus));
					
					// Mode "no3" stays on the page and re-enables the button for a retry; that
					// retry registers fresh receivers through smsindex.
					if (identification.equalsIgnoreCase("no3")) {
						mm.showMessage("短信发送失败！");
						btn_raa_ok.setText(getString("string_bralara_btn_sms"));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						btn_raa_ok.setLayoutParams(lp);
						btn_raa_ok.setEnabled(true);
					} else {
						int requestId = mm
								.getResIdentifier(
										"class_registerAuthenticationSmsSendErrorHandler",
										"string");
						mm.send(requestId);
						mm.close();
					}
					Log.i("^^^^^^^^SMS.onPause", "begin!");
					mm.pleaseKing().unregisterReceiver(sendReceiver);
					mm.pleaseKing().unregisterReceiver(deliveryReceiver);
					Log.i("^^^^^^^^SMS.onPause", "over!");
					break;
				// Other result codes change nothing and leave both receivers registered.
				default:
					break;
				}
			} else if (action.equals(SMS_DELIVERED_ACTION)) {
				switch (result) {
				// Delivery reports only update the status text and flags; they never navigate.
				case Activity.RESULT_OK:
					smsSendStatus = "SMS Delivery:Success!";
					SMS_DELIVERED_ACTION_RESULT_OK = 1;
					Log.i("^^^^^^^^smsSendStatus",
							String.format("^^value=[%s]", smsSendStatus));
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
					Log.i("^^^^^^^^smsSendStatus",
							String.format("^^value=[%s]", smsSendStatus));
					break;
				default:
					break;
				}
			}
		}
	}

};
