/*
 * Places an order for one security. The mode, code and holder come from the task, and setting the
 * code field triggers the 2911 query through the text watcher. The reply fills in the name, the
 * available quantity and five price levels, and leaves stkName, sKMSL and sZJKYS for the later
 * checks and the submit. A click validates the inputs in a fixed order; submit then hands the
 * order to the confirmation or submit page and closes this one.
 */
package elbevex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import common.RzrqModeId;
import common.TrdEntrustModeId;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import telvitix.jy.JYRequest;
import telvitix.jy.JYResponse;
import telvitix.jy.bean.Kmgscx2Info;

import system.Sys;

import util.KFloat;
import util.KUtils;
import util.StringUtils;

/**
 * 委托下单: 普通买卖(模式 0-7, 标题同 KTrdEntrustSubmitHandler) 与信用委托(111-116). 输入6位证券代码后以
 * 2911 查询可买(卖)数量与五档行情, 委托为限价委托. 模式 0/1 经委托确认页(mm.sendEntrustConfirmation)提交, 其余模式交
 * class_trd_entrust_submit; 两者返回时都重开本页(同一模式), 所以本页交出后关闭.
 * 任务参数: mode_id, code, stock_holder, wtPrice, 以及意向行情带来的 Yxsbsl, DSJYXW, YDH.
 */
public class KTrdEntrustHandler extends KingHandler implements View.OnClickListener {

	/**
	 * Indexed by modeID, so plain modes 0 to 7 have titles.
	 */
	private final String[] bsTitles = { "买入委托", "卖出委托", "意向买入", "意向卖出",
			"成交买入", "成交卖出", "定价买入", "定价卖出" };
	/**
	 * Indexed by modeID minus 111, so credit modes 111 to 116 have titles.
	 */
	private final String[] rzrqTitles = { "担保品卖出", "担保品买入", "融券卖出", "融资买入", "卖券还款", "买券还券" };

	private int modeID;
	private String code;
	private String stockHolder;

	private Spinner spinner_shareholder;
	private EditText edit_stockcode;
	private EditText edit_price;
	private EditText edit_wtnum;
	private EditText edit_DSJYXW;
	private EditText edit_YDH;

	/**
	 * Filled from the last 2911 reply and empty before it; sKMSL also caps the quantity in
	 * onClick.
	 */
	private String stkName = "";
	private String sKMSL = "";
	private String sZJKYS = "";

	public KTrdEntrustHandler(KFMinister.KToken token) {
		super(token);
		// Read once here; refresh in KingHandler rebinds the token but leaves these values
		// unchanged.
		modeID = token.task.getInt("mode_id");
		code = token.task.getString("code");
		stockHolder = token.task.getString("stock_holder");
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_trade_buyandsale", "layout");
	}

	@Override
	public int getUIType() {
		// Both values have bit 0 set, so per IKingHandler the layout from getUID is inflated.
		return RzrqModeId.isRzrqMode(modeID) ? 0x3D0001 : 0x140001;
	}

	/** 卖出类: 普通模式与信用模式都是奇数 */
	private boolean isSale() {
		return modeID % 2 == 1;
	}

	private void setTitle() {
		String t = RzrqModeId.isRzrqMode(modeID) ? rzrqTitles[modeID - 111] : bsTitles[modeID];
		// For mode 114 the title is rzrqTitles[3] in red, with "-" and the name appended once a
		// reply has named the security. Selling modes are green.
		mm.setTitle(StringUtils.isEmpty(stkName) ? t : t + "-" + stkName, isSale() ? Color.GREEN : Color.RED);
	}

	@Override
	public void onBind() {
		setTitle();
		Bundle task = getToken().task;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(),
				android.R.layout.simple_spinner_item, Sys.stockholderNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_shareholder = (Spinner) mm.findWidget(getID("spinner_shareholder"));
		spinner_shareholder.setAdapter(adapter);
		// The holder arrays are parallel to the names. The loop does not stop, so the last code
		// equal to the task holder is selected; without a match, the first entry stays.
		for (int i = 0; stockHolder != null && i < Sys.stockholderCodes.length; i++) {
			if (stockHolder.equals(Sys.stockholderCodes[i]))
				spinner_shareholder.setSelection(i);
		}

		edit_price = (EditText) mm.findWidget(getID("edit_price"));
		edit_price.setText(task.getString("wtPrice"));
		edit_wtnum = (EditText) mm.findWidget(getID("edit_wtnum"));
		edit_wtnum.setText(task.getString("Yxsbsl"));
		edit_DSJYXW = (EditText) mm.findWidget(getID("edit_DSJYXW"));
		edit_DSJYXW.setText(task.getString("DSJYXW"));
		edit_YDH = (EditText) mm.findWidget(getID("edit_YDH"));
		edit_YDH.setText(task.getString("YDH"));
		// 成交买卖(互报成交确认)要对手席位和约定号
		if (modeID == 4 || modeID == 5) {
			mm.findWidget(getID("layout_DSJYXW")).setVisibility(View.VISIBLE);
			mm.findWidget(getID("layout_YDH")).setVisibility(View.VISIBLE);
		}
		((TextView) mm.findWidget(getID("text_bsamount"))).setText(isSale() ? "可卖数量：" : "可买数量：");

		mm.findWidget(getID("btn_submit")).setOnClickListener(this);
		mm.findWidget(getID("btn_refresh")).setOnClickListener(this);

		edit_stockcode = (EditText) mm.findWidget(getID("edit_stockcode"));
		edit_stockcode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Every edit of the code counts as trade activity for the last trade time.
				Sys.updateLastTradeTime();
				// Only exactly six digits start a query, so typing the sixth digit sends one
				// request.
				if (s.length() == 6 && KUtils.isNum(s.toString()))
					query();
			}
		});
		// 带来的代码随即查询
		edit_stockcode.setText(code);
	}

	/** 2911: 可买(卖)数量与行情; 股东代码取与证券同一交易所的那个 */
	private void query() {
		String stkCode = edit_stockcode.getText().toString().trim();
		// The refresh button also calls this method, so the code is checked again here.
		if (stkCode.length() != 6 || !KUtils.isNum(stkCode))
			return;
		String market = KTool.getExchangerCode(stkCode);
		// The loop ends at once when the selected holder already belongs to the code's exchange.
		// Otherwise the first holder of that exchange is selected; if there is none, the selection
		// stays.
		for (int i = 0; i < Sys.stockExchangeCodes.length
				&& !Sys.stockExchangeCodes[spinner_shareholder.getSelectedItemPosition()].equals(market); i++) {
			if (Sys.stockExchangeCodes[i].equals(market)) {
				spinner_shareholder.setSelection(i);
				break;
			}
		}
		int h = spinner_shareholder.getSelectedItemPosition();
		boolean rzrq = RzrqModeId.isRzrqMode(modeID);
		// Credit modes use the credit fund account, credit customer and credit password; other
		// modes use the trade ones. The category comes from TrdEntrustModeId, and the price text
		// is sent as typed, possibly empty.
		JYRequest.kmgscxNew(mm, Sys.stockExchangeCodes[h], Sys.stockholderCodes[h],
				rzrq ? Sys.xyzjAccount : Sys.tradeAccount, stkCode, "", Sys.deptID,
				rzrq ? Sys.xykhAccount : Sys.customerID, rzrq ? Sys.xyzjPassword : Sys.tradePassword,
				TrdEntrustModeId.getMMLB(modeID), true, edit_price.getText().toString(), 0);
	}

	@Override
	public void onHandleData(RequestInfo info) {
		if (info.requestID != 2911)
			return;
		Kmgscx2Info r = JYResponse.kmgscxNew(info, info.getServerCmdVersion());
		if (r == null) {
			mm.showMessage("无此证券信息！");
			return;
		}
		// 多条时取股东代码与所选相同的一条
		int k = 0;
		// Without a row for the selected holder, row 0 is used; with several, the last match wins.
		String holder = Sys.stockholderCodes[spinner_shareholder.getSelectedItemPosition()];
		for (int i = 0; i < r.getCount(); i++)
			if (holder.equals(r.getGddm()[i]))
				k = i;
		stkName = r.getPszName()[k];
		setTitle();
		((TextView) mm.findWidget(getID("txt_stockname"))).setText(stkName);
		sKMSL = r.getsKMSL()[k];
		sZJKYS = r.getsZJKYS()[k];
		((EditText) mm.findWidget(getID("edit_bsamount"))).setText(sKMSL);
		// An empty entrust unit from the reply shows as 股.
		String unit = StringUtils.isEmpty(r.getWtdw()[k]) ? "股" : r.getWtdw()[k];
		((TextView) mm.findWidget(getID("text_unit1"))).setText("[" + unit + "]");
		((TextView) mm.findWidget(getID("text_unit2"))).setText("[" + unit + "]");
		// 没填价格时填入最新价
		if (edit_price.getText().length() == 0)
			edit_price.setText(new KFloat(r.getnZjcj()[k]).toString());

		// Each level takes two entries, price then size: level three of the sell side reads
		// sale[4] as nSjg3 and sale[5] as nSss3. Prices are shown through KFloat and sizes as raw
		// ints.
		int[][] sale = { r.getnSjg1(), r.getnSss1(), r.getnSjg2(), r.getnSss2(), r.getnSjg3(), r.getnSss3(),
				r.getnSjg4(), r.getnSss4(), r.getnSjg5(), r.getnSss5() };
		int[][] buy = { r.getnBjg1(), r.getnBss1(), r.getnBjg2(), r.getnBss2(), r.getnBjg3(), r.getnBss3(),
				r.getnBjg4(), r.getnBss4(), r.getnBjg5(), r.getnBss5() };
		String[] n = { "一", "二", "三", "四", "五" };
		for (int i = 0; i < 5; i++) {
			((TextView) mm.findWidget(getID("sale_price" + (i + 1)))).setText("卖" + n[i] + "  "
					+ new KFloat(sale[2 * i][k]) + "  " + sale[2 * i + 1][k]);
			((TextView) mm.findWidget(getID("buy_price" + (i + 1)))).setText("买" + n[i] + "  "
					+ new KFloat(buy[2 * i][k]) + "  " + buy[2 * i + 1][k]);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getID("btn_refresh")) {
			query();
			return;
		}
		String stkCode = edit_stockcode.getText().toString().trim();
		String price = edit_price.getText().toString().trim();
		String num = edit_wtnum.getText().toString().trim();
		if (StringUtils.isEmpty(stkCode)) {
			mm.showMessage("请输入证券代码！");
		} else if (stkCode.length() < 6) {
			mm.showMessage("请输入正确的证券代码！");
		} else if (StringUtils.isEmpty(price)) {
			mm.showMessage("请输入委托价格！");
		} else if (StringUtils.stringToInt(num) <= 0) {
			mm.showMessage("请输入委托数量！");
		} else if (KUtils.isNum(sKMSL) && StringUtils.stringToInt(num) > StringUtils.stringToInt(sKMSL)) {
			mm.showMessage((isSale() ? "委托数量超过可卖数量" : "委托数量超过可买数量") + sKMSL + "！");
		} else if ((modeID == 4 || modeID == 5) && StringUtils.isEmpty(edit_DSJYXW.getText().toString())) {
			mm.showMessage("请输入对手席位！");
		} else if ((modeID == 4 || modeID == 5) && StringUtils.isEmpty(edit_YDH.getText().toString())) {
			mm.showMessage("请输入约定号！");
		} else {
			submit(stkCode, price, num);
		}
	}

	private void submit(String stkCode, String price, String num) {
		// Market and holder come from the spinner at submit time, and a query may have changed it.
		int h = spinner_shareholder.getSelectedItemPosition();
		String market = Sys.stockExchangeCodes[h];
		String holder = Sys.stockholderCodes[h];
		// Modes 0 and 1 go to the confirmation page; all other modes, credit ones included, go to
		// class_trd_entrust_submit.
		if (modeID <= 1) {
			// 确认页的状态存在 "page" 等首选项里, 由调用方复位
			mm.setPreference("mf_system_data", "page", 0);
			mm.setPreference("mf_system_data", "txt_entrust_confirmation_prompt2", "");
			mm.sendEntrustConfirmation(getString("class_EntrustConfirmationHandler"), modeID, stkName, "", market,
					holder, 0, "限价委托", stkCode, price, num, modeID, sKMSL, sZJKYS);
		} else {
			Bundle b = mm.getDefaultExtras(getString("class_trd_entrust_submit"));
			b.putInt("mode_id", modeID);
			// The order is always sent as 限价委托 with an empty wt_type. Seat and agreement number
			// are sent for every mode and stay empty outside modes 4 and 5.
			b.putString("wt_type", "");
			b.putString("wt_type_name", "限价委托");
			b.putString("stockholder", holder);
			b.putString("stockCode", stkCode);
			b.putString("stockName", stkName);
			b.putString("marketID", market);
			b.putString("wtPrice", price);
			b.putString("amount", num);
			b.putString("sDSJYXW", edit_DSJYXW.getText().toString());
			b.putString("sYDH", edit_YDH.getText().toString());
			mm.send(b);
		}
		mm.close();
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 61) {
			mm.showDialog("网速较慢,连接已超时！");
		} else if (eventID == 362) {
			mm.send(getString("class_trd_query"), null, 0);
		} else if (eventID == 364) {
			mm.send(getString("class_trd_query"), null, 2);
		} else if (eventID == 365) {
			mm.send(getString("class_trd_query"), null, 1);
		} else if (eventID == 3600) {
			mm.send(getString("class_trd_query"), null, 4);
		} else if (eventID == 390) {
			// 成交买入只看卖出意向, 成交卖出只看买入意向
			mm.send(getString("class_trd_query_yxd"), String.valueOf(modeID), 0);
		} else if (eventID == 23) {
			// After logout the user goes home from a trade page; otherwise setTradeFalseLogo2
			// runs.
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Modes 4 and 5 get the intention bill menu; all other modes get the buy/sell menu.
		String name = (modeID == 4 || modeID == 5) ? "menu_intention_bill" : "menu_trade_buysale";
		mm.pleaseKing().getMenuInflater().inflate(mm.getResIdentifier(name, "menu"), menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public void onRefreshUI() {
	}
}
