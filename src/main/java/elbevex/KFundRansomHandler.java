/*
 * Drives a fund redemption screen shaped like the subscription one: onBind wires the fund-code,
 * share-count and submit widgets, a six-character code fires event 2 to request fund details with
 * number 140, and the request-id 255 reply fills name, net value, available money and available
 * shares. Submit (event 303) checks the code, builds a thirteen-field reqBody and shows a summary
 * whose confirm id 17 sends it through onSubcomit. Any other reply is read as one length-prefixed
 * string, shown, and followed by clearing the form. Event 31 shows the error message or, when the
 * isFundOpenAnAccount resource is 1 and the error number is 6867 or 6861, offers account opening
 * through id 8.
 */
package elbevex;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import mf.KFMinister;
import mf.KingHandler;

import network.KCodeEngine;
import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KFundRansomHandler extends KingHandler {

	public static KFundRansomHandler getKingPeople(KFMinister.KToken k) {
		return new KFundRansomHandler(k);
	}

	public KFundRansomHandler(KFMinister.KToken k) {
		super(k);
		modeID = k.task.getInt("mode_id");
		// A code of "0" makes onBind leave the fund-code field empty.
		code = k.task.getString("code");
	}

	protected EditText input, editFundName, editFundNetValue, editAvMoney,
			editAvShare, editRansom;
	/** 收费方式 */
	protected LinearLayout layoutChargeMode;
	protected Spinner spChargeMode;
	protected int modeID;
	protected String code;
	/** 基金账户 */
	protected String fundAccount;
	/**
	 * Starts as null, unlike the subscription screen's "", and stays null in reqBody when
	 * KTool.validateFundChargeMode() is false.
	 */
	protected String chargemode;

	protected String[] reqBody;

	public void onHandleData(RequestInfo head) {
		if (head.requestID == 255) {
			String str[] = KTool.parserFundInfo(head.revData);
			editFundName.setText(str[1]);// 基金名称
			editFundNetValue.setText(str[2]);// 基金净值
			editAvMoney.setText(str[4]);// 可用余额
			editAvShare.setText(str[5]);// 可用份额
			fundAccount = str[3];
			if ("".equals(fundAccount)) {
				fundAccount = "默认";
			}
			layoutChargeMode.setVisibility(View.GONE);

		} else {
			// The reply is one string whose length KUtils.bytes2Stringlen finds from offset 0; pos
			// then moves past it plus one byte.
			byte[] data = head.revData;
			int pos = 0;
			int len = KUtils.bytes2Stringlen(data, pos);
			String msg = KUtils.bytes2String(data, pos, len);
			pos += len + 1;
			// Every non-255 reply is shown and then clears the form.
			mm.showMessage(msg);
			setDataEmpty();
		}
	}

	public void onHandleEvent(int event_id, Bundle param) {
		int isFundOpenAnAccount = mm.getRes().getInteger(mm.getResIdentifier("isFundOpenAnAccount", "dimen"));
		// Unlike the subscription screen, the code is sent without trimming.
		if (event_id == 2) {
			// 获取基金信息
			KTool.reqFundInfo(1, 140,
					input.getText().toString(), mm);
		} else if (event_id == 303) {

			if (fundAccount == null)
				fundAccount = "默认";
			String code = input.getText().toString();
			if (!KUtils.isValidString(code)) {
				mm.showMessage("基金代码不可为空！");

			} else if (code.length() != 6) {
				mm.showMessage("请输入正确的基金代码！");

			} else {
				// The share count is not checked; an empty field goes into reqBody as an empty
				// string.
				buildReqBody();
				showConfirmDiolog();
			}
		} else if (event_id == 17) {
			// 17 is the summary dialog's confirm id, so this sends the reqBody built last.
			onSubcomit();
		} else if (event_id == 31) {
			// param must be non-null; the prompt uses ids 8 and 9, and only 8 has a branch here.
			String errorMsg = param.getString("msg");
			short errorNo = KCodeEngine.wErrorNo;
			if (isFundOpenAnAccount == 1) {
				if (errorNo == 6867 || errorNo == 6861) {
					mm.showYesNoDialog("温馨提示", "您还未开户，暂时不能进行此项操作，是否开户？",
							"是", "否", 8, 9);
				} else {
					mm.showDialog(errorMsg);
				}
			} else {
				mm.showDialog(errorMsg);
			}
			// Cleared after the dialog call in every branch.
			setDataEmpty();
		} else if (event_id == 8) {
			if (isFundOpenAnAccount == 1) {// 如果是一账通
				Bundle bd = mm.getDefaultExtras(mm.getResIdentifier(
						"class_KFundRiskAndTestingHandler", "string"));
				bd.putInt("isFundCompanyAccount", 1);
				mm.send(bd);
				mm.close();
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

	protected void setDataEmpty() {
		input.setText("");// 输入的基金代码
		editFundName.setText("");// 基金名称
		editFundNetValue.setText("");// 基金净值
		editAvMoney.setText("");// 可用余额
		editAvShare.setText("");// 可用份额
		editRansom.setText(""); // 赎回份数
	}

	protected void buildReqBody() {
		String tag = "Z";// 账户账户类别
		String acount = Sys.tradeAccount;// 账户账号
		String password = Sys.tradePassword;// 交易密码
		String moneyCode = "0";// 资金方式
		String sum = "0";// 认购金额
		// Redemption sends amount "0" and an empty date, where subscription sends the typed amount
		// and today's date.
		String bookdate = "";// 操作日期
		String addr = Sys.tradeMark;
		String fundcode = input.getText().toString();// 基金代码
		String num = editRansom.getText().toString();
		String tradeType = "JJSH";
		String redeemType = "0";
		String delayDate = "1";
		/******************************* 判断是否有收费方式 *************************************/
		if (KTool.validateFundChargeMode()) {
			int i = 0;
			if (spChargeMode != null) {
				i = spChargeMode.getSelectedItemPosition();
			}
			// Same clamping as subscription: a position past the last mode uses the last, and -1
			// uses the first.
			if (i < 0) {
				i = 0;

			} else if (i > Sys.fundChargeMode[0].length - 1) {
				i = Sys.fundChargeMode[0].length - 1;
			}
			chargemode = Sys.fundChargeMode[0][i];
		}

		// Thirteen fields; redeemType, delayDate and addr come after bookdate, so the order
		// differs from the twelve-field subscription body.
		reqBody = new String[] { tag, acount, fundcode, password, moneyCode,
				num, sum, tradeType, bookdate, redeemType, delayDate,addr ,chargemode};
	}

	/** 提交数据 */
	protected void onSubcomit() {
		Request.requestRegister(mm, 8);
		Request.setCmd(1);
		Request.addArray(reqBody, 0, false);
		// (2, 140) matches the 140 used by this screen's fund-info request.
		Request.packDES((short) 2, (short) 140);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在提交请求...请稍候!");
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_fund_ransom", "layout");
	}

	@Override
	public int getUIType() {
		return 2031618;
	}

	@Override
	public void onBind() {

		if (!StringUtils.isEmpty(code) && code.length() == 6) {
			mm.setTitle("基金赎回-" + code);
		} else {
			mm.setTitle("基金赎回");
		}

		editFundName = (EditText) mm.findWidget(getID("edit_fund_name"));
		editFundNetValue = (EditText) mm.findWidget(getID("edit_netvalue"));
		editAvMoney = (EditText) mm.findWidget(getID("edit_avmoney"));
		editAvShare = (EditText) mm.findWidget(getID("edit_av_ransom"));

		editRansom = (EditText) mm.findWidget(getID("edit_fund_ransom"));
		/*
		 * 用户输入数字的限制
		 */
		editRansom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most two decimals: "10.567" is rewritten to "10.56"; the rewrite
				// re-enters this watcher, which then only resets the length filter.
				String etWTPriceText = editRansom.getText().toString().trim();
				if (etWTPriceText.indexOf(".") != -1) {
					String[] priceSplit = etWTPriceText.split("\\.");
					if (priceSplit.length > 1) {
						if (priceSplit[1].length() > 2) {
							editRansom.setText(priceSplit[0]
									+ "."
									+ priceSplit[1].substring(0, 2));
						} else {
							editRansom
									.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											100) });
						}
					} else {
						editRansom.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								100) });
					}
				} else {
					editRansom.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							100) });
				}
			}
		});

		layoutChargeMode = (LinearLayout) mm
				.findWidget(getID("place_fund_chargemode"));
		spChargeMode = (Spinner) mm.findWidget(getID("SpinnerChargeMode"));

		input = (EditText) mm.findWidget(getID("edit_fundcode"));
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Sys.updateLastTradeTime();
				String code = input.getText().toString();
				if (code != null && code.length() == 6) {
					onHandleEvent(2, null);
				}
			}
		});
		// Set after the watcher is attached, so a six-character code at once requests fund info.
		if (!code.equalsIgnoreCase("0"))
			input.setText(code);

		Button submit = (Button) mm.findWidget(getID("btn_submit"));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onHandleEvent(303, null);
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}

	/** 基金卖出弹出确定框 */
	protected void showConfirmDiolog() {
		StringBuffer sb = new StringBuffer();
		sb.append("操作类型：基金赎回").append("\n基金代码：")
				.append(input.getText().toString()).append("\n基金名称：")
				.append(editFundName.getText().toString()).append("\n赎回份数：")
				.append(editRansom.getText().toString());
		sb.append("\n基金账户：").append(fundAccount);
		mm.showYesNoDialog("基金交易确认", sb.toString(), "确定", "取消",
				17, 18);
	}

	@Override
	public void onRefreshUI() {
	}
}
