/*
 * Drives a form for applying for, modifying or revoking a periodic fund investment plan, chosen by
 * the task's mode_id of 0, 1 or 2. onBind wires the widgets; a six-digit fund code triggers a
 * lookup (request 110), whose reply fills the fund fields and, in modes 1 and 2, starts a plan
 * query (request 502) that loads the existing plan. onClick validates and pads the input, and
 * usually shows a confirmation whose event 19 leads to buildReqBody and onSubmit (request 503).
 * Fields such as fundCompanyName, protocolCode, kkrValue, protocol_time_value and Opercode carry
 * values between these replies and the final request.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import common.MyFundUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mf.KFMinister;
import mf.KingHandler;

import network.KCodeEngine;
import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KFundDTSQHandler extends KingHandler implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private EditText editText_fund_terminally_dt_amount,editText_fund_effective_failure_count,editText_fund_low_dt_amount;
	private EditText editText_fund_code,editText_fund_name,editText_fund_net_worth;
	private Spinner spinner_fund_charge_way,spinner_fund_withholdingdetain_cycle,spinner_fund_withholdingdetain_day;
	private DatePicker dpBegin;
	private Button btn_fund_sq_search,btn_fund_sq_apply_for,btn_back;
	private String[] fund_charge_way;
	private String[] fund_withholdingdetain_cycle;
	/**
	 * Day-of-month labels "1" to "28", filled in onBind; other methods index it by the day
	 * spinner's position, so position p means day p+1.
	 */
	private String[] kkrArrs;
	/**
	 * Positional request fields built by buildReqBody and read once by onSubmit.
	 */
	private String[] reqBody =null;
	private MyFundUtils myFundUtils = MyFundUtils.getInstance(mm);
	private String fund_terminally_dt_amount,fund_effective_failure_count,fund_low_dt_amount,kkrValue,fundCompanyName,protocol_time_value,cycleType,protocolCode;
	private int modeID = 0;
	/**
	 * Opercode stays "0" until onClick sets it, or until a non-zero status in a 503 reply replaces
	 * it before the request is sent again.
	 */
	private String code = "", fundCode = "",Opercode = "0";
	
	public KFundDTSQHandler(KFMinister.KToken token) {
		super(token);
		// Mode 0 applies, 1 modifies and 2 revokes; onBind, the replies and onClick all branch on
		// it.
		modeID = token.task.getInt("mode_id");
		// A code passed in by the caller; onBind puts it in the fund code box, which starts the
		// lookup.
		code = token.task.getString("code");
		
		fund_charge_way = getStringArray("FundChargeWayStr");
		fund_withholdingdetain_cycle = getStringArray("FundWithholdingdetainCycleStr");
	}

	@Override
	public int getUID() { return mm.getResIdentifier("user_fund_dt_sq", "layout"); }

	@Override
	public int getUIType() { return 1966081; }

	@Override
	public void onBind() {
		
		String title = "";
		// A modeID outside 0 to 2 leaves the title empty.
		if(modeID == 0){ //申请
			title = getString("txt_title_fund_dt")+"-"+getString("txt_event_apply_of");
		}else if(modeID == 1){ //修改
			title = getString("txt_title_fund_dt")+"-"+getString("txt_event_update_function");
		}else if(modeID == 2){ //删除
			title = getString("txt_title_fund_dt")+"-"+getString("txt_event_revoke");
		}
		mm.setTitle(title);
		
		editText_fund_code = (EditText) mm.findWidget(getID("editText_fund_code"));
		// This watcher is attached before the code from the task is written into the box, so a
		// prefilled code also starts the lookup.
		editText_fund_code.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				Sys.updateLastTradeTime();
				String fc = editText_fund_code.getText().toString().trim();
				// Only an exact length of 6 fires event 2; shorter or longer text is ignored, and
				// each edit that leaves 6 characters fires it again.
				if(!StringUtils.isEmpty(fc)){//输入6位基金代码后查询基金信息
					if(fc.length() == 6){
						fundCode = fc;
						onHandleEvent(2, null);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
		
		editText_fund_name = (EditText) mm.findWidget(getID("editText_fund_name"));
		editText_fund_net_worth = (EditText) mm.findWidget(getID("editText_fund_net_worth"));
		editText_fund_terminally_dt_amount = (EditText) mm.findWidget(getID("editText_fund_terminally_dt_amount"));
		editText_fund_terminally_dt_amount.addTextChangedListener(new TextWatcher() {
			@Override 
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most three decimals, e.g. "1.23456" becomes "1.234"; setText runs this
				// watcher again, and that second pass finds three digits and only resets the
				// length filter.
				String etWTPriceText = editText_fund_terminally_dt_amount.getText().toString().trim();
				if(etWTPriceText.indexOf(".") != -1){ //包含有小数点
					String[] priceSplit = etWTPriceText.split("\\.");
					if(priceSplit.length>1){ //大于1，代表有小数点后的数字
						if(priceSplit[1].length()>3){					
							editText_fund_terminally_dt_amount.setText(priceSplit[0]+"."+priceSplit[1].substring(0, 3));
						}else{
							editText_fund_terminally_dt_amount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
						}
					}else{
						editText_fund_terminally_dt_amount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
					}
				}else{
					editText_fund_terminally_dt_amount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
				}
			}
		});
		
		editText_fund_effective_failure_count = (EditText) mm.findWidget(getID("editText_fund_effective_failure_count"));
		editText_fund_low_dt_amount = (EditText) mm.findWidget(getID("editText_fund_low_dt_amount"));
		spinner_fund_charge_way = (Spinner) mm.findWidget(getID("spinner_fund_charge_way"));
		spinner_fund_withholdingdetain_cycle = (Spinner) mm.findWidget(getID("spinner_fund_withholdingdetain_cycle"));
		spinner_fund_withholdingdetain_day = (Spinner) mm.findWidget(getID("spinner_fund_withholdingdetain_day"));
		dpBegin = (DatePicker) mm.findWidget(getID("editText_fund_protocol_time"));
		
		btn_fund_sq_search = (Button) mm.findWidget(getID("btn_fund_sq_search"));
		btn_fund_sq_apply_for = (Button) mm.findWidget(getID("btn_fund_sq_apply_for"));
		btn_back = (Button) mm.findWidget(getID("btn_back"));
		
		btn_fund_sq_search.setOnClickListener(this);
		btn_fund_sq_apply_for.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		btn_fund_sq_search.invalidate();
		btn_fund_sq_apply_for.invalidate();
		btn_back.invalidate();

		ArrayAdapter<String> adapterWithholdingdetain_cycle = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item,fund_withholdingdetain_cycle);
		adapterWithholdingdetain_cycle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_fund_withholdingdetain_cycle.setAdapter(adapterWithholdingdetain_cycle);
		spinner_fund_withholdingdetain_cycle.setOnItemSelectedListener(this);
		spinner_fund_withholdingdetain_cycle.invalidate();
	
		// withholdingdetainDay also fills kkrArrs here, which the 502 reply and onClick index
		// later, so the day list exists before any reply arrives.
		ArrayAdapter<String> adapterWithholdingdetainDay = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item,withholdingdetainDay());
		adapterWithholdingdetainDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_fund_withholdingdetain_day.setAdapter(adapterWithholdingdetainDay);
		spinner_fund_withholdingdetain_day.setOnItemSelectedListener(this);
		spinner_fund_withholdingdetain_day.invalidate();

		if(modeID == 0){ //申请
			btn_fund_sq_apply_for.setText(getString("txt_event_apply_of"));
		}else if(modeID == 1){ //修改
			btn_fund_sq_apply_for.setText(getString("txt_event_update_function"));
		}else if(modeID == 2){ //删除
			btn_fund_sq_apply_for.setText(getString("txt_event_revoke"));
		}
		btn_fund_sq_apply_for.invalidate();
		
		// For a new plan with no code yet, the date picker starts at the date six days ago plus
		// ten years.
		if(modeID == 0 && StringUtils.isEmpty(editText_fund_code.getText().toString().trim())){ //申请且代码为空
			Calendar rightNow = Calendar.getInstance();
			int rNY=rightNow.get(Calendar.YEAR); //当前年
			int month=rightNow.get(Calendar.MONTH)+1;
			int rNDay=rightNow.get(Calendar.DAY_OF_MONTH);
			Date now=rightNow.getTime();
		    // 60*60*24*6*1000 is 518,400,000 ms, six days, which still fits in an int.
		    now.setTime(now.getTime()-0*3600-60*60*24*6*1000); 
		    rightNow.setTime(now); 
			int year = rightNow.get(Calendar.YEAR); //六天前
			int month2 = rightNow.get(Calendar.MONTH);
			int monthDay = rightNow.get(Calendar.DAY_OF_MONTH);
			Log.w(":::: dpBegin.init(year+10, month, day, null);", String.format("::::[%s][%s][%s]", year+10,month2,monthDay));
			// DatePicker months are zero-based, so month2 is passed as read from Calendar with no
			// adjustment.
			dpBegin.init(year+10, month2, monthDay, null);
		}
		
		if(!StringUtils.isEmpty(code)) {
			editText_fund_code.setText(code);
		}
		editText_fund_code.invalidate();
	}
	
	/**
	 * Called after a successful fund lookup: the name and net worth boxes are locked only when the
	 * reply filled them, and the minimum amount box is locked always.
	 */
	private void setEditTextNotUpdate(){
		//基金名称、基金净值、最低定投金额：不可编辑
		if(!StringUtils.isEmpty(editText_fund_name.getText().toString().trim())){
			editText_fund_name.setEnabled(false);
		}
		if(!StringUtils.isEmpty(editText_fund_net_worth.getText().toString().trim())){
			editText_fund_net_worth.setEnabled(false);
		}
		// Forces the deduction cycle to the third entry of the cycle list; in apply mode it then
		// stays locked there.
		spinner_fund_withholdingdetain_cycle.setSelection(2);
		spinner_fund_withholdingdetain_cycle.invalidate();
		if(modeID == 0){
			spinner_fund_withholdingdetain_cycle.setEnabled(false);
			editText_fund_effective_failure_count.setText("3");
		}
		editText_fund_low_dt_amount.setEnabled(false);
	}

	/**
	 * Runs after the plan query reply: modes 1 and 2 lock all plan fields, and mode 2 also locks
	 * the amount and submits at once.
	 */
	private void updateEnabled() {
		
		if(modeID == 0){ //申请
			spinner_fund_withholdingdetain_cycle.setEnabled(false);
		}else if(modeID == 1 || modeID == 2){ //修改、删除
			Log.w(":::::", String.format(":::[%s]","updateEnabled"));
			editText_fund_code.setEnabled(false);
			editText_fund_name.setEnabled(false);
			btn_fund_sq_search.setVisibility(View.GONE);
			spinner_fund_charge_way.setEnabled(false);
			spinner_fund_withholdingdetain_cycle.setEnabled(false);
			spinner_fund_withholdingdetain_day.setEnabled(false);
			dpBegin.setEnabled(false);
			// A blank or "0" failure count from the server is shown as "3", the same default apply
			// mode uses.
			if(StringUtils.isEmpty(editText_fund_effective_failure_count.getText().toString().trim())){
				editText_fund_effective_failure_count.setText("3");
			}else{
				if(editText_fund_effective_failure_count.getText().toString().trim().equalsIgnoreCase("0")){
					editText_fund_effective_failure_count.setText("3");
				}
			}
			editText_fund_effective_failure_count.setEnabled(false);
			if(modeID == 2){ //删除基金定投
				editText_fund_terminally_dt_amount.setEnabled(false);
				
			}
		}
		// Revoking needs no confirmation dialog here, so the request is built and sent as soon as
		// the existing plan is loaded.
		if(modeID == 2){
			buildReqBody();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {return false;}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {}

	@Override
	public void onRefreshUI() {}

	@Override
	public void onHandleData(RequestInfo info) {
		// Replies are read in sequence, so each handler below must read every field in order, even
		// unused ones, to keep the reader aligned.
		Response r = new Response(info.revData);
		if(info.requestID == 110){ //110 基金基本信息
			int Total = r.getShort(); //记录总数 1
			int Num = r.getShort(); //记录个数 1
			Log.w(":::::Total,Num", String.format("::::::[%s][%s]", Total,Num));
			// Each record has 17 fields; fields 1, 2, 6, 8, 9 and 16 are Unicode strings and the
			// rest are plain strings, and only the first record fills the form.
			if(Total>=1){
				editText_fund_name.setEnabled(true);
				editText_fund_net_worth.setEnabled(true);
				spinner_fund_charge_way.setEnabled(true);
				editText_fund_low_dt_amount.setEnabled(true);
				for(int i=0;i<Total;i++){
					for(int j=0;j<17;j++){
						if(j==1 || j==2 || j==6 || j==8 || j==9 || j==16){
							String us = r.getUnicodeString();
							if(i==0 && j==1){ //基金名称
								editText_fund_name.setText(us);
								editText_fund_name.invalidate();
							}else if(i==0 && j==6){//收费方式
								String[] fundChargeWay = fund_charge_way;
					    		ArrayAdapter<String> adapterCharge_way = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item,fundChargeWay);
					    		adapterCharge_way.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					    		spinner_fund_charge_way.setAdapter(adapterCharge_way);
					    		spinner_fund_charge_way.setOnItemSelectedListener(this);
					    		spinner_fund_charge_way.invalidate();
							}else if(i==0 && j==8){ //基金公司名称
								// Kept for the plan query just below and for the request body
								// built later.
								fundCompanyName = us;
							}
						}else{
							String s = r.getString();
							if(i==0 && j==5){//基金净值
								editText_fund_net_worth.setText(s);
								editText_fund_net_worth.invalidate();
							}else if(i==0 && j==12){//最低定投金额
								editText_fund_low_dt_amount.setText(s);
								editText_fund_low_dt_amount.invalidate();
							}
							if(i==0 && (j==11 || j==11)){ 
								Log.e(":::::i,j,price","::[" + i +"]-["+j+"]-["+s+"]");
							}
						}
					}
				}
				setEditTextNotUpdate();
			}
			// The plan query needs fundCompanyName from this reply, so for modes 1 and 2 it is
			// sent only after the fund lookup has been handled.
			if(modeID == 1 || modeID == 2){
				myFundUtils.RequestFundProtocolSearch("Z",Sys.tradeAccount,null, code, fundCompanyName,Sys.tradePassword,502);
			}
		}else if(info.requestID == 502){ //基金协议查询
			int Total = r.getShort(); //记录总数 1
			
			Log.w(":::::Total", String.format("::::::[%s]", Total));
			if(Total<1){
				mm.showMessage("无满足条件数据...");
			}else{
				// Each plan record has 16 fields, with fields 2, 6, 7, 11, 12 and 15 as Unicode
				// strings; the fields are not tied to the first record, so with several records
				// the last one's values remain.
				for(int i=0;i<Total;i++){
					for(int j=0;j<16;j++){
						if(j==2 || j==6 || j==7 || j==11 || j==12 || j==15){
							String us = r.getUnicodeString();
							if(j == 6){
								cycleType = us;
							}else if(j == 7){
								Log.e(":::kou kuan ri", String.format(":::[%s]", us));
								if(!StringUtils.isEmpty(us)){
									// The deduction date is split on "-" and its third part is
									// matched against kkrArrs, e.g. "…-…-8" selects position 7,
									// label "8"; a day outside 1 to 28 changes no selection.
									if(us.indexOf("-")!=-1){
										String[] da1 = us.split("-");
										if(!StringUtils.isEmpty(da1[2])){ 
											int day1 = Integer.parseInt(da1[2]);
											for(int ka=0;ka<kkrArrs.length;ka++){
												if(kkrArrs[ka].equalsIgnoreCase(day1+"")){
													spinner_fund_withholdingdetain_day.setSelection(ka);
												}
											}
										}else{
											spinner_fund_withholdingdetain_day.setSelection(0);
										}
									}else{
										spinner_fund_withholdingdetain_day.setSelection(0);
									}
								}
								// The raw server value is kept and later sent unchanged in the
								// request for modes 1 and 2.
								kkrValue = us;
							}else if(j == 11){
								Log.w(":::date,us", String.format(":::[%s][%s]", us.indexOf("-"),us));
								if(!StringUtils.isEmpty(us)){
									if(us.indexOf("-")!=-1){
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
										// The current year is the fallback base; a parsed year
										// other than 4 is replaced by the current year plus ten.
										String date = sdf.format(new java.util.Date());
										int yearStr = Integer.parseInt(date);
										String[] da2 = us.split("-");
										int year2,month2,day;
										if(!StringUtils.isEmpty(da2[0])){
											year2 = Integer.parseInt(da2[0]);
											if(year2!=4){
												year2 = yearStr+10;
											}
										}else{
											year2 = yearStr+10;
										}
										if(!StringUtils.isEmpty(da2[1])){
											month2 = Integer.parseInt(da2[1]);
										}else{
											month2 = 1;
										}
										if(!StringUtils.isEmpty(da2[2])){
											day = Integer.parseInt(da2[2]);
										}else{
											Calendar rightNow = Calendar.getInstance();
											rightNow.get(Calendar.DAY_OF_MONTH);
											Date now=rightNow.getTime();
										    now.setTime(now.getTime()-0*3600-60*60*24*6*1000); 
										    rightNow.setTime(now); 
											day = rightNow.get(Calendar.DAY_OF_MONTH);
										}
										// The server month is one-based, hence month2-1 for the
										// zero-based DatePicker.
										dpBegin.init(year2, month2-1, day, null);
									}
								}else{
									// An empty term falls back to the same default as onBind: six
									// days ago plus ten years.
									Calendar rightNow = Calendar.getInstance();
									int rNY=rightNow.get(Calendar.YEAR); //当前年
									int month=rightNow.get(Calendar.MONTH)+1;
									int rNDay=rightNow.get(Calendar.DAY_OF_MONTH);
									Date now=rightNow.getTime();
								    now.setTime(now.getTime()-0*3600-60*60*24*6*1000); 
								    rightNow.setTime(now); 
									int year = rightNow.get(Calendar.YEAR); //六天前
									int month2 = rightNow.get(Calendar.MONTH);
									int monthDay = rightNow.get(Calendar.DAY_OF_MONTH);
									dpBegin.init(year+10, month2, monthDay, null);
								}
							}
						}else{
							String s = r.getString();
							if(j==5){ //定投金额 [j, 5, 0.000]
								editText_fund_terminally_dt_amount.setText(s);
							}else if(j==13){//有效失败次数
								Log.e("::::error_num",String.format(":::[%s]", s));
								editText_fund_effective_failure_count.setText(s);
							}else if(j==14){ //协议代码
								protocolCode = s;
							}
						}
					}
				}
				// Runs only when at least one record arrived; with none, the form stays editable
				// and a message is shown.
				updateEnabled();
			}
		}else if(info.requestID == 503){ //503 申请
			String errLoginID = r.getString();
			String xx = r.getUnicodeString();
			String Status = r.getString();
			Log.e("::::handle-status", String.format(":::[%s]", Status));
			// A non-zero status is kept as Opercode and the server text is shown in a new
			// confirmation, whose event 19 sends the request again carrying that status.
			if(!Status.equalsIgnoreCase("0")) {
				String value = "";
				if(modeID == 0){ //申请
					value = "申请";
				}else if(modeID == 1){ //修改
					value = "修改";
				}else if(modeID == 2){ //删除
					value = "删除";
				}
				Opercode = Status;
				mm.showYesNoDialog("基金"+value+"确认", xx, "确定", "取消", 19, 20);
			}else{
				String showMessage;
				if(StringUtils.isEmpty(xx)){
					showMessage = "当前申请委托已提交！";
				}else{
					showMessage = xx;
				}
				mm.showMessage(showMessage);
				//删除成功后就直接跳转到查询持有基金界面
				if(modeID == 2){//删除
					mm.send(getString("class_fund_query"), null, 6);
					mm.close();
				}
			}
		}
	}

	//扣款日列表数组 (1-28)
	private String[] withholdingdetainDay(){
		// Days stop at 28, so every entry exists in every month.
		int count = 28;
		kkrArrs = new String[count];
		for (int i = 0; i < count; i++) {
			kkrArrs[i] = i+1+"";
		}
		return kkrArrs;
	}
	
	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		Log.e("::::onHandleEvent-eventID", String.format(":::[%s]",eventID));
		
		// Read from resources on every event; only the value 1 turns on the account-opening prompt
		// below.
		int isFundOpenAnAccount =  mm.getRes().getInteger(mm.getResIdentifier("isFundOpenAnAccount", "dimen"));
		
		if(eventID == 2){
			// Event 2 comes from the fund code watcher and sends the fund lookup whose reply has
			// ID 110.
			myFundUtils.RequestMyFund("Z",Sys.tradeAccount, fundCode, Sys.tradePassword, 0, 40,2,(short)110);
		}else if(eventID == 19){ //确认申请、修改、删除
			// Event 19 is the confirm event passed to every confirmation dialog here, so
			// confirming builds and sends the request.
			buildReqBody();
		}else if(eventID == 16){ //申请、修改、删除成功后返回
			if(modeID == 2){//删除
				mm.send(getString("class_fund_query"), null, 6);
				mm.close();
			}
		}else if(eventID == 31 || eventID == 11){
			String errorMsg = data.getString("msg");
			short errorNo = KCodeEngine.wErrorNo;
			Log.e("::::errorNo,isFundOpenAnAccount",String.format(":::[%s]-[%s]",errorNo,isFundOpenAnAccount));
			if(isFundOpenAnAccount == 1){
				if(errorNo ==  6867 || errorNo == 6861){
					mm.showYesNoDialog("温馨提示", "您还未开通此基金公司账户，暂时不能进行此项操作，是否开户？", "是", "否", 17, 18);
				}else{
					mm.showDialog(errorMsg);
				}
			}else{
				mm.showDialog(errorMsg);
			}
		}else if(eventID == 17){
			Log.e("::::EVENT_YES", String.format("::::[%s]", true));
			if(isFundOpenAnAccount == 1){
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
				extras.putInt("isFundCompanyAccount", 1);
				mm.send(extras);
				mm.close();
			}
		}else if(eventID == 23) { 
			// Event 23 logs out, then either goes home or marks the trade login as ended,
			// depending on the current page.
			Sys.loginOut();
			if(mm.nowPageisTradePage()) {
				mm.home();
			}else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Each spinner reports here, and the matching one sets its own position again and redraws.
		if(parent.getId() == getID("spinner_fund_charge_way")){
			spinner_fund_charge_way.setSelection(position);
			spinner_fund_charge_way.invalidate();
		}else if(parent.getId() == getID("spinner_fund_withholdingdetain_day")){
			spinner_fund_withholdingdetain_day.setSelection(position);
			spinner_fund_withholdingdetain_day.invalidate();
		}else if(parent.getId() == getID("spinner_fund_withholdingdetain_cycle")){
			spinner_fund_withholdingdetain_cycle.setSelection(position);
			spinner_fund_withholdingdetain_cycle.invalidate();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Returns "matches" only for a yyyy-M-d string with a valid day: 29 or 30 in any month but
	 * February, 31 in long months, 1 to 28 always, and February 29 only in leap years (divisible
	 * by 4 but not 100, or by 400).
	 */
	private String datePatternRegex(String text){
		String regex = "^(?:([0-9]{4}-(?:(?:0?[1,3-9]|1[0-2])-(?:29|30)|((?:0?[13578]|1[02])-31)))|([0-9]{4}-(?:0?[1-9]|1[0-2])-(?:0?[1-9]|1\\d|2[0-8]))|(((?:(\\d\\d(?:0[48]|[2468][048]|[13579][26]))|(?:0[48]00|[2468][048]00|[13579][26]00))-0?2-29)))$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		String xx = "no matches";
		if(m.matches())
		{
			xx = "matches";
		}
		return xx;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == getID("btn_back")){ //返回
			mm.send(getString("class_fund_query"), null, 6);
			mm.close();
		}else if(v.getId() == getID("btn_fund_sq_search")){ //选择基金代码
			mm.send(getString("class_fund_query"), "100", 8);
			mm.close();
		}else if(v.getId() == getID("btn_fund_sq_apply_for")){ //申请
			// The packed number keeps the parts at fixed width, e.g. year Y, month index 4 and day
			// 8 give Y*10000+508, so the month is "05" and the day "08".
			String beginTime = Integer.toString(dpBegin.getYear() * 10000 + (dpBegin.getMonth() + 1) * 100 + dpBegin.getDayOfMonth());
			String beginTimeYear = beginTime.substring(0, 4);
			String beginTimeMonth = beginTime.substring(4, 6);
			String beginTimeDay = beginTime.substring(6, 8);
			
			Log.w("::: beginTimeYear,beginTimeMonth,beginTimeDay", String.format("::::[%s]-[%s]-[%s]",beginTimeYear,beginTimeMonth,beginTimeDay));
			if(modeID == 0){//申请基金定投
				if(StringUtils.isEmpty(editText_fund_code.getText().toString().trim())) {
					mm.showDialog("基金代码不能为空！");
					return;
				}
				if(editText_fund_code.getText().toString().trim().length()<6 || !(KUtils.isNum(editText_fund_code.getText().toString().trim()))) {
					mm.showDialog("基金代码格式不正确！");
					return;
				}
				
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				String date1 = sdf1.format(new java.util.Date());
				String[] da1 = date1.split("-");
				int year1 = Integer.parseInt(da1[0]);
				int month1 = Integer.parseInt(da1[1]);
				int day1 = Integer.parseInt(da1[2]);
				protocol_time_value = beginTimeYear+"-"+beginTimeMonth+"-"+beginTimeDay;
				
				// The term must fall in a later month than today: an earlier year, or the same
				// year with a month up to the current one, is rejected.
				if(Integer.parseInt(beginTimeYear) < year1){ //定投期限
					mm.showDialog("协议期限必须大于目前日期："+date1+"！");
					return;
				}else{
					if(Integer.parseInt(beginTimeYear) == year1){
						if(Integer.parseInt(beginTimeMonth) <= month1){
							mm.showDialog("协议期限必须大于目前日期："+date1+"！");
							return;
						}
					}
				}
				
				if(modeID == 0){
					// First deduction is next month on the chosen day, e.g. in May with day 8
					// chosen gives year-6-8; in December the month wraps to 1 of next year.
					kkrValue = (month1>=12?year1+1:year1)+"-"+(month1>=12?1:(month1+1))+"-"+(spinner_fund_withholdingdetain_day.getSelectedItemPosition()+1);
				}
				// kkrArrs is indexed by the day spinner's position, which onBind's adapter keeps
				// between 0 and 27.
				Log.e(":::kkrValue,kkrArrs.length,kkrArrs[spinner_fund_withholdingdetain_day.getSelectedItemPosition()],spinner_fund_withholdingdetain_day.getSelectedItemPosition()",
						String.format(":::[%s][%s][%s][%s]",kkrValue,kkrArrs.length,kkrArrs[spinner_fund_withholdingdetain_day.getSelectedItemPosition()],spinner_fund_withholdingdetain_day.getSelectedItemPosition()));
				
				if(StringUtils.isEmpty(editText_fund_effective_failure_count.getText().toString().trim())){
					mm.showMessage("有效失败次数不能为空！");
					return;
				}else if(!KUtils.isNum(editText_fund_effective_failure_count.getText().toString().trim())){
					mm.showMessage("有效失败次数输入格式错误！");
					return;
				}
				
				if(StringUtils.isEmpty(editText_fund_low_dt_amount.getText().toString().trim())){
					editText_fund_low_dt_amount.setText("0.0");
				}
				// A whole-number minimum amount gets ".00" in fund_low_dt_amount; the text box
				// keeps what was typed.
				if(editText_fund_low_dt_amount.getText().toString().trim().indexOf(".") == -1){
					fund_low_dt_amount = editText_fund_low_dt_amount.getText().toString().trim()+".00";
				}
				if(editText_fund_low_dt_amount.getText().toString().trim().indexOf(" ") != -1){
					editText_fund_low_dt_amount.setText("0.0");
				}
			}
			String submitPrice = editText_fund_terminally_dt_amount.getText().toString().trim();
			if(StringUtils.isEmpty(submitPrice)){
				mm.showMessage("请输入每期定投金额！");
				return;
			}else if(submitPrice.indexOf(" ") != -1){
				mm.showMessage("每期定投金额中不能有空格！");
				return;
			}else{
				// Amounts are padded to three decimals: "12" becomes "12.000", "12.5" becomes
				// "12.500" and "12.55" becomes "12.550", while three digits stay as typed; a
				// leading or trailing "." is rejected first.
				if(submitPrice.indexOf(".") == -1){
					submitPrice = submitPrice+".000";
				}else{
					if(submitPrice.substring(submitPrice.length()-1, submitPrice.length()).equalsIgnoreCase(".")||
							submitPrice.substring(0,1).equalsIgnoreCase(".")){
						mm.showMessage("每期定投金额输入格式错误！");
						return;
					}
					String mSPrice = submitPrice.substring(submitPrice.indexOf(".")+1, submitPrice.length());
					if(!StringUtils.isEmpty(mSPrice)){
						int len = mSPrice.length();
						if(len == 1){
							submitPrice = submitPrice + "00";
						}else if(len == 2){
							submitPrice = submitPrice+"0";
						}
					}else{
						submitPrice = submitPrice+"000";
					}
				}
			}
			fund_terminally_dt_amount = submitPrice;
			
			// Apply and modify show a summary that must be confirmed through event 19; revoke goes
			// straight to the request.
			if(modeID != 2){//不为删除基金定投才弹出确认提示框
				StringBuilder sb=new StringBuilder();
				sb.append("基金代码："+ editText_fund_code.getText().toString().trim() + "\n");
				sb.append("基金名称："+ editText_fund_name.getText().toString().trim() + "\n");
				sb.append("基金净值："+ editText_fund_net_worth.getText().toString().trim() + "\n");
				// The charge way is left blank when no lookup has filled that spinner, since its
				// position is then -1.
				sb.append("收费方式：" + (spinner_fund_charge_way.getSelectedItemPosition() < 0 ? "" : fund_charge_way[spinner_fund_charge_way.getSelectedItemPosition()]) + "\n");
				sb.append("扣款周期：" + fund_withholdingdetain_cycle[spinner_fund_withholdingdetain_cycle.getSelectedItemPosition()] + "\n");
				sb.append("扣款日：" + kkrArrs[spinner_fund_withholdingdetain_day.getSelectedItemPosition()] + "\n");
				sb.append("协议期限：" + (beginTimeYear+"-"+beginTimeMonth+"-"+beginTimeDay) + "\n");
				sb.append("每期定投金额：" + submitPrice + "\n");
				sb.append("有效失败次数："+ editText_fund_effective_failure_count.getText().toString().trim() + "\n");
				sb.append("最低定投金额："+ editText_fund_low_dt_amount.getText().toString().trim() + "\n\n");
				sb.append("您确认委托此单吗？");
				
				// "101" goes with modify and "0" with apply; a server status in a 503 reply can
				// replace either value.
				if(modeID == 1){ //修改
					Opercode = "101";
				}else{
					Opercode = "0";
				}
				mm.showYesNoDialog("委托确认", sb.toString(), "确定", "取消", 19, 20);
			}else{
				if(modeID == 1){ //修改
					Opercode = "101";
				}else{
					Opercode = "0";
				}
				buildReqBody();
			}
			
		}
	}
	
	private void buildReqBody() {
		String fundCode = editText_fund_code.getText().toString().trim();
		int i = spinner_fund_withholdingdetain_cycle.getSelectedItemPosition() + 1; //	扣款周期	
		String zqsl = "1"; //定投期数 定投持续时间
		//		协议期限
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String date = sdf.format(new java.util.Date());
		int yearStr = Integer.parseInt(date);
		
		// protocol_time_value is set in onClick only for mode 0; otherwise it stays empty and is
		// taken from the date picker below.
		if(!StringUtils.isEmpty(protocol_time_value)){
			if(protocol_time_value.indexOf("-")!=-1){
				String[] currentDate = protocol_time_value.split("-");
				// A term with an empty year part becomes next year followed by month and day with
				// no separators, and an empty month or day becomes "1".
				if(StringUtils.isEmpty(currentDate[0])){
					if(StringUtils.isEmpty(currentDate[1])){
						currentDate[1] = "1";
					}
					if(StringUtils.isEmpty(currentDate[2])){
						currentDate[2] = "1";
					}
					protocol_time_value = (yearStr+1)+currentDate[1]+currentDate[2];
				}
			}else{
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				protocol_time_value = sdf2.format(new java.util.Date());
			}
		}else{
			// Formats the picker date as yyyy-MM-dd, e.g. year Y, month index 11 and day 3 give
			// "Y-12-03".
			String protocolTime = Integer.toString(dpBegin.getYear() * 10000 + (dpBegin.getMonth() + 1) * 100 + dpBegin.getDayOfMonth());
			protocol_time_value = protocolTime.substring(0, 4)+"-"+protocolTime.substring(4, 6)+"-"+protocolTime.substring(6, 8);
		}
		
		//每期定投金额
		if(StringUtils.isEmpty(fund_terminally_dt_amount)){
			fund_terminally_dt_amount = "0";
		}
		
		//有效失败次数
		fund_effective_failure_count = editText_fund_effective_failure_count.getText().toString();
		if(StringUtils.isEmpty(fund_effective_failure_count)){
			fund_effective_failure_count = "0";
		}
		
		Log.e("::::::fund DingTou", String.format("::::[%s][%s][%s][%s][%s][%s][%s][%s][%s][%s][%s][%s][%s]"
				+ "[%s][%s][%s][%s][%s]","Z",Sys.tradeAccount,modeID+"","3",protocolCode,fundCode,fundCompanyName,
				spinner_fund_charge_way.getSelectedItemPosition()+"",fund_terminally_dt_amount,"3","2",zqsl,kkrValue,
				protocol_time_value," ",fund_effective_failure_count,Sys.tradeMark,Opercode));
		
		// The server reads these 19 values by position, so order matters: modeID as the operation,
		// protocolCode and kkrValue from the plan query, the charge-way index, the padded amount,
		// the term and finally Opercode and the password.
		reqBody = new String[]{"Z",Sys.tradeAccount,modeID+"","3",protocolCode,fundCode,fundCompanyName,spinner_fund_charge_way.getSelectedItemPosition()+"",
				fund_terminally_dt_amount,"3","2",zqsl,kkrValue,protocol_time_value,null,fund_effective_failure_count,Sys.tradeMark,Opercode,Sys.tradePassword};
			
		onSubmit();
	}
	
	private void onSubmit(){
		// The request is built in steps on shared state: register, add the fields, set command and
		// ID 503, pack, then send in the background; the reply returns to onHandleData with
		// requestID 503.
		Request.requestRegister(mm, 8);
		Request.addArray(reqBody, 0, false);
		Request.setCmd(1);
		Request.setRequestID(503);
		Request.packDES((short)2,(short)503);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在提交请求...请稍候!");
	}

}
