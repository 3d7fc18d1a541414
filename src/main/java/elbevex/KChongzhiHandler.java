/*
 * Drives a recharge screen. onBind fills a spinner of recharge types, masks the bound account and
 * wires the OK and cancel buttons. OK runs onSubmit's checks on password and amount, then asks for
 * confirmation with event ids 19 and 20. onHandleEvent answers 19 by showing progress and calling
 * reqChongzhi, and the reply with request id 5908 reaches handleChongzhi, whose dialog carries
 * event 1000, which closes the page. Shared state lives in Sys: the bound account, the dept list
 * and id, and the hasNoMoney flag.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;

import telvitix.KDSRequest;
import telvitix.KDSResponse;

import system.Sys;

import util.StringUtils;

public class KChongzhiHandler extends KingHandler implements AdapterView.OnItemSelectedListener{

	protected int modeID;
	
	public static final String KEY_ACCOUNT = "KeyAccount";
	public static final String KEY_REMEMBER = "KeyRemember";
	public static final String KEY_DEPTINDEX = "KeyDeptIndex";
	public static final String KEY_ACCOUNTINDEX = "KeyAccountIndex";
	
	/**
	 * Builds a KTrdLoginHandler, not a KChongzhiHandler, from the given token.
	 */
	public static KTrdLoginHandler getKingPeople(KFMinister.KToken mt) {
		return new KTrdLoginHandler(mt);
	}
	
	public KChongzhiHandler(KFMinister.KToken mt) {
		super(mt);
		// Both values come from the task bundle in the token; the "go" value is stored for go() to
		// route on later.
		modeID = mt.task.getInt("mode_id");
		setRedirection(mt.task.getInt("go"));
	}
	
	@Override
	public void onHandleEvent(int eventID, Bundle b) {
		String msg = null;
		switch (eventID) {
		case 61:
			msg = "网速较慢,连接已超时！";
			mm.showMessage(msg);
			break;
		case 31:
		case 11:
			msg = b.getString("msg");
			if (StringUtils.isEmpty(msg)) {
				msg = "网络正忙,连接失败！";
			} else if (msg.equalsIgnoreCase("Socket is not connected")
					|| msg.indexOf("http://") != -1) {
				msg = "网络正忙,连接失败！";
			}
			mm.showMessage(msg);
			break;

		case 14:
		case 1000:
			mm.close();
			break;
		case 19:
			// Event 19 is the id passed as the confirm choice of the yes/no dialog in onBind, so
			// the request is sent only after the user confirms.
			mm.showProgressDialog("正在处理中...请稍候");
			reqChongzhi();
			break;
			
		case 23:
			// After logging out, a trade page returns home; any other page has its trade state
			// reset through Sys.setTradeFalseLogo2.
			Sys.loginOut();
			if (mm.nowPageisTradePage())
			{
				mm.home();
			}else
			{
				Sys.setTradeFalseLogo2(mm);
			}
			break;
			
			
		default:
			break;
		}
	}
	

	String[] accountIDs;
	Button btn_cancel,btn_ok;
	EditText edt_password,edt_money;
	Spinner spinnerCZFS;
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
		
		 // Both branches match the spinner by resource id. The account branch copies the selected
		 // recharge type into the label and into the hint of the account field.
		 if (parent.getId()==getID("Spinner_Account")) {
			 
			 TextView ac_name = (TextView) mm.findWidget(getID("text_ac_name"));
			 ac_name.setText(spinnerCZFS.getSelectedItem().toString()+"：");
			 ac_name.invalidate();
			 
			 EditText ac_money=(EditText) mm.findWidget(getID("edit_account"));
			 ac_money.setHint(getString("hint_please_input")+spinnerCZFS.getSelectedItem().toString());
			 ac_money.invalidate();
		} 
		 else if (parent.getId()==getID("Spinner_dept")) {
			if (Sys.detpList!=null) {
				// Row 1 of Sys.detpList holds ids in the same order as the spinner items, so the
				// position picks the dept id directly.
				Sys.deptID = Sys.detpList[1][position];
			}
		} 
	}
	


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public int getUIType() {
		return 3932161;
	}

	@Override
	public int getUID() {
		
		return mm.getResIdentifier("user_chongzhi", "layout");
	}

	@Override
	public void onBind() {
		mm.setTitle(getString("txt_title_zhcz"));
		String[] from = getStringArray("ChongzhiMenuList");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(),android.R.layout.simple_spinner_item, from);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		
		spinnerCZFS = (Spinner) mm.findWidget(getID("Spinner_chongzhi"));
		spinnerCZFS.setAdapter(adapter);
		spinnerCZFS.setOnItemSelectedListener(this);
		
		EditText ac =(EditText) mm.findWidget(getID("edit_account"));
		// Shows eight asterisks followed by the account from index 8 on, so "1234567890" becomes
		// "********90". bindAccount must be non-null and at least eight characters long, or
		// substring throws.
		ac.setText(String.format("********%s", Sys.bindAccount.substring(8)));
		edt_password=(EditText) mm.findWidget(getID("edit_psw"));
		edt_money=(EditText) mm.findWidget(getID("edit_price"));
		btn_ok=(Button) mm.findWidget(getID("btn_ok"));
		btn_cancel=(Button) mm.findWidget(getID("btn_cancel"));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onSubmit()){
					// Event 19 triggers the request in onHandleEvent. Event 20 has no case there
					// and does nothing in this handler.
					mm.showYesNoDialog("保证金充值提示",String.format("充值后金股信账户余额将无法退还。您确定充值使用费%s元吗？",edt_money.getText().toString()),"确定","取消",19,20);
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mm.close();
			}
		});

	}
	private int redirection;
	
	public void setRedirection(int dirId) {
		redirection = dirId;
	}
	
	/**
	 * Each case opens a list page by its type code and, except for 25 and 41, closes this one.
	 * Case 41 copies the trade account and password before calling Sys.loginOut, so they can be
	 * passed to the account page.
	 */
	public void go() {
		switch (redirection) {
		case 0:
			KTool.showList(getString("title_trade"), null, null, null, null, 5, mm);
			mm.close();
			break;
		case 3:
			KTool.showList(getString("title_fund"), null, null, null, null, 6, mm);
			mm.close();
			break;
		case 4:
			// bank info not loaded yet: request it first
			if (Sys.bankInfo == null) {
				// When bank info is missing, a resource flag chooses the request. It sends 7909
				// with account, password, dept and customer id, or 4500 with account and password
				// only. The break keeps this page open while the request runs.
				int bankInfoStatus = mm.getRes().getInteger(mm.getResIdentifier("transfer_bank_info_status", "dimen"));
				Request.requestRegister(mm, 8);
				if (bankInfoStatus == 0) {
					Request.setRequestID(7909);
					Request.setCmd(1);
					Request.addArray(new String[]{Sys.tradeAccount, Sys.tradePassword, Sys.deptID, Sys.customerID}, 0, false);
					Request.packDES((short)2, (short)7909);
				}else
				{
					Request.setRequestID(4500);
					Request.addArray(new String[]{Sys.tradeAccount, Sys.tradePassword}, 0, false);
					Request.packDES((short)2, (short)4500);
				}
				Request.startNetWorkBg();
				mm.showProgressDialog("正在获取银行信息...请稍候!");
				break;
			}
			KTool.showList(getString("title_transfer"), null, null, null, null, 8, mm);
			mm.close();
			break;
		case 12:
			String tradeTitle = mm.getRes().getString(mm.getResIdentifier("title_trade", "string"));
			KTool.showList(tradeTitle, null, null, null, null, 5, mm);
			mm.close();
			break;
		case 25:
			Sys.zxTradeAccount = Sys.tradeAccount;
			KTool.showNewList(getString("title_viewpoint"), null, null, null, null, null, Sys.zxTradeAccount, 25, mm);
			break;
		case 41:
			String[] bindAccounts = new String[]{Sys.tradeAccount, Sys.tradePassword};
			Sys.loginOut();
			KTool.showList(getString("txt_title_zhgl"), bindAccounts, null, null, "1", 41, mm);
			break;
		default:
			break;
		}
	}
	
	protected boolean onSubmit() {
		boolean isRight = false;
		String edt_password_info = edt_password.getText().toString();
		if (StringUtils.isEmpty(edt_password_info)) {
			mm.showMessage(String.format("请输入%s", getString("txt_zjmm")));
			return isRight;
		}
		String edt_money_info = edt_money.getText().toString();
		if (StringUtils.isEmpty(edt_money_info)) {
			mm.showMessage(String.format("%s不能为空", getString("txt_czje")));
			return isRight;
		}
		           
		// A failed parse leaves money at 0, so non-numeric text such as "abc" gets the same
		// must-be-greater-than-0 message as "0" or "-5".
		float money=0.00f;
		try {
			money = Float.parseFloat(edt_money_info);
		} catch (Exception e) {
		}
		if (money <= 0) {
			mm.showMessage(String.format("%s必须大于0", getString("txt_czje")));
			return isRight;
		}
		isRight = true;
		return isRight;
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
	public void onHandleData(RequestInfo ri) {
		switch (ri.requestID) {
		case 5908:
			handleChongzhi(ri);
			break;
		}
	}

	@Override
	public void onRefreshUI() {
		
	}
	
	protected void reqChongzhi() {
		String psw = edt_password.getText().toString();
		String money = edt_money.getText().toString();
		KDSRequest.reqAccountChongzhi(mm, psw, money);
	}
	
	protected void handleChongzhi(RequestInfo ri) {
		String outmsg = KDSResponse.handleChongzhi(ri);
		String msg1 = outmsg;
		// Any non-empty reply text is replaced by a fixed success message, while an empty reply
		// goes to the dialog unchanged. Sys.hasNoMoney is cleared either way, and dialog event
		// 1000 closes the page.
		if (!StringUtils.isEmpty(outmsg)) {
			msg1 = "充值成功";
		}
		Sys.hasNoMoney = false;
		mm.showDialog(msg1,1000);
	}
	
	
}
