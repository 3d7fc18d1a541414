/*
 * Drives a fund subscription screen: onBind wires the fund-code field, the amount field and the
 * submit button, and a six-character code fires event 2 to request fund details, which come back
 * in onHandleData under request id 255 and fill the name, net value and available balance fields.
 * Submit runs event 303, which checks the code and amount, builds reqBody from the shared Sys
 * trade fields and shows a summary through showConfirmDiolog; confirm id 19 then sends reqBody via
 * onSubcomit. Any other reply is read as a message plus a status: a status other than "0" rebuilds
 * reqBody with that status as opCode and asks again, while "0" shows the message and clears the
 * form. Events 31 and 11 clear the form and, when the isFundOpenAnAccount resource is 1 and the
 * error number is 6867 or 6861, offer account opening through ids 17 and 18.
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

public class KFundRGHandler extends KingHandler {

	public static KFundRGHandler getKingPeople(KFMinister.KToken k) {
		return new KFundRGHandler(k);
	}

	public KFundRGHandler(KFMinister.KToken k) {
		super(k);
		// The task's code sets the title in onBind and is put into the fund-code field at the end
		// of it.
		inputFundCode = k.task.getString("code");
	}

	protected EditText input, editFundName, editFundNetValue, editAvMoney, editBuyMoney;

	protected LinearLayout layoutChargeMode;
	protected Spinner spChargeMode;

	/**
	 * opCode starts as "0" for a first submission; a reply with another status replaces it, so the
	 * next reqBody carries that status.
	 */
	protected String inputFundCode, opCode = "0", chargemode = "";

	/** 基金账户 */
	protected String fundAccount;

	/**
	 * Twelve strings in the order buildReqBody sets them; onSubcomit sends whatever was built
	 * last, so it must be built before id 19 is confirmed.
	 */
	protected String[] reqBody;

	public void onHandleData(RequestInfo head) {

		if (head.requestID == 255) {
			String str[] = KTool.parserFundInfo(head.revData);

			editFundName.setText(str[1]);// 基金名称
			editFundNetValue.setText(str[2]);// 基金净值
			editAvMoney.setText(str[4]);// 可用余额
			// Index 3 is the fund account; an empty value is replaced by the default label shown
			// in the confirmation text.
			fundAccount = str[3];
			if ("".equals(fundAccount)) {
				fundAccount = "默认";
			}
			// The charge-mode row is hidden after each fund-info reply, yet buildReqBody still
			// reads the spinner position when KTool.validateFundChargeMode() is true.
			layoutChargeMode.setVisibility(View.GONE);

		} else {
			Response resp = new Response(head.revData);
			// The reply holds a message string followed by a status string, read in that order
			// from one Response.
			String msg = resp.getUnicodeString();
			String status = resp.getString();
			Log.e("::::status", String.format(":::[%s]", status));
			opCode = status;
			if (!opCode.equalsIgnoreCase("0")) {// 需要确认
				// Rebuilt before the dialog so the resent body carries the reply's status in
				// opCode; for a status other than "0" or "200" this also clears the form.
				buildReqBody();
				mm.showYesNoDialog("基金交易确认", msg, "确定", "取消", 19, 20);

			} else {
				mm.showMessage(msg);
				setDataEmpty();

			}

		}
	}

	public void onHandleEvent(int event_id, Bundle param) {
		Log.e("::::onHandleEvent-eventID", String.format(":::[%s]", event_id));
		// Read on each event so the error branch and the account-opening branch (17) see the same
		// value; 1 turns on the open-account prompt.
		int isFundOpenAnAccount = mm.getRes().getInteger(mm.getResIdentifier("isFundOpenAnAccount", "dimen"));
		
		if (event_id == 2) {
			// 获取基金信息
			KTool.reqFundInfo(1, 130, input.getText().toString().trim(), mm);

		} else if (event_id == 303) {
			// A null account means no fund-info reply has arrived yet, so the confirmation shows
			// the default label.
			if (fundAccount == null)
				fundAccount = "默认";
			String code = input.getText().toString();
			if (!KUtils.isValidString(code)) {
				mm.showMessage("基金代码不可为空！");

			} else if (code.length() != 6) {
				mm.showMessage("请输入正确的基金代码！");

			} else {
				String submitPrice = editBuyMoney.getText().toString();
				if (StringUtils.isEmpty(submitPrice)) {
					mm.showMessage("请输入认购金额！");
				} else if (submitPrice.indexOf(" ") != -1) {
					mm.showMessage("认购金额中不能有空格！");
				} else {
					// Checks and pads the amount to three decimals: "100" becomes "100.000",
					// "100.5" becomes "100.500", "100.25" becomes "100.250"; a leading or trailing
					// point, as in ".5" or "5.", is rejected.
					if (submitPrice.indexOf(".") == -1) {
						submitPrice = submitPrice + ".000";
					} else {
						// 如果是最后一位或第一位是小数点的，就提示有误
						if (submitPrice.substring(submitPrice.length() - 1, submitPrice.length()).equalsIgnoreCase(".")
								|| submitPrice.substring(0, 1).equalsIgnoreCase(".")) {
							mm.showMessage("认购金额输入格式错误！");
							return;
						}
						String mSPrice = submitPrice.substring(submitPrice.indexOf(".") + 1, submitPrice.length());
						if (!StringUtils.isEmpty(mSPrice)) {
							int len = mSPrice.length();
							if (len == 1) {
								submitPrice = submitPrice + "00";
							} else if (len == 2) {
								submitPrice = submitPrice + "0";
							}
						} else {
							submitPrice = submitPrice + "000";
						}
					}
					// Reset so a new submission does not carry a status from an earlier reply.
					opCode = "0";
					buildReqBody();
					showConfirmDiolog();
				}
			}
		} else if (event_id == 19) {
			// 19 is the confirm id of both confirmation dialogs, so it sends the reqBody built
			// last.
			onSubcomit();

		} else if (event_id == 17) {
			 Log.e("::::EVENT_YES", String.format("::::[%s]", true));
			 // Only with the resource at 1 does confirming the prompt build extras for the class
			 // named by class_KFundRiskAndTestingHandler, mark isFundCompanyAccount as 1, send
			 // them and close this handler; otherwise id 17 does nothing.
			 if(isFundOpenAnAccount==1)
			{// 如果是一账通
				Bundle bd = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler","string"));
				bd.putInt("isFundCompanyAccount", 1);
				mm.send(bd);
				mm.close();
			}

		} else if (event_id == 18) {
			setDataEmpty();

		} else if (event_id == 31 || event_id == 11) {
			
			// param must be non-null here; the error number is read from the shared
			// KCodeEngine.wErrorNo, not from the Bundle.
			String errorMsg = param.getString("msg");
			short errorNo = KCodeEngine.wErrorNo;
			Log.e("::::errorNo,isFundOpenAnAccount", String.format(":::[%s]-[%s]", errorNo, isFundOpenAnAccount));
			setDataEmpty();
		    if(isFundOpenAnAccount==1)
			{
				// Error numbers 6867 and 6861 lead to the open-account prompt (17 yes, 18 no,
				// which clears the form); any other error only shows the message.
				if (errorNo == 6867 || errorNo == 6861) {// 如果未开户，就提示去开户，否则只显示后台返回信息 
					 mm.showYesNoDialog(
					 "温馨提示", "您还未开通此基金公司账户，暂时不能进行此项操作，是否开户？", "是", "否",
					 17, 18);
				} else {
					mm.showDialog(errorMsg);
				}

			}else {
				 mm.showDialog(errorMsg);
				
			}
		
		} else if (event_id == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}

	}

	/** 清空 */
	protected void setDataEmpty() {
		// The stored task code is cleared too, and setting the code field to "" fires its watcher
		// with length 0, so no fund-info request follows.
		inputFundCode = null;
		input.setText("");// 输入的基金代码
		editFundName.setText("");// 基金名称
		editFundNetValue.setText("");// 基金净值
		editAvMoney.setText("");// 可用余额
		editBuyMoney.setText(""); // 认购金额
	}

	/**
	 * Collects the twelve request fields; sum is taken from the field as typed, without the
	 * padding done under event 303, and an empty one is sent as "0".
	 */
	protected void buildReqBody() {
		String tag = "Z";// 账户账户类别
		String acount = Sys.tradeAccount;// 账户账号
		String password = Sys.tradePassword;// 交易密码
		String moneyCode = "0";// 资金方式
		String num = "0";// 赎回份数
		String addr = Sys.tradeMark;
		String fundcode = input.getText().toString().trim();// 基金代码
		String sum = editBuyMoney.getText().toString();// 认购金额
		if (StringUtils.isEmpty(sum)) {
			sum = "0";
		}
		String tradeType = "JJRG";// 交易类型 基金认购

		/** 判断是否有收费方式 */
		if (KTool.validateFundChargeMode()) {
			int i = 0;
			if (spChargeMode != null) {
				i = spChargeMode.getSelectedItemPosition();
			}
			// Clamps the spinner position into the first row of Sys.fundChargeMode: with three
			// modes a position of 5 becomes 2, and -1 (nothing selected) becomes 0.
			if (i < 0) {
				i = 0;

			} else if (i > Sys.fundChargeMode[0].length - 1) {
				i = Sys.fundChargeMode[0].length - 1;
			}
			chargemode = Sys.fundChargeMode[0][i];
		}
		/** 操作日期 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Today's local date as eight yyyyMMdd digits.
		String bookdate = sdf.format(new Date());

		Log.e("::::chargemode,opCode", String.format(":::[%s]-[%s]", chargemode, opCode));
		reqBody = new String[] { tag, acount, fundcode, password, moneyCode, num, sum, tradeType, bookdate, addr,
				opCode, chargemode };
		// A status other than "0" or "200" clears the form, but only after reqBody has been filled
		// from the fields.
		if (!opCode.equalsIgnoreCase("0") && !opCode.equalsIgnoreCase("200")) {
			setDataEmpty();
		}

	}

	/** 提交数据 */
	protected void onSubcomit() {
		// Request is used through static calls in this order: register, set command, add reqBody,
		// pack with (2, 130), start; 130 is also the number passed to KTool.reqFundInfo on this
		// screen.
		Request.requestRegister(mm, 8);
		Request.setCmd(1);
		Request.addArray(reqBody, 0, false);

		Request.packDES((short) 2, (short) 130);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在提交请求...请稍候!");
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_fund_rg", "layout");
	}

	@Override
	public int getUIType() {
		return 1966081;
	}

	@Override
	public void onBind() {

		// The code goes into the title only when it is non-empty, numeric and six characters long.
		if (!StringUtils.isEmpty(inputFundCode) && KUtils.isNum(inputFundCode) && inputFundCode.length() == 6) {
			mm.setTitle("基金认购-" + inputFundCode);
		} else {
			mm.setTitle("基金认购");
		}
		Button submit = (Button) mm.findWidget(getID("btn_submit"));
		submit.setOnClickListener(new View.OnClickListener() {
			// 基金认购方法
			@Override
			public void onClick(View v) {
				// Runs the event 303 path with a null Bundle; that branch never reads param.
				onHandleEvent(303, null);
			}
		});

		input = (EditText) mm.findWidget(getID("edit_fundcode"));

		editFundName = (EditText) mm.findWidget(getID("edit_fund_name"));
		editFundNetValue = (EditText) mm.findWidget(getID("edit_netvalue"));
		editAvMoney = (EditText) mm.findWidget(getID("edit_avmoney"));
		editBuyMoney = (EditText) mm.findWidget(getID("edit_buyAmoney"));

		/*
		 * 用户输入数字的限制
		 */
		editBuyMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most three decimals: "12.3456" is rewritten to "12.345"; that setText
				// re-enters this watcher, which then finds three digits and only resets the
				// 100-character length filter.
				String etWTPriceText = editBuyMoney.getText().toString().trim();

				if (etWTPriceText.indexOf(".") != -1) {
					String[] priceSplit = etWTPriceText.split("\\.");
					if (priceSplit.length > 1) {
						if (priceSplit[1].length() > 3) {
							editBuyMoney.setText(priceSplit[0] + "." + priceSplit[1].substring(0, 3));
						} else {
							editBuyMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
						}
					} else {
						editBuyMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
					}
				} else {
					editBuyMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
				}
			}
		});

		layoutChargeMode = (LinearLayout) mm.findWidget(getID("place_fund_chargemode"));
		spChargeMode = (Spinner) mm.findWidget(getID("SpinnerChargeMode"));
       
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Sys.updateLastTradeTime();
				Sys.updateLastTradeTime();
				String code = input.getText().toString();
				// A six-character code requests fund info through event 2, whether typed or set by
				// the prefill below.
				if (code != null && code.length() == 6) {
					onHandleEvent(2, null);
				}
			}
		});
		
		
		
		// Set after both watchers exist, so a six-character prefilled code at once requests fund
		// info.
		if (inputFundCode != null)
			input.setText(inputFundCode);
	} 

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRefreshUI() {
	}

	/** 基金买入弹出确定框 */
	protected void showConfirmDiolog() {
		// Pads the amount for display the same way as event 303: "8" shows as "8.000" and "8.12"
		// as "8.120".
		StringBuffer sb = new StringBuffer();
		// 金额补足三位小数
		String submitPrice = editBuyMoney.getText().toString();
		if (submitPrice.indexOf(".") == -1) {
			submitPrice = submitPrice + ".000";
		} else {
			String mSPrice = submitPrice.substring(submitPrice.indexOf(".") + 1, submitPrice.length());
			if (!StringUtils.isEmpty(mSPrice)) {
				int len = mSPrice.length();
				if (len == 1) {
					submitPrice = submitPrice + "00";
				} else if (len == 2) {
					submitPrice = submitPrice + "0";
				}
			} else {
				submitPrice = submitPrice + "000";
			}
		}
		sb.append("操作类型：基金认购").append("\n基金代码：").append(input.getText().toString()).append("\n基金名称：")
				.append(editFundName.getText().toString()).append("\n认购金额：").append(submitPrice);
		sb.append("\n基金账户：").append(fundAccount);
		// reqBody is already built, so this reset only affects the next buildReqBody call.
		opCode = "0";
		mm.showYesNoDialog("基金交易确认", sb.toString(), "确定", "取消", 19, 20);
	}
}
