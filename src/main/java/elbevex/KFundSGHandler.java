/*
 * Drives a fund subscription screen: a fund code, a read-only fund summary and an amount, followed
 * by a confirmation and submission. Once a 6-character code is entered, or one comes with the
 * token, event 2 requests fund info, and a reply with requestID 255 fills the name, net value,
 * available money and fund account. The submit button raises event 303, which validates the code
 * and amount, builds reqBody and shows a confirmation; "确定" raises event 19, which sends reqBody.
 * Other replies carry a text and an opCode: a non-"0" opCode rebuilds the body with it and asks
 * for confirmation again, while "0" shows the text and clears the form.
 */
package elbevex;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import mf.KFMinister;
import mf.KingHandler;

import network.KCodeEngine;
import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KFundSGHandler extends KingHandler {

	public static KFundSGHandler getKingPeople(KFMinister.KToken token) {
		return new KFundSGHandler(token);
	}

	protected EditText input;
	protected EditText editFundName;
	protected EditText editFundNetValue;
	protected EditText editAvMoney;
	protected TextView editBuyMoney;

	protected String opCode = "0";
	/**
	 * Taken from the token's "code" entry and possibly null; setDataEmpty sets it back to null.
	 */
	protected String fCode;

	protected String[] reqBody;
	protected Spinner spChargeMode;
	protected String chargemode;
	protected String fundAccount;
	protected LinearLayout layoutChargeMode;

	public KFundSGHandler(KFMinister.KToken token) {
		super(token);
		fCode =  token.task.getString("code");
	}

	@Override
	public void onHandleData(RequestInfo ri) {
		if (ri.requestID == 255) {
			// Fields 1, 2 and 4 fill the name, net value and available money; field 3 is the fund
			// account, and an empty value is shown as "默认".
			String[] fundinfo = KTool.parserFundInfo(ri.revData);
			editFundName.setText(fundinfo[1]);
			editFundNetValue.setText(fundinfo[2]);
			editAvMoney.setText(fundinfo[4]);
			fundAccount = fundinfo[3];
			if("".equals(fundAccount)){
				fundAccount = "默认";
			}
			layoutChargeMode.setVisibility(View.GONE);

		} else {
			Response response = new Response(ri.revData);
			final String revText = response.getUnicodeString();
			// The server's opCode is kept so that buildReqBody puts it into the next request; any
			// value other than "0" means another confirmation round through event 19.
			opCode = response.getString();
			if (!opCode.equalsIgnoreCase("0")) {
				buildReqBody();
				mm.showYesNoDialog("基金交易确认", revText, "确定", "取消", 19,
						20);
			} else {
				mm.showMessage(revText);
				setDataEmpty();
			}
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		Log.e("::::onHandleEvent-eventID", String.format(":::[%s]", eventID));
		// Read from a dimen resource on every event; only the value 1 enables the account-opening
		// offer for events 31/11 and 17.
		int isFundOpenAnAccount = mm.getRes().getInteger(mm.getResIdentifier("isFundOpenAnAccount","dimen"));
		if (eventID == 2) {
			KTool.reqFundInfo(1, 130, input.getText().toString(), mm);
		} else if (eventID == 303) {
			// fundAccount stays null until a fund-info reply arrives, so the confirmation text
			// falls back to "默认".
			if(fundAccount == null){
				fundAccount = "默认";
			}
			final String code = input.getText().toString();

			//检查基金代码
			if (!KUtils.isValidString(code)) {
				mm.showMessage("基金代码不可为空！");
				return;
			}
			// The code must be exactly 6 characters, e.g. "000001"; "00001" is rejected.
			if(code.length()!=6)
			{
				mm.showMessage("请输入正确的基金代码！");
				return;
			}

			//检查申购金额
			String submitPrice = editBuyMoney.getText().toString();
			if(StringUtils.isEmpty(submitPrice))
			{
				mm.showMessage("请输入申购金额！");
				return;
			}
			if(submitPrice.indexOf(" ")!=-1)
			{
				mm.showMessage("申购金额中不能有空格！");
				return;
			}

			//格式化金额
			if(submitPrice.indexOf(".")==-1)//整数形式
			{
				submitPrice += ".000";
			}
			else {
				if(submitPrice.substring(submitPrice.length()-1,submitPrice.length()).equalsIgnoreCase(".")//结尾.
						|| submitPrice.substring(0,1).equalsIgnoreCase("."))//开头.
				{
					mm.showMessage("申购金额输入格式错误！");
					return;
				}

				String mSPrice = submitPrice.substring(submitPrice.indexOf(".")+1,submitPrice.length());
				if(StringUtils.isEmpty(mSPrice))
				{
					submitPrice = submitPrice + "000";
				}
				else{
					int len = mSPrice.length();
					if(len==1)
					{
						submitPrice+="00";
					}
					else if(len==2)
					{
						submitPrice+="0";
					}
				}
			}

			// Reset so that a fresh submission does not carry an opCode left over from an earlier
			// server reply.
			opCode = "0";
			buildReqBody();
			showConfirmDiolog();
		} else if (eventID == 19) {
			onSubcomit();
		} else if (eventID == 31 || eventID == 11) {
			// The error text comes from the event bundle and the error number from
			// KCodeEngine.wErrorNo; the form is cleared before any dialog appears.
			String errorMsg = data.getString("msg");
			short errorNo = KCodeEngine.wErrorNo;
			Log.e("::::errorNo,isFundOpenAnAccount",
					String.format(":::[%s]-[%s]", errorNo,
							isFundOpenAnAccount));
			setDataEmpty();
			if (isFundOpenAnAccount == 1) {
				// Only these two error numbers, with the resource flag set to 1, offer to open an
				// account ("是" raises 17, "否" raises 18); all other cases show the plain error.
				if (errorNo == 6867 || errorNo == 6861) {
					mm.showYesNoDialog("温馨提示",
							"您还未开通此基金公司账户，暂时不能进行此项操作，是否开户？",
							"是", "否", 17,
							18);
				} else {
					mm.showDialog(errorMsg);
				}

			} else {
				mm.showDialog(errorMsg);
			}

		} else if (eventID == 17) {
			Log.e("::::EVENT_YES", String.format("::::[%s]", true));

			if (isFundOpenAnAccount == 1) {
				// Opens the page named by class_KFundRiskAndTestingHandler with
				// isFundCompanyAccount = 1 and closes this one.
				Bundle extras = mm
						.getDefaultExtras(mm.getResIdentifier(
                                                        "class_KFundRiskAndTestingHandler",
                                                        "string"));
				extras.putInt("isFundCompanyAccount", 1);
				mm.send(extras);
				mm.close();
			}
		}else if (eventID == 18) {
			setDataEmpty();
			
		}else if(eventID == 23){
			Sys.loginOut();
			if(mm.nowPageisTradePage()){//当前页面是交易页面，就home
				mm.home();
		    }else{
		    	Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	protected void setDataEmpty() {
		// Clearing input also triggers its watcher, but the empty code is not 6 characters long,
		// so no new fund-info request is sent.
		fCode = null;
		input.setText("");
		editFundName.setText("");
		editFundNetValue.setText("");
		editAvMoney.setText("");
		editBuyMoney.setText("");

	}

	protected void buildReqBody() {
		// The request is 12 strings in this fixed order; an empty amount is sent as "0", and the
		// book date is today in yyyyMMdd form, e.g. "20240105".
		String tag = "Z";
		// 取出账号密码
		String acount = Sys.tradeAccount;
        String password = Sys.tradePassword;

		String moneyCode = "0";
		String num = "0";
		String addr = Sys.tradeMark;
		String fundcode = input.getText().toString().trim();
		String sum = editBuyMoney.getText().toString();
		if(StringUtils.isEmpty(sum)){
			sum = "0";
		}
		String tradeType = "JJSG";
		// The spinner position is clamped into the range of Sys.fundChargeMode[0]; e.g. position 4
		// with 3 modes gives index 2. When this check is false, chargemode keeps its earlier
		// value, which may be null.
		if (KTool.validateFundChargeMode()) {
            int i = 0;
			if (spChargeMode != null) {
				i = spChargeMode.getSelectedItemPosition();
            }
			if (i < 0 ) {
				i = 0;
            } else if (i > Sys.fundChargeMode[0].length - 1) {
                i = Sys.fundChargeMode[0].length - 1;
            }
			chargemode = Sys.fundChargeMode[0][i];
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String bookdate = sdf.format(new Date());
		Log.e("::::chargemode,opCode",
				String.format(":::[%s]-[%s]", chargemode, opCode));
		reqBody = new String[] { tag, acount, fundcode, password, moneyCode,
				num, sum, tradeType, bookdate, addr,
				opCode, chargemode };
		// The form is cleared only after the values have been copied into reqBody, so the request
		// still carries them.
		if (!opCode.equalsIgnoreCase("0")
				&& !opCode.equalsIgnoreCase("200")) {
			setDataEmpty();
		}
	}

	protected void onSubcomit() {
		// Sends the reqBody built earlier, packed with DES (2, 130) and started in the background,
		// and shows a progress dialog while it runs.
		Request.requestRegister(mm, 8);
		Request.addArray(reqBody, 0, false);
		Request.setCmd(1);
		Request.packDES((short) 2, (short) 130);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在提交请求...请稍候!");
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_fund_sg", "layout");
	}

	@Override
	public int getUIType() {
		return 1966081;
	}

	@Override
	public void onBind() {
		// The title shows the code only when it is exactly 6 digits.
		if (StringUtils.isEmpty(fCode) || !KUtils.isNum(fCode) || fCode.length() != 6) {
			mm.setTitle("基金申购" );
		}else{
			mm.setTitle("基金申购-" + fCode);
		}
		
		editFundName = (EditText) mm.findWidget(getID("edit_fund_name"));
		editFundNetValue = (EditText) mm.findWidget(getID("edit_netvalue"));
		editAvMoney = (EditText) mm.findWidget(getID("edit_avmoney"));
		editBuyMoney = (EditText) mm.findWidget(getID("edit_buyBmoney"));
		editBuyMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				//只能输入3位小数
		    	String etWTPriceText = editBuyMoney.getText().toString().trim();
		        // Keeps at most three decimals: "12.3456" becomes "12.345". That setText fires the
		        // watcher again, and the value now takes the length-filter branch.
		        if (etWTPriceText.indexOf(".") != -1) {
		            String[] priceSplit = etWTPriceText.split("\\.");
		            if (priceSplit.length > 1) {
		                if (priceSplit[1].length() > 3) {
		                    editBuyMoney
		                            .setText(
		                                    priceSplit[0]
		                                            + "."
		                                            + priceSplit[1].substring(
		                                                    0, 3));

		                }
		                else {
		                	editBuyMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });//设置最大长度
		                }
		            }
		            else {
		            	editBuyMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });//设置最大长度
		            }
		        } else {
		        	editBuyMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });//设置最大长度
		        }
			}
			
		});
		
		layoutChargeMode = (LinearLayout) mm
				.findWidget(getID("place_fund_chargemode"));
		spChargeMode = (Spinner) mm.findWidget(getID("SpinnerChargeMode"));
		input = (EditText) mm.findWidget(getID("edit_fundcode"));
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Every change refreshes the last trade time; a code of exactly 6 characters
				// requests the fund info at once.
				Sys.updateLastTradeTime();
				String code = input.getText().toString();
				if (code != null && code.length() == 6) {
					onHandleEvent(2, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});

		Button submit = (Button) mm.findWidget(getID("btn_submit"));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onHandleEvent(303, null);
			}
		});
        // A preset code from the token is shown and its fund info is requested right away.
        if (fCode != null) {
            input.setText(fCode);
            onHandleEvent(2, null);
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
	
	
	/**
	 * 提交订单确认提示框
	 */
	protected void showConfirmDiolog(){
		// Formats the amount in the same way as event 303, builds the summary text and asks "确定"
		// (event 19) or "取消" (event 20).
		String submitPrice = editBuyMoney.getText().toString();
		//格式化金额
		if(submitPrice.indexOf(".")==-1)//整数形式
		{
			submitPrice += ".000";
		}
		else {
			String mSPrice = submitPrice.substring(submitPrice.indexOf(".")+1,submitPrice.length());
			if(StringUtils.isEmpty(mSPrice))
			{
				submitPrice = submitPrice + "000";
			}
			else{
				int len = mSPrice.length();
				if(len==1)
				{
					submitPrice+="00";
				}
				else if(len==2)
				{
					submitPrice+="0";
				}
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("操作类型：基金申购").append("\n基金代码：")
		.append(input.getText().toString())
		.append("\n基金名称：").append(editFundName.getText().toString())
		.append("\n申购金额：")
		.append(submitPrice);
		sb.append("\n基金账户：").append(fundAccount);
		
	
		// The confirmation for a fresh order must go out with opCode "0", whatever an earlier
		// reply set.
		opCode = "0";
		mm.showYesNoDialog("基金交易确认", sb.toString(), "确定", "取消",19,20);
	}
	
}
