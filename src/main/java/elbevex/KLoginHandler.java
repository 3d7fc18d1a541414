/*
 * Runs a phone-number login screen that also hosts an options menu and two dialogs. onBind wires
 * only the login button, sizes the content text and replays the token's task event through
 * onHandleEvent. It then prefills the number saved at the last login and records the default APN
 * for login networking. Events coming from outside select the branch: an error dialog, the about
 * dialog (3), the network dialog (102), the site preference screen, or an SMS request tagged 222.
 * The reply to that request is shown as a toast by onHandleData. onCreateUserDialog builds the
 * dialogs that showDialog(3) and showDialog(102) ask for.
 */
package elbevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import common.SetNetwork;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;
import mf.KingHelper;
import mf.tools.apn.APNEngine;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * 登录界面业务处理类
 * 
 */
public class KLoginHandler extends KingHandler {

	int jzmmState = 0;
	String mypsw;
	String myphone;
	EditText mEdit_myphone;
	EditText mEdit_mypsw;
	Button mLogin;
	Button mGetpsw;
	TextView txt_gy_getpsw;
	TextView txt_gy_prompt;
	CheckBox mCb_jzmm;
	/**
	 * Found in onBind; both the click listener and event 370 read the phone number from this
	 * field.
	 */
	EditText edit_phone;
	View netWork_veiw_layout;

	public KLoginHandler(KFMinister.KToken token) {
		super(token);

	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 31
				|| eventID == 11) {
			String message = data.getString("msg");
			// This one socket error text is swapped for a friendlier message; other messages pass
			// through, and empty ones are not shown.
			if (message.equalsIgnoreCase("Socket is not connected")) {
				message = "网络正忙,连接失败!请稍后再试!";
			}
			if (!StringUtils.isEmpty(message)) {
				mm.showDialog(message);
			}
		}
		else if (eventID == 201) {
			// Shows the about dialog that onCreateUserDialog builds for id 3.
			mm.showDialog(3);
		} else if (eventID == 373) {
			// Opens the screen named by "class_site_preference" and adds "go"="login" to its
			// default extras.
			Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier(
					"class_site_preference", "string"));
			bundle.putString("go", "login");
			mm.send(bundle);
		} else if (eventID == 374) {
			mm.showDialog(102);
		} else if (eventID == 370) {
			// Event 370 sends the same SMS request as the SMS button of KLoginHXHandler, tagged
			// 222 so onHandleData shows the reply.
			myphone = edit_phone.getText().toString().trim();
			if ("".equals(myphone) || myphone == "" || myphone == null || myphone.length()<0) {
				mm.showDialog("请输入手机号码！");
			} else {
			  Request.requestRegister(mm, 1);
			  Request.addString(myphone, false);
			  Request.setRequestID(222);
			  Request.packGZIP((short) 5, (short) 2);
			  Request.startNetWork();
			}
		} else if (1000 == eventID) {
			mm.closeOrNo();
		} else if (203 == eventID) {
			mm.closeOrNo();
		} else if (eventID == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}

	}

	@Override
	public void onHandleData(RequestInfo info) {
		if (info.requestID == 222) {
			Response r = new Response(info.revData);
			String sInfo = r.getUnicodeString();
			Log.w(":::::sInfo", String.format(":::::[%s]", sInfo.length()));
			Toast.makeText(mm.pleaseKing(), sInfo, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBind() {
		KTool.loadSetting(mm);
		mm.setWizardDisable();// 引导提示全部设置为关闭状态

		Button login = (Button) mm.findWidget(getID("btn_login"));
		login.setOnClickListener(mClick);
		// 内容
		TextView text_content = (TextView) mm.findWidget(getID("text_content"));
		// K.textSize is applied in dip units here, and only when the layout contains this widget.
		if (text_content != null) {
			text_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					K.textSize);
		}
		int event = mToken.task.getInt("event_id");
		onHandleEvent(event, mToken.task);
		// 获取手机原始保存号码
		String phone = (String) mm.getPreference("mf_system_data",
				"sys_key_phone_num", 2);
		edit_phone = (EditText) mm.findWidget(getID("edit_my_phone"));
		// Prefills the number that the login click stored under "sys_key_phone_num".
		edit_phone.setText(phone);

		// The default APN is saved offset by 10000, so APN 3 is stored as 10003 under
		// "login_net_set".
		int defaultAP = APNEngine.getDefaultAPN(mm.pleaseKing());
		// 设置登录网络
		mm.setPreference("mf_system_data", "login_net_set", defaultAP
				+ 10000);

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
		// Returning true lets the inflated "menu_login" menu be shown.
		return true;
	}

	@Override
	public void onRefreshUI() {

	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("login", "layout");
	}

	@Override
	public int getUIType() {
		return 65537;
	}

	public static KLoginHandler getKingPeople(KFMinister.KToken token) {
		KLoginHandler people = new KLoginHandler(token);
		return people;

	}

	/*
	 * 控件监听
	 */
	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trimmed once here; the saved preference re-trims the same field, so it equals
			// Sys.phoneID.
			String myphone = edit_phone.getText().toString().trim();
			if (v.getId() == getID("btn_login")) {
				if ("".equals(myphone)) {
					mm.showDialog("手机号码不能为空！");
				} else if (!KUtils.isNum(myphone)) {
					mm.showDialog("手机号码类型必须为数字！");
				} else {
					Sys.phoneID = myphone;
					mm.setPreference("mf_system_data",
							"sys_key_phone_num", edit_phone.getText()
									.toString().trim());
					int class_login_ani = mm
							.getResIdentifier("class_login_ani", "string");
					mm.send(class_login_ani);
					mm.close();
				}
			}
		}
	};

	/**
	 * Dialog对话框创建方法
	 */
	@Override
	public Dialog onCreateUserDialog(int id) {

		AlertDialog dialog = null;
		// Id 102 is the network settings dialog that event 374 asks for, built by SetNetwork.
		if (id == 102) {// 网络设置对话框
			dialog = SetNetwork.getWifiSetNetworkInstance().getSetNetworkDialog(
					mm, mKContext);

		} else if (id == 3) {// 关于的提示对话框
			LayoutInflater layoutInflater = LayoutInflater.from(mm
					.pleaseKing());
			int layout_about = mm.getResIdentifier("mf_about", "layout");
			int drawable_icon = mm.getResIdentifier("mf_icon", "drawable");
			int string_title_about = mm.getResIdentifier("king_title_about",
					"string");
			View textEntryView = layoutInflater.inflate(layout_about, null);
			// The about dialog's OK button raises callback event 21 and clears dialog 3 through
			// KingHelper.
			dialog = new AlertDialog.Builder(mm.pleaseKing())// 关于的提示对话框
					.setView(textEntryView)
					.setIcon(drawable_icon)
					.setTitle(string_title_about)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									mm.onCallBackEventHandle(21,
											null);
									KingHelper.clearDialog(dialog, mm,
											3);
								}
							}).create();

		}
		// Any id other than 102 or 3 returns null.
		return dialog;
	}
}
