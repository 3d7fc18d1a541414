/*
 * Changes either the trade password (mode 0) or the phone login password (mode 1). onBind sets the
 * title, shows a type spinner when the update_password resource is 3, and routes the submit button
 * to event 303. onSubcomit checks the input against the password stored in Sys and sends a
 * DES-packed request in the background. onHandleData shows the reply, may store the new password,
 * and clears all three fields.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;

/**
 * 修改密码
 */
public class KPasswordHandler extends KingHandler{
	//密码输入框
	EditText editPasswordCurr,editPasswordNew,editPasswordConfirm;
		
	/**
	 * Set only when updatePassword is 3 in mode 0; code that reads the selection first checks this
	 * field or updatePassword.
	 */
	Spinner typeSpinner = null;
	
	/**
	 * Read from an integer dimen resource in mode 0; the value 3 enables the choice between trade
	 * and fund password.
	 */
	int updatePassword=0;
	int modeID;
	public KPasswordHandler(KFMinister.KToken token) {
		super(token);
		modeID = token.task.getInt("mode_id");
	}

	public static KPasswordHandler getKingPeople(KFMinister.KToken token) {
		return new KPasswordHandler(token);
	}
	
	@Override
	public int getUID() {
		return mm.getResIdentifier("user_password", "layout");
	}

	@Override
	public int getUIType() {
		return 1;
	}
	
	@Override
	public void onBind() {
		if(modeID == 0){
			updatePassword = mm.getRes().getInteger(mm.getResIdentifier("update_password", "dimen"));
			if(updatePassword == 3){
				// Index 0 is the trade password and 1 the fund password; the chosen index is sent
				// with the request.
				String[] types = new String[]{"交易密码","资金密码"};
				mm.setTitle(getString("string_update_password"));
				
				LinearLayout typeLayout = (LinearLayout) mm.findWidget(getID("password_types_layout"));
				typeLayout.setVisibility(View.VISIBLE);
				typeSpinner = (Spinner) mm.findWidget(getID("SpinnerType"));
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, types);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				typeSpinner.setAdapter(adapter);
			}else{
				mm.setTitle(getString("title_password_trade"));
			}
		}else if(modeID == 1) {
			mm.setTitle(getString("title_password_login"));
		}
		Button submit = (Button) mm.findWidget(getID("btn_submit"));
		// Routing the click through onHandleEvent means the button and event 303 share one submit
		// path.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送密码修改请求
				onHandleEvent(303, null);
			}
		});
		editPasswordCurr = (EditText) mm.findWidget(getID("edit_password_curr"));
		editPasswordNew = (EditText) mm.findWidget(getID("edit_password_new"));
		editPasswordConfirm = (EditText) mm.findWidget(getID("edit_password_confirm"));
	}
	
	@Override
	public void onHandleData(RequestInfo requestInfo) {
		// The reply starts with a string whose length bytes2Stringlen measures; pos then skips
		// that string and one more byte but is not read again.
		byte[] data = requestInfo.revData;
		int pos = 0;
		int len = KUtils.bytes2Stringlen(data, pos);
		String msg = KUtils.bytes2String(data, pos,len);
		pos += len + 1;
		
		if(modeID == 0){
			// Sys.tradePassword takes the new value only when the trade type was changed, or when
			// there is no type choice; it is set whatever text the reply holds.
			if(typeSpinner != null){
				int index = typeSpinner.getSelectedItemPosition();
				if(index == 0){
					Sys.tradePassword = editPasswordNew.getText().toString();
				}
			}else{
				Sys.tradePassword = editPasswordNew.getText().toString();
			}
			mm.showMessage(msg);
		}else{
			// "0" reports failure and any other text reports success, but the new password is
			// stored only when the reply is exactly "1".
			String s = "0".equals(msg) ? "修改失败！" : "修改成功！";
			if("1".equals(msg)){		
				Sys.phonePSW=editPasswordNew.getText().toString();
				// Kept both in Sys and under mf_system_data, so the saved value matches the
				// in-memory one.
				mm.setPreference("mf_system_data", "sys_key_phone_password",Sys.phonePSW);
			}
			mm.showMessage(s);
		}

		
		// All three fields are cleared after every reply, whether it reports success or failure.
		editPasswordCurr.setText("");
		editPasswordNew.setText("");
		editPasswordConfirm.setText("");
		editPasswordCurr.invalidate();
		editPasswordNew.invalidate();
		editPasswordConfirm.invalidate();
	}

	@Override
	public void onHandleEvent(int position, Bundle params) {
		if(position == 303) {
			//点击提交修改密码按钮
			onSubcomit();
		} else if(position == 23){
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);			
			}
		}
	}
	
	/**
	 * 点击提交
	 */
	private void onSubcomit() {
		//取出原密码、新密码、确认密码，进行验证
		String psw_curr= editPasswordCurr.getText().toString();
		String psw_new= editPasswordNew.getText().toString();
		String psw_confirm= editPasswordConfirm.getText().toString();
		
		// Index stays 0 without the spinner, so the current-password check always runs there;
		// choosing the fund password (index 1) skips that local check.
		int index = 0;
		if(updatePassword == 3){
			index = typeSpinner.getSelectedItemPosition();
		} 
		
		if("".equals(psw_curr) || "".equals(psw_new) || "".equals(psw_confirm)) {
			mm.showMessage("输入不可为空！");
		} else {
			if(!psw_new.equals(psw_confirm)) mm.showMessage("两次输入新密码不相同！");
			else {
				if(index == 0){
					String psw = modeID == 0 ? Sys.tradePassword : Sys.phonePSW;
					if(!psw.equals(psw_curr)){
						mm.showMessage("当前密码不正确，请重新输入！");
						return;
					}
				}
				// Six characters minimum; this check comes after the current-password check, so a
				// wrong current password is reported first.
				if(psw_new.length() < 6) {
					mm.showMessage("密码位数不够！(参考:6)");
				} else { 
					//发送修改密码请求
					int serverID;
					if(modeID == 0){
						serverID = 8;
					}else{
						serverID = 16;
					}
					
					Request.requestRegister(mm,serverID);
					if(modeID == 0){
						// Mode 0 sends a fixed "Z" followed by account fields from Sys; with the
						// type spinner the index string and cmd 1 are added before packing.
						Request.addArray(new String[]{"Z",Sys.tradeAccount,psw_curr,psw_new,Sys.tradeMark,Sys.deptID,Sys.customerID}, 0, false);
						if(updatePassword == 3){
							Request.addString(String.valueOf(index), false);
							Request.setCmd(1);
						}
						Request.packDES((short) 2,(short) 4900);
					}else{
						Request.addArray(new String[]{Sys.phoneID,psw_curr,psw_new}, 0, false);
						Request.packDES((short) 3, (short) 2);
					}
					// Sent in the background behind a progress dialog; the reply arrives in
					// onHandleData.
					Request.startNetWorkBg();
					mm.showProgressDialog("正在提交请求...请稍候!");
				}
			} 		
		} 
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
}
