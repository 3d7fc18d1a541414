/*
 * Runs one margin-trading screen in three modes taken from the task's mode_id: 117 is titled
 * direct repayment, 118 direct security return and 119 collateral transfer. onBind shows the
 * layout sections for the mode and binds their widgets, and in mode 117 it sends a zcfzcx query.
 * In modes 118 and 119, typing a six-digit code sends a kmgscx query, and the 2910 reply fills the
 * available quantity, unit and title. In mode 117 the 3912 reply fills the currency, outstanding
 * and available amounts and pre-fills the repayment box. Submit checks the inputs, packs them into
 * a bundle for the entrust-submit class, sends it and closes the screen.
 */
package elbevex;

import android.os.Bundle;
import android.text.Editable;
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
import android.widget.TextView;

import common.TrdEntrustModeId;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import telvitix.jy.JYRequest;
import telvitix.jy.JYResponse;
import telvitix.jy.bean.KmgscxInfo;

import system.Sys;

import util.KFloat;
import util.KUtils;
import util.StringUtils;

public class KRzrqHandler extends KingHandler implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	private int modeID;
	private String code;
	
	public KRzrqHandler(KFMinister.KToken tkn) {
		super(tkn);
		// modeID picks the branch in almost every method, and code is the stock code put into the
		// code box when it is bound.
		modeID = tkn.task.getInt("mode_id");
		code = tkn.task.getString("code");
	}

	@Override
	public void onHandleData(RequestInfo part) {
		if (part.requestID == 2910) {
			// A 2910 reply carries the kmgscx result for one code, parsed with the server's
			// command version.
			KmgscxInfo kmgscx = JYResponse.kmgscx(part, part.getServerCmdVersion());
			setViewData(kmgscx.getPszCode(), kmgscx.getPszName(), kmgscx.getwType(), kmgscx.getsKMSL(), kmgscx.getWtdw());
		
		}else if (part.requestID == 3912 ) { 
			
			byte[] rsp = part.revData;
			int offset = 0;
			// The 3912 body starts with a 2-byte record count, followed by the records' strings
			// packed back to back. After each field, offset moves by the length bytes2StringZlen
			// returns.
			int zcfzcxRecordCNT = KUtils.bytes2Short(rsp, offset);
			offset += 2;
			if (zcfzcxRecordCNT <= 0) {
				mm.showMessage("无满足条件数据...");
				return;
			}
			
			// One row per entry of zcfzcxTitleIndexs (13) and one column per record.
			// KTool.getMappingIndex gives the row for field number j, or -1 to drop that field.
			String qResult[][] = new String[zcfzcxTitleIndexs.length][zcfzcxRecordCNT];
			
			for (int i = 0; i < zcfzcxRecordCNT; i++) {
				// Every record is read as 21 fields. Offset must advance for each one, used or
				// not, or the next field would be read from the wrong bytes.
				for (int j = 0; j < 21; j++) {
					int index = KTool.getMappingIndex(j, zcfzcxTitleIndexs);
					int off = KUtils.bytes2StringZlen(rsp, offset);
					String sTmp = KUtils.bytes2StringZ(rsp, offset, off);
					
					// Mode 117 writes fields to the screen and does not keep them. Field 0 is the
					// currency code, field 20 the outstanding amount and field 8 the available
					// amount. With several records, the last record's values remain.
					if( modeID == 117)
					{
						if (j == 0)
						{
							String str="";
							// Currency codes "0", "1" and "2" become RMB, HKD and USD in Chinese.
							// Any other code leaves the label empty.
							if("0".equals(sTmp))
								str="人民币";
							else if("1".equals(sTmp))
								str="港币";
							else if("2".equals(sTmp))
								str="美元";
							text_priceunit.setText(str);
						}else if(j ==5 ){ //总负债
						
						}
						else if(j ==20 ){ //现行欠款
							text_xhke.setText(sTmp);
						}else if(j ==10 ){
						}
						else if(j ==8 ){//可用金额
							text_kyje.setText(sTmp);
						}
						offset += off;
					}else{
						// Other modes store each mapped field and rewrite the currency code (field
						// 0) with the same three names.
						if (index != -1) {
							qResult[index][i] = sTmp;
							if(j ==0 ){
								if(qResult[index][i].equals("0"))
									qResult[index][i]="人民币";
								else if(qResult[index][i].equals("1"))
									qResult[index][i]="港币";
								else if(qResult[index][i].equals("2"))
									qResult[index][i]="美元";
							}

						}
						offset += off;
					}
				}
			}
			if(modeID == 117)
			{
				KFloat fzzje = new KFloat();
				KFloat intPart = new KFloat();
				KFloat floatPart = new KFloat();
				KFloat kyje = new KFloat();

				String sFzzje = text_xhke.getText().toString();
				String sKyje =  text_kyje.getText().toString();
				
				// Both texts are split at the decimal point; a text without one is read as a
				// whole number, and an empty text leaves the amount box as it is.
				if (StringUtils.isEmpty(sFzzje) || StringUtils.isEmpty(sKyje)) return;
				// Example: "120.5" gives iIndex 3, integer part "120" and fraction "5". "80" has
				// no point, so iIndex becomes 2 and the fraction defaults to "0". "80." also gives
				// fraction "0", because iIndex+1 is not below the length.
				int iIndex = sFzzje.indexOf(".");
				if (iIndex < 0) iIndex = sFzzje.length();
				String sIntpart = sFzzje.substring(0, iIndex);
				String sfloatpart = iIndex + 1 < sFzzje.length() ? sFzzje.substring(iIndex+1) : "0";
				
				intPart.init(Integer.parseInt(sIntpart), 0, 0);
				// init gets the fraction as an integer together with its digit count, so "5"
				// passes 5 and 1, while "05" passes 5 and 2.
				floatPart.init(Integer.parseInt(sfloatpart), sfloatpart.length(), 0);
				fzzje = KFloat.add(floatPart, intPart);
				
				iIndex = sKyje.indexOf(".");
				if (iIndex < 0) iIndex = sKyje.length();
				sIntpart = sKyje.substring(0, iIndex);
				sfloatpart = iIndex + 1 < sKyje.length() ? sKyje.substring(iIndex+1) : "0";
				
				intPart.init(Integer.parseInt(sIntpart), 0, 0);
				floatPart.init(Integer.parseInt(sfloatpart), sfloatpart.length(), 0);
				kyje = KFloat.add(floatPart, intPart);
				
				// When compare(kyje, fzzje) returns 1, the box is pre-filled with the
				// outstanding-amount text; otherwise it gets the available-amount text. The
				// original strings are used, not the KFloat values.
				edit_hkje.setText((KFloat.compare(kyje, fzzje) == 1 ? sFzzje : sKyje));
				
		
			}
		}
 
	}
	
	/**
	 * Called with the 2910 reply. The code parameter shadows the field and is used only as the
	 * title fallback.
	 */
	private void setViewData(String code, String name, short wType, String sKMSL, String wtdw) {
		setAmountAvailable(sKMSL);
		// A null, empty or blank unit falls back to a default: wType 32 gives "张", anything else
		// "股". So "" with wType 32 shows "[张]".
		if( StringUtils.isEmpty(wtdw) || StringUtils.isEmpty(wtdw.trim()) ){
			if (wType == 32){
				wtdw = "张";
			}else{
				wtdw = "股";
			}
		}
		setUnit("[" + wtdw + "]");
		if (name == null || "".equals(name)) name = code;
		// Only modes 118 and 119 get the name in the title, for example "直接还券-" plus the name.
		if( modeID == 118 )
			this.mm.setTitle("直接还券-"+name);
		else if( modeID == 119 )
			this.mm.setTitle("担保品划转-"+name);
	}
	
	private void setAmountAvailable(String num) {
		// Looked up by name each time rather than through getID, and it overwrites the field bound
		// in onBind.
		edit_bsamount = (EditText) mm.findWidget("edit_bsamount");
		edit_bsamount.setText(num);
		edit_bsamount.invalidate();
	}
	
	private void setUnit(String unit) {
		// The same bracketed unit goes into both unit labels.
		TextView tv = (TextView) mm.findWidget("text_unit1");
		tv.setText(unit);
		tv.invalidate();
		
		tv = (TextView) mm.findWidget("text_unit2");
		tv.setText(unit);
		tv.invalidate();
	}
	
	
	@Override
	public void onHandleEvent(int eventty, Bundle event) {
		if(eventty == 60) {
			if(Sys.isTimeRefreshTradeQuote(mm)) { }
		}
		else if(eventty == 31 || eventty == 11 || eventty == 61) {
			String msg = event.getString("msg");
			if(eventty == 31 && StringUtils.isEmpty(msg)) msg = "服务器错误！";
			if(eventty == 11 && StringUtils.isEmpty(msg)) msg = "网络连接失败！";
			if(eventty == 61 && StringUtils.isEmpty(msg)) msg = "网络连接超时！";
			if(!StringUtils.isEmpty(msg) && (msg.equalsIgnoreCase("Socket is not connected")||msg.indexOf("http://") != -1)) {
				msg = "网络连接失败！";
			}
			mm.showDialog(msg);
		}else if( eventty == 412)
		{
			 // Events 412, 413 and 419 open the query class with this mode and a different number
			 // each. Event 3600 opens it with no mode.
			 mm.send( getString("class_trd_query"), 
					 String.valueOf(modeID), 
								137 );
		}else if( eventty == 413)
		{
			 mm.send( getString("class_trd_query"), 
					 String.valueOf(modeID), 
								125 );
		}else if( eventty == 419 )
		{
			 mm.send( getString("class_trd_query"), 
					 String.valueOf(modeID), 
								143 );
		}else if( eventty == 3600 )
		{
			mm.send( getString("class_trd_query"), 
					 null,4);
		}
	}
	@Override
	public int getUID() {
		// All three modes share one layout, and onBind makes visible only the sections the mode
		// needs.
		return mm.getResIdentifier("user_rzrq_dbphz", "layout");
	}



	@Override
	public int getUIType() {
		return 3997697;
	}


	@Override
	public void onBind() {
		// Mode 117 binds the amount widgets that the 3912 branch of onHandleData writes to. It has
		// no code box, so edit_stockcode stays null in this mode.
		if( modeID == 117 )
		{
		 	mm.setTitle("直接还款");
			
			LinearLayout layout_priceunit = (LinearLayout)mm.findWidget(getID("layout_priceunit"));
			LinearLayout layout_xhke = (LinearLayout)mm.findWidget(getID("layout_xhke"));
			LinearLayout layout_kyje = (LinearLayout)mm.findWidget(getID("layout_kyje"));
			LinearLayout layout_hkje = (LinearLayout)mm.findWidget(getID("layout_hkje"));
			
			layout_priceunit.setVisibility(View.VISIBLE);
			layout_xhke.setVisibility(View.VISIBLE);
			layout_kyje.setVisibility(View.VISIBLE);
			layout_hkje.setVisibility(View.VISIBLE);
			
			text_priceunit=(TextView)mm.findWidget(getID("text_priceunit"));
			text_xhke=(TextView)mm.findWidget(getID("text_xhke"));
			text_kyje=(TextView)mm.findWidget(getID("text_kyje"));
			edit_hkje=(EditText)mm.findWidget(getID("edit_hkje"));
			
			mm.findWidget("btn_submit").setOnClickListener(new SubmitListener());
			((Button)mm.findWidget("btn_refresh")).setVisibility(View.GONE);
			
			// 查询资产负债信息
			JYRequest.zcfzcx( mm,Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword,"", Sys.xykhAccount,"");
		}else if(modeID == 118)
		{
			mm.setTitle("直接还券");
			LinearLayout layout_shareholder = (LinearLayout)mm.findWidget(getID("layout_shareholder"));
			LinearLayout layout_stockcode = (LinearLayout)mm.findWidget(getID("layout_stockcode"));
			LinearLayout layout_bs = (LinearLayout)mm.findWidget(getID("layout_bs"));
			LinearLayout layout_hz = (LinearLayout)mm.findWidget(getID("layout_hz"));
			
			layout_shareholder.setVisibility(View.VISIBLE);
			layout_stockcode.setVisibility(View.VISIBLE);
			layout_bs.setVisibility(View.VISIBLE);
			layout_hz.setVisibility(View.VISIBLE);
			
			// The shareholder spinner must be bound before initStockCode, because setting the code
			// there can start queryKMMSL, which reads spinner_shareholder.
			initStockHolderCodes();
			
			edit_bsamount = (EditText)mm.findWidget(getID("edit_bsamount"));
			edit_hznum = (EditText)mm.findWidget(getID("edit_hznum"));
			TextView text_hznum = (TextView)mm.findWidget(getID("text_hznum"));
			text_hznum.setText("还券数量：");
			initStockCode();
			
			mm.findWidget("btn_submit").setOnClickListener(new SubmitListener());
			mm.findWidget("btn_refresh").setOnClickListener(new RefreshListener());
			
		}else if(modeID == 119)
		{
			mm.setTitle("担保品划转");
			
			LinearLayout layout_hzfx = (LinearLayout)mm.findWidget(getID("layout_hzfx"));
			LinearLayout layout_shareholder = (LinearLayout)mm.findWidget(getID("layout_shareholder"));
			LinearLayout layout_stockcode = (LinearLayout)mm.findWidget(getID("layout_stockcode"));
			LinearLayout layout_bs = (LinearLayout)mm.findWidget(getID("layout_bs"));
			LinearLayout layout_hz = (LinearLayout)mm.findWidget(getID("layout_hz"));
			layout_hzfx.setVisibility(View.VISIBLE);
			layout_shareholder.setVisibility(View.VISIBLE);
			layout_stockcode.setVisibility(View.VISIBLE);
			layout_bs.setVisibility(View.VISIBLE);
			layout_hz.setVisibility(View.VISIBLE);
			
			initStockHolderCodes();
			
			// The direction spinner is bound before initStockCode, because queryKMMSL reads
			// Spinner_hzfx in mode 119.
			initHzfx();
			edit_bsamount = (EditText)mm.findWidget(getID("edit_bsamount"));
			edit_hznum = (EditText)mm.findWidget(getID("edit_hznum"));
			initStockCode();
			
			mm.findWidget("btn_submit").setOnClickListener(new SubmitListener());
			mm.findWidget("btn_refresh").setOnClickListener(new RefreshListener());
		}
	}
	private void initHzfx()
	{
		Spinner_hzfx=(Spinner)mm.findWidget(getID("Spinner_hzfx"));
	 	String[] hzfxName ={ "信用→普通","普通→信用" };
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(mm.pleaseKing(),
				android.R.layout.simple_spinner_item,hzfxName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		Spinner_hzfx.setAdapter(adapter);
		Spinner_hzfx.setOnItemSelectedListener(this);
		
	}
	private void initStockCode()
	{
		edit_stockcode = (EditText)mm.findWidget(getID("edit_stockcode"));
		
		edit_stockcode.setOnFocusChangeListener(mOnFocusChangeListener);
		// The watcher is added before the code box is filled, so a prefilled six-digit code
		// triggers the first query at once.
		edit_stockcode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				
				// Every edit updates the last-trade time, including edits that do not lead to a
				// query.
				Sys.updateLastRzrqTradeTime();
				
				String inputCode = edit_stockcode.getText().toString().trim();
				Log.e("::::afterTextChanged inputCode", String.format(":::[%s]", inputCode));
				// Only a numeric code of exactly six characters queries. Shorter, longer or
				// non-numeric input does nothing.
				if (allowQuoteCode(inputCode)) {
					queryKMMSL();
				}
			}
			private boolean allowQuoteCode(String code) {
				if (StringUtils.isEmpty(code) || !KUtils.isNum(code)) {
					return false;
				}
				return code.length() == 6;
			}
		});
		
		edit_stockcode.setText(code);
	}
	
	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	
	
	private void queryKMMSL() {
		final String code = edit_stockcode.getText().toString().trim();
		if (allowQuotecode(code)) {
			queryKMMSL(code);
		}
	}
	
	/**
	 * Same test as the watcher's allowQuoteCode, repeated because the refresh button and the
	 * direction spinner also reach queryKMMSL.
	 */
	private boolean allowQuotecode(String code) {
		if (StringUtils.isEmpty(code) || code.length() != 6 || !KUtils.isNum(code)) {
			return false;
		}
		return true;
	}
	
	private void queryKMMSL(String code) {
		// Without exchange codes nothing is sent. Sys.stockExchangeCodes is indexed by the same
		// position as Sys.stockholderCodes and the shareholder spinner.
		if (Sys.stockExchangeCodes != null) {
			String marketID = KTool.getExchangerCode(code);
			// Picks the shareholder account on the same exchange as the code; if the current
			// selection is on that exchange, or none matches, the current selection is kept.
			for (int i = 0; marketID != null && i < Sys.stockExchangeCodes.length
					&& !marketID.equals(Sys.stockExchangeCodes[spinner_shareholder.getSelectedItemPosition()]); i++) {
				if (!marketID.equals(Sys.stockExchangeCodes[i])) continue;
				spinner_shareholder.setSelection(i);
				break;
			}
			
			// Holder code and market are both taken from the selected position. The market sent is
			// therefore the account's, even if no account matched the code's exchange.
			int selected = spinner_shareholder.getSelectedItemPosition();
			String stockHolderCode = Sys.stockholderCodes[selected];
			marketID = Sys.stockExchangeCodes[selected];
			
			String sTmpTradeAccount=Sys.tradeAccount;
			String sTmpTradePassword=Sys.tradePassword;
			String sTmpCustomerno=Sys.customerID;
			// Modes 112 to 119 use the credit account, password and customer number instead of the
			// ordinary trading ones.
			if( modeID>=112 && modeID <= 119)
			{
				sTmpTradeAccount=Sys.xyzjAccount;
				sTmpTradePassword=Sys.xyzjPassword;
				sTmpCustomerno=Sys.xykhAccount;
			}
			
			String op = null;
			// Mode 119 sends "SZ" for the first direction entry and "BZ" for the second. Mode 118
			// gets its op from TrdEntrustModeId, and other modes send null.
			if( modeID == 119)
			{
				int hzfx=Spinner_hzfx.getSelectedItemPosition();
				if( hzfx ==0 )
				{
					op="SZ";
				}else
					op="BZ";
			}else if( modeID == 118)
			{
				op=TrdEntrustModeId.getMMLB(modeID);
			}
			
			JYRequest.kmgscx(mm, op,marketID, stockHolderCode, sTmpTradeAccount, sTmpTradePassword, code, null,Sys.deptID, sTmpCustomerno, 1);
		}
	}
	
	private void initStockHolderCodes(){
		// Spinner entries come from Sys.stockholderNames, so position i lines up with index i of
		// the codes arrays used in queryKMMSL and on submit.
		ArrayAdapter<String> adpt = new ArrayAdapter<String>(
				mm.pleaseKing(), 
				android.R.layout.simple_spinner_item, 
				Sys.stockholderNames );
		adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		spinner_shareholder = (Spinner)mm.findWidget(getID("spinner_shareholder"));
		spinner_shareholder.setAdapter(adpt);
	}
	
	@Override
	public void onClick(View view){
	}

	@Override
	public void onItemSelected(AdapterView<?> adptView, View view,
			int position, long id) {
		if(adptView.getId() == getID("Spinner_hzfx"))
		{
			// prePosition starts at 0, so a selection callback for position 0 does nothing until
			// the direction has actually changed. Each change queries again with the new
			// direction.
			if( prePosition != position )
			{
				queryKMMSL();
				prePosition=position;
			}
		}else if(adptView.getId() ==getID( "spinner_shareholder" ))
		{
			
		}
	}
	
	private class SubmitListener implements View.OnClickListener {
		public void onClick(View view) {
			String sStockcode="";
			// The code is checked only where the code box exists, so mode 117 skips this check.
			if(edit_stockcode!=null)
			{
				sStockcode=edit_stockcode.getText().toString();
				if(sStockcode == null || "".equals(sStockcode))
				{
					mm.showMessage("请输入证券代码！");
					return;
				}else if(sStockcode.length()<6)
				{
					mm.showMessage("请输入正确的证券代码！");
					return;
				}
			}
			
			String sHZSL="";
			if(modeID == 119 )
			{
				sHZSL=edit_hznum.getText().toString();
				if(StringUtils.isEmpty(sHZSL))
				{
					mm.showMessage("请输入划转股数！");
					return;
				}
			}else if(modeID == 117 )
			{
				sHZSL = edit_hkje.getText().toString();
				// Only the exact texts "" and "0" are rejected here.
				if( "".equals(sHZSL) || "0".equals(sHZSL))
				{
					mm.showMessage("请输入还款金额！");
					return;
				}
			}else if(modeID == 118 )
			{
				sHZSL = edit_hznum.getText().toString();
				if(  "".equals(sHZSL) || "0".equals(sHZSL))
				{
					mm.showMessage("请输入还券数量！");
					return;
				}
			}
			
			// Each mode fills the keys it needs. After sending, the screen closes, so submit
			// happens at most once per screen.
			Bundle param = mm.getDefaultExtras( getString("class_trd_entrust_submit") );
			if( modeID == 119 )
			{
				int selected=Spinner_hzfx.getSelectedItemPosition();
				String wt_type="";
				String wt_type_name="";
				// The direction code uses the same position mapping as queryKMMSL, and the visible
				// entry text is sent as its name.
				if(selected==0)
					wt_type="SZ";
				else
					wt_type="BZ";
				wt_type_name=Spinner_hzfx.getSelectedItem().toString();
				
				selected = spinner_shareholder.getSelectedItemPosition();
				String stockHolderCode = Sys.stockholderCodes[selected];
				String marketID = Sys.stockExchangeCodes[selected];
				
				param.putInt("mode_id", modeID);
				param.putString("wt_type",wt_type);
				param.putString("wt_type_name",wt_type_name);
				param.putString("stockholder",stockHolderCode);
				param.putString("stockCode", sStockcode);
				param.putString("stockName", "");
				param.putString("marketID",marketID);
				param.putString("wtPrice","");
				param.putString("amount", sHZSL);
			}else if( modeID == 117)
			{
				// label_unit is looked up by id here, while the currency text itself was written
				// to text_priceunit.
				TextView pricetype=(TextView)mm.findWidget(getID("label_unit"));
				param.putInt("mode_id", modeID);
				param.putString("amount", sHZSL);
				param.putString("unit", pricetype.getText().toString());
			}else if( modeID == 118 )
			{
				TextView pricetype=( TextView)mm.findWidget(getID("text_unit2"));
				int selected = spinner_shareholder.getSelectedItemPosition();
				String stockHolderCode = Sys.stockholderCodes[selected];
				String marketID = Sys.stockExchangeCodes[selected];
				param.putInt("mode_id", modeID);
				
				param.putString("stockCode", sStockcode);
				param.putString("amount", sHZSL);
				param.putString("unit", pricetype.getText().toString());
				
				param.putString("stockholder",stockHolderCode);
				param.putString("marketID",marketID);
			}
			mm.send(param);
			mm.close();
		}
	}
	
	private class RefreshListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Queries again with whatever code is in the box, subject to the six-digit check.
			queryKMMSL();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		
	}
	
	/**
	 * These widgets are bound in onBind only for the modes that show them. The rest stay null, so
	 * code touching them must follow the mode checks.
	 */
	Spinner Spinner_hzfx;
	Spinner spinner_shareholder;
	EditText edit_stockcode;
	EditText edit_hkje;// 还款金额
	TextView text_priceunit;
	TextView text_xhke;
	TextView text_kyje;
	
	EditText edit_hznum; //还券 划转
	EditText edit_bsamount;//可用股数
	
	private void clearData(){
		// Clears the code, available-quantity and amount boxes, skipping any not bound in the
		// current mode.
		if(edit_stockcode != null) edit_stockcode.setText("");
		if(edit_bsamount != null) edit_bsamount.setText("");
		if(edit_hznum != null) edit_hznum.setText("");
		
	}
	
	/**
	 * 13 titles, with zcfzcxTitleIndexs holding one field number for each, in the same order.
	 */
	final String zcfzcxTitle[] = {
			"资金账号", "币种", "总资产", "资金余额",
			"可用资金", "总负债", "融资负债", "融券负债",
			"融资信用限额", "融券信用限额", "可融资额度", "可融券额度",
			"维持担保比例"};
	final int zcfzcxTitleIndexs[] = {1,0,4,7,8,5,11,13,14,17,15,18,3};
	
	int prePosition=0;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {}

	@Override
	public void onRefreshUI() 
	{
		// Auto refresh starts only during trading time, and only when the code box holds a
		// six-digit numeric code.
		if(Sys.duringTradeTime() && edit_stockcode!= null) {
			String stockCode = edit_stockcode.getText().toString().trim();
			if(stockCode != null && stockCode.length() == 6 && KUtils.isNum(stockCode) ) {
				mm.startAutoRefresh();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )  {
		MenuInflater menuInflater = mm.pleaseKing().getMenuInflater();
		boolean ok = false;
		// Modes 118 and 119 inflate their own menus. Mode 117 returns false, so it shows no
		// options menu.
		if( modeID == 118 ) {
			menuInflater.inflate( mm.getResIdentifier( "menu_rzrq_rqfz", "menu" ), menu);
			ok = true;
		} else if( modeID == 119 ) {
			menuInflater.inflate( mm.getResIdentifier( "menu_rzrq_dbphz", "menu" ), menu);
			ok = true;
		}
		return ok;
	}

}
