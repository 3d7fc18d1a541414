/*
 * Opens a fund account with a chosen fund company. Company names and codes come from the task as
 * two parallel arrays, and onBind puts the names in a spinner. The submit button raises event 303,
 * which sends the code at the spinner position together with trade data from Sys as one DES-packed
 * request. onHandleData shows the reply's leading string.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;

public class KFundOpenAccountHandler extends KingHandler{

	String[] fundCompanys;
	String[] fundCompanycode;
	EditText fundAccount;
	Spinner spComs;

	public KFundOpenAccountHandler(KFMinister.KToken mt) {
		super(mt);
		
		// The arrays are parallel: index i of com_codes must be the code of name i. com_codes must
		// be at least as long as com_names, since the spinner position indexes both.
		fundCompanys = mt.task.getStringArray("com_names");
		fundCompanycode = mt.task.getStringArray("com_codes");
	}

	@Override
	public void onHandleEvent(int eventID, Bundle b) {
		switch (eventID) {
		case 303:
			String fundAccountStr =fundAccount.getText().toString();
			// spComs is only bound when the name list is non-empty, so there is nothing to
			// submit without companies.
			if (spComs == null) {
				break;
			}
			int index = spComs.getSelectedItemPosition();
			Request.requestRegister(mm, 8);
			String comCode  = fundCompanycode[index];
			String isfundaccount = "";
			// "0" marks an empty fund-account field and "1" a filled one; the account text itself
			// is sent either way, as the seventh element.
			if ("".equals(fundAccountStr)) {
				isfundaccount = "0";
			}else {
				isfundaccount = "1";
			}
			// The element order is the order the request carries, so adding or moving an element
			// changes the message. The trade account is sent both second and last.
			String data[] = new String[]{
						"Z",
						Sys.tradeAccount,
						comCode,		
						isfundaccount,  	
						Sys.tradePassword,
						Sys.tradeMark,
						fundAccountStr,
						Sys.deptID,
						Sys.tradeAccount
				};
			Request.addArray(data, 0, false);
			Request.setCmd(1);
			Request.packDES((short)2, (short)0x0064);
			Request.startNetWorkBg();
			mm.showProgressDialog("正在提交请求...请稍候!");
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
	
	@Override
	public void onHandleData(RequestInfo ri) {
		int index = 0;
		byte[] data = ri.revData;
		// Reads the string at offset 0, using the length that bytes2Stringlen reports.
		int outLen = KUtils.bytes2Stringlen(data, index);
		String outStr = KUtils.bytes2String(data, index, outLen);
		mm.showMessage(outStr);
	}
	
	@Override
	public int getUIType() {
		return 2031618;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_fund_openaccount", "layout");
	}

	@Override
	public void onBind() {
		mm.setTitle("基金开户");
		fundAccount = (EditText) mm.findWidget(getID("edit_fund_account"));
		Button subcomit = (Button) mm.findWidget(getID("btn_submit"));
		subcomit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHandleEvent(303, null);
			}
		});
		
		// With a null or empty name list no adapter is set and spComs stays null, which makes
		// event 303 do nothing.
		if (fundCompanys !=null && fundCompanys.length>0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, fundCompanys);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spComs = (Spinner) mm.findWidget(getID("SpinnerFundCom"));
			spComs.setAdapter(adapter);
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
