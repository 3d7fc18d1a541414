/*
 * Shows the outcome screen of one-key registration and offers three ways to finish it: ask the
 * server for the registration result, send a registration SMS and track its send and delivery
 * broadcasts, or switch to manual registration or the disclaimer. onBind wires the buttons and
 * fills the texts. onClick either packs request ID 5 and starts the network call, whose reply
 * arrives in onHandleData, or registers two SMSReceiver instances through smsindex before sendSMS
 * fires the message. Both success paths store the phone number in Sys.phoneID and preferences,
 * then call loginSuccess. Static state in InfoLogin and
 * RegisterAuthenticationARSHandler.smsSelected carries the chosen SMS port, user ID and identifier
 * between screens.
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
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import common.DefaultSet;
import common.InfoLogin;
import common.Req;
import common.SetNetwork;

import mf.KFMinister;
import mf.KingHelper;

import elbevex.KAuthenticateHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.StringUtils;

/**
 * @说明：一键注册结果提示界面。
 */
public class RegisterAuthenticationSmsResultHandler extends KAuthenticateHandler implements View.OnClickListener 
{
	Button btn_rai_handiworkregister, btn_rai_bralara,btn_rai_disclaimer,btn_rai_registerResult;
	TextView txt_rai_AKeyHint, txt_rai_content1,txt_rai_content2;
	private TextView txt_rah_content3;
	View netWork_veiw_layout;
	
	String identification = "";
	InfoLogin mInfo;
	/**
	 * Reset to false on every bind; read only by onCreateOptionsMenu, where it sets whether the
	 * EVENT_EXIT item is enabled.
	 */
	boolean isGG = false;
	
	//短信发送广播回调，判断短信是否发送成功
	private static String SMS_SEND_ACTIOIN="SMS_SEND_ACTIOIN";
	
	//短信成功送达广播回调
	private static String SMS_DELIVERED_ACTION="SMS_DELIVERED_ACTION";
	
	//广播接收者，用于判断短信是否发送成功
	private SMSReceiver sendReceiver;
	
	//短信发送错误的信息
	public String smsSendStatus="";
	
	//短信发送动作广播反馈编号
	public int SMS_SEND_ACTIOIN_RESULT_OK=0,SMS_SEND_ACTIOIN_RESULT_ERROR=0;
	
	//短信送达成功广播反馈编号
	public int SMS_DELIVERED_ACTION_RESULT_OK=0,SMS_DELIVERED_ACTION_RESULT_ERROR=0;
	
	//短信送达反馈广播接收者
	private SMSReceiver deliveryReceiver;
	/**
	 * Created in onBind and used by event 391, which calls its body().
	 */
	private DefaultSet defaultSet = null;
	public RegisterAuthenticationSmsResultHandler(KFMinister.KToken token)
	{
		super(token);
	}

	/**
	 * Runs on each bind: it looks up every widget by resource name, so all these IDs must exist in
	 * the register_authentication_index layout.
	 */
	@Override
	public void onBind() 
	{
		isGG = false;
		mm.setWizardDisable();
		mm.setTitle(getString("string_bralara_result"));
		
		txt_rai_AKeyHint = (TextView) mm.findWidget(getID("txt_rai_AKeyHint"));
		txt_rai_content1 = (TextView) mm.findWidget(getID("txt_rai_content1"));
		txt_rai_content2 = (TextView) mm.findWidget(getID("txt_rai_content2"));
		txt_rah_content3 = (TextView) mm.findWidget(getID("txt_rah_content3"));
		btn_rai_registerResult = (Button) mm.findWidget(getID("btn_rai_registerResult"));
		btn_rai_bralara = (Button) mm.findWidget(getID("btn_rai_bralara"));
		btn_rai_handiworkregister = (Button) mm.findWidget(getID("btn_rai_handiworkregister"));
		btn_rai_disclaimer = (Button) mm.findWidget(getID("btn_rai_disclaimer"));

		// All four buttons share this instance as their listener; onClick tells them apart by
		// comparing the view ID with getID of each resource name.
		btn_rai_registerResult.setOnClickListener(this);
		btn_rai_bralara.setOnClickListener(this);
		btn_rai_handiworkregister.setOnClickListener(this);
		btn_rai_disclaimer.setOnClickListener(this);
		
		txt_rai_AKeyHint.setText(getString("string_bralara_prompt10"));
		btn_rai_registerResult.setVisibility(View.VISIBLE);
		txt_rai_content1.setVisibility(View.VISIBLE);
		txt_rai_content2.setVisibility(View.VISIBLE);
		txt_rai_AKeyHint.invalidate();
		btn_rai_registerResult.invalidate();
		txt_rai_content1.invalidate();
		txt_rai_content2.invalidate();
		// The hotline comes from the system config list under tag HOTLINE, and whatever string
		// comes back is shown after the label.
		String HOTLINE = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "HOTLINE");
		txt_rah_content3.setText("电话："+HOTLINE);
		txt_rah_content3.invalidate();
		defaultSet=DefaultSet.getDefaultSetInstance(mm, mKContext);
	}

	public void onClick(View v) 
	{
		if (v.getId() == getID("btn_rai_registerResult"))
		{
			// Request body order is the 64-bit user ID, the CPID string, then the literal "1",
			// packed with packDES(5, 5); request ID 5 is the value onHandleData checks for the
			// reply.
			String CPID = getString("config_cpid");
			Request.requestRegister(mm, 1);
			Request.setRequestID(5);
			Request.addLong64(InfoLogin.qwUserID);
			Request.addString(CPID, false);
			Request.addString("1", false);
			Request.packDES((short) 5, (short) 5);
			Request.startNetWork();
			Log.i("Login.First",String.format("查询注册结果之请求,qwUserID:[%s],cpid:[%s],1",InfoLogin.qwUserID,CPID));		
		}
		else if (v.getId() == getID("btn_rai_bralara"))
		{
			// On the zero path, what happens depends on whether the user already picked an SMS
			// port on the ARS screen.
			if (InfoLogin.threeNetConcideIdentification == 0) // 是否为"三网融合"
			{
				// The button is relabeled and disabled so a second tap cannot send again; smsindex
				// runs before sendSMS so both receivers are registered before any result broadcast
				// arrives.
				if(RegisterAuthenticationARSHandler.smsSelected)
				{
					btn_rai_bralara.setText("正在发送短信中...");
					btn_rai_bralara.setEnabled(false);
					smsindex();
					sendSMS();
				}
				else
				{
					/* 短信地址依赖配置中的顺序，每次都把所有的短信地址依次重新加入ars_info2 */
					for (int y = 0; y < InfoLogin.smsARSPortArray.length; y++)
					{
						// Each entry has the form name=port, e.g. names [X, Y] with ports [p1, p2]
						// give "X=p1" and "Y=p2", each removed first if already present and then
						// appended at the end.
						String nameAndPort = InfoLogin.smsARSNameArray[y] + "="
								+ InfoLogin.smsARSPortArray[y];
						if (InfoLogin.ars_info2.size() != 0 || InfoLogin.ars_info2 != null)
						{
							for (int d = 0; d < InfoLogin.ars_info2.size(); d++)
							{
								if (InfoLogin.ars_info2.get(d).equalsIgnoreCase(nameAndPort))
									InfoLogin.ars_info2.remove(nameAndPort);
							}
						}
						InfoLogin.ars_info2.add(nameAndPort);
					}
					// The bundle carries go=no1 to the ARS handler so the user can choose a port
					// there.
					Bundle bdl = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationARSHandler","string"));
					bdl.putString("go","no1");
					mm.send(bdl);
				}
			}
			else
			{
				// Copies the default SMS name and port into the user-selection fields, because
				// sendSMS reads its destination from userSelectSmsARSPort.
				InfoLogin.userSelectSmsARSName = null;
				InfoLogin.userSelectSmsARSName = InfoLogin.smsARSName;
				InfoLogin.userSelectSmsARSPort = null;
				InfoLogin.userSelectSmsARSPort = InfoLogin.smsARSPort;
				btn_rai_bralara.setText("正在发送短信中...");
				btn_rai_bralara.setEnabled(false);
				smsindex();
				sendSMS();  //发送短信
				RegisterAuthenticationARSHandler.smsSelected = false;
			}
		}
		else if (v.getId() == getID("btn_rai_handiworkregister"))
		{
			// Manual registration is reached with go=x2.
			Bundle bdl = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationHandworkHandler","string"));
			Log.i("^^^^^^^^btn_handiworkRegister", String.format("^^value=[%s]","x2"));
			bdl.putString("go", "x2"); 
			mm.send(bdl);
		}
		else if (v.getId() == getID("btn_rai_disclaimer"))
		{
			// A config value of "-1" becomes an empty string in InfoLogin.mMZSMUrl; any other
			// value is copied unchanged before the bundle with go=DISCLAIMER is built.
			String MZSMUrl = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "MZSMUrl");
			if (MZSMUrl.equalsIgnoreCase("-1"))
			{
				InfoLogin.mMZSMUrl="";
			} 
			else
			{
				InfoLogin.mMZSMUrl =MZSMUrl;
			}
			Bundle bdl = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationDisclaimerHandler","string"));
			bdl.putString("go", "DISCLAIMER");
			mm.send(bdl);
		}
	}


	@Override
	public int getUIType() 
	{
		return 3538945;
	}

	@Override
	public int getUID()
	{
		return mm.getResIdentifier("register_authentication_index", "layout");
	}


	@Override
	public void onHandleData(RequestInfo ri) 
	{
		// Only request ID 5 is handled; er starts at 1, so the result counts as failure unless
		// both fields parse and pass the check.
		Response resp = new Response(ri.revData);
		int er = 1;
		String phone = "";
		if (ri.requestID == 5)
		{
			// 查询注册结果的响应：用户标识类型与标识符
			Log.i("Login.First", "查询注册结果之响应。");
			try
			{
				// The reply holds two strings, read in order: identifier type, then identifier.
				String sIdentifierType = resp.getString();

				//标识符 变长字符串 
				String sIdentifier = resp.getString();
				phone = sIdentifier;
				Log.i("Login.First", String.format("查询注册结果之响应。用户标识类型sIdentifierType:[%s],标识符phone:[%s]", sIdentifierType,phone));

				// 标识类型为"0"或标识为空时视为失败
				if (!sIdentifierType.equalsIgnoreCase("0")&&!StringUtils.isEmpty(sIdentifierType)
						&&!StringUtils.isEmpty(sIdentifier))
				{
					// On success both values are kept in InfoLogin for later screens; e.g. type
					// "2" with a non-empty identifier gives er 0, while type "0" or an empty field
					// clears both and keeps er at 1.
					InfoLogin.sIdentifierType = sIdentifierType;
					InfoLogin.sIdentifier = sIdentifier;
					er = 0;
				} 
				else 
				{
					InfoLogin.sIdentifier = "";
					InfoLogin.sIdentifierType = "";
					er = 1;
				}

			} 
			catch (Exception e) 
			{
				// Any exception while reading, such as a short reply, is treated the same as a
				// failed check.
				InfoLogin.sIdentifier = "";
				InfoLogin.sIdentifierType = "";
				er = 1;
			}

			// 如果成功
			if (er == 0)
			{
				InfoLogin.imei = InfoLogin.getTelImeiImsi(mm).get("imei");						
				InfoLogin.line1Number =InfoLogin.getTelImeiImsi(mm).get("tel");

				// The device line number is used only when the identifier is empty, and
				// Sys.phoneID changes only when a non-empty number is found.
				if(StringUtils.isEmpty(phone)&&!StringUtils.isEmpty(InfoLogin.line1Number))
				{
					phone=InfoLogin.line1Number;
				}
				if(!StringUtils.isEmpty(phone))
				{
					Sys.phoneID=phone;

				}

				// The number is saved under two keys in mf_system_data, together with the current
				// Sys.phonePSW.
				mm.setPreference("mf_system_data","sys_key_phone_num",Sys.phoneID);
				mm.setPreference("mf_system_data","PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
				mm.setPreference("mf_system_data","sys_key_phone_password", Sys.phonePSW);

				// tradeMark joins phone, IMEI and version with commas, e.g. phone P, IMEI I,
				// version V give "P,I,V".
				Sys.tradeMark = String.format("%s,%s,%s", Sys.phoneID,
						InfoLogin.getTelImeiImsi(mm).get("imei"),
						mm.getRes().getString(
								mm.getResIdentifier("about_txt_version", "string")));
				Log.d("Login.First", String.format("查询到手机号码:[%s]", phone));
				loginSuccess();
			}
			else
			{
				// 未获取到手机号码，提示后重新进入本界面
				int err_icon = mm.getResIdentifier("st_error", "drawable");
				// The dialog's OK handler sends this screen's own class resource again, then calls
				// mm.close and clears the dialog.
				AlertDialog.Builder b6 = new AlertDialog.Builder(mm
						.pleaseKing());
				b6.setTitle("温馨提示").setIcon(err_icon).setMessage("未获取到手机号码！")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Log.i("^^^^^^^^SMS Register Error URL", String.format("^^value=[%s]","class_registerAuthenticationSmsResultHandler"));
								int index = mm.getResIdentifier("class_registerAuthenticationSmsResultHandler","string");
								mm.send(index);
								mm.close();
								KingHelper.clearDialog(dialog, mm, id);
							}
						});
				b6.create().show();
			}
		}
	}

	@Override
	public void onHandleEvent(int ID, Bundle bd) 
	{
		// Events 31 and 11 carry a "msg" string; the literal "Socket is not connected" is replaced
		// with a local busy message before the dialog is shown.
		if (ID == 31 || ID == 11)
		{
			String msg = bd.getString("msg");
			if (msg.equalsIgnoreCase("Socket is not connected"))
			{
				msg = "网络正忙,连接失败!请稍后再试!";
			}
			mm.showDialog(msg);
		}
		else if(ID == 376)
		{
			Bundle bdl = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationDisclaimerHandler","string"));
			bdl.putString("go", "help");
			mm.send(bdl);
		}
		else if(ID == 201)
		{
			mm.showDialog(3);
		}
		else if(ID == 1000)
		{
			// Event 1000 returns with go=index1 and then calls mm.close.
			Bundle bdl=mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex","string"));
			bdl.putString("go", "index1");
			mm.send(bdl);
			mm.close();
		}
		else if(ID == 203)
		{
			mm.closeOrNo();
		}
		else if(ID == 373)
		{
			Bundle bundle = mm.getDefaultExtras(mm
					.getResIdentifier("class_site_preference", "string"));
			bundle.putString("go", "raIndex");
			mm.send(bundle);
		}
		else if(ID == 374)
		{
			mm.showDialog(102);
		}
		else if(ID == 391)
		{
			defaultSet.body();
		}
		else if (ID == 23)
		{
			// Event 23 logs out, then calls home on a trade page and otherwise refreshes the
			// logged-out state.
			Sys.loginOut();
			if (mm.nowPageisTradePage())
			{
				mm.home();
			}
			else
			{
				Sys.setTradeFalseLogo2(mm);//未登录，刷新一次栏目
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// EXIT follows isGG; the restore-default item is enabled only when setting_titles contains
		// the exact title "恢复缺省".
		int menuid = mm.getResIdentifier("menu_register", "menu");
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		inflater.inflate(menuid, menu);
		if (menu != null)
		{
			
			menu.findItem(getID("EVENT_EXIT")).setEnabled(isGG);
		}
		String settingArray[] = getStringArray("setting_titles");
		for (int count = 0; count < settingArray.length; count++)
		{
			if (settingArray[count].equals("恢复缺省"))
			{
				menu.findItem(getID("EVENT_SITE_PREFERENCE_DEFAULT")).setEnabled(true);
				break;
			}
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu paramContextMenu,View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) 
	{ 
		
	}

	@Override
	public Dialog onCreateUserDialog(int ID) 
	{
		 Dialog dialog = null; 
	        // Only dialog 102, shown through event 374, is built here; any other ID returns null.
	        if(ID==102)
	        {
	        	dialog=SetNetwork.getWifiSetNetworkInstance().getSetNetworkDialog(mm, mKContext);
	        }
	        return dialog;
	}

	@Override
	public void onRefreshUI() 
	{

	}

	/*
	 * 发送短信功能
	 */
	
	/**
	 *	注册短信发送与送达的广播接收者
	 */
	public void smsindex()
	{
		Log.i("^^^^^^^^SMS.onResume", "begin!");
		// Clears smsSelected so the next visit to this screen starts unselected.
		RegisterAuthenticationARSHandler.smsSelected = false;//重置为false
		sendReceiver=new SMSReceiver();
		IntentFilter sendFilter=new IntentFilter(SMS_SEND_ACTIOIN);
		// Both receivers are registered with the SEND_SMS permission, so only broadcasters that
		// hold it reach them; one class serves both and branches on the action.
		mm.pleaseKing().registerReceiver(sendReceiver, sendFilter, android.Manifest.permission.SEND_SMS, null);
		deliveryReceiver = new SMSReceiver();
		IntentFilter deliveryFilter=new IntentFilter(SMS_DELIVERED_ACTION);
		mm.pleaseKing().registerReceiver(deliveryReceiver, deliveryFilter, android.Manifest.permission.SEND_SMS, null);
		Log.i("^^^^^^^^SMS.onResume", "over!");
	}
	public void sendSMS()
	{
		Log.i("^^^^^^^^SMS.sendSMS","begin!");
		String smsAddress = InfoLogin.userSelectSmsARSPort;
		// The body is smsCommand2, a plus sign, then the user ID, e.g. command C and user 42 give
		// "C+42".
		String smsBody=  InfoLogin.smsCommand2+"+"+InfoLogin.qwUserID;
		SmsManager smsMag=SmsManager.getDefault();

		// sendTextMessage参数依次为：收信人号码、短信中心号码(null为默认)、短信内容、
		// 发送是否成功的回执、对方是否接收到的回执
		Intent sendIntent=new Intent(SMS_SEND_ACTIOIN);
		// Both PendingIntents use request code 0 and flags 0; their different actions keep the two
		// broadcasts separate.
		PendingIntent sendPI=PendingIntent.getBroadcast(mm.pleaseKing(), 0, sendIntent, 0);
		Intent deliveryIntent=new Intent(SMS_DELIVERED_ACTION);
		PendingIntent deliveryPI=PendingIntent.getBroadcast(mm.pleaseKing(), 0, deliveryIntent, 0);

		smsMag.sendTextMessage(smsAddress, null, smsBody, sendPI, deliveryPI);
		Log.i("^^^^^^^^SMS.sendSMS","over!");	
	}
	
	/**
	 * 通过广播接收者判断短信是否发送成功
	 */
	class SMSReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The action string decides which switch below applies; the result code is the one set
			// by the SMS system for that broadcast.
			String actionName=intent.getAction();
			int resultCode = this.getResultCode();
			Log.i("^^^^^^^^SMS.resultCode", resultCode+"");
			Log.i("^^^^^^^^SMS.actionName", actionName);
			if (actionName.equals(SMS_SEND_ACTIOIN))
			{
				switch (resultCode) 
				{
				case Activity.RESULT_OK:   //短信发送成功
					smsSendStatus="SMS Send:Successed!";
					SMS_SEND_ACTIOIN_RESULT_OK=1;
					
					// SMSWaitTime "-1" or "0" finishes the login at once; any other value sends
					// the wait-time handler's class resource instead.
					String mWaitTime = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "SMSWaitTime");
					Log.i("^^^^^^^^mWaitTime", String.format("^^value=[%s]", mWaitTime));
					if (mWaitTime.equalsIgnoreCase("-1")||mWaitTime.equalsIgnoreCase("0"))
					{
						InfoLogin.imei = InfoLogin
								.getTelImeiImsi(mm).get("imei");
						InfoLogin.line1Number = InfoLogin
								.getTelImeiImsi(mm).get("tel");
						String GetPhone = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "GetPhoneTime");
						// With GetPhoneTime "2" the existing Sys.phoneID is kept; otherwise it is
						// replaced by the device line number.
						if(!GetPhone.equalsIgnoreCase("2"))
						{
							Sys.phoneID=InfoLogin.line1Number;	
						}
						mm.setPreference("mf_system_data","sys_key_phone_num",Sys.phoneID);
						loginSuccess();
					} 
					else
					{
						int index = mm.getResIdentifier("class_registerAuthenticationWaitTimeHandler","string");
						mm.send(index);
					}
					
					Log.i("^^^^^^^^SMS.onPause", "begin!");
					// Both receivers are unregistered once a known send result arrives; codes that
					// reach default leave them registered.
					mm.pleaseKing().unregisterReceiver(sendReceiver);
					mm.pleaseKing().unregisterReceiver(deliveryReceiver);
					break;

					// 发送失败时进入短信发送失败界面
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:   //短信发送失败
					// The first three error cases have no break and fall through to the
					// RESULT_ERROR_RADIO_OFF case, so all four codes reach the error flag, the
					// send-error screen and the unregister calls.
					smsSendStatus="SMS Send:RESULT_ERROR_GENERIC_FAILURE!";

				case SmsManager.RESULT_ERROR_NO_SERVICE:    //短信发送失败，没有服务
					smsSendStatus="SMS Send:RESULT_ERROR_NO_SERVICE!";

				case SmsManager.RESULT_ERROR_NULL_PDU:    //短信发送失败
					smsSendStatus="SMS Send:RESULT_ERROR_NULL_PDU!";

				case SmsManager.RESULT_ERROR_RADIO_OFF:   //短信发送失败
					smsSendStatus="SMS Send:RESULT_ERROR_NULL_OFF!";
					SMS_SEND_ACTIOIN_RESULT_ERROR=1;
					int indexs = mm.getResIdentifier("class_registerAuthenticationSmsSendErrorHandler","string");
					mm.send(indexs);
					mm.close();
					Log.i("^^^^^^^^SMS.onPause", "begin!");
					mm.pleaseKing().unregisterReceiver(sendReceiver);
					mm.pleaseKing().unregisterReceiver(deliveryReceiver);
					break;
				default:
					break;
				}
			}

			if (actionName.equals(SMS_DELIVERED_ACTION))
			{
				switch (resultCode) 
				{
				case Activity.RESULT_OK:   //短信送达成功
					// Delivery results only record status and flags; no screen change follows from
					// them.
					smsSendStatus="SMS Delivery:Success!";
					SMS_DELIVERED_ACTION_RESULT_OK=1;

					break;

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:   //短信送达失败
					smsSendStatus="SMS Delivery:RESULT_ERROR_GENERIC_FAILURE!";

				case SmsManager.RESULT_ERROR_NO_SERVICE:    //短信送达失败，没有服务
					smsSendStatus="SMS Delivery:RESULT_ERROR_NO_SERVICE!";

				case SmsManager.RESULT_ERROR_NULL_PDU:    //短信送达失败
					smsSendStatus="SMS Delivery:RESULT_ERROR_NULL_PDU!";

				case SmsManager.RESULT_ERROR_RADIO_OFF:   //短信送达失败
					smsSendStatus="SMS Delivery:RESULT_ERROR_RADIO_OFF!";
					// Reached by all four delivery error codes through the same fall-through as
					// the send switch.
					SMS_DELIVERED_ACTION_RESULT_ERROR=1;
					break;

				default:
					break;
				}
			}

		}      

	}
}
