/*
 * Runs a login screen where the user enters only a phone number. onBind loads settings, wires the
 * login and SMS buttons to one shared listener and prefills the number from Sys.phoneID. It then
 * replays the event carried in the token's task bundle through onHandleEvent. Login checks the
 * number, stores it, opens the screen named by the "class_login_ani" string resource and closes
 * this one. SMS sends the trimmed number as request 222, and onHandleData shows the server's text
 * reply to that request as a toast.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;

/**
 * 登录界面业务处理类
 */
public class KLoginHXHandler extends KingHandler {

	String myphone;

	EditText mEdit_myphone;

	public KLoginHXHandler(KFMinister.KToken token) {
		super(token);

	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		// Events 31 and 11 both carry their text under "msg", and it is shown unchanged in a
		// dialog.
		if (eventID == 31
				|| eventID == 11) {
			mm.showDialog(data.getString("msg"));
		} else if (eventID == 23) {
			// Event 23 logs out, then goes home from a trade page or resets the trade state
			// through Sys.setTradeFalseLogo2 otherwise.
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		} else if (1000 == eventID) {
			mm.closeOrNo();
		} else if (203 == eventID) {
			mm.closeOrNo();
		}

	}

	@Override
	public void onHandleData(RequestInfo info) {
		// Only replies tagged 222, the ID the SMS button sets, are handled; any other request ID
		// is ignored.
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

		Button sms = (Button)this.mm.findWidget(getID("btn_sms"));
		sms.setOnClickListener(mClick);
		
		TextView text_content = (TextView) mm.findWidget(getID("text_content"));
		text_content.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				K.textSize);

		mEdit_myphone = (EditText) mm.findWidget(getID("edit_my_phone"));
		if (KUtils.isValidString(Sys.phoneID)) {
			mEdit_myphone.setText(Sys.phoneID);
		}
		// Bundle.getInt returns 0 when "event_id" is absent, and 0 matches no branch, so a task
		// without an event does nothing here.
		int event = mToken.task.getInt("event_id");
		onHandleEvent(event, mToken.task);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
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

			// The login branch uses this untrimmed text, so surrounding spaces fail the
			// KUtils.isNum check; the SMS branch re-reads and trims it.
			myphone = mEdit_myphone.getText().toString();
			if (v.getId() == getID("btn_login")) {
				if ("".equals(myphone)) {
					mm.showDialog("手机号码不能为空！");
				} else if (!KUtils.isNum(myphone)) {
					mm.showDialog("手机号码类型必须为数字！");
				} else {
					// The number is kept in Sys.phoneID, which this onBind reads, and under
					// "sys_key_phone_num", which KLoginHandler.onBind reads.
					Sys.phoneID = myphone;
					mm.setPreference("mf_system_data",
							"sys_key_phone_num", Sys.phoneID);
					int class_login_ani = mm
							.getResIdentifier("class_login_ani", "string");
					mm.send(class_login_ani);
					mm.close();
				}
			}else if(v.getId() == getID("btn_sms")){
				myphone = mEdit_myphone.getText().toString().trim();
				if ("".equals(myphone) || myphone == ""|| myphone==null||myphone.length()<0) {
					mm.showDialog("请输入手机号码！");
				} else {
				  // The static Request calls run in this order: register, add the number, tag the
				  // request with ID 222 so onHandleData can match the reply, pack, then start.
				  Request.requestRegister(mm, 1);
				  Request.addString(myphone, false);
				  Request.setRequestID(222);
				  Request.packGZIP((short) 5, (short) 2);
				  Request.startNetWork();
				}
			}
		}
	};
}
