/*
 * Runs a fund-collection screen: binding fills and locks the account field, then sends request
 * 4600, whose reply fills the currency spinner, the account and a read-only total amount. The
 * submit button raises event 12, which validates the fields and opens a yes/no dialog; confirming
 * raises event 19, and onSubmit sends request 4200 with the chosen currency code. The reply to
 * 4200 reaches handleYJHJ, which shows the result. mDialogStatus is shared between these steps, so
 * event 16 can tell whether to close the page, reload, or do neither.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KTransferCapitalGJHandler extends KingHandler {
	protected EditText edit_GJ_account, edit_do_transfer_money;
	protected Spinner Spinner_GJ_currency;
	protected Button btn_submit;
	/**
	 * 0 is the normal state, -1 means the 4600 load returned no rows, and -100 means a 4200 submit
	 * succeeded; event 16 branches on it.
	 */
	protected int mDialogStatus = 0;
	/**
	 * Index into mMoneyType and mMoneyName, which are kept parallel, so onSubmit can map a spinner
	 * position to a currency code.
	 */
	protected int moneyTypePosition;
	protected ArrayList<String> mMoneyType = null;
	protected ArrayList<String> mMoneyName = null;
	protected String pwdConfig = null;

	public KTransferCapitalGJHandler(KFMinister.KToken token) {
		super(token);
	}

	@Override
	public void onBind() {

		mm.setTitle(getString("txt_capitalGJ"));
		edit_GJ_account = (EditText) mm.findWidget(getID("edit_GJ_account"));
		Spinner_GJ_currency = (Spinner) mm.findWidget(getID("Spinner_GJ_currency"));
		edit_do_transfer_money = (EditText) mm.findWidget(getID("edit_do_transfer_money"));
		// Placeholder until the 4600 reply arrives; a row flagged "1" in that reply overwrites it.
		edit_GJ_account.setText(Sys.tradeAccount);
		edit_GJ_account.setEnabled(false);

		moreAccountCapitalSelectRequest();

		btn_submit = (Button) mm.findWidget("btn_submit");
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sys.updateLastTradeTime();
				// Goes through event 12, so clicking the button and raising the event in code run
				// the same validation.
				onHandleEvent(12, null);
			}
		});
	}

	@Override
	public void onHandleData(RequestInfo info) {
		Response r = new Response(info.revData);
		// A 4600 reply is a short count, then count rows of six strings, then one total string,
		// and it must be read in exactly that order.
		if (info.requestID == 4600) {
			int count = r.getShort();
			if (count > 0) {
				// The lists are rebuilt on every reply, so a reload after event 16 does not
				// duplicate spinner entries.
				mMoneyType=null;
				mMoneyName=null;
				mMoneyType = new ArrayList<String>();
				mMoneyName = new ArrayList<String>();
				int rmb = 0;
				int hkd = 0;
				int usd = 0;
				String sZJZH;
				String sHBDM;
				String sZZBZ;
				String sZJYE;
				String sZJKYS;
				String sZQKQS;
				String totalMoney;
				for (int i = 0; i < count; i++) {
					sZJZH = r.getString();
					sHBDM = r.getString();
					sZZBZ = r.getString();
					sZJYE = r.getString();
					sZJKYS = r.getString();
					sZQKQS = r.getString();
					// Called after each row's six fields; an override that reads more from r moves
					// the read position for the rest of the row and for the total.
					getPwdConfig(r, sZZBZ);

					Log.e(":::::sZJZH,sHBDM,sZZBZ,sZJYE,sZJKYS,sZQKQS", String.format(":::[%s]-[%s]-[%s]-[%s]-[%s]-[%s]", sZJZH, sHBDM, sZZBZ, sZJYE, sZJKYS, sZQKQS.toString()));

					// Each code is added once, in the order first seen; for example, codes
					// "1","0","1" give [HKD, RMB]. A blank or non-numeric code only adds RMB when
					// it is on the last row and nothing was added before, so an all-blank reply
					// still gives one choice.
					if (StringUtils.isEmpty(sHBDM.trim()) || !KUtils.isNum(sHBDM.trim())) {
						if (i == count - 1) {
							if (rmb == 0 && hkd == 0 && usd == 0) {
								rmb = 1;
								mMoneyType.add("0");
								mMoneyName.add("人民币(RMB)");
							}
						}
					} else {
						if (Integer.valueOf(sHBDM.trim()) == 0 && rmb == 0) {
							rmb = 1;
							mMoneyType.add("0");
							mMoneyName.add("人民币(RMB)");
						} else if (Integer.valueOf(sHBDM.trim()) == 1 && hkd == 0) {
							hkd = 1;
							mMoneyType.add("1");
							mMoneyName.add("港     币(HKD)");
						} else if (Integer.valueOf(sHBDM.trim()) == 2 && usd == 0) {
							usd = 1;
							mMoneyType.add("2");
							mMoneyName.add("美    元(USD)");
						}
					}

					if (sZZBZ.equals("1")) {
						edit_GJ_account.setText(sZJZH);
					}
				}

				if (pwdConfig != null) {
					// The password row is shown only for "2" or "3"; event 12 checks its field
					// under the same condition.
					if ("2".equals(pwdConfig) || "3".equals(pwdConfig)) {
						LinearLayout pwdLayout = (LinearLayout) mm.findWidget(getID("layout_password"));
						pwdLayout.setVisibility(View.VISIBLE);
					}
				}

				// Read after all rows, because it follows them in the reply.
				totalMoney = r.getString();
				if (StringUtils.isEmpty(totalMoney.trim())) {
					totalMoney = "0";
				}
				edit_do_transfer_money.setText(totalMoney);
				// Locked, so the amount submitted is always the total from the server, never one
				// the user typed.
				edit_do_transfer_money.setEnabled(false);

				ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, mMoneyName);
				_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner_GJ_currency.setAdapter(_Adapter);
				if (mMoneyName.size() > 0) {
					Spinner_GJ_currency.setSelection(0, true);
				}
				Spinner_GJ_currency.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					// 选中Spinner中的某一项后会触发该方法
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
						Sys.updateLastTradeTime();
						moneyTypePosition = Spinner_GJ_currency.getSelectedItemPosition();
						// getSelectedItemPosition returns -1 when nothing is selected; falling
						// back to 0 keeps onSubmit's list lookup in range.
						if (moneyTypePosition == -1) {
							moneyTypePosition = 0;
						}
					}

					// 如果什么都没选中会执行该方法
					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

				// Selects RMB when it is present; for example, types ["1","0"] select position 1
				// and submit code "0".
				for (int m = 0; m < mMoneyType.size(); m++) {
					if (mMoneyType.get(m).equals("0")) {
						Spinner_GJ_currency.setSelection(m);
						moneyTypePosition = m;
						break;
					}
				}
			} else {
				// Status -1 makes event 16 close the page instead of reloading.
				mDialogStatus = -1;
				mm.showDialog("加载时缺少必要信息！");
			}
		}else if(info.requestID==4200){
			handleYJHJ(r);
		}
	}

	public void getPwdConfig(Response r, String sZZBZ){ };

	public void handleYJHJ(Response r){
		String hjje;
		String hjbs;

		hjje=r.getString();
		hjbs=r.getString();

		Log.e(":::::hjje, hjbs", String.format(":::[%s]-[%s]", hjje, hjbs));

		// Status -100 makes event 16 send the 4600 query again, so the shown total reflects the
		// collection.
		mDialogStatus=-100;

		String s="\n汇集金额："+hjje;
		String s1="\n汇集笔数："+hjbs;

		mm.showDialog("资金归集成功！"+s+s1);
	}

	@Override
	public void onHandleEvent(int id, Bundle data) {
		if (id == 31 || id == 11 || id == 61) {
			String message = data.getString("msg");
			mm.showDialog(message);
		}
		if (id == 12) {
			String GJ_account = edit_GJ_account.getText().toString().trim();
			String do_transfer_money = edit_do_transfer_money.getText().toString().trim();
			if (StringUtils.isEmpty(GJ_account)) {
				mm.showDialog(getString("txt_GJ_account") + "不能为空！");
			} else if (StringUtils.isEmpty(do_transfer_money)) {
				mm.showDialog(getString("txt_do_transfer_money") + "不能为空！");
			} else if (Float.valueOf(do_transfer_money) == 0) {
				mm.showDialog("暂无任何" + getString("txt_do_transfer_money") + "不能进行资金归集！");
			} else {
				if (pwdConfig != null) {
					if ("2".equals(pwdConfig) || "3".equals(pwdConfig)) {
						EditText editPassword = (EditText) mm.findWidget(getID("edit_out_password"));
						if (StringUtils.isEmpty(editPassword.getText().toString())) {
							mm.showDialog(getString("txt_out_password") + "不能为空！");
							return;
						}
					}
				}

				mDialogStatus = 0;
				String message = "您确定将您从账号内的资金归集至主账号内？";
				// Confirming raises event 19, which submits with the current account, amount and
				// moneyTypePosition.
				mm.showYesNoDialog("信息提示", message, "确定", "取消", 19, 20);
			}
		} else if (id == 19) {//确认提交
			String GJ_account = edit_GJ_account.getText().toString().trim();
			String do_transfer_money = edit_do_transfer_money.getText().toString().trim();
			onSubmit(GJ_account, moneyTypePosition, do_transfer_money);
		} else if (id == 16 && mDialogStatus != -1 && mDialogStatus != -100) {
			moreAccountCapitalSelectRequest();
		} else if (id == 399) {//点击转账状态查询
			// The pending request is closed and cleared before opening the query screen with
			// mode_id 27 and closing this one.
			Request.close();
			Request.clear();
			Bundle b = mm.getDefaultExtras(getString("class_transfer_query"));
			b.putInt("mode_id", 27);
			mm.send(b);
			mm.close();
		} else if (id == 14) {
			Request.close();
			Request.clear();
			mm.close();
		} else if (id == 16) {
			EditText editPassword = (EditText) mm.findWidget(getID("edit_out_password"));
			Spinner_GJ_currency.setSelection(0);
			if (editPassword != null) {
				editPassword.setText("");
			}
			if (mDialogStatus == -1) {//加载失败时关闭页面
				mm.close();
			} else if (mDialogStatus == -100) {//归集成功后重新查询资金明细
				moreAccountCapitalSelectRequest();
			}
		} else if (id == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	public void onSubmit(String account, int money_type, String money_value) {
		Request.requestRegister(mm, 8);
		// money_type is a spinner position; mMoneyType.get turns it into the currency code, for
		// example position 1 of ["1","0"] gives "0".
		String[] string = {
				  Sys.tradeAccount
				, account
				, mMoneyType.get(money_type)//mMoneyType中保存的是币种代码值，根据spinner的select的对应值
				, Sys.deptID
				, Sys.tradeMark
		};
		Request.addArray(string, 0, false);
		// The ID set here comes back in onHandleData and sends the reply to handleYJHJ.
		Request.setRequestID(4200);
		Request.packDES((short) 2, (short) 4200);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在提交请求...请稍候!");
	}

	public void moreAccountCapitalSelectRequest() {
		Request.requestRegister(mm, 8);
		String[] string = {
				  "Z"
				, Sys.tradeAccount
				, Sys.tradePassword
				, Sys.deptID
				, Sys.customerID
		};
		Request.addArray(string, 0, false);
		// Sent from onBind and again from event 16, so every call rebuilds the lists and resets
		// the fields.
		Request.setRequestID(4600);
		Request.packDES((short) 2, (short) 4600);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在加载数据...请稍候!");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pop) {
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		// The menu is looked up by name at run time rather than through a generated constant.
		int menuid = mm.getResIdentifier("menu_transfer_capital_gj", "menu");
		inflater.inflate(menuid, pop);
		return true;
	}

	@Override
	public int getUIType() {
		return 2621441;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_transfer_capital_gj", "layout");
	}

	@Override
	public void onRefreshUI() {
	}
}
