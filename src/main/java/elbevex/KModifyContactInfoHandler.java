/*
 * Shows the user's contact name and mobile number and sends an edited pair back. onBind fills the
 * fields at once from the ContactInfo cache, and queries the server only when the cached name is
 * empty. onHandleData then either refills the fields from a query reply (7936) or reports the
 * outcome of a modify reply (7943).
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import common.ContactInfo;
import common.Req;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

import util.StringUtils;

/**
 * 修改联系方式
 */
public class KModifyContactInfoHandler extends KingHandler{

	private EditText txt_name = null; //姓名
	private EditText txt_phone = null; //手机号码
	private Button btn_submit = null;
	
	public KModifyContactInfoHandler(KFMinister.KToken token)
	{
		super(token);
	}

	@Override
	public void onRefreshUI() {
		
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
	public int getUIType() {
		return 1;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_modifycontactinfo_layout", "layout");
	}

	@Override
	public void onBind() {
		
		//1.先查询联系方式
		if(StringUtils.isEmpty(ContactInfo.xmqc))
			Req.reqContactInfo(mm);
		
		//2.赋值
		txt_name = (EditText) mm.findWidget(getID("txt_name"));
		txt_phone = (EditText) mm.findWidget(getID("txt_phone"));
		txt_name.setText(ContactInfo.xmqc);  //姓名
		txt_phone.setText(ContactInfo.sjhm); //手机号码
		
		//3.添加按钮事件
		btn_submit = (Button) mm.findWidget(getID("btn_onsubmit"));
		btn_submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view)
			{
				String name = txt_name.getText().toString();
				// The name is checked before the phone, so only the first missing value is
				// reported.
				if(StringUtils.isEmpty(name))
				{
					mm.showMessage(getString("msg_name"));
					return;
				}
				String phone = txt_phone.getText().toString();
				if(StringUtils.isEmpty(phone))
				{
					mm.showMessage(getString("msg_phone"));
					return;
				}
				
				// The ContactInfo statics take the new values before the request is sent, and they
				// stay changed even if the modify reply reports an error.
				ContactInfo.xmqc = name;
				ContactInfo.sjhm = phone;
				Req.modifyContactInfo(mm);
			}
			
		});
		
		
	}

	@Override
	public void onHandleEvent(int eventId, Bundle data) {
		switch(eventId)
		{
			// Event 23 logs out, then goes home from a trade page and otherwise calls
			// Sys.setTradeFalseLogo2.
			case 23:
				Sys.loginOut();
				if(mm.nowPageisTradePage())
				{
					mm.home();
				}else{
					Sys.setTradeFalseLogo2(mm);
				}
			break;
		}
	}

	@Override
	public void onHandleData(RequestInfo info) {
		if(info.requestID == 7936)
		{
			//查询当前联系方式
			Req.handleContactInfo(info);
			txt_name.setText(ContactInfo.xmqc);
			txt_phone.setText(ContactInfo.sjhm);
		}else if(info.requestID == 7943){
			//修改联系方式
			String msg = Req.handleModifyContactInfo(info);
            // A non-empty message from handleModifyContactInfo is shown as is, and an empty one is
            // treated as success.
            if(!StringUtils.isEmpty(msg))
                mm.showMessage(msg);
            else
            mm.showMessage(getString("modifycontactinfo_success"));
		}
	}

}
