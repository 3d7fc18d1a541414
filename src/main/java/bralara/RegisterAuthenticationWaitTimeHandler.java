/*
 * Drives the wait screen shown after account registration. onBind reads the SMSWaitTime,
 * GetPhoneTime and HOTLINE config values. It then either records the device phone number and
 * finishes login at once, or starts a background thread that posts a message each second to a
 * Handler; the Handler counts down and, at zero, sends register request 0x05. onHandleData parses
 * the 0x05 reply into InfoLogin and either finishes login or routes to the SMS result screen. The
 * thread and the Handler share runflag through the synchronized stopThread and getRunflag, and
 * they share the static counter num. loginSuccess ends every successful path by choosing the
 * public notice or home screen and closing this view.
 */
package bralara;

import android.app.AlertDialog;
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
import android.widget.TextView;

import common.DefaultSet;
import common.InfoLogin;
import common.Req;
import common.SetNetwork;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import mf.IKingHandler;
import mf.KFMinister;
import mf.KingHelper;
import mf.KingView;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.StringUtils;

// 注册认证帐号(等待机时)
public class RegisterAuthenticationWaitTimeHandler extends KingView
		implements
			IKingHandler,
			View.OnClickListener,
			Runnable {
	InfoLogin mInfo;
	
	TextView txt_raWait_time;
	View netWork_veiw_layout;
	
	
	/**
	 * Only enables the EVENT_EXIT menu item in onCreateOptionsMenu; onBind resets it to false.
	 */
	boolean isGG = false;
	private int pendingCount = 0;
	/**
	 * Message code posted by run and matched by the countdown Handler.
	 */
	private static final int my_key = 0x00001234;
	/**
	 * Created in onBind only when a countdown is needed; run dereferences it, so the thread must
	 * not start before it is set.
	 */
	private Handler myHandler = null;
	private Thread myThread = null;
	private int waitSeconds = 0;
	/**
	 * Seconds left in the countdown, decremented on each Handler tick; static, so every instance
	 * of this view shares it.
	 */
	private static int num = 0;
	private int spareCount = 0;
	/**
	 * Read and cleared only through the synchronized methods, so the worker thread sees a stop
	 * requested from the UI thread.
	 */
	boolean runflag = true;
	private TextView txt_rah_content3;
	private DefaultSet defaultSet = null;
	/**
	 * Chooses what happens at countdown end: "1" sends the register request, "2" finishes login
	 * directly.
	 */
	private String getPhoneTime;
	
	/**
	 * 构造方法
	 * @param token KFMinister.KToken对象
	 */
	public RegisterAuthenticationWaitTimeHandler(KFMinister.KToken token) {
		super(token);
	}

	

	// 停止线程
	public synchronized void stopThread() {
		runflag = false;
	}

	public synchronized boolean getRunflag() {
		return runflag;
	}

	/**
	 * Sleeps before each post, so the first tick arrives about one second after start. The flag is
	 * checked only after waking, so one more tick can still arrive after stopThread; the Handler
	 * then takes num below zero and does nothing.
	 */
	public void run() {
		try {
			Log.i("^^^^^^^^wait time runflag", String.format("^^value=[%s]",
					getRunflag()));
			while (getRunflag()) {
				Thread.sleep(1000);
				Message msg = new Message();
				msg.what = my_key;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onBind() {

		// 注册后短信等待机时时间到后，模拟短信注册
		getPhoneTime = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,
				"GetPhoneTime");
		Log.i("Login.First", String.format("RegisterAuthenticationWaitTimeHandler.onBind()=>GetPhoneTime:[%s]", getPhoneTime));
		// The value read above is logged only; from here the variable holds "1".
		getPhoneTime = "1";
		
		// 标题
		isGG = false;
		mm.setWizardDisable();
		mm.setTitle(getString("string_bralara_title"));

		txt_raWait_time = (TextView) mm.findWidget(getID("txt_raWait_time"));
		txt_rah_content3 = (TextView) mm.findWidget(getID("txt_rah_content3"));
		txt_raWait_time.setText("注册中,请稍候......");

		// 等待机时
		String mWaitTime = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,
				"SMSWaitTime");
		Log.i("Login.First", String.format("RegisterAuthenticationWaitTimeHandler.onBind()=>SMSWaitTime:[%s]", mWaitTime));
		// A wait time of "-1" or "0" means no countdown: the phone number is stored and login
		// completes immediately.
		if (mWaitTime.equalsIgnoreCase("-1") || mWaitTime.equalsIgnoreCase("0") || getPhoneTime.equalsIgnoreCase("2") ) {
			// 获取手机号码
			if( !getPhoneTime.equalsIgnoreCase("2")){
				String phone = InfoLogin.getTelImeiImsi(mm).get("tel");
				InfoLogin.imei = InfoLogin.getTelImeiImsi(mm).get("imei");
				InfoLogin.line1Number = phone;
				Sys.phoneID = phone;
			}

			// Stores the same number under both phone keys plus the current Sys.phonePSW in the
			// mf_system_data preferences.
			mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
			mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
			mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);

			loginSuccess();
			
		} else {
			// Throws NumberFormatException if the config value is not an integer.
			waitSeconds = Integer.parseInt(mWaitTime);
			// One extra count so the first tick shows the full wait; for "30", num starts at 31,
			// the first tick shows 30, and the thirty-first tick reaches 0.
			num = waitSeconds + 1;
			myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case my_key :
							num--;
							if (num >= 0) {
								try {
									txt_raWait_time.setText(getString("string_bralara_prompt17") + num + getString("string_bralara_prompt18"));
									txt_raWait_time.invalidate();
								} catch (Exception e) {
									num = 0;
								}
								if(num == 0) {
									// Stops the worker before sending, so the request is built
									// once at zero.
									stopThread();
									if(getPhoneTime.equalsIgnoreCase("1")) {
										String CPID = getString("config_cpid");
										
										// Fields are appended in order: user ID as 64-bit, CPID,
										// then "1". Request ID 0x05 is what onHandleData matches
										// to recognise the reply; it is set before packDES packs
										// and startNetWork sends.
										Request.requestRegister(mm, (short)0x01);
										Request.addLong64(InfoLogin.qwUserID);
										Request.addString(CPID, false);
										Request.addString("1", false);
										Request.setRequestID((short)0x05);
										Request.packDES((short)5, (short)0x05);
										Request.startNetWork();
										Log.i("Login.First", String.format("一键注册之请求用户标识符(电话号码)。,quserid:[%s],cpid:[%s],1", InfoLogin.qwUserID, CPID));
									}else 
									if(getPhoneTime.equalsIgnoreCase("2")){
										loginSuccess();
									}	
								}
							}
							break;
					}
					super.handleMessage(msg);
				}
			};
			myThread = new Thread(this);
			myThread.start();
		}

		String HOTLINE = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,
		"HOTLINE");
		txt_rah_content3.setText("电话：" + HOTLINE);
		txt_rah_content3.invalidate();
		
		defaultSet = DefaultSet.getDefaultSetInstance(mm,mKContext );
	}
	
	/**
	 * Big-endian split of i into four bytes, high byte first; 0x01020304 gives {1, 2, 3, 4}, and
	 * -1 gives four 0xff bytes.
	 */
	public byte[] intToByteArray1(int i) { 
	  byte[] result = new byte[4]; 
	  result[0] = (byte)((i >> 24) & 0xff); 
	  result[1] = (byte)((i >> 16) & 0xff); 
	  result[2] = (byte)((i >> 8) & 0xff); 
	  result[3] = (byte)(i & 0xff); 
	  return result; 
	}
	
	/**
	 * Same big-endian layout as intToByteArray1, produced by DataOutputStream.writeInt.
	 */
	public byte[] intToByteArray2(int i) throws Exception {  

        ByteArrayOutputStream buf = new ByteArrayOutputStream();  

        DataOutputStream out = new DataOutputStream(buf);  

        out.writeInt(i);  

        byte[] b = buf.toByteArray();  

        out.close();  

        buf.close();  

        return b;  

    } 

	public void onClick(View v) {
	


	}

	// Handle event.
	public void onHandleEvent(int eventID, Bundle data) {
		Log.w("::::eventID", String.format("::::[%s]", eventID));
		// Exit event: stops the countdown thread so it posts no further ticks to this view, then
		// closes it.
		if (eventID == 1000) {
			stopThread();
			mm.close();
		}  else if (eventID == 31 || eventID == 11) {
			// 注册认证等待机时
			String IsInputPhoneManually = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "IsInputPhoneManually");
			Log.e("::::onBind-IsInputPhoneManually", String.format(":::[%s]", IsInputPhoneManually));
			// "-1" and "0" both mean manual phone input is off.
			if (IsInputPhoneManually.equalsIgnoreCase("-1") || IsInputPhoneManually.equalsIgnoreCase("0")) {
				IsInputPhoneManually = "0";
			}
			// Manual input applies only when GetPhoneTime is "1"; then the user is sent to the SMS
			// result screen instead of logging in.
			if(IsInputPhoneManually.equalsIgnoreCase("1") && Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,"GetPhoneTime").equalsIgnoreCase("1")) {
				Log.i(":::SMS Register Error URL", String.format(":::[%s]", "class_registerAuthenticationSmsResultHandler"));				
				mm.showMessage(getString("string_bralara_prompt15"));
				int class_login_ani = mm.getResIdentifier(
						"class_registerAuthenticationSmsResultHandler", "string");
				mm.send(class_login_ani);
				mm.close();
			}else{
				// 获取手机号码
				String phone = InfoLogin.getTelImeiImsi(mm).get("tel");
				// With no device number, Sys.phoneID and the stored preferences keep their earlier
				// values.
				if (!StringUtils.isEmpty(phone)) {
					if (!StringUtils.isEmpty(InfoLogin.getTelImeiImsi(mm).get("imei"))) {
						InfoLogin.imei = InfoLogin.getTelImeiImsi(mm).get("imei");
					}	
					InfoLogin.line1Number = phone;
					if(!Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,"GetPhoneTime").equalsIgnoreCase("2"))
					{
						Sys.phoneID = phone;
					}
				
					mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
					mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
					mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
				}
				
				// Trade mark is "phoneID,imei,version", with version taken from the
				// about_txt_version string resource.
				Sys.tradeMark = String.format("%s,%s,%s",Sys.phoneID,InfoLogin.getTelImeiImsi(mm).get("imei"),
						mm.getRes().getString(mm.getResIdentifier("about_txt_version","string")));	
				

				loginSuccess();
			}
		} else if (eventID == 373) {
			Bundle extras = mm.getDefaultExtras(mm.getResIdentifier(
					"class_site_preference", "string"));
			extras.putString("go", "raIndex");
			mm.send(extras);
		} else if (eventID == 374) {
			// Dialog 102 is built by onCreateUserDialog as the network settings dialog.
			mm.showDialog(102);
		}else if (eventID == 391) { 
			// Relies on onBind having run, since defaultSet is assigned at its end.
			defaultSet.body();
		}else if (eventID == 23) {
			//注销
			Sys.loginOut();
			//退出到首页
		    if (mm.nowPageisTradePage()){
		    	mm.home();
		    }else{
		    	Sys.setTradeFalseLogo2(mm);
		    }
		}
	}

	public void onHandleData(RequestInfo info) {
		Log.i("Login.First", "RegisterAuthenticationWaitTimeHandler.onHandleData!");
		Response r = new Response(info.revData);
		int status=0;
		String sIdentifierType = "";
		String sIdentifier = "";
		String phone = "";
		// Only the register reply sent at countdown end is handled; other request IDs are ignored.
		if (info.requestID == (short)0x05) {
			try {
				// Reply order is identifier type, then identifier; a read failure is treated the
				// same as an empty or "0" type.
				sIdentifierType = r.getString();
				sIdentifier = r.getString();
				phone = sIdentifier;
				Log.w("Login.Frist", String.format("一键注册之用户标识符响应：waitTime_sIdentifierType[%s], waitTime_sIdentifier[%s]", sIdentifierType, sIdentifier));
				//判断是否可以继续操作
				if("0".equalsIgnoreCase(sIdentifierType) || StringUtils.isEmpty(sIdentifierType) || StringUtils.isEmpty(sIdentifier))
				{
					InfoLogin.sIdentifier = "";
					InfoLogin.sIdentifierType = "";
					status=0;
				}else{
					InfoLogin.sIdentifierType = sIdentifierType;
					InfoLogin.sIdentifier = sIdentifier;
					status=1;
				}
			} catch (Exception e) {
				InfoLogin.sIdentifier = "";
				InfoLogin.sIdentifierType = "";
				status=0;
			}
		
		
			// On success the server identifier, not the device number, becomes the phone saved in
			// preferences; the device number only gates updating line1Number and Sys.phoneID.
			if(status == 1) {		
				
				// 获取手机号码
				String phone2 = InfoLogin.getTelImeiImsi(mm).get("tel");
				if (!StringUtils.isEmpty(phone2)) {
					
					if (!StringUtils.isEmpty(InfoLogin.getTelImeiImsi(mm).get("imei"))) {
						InfoLogin.imei = InfoLogin.getTelImeiImsi(mm).get("imei");
					}	
					InfoLogin.line1Number = phone;
					if(!Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,"GetPhoneTime").equalsIgnoreCase("2"))
					{
						Sys.phoneID = phone;
					}
				}	
					Log.e("Login.First", String.format("一键注册之用户标识符响应,phone:[%s]", phone));
					mm.setPreference("mf_system_data", "sys_key_phone_num", phone);
					mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", phone);
					mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
					
					Sys.tradeMark = String.format("%s,%s,%s",Sys.phoneID,InfoLogin.getTelImeiImsi(mm).get("imei"),
					mm.getRes().getString(mm.getResIdentifier("about_txt_version","string")));	
	
					loginSuccess();	

			} else {
				// 获取手机号码
				Log.i(":::SMS Wait Time", String.format(":::[%s]",
						"no get phone number!"));
				// Same manual-input rule as onHandleEvent, but shown as a dialog whose OK button
				// performs the redirect and clears the dialog.
				String IsInputPhoneManually = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "IsInputPhoneManually");
				Log.e(":::IsInputPhoneManually", String.format(":::[%s]", IsInputPhoneManually));
				if (IsInputPhoneManually.equalsIgnoreCase("-1") || IsInputPhoneManually.equalsIgnoreCase("0")) {
					IsInputPhoneManually = "0";
				}
				if(IsInputPhoneManually.equalsIgnoreCase("1") && Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,"GetPhoneTime").equalsIgnoreCase("1") ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mm
							.pleaseKing());
					builder.setTitle("温馨提示").setMessage(getString("string_bralara_prompt15"))
						.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int dlg_id) {
								Log.i(":::SMS Register Error URL", String.format(":::[%s]", "class_registerAuthenticationSmsResultHandler"));
								int class_login_ani = mm.getResIdentifier(
										"class_registerAuthenticationSmsResultHandler", "string");
								mm.send(class_login_ani);
								mm.close();
								KingHelper.clearDialog(dialog,
										mm, dlg_id);
								
							}
					});
					builder.create().show();
				}else{
					// 获取手机号码
					String phone2 = InfoLogin.getTelImeiImsi(mm).get("tel");
					// Without a device number the stored phone preferences are left unchanged
					// before login continues.
					if (!StringUtils.isEmpty(phone2)) {
						InfoLogin.imei = InfoLogin.getTelImeiImsi(mm).get("imei");
						InfoLogin.line1Number = phone2;
						if(!Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,"GetPhoneTime").equalsIgnoreCase("2"))
						{
							Sys.phoneID = phone2;
						}
						mm.setPreference("mf_system_data", "sys_key_phone_num", Sys.phoneID);
						mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", Sys.phoneID);
						mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
					}
					
					Sys.tradeMark = String.format("%s,%s,%s",Sys.phoneID,InfoLogin.getTelImeiImsi(mm).get("imei"),
						mm.getRes().getString(mm.getResIdentifier("about_txt_version","string")));	
	
					loginSuccess();
				}
			}
		}
		
	}

	public Dialog onCreateUserDialog(int id) {
		// Only dialog 102 is built here; any other ID returns null.
		if (id == 102) {
			return SetNetwork.getWifiSetNetworkInstance()
					.getSetNetworkDialog(mm, mKContext);
		}
		return null;
	}

	public void onRefreshUI() {

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		int menuid = mm.getResIdentifier("menu_register", "menu");
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		inflater.inflate(menuid, menu);
		if (menu != null) {
			// Exit stays disabled until isGG is true.
			menu.findItem(getID("EVENT_EXIT")).setEnabled(isGG);
		}
		//若已设置缺省，则显示恢复缺省菜单
		String[] settingArray = getStringArray("setting_titles");
		// The restore-default item is enabled only if the setting_titles array contains "恢复缺省".
		for(int sh = 0; sh < settingArray.length; sh++)
		{
			if(settingArray[sh].equals("恢复缺省"))
			{
				menu.findItem(getID("EVENT_SITE_PREFERENCE_DEFAULT")).setEnabled(true);
				break;
			}
		}
		
		return true;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	public int getUIType() {
		return 3670017;
	}

	public int getUID() {
		// Resolves the layout by name at runtime, so a missing resource yields no valid ID.
		return mm.getResIdentifier("register_authentication_wait_time", "layout");
	}
	
	/**
	 * Compares today's yyyyMMdd as an integer with the stored notice date. An empty stored value
	 * becomes "0", so the difference is positive and the notice shows; a stored value equal to
	 * today gives 0 and goes home. The notice is considered only when InfoLogin.sGG is non-blank.
	 */
	private void loginSuccess(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
		String time = sdf.format(new Date());  
		String txt_publicNotice = mm.getPreference("mf_system_data",
				"user_key_public_notice", 2).toString().trim();
		if (!StringUtils.isEmpty(InfoLogin.sGG.trim())) {
			if (StringUtils.isEmpty(txt_publicNotice)) {
				txt_publicNotice = "0";
			}
			if (Integer.parseInt(time)
					- Integer.parseInt(txt_publicNotice) > 0) {
				// Clears the stored date before opening the notice screen.
				mm.setPreference("mf_system_data", "user_key_public_notice", "");
				int id_class_KPublicNoticeHandler = mm.getResIdentifier("class_KPublicNoticeHandler", "string");
				mm.send(id_class_KPublicNoticeHandler);
			} else {
				int id_class_home = mm.getResIdentifier("class_home",
				"string");
				mm.send(id_class_home);
			}			
			
		} else {
			int id_class_home = mm.getResIdentifier("class_home",
					"string");
			mm.send(id_class_home);
		}
		// Closes this view on every branch after the next screen has been sent.
		mm.close();
	}	

	
}
