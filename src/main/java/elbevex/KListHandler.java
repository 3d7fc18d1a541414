/*
 * Builds a list screen whose content and click behaviour are chosen by the integer mode_id from
 * the task bundle. onBind either fills the ListView from a string-array resource or the passed
 * list_items, or starts a network request that shows the list later. Replies come back through
 * onHandleData, which parses the bytes by modeID and request ID and usually opens another screen
 * through KTool.showList or mm.sendWithText. Taps go through onItemClick into a per-mode switch
 * method, which maps the row to an ID from an int-array resource and then opens the matching
 * handler. Dialog buttons and other screens report back as event IDs to onHandleEvent, and the
 * fields newModeID, fundCompanys and fundCompanycode carry state between a request, its reply and
 * the later dialog event.
 */
package elbevex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import common.RzrqModeId;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import telvitix.KDSRequest;
import telvitix.KDSResponse;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * 列表界面处理类，根据 mode_id 显示相应的菜单列表或发起相应的请求。
 */
public class KListHandler extends KingHandler implements AdapterView.OnItemClickListener {
	/* 为基金交易是否有风险提示准备的成员变量 */
	protected String[] fundCompanycode;
	/**
	 * Fund company names from the request-210 reply, index-aligned with fundCompanycode above;
	 * handleFund fills both, and event 17 in mode 6 passes them as com_names and com_codes to the
	 * fund account-opening screen.
	 */
	protected String[] fundCompanys;
	
	protected ListView list;
	/**
	 * Selects the branch in onBind, onHandleData, onItemClick, getUIType and the adapter's layout
	 * choice; it is read once from the task bundle and not changed afterwards.
	 */
	protected int modeID;
	protected String title;
	protected String stkCode;
	/**
	 * Row texts shown by MyListAdapter; most onBind branches replace the passed value with a
	 * string-array resource, while the request-driven modes show it unchanged when hasReqEvent is
	 * false.
	 */
	protected String[] listItems;
	/**
	 * Per-row command IDs, indexed by list position; the generic click path and mode 18 read
	 * listIDs[pos] only when pos is below its length.
	 */
	protected String[] listIDs;
	/**
	 * Per-row type flags parallel to listIDs; in the generic click path a value of 1 makes the
	 * last argument of KTool.reqInfoEx false, and any other value makes it true.
	 */
	protected byte[] resTypes;
	/**
	 * When true, binding sends a request instead of showing a list, and most reply handlers then
	 * close this screen because the reply has already opened a new one; mode 41 also sets it to
	 * true when it starts an account binding.
	 */
	protected boolean hasReqEvent;
	/**
	 * Copied from the fundTesting dimen resource on each fund menu tap: 0 opens the fund screen
	 * directly, 100 opens the risk questionnaire, and any other value asks the server first with
	 * request 500.
	 */
	public int isFundAnswer=0;
	/**
	 * The fund menu ID saved before the request-500 check, so that getIsTesting and the event-19
	 * questionnaire branch know which fund action to continue with once the reply arrives.
	 */
	public int newModeID=0;
	/**
	 * Constructor,must have
	 * @param token 任务参数
	 */
	public KListHandler(KFMinister.KToken token){
		// Every later field comes from the normalised task bundle: mode_id, title, code,
		// list_items, list_ids, res_types and req_event; keys that are absent leave the matching
		// field at the bundle's default.
		super(token);
		//从规范化的参数中取出相应的成员变量值
		modeID = token.task.getInt("mode_id");
		title = token.task.getString("title");
		//设置相应股票代码
		stkCode = mToken.task.getString("code");
		//list_items
		listItems = token.task.getStringArray("list_items");
		listIDs = token.task.getStringArray("list_ids");
		resTypes = token.task.getByteArray("res_types");
		hasReqEvent = token.task.getBoolean("req_event");
		Log.w(":::::::",String.format(":::::[%s]",modeID));
		
	}
	
	/**
	 * 获得界面布局ID
	 */
	@Override
	public int getUID() {
		return mm.getResIdentifier("user_list", "layout");
	}

	@Override
	public int getUIType() {
		// Returns 1 unless modeID is 1, one of the trade menu modes listed, or 30, each of which
		// maps to its own fixed constant that the base class reads.
		int i=1;
		if(modeID==1){
			i = 1048577;
		}else if (modeID == 5 
				|| modeID == 6 
				|| modeID == 7 
				|| modeID == 8 
				|| modeID == 10 
				|| modeID == 12 
				|| modeID == 16 
				|| modeID == 90){
			i=1310721;
		}else if(modeID==30){
			i=3997697;
		}
		return i;
	}
    
	/**
	 * 绑定界面控件，并根据 mode_id 加载相应的菜单或发起请求。
	 */
	@Override
	public void onBind() {
	    // Mode 18 prefixes the title with the stock code in brackets, e.g. code 600000 and title X
	    // give "[600000]X"; an empty title leaves the screen title untouched.
	    if (!StringUtils.isEmpty(title)){
	    	if(modeID == 18){
	    		 mm.setTitle("[" + stkCode + "]"+ title);
	    	}else{
	    		mm.setTitle(title);
	    	}
	    }
	    
		TextView textTitle = (TextView) mm.findWidget(mm.getResIdentifier("text_title", "id"));
        list = (ListView) mm.findWidget(mm.getResIdentifier("list_content", "id"));
        // The click listener is attached before the mode switch, so taps reach onItemClick whether
        // the list is filled now or later.
        list.setEnabled(true);
        list.setClickable(true);
        list.setOnItemClickListener(this);
        mm.reBackRefreshBackground(mm);
		String cmd,cmd_para,menuCMDID;
        // Each case either returns after filling the list or sending a request, or breaks to the
        // information request below; only modes 3 and 22, and mode 4 when qssd_onBind returns
        // false, reach that request.
        switch (modeID) {
		case 0:
			bzsm_onBind(textTitle);
			return;
		case 1:
			f10_onBind(textTitle);
			return;
		case 3:
		case 22:
			break;
		case 4:
			// qssd_onBind returns false here, so mode 4 always continues to the information
			// request unless a subclass overrides the hook to take over binding.
			if (qssd_onBind())return;
			break;
		case 5:
		{//交易中心
			int id_TradeMenuList = mm.getResIdentifier("TradeMenuList", "array");
			this.listItems = mm.getRes().getStringArray(id_TradeMenuList);
			list.setAdapter(new MyListAdapter(mKContext,listItems));
			return;
		}
		case 6:
		{//基金交易
			int id_FundMenuList = mm.getResIdentifier("FundMenuList", "array");
			this.listItems = mm.getRes().getStringArray(id_FundMenuList);
			list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			return;
		}
		case 7:
		{
			//基金查询
			int id_FundQueryList = mm.getResIdentifier("FundQueryList", "array");
			this.listItems = mm.getRes().getStringArray(id_FundQueryList);
			list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			return;
		}
		case 8:
		{
			// The bank list is fetched only once per session: with Sys.bankInfo already filled the
			// transfer menu shows at once, otherwise request 7909 or 4500 is sent and
			// handleBankInfo fills Sys.bankInfo, opens the transfer menu and closes this screen.
			if (Sys.bankInfo == null) {
				//转账查询
				int transfer_bank_info_status = mm.getRes().getInteger(mm.getResIdentifier("transfer_bank_info_status", "dimen"));
				Request.requestRegister(mm, 8);
				// The transfer_bank_info_status resource picks the request: 0 sends 7909 with
				// account, password, department and customer ID and sets cmd 1, any other value
				// sends 4500 with just account and password; handleBankInfo reads 18 or 19 fields
				// per bank to match.
				if (transfer_bank_info_status == 0) {
					Request.setRequestID(7909);
					Request.setCmd(1);
					Request.addArray(new String[] {Sys.tradeAccount, Sys.tradePassword, Sys.deptID, Sys.customerID}, 0, false);
					Request.packDES((short) 2, (short) 7909);
				} else {
					Request.setRequestID(4500);
					Request.addArray(new String[] {Sys.tradeAccount, Sys.tradePassword}, 0, false);
					Request.packDES((short) 2, (short) 4500);
				}
				
				Request.startNetWorkBg();
				mm.showProgressDialog("正在获取银行信息...请稍候!");
				
			} else {
				int id_transfermenu = mm.getResIdentifier("transfermenu", "array");
				this.listItems = mm.getRes().getStringArray(id_transfermenu);
				list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			}
			return;
		}		
		case 10:
			{menuCMDID = "FXTS?CPID="+Sys.cpid;
			// With hasReqEvent the visible title text serves as a loading hint while
			// KTool.reqInfoEx fetches the list built from Sys.cpid; the reply goes to handleInfoEx
			// and this screen then closes.
			if(hasReqEvent){
				textTitle.setVisibility(View.VISIBLE);
				KTool.reqInfoEx(menuCMDID,0,10000,true,mm);
			}else{
				list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			}
			return;}
		case 11:
		{
			this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listQqzs", "array"));
			list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			return;
		}
		case 13:
		{
			this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listGgqh", "array"));
			list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			return;
		}
		case 14:
		{
			this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listQqsc", "array"));
			list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			return;
		}
		case 15:
		{
			this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listSzbz", "array"));
			list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			return;
		}
		case 16:
				{//人民币兑换外币
					this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listBjzr", "array"));
					list.setAdapter(new MyListAdapter(mKContext,this.listItems));
					return;
				}
		case 17:
		{//其他业务
			int id_other_busines_Name = mm.getResIdentifier("other_busines_Name", "array");
			this.listItems = mm.getRes().getStringArray(id_other_busines_Name);
			list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			return;
		}
		case 18:
			{if(hasReqEvent){
				textTitle.setVisibility(View.VISIBLE);
				textTitle.setTextColor(0xFFFF0000);
				KTool.reqInfoLandMine(stkCode,null,null,null,null,"1",true,mm);
			}else{
				list.setAdapter(new MyListAdapter(mKContext,listItems));
			}
			return;}
		case 23:
			//服务互动
			int id_string_array_serverInteraction = mm.getResIdentifier("string_array_serverInteraction", "array");
			this.listItems = mm.getRes().getStringArray(id_string_array_serverInteraction);
			list.setAdapter(new MyListAdapter(mKContext,this.listItems));
			return;
			
		case 30:
			{//融资融券交易
				this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listRzrq", "array"));
				list.setAdapter(new MyListAdapter(mKContext,this.listItems));
				return;
			}
		case 35:
			{//服务中心
				int id_VipList = mm.getResIdentifier("VipList", "array");
				this.listItems = mm.getRes().getStringArray(id_VipList);
				list.setAdapter(new MyListAdapter(mKContext,this.listItems));
				return;
			}
			
			
			case 34:
			{if (hasReqEvent) {
				textTitle.setVisibility(View.VISIBLE);
				Request.requestRegister(mm,16);
				Request.setRequestID(21);
				Request.addArray(new String[] { Sys.phoneID, Sys.cpid }, 0, false);
				Request.setCmd(1);
				Request.packDES((short) 3, (short) 21);
				Request.startNetWorkBg();
			}
				return;}
			case 40:
			case 41:
			{
				// Binding must run before listItems is overwritten on the next line, because the
				// two values it sends are the first two passed list items; it runs only in mode 41
				// when code is "1" and at least two items were passed.
				if(modeID==41&&!StringUtils.isEmpty(stkCode)&&stkCode.equals("1")){
					if(this.listItems !=null && listItems.length>=2){
						hasReqEvent = true;
						mm.showProgressDialog("正在绑定客户号....请稍候！");
						KDSRequest.reqBindAccount(mm,listItems[0],listItems[1]);
					}
				}
				// Modes 40 and 41 both end up showing the account-management menu, whose taps are
				// handled by switchZhgl for mode 40 only.
				this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("ZHGLMenuList", "array"));
				list.setAdapter(new MyListAdapter(mKContext,listItems));
				return;
			}
			case 43:
				 {// 查询请求
					 if (hasReqEvent) {
							// 请求参数
							Request.requestRegister(mm,16);
							textTitle.setVisibility(View.VISIBLE);
							Request.setRequestID(18);
							Request.addArray(new String[] { Sys.phoneID, Sys.phonePSW }, 0, false);
							Request.packDES((short) 3, (short) 18);
							// 开启通信
							Request.startNetWorkBg();
						
						}else{
							list.setAdapter(new MyListAdapter(mKContext,listItems));
						}
					 return;
				 }
			
			case 44:{
				if(hasReqEvent){
					textTitle.setVisibility(View.VISIBLE);
					menuCMDID = "KFLCSM?CPID"+Sys.cpid;
					KTool.reqInfoEx(menuCMDID,0,10000,true,mm);
				}else{
					list.setAdapter(new MyListAdapter(mKContext,listItems));
				}
				 return;
			}
			case 90:
			{//交易股票
				int id_string_array_trade_stock = mm.getResIdentifier("string_array_trade_stock", "array");
				this.listItems = mm.getRes().getStringArray(id_string_array_trade_stock);
				list.setAdapter(new MyListAdapter(mKContext,this.listItems));
				return;
			}
			case 120:
				// 获取资源
				this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listRzrqHqhk", "array"));
				list.setAdapter(new MyListAdapter(mKContext, this.listItems));
				return;
			case 121:
				if (Sys.rzrqBankInfo == null) {
					//转账查询
					int transfer_bank_info_status = mm.getRes().getInteger(mm.getResIdentifier("transfer_bank_info_status", "dimen"));
					Request.requestRegister(mm, 8);
					if (transfer_bank_info_status == 0) {
						Request.setRequestID(7909);
						Request.setCmd(1);
						Request.addArray(new String[] {Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID, Sys.xykhAccount}, 0, false);
						Request.packDES((short) 2, (short) 7909);
					} else {
						Request.setRequestID(4500);
						Request.addArray(new String[] {Sys.xyzjAccount, Sys.xyzjPassword}, 0, false);
						Request.packDES((short) 2, (short) 4500);
					}
					
					Request.startNetWorkBg();
					mm.showProgressDialog("正在获取银行信息...请稍候!");
				} else {
					int id_transfermenu = mm.getResIdentifier("listRzrqYzzz", "array");
					this.listItems = mm.getRes().getStringArray(id_transfermenu);
					list.setAdapter(new MyListAdapter(mKContext, this.listItems));
				}
				return;
			case 122:
				this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listRzrqZhcx", "array"));
				list.setAdapter(new MyListAdapter(mKContext, this.listItems));
				return;
			case 123:
				this.listItems = mm.getRes().getStringArray(mm.getResIdentifier("listRzrqTptj", "array"));
				list.setAdapter(new MyListAdapter(mKContext, this.listItems));
				return;
			default:
				return;
		}
		// mode_id 为 3、22，或 4 未处理时，请求资讯列表
		cmd = getString("cmd_viewpoint");
		cmd_para = getString("cmd_viewpoint_para");
		menuCMDID = cmd+"&"+cmd_para;
		if(modeID == 3){
			menuCMDID = "TZJY?MENU_ID=x&CUSTOMER_LEVEL=x";
		}else if(modeID==22){
			menuCMDID = getString("cmd_stockmarket_info");
		}
		// With hasReqEvent the reply is parsed by handleInfoEx, which opens a list or text screen;
		// without it the list_items passed by the caller are shown directly.
		if(hasReqEvent){
			textTitle.setVisibility(View.VISIBLE);
			KTool.reqInfoEx(menuCMDID,0,10000,false,mm);
		}else{
			list.setAdapter(new MyListAdapter(mKContext,listItems));
		}
	}
	/**
	 * Help mode (0) asks KTool.reqInfo for menu "9" with the CPID taken from the config_cpid
	 * string resource; the reply is handled by bzsm_handleInfo and then f10_handleInfo.
	 */
	protected void bzsm_onBind(TextView textTitle){
			int id_cpid = mm.getResIdentifier("config_cpid", "string");
			String CPID = mm.getRes().getString(id_cpid);
			if(hasReqEvent){
				textTitle.setVisibility(View.VISIBLE);
				KTool.reqInfo(null,"9",null,CPID,mm);
			}else{
				list.setAdapter(new MyListAdapter(mKContext,listItems));
			}
	};
	/**
	 * Hook for subclasses: returning true tells onBind that mode 4 is fully handled, so no
	 * information request is sent.
	 */
	protected boolean qssd_onBind(){
		return false;
	};
	/**
	 * Stock-profile mode (1) asks for menu "f" for stkCode; the reply comes back to
	 * f10_handleInfo.
	 */
	protected void f10_onBind(TextView textTitle){
			if(hasReqEvent){
				textTitle.setVisibility(View.VISIBLE);
				KTool.reqInfo(null,"f",stkCode,null,mm);
			}else{
				list.setAdapter(new MyListAdapter(mKContext,listItems));
			}
	};
	/**
	 * mode_id 为 1 时返回当前股票代码
	 */
	@Override
	public String getStkCode(){
		 // Only mode 1 reports its stock code to the base class; every other mode returns null.
		 if(modeID == 1){	
			 return stkCode;
		 }
		return null;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public void onHandleData(RequestInfo info) {
		Log.d("KListHandler", String.format("获取到数据,modeID:[%s],requestID:[%s]",this.modeID,info.requestID));
		// Request 500 is checked before the mode switch, so the risk-test reply always goes to
		// getIsTesting whatever modeID is.
		if(info.requestID==500){//判断是否测试过，根据给出的提示和配置情况执行相应操作
			getIsTesting(info);
		}else{
			// Several cases fall through on purpose: mode 0 drops into the mode-1 parser when
			// bzsm_handleInfo returns false, and mode 4 drops into handleInfoEx when
			// qssd_handleInfo returns false.
			switch (modeID) {
				case 0:
					if (bzsm_handleInfo(info.revData))return;
				case 1:
					f10_handleInfo(info.revData);
					return;
				case 4:
					 if (qssd_handleInfo(info.revData))return;
				case 3:
				case 22:
					handleInfoEx(info);
					if(hasReqEvent){
						mm.close();
					}
					return;
				case 10:
					handleInfoEx(info);
					if(hasReqEvent){
						mm.close();
					}
					return;
				case 34:
					handleSmList(info);
					if(hasReqEvent){
						mm.close();
					}
					return;
				case 41:
					handleBindAccount(info);
					return;
				case 43:
					handleYECX(info);
					if(hasReqEvent){
						mm.close();
					}
					return;
					
				case 6:
					handleFund(info);
					return;
				case 5:
				case 8:
					// Only the bank-info replies are handled for modes 5 and 8; other request IDs
					// arriving in these modes are ignored.
					if (info.requestID == 7909 || info.requestID == 4500) {
						handleBankInfo(info);
					} 
					return;
				case 121 : 
					if (info.requestID == 7909 || info.requestID == 4500) {
						handleBankInfo(info);
					}
					return;
					
				case 18:
					KTool.handleInfoLandMine(info, mm, title, stkCode, modeID);
					if(hasReqEvent){
						mm.close();
					}
					return;
				case 44:
					handleInfoEx(info);
					if(hasReqEvent){
						mm.close();
					}
					return;
				case 35:
					// Reply 15 comes from KDSRequest.reqZZBInfo sent by event 25 or by
					// service-center item 33; result[1] becomes the body, and the flag is "1" when
					// Sys.hasDingzhiStockService is true, "0" otherwise.
					if (info.requestID == 15) {
						String[] result = KDSResponse.handleZZBInfo(info);
						KTool.showSmInfo(mm.getRes().getString(mm.getResIdentifier("txt_title_zzbdt", "string")), null, null, result[1], Sys.hasDingzhiStockService() ? "1" : "0", 33, false, mm);
					}
					return;
				default:
					return;
			}
		}
	}

	protected void handleBindAccount(RequestInfo info) {
		String[] result = KDSResponse.handleBindAccount(info);
		// result[0] equal to "1" means success; an empty result[1] is replaced by a default
		// success or failure text, e.g. ["0", ""] shows the default failure text.
		if(result[0].equals("1")){
			String msg;
			if(StringUtils.isEmpty(result[1])){
				msg = "绑定成功";
			}else{
				msg = result[1];
			}
			mm.showDialog(msg);
			mm.showYesNoDialog("温馨提示", msg, "确定", "返回", 
	                19,
	                20);	
		}else{
			String msg;
			if(StringUtils.isEmpty(result[1])){
				msg = "绑定失败";
			}else{
				msg = result[1];
			}
			mm.showDialog(msg,false);
		}
	}
	protected boolean bzsm_handleInfo(byte[] revData) {return false;};

	protected boolean qssd_handleInfo(byte[] revData) {return false;};

	/**
	 * 处理是否做过风险测评的回复
	 */
	protected void getIsTesting(RequestInfo info) {
		// The reply holds a plain type string followed by a Unicode message; type "100" means the
		// user has not taken the risk test, and any other type continues with the fund action
		// saved in newModeID.
		Response r = new Response(info.revData);
		String vTypes = r.getString();
		String vInfo = r.getUnicodeString();
		Log.e("::::newModeID,vType,vType.equalsIgnoreCase('100')",
				String.format(":::[%s]-[%s]-[%s]", newModeID, vTypes, vTypes.equalsIgnoreCase("100")));
		if (vTypes.equalsIgnoreCase("100")) {//没有测评过
			if (StringUtils.isEmpty(vInfo)) {
				vInfo = "您尚未做过测评！是否立即测评？";
			}
			// Buttons report events 19 and 20; event 19 then opens the questionnaire with
			// newModeID in the default branch of onHandleEvent.
			mm.showYesNoDialog("测评确认", vInfo, "确定", "取消", 19, 20);
		} else {
			// These targets and extras match the direct path in checkIsRiskTesting(mm, modeid,
			// classname), e.g. newModeID 3 opens class_fund_ransom with "0" and 0, and 8 opens
			// class_fund_query with mode 6; newModeID 0 or values above 9 do nothing.
			switch (newModeID) {
			case 1:
				mm.send(getString("class_fund_rg"));
				break;
			case 2:
				mm.send(getString("class_fund_sg"));
				break;
			case 3:
				mm.send(getString("class_fund_ransom"), "0", 0);
				break;
			case 4:
				mm.send(getString("class_fund_query"), null, 0);
				break;
			case 5:
				mm.send(getString("class_fund_transfer"));
				break;
			case 6:
				mm.send(getString("class_KFundRiskAndTestingHandler"));
				break;
			case 7:
				mm.send(getString("class_fund_sharemode"));
				break;
			case 8:
				mm.send(getString("class_fund_query"), null, 6);
				break;
			case 9:
				mm.send(getString("class_fund_query"), null, 3);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 解析个股资料列表，有列表时显示列表，否则显示文本信息
	 */
	protected void f10_handleInfo(byte[] data) {
		int pos = 0;
		// The layout is a message string, a two-byte row count, then per row an ID string, a
		// title, a skipped field and a type string; pos is moved by hand after each read, so each
		// field must be read in this order.
		int len = KUtils.bytes2Stringlen(data, pos);
		String msg = KUtils.bytes2String(data, pos, len);
		// The extra 1 steps over one more byte after the string's len bytes, which the layout
		// places before the next field; the title read below is advanced the same way.
		pos += len + 1;
		int count = KUtils.bytes2Short(data, pos);
		pos += 2;
		if (count > 0) {
			String[] menuTitle = new String[count];
			String[] menuID = new String[count];
			byte[] resType = new byte[count];
			for (int i = 0; i < count; i++) {
				// The Z-string length is added to pos on its own, unlike the other string format,
				// so len here already covers the whole field.
				len = KUtils.bytes2StringZlen(data, pos);
				menuID[i] = KUtils.bytes2StringZ(data, pos, len);
				pos += len;
				len = KUtils.bytes2Stringlen(data, pos);
				menuTitle[i] = KUtils.bytes2String(data, pos, len);
				// 标题不以数字开头时加上序号
				if (!Character.isDigit(menuTitle[i].charAt(0))) {
					// e.g. with row index 2 and title "ABC" this gives "3.ABC", while a title such
					// as "2.XYZ" is kept as is.
					menuTitle[i] = (i + 1) + "." + menuTitle[i];
				}
				pos += len + 1;
				// 跳过一个不使用的字段
				len = KUtils.bytes2StringZlen(data, pos);
				pos += len;
				len = KUtils.bytes2StringZlen(data, pos);
				// Only the exact text "1" gives type 1; anything else, including an empty field,
				// gives 0, and KTool.reqInfoEx later uses this flag when the row is tapped.
				resType[i] = (byte) ("1".equals(KUtils.bytes2StringZ(data, pos, len)) ? 1 : 0);
				pos += len;
			}
			KTool.showList(title, menuTitle, menuID, resType, stkCode, modeID, mm);
		} else if (msg != null && msg.length() != 0) {
			String newMSG;
			if (msg.indexOf("\n") != -1) {
				newMSG = msg.replaceAll("\r\n", "\n");
			} else {
				newMSG = msg;
			}
			mm.sendWithText(KTextInfoHandler.class.getName(), title, newMSG);
		} else {
			mm.sendWithText(KTextInfoHandler.class.getName(), title, "没有相关信息...");
		}
		// The reply has already opened the list or text screen, so a screen created only to send
		// the request closes itself here.
		if (hasReqEvent) {
			mm.close();
		}
	}

	/**
	 * 界面刷新，要数据的根据数据处理
	 */
	@Override
	public void onRefreshUI(){
		//刷新主页背景
		int home_bg_update_status = KFMinister.getInt(mm, "home_bg_update_status", "dimen");
		// The home background is refreshed only when the home_bg_update_status resource is 0.
		if(home_bg_update_status==0){
			mm.reBackRefreshBackground(mm);
		}
		//打开 SharedPreference存贮的数据，获取相应值
		Integer horseRaceLampStatus = (Integer)mm.getPreference("mf_user_data","user_key_set_horse_race_lamp", 1);
		
		//根据系统要更新的状态和用户的选择去更新UI
		if(horseRaceLampStatus==0&&Integer.valueOf(mm.getRes().getInteger(mm.getResIdentifier("horseRaceLamp_open_status", "dimen")))==1){
			mm.openHorseRaceLampRefreshUI(mm);		
		}else{
			mm.closeHorseRaceLampRefreshUI(mm);
		}
	}
	
	/**
	 * 在onBind后，界面没有被销毁时，有事件发生时，首先根据事件，做相应处理。
	 */
	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		Log.d("onHandleEvent", String.format("KListHandler,eventID:[%s],modeID:[%s]]",eventID,modeID));
		// Event 207 reloads through KTool.moduleSwitch using this screen's stock code.
		if (eventID == 207) {//刷新数据
			KTool.moduleSwitch(eventID, this.stkCode, null, this.mm);
		} else if (eventID >= 150 && eventID <= 154) {
			String stkCode = data.getString("code");
			short wMarketID = data.getShort("marketID");
			int modeID = data.getInt("mode_id");
			KTool.moduleSwitch(eventID, wMarketID, stkCode, null, this.mm, modeID);
		} else if (eventID == 2) {/*文字输入事件*/
			// Event 2 replaces the current stock: the title becomes the code in brackets, e.g.
			// "[000001]", and the stock profile for that code is requested again.
			this.stkCode = data.getString("code");
			this.title = String.format("[%s]",this.stkCode);
			mm.setTitle(this.title);
			KTool.reqInfo(null, "f",this.stkCode,null,mm);
		}else if(eventID == 31 || eventID == 11 ||eventID == 61){
			String message = data.getString("msg");//读取返回信息
			if (StringUtils.isEmpty(message)) {
				message = "没有相关数据！";
			}else{
				if (message.equalsIgnoreCase("Socket is not connected") 
						|| message.indexOf("http://")!= -1) {
					message = "没有相关数据！";
				}
			}
			mm.showDialog(message);
		}else if (eventID == 16) {
			switch (this.modeID) {
			case 41:
				mm.close();
				break;
			default:
				break;
			}
		}else if (eventID == 17 || eventID == 20) {
			switch (this.modeID) {
				case 6:
					//接受风险提示后进入基金开户
					if(eventID==17){
						Bundle dataOther = mm.getDefaultExtras(this.getString("class_fund_openaccount"));
						dataOther.putStringArray("com_names", this.fundCompanys);
						dataOther.putStringArray("com_codes", this.fundCompanycode);
						mm.send(dataOther);
						return;
					}
					// In mode 6, event 20 (decline) and event 17 both end here only when 17 did
					// not return above, so declining the risk warning closes the fund menu.
					mm.close();
					break;
				case 41:
					mm.close();
					break;
				default:
					break;
			}
		} else if (eventID == 26) {
			mm.close();
		} else if (eventID==25) {
			// Sys.checkAccessPermission result: 1 requests the account-service info, 2 opens trade
			// login with go 41, 3 goes to the top-up flow; 0 and any other value do nothing.
			int p = Sys.checkAccessPermission();
			switch (p) {
			case 1:
				mm.showProgressDialog("正在请求信息中......请稍候");
				KDSRequest.reqZZBInfo(mm, "0", "0");
				break;
			case 2:
			{
				Bundle b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login",  "string"));
				b.putInt("go", 41);
				mm.send(b);
			}
				break;
			case 3:
				goChongzhi();
				break;
			default:
				break;
			}
			
		} else if (eventID == 19) {
			// Event 19 is the confirm button. Mode 41 goes to top-up; mode 5 acts on the access
			// permission as event 25 does, unless it is 1; every other mode opens the
			// risk questionnaire for the action saved in newModeID and then closes this screen.
			switch (this.modeID) {
				case 41:
					goChongzhi();
					break;
				case 5:
					if (Sys.checkAccessPermission() != 1) {
						onHandleEvent(25, data);
						break;
					}
				default:
					{
						/* 进入风险调查问卷 */
						Bundle dataOther = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
						dataOther.putInt("isFundCompanyAccount", 1);
						dataOther.putInt("modeID", newModeID);
						mm.send(dataOther);
						mm.close();
					}
					break;
			}
		} else if (eventID == 14 || eventID==1000) {
			mm.close();
		} else if (eventID == 23) {
			Sys.loginOut();
			// After logout the app returns home only when the current page is a trade page;
			// otherwise Sys.setTradeFalseLogo2 is called.
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}
		}else if (eventID == 361) {
			send2MM(eventID);
		}
		
	}
	
	protected void send2MM(int eventID) {
		if (!StringUtils.isEmpty(stkCode)) {
			// Codes longer than three characters that start with "43" are refused with a dialog
			// before any trade screen opens, e.g. "430001" stops here.
			if (stkCode.length() > 3 && stkCode.substring(0, 2).equalsIgnoreCase("43")) {
				mm.showDialog("信息提示", "您选择的是三板股票，请到交易三板模块进行委托。");
				return;
			}
			
			if(Sys.getTradeLoginStatus()){
				// Event 361 is not 360, so it opens entrust mode 1 when logged in, or trade login
				// with go 2 and the code when not; event 360 would give 0 and 1.
				mm.send(mm.getResIdentifier("class_trd_entrust", "string"), stkCode, eventID != 360 ? 1 : 0);
			}else{
				Bundle b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login",  "string"));
				b.putInt("go", eventID != 360 ? 2 : 1);
				b.putString("code", stkCode);
				mm.send(b);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Log.e("::::pos",String.format(":::[%s]",pos));
		System.out.println(modeID+","+pos);
		switch (modeID) {
		case 0:
			// Cases 0, 1, 4 and 22 fall through their hooks, which return false here, down to case
			// 3's break, so these modes end in the generic listIDs request after the switch.
			if (bzsm_onItemClick(pos))return;
		case 1://个股主页界面
			if (f10_onItemClick(pos))return;
		case 4:
			if (qssd_onItemClick(pos))return;
		case 22://系统配置里的大盘点睛
			if (qssd_onItemClick(pos))return;
		case 3:
			break;
		case 5://交易中心
			//点击相应的交易菜单,跳转到相应界面
			Sys.updateLastTradeTime();//用户在进入交易模块时，更新最后一次交易时间
			switchTrade(pos);
			return;
		case 6://基金菜单点击事件
			Sys.updateLastTradeTime();
			switchFund(pos);
			return;
		case 7:
			Sys.updateLastTradeTime();
			switchFundQuer(pos);
			return;
		// Modes 121 and 8 share switchTransfer, which picks the margin or normal menu IDs from
		// modeID.
		case 121://融资融券转账
		case 8://转账
			Sys.updateLastTradeTime();
			switchTransfer(pos);
			return;
		case 11://全球指数菜单点击事件
			switchQQZS(pos);
			return;
		case 13://股指期货菜单点击事件
			switchGGQH(pos);
			return;
		case 14://全球商品菜单点击事件
			switchQQSC(pos);
			return;
		case 15://设置 帮助菜单点击事件
			this.switchSZBZ(pos);
			return;
		case 16://人民币银行兑换
			Sys.updateLastTradeTime();
			switchBJZR(pos);
			return;
		case 17:
			// 其他业务
			Sys.updateLastTradeTime();
			otherBusinessMethod(pos);
			return;
		case 18:
			// A tapped row sends its list ID as the item to KTool.reqInfoLandMine only when that
			// ID is a non-empty number; a tap beyond the end of listIDs does nothing.
			if (this.listIDs != null && pos < this.listIDs.length) {
				String menuCMDID = this.listIDs[pos];
				if (modeID > 1) {
					if (!"".equalsIgnoreCase(menuCMDID) && KUtils.isNum(menuCMDID)) {
						int posID = Integer.parseInt(menuCMDID);
						Log.w("$$$$posID", String.format("::::[%s]", posID));
						KTool.reqInfoLandMine(stkCode, null, null, null, null, menuCMDID, true, mm);
					}
					return;
				}
				KTool.reqInfoLandMine(stkCode, null, null, null, null, menuCMDID, true, mm);
			}
			return;
		case 19:
			switchBJHG(pos);
			return;
		case 23:
			// 服务互动
			switchServerInteraction(pos);
			return;
		case 90://交易股票
			switchGP(pos);
			return;
		case 120:
			Sys.updateLastTradeTime();
			switchRzrqHqhk(pos);
			return;
		case 123:
			Sys.updateLastTradeTime();
			switchRzrqTptj(pos);
			return;
		case 122://帐户查询
			Sys.updateLastTradeTime();
			switchRzrqZhcx(pos);
			return;
		case 30:
			Sys.updateLastTradeTime();
			switchRzrq(pos);
			return;
		case 35://服务中心
			switchServiceCenter(pos);
			return;
		case 40:
			switchZhgl(pos);
			return;
		default:
			return;
		}
		
		// Mode 0 or 1 asks KTool.reqInfo with flag "1", the row ID, the stock code and Sys.cpid;
		// higher modes use KTool.reqInfoEx, where resTypes[pos] chooses the last argument.
		if (this.listIDs != null) {
			if (pos < this.listIDs.length) {
					String menuCMDID = this.listIDs[pos];
					
					if(modeID>1){
						KTool.reqInfoEx(menuCMDID,0,10000,resTypes[pos]==1?false:true,mm);
					}else{
						KTool.reqInfo("1",menuCMDID,stkCode,String.valueOf(Sys.cpid), mm);
					}
				}
		}
	}
	
	
	
	private void otherBusinessMethod(int pos) {
		 // Row positions map to IDs through the other_busines_ID resource; only IDs 0 and 1 open
		 // the other-business screen, with the row's own text as its title.
		 int []ids = getIntArray("other_busines_ID");
		 int mode = ids[pos];
		
		 switch(mode){
		 case 0:
		 case 1:
			 mm.send(getString("class_KOtherBusinessHandler"), this.listItems[pos], mode);
			 break;
		 }
	}

	/*服务互动*/
	private void switchServerInteraction(int pos) {
		// The row position is used directly as the action, so row 0 opens the service list in mode
		// 4 and row 1 the interaction login; other rows do nothing.
		int mode = pos;
		switch (mode) {
		case 0:
			//投递内容
			int id_title_service = mm.getResIdentifier("title_service", "string");
			String title_service = mm.getRes().getString(id_title_service);
			KTool.showList(title_service, null, null, null, null, 4, mm);
			break;
		case 1:
			mm.send(getString("class_iactLogin"));
			break;
			
		}
	}
	
	/*交易股票*/
	protected void switchGP(int pos) {
		int[] ids = mm.getRes().getIntArray(mm.getResIdentifier("integer_array_trade_stock_id", "array"));
		int mode = ids[pos];
		switch (mode) {
		case 0:
		case 1:
			mm.send(getString("class_trd_entrust"), null, mode);
			break;
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
			// Query rows pass their ID minus 2, e.g. ID 6 opens class_trd_query with mode 4; ID 5
			// goes to the fund query screen instead, and ID 8 opens mode 6.
			mm.send(getString("class_trd_query"), null, mode - 2);
			break;
		case 5:
			mm.send(getString("class_rzrq_zjcx"), null, mode);
			break;
		case 8:
			//当日交割申报
			mm.send(getString("class_trd_query"), null, 6);
			break;
		case 14:
			String title_gp = getString("title_bjzr");
			KTool.showList(title_gp, null, null, null, null, 16, mm);
			break;
			
	}
		
	}
	
	/*币建转账*/
	protected void switchBJZR(int pos) {
		// IDs 0 to 5 open class_trd_entrust with entrust types 2 to 7; IDs 6 and 7 open the query
		// screen with query_type "2" and mode_id 1 or 2.
		int [] ids = mm.getRes().getIntArray(mm.getResIdentifier("listBjzrID", "array"));
		int mode = ids[pos];
		switch (mode) {
		case 0:
			//代买
			mm.send(getString("class_trd_entrust"), null, 2);
			break;
		case 1:
			//代卖
			mm.send(getString("class_trd_entrust"), null, 3);
			break;
			
		case 2:
			//融买
			mm.send(getString("class_trd_entrust"), null, 4);
			break;

			
		case 3:
			//融卖
			mm.send(getString("class_trd_entrust"), null, 5);
			break;
			
			
		case 4:
			//还款
			mm.send(getString("class_trd_entrust"), null, 6);
			break;
			
		case 5:
			//还券
			mm.send(getString("class_trd_entrust"), null, 7);
			break;
			
		case 6:
			
			//未还合约查询
		{	Bundle data = mm.getDefaultExtras(mm.getResIdentifier("class_trd_query", "string"));
			data.putInt("mode_id", 1);
			data.putString("query_type", "2");
			mm.send(data);
		}
			
			return;
		case 7:
			//还款流水查询
			{
				Bundle data = mm.getDefaultExtras(mm.getResIdentifier("class_trd_query", "string"));
				data.putInt("mode_id", 2);
				data.putString("query_type", "2");
				mm.send(data);
			}
			return;
			
		case 8:			
			mm.send(getString("class_trd_query_yxd"), null, 0);
			break;
		}
	}
	
	/*融资融券 */
	protected void switchRzrq(int pos) {
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listRzrqID", "array"));
		int mode = ids[pos];
		// Sys.isRzrq is set before dispatch so that the margin screens opened below, and any bank
		// reply later, use the margin account fields.
		Sys.isRzrq = true;
		switch(mode){
		case 0:
			mm.send(getString("class_trd_entrust"), null, 112);
			break;
		case 1:
			mm.send(getString("class_trd_entrust"), null, 111);
			break;
		case 2:
			mm.send(getString("class_trd_entrust"), null, 114);
			break;
		case 3:
			mm.send(getString("class_trd_entrust"), null, 113);
			break;
		case 4:
			int id_title_rzrq_hqhk = mm.getResIdentifier("title_rzrq_hqhk", "string");
			String title_rzrq_hqhk = mm.getRes().getString(id_title_rzrq_hqhk);
			// IDs 4, 7, 8 and 9 open child list screens in modes 120, 121, 122 and 123, whose rows
			// come back to this class through switchRzrqHqhk, switchTransfer, switchRzrqZhcx and
			// switchRzrqTptj.
			KTool.showList(title_rzrq_hqhk, null, null, null, null, 120, mm);
			break;
		case 5:
			// 融资融券当前合约查询
			mm.send(getString("class_trd_query"), null, 142);
			break;
		case 6:
			mm.send(getString("class_rzrq"), null, 119);
			break;
		case 7:
			int id_title_rzrq_yzzz=mm.getResIdentifier("title_rzrq_yzzz", "string");
			String title_r=mm.getRes().getString(id_title_rzrq_yzzz);
			KTool.showList(title_r, null, null, null, null, 121, mm);
			break;
		case 8:
			int id_title_rzrq_zhcx=mm.getResIdentifier("title_rzrq_zhcx", "string");
			String title_rzrq_zhcx=mm.getRes().getString(id_title_rzrq_zhcx);
			KTool.showList(title_rzrq_zhcx, null, null, null, null, 122, mm);
			break;
		case 9:
			int id_title_rzrq_tptj=mm.getResIdentifier("title_rzrq_tptj", "string");
			String title_rzrq_tptj=mm.getRes().getString(id_title_rzrq_tptj);
			KTool.showList(title_rzrq_tptj, null, null, null, null, 123, mm);
			break;
		case 10:
			mm.home();
			break;
		case 11:
			Sys.rzrqLoginOut();
			mm.home();
			break;
			
		}
	}
	
	/*融资融券还券还款*/
	protected void switchRzrqHqhk(int pos) {
		// Each child margin menu reads its own ID resource; IDs with no case, and taps past the
		// array length of the resource, are not checked here.
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listRzrqHqhkID", "array"));
		int mode = ids[pos];
		switch(mode){
		case 0:
			mm.send(getString("class_trd_entrust"), null, 116);
			break;
		case 1:
			mm.send(getString("class_trd_entrust"), null, 115);
			break;
		case 2:
			mm.send(getString("class_rzrq"), null, 117);
			break;
		case 3:
			mm.send(getString("class_rzrq"), null, 118);
			break;
			
		}
	}
	
	/*融资融券转账*/
	protected void switchRzrqYzzz(int pos) {
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listRzrqYzzzID", "array"));
		int mode = ids[pos];
		switch(mode){
		case 0:
			mm.send(getString("class_trd_entrust"), null, 2);
			break;
		case 1:
			mm.send(getString("class_trd_entrust"), null, 3);
			break;
		case 2:
			mm.send(getString("class_trd_entrust"), null, 4);
			break;
		case 3:
			mm.send(getString("class_trd_entrust"), null, 5);
			break;
			
		}
	}
	
	/*融资融券账户查询*/
	protected void switchRzrqZhcx(int pos) {
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listRzrqZhcxID", "array"));
		int mode = ids[pos];
		switch(mode){
		case 0:
			mm.send(getString("class_rzrq_zjcx"), null, 124);
			break;
		case 1:
			mm.send(getString("class_trd_query"), null, 125);
			break;
		case 2:
			mm.send(getString("class_trd_query"), null, 126);
			break;
		case 3://融资融券历史交割
			mm.send(getString("class_trd_query"), null, 127);
			break;
		case 4:
			mm.send(getString("class_trd_query"), null, 128);
			break;
		case 5:
			mm.send(getString("class_trd_query"), null, 129);
			break;
		case 6:
			mm.send(getString("class_rzrq_zcfzcx"), null, 130);
			break;
		case 7:
			mm.send(getString("class_trd_query"), null, 131);
			break;
		case 8:
			mm.send(getString("class_trd_query"), null, 132);
			break;
		case 9:
			mm.send(getString("class_trd_query"), null, 135);
			break;
			
		}
	}
	
	/*融资融券投票统计*/
	protected void switchRzrqTptj(int pos) {
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listRzrqTptjID", "array"));
		int mode = ids[pos];
		switch(mode){
		case 0:
			mm.send(getString("class_rzrq_vote"),null, 0);
			break;
		case 1:
			mm.send(getString("class_trd_query"), null, 136);
			break;
		case 2:
			mm.send(getString("class_trd_query"), null, 141);
			break;
			
		}
	}
	
	/*设置帮助*/
	protected void switchSZBZ(int pos) {
		// ID 1 opens the help list in mode 0, which is the request-driven help mode in onBind.
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listSzbzID", "array"));
		int mode = ids[pos];
		switch(mode){
		case 0:
			//参数设置
			mm.send(mm.getResIdentifier("class_setting", "string"));
			break;
		case 1:{
			int id_title_help = mm.getResIdentifier("title_help", "string");
			String title_help = mm.getRes().getString(id_title_help);
			KTool.showList(title_help, null, null, null, null, 0, mm);
			break;
		
		}
			
		}
	}
	
	/*全球商品*/
	protected void switchQQSC(int pos) {
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listQqscID", "array"));
		int mode = ids[pos];
		switch(mode){
		case 0:
			// Menu IDs map to KTool.moduleSwitch event numbers; the same pattern follows in
			// switchGGQH and switchQQZS with their own resources.
			KTool.moduleSwitch(156, null, null,mm);
			break;
		
		case 1:
			KTool.moduleSwitch(155, null, null, mm);
			break;		
		}
	}
	
	/*股指期货*/
	protected void switchGGQH(int pos) {
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listGgqhID", "array"));
		int mode = ids[pos];
		switch(mode){
		case 0:			
			KTool.moduleSwitch(156, null, null,mm);
			break;
		
		case 1:
			KTool.moduleSwitch(157, null, null,mm);
			break;		
		}

	}
	
	/*全球指数*/
	protected void switchQQZS(int pos) {
		int []ids = mm.getRes().getIntArray(mm.getResIdentifier("listQqzsID", "array"));
		int mode = ids[pos];
		switch(mode){
		case 0:			
			KTool.moduleSwitch(113, null, null,mm);
			break;
		
		case 1:
			KTool.moduleSwitch(155, null, null,mm);
			break;		
		}
	
	}
	
	protected boolean bzsm_onItemClick(int pos) {return false;};

	protected boolean qssd_onItemClick(int pos) {return false;};
	protected boolean f10_onItemClick(int pos) {return false;};
	
	/**
	 * 处理服务中心list点击事件
	 * @param pos
	 */
	private void switchServiceCenter(int pos) {
		// The click ID comes from VipMenuEventIDs at the row position, so the resource order must
		// match the VipList texts shown in mode 35.
		int[] ids = mm.getRes().getIntArray(mm.getResIdentifier("VipMenuEventIDs", "array"));
		mm.getRes().getStringArray(mm.getResIdentifier("VipList", "array"));
		int mode = ids[pos];

		switch (mode) {
		case 0:
			//call hotline
			mm.send(getString("class_hotline"));
			break;
		case 1:
			KTool.showList(getString("title_school"), null, null, null, null, 3, mm);
			break;
		case 2:
			mm.send(getString("class_friend"));
			break;
			
		case 3:
			//modify trade pwd
			mm.send(getString("class_password"), null, 1);
			break;
		case 4:
			// ID 4 opens the cp_wap_url string in an external viewer through an ACTION_VIEW
			// intent.
			String url = getString("cp_wap_url");
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			
			mm.send(intent);
			break;
		case 5:
			KTool.showList(getString("title_help"), null, null, null, null, 0, mm);
			break;
			
		case 6:
			mybroker_switchServiceCenter();
			break;
			
		case 7:
			{//客户信息修改
				// Contact-info changes need a trade login: when logged out the login screen opens
				// with go 6, and with go 7 for ID 9.
				if(Sys.getTradeLoginStatus()){
					mm.send(getString("class_modifycontactinfo"));
				}else{
					Bundle b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login",  "string"));
					b.putInt("go", 6);
					mm.send(b);
				}
			}
			break;
		case 8:
			//查看客户推荐人
			mm.send(getString("class_recommendfriend"));
			break;
		case 9:{
			Bundle b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login",  "string"));
			b.putInt("go", 7);
			mm.send(b);
			break;
		}
		case 10:{//联系客户经理
			int id_title_dept_list_in = mm.getResIdentifier("title_dept_list", "string");
			String title_dept_list_in = mm.getRes().getString(id_title_dept_list_in);
			
			KTool.showHotlineList(title_dept_list_in, null, null, null, null, null, 0, mm);
			break;
		}
		case 11:
			//风险评测等级
			KTool.showList(getString("title_risk"), null, null, null, null, 10, mm);
			break;
		case 12:
		case 36:
			mm.send(getString("class_iactLogin"));
			break;
		case 31:
			//温馨提示
			String wxts = getString("wxts");
			this.mm.sendWithText(KTextInfoHandler.class.getName(), "温馨提示", wxts);
			break;
		case 32:
			//免责声明
			String mzsm = getString("mzsm");
			this.mm.sendWithText(KTextInfoHandler.class.getName(), "免责声明", mzsm);
			break;
		case 33:{
			mm.showProgressDialog("正在请求信息中......请稍候");
			KDSRequest.reqZZBInfo(this.mm, "0", "0");
			break;
		}
		case 34://短信订阅
			KTool.showSmLsit(getString("txt_title_dxdt"), null, null, null, null, null, 34, mm);
			break;
			
		case 40 : {
			KTool.showList(getString("txt_title_zhgl"), null, null, null, null, 40, mm);
			break;
		}
			
		}
	}

	private void goChongzhi() {
		// Top-up needs Sys.isLogined; when false the login screen opens with go 42.
		if(Sys.isLogined){
			mm.send(mm.getResIdentifier("class_chongzhi", "string"));
		}else{
			Bundle b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login",  "string"));
			b.putInt("go", 42);
			mm.send(b);
		}
	}
	
	 private void switchZhgl(int pos) {
           // Shares several IDs and targets with switchServiceCenter (0, 11, 12, 36, 31, 32), and
           // adds binding, top-up and balance entries.
           int[] ids = mm.getRes().getIntArray(mm.getResIdentifier("ZHGLMenuIDs", "array"));
           int mode = ids[pos];
           switch (mode) {
           case 0:
                   mm.send(getString("class_hotline"));
                   break;
           case 11:
                   KTool.showList(getString("title_risk"), null, null, null, null, 10, mm);
                   break;
           case 12:
           case 36:
                   mm.send(getString("class_iactLogin"));
                   break;
           case 31:
                   //温馨提示
                   String wxts = getString("wxts");
                   this.mm.sendWithText(KTextInfoHandler.class.getName(), "温馨提示", wxts);
                   break;
           case 32:
                   //免责声明
                   String mzsm = getString("mzsm");
                   this.mm.sendWithText(KTextInfoHandler.class.getName(), "免责声明", mzsm);
                   break;
           case 41:
           {
        	   if(Sys.hasBindAccount()){
        		   // Only the part of the bound account after its first eight characters is shown,
        		   // e.g. a 12-character account "ABCDEFGH1234" shows as "********1234".
        		   mm.showDialog(String.format("您的客户号[********%s]已绑定。", Sys.bindAccount.substring(8)));
        	   }else{
        		    Bundle b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login",  "string"));
        		    b.putInt("go", 41);
        			mm.send(b);
        	   }
        	   break;
           }
           case 42:
           {
        	   // Top-up first needs a bound account, then a login; without a login it opens trade
        	   // login with go 42, as goChongzhi does.
        	   if(!Sys.hasBindAccount()){
        		    mm.showDialog("为了确保您能继续享受掌证宝天玑版服务，请先绑定客户号，详询：0000-000000。");
        	   }else{
        		   if(Sys.isLogined){
        			   mm.send(mm.getResIdentifier("class_chongzhi", "string"));
        		   }else{
        			    Bundle b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login",  "string"));
        			    b.putInt("go", 42);
        				mm.send(b);
        		   }
        	   }
        	   break;
           } 
           case 43:
                   KTool.showList(getString("txt_title_yecx"), null, null, null, null, 43, mm);
                   break;
           case 44:
                   KTool.showList(getString("txt_title_czsm"), null, null, null, null, 44, mm);
                   break;
           }
   }

	protected void switchBJHG(int pos) {
		
	}

	protected void mybroker_switchServiceCenter() {
		mm.send(getString("class_mybroker"));
	}
	
	/**
	 * 交易中心点击事件处理
	 * 
	 * @param pos
	 */
	protected void switchTrade(int pos) {
		int ids[] = mm.getRes().getIntArray(mm.getResIdentifier("TradeMenuListIDs", "array"));
		int mode = ids[pos];
			// Sys.isRzrq is set from the tapped ID on every tap, which handleBankInfo later uses
			// in mode 5 to pick the margin bank list.
			if (RzrqModeId.isRzrqMode(mode)) {
				Sys.isRzrq = true;
			} else {
				Sys.isRzrq = false;
			}
		// 转账及基金交易前检查访问权限
		if (mode == 8 || mode == 11) {
			int p = Sys.checkAccessPermission();
			if (p == 1) {
				mm.showYesNoDialog("温馨提示", Sys.promptInfo, "确定", "取消", 19, 20);
			} else if (p == 2) {
				mm.showYesNoDialog("温馨提示",mm.getRes().getString(mm.getResIdentifier("txt_nobind_notes", "string")), "确定", "取消", 19, 20);
			} else if (p == 3) {
				mm.showYesNoDialog("温馨提示",mm.getRes().getString(mm.getResIdentifier("txt_nomoney_notes", "string")), "确定", "取消", 19, 20);
			}

			// Any non-zero permission stops here after its dialog; a confirm (event 19) is then
			// handled in onHandleEvent, so transfer and fund trading open from this menu only when
			// the permission is 0.
			if (p != 0) {
				return;
			}
		}
		switch (mode) {
		case 0:
			//代买
			mm.send(getString("class_trd_entrust"), null, 0);
			break;
		case 1:
			//代卖
			mm.send(getString("class_trd_entrust"), null, 1);
			break;
		case 2:

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			//各类查询
			mm.send(getString("class_trd_query"), null, mode - 2);
			break;
		case 8:
			//转账
			
			if (Sys.bankInfo == null) {
				// Without cached bank data this screen stays open while the request runs, and
				// handleBankInfo opens the transfer list when the reply arrives.
				reqBankInfo();
			} else {
				String title_transfer = getString("title_transfer");
				KTool.showList(title_transfer, null, null, null, null, 8, mm);
			}
			break;
		case 9:
			//当日交割申报
			mm.send(getString("class_trd_query"), null, 6);
			break;
		case 10:
			//密码修改
			mm.send(getString("class_password"), null, 0);
			break;
		case 11:
			//基金交易
			String title_fund = getString("title_fund");
			KTool.showList(title_fund, null, null, null, null, 6, mm);
			break;
		case 12:
			//回到首页
			mm.home();
			break;
		case 13:
			//退出
			Sys.loginOut();
			mm.home();
			break;
		case 14:
			//币建互换
			 String title_bjzr = getString("title_bjzr");
			KTool.showList(title_bjzr, null, null, null, null, 16, mm);
			break;
		case 15:
			//交易股票
			String title_gp = getString("title_gp");
			KTool.showList(title_gp, null, null, null, null, 90, mm);
			break;
			
		case 16:
			{ 
				mm.send(mm.getResIdentifier("class_KUpdateFundRiskAndTesting", "string"));
				break;
			}
		case 17:
			// 其他业务
			String string_other_business = getString("string_other_business");
			KTool.showList(string_other_business, null, null, null, null, 17, mm);
			break;
		case 30:
			// 融资融券: 信用登录后进融资融券目录
			mm.send(getString("class_rzrq_login"));
			break;
		
		
		case 121://融资融券转账信息
			// Same request as onBind's mode 121, built from the credit account fields; with data
			// already cached the margin transfer list opens directly in mode 121.
			if (Sys.rzrqBankInfo == null) {
				//转账查询
				int transfer_bank_info_status = mm.getRes().getInteger(mm.getResIdentifier("transfer_bank_info_status", "dimen"));
				Request.requestRegister(mm, 8);
				if (transfer_bank_info_status == 0) {
					Request.setRequestID(7909);
					Request.setCmd(1);
					Request.addArray(new String[] {Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID, Sys.xykhAccount}, 0, false);
					Request.packDES((short) 2, (short) 7909);
				} else {
					Request.setRequestID(4500);
					Request.addArray(new String[] {Sys.xyzjAccount, Sys.xyzjPassword}, 0, false);
					Request.packDES((short) 2, (short) 4500);
				}
				
				Request.startNetWorkBg();
				mm.showProgressDialog("正在获取银行信息...请稍候!");
				
			} else {
				String title_transfer = getString("title_transfer");
				KTool.showList(title_transfer, null, null, null, null, 121, mm);
			}
			
			break;
		}
	}

	protected void reqBankInfo() {
		//转账查询
		int transfer_bank_info_status = mm.getRes().getInteger(mm.getResIdentifier("transfer_bank_info_status", "dimen"));
		// Sends 7909 or 4500 with the normal trade account, chosen by transfer_bank_info_status as
		// in onBind's mode 8, and shows a progress dialog until handleBankInfo runs.
		Request.requestRegister(mm, 8);
		if (transfer_bank_info_status == 0) {
			Request.setRequestID(7909);
			Request.setCmd(1);
			Request.addArray(new String[] {Sys.tradeAccount, Sys.tradePassword, Sys.deptID, Sys.customerID}, 0, false);
			Request.packDES((short) 2, (short) 7909);
		} else {
			Request.setRequestID(4500);
			Request.addArray(new String[] {Sys.tradeAccount, Sys.tradePassword}, 0, false);
			Request.packDES((short) 2, (short) 4500);
		}
		
		Request.startNetWorkBg();
		mm.showProgressDialog("正在获取银行信息...请稍候!");
	}
	
	/**
	 * 基金菜单点击事件添加
	 *
	 * @param pos
	 */
	protected void switchFund(int pos) {
		int[] ids = mm.getRes().getIntArray(mm.getResIdentifier("FundMenuListID", "array"));
		int mode = ids[pos];
		// isFundAnswer is reloaded from resources on each tap, so checkIsRiskTesting below sees
		// the configured value, not a value left over from a previous reply.
		isFundAnswer=mm.getRes().getInteger(mm.getResIdentifier("fundTesting", "dimen"));
		Log.e(":::mode,isFundAnswer",String.format(":::[%s][%s]",mode,isFundAnswer));
		switch (mode) {
		case 0:
			mm.send(getString("class_fund_query"), null, 5);
			break;
		case 1:
			//风险问卷提示是否完成
			checkIsRiskTesting(mm,mode,"class_fund_rg");
			break;
		case 2:
			checkIsRiskTesting(mm,mode,"class_fund_sg");
			break;
			
		case 3:{
			checkIsRiskTesting(mm,mode,"class_fund_ransom");
			break;
		}
		case 4:
			checkIsRiskTesting(mm,mode,"class_fund_query");
			break;
		case 5:
			checkIsRiskTesting(mm,mode,"class_fund_transfer");
			break;
		case 6:
			checkIsRiskTesting(mm,mode,"class_KFundRiskAndTestingHandler");
			break;
			
		case 7:
			checkIsRiskTesting(mm,mode,"class_fund_sharemode");
			break;
		case 8:
			checkIsRiskTesting(mm,mode,"class_fund_query");
			break;
		case 9:			
			KTool.showList(getString("title_fund_query"), null, null, null, null, 7, mm);
			break;
		case 10:
			mm.home();
			break;
		case 11:
			Sys.loginOut();
			mm.home();
			break;
		case 12:
			// 预约开户
			mm.send(getString("class_KFundReservationAccountHandler"));
			break;
		default:
			break;
		}
	}
	
	 public static void checkIsRiskTesting(KFMinister mm){
			// Request 500 sends "Z", the trade account and an empty third field; unlike the other
			// requests here it uses Request.startNetWork, and the reply goes to getIsTesting
			// through onHandleData.
			Request.requestRegister(mm, 8);
			Request.setRequestID(500);
			String[] reqBody = {"Z", Sys.tradeAccount, null};
			Request.addArray(reqBody, 0, false);
			Request.packDES((short) 2, (short) 500);
			Request.startNetWork();
	 }
	 
	 public void checkIsRiskTesting(KFMinister mm,int modeid,String classname){
		// Modes 3, 4 and 8 need extras: ransom gets "0" and 0, query gets 0, and mode 8 reuses the
		// query screen with 6; every other mode opens its class with no extras.
		if(this.isFundAnswer == 0){
			if (modeid == 3) {
				mm.send(getString(classname), "0", 0);
			}else if(modeid==4){
				mm.send(getString(classname), null, 0);
			}else if(modeid == 8){
				 mm.send(getString(classname), null, 6);
			}
			else {
				mm.send(getString(classname));
			}
		}else if(this.isFundAnswer == 100){
			Bundle dataOther = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler", "string"));
			dataOther.putInt("isFundCompanyAccount", 1);
			dataOther.putInt("modeID", modeid);
			mm.send(dataOther);
		}else{
			// newModeID must be saved before the request, because getIsTesting and event 19 read
			// it when the reply or the dialog result comes back.
			this.newModeID =modeid;
			checkIsRiskTesting(mm);
		}
	 }
	
	/**
	 * 基金账号查询菜单点击事件添加
	 *
	 * @param pos
	 */
	protected void switchFundQuer(int pos) {
		int[] ids = mm.getRes().getIntArray(mm.getResIdentifier("FundQueryListID", "array"));
		int mode = ids[pos];
		Log.e(":::mode",String.format(":::[%s]",mode));
		
		// isFundAnswer is reloaded here but not read in this method; menu IDs 1 to 4, 7 and 8 pass
		// the same number to class_fund_query.
		isFundAnswer=mm.getRes().getInteger(mm.getResIdentifier("fundTesting", "dimen"));
		switch (mode) {
		case 1:
			mm.send(getString("class_fund_query"), null, 1);
			break;
		case 2:
			mm.send(getString("class_fund_query"), null, 2);
			break;
		case 3:
			mm.send(getString("class_fund_query"), null, 3);
			break;
		case 4:
			mm.send(getString("class_fund_query"), null, 4);
			break;
		case 7:
			mm.send(getString("class_fund_query"), null, 7);
			break;
		case 8:
			mm.send(getString("class_fund_query"), null, 8);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 转账菜单点击事件
	 *
	 * @param pos
	 */
	protected void switchTransfer(int pos) {
		int[] ids = mm.getRes().getIntArray(mm.getResIdentifier("transfermenu_ID", "array"));
		// Mode 121 swaps in the margin transfer IDs and sets Sys.isRzrq to true; every other mode
		// sets it to false, so the transfer screen picks the right account.
		if (this.modeID == 121) {
			Sys.isRzrq = true;
			ids = mm.getRes().getIntArray(mm.getResIdentifier("listRzrqYzzzID", "array"));
		} else {
			Sys.isRzrq = false;
		}
		int mode = ids[pos];
		switch (mode) {
		case 0:
			//转账
			mm.send(getString("class_transfer"), null, 0);
			break;
		case 1:
			//证券转银行
			mm.send(getString("class_transfer"), null, 1);
			break;
		case 2:
			//转账查询
		{	Bundle data = mm.getDefaultExtras(mm.getResIdentifier("class_transfer_query", "string"));
			data.putInt("mode_id", 2917);
			mm.send(data);
		}
			return;
		case 3:
			//圈存
		{
			Bundle data = mm.getDefaultExtras(mm.getResIdentifier("class_transfer", "string"));
			data.putInt("mode_id", 3);
			mm.send(data);
		}
			return;
		case 4:
			//资金调拨
		{
			mm.send(getString("class_transfer_capital_gj"));
		}
			break;
		case 5:
			mm.send(getString("class_transfer_capital_allocate"));
			break;
		case 6:
		{	//获取银行和银行账户列表
			Bundle data = mm.getDefaultExtras(getString("class_transfer_query"));
			data.putInt("mode_id", 28);
			mm.send(data);
		}
		
			break;
		case 7:
			//退出
			Sys.loginOut();
			mm.home();
			break;
				
		}
	}  
	
	
	
	/**
	 * 封装listview，用于在此类里显示内容
	 *
	 */
	protected class MyListAdapter extends BaseAdapter {
		/**
		 * Context used only to inflate row layouts; the outer handler's mm supplies resource IDs.
		 */
		private Context mContext;
		private String[] listData;
		
		/**
		 * 封装listview
		 * 
		 * @param c 当前的上下文环境
		 * @param data 包含listview内容的字符串数组
		 */
		public MyListAdapter(Context c, String[] data) {
			mContext = c;
			listData = data;
		}
		
		@Override
		public int getCount() {
			return listData.length;
		}

		@Override
		public Object getItem(int pos) {
			// Returns the position rather than the row text, so callers read the text from
			// listItems by position.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			int id_item;
			View v;
			// The layout choice is made only when a new row view is inflated; recycled views keep
			// their layout and get new text and text size from K.textSize.
			if (convertView == null) {

				LayoutInflater inflater = LayoutInflater.from(mContext);

				int layout_item;

				if (isZixun()) {
					layout_item = mm.getResIdentifier("user_zixun_list_item_text", "layout");
				} else {
					layout_item = mm.getResIdentifier("user_list_item_text", "layout");
				}
				v = inflater.inflate(layout_item, null);
				id_item = mm.getResIdentifier("text_item", "id");
				TextView tv =(TextView) v.findViewById(id_item);
				tv.setText(listData[pos]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
			} else {
				v = convertView;
				id_item = mm.getResIdentifier("text_item", "id");
				TextView tv =(TextView) v.findViewById(id_item);
				tv.setText(listData[pos]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
			}
			return v;
		}
		
		private boolean isZixun() {
			// Information-style modes (0, 1, 3, 10, 15, 22, 44) use the zixun row layout; all
			// other modes use the plain row layout.
			return modeID == 0 ||
					modeID == 1 ||
					modeID == 22 ||
					modeID == 3 || 
					modeID == 10 ||
					modeID == 44 ||
					modeID == 15;
		}
	}

	/**
	 * 交易数据查询或业务数据查询处理,内部再根据ID区分
	 *
	 * @param info
	 */
	private void handleInfoEx(RequestInfo info) {
		byte[]data = info.revData;
		int pos = 0;
		// The first four bytes of every reply are skipped before parsing; the fields that follow
		// depend on whether the request ID is 3001.
		pos += 4;
		int len;
		// Request 3001 returns a two-byte count, then per row a Z-string ID, a length-prefixed
		// title and a single type byte, read in this order with pos moved after each field.
		if (info.requestID == 3001) {
			//列表数据：列表条数，随后为各条的ID、标题和类型
			int listCount = KUtils.bytes2Short(data, pos);
			if(listCount == 0){
				mm.sendWithText(KTextInfoHandler.class.getName(), title, "没有相关信息...");
			}else{
				pos += 2;
				String[] listTitle = new String[listCount];
				String[] listID = new String[listCount];
				byte[] resType = new byte[listCount];
				// e.g. count 2 gives two ID/title/type triples, which KTool.showList opens as a
				// new list in the same mode, with these IDs and types as the tap data.
				for (int i =  0; i < listCount; i++) {
					len = KUtils.bytes2StringZlen(data, pos);
					listID[i] = KUtils.bytes2StringZ(data, pos, len);
					pos += len;
					len = KUtils.bytes2Stringlen(data, pos);
					listTitle[i] = KUtils.bytes2String(data, pos, len);
					pos += len + 1;
					//服务器端返回的类型标识
					resType[i] = data[pos++];
				}
				
				KTool.showList(title, listTitle, listID, resType, stkCode, modeID, mm);
			}
			
		} else {
			len = KUtils.bytes2Stringlen(data, pos);
			String msg = KUtils.bytes2String(data, pos, len); 
			String newMSG=null;
			if(msg.indexOf("\n")!=-1){//如果有"\n"换行
				newMSG = msg.replaceAll("\r\n","\n");
			}else{//如果没有"\n"换行
				newMSG=msg;
			}
			if (msg == null || msg.length() == 0) {
				mm.sendWithText(KTextInfoHandler.class.getName(), title, "没有相关信息...");
			} else {
				mm.sendWithText(KTextInfoHandler.class.getName(), title, newMSG);
			}
		}
	
	}

	
	/**
	 * 处理基金交易的回复信息
	 *
	 * @param info
	 */
	protected void handleFund(RequestInfo info) {
		Response r = new Response(info.revData);
		// Type "100" shows only the message, or "暂无信息！" when it is empty; any other type asks for
		// the fund company accounts with request 210, sending "Z", the account, an empty field and
		// the password.
		if(info.requestID==500){//处理是否有风险提示,需要跟基金公司帐户挂钩,在下一步
			String vType = r.getString();
			String vInfo = r.getString();
			if("100".equals(vType)){//如果没有测试过
				
				if ("".equals(vInfo)) {
					vInfo = "暂无信息！";
				}
				mm.showMessage(vInfo);
			}else{
				/* 通过基金代码Z查询基金公司的帐户 */
				Request.requestRegister(mm, 8);
				Request.setRequestID(210);
				String[] reqBody = { "Z", Sys.tradeAccount, null,
						Sys.tradePassword };
				Request.addArray(reqBody, 0, false);
				short cmd = (short) 210;
				Request.packDES((short) 2, cmd);
				Request.startNetWorkBg();
				mm.showProgressDialog("正在请求基金公司信息...");
			}
		}else if (info.requestID == 210) {// 基金公司帐户
			// 记录返回值，处理成本地格式
			String[][] fundcoms = new String[3][r.getShort()];
			for (int i = 0; i < fundcoms[0].length; i++) {
				for (int j = 0; j < 3; j++) {
					if (j == 0) {
						fundcoms[j][i] = r.getString();
					} else {
						fundcoms[j][i] = r.getUnicodeString();
					}
				}
			}
			// Row 1 of the table is read but not kept; the names in row 2 and the codes in row 0
			// stay index-aligned.
			this.fundCompanys = fundcoms[2];
			this.fundCompanycode = fundcoms[0];
			String ventureInfo = r.getUnicodeString();// 得到风险提示
			 // Accept and reject return events 17 and 18; event 17 in mode 6 opens fund account
			 // opening with the two arrays saved above.
			 mm.showYesNoDialog("风险提示", ventureInfo, "接受", "不接受", 17, 18);
		}
	}
	protected void handleYECX(RequestInfo info) {
		Response r = new Response(info.revData);
		
		StringBuilder txt = new StringBuilder();
		// The first three plain strings are shown as balance, available and frozen amounts, each
		// followed by the currency unit and a line break.
		txt.append("资金余额：");
		txt.append(r.getString());
		txt.append("元\n");
		txt.append("可用金额：");
		txt.append(r.getString());
		txt.append("元\n");
		txt.append("冻结金额：");
		txt.append(r.getString());
		txt.append("元\n");
		r.getString();//跳过未显示的字段
		String txt2 = r.getUnicodeString(); 
		// A non-empty Unicode text after the skipped field replaces the composed summary, with
		// CRLF and lone CR both turned into LF.
		if (StringUtils.isEmpty(txt2)) {
			this.mm.sendWithText(KTextInfoHandler.class.getName(), title, txt.toString());
		}else{
			this.mm.sendWithText(KTextInfoHandler.class.getName(), title, txt2.toString().replaceAll("\r\n", "\n").replaceAll("\r", "\n"));
		}
	}
	
	/**
	 * 解析短信订阅信息列表
	 * @param info
	 */
	protected void handleSmList(RequestInfo info) {
		Response r = new Response(info.revData);
		// The count is read as an int; each item then has five fields in fixed order: ID, title,
		// account-needed flag, details and status. A count of 0 or less opens nothing.
		int num = r.getInt();
		if (num > 0) {
			String[] ids = new String[num];
			String[] titles = new String[num];
			String[] needAccounts = new String[num];
			String[] details = new String[num];
			String[] status = new String[num];
			for (int i = 0; i < num; i++) {
				ids[i] = r.getString();
				titles[i] = r.getUnicodeString();
				needAccounts[i] = r.getString();
				details[i] = r.getUnicodeString();
				status[i] = r.getString();
			}
			
			KTool.showSmLsit(title, ids, titles, needAccounts, details, status, 34, mm);
		}
	}
	
	/**
	 * 解析银行信息并显示转账菜单
	 *
	 * @param info
	 */
	protected void handleBankInfo(RequestInfo info) {
		Response r = new Response(info.revData);
		// Reply 7909 has 18 fields per bank and 4500 has 19; any other request ID keeps 18.
		int elementCount = 18;
		if ( info.requestID == 7909) {
			elementCount = 18;
		} else if (info.requestID == 4500) {
			elementCount = 19;
		}
		 
		int count = r.getShort();//取得银行信息count
		if (count > 0) {
			String[][] bankInfo = new String[count][elementCount];
			for (int c = 0; c < count; c++) {
				for (int i = 0; i < bankInfo[c].length; i++) {
					// Field index 2 of each bank is a Unicode string; all other fields are plain
					// strings.
					if (i == 2) {
						bankInfo[c][i] = r.getUnicodeString();
					} else {
						bankInfo[c][i] = r.getString();
					}
				}
			}
			
			// Mode 121, and mode 5 after a margin item was picked, store the result in the margin
			// bank list. Every other mode stores it in the normal bank list.
			if (this.modeID == 121 || (this.modeID == 5 && Sys.isRzrq)) {
				Sys.rzrqBankInfo = bankInfo;
			} else {
				Sys.bankInfo = bankInfo;
			}
			
			String title_transfer = this.getString("title_transfer");
			int mode = 8;
			// The list opens in mode 121 for margin modes, or in mode 5 after a margin item was
			// tapped, and in mode 8 otherwise, so taps reach switchTransfer with the matching ID
			// array.
			if (RzrqModeId.isRzrqMode(this.modeID) || (this.modeID == 5 && Sys.isRzrq)) {
				mode = 121;
			}
			KTool.showList(title_transfer, null, null, null, null, mode, mm);
			// Modes 8 and 121 were opened only to fetch this data, so they close whether the reply
			// had banks or not; mode 5 stays open as the parent menu.
			if (this.modeID == 8 || this.modeID == 121) {
				mm.close();
			}
			
		} else {
			// A count of 0 or less stores nothing, so the next transfer tap sends the bank request
			// again.
			mm.showMessage("获取银行信息失败！");
			if (this.modeID == 8 || this.modeID == 121) {
				mm.close();
			}
		}
	}
	
	
	
	
}
