/*
 * Runs a screen that moves money between the user's capital accounts. onBind wires the widgets and
 * sends a 4600 request; onHandleData turns the reply into parallel lists that back the currency,
 * outgoing-account and incoming-account spinners. Those spinners keep each other consistent
 * through changeMoneySelect, changeOutAccountSelect and changeInAccountSelect, each guarded by a
 * one-shot flag so a programmatic selection does not bounce back. The submit button goes through
 * onHandleEvent(12), which validates input before onSubmit sends a 4100 request. mDialogStatus
 * records which kind of dialog is showing, so the dismiss events can close the screen or reload
 * the accounts.
 */
package elbevex;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

/**资金调拨*/
public class KTransferCapitalAllocateHandler extends KingHandler
{

	protected Spinner Spinner_capital_currency;//币种
	protected Spinner Spinner_capital_out_account;//资金调出账号
	protected Spinner Spinner_capital_in_account;//资金调入账号

	protected EditText edit_capital_do_transfer_money;//本次可转金额
	protected EditText edit_capital_out_money;//转出金额
	protected EditText edit_out_password;//转出资金账号密码

	protected Button btn_submit;

	/**
	 * These are indexes into mMoneyType and account respectively; the spinner listeners and the
	 * change methods keep them in step with the spinner selections.
	 */
	protected int moneyTypePosition;//币种的下拉位置
	protected int capitalOutAccountPosition;//转出资金账号
	protected int capitalInAccountPosition;//转入资金账号

	/**
	 * The value 0 marks an ordinary message and -1 a load or empty-amount failure, so dismissing
	 * closes the screen; -2 marks a 4100 reply, so dismissing with event 16 reloads the accounts.
	 */
	protected int mDialogStatus = 0;
	/**
	 * account, accountType, accountMoneyType and accountUsablenessNum are parallel: index i of
	 * each describes row i of the 4600 reply, and both account spinners index into them.
	 */
	protected ArrayList<String> account = null;//所有资金账号列表
	protected ArrayList<String> accountType = null;//所有资金账号的主账号标志
	protected ArrayList<String> accountMoneyType = null;//所有资金账号的币种
	protected ArrayList<String> accountUsablenessNum = null;//所有资金账号的可用数
	/**
	 * mMoneyType and mMoneyName are parallel, with one entry per distinct currency code 0, 1 or 2,
	 * in the order each code first appears in the reply.
	 */
	protected ArrayList<String> mMoneyType = null;//币种类型标识
	protected ArrayList<String> mMoneyName = null;
	/**
	 * Nothing in this class adds to this list and getPwdConfig is empty here, so it stays empty
	 * unless an override fills it; when filled, it is read at the outgoing-account index, and "1"
	 * or "3" means a password is required.
	 */
	protected ArrayList<String> mPwdConfig = null;

	protected LinearLayout pwdLayout;	// 密码布局

	/**
	 * A change method sets its flag, and the listener that called it clears the flag straight
	 * after, so one listener can move another spinner once without that spinner's own listener
	 * moving things back.
	 */
	boolean hasAutoChangedMoneySelect = false;//是否已经切换过资金选择
	boolean hasAutoChangedOutAccountSelect = false;//是否已经切换过资金转出账号选择
	boolean hasAutoChangedInAccountSelect = false;//是否已经切换过资金转入账号选择

	public KTransferCapitalAllocateHandler(KFMinister.KToken token)
	{
		super(token);
	}

	@Override
	public void onBind()
	{
		mm.setTitle(getString("txt_capital_allocate"));
		Spinner_capital_currency = (Spinner)mm.findWidget(getID("Spinner_capital_currency"));//币种
		Spinner_capital_out_account = (Spinner)mm.findWidget(getID("Spinner_capital_out_account"));//转出资金账号
		Spinner_capital_in_account = (Spinner)mm.findWidget(getID("Spinner_capital_in_account"));//资金转入账号
		edit_capital_do_transfer_money = (EditText)mm.findWidget(getID("edit_capital_do_transfer_money"));//本次可转金额
		edit_capital_out_money = (EditText)mm.findWidget(getID("edit_capital_out_money"));//转出金额
		/**给金额文本框添加改变监听，小数最多保留两位*/
		edit_capital_out_money.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}
			// after text change
			@Override
			public void afterTextChanged(Editable s)
			{
				// Cuts the amount to two decimals, e.g. "12.345" splits into ["12","345"] and is
				// reset to "12.34"; that setText fires this method again, which then takes the
				// else branch. "12." splits into ["12"] because split drops trailing empty
				// strings.
				Sys.updateLastTradeTime();
				String etWTPriceText = edit_capital_out_money.getText().toString().trim();
				if (etWTPriceText.indexOf(".") != -1)
				{
					String[] priceSplit = etWTPriceText.split("\\.");
					if (priceSplit.length > 1)
					{
						if (priceSplit[1].length() > 2)
						{
							edit_capital_out_money.setText(priceSplit[0] + "." + priceSplit[1].substring(0, 2));
						}
						else
						{
							edit_capital_out_money.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
						}
					}
					else
					{
						edit_capital_out_money.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
					}
				}
				else
				{
					edit_capital_out_money.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
				}
			}
		});
		// The spinners stay empty until the reply to this request reaches onHandleData.
		moreAccountCapitalSelectRequest();
		//提交
		btn_submit = (Button)mm.findWidget("btn_submit");
		btn_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Sys.updateLastTradeTime();
				// The submit button uses the same path as event 12 arriving from elsewhere, so all
				// validation lives in onHandleEvent.
				onHandleEvent(12, null);
			}
		});
	}
	@Override
	public void onHandleData(RequestInfo info)
	{
		// The reply to the account query must be read in a fixed order: a short row count, then
		// six strings per row, then whatever getPwdConfig consumes.
		Response r = new Response(info.revData);
		if (info.requestID == 4600)// 获取所有资金账号 资金账号、币种、主账户标识、资金余额、资金可用数、证券可用数
		{
			int count = r.getShort();
			// A count of zero or less sets status -1, so dismissing this dialog closes the screen.
			if (count <= 0)
			{
				this.mDialogStatus = -1;
				mm.showDialog("加载时缺少必要信息！");
			}
			else
			{
				mMoneyType = null;
				mMoneyName = null;
				account = null;
				accountType = null;
				accountUsablenessNum = null;

				mMoneyType = new ArrayList<String>();
				mMoneyName = new ArrayList<String>();
				account = new ArrayList<String>();
				accountType = new ArrayList<String>();
				accountMoneyType = new ArrayList<String>();
				accountUsablenessNum = new ArrayList<String>();
				mPwdConfig = new ArrayList<String>();
				// These flags add each currency only once, e.g. codes "1","0","1" give mMoneyType
				// ["1","0"]; numeric codes other than 0, 1 and 2 add nothing.
				int rmb = 0;
				int hkd = 0;
				int usd = 0;
				for (int i = 0; i < count; i++)
				{
					String sZJZH = r.getString();//资金账号
					String sHBDM = r.getString();//币种
					String sZZBZ = r.getString();//主账号标志
					String sZJYE = r.getString();//资金余额
					String sZJKYS = r.getString();//资金可用数
					String sZQKQS = r.getString();//证券可用数

					getPwdConfig(r, sZZBZ);

					Log.e("资金归集", String.format(":::资金账号[%s]-货币代码[%s]-主账标识[%s]-资金余额[%s]-资金可用数[%s]-证券可用数[%s]", sZJZH, sHBDM, sZZBZ, sZJYE, sZJKYS, sZQKQS.toString()));
					if (!StringUtils.isEmpty(sHBDM.trim()) && KUtils.isNum(sHBDM.trim()))
					{
						if (Integer.valueOf(sHBDM.trim()) == 0 && rmb == 0)//人民币
						{
							rmb = 1;
							mMoneyType.add("0");
							mMoneyName.add("人民币(RMB)");
						}
						else if (Integer.valueOf(sHBDM.trim()) == 1 && hkd == 0)//港币
						{
							hkd = 1;
							mMoneyType.add("1");
							mMoneyName.add("港     币(HKD)");
						}
						else if (Integer.valueOf(sHBDM.trim()) == 2 && usd == 0)//美元
						{
							usd = 1;
							mMoneyType.add("2");
							mMoneyName.add("美    元(USD)");
						}
					}
					else if (i == count - 1 && rmb == 0 && hkd == 0 && usd == 0)
					{
						rmb = 1;
						mMoneyType.add("0");
						mMoneyName.add("人民币(RMB)");
					}
					// Every row is added whatever its currency, so list indexes match the row
					// order of the reply.
					account.add(sZJZH);
					accountType.add(sZZBZ);
					accountMoneyType.add(sHBDM);
					accountUsablenessNum.add(sZJKYS.toString());
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, mMoneyName);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner_capital_currency.setAdapter(adapter);
				moneyTypePosition = 0;
				Spinner_capital_currency.setSelection(0, true);
				Spinner_capital_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						Sys.updateLastTradeTime();
						// A position of -1 becomes 0; otherwise both account spinners move to the
						// first account of the chosen currency, and each flag is cleared right
						// after so the next user change can move them again.
						moneyTypePosition = Spinner_capital_currency.getSelectedItemPosition();
						if (moneyTypePosition == -1)
						{
							moneyTypePosition = 0;
						}
						else
						{
							changeOutAccountSelect(mMoneyType.get(moneyTypePosition));
							hasAutoChangedOutAccountSelect = false;
							changeInAccountSelect(mMoneyType.get(moneyTypePosition));
							hasAutoChangedInAccountSelect = false;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{

					}
				});
				// The field is cleared before the lists are rebuilt, then refilled below with the
				// available amount of account 0.
				edit_capital_do_transfer_money.setText("");
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, account);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Clearing the adapter first matters when the screen reloads after a submit and
				// the spinner already holds an adapter.
				Spinner_capital_out_account.setAdapter(null);
				Spinner_capital_out_account.setAdapter(adapter2);
				capitalOutAccountPosition = 0;
				Spinner_capital_out_account.setSelection(0, true);
				Spinner_capital_out_account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						Sys.updateLastTradeTime();
						capitalOutAccountPosition = Spinner_capital_out_account.getSelectedItemPosition();
						if (capitalOutAccountPosition == -1)
						{
							capitalOutAccountPosition = 0;
						}
						// Choosing an outgoing account moves the currency spinner to that
						// account's code, then shows its available amount in the field, which is
						// left disabled so the user cannot edit it.
						changeMoneySelect(accountMoneyType.get(capitalOutAccountPosition));
						hasAutoChangedMoneySelect = false;
						edit_capital_do_transfer_money.setEnabled(true);
						edit_capital_do_transfer_money.setText(accountUsablenessNum.get(capitalOutAccountPosition));
						edit_capital_do_transfer_money.setEnabled(false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{

					}
				});
				edit_capital_do_transfer_money.setEnabled(true);
				edit_capital_do_transfer_money.setText(accountUsablenessNum.get(capitalOutAccountPosition));
				edit_capital_do_transfer_money.setEnabled(false);

				// 设置交易密码可见性
				String it = mPwdConfig.size() > 0 ? mPwdConfig.get(capitalOutAccountPosition) : null;
				if (it != null && ("1".equals(it) || "3".equals(it)))
				{
					pwdLayout = (LinearLayout) mm.findWidget(getID("layout_password"));
					edit_out_password = (EditText)mm.findWidget(getID("edit_out_password"));//密码
					pwdLayout.setVisibility(View.VISIBLE);
				}

				ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, account);
				adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner_capital_in_account.setAdapter(null);
				Spinner_capital_in_account.setAdapter(adapter3);
				capitalInAccountPosition = 0;
				Spinner_capital_in_account.setSelection(0, true);
				Spinner_capital_in_account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						Sys.updateLastTradeTime();
						capitalInAccountPosition = Spinner_capital_in_account.getSelectedItemPosition();
						if (capitalInAccountPosition == -1)
						{
							capitalInAccountPosition = 0;
						}
						// Choosing an incoming account moves the currency spinner to that
						// account's code, using the same one-shot flag as the outgoing spinner.
						changeMoneySelect(accountMoneyType.get(capitalInAccountPosition));
						hasAutoChangedMoneySelect = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{

					}
				});
				// Asks for currency "0"; if the flag is set, or the current currency is already
				// "0", nothing moves.
				changeMoneySelect("0");
			}
		}
		else if (info.requestID == 4100)// 资金归集
		{
			// 跳过前两个字段
			r.getString();
			// The first two strings of the transfer reply are read only to skip them; the third is
			// the message shown, and status -2 lets event 16 trigger a reload.
			r.getString();
			String sXX = r.getUnicodeString();
			this.mDialogStatus = -2;
			mm.showDialog("" + sXX);
		}
	}

	/**
	 * When the flag is clear and the current code differs, selects the first index holding
	 * moneyType, e.g. mMoneyType ["0","1"], position 0, moneyType "1" selects index 1. The flag
	 * ends true on every path, even when no index matches and the spinner is left unchanged.
	 */
	public void changeMoneySelect(String moneyType)
	{
		if (!hasAutoChangedMoneySelect)
		{
			if (!mMoneyType.get(moneyTypePosition).equals(moneyType))
			{
				for (int i = 0; i < mMoneyType.size(); i++)
				{
					if (mMoneyType.get(i).equals(moneyType))
					{
						Spinner_capital_currency.setSelection(i);
						moneyTypePosition = i;
						hasAutoChangedMoneySelect = true;
						break;
					}
				}
				hasAutoChangedMoneySelect = true;
			}
			else
			{
				hasAutoChangedMoneySelect = true;
			}
		}
	}

	/**
	 * Picks the first account in reply order whose raw code equals moneyType exactly, so a code
	 * with surrounding spaces does not match the trimmed value in mMoneyType; the flag ends true
	 * even without a match.
	 */
	public void changeInAccountSelect(String moneyType)
	{
		if (!hasAutoChangedInAccountSelect)
		{
			if (!accountMoneyType.get(capitalInAccountPosition).equals(moneyType))
			{
				for (int i = 0; i < account.size(); i++)
				{
					if (accountMoneyType.get(i).equals(moneyType))
					{
						capitalInAccountPosition = i;
						Spinner_capital_in_account.setSelection(i);
						hasAutoChangedInAccountSelect = true;
						break;
					}
				}
				hasAutoChangedInAccountSelect = true;
			}
			else
			{
				hasAutoChangedInAccountSelect = true;
			}
		}
	}

	/**
	 * Works like changeInAccountSelect, but on the outgoing spinner and capitalOutAccountPosition.
	 */
	public void changeOutAccountSelect(String moneyType)
	{
		if (!hasAutoChangedOutAccountSelect)
		{
			if (!accountMoneyType.get(capitalOutAccountPosition).equals(moneyType))
			{
				for (int i = 0; i < account.size(); i++)
				{
					if (accountMoneyType.get(i).equals(moneyType))
					{
						capitalOutAccountPosition = i;
						Spinner_capital_out_account.setSelection(i);
						hasAutoChangedOutAccountSelect = true;
						break;
					}
				}
				hasAutoChangedOutAccountSelect = true;
			}
			else
			{
				hasAutoChangedOutAccountSelect = true;
			}
		}
	}

	/**
	 * Any text Float cannot parse gives 0, so "abc" fails the same <=0 check as "0".
	 */
	private static float parseOutMoney(String text)
	{
		try
		{
			return Float.parseFloat(text);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * An empty hook, called once per row after its six fields are read; an override may read
	 * further per-row fields from the Response and fill mPwdConfig, but it must read exactly those
	 * fields or every later row is parsed from the wrong place.
	 */
	@SuppressWarnings({"UnusedParameters", "EmptyMethod"})
	public void getPwdConfig(Response r, String sZZBZ) {}

	@Override
	public void onHandleEvent(int eventID, Bundle data)
	{
		// These events need a non-null Bundle, because "msg" is read from it without a check.
		if (eventID == 31 || eventID == 11 || eventID == 61)
		{
			mDialogStatus = 0;
			//--信息提示--
			String message = data.getString("msg");
			mm.showDialog(message);
		}
		else if (eventID == 12)// 提交
		{
			// Checks run in this order: available amount present, password if required, amount
			// present, amount above zero, and not both accounts with type "0"; the first failure
			// shows its dialog and stops.
			String capital_do_transfer_money = edit_capital_do_transfer_money.getText().toString().trim();//本次可转数量
			String capital_out_money = edit_capital_out_money.getText().toString().trim();//转出金额
			if (StringUtils.isEmpty(capital_do_transfer_money))
			{
				// --判断可用数量是否为空--
				mDialogStatus = -1;
				mm.showDialog("暂无" + getString("txt_do_transfer_money") + " 不能进行资金调拨！");
			}
			else
			{
				// 需要转出资金密码时校验是否已输入
				int capitalOutAccountPosition = Spinner_capital_out_account.getSelectedItemPosition();
				String it = mPwdConfig.size() > 0 ? mPwdConfig.get(capitalOutAccountPosition) : null;
				if (it != null && ("1".equals(it) || "3".equals(it)))
				{
					EditText editPassword = (EditText)mm.findWidget(getID("edit_out_password"));
					if (StringUtils.isEmpty(editPassword.getText().toString().trim()))
					{
						mm.showDialog(getString("txt_out_password") + "不能为空！");
						return;
					}
				}
				mDialogStatus = 0;
				if (StringUtils.isEmpty(capital_out_money))
				{
					this.edit_capital_out_money.setFocusable(true);
					mm.showDialog("请您先输入转出金额！");
				}
				else if (parseOutMoney(capital_out_money) <= 0)
				{
					this.edit_capital_out_money.setFocusable(true);
					mm.showDialog("转出金额不能为零！");
				}
				else if ((!StringUtils.isEmpty(accountType.get(capitalInAccountPosition))) && (!StringUtils.isEmpty(accountType.get(capitalOutAccountPosition))) && (accountType.get(capitalInAccountPosition).equals("0")) && (accountType.get(capitalOutAccountPosition).equals("0")))
				{
					mm.showDialog("辅账号与辅账号之间不能进行资金调拨！");
				}
				else
				{
					String capital_out_pwd = "";	// 转出资金密码
					if (it != null && ("1".equals(it) || "3".equals(it)))
					{
						capital_out_pwd = edit_out_password.getText().toString().trim();
					}
					// The currency comes from the currency spinner position and both accounts from
					// their own positions; the amount is passed as the trimmed text, not the
					// parsed float.
					onSubmit(mMoneyType.get(moneyTypePosition), account.get(capitalOutAccountPosition), account.get(capitalInAccountPosition), capital_out_money, capital_out_pwd);// 传入货币代码、转出资金账号、转入资金账号、转出金额、密码
				}
			}
		}
		else if (eventID == 399)
		{
			// 历史委托
			Request.close();
			Request.clear();
			Bundle Extras = mm.getDefaultExtras(getString("class_transfer_query"));
			Extras.putInt("mode_id", 27);
			mm.send(Extras);
			mm.close();
		}
		else if (eventID == 14)
		{
			// 重置
			Request.close();
			// Resets the spinners and both amount fields, then closes the screen.
			Request.clear();
			//币种
			Spinner_capital_currency.setSelection(0);
			//转出账号
			Spinner_capital_out_account.setSelection(0);
			//转入账号
			Spinner_capital_in_account.setSelection(0);
			edit_capital_do_transfer_money.setText("");
			edit_capital_out_money.setText("");
			mm.close();
		}
		else if (eventID == 20 || eventID == 16)
		{
			// Event 16 also clears the amount and password; after that, status -1 closes the
			// screen and status -2 reloads accounts, but only for event 16.
			if (eventID == 16)
			{
				edit_capital_out_money.setText("");
				EditText editPassword = (EditText)mm.findWidget(getID("edit_out_password"));
				if (editPassword != null)
				{
					editPassword.setText("");
				}
			}
			if (mDialogStatus == -1)// 加载错误
			{
				mm.close();
			}
			else if (mDialogStatus == -2 && eventID != 20)// 提交已返回
			{
				edit_capital_do_transfer_money.setEnabled(true);
				edit_capital_out_money.setText("");
				moreAccountCapitalSelectRequest();
			}
		}
		else if (eventID == 23)
		{
			// Logs out, then either returns home or runs the trade logout step, depending on the
			// current page.
			Sys.loginOut();
			if (mm.nowPageisTradePage())
			{
				mm.home();
			}
			else
			{
				// 退出登陆
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	public void onSubmit(String capitalCurrency, String capitalOutAccount, String capitalInAccount, String capitalOutMoney, String passWord)
	{
		Request.requestRegister(mm, 8);
		// The receiver reads these fields by position, so their order must not change; the seventh
		// field is sent as null.
		String[] reqBody = {
				Sys.tradeAccount,		//资金帐号
				capitalOutAccount,	//转出资金帐号
				passWord,		//转出资金密码
				capitalInAccount,  //转入帐号
				capitalCurrency,   //货币
				capitalOutMoney,   //资金
				null,			 	//交易标识
				Sys.deptID,			//营业部
				Sys.tradeMark,
				Sys.accountType,
				Sys.tradePassword
		};

		Request.addArray(reqBody, 0, false);
		Request.setCmd(1);
		Request.setRequestID(4100);
		// 请求打码
		Request.packDES((short) 2, (short) 4100);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在提交请求...请稍候!");
	}

	public void moreAccountCapitalSelectRequest()
	{
		Request.requestRegister(mm, 8);
		// The reply to this query is parsed by the 4600 branch of onHandleData, which rebuilds
		// every account list and spinner.
		String[] reqBody = {
				"Z",						//查询标记
				Sys.tradeAccount, 			//资金账号
				Sys.tradePassword,			//密码
				Sys.deptID,					//营业部
				Sys.customerID,				//客户号
		};

		Request.addArray(reqBody, 0, false);
		Request.setRequestID(4600);
		Request.packDES((short) 2, (short) 4600);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在加载数据...请稍候!");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{

	}

	@SuppressWarnings("ResourceType")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		// The menu is looked up by resource name at run time, so renaming the menu resource breaks
		// this inflate.
		int menuid = mm.getResIdentifier("menu_transfer_capital_allocate", "menu");
		inflater.inflate(menuid, menu);
		return true;
	}

	@Override
	public int getUID()
	{
		// The layout is likewise found by name and must contain every widget ID that onBind looks
		// up.
		return mm.getResIdentifier("user_transfer_capital_allocate", "layout");
	}

	@Override
	public int getUIType()
	{
		return 2621441;
	}

	@Override
	public void onRefreshUI()
	{

	}

}
