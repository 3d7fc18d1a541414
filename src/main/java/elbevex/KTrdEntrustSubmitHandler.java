/*
 * Shows a confirmation page for a stock or credit-trading entrust order whose fields come from the
 * task Bundle, and sends that order when the user presses submit. The constructor copies the order
 * fields. onBind fills the widgets, hides rows that depend on mode_id, and wires the submit and
 * back buttons. submit chooses the credentials and the request by mode_id. Replies arrive in
 * onHandleData on success and in onHandleEvent on error or logout; both set submitFlag to 2.
 * Success clears the static prev_* snapshot, and events 31, 11 and 555 record it, so
 * isRepeatSubmitData can warn once before an identical failed order is sent again.
 */
package elbevex;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.RzrqModeId;
import common.TrdEntrustModeId;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;
import network.Response;

import telvitix.jy.JYRequest;
import telvitix.jy.JYResponse;
import telvitix.jy.bean.SjWtqrInfo;
import telvitix.jy.bean.WtqrInfo;

import system.Sys;

import util.StringUtils;

public class KTrdEntrustSubmitHandler extends KingHandler {

	/**
	 * For ordinary modes this indexes bsTitles and bsColors directly (0 to 7); for credit modes it
	 * indexes rzrqTitles and rzrqColors as mode_id - 111. Its parity chooses the buy or sell
	 * amount label.
	 */
	private int mode_id;
	private String wt_type;
	private String wt_type_name;
	private String stockholder;
	private String stockCode;
	private String stockName;
	private String marketID;
	private String wtPrice;
	private String amount;
	private String sDSJYXW;
	private String sYDH;
	private String unit;

	// 这里放八个标题
	private final String[] bsTitles = { "买入委托", "卖出委托", "意向买入", "意向卖出",
			"成交买入", "成交卖出", "定价买入", "定价卖出" };

	// 颜色
	private final int[] bsColors = { Color.RED, Color.GREEN, Color.RED,
			Color.GREEN, Color.RED, Color.GREEN, Color.RED, Color.GREEN };

	// 9种信用交易标题，下标为 mode_id - 111
	private final String[] rzrqTitles = { "担保品卖出", "担保品买入", "融券卖出",
			"融资买入", "卖券还款", "买券还券", "直接还款", "直接还券", "担保品划转"};
	/**
	 * Aligned by index with rzrqTitles, e.g. mode_id 114 gives index 3, which is 融资买入 in red.
	 */
	private final int[] rzrqColors = { Color.GREEN, Color.RED, Color.GREEN,
		Color.RED,  Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,Color.WHITE};

	private Button btn_submit;
	
	private TextView tv_msg;
	private TextView tv_msg_warning;
	
	//0：未开始，1：正在提交，2：提交完成
	private int submitFlag = 0;
	
	/**
	 * Set on the first click that repeats a recorded order; the next such click sends without
	 * warning again.
	 */
	private boolean isShowedRepeatWarning;	

	/**
	 * A missing key leaves a string field null, and a missing mode_id reads as 0, which is a buy
	 * entrust.
	 */
	public KTrdEntrustSubmitHandler(KFMinister.KToken token) {
		super(token);

		Bundle bd = token.task;
		mode_id = bd.getInt("mode_id");
		wt_type = bd.getString("wt_type");
		wt_type_name = bd.getString("wt_type_name");
		stockholder = bd.getString("stockholder");
		stockCode = bd.getString("stockCode");
		stockName = bd.getString("stockName");
		marketID = bd.getString("marketID");
		wtPrice = bd.getString("wtPrice");
		amount = bd.getString("amount");
		sDSJYXW = bd.getString("sDSJYXW");
		sYDH = bd.getString("sYDH");
		unit = bd.getString("unit");
		
		// Field initializers run before this body, so the "" at the msg declaration does not
		// overwrite this text.
		msg = getString("string_entrust_submit");
	}


	/**
	 * Handles only main command 2. Subcommand 3900 is a plain entrust reply, 7971 is the reply to
	 * sj_wtqr, and 3904 is decoded as a Unicode string and also hides the amount row. Each success
	 * clears the snapshot, so a successful order is never treated as a repeat.
	 */
	@Override
	public void onHandleData(RequestInfo ri) {

		if (ri.nMaincmd == 2) {
			if (ri.nSubcmd == 3900) {
				submitFlag = 2;
				WtqrInfo r = JYResponse.wtqr(ri);
				setSubmitedMsg(r.getsXX());
				setPrevData(-1,"","","","");
			} else if (ri.nSubcmd == 7971) {
				submitFlag = 2;
				SjWtqrInfo r = JYResponse.sj_wtqr(ri);
				setSubmitedMsg(r.getsXX());
				setPrevData(-1,"","","","");
			}
			else if(ri.nSubcmd == 3904){
				//隐藏数量栏
				LinearLayout w=(LinearLayout)mm.findWidget("layout_buyamount");
				w.setVisibility(View.GONE);
				submitFlag = 2;
				Response r = new Response(ri.revData);
				setSubmitedMsg(r.getUnicodeString());
				setPrevData(-1,"","","","");
			}
		}
	}

	/**
	 * Clears the in-progress text and shows the server text in the warning view, falling back to a
	 * default when it is empty.
	 */
	private void setSubmitedMsg(String s) {
		if (StringUtils.isEmpty(s)) {
			s = "委托已提交。";
		}
		setMsg("");
		setMsgWarning(s);
	}

	/**
	 * Events 31, 11 and 555 end the submit and record this order as the snapshot; 11 and 555 fall
	 * back to a generic error text. Event 23 logs out, then either goes home from a trade page or
	 * marks the trade login as lost.
	 */
	@Override
	public void onHandleEvent(int eventId, Bundle b) {
		if (eventId == 31) {
			String s = b.getString("msg");
			setMsgWarning(s);
			setPrevData(mode_id,wt_type,stockCode,wtPrice,amount);
			submitFlag = 2;
		} else if (eventId == 11 || eventId == 555) {
			String s = b.getString("msg");
			if (StringUtils.isEmpty(s)) {
				s = getString("string_entrust_error");
			}
			setMsgWarning(s);
			setPrevData(mode_id,wt_type,stockCode,wtPrice,amount);
			submitFlag = 2;
		} else if (eventId == 23) {
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	/**
	 * The targets are static, so the snapshot is shared by every instance and survives this page
	 * being closed and reopened.
	 */
	private void setPrevData(int prev_mode_id,String prev_wt_type,String prev_stockCode,String prev_wtPrice,String prev_amount){
		this.prev_mode_id=prev_mode_id;
		this.prev_wt_type = prev_wt_type;
		this.prev_stcokCode = prev_stockCode;
		this.prev_wtPrice = prev_wtPrice;
		this.prev_amount=prev_amount;
	}
	private static String prev_wt_type;
	private static String prev_stcokCode;
	private static String prev_wtPrice;
	private static String prev_amount;
	private static int prev_mode_id;
	
	@Override
	public int getUID() {
		Log.i("-----SUBMIT----UID", ""+mm.getResIdentifier("user_trade_buyandsale_submit", "layout"));
		return mm.getResIdentifier("user_trade_buyandsale_submit", "layout");
	}

	/**
	 * Chooses one of two UI type constants, depending on whether mode_id is a credit mode.
	 */
	@Override
	public int getUIType() {
		return RzrqModeId.isRzrqMode(mode_id) ? 2490369 : 2555905;
	}

	private String msg = "";
	private String msg_warning = "";

	@Override
	public void onBind() {
		if(RzrqModeId.isRzrqMode(mode_id)) {
			mm.setTitle(rzrqTitles[mode_id-111], rzrqColors[mode_id-111]);
		}
		else {
			mm.setTitle(bsTitles[mode_id] + "-" + stockName, bsColors[mode_id]);
		}
		
		TextView tv1 = (TextView) mm.findWidget("txt_wt_type");
		tv1.setText(wt_type_name);

		TextView tv2 = (TextView) mm.findWidget("txt_stockholder");
		tv2.setText(stockholder);

		TextView tv3 = (TextView) mm.findWidget("txt_stockcode");
		tv3.setText(stockCode);  

		TextView tv_name = (TextView) mm.findWidget("txt_stockname");
		if (tv_name != null)
			tv_name.setText(stockName);

		TextView tv4 = (TextView) mm.findWidget("txt_price");
		// 市价委托
		if ( wtPrice!=null && "".equals(wtPrice)) {
			wtPrice = "市价委托";
		}
		tv4.setText(wtPrice);

		TextView tv_amount_lab = (TextView) mm
				.findWidget("txt_amount_lab");
		// Even modes get the buy label; e.g. mode_id 3 and credit mode 111 (担保品卖出) get the sell
		// label.
		if (mode_id % 2 == 0) {
			tv_amount_lab.setText(getString("string_buyamount"));
		} else {
			tv_amount_lab.setText(getString("string_saleamount"));
		}

		TextView tv5 = (TextView) mm.findWidget("txt_amount");
		tv5.setText(amount);

		TextView tv_sDSJYXW = (TextView) mm.findWidget("txt_sDSJYXW");
		tv_sDSJYXW.setText(sDSJYXW);

		TextView tv_sYDH = (TextView) mm.findWidget("txt_sYDH");
		tv_sYDH.setText(sYDH);
		//仅 mode_id 为 4、5 时显示这两栏
		if( !(mode_id == 4 || mode_id == 5) ) {
			LinearLayout layoutSDSJYXW = (LinearLayout) mm.findWidget("layout_sDSJYXW");
			layoutSDSJYXW.setVisibility(View.GONE);
			LinearLayout layoutSYDH = (LinearLayout) mm.findWidget("layout_sYDH");
			layoutSYDH.setVisibility(View.GONE);
		}
		// Mode 119 (collateral transfer) relabels type and amount as transfer direction and
		// quantity and has no price.
		if (mode_id == 119) {
			((TextView) mm.findWidget("label_wt_type")).setText("划转方向：");
			((TextView) mm.findWidget("txt_amount_lab")).setText("划转数量：");
			//隐藏提交价格
			LinearLayout w=(LinearLayout)mm.findWidget("layout_price");
			w.setVisibility(View.GONE);
		} else if (mode_id == 117) {//直接还款
			((TextView) mm.findWidget("txt_amount_lab")).setText("还款金额：");
			((TextView) mm.findWidget("txt_amount")).setText(amount+unit);
			//隐藏提交价格
			{
				LinearLayout w=(LinearLayout)mm.findWidget("layout_price");
				w.setVisibility(View.GONE);
			}
			//隐藏委托类型
			{
				LinearLayout w=(LinearLayout)mm.findWidget("layout_wt_type");
				w.setVisibility(View.GONE);
			}
			
			//隐藏股东代码和证券代码
			{
				LinearLayout w=(LinearLayout)mm.findWidget("layout_stockholder");
				w.setVisibility(View.GONE);
			}
			{
				LinearLayout w=(LinearLayout)mm.findWidget("layout_stockcode");
				w.setVisibility(View.GONE);
			}
		}else if( mode_id == 118 ){//直接还券
			((TextView) mm.findWidget("txt_amount_lab")).setText("还券数量：");
			((TextView) mm.findWidget("txt_amount")).setText(amount+unit);
			((TextView) mm.findWidget("txt_stockcode")).setText(stockCode);
			((TextView) mm.findWidget("txt_stockholder")).setText(stockholder);
			//隐藏提交价格
			{
				LinearLayout w=(LinearLayout)mm.findWidget("layout_price");
				w.setVisibility(View.GONE);
			}
			//隐藏委托类型
			{
				LinearLayout w=(LinearLayout)mm.findWidget("layout_wt_type");
				w.setVisibility(View.GONE);
			}
		}

		// Restores the stored message texts, so status shown before a rebind is kept.
		tv_msg = (TextView) mm.findWidget("txt_msg");
		tv_msg.setText(msg);
		tv_msg_warning = (TextView) mm.findWidget("txt_msg_warning");
		tv_msg_warning.setText(msg_warning);

		btn_submit = (Button) mm.findWidget("btn_submit");
		// A repeated order needs two clicks: the first only shows the warning, the second clears
		// it and submits.
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if(isRepeatSubmitData()){
					if(isShowedRepeatWarning){
						setMsgWarning("");
						submit();
					}else{
						setMsgWarning(getString("string_entrust_warning"));
						isShowedRepeatWarning= true;
					}
				}else{
					submit();
				}
			}
		});
		// Once a submit has started or finished, a rebind does not offer the button again.
		if(submitFlag!=0){
			btn_submit.setVisibility(View.GONE);
		}

		Button btn_back = (Button) mm.findWidget("btn_back");
		// While a submit is in flight (except direct repayment, 117), shows a notice and waits two
		// seconds before leaving. Credit modes 117 to 119 return to the credit page and all others
		// to the entrust page, passing mode_id back.
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(submitFlag==1 && mode_id != 117){//直接还款不暂停
					setMsgWarning(getString("string_entrust_submiting_on_back"));
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if( mode_id == 118 ){
					mm.send(getString("class_rzrq"), null,mode_id);
				}
				else if( mode_id == 117 ){
					mm.send(getString("class_rzrq"), null,mode_id);
				}else if( mode_id == 119 ){
					mm.send(getString("class_rzrq"), null,mode_id);
				}
				else{
					mm.send(getString("class_trd_entrust"), null, mode_id);
				}
				mm.close();
			}
		});
	}
	/**
	 * Sets the state to submitting and hides the button before sending, so a second click cannot
	 * send twice. Credit modes replace the ordinary account, password and customer ID with the
	 * credit ones. The account value is used only by the direct-repayment request.
	 */
	private void submit() {
		submitFlag =1;
		setMsg(getString("string_entrust_submiting"));
		btn_submit.setVisibility(View.GONE);
		
		String user_token2 = Sys.tradeAccount;
		String pwd2 = Sys.tradePassword;
		String customerID = Sys.customerID;
		if (RzrqModeId.isRzrqMode(mode_id)) {
			user_token2=Sys.xyzjAccount;
			pwd2 = Sys.xyzjPassword;
			customerID = Sys.xykhAccount;
		}

		// Direct return of securities is sent as an ordinary entrust whose category comes from
		// TrdEntrustModeId.getMMLB.
		if (mode_id == 118) {// 直接还券
			JYRequest.wtqr(mm, marketID, stockholder, pwd2,
										TrdEntrustModeId.getMMLB(mode_id), stockCode, amount, wtPrice,
										null, Sys.tradeMark, Sys.deptID,
										customerID, sDSJYXW,
										sYDH);
		} else if (mode_id == 117) {//直接还款
			// Direct repayment sends only the amount with the credit credentials; it has no stock,
			// holder or price.
			JYRequest.zjhk(mm, Sys.accountType,
					user_token2	,pwd2,
					null, customerID,"", "0",amount, "",Sys.tradeMark);
		} else if (mode_id == 119) {//担保品划转
			// Collateral transfer passes wt_type, the chosen direction, as the category instead of
			// getMMLB.
			JYRequest.wtqr(mm, marketID, stockholder, pwd2,
					wt_type, stockCode, amount, wtPrice,
					null, Sys.tradeMark, Sys.deptID,
					customerID , sDSJYXW, sYDH);
		} else {
			// An empty wt_type means a priced order sent with wtPrice; any other value is a
			// market-order type sent through sj_wtqr without a price.
			if ("".equals(wt_type)) {
				JYRequest.wtqr(mm, marketID, stockholder, pwd2, TrdEntrustModeId.getMMLB(mode_id), stockCode, amount,
						wtPrice, null,Sys.tradeMark,Sys.deptID, customerID, sDSJYXW,sYDH);
			} else {
				JYRequest.sj_wtqr(mm, marketID, stockholder, pwd2,
						TrdEntrustModeId.getMMLB(mode_id), stockCode, null, amount,wt_type,
						Sys.tradeMark, Sys.tradeMark, Sys.deptID, customerID);
			}
		}
	}

	/**
	 * True only when a snapshot with a non-empty stock code exists and type, code, price, amount
	 * and mode all match. E.g. a failed mode 0 order for code 600000 at price 10.00 for 100, then
	 * the same input, gives true. After a success the code is "", so the result is false.
	 */
	private boolean isRepeatSubmitData() {		
		if(!StringUtils.isEmpty(prev_stcokCode)  
				&& prev_wt_type.equals(wt_type)
					&& prev_stcokCode.equals(stockCode)
					&& prev_wtPrice.equals(wtPrice)
					&& prev_amount.equals(amount)
					&& prev_mode_id == mode_id){
			return true;
		}		
		return false;
	}

	/**
	 * Stores the text as well as showing it, so onBind can restore it onto new widgets.
	 */
	private void setMsg(String s) {
		msg = s;
		tv_msg.setText(s);
	}

	private void setMsgWarning(String s) {
		msg_warning = s;
		tv_msg_warning.setText(s);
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
}
