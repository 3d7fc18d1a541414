/*
 * Collects the user's own phone and a friend's phone and sends them as a GZIP-packed request. The
 * submit button raises event 303, which runs onSubcomit. The reply arrives in onHandleData, which
 * shows its leading string and clears the friend field for another entry. Sys.phoneID is shared:
 * it is saved on each sent request and prefills the own-phone field on bind.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;

public class KFriendHandler extends KingHandler{

	EditText editMyPhone;
	EditText editFriendPhone;

	public KFriendHandler(KFMinister.KToken mt) {
		super(mt);
		
	}
	
	@Override
	public void onHandleData(RequestInfo ri) {
		byte[] data = ri.revData;
		if (null != data) {
			int start = 0;
			// bytes2Stringlen gives the length of the string starting at offset start, which
			// bytes2String then reads.
			int len = KUtils.bytes2Stringlen(data, start);
			String outmsg = KUtils.bytes2String(data, start, len);
			start += len + 1;
			mm.showMessage(outmsg);
			editFriendPhone.setText("");
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle b) {
		switch (eventID) {
		case 303:
			onSubcomit();
			break;
		case 23:
		Sys.loginOut();
		if (mm.nowPageisTradePage())
		{
			mm.home();
		}else
		{
			Sys.setTradeFalseLogo2(mm);
		}
	break;
		}
	}
	
	private void onSubcomit() {
		// The request is registered before the inputs are checked. When either field is empty,
		// only a message is shown and nothing is added or sent.
		Request.requestRegister(mm, 16);
		String myphone = editMyPhone.getText().toString();
		String friendphone = editFriendPhone.getText().toString();
		if ("".equals(myphone) || "".equals(friendphone)) {
			mm.showMessage("输入不可为空！");
		}else {
			Request.addString(myphone, false);
			Request.addString(friendphone, false);
			Request.packGZIP((short)3, (short)0x000d);
			Sys.phoneID = myphone;
			Request.startNetWorkBg();
			mm.showProgressDialog("正在提交请求...请稍候!");
		}
	}

	@Override
	public int getUIType() {
		return 1;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_service_friend", "layout");
	}

	@Override
	public void onBind() {
		mm.setTitle(getString("title_vip_friend"));
		Button submit =(Button) mm.findWidget(getID("btn_submit"));
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHandleEvent(303, null);
			}
		});
		
		editMyPhone =(EditText) mm.findWidget(getID("edit_my_phone"));
		editFriendPhone =(EditText) mm.findWidget(getID("edit_friend_phone"));
		// Only saved numbers longer than ten characters are restored, so a shorter value leaves
		// the field empty.
		if(Sys.phoneID != null && Sys.phoneID.length() > 10 ){
			editMyPhone.setText(Sys.phoneID);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public void onRefreshUI() {
		
	}

}
