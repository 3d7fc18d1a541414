/*
 * Builds and submits a vote order in one of two screens chosen by the task's mode_id. The
 * constructor copies the vote parameters out of the task bundle, and onBind uses them to set up
 * the matching widgets. In mode 0 the user enters a security code, and submitting passes it on to
 * the query screen as mode 139, then closes this screen. In mode 140 the fields come prefilled,
 * and submitting calls JYRequest.tpxd with the account data held in Sys. Server text replies,
 * error events and close events all come back through onHandleData and onHandleEvent.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import telvitix.jy.JYRequest;

import system.Sys;

import util.KUtils;
import util.StringUtils;

//投票代码输入
public class KRzrqVoteHandler extends KingHandler implements OnClickListener, OnItemSelectedListener{
	/**
	 * Picks the screen: 0 is code entry and 140 is order entry. Only 118 enables the options menu,
	 * and any other value leaves onBind and the submit listener doing nothing.
	 */
	private int modeID;
	private String type, amount ;
	private String code, typeName;
	private String jysdm, gddm, tpdm;
	Button submitBtn, backBtn;
	EditText edit_stockcode, edit_type, edit_voteamount, edit_votenum;
	Spinner spinner_opinion, spinner_relationship;
	/**
	 * Titles listed in display order, not field order; zcfzcxTitleIndexs gives each title's reply
	 * field position.
	 */
	final String[] zcfzcxTitle = {"资金账号","币种","总资产","资金余额","可用资金","总负债",
			"融资负债","融券负债","融资信用限额","融券信用限额","可融资额度","可融券额度","维持担保比例"};
	/**
	 * Each entry is a field position in the asset query reply, in the same order as zcfzcxTitle.
	 * For example, "币种" at title position 1 maps to field 0. These are the same positions
	 * KRzrqZcfzcxHandler writes into its text views.
	 */
	final int[] zcfzcxTitleIndexs = {1,0,4,7,8,5,11,13,14,17,15,18,3};
	/**
	 * Bundle.getInt returns 0 for a missing "mode_id", so a task without it opens the code-entry
	 * screen. A missing string key leaves that field null.
	 */
	public KRzrqVoteHandler(KFMinister.KToken token) {
		super(token);
		modeID = token.task.getInt("mode_id");
		type = token.task.getString("type");
		amount = token.task.getString("amount");
		
		code = token.task.getString("code");
		typeName = token.task.getString("typeName");
		jysdm = token.task.getString("jysdm");
		gddm = token.task.getString("gddm");
		tpdm = token.task.getString("tpdm");
	}

	@Override
	public void onBind() {
		if(modeID == 0){
			mm.setTitle("投票");	
			LinearLayout layout_stockcode = (LinearLayout) mm.findWidget(getID("layout_stockcode"));
			layout_stockcode.setVisibility(View.VISIBLE);
			edit_stockcode = (EditText)mm.findWidget(getID("edit_stockcode")); 
			//按钮监听
			submitBtn = (Button) mm.findWidget("btn_submit");
			submitBtn.setText("下一步");
			SubmitListener submit =  new SubmitListener();
			submitBtn.setOnClickListener(submit);
			BackListener back = new BackListener();
			mm.findWidget("btn_back").setOnClickListener(back);
		}else if(modeID == 140){
			mm.setTitle("投票下单");
			LinearLayout layout_stockcode = (LinearLayout) mm.findWidget(getID("layout_stockcode"));
			LinearLayout layout_type = (LinearLayout) mm.findWidget(getID("layout_type"));
			// Type "1" shows the amount and count inputs. Every other type, including null, shows
			// the opinion spinner instead, and submit reads whichever set of widgets was created
			// here.
			if("1".equals(type)){
				LinearLayout layout_voteamount = (LinearLayout) mm.findWidget(getID("layout_voteamount"));
				LinearLayout layout_votenum = (LinearLayout)mm.findWidget(getID("layout_votenum"));
				layout_voteamount.setVisibility(View.VISIBLE);	
				layout_votenum.setVisibility(View.VISIBLE);	
				edit_voteamount = (EditText)mm.findWidget(getID("edit_voteamount"));
				edit_votenum = (EditText)mm.findWidget(getID("edit_votenum"));
				edit_voteamount.setText(amount);
			}else{
				LinearLayout layout_opinion = (LinearLayout) mm.findWidget(getID("layout_opinion"));
				layout_opinion.setVisibility(View.VISIBLE);	
				spinner_opinion = (Spinner) mm.findWidget(getID("spinner_opinion"));
				// The order matters: submit turns position p into opinion value p+1.
				String[] strings = {"同意","否决","弃权"};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(),android.R.layout.simple_spinner_item,strings);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_opinion.setAdapter(adapter);
				spinner_opinion.setOnItemSelectedListener(this);
			}
			
			LinearLayout layout_relationship = (LinearLayout) mm.findWidget(getID("layout_relationship"));
			layout_stockcode.setVisibility(View.VISIBLE);		
			layout_type.setVisibility(View.VISIBLE);		
			layout_relationship.setVisibility(View.VISIBLE);	
			TextView txt_stockcode =  (TextView)mm.findWidget(getID("txt_stockcode"));
			txt_stockcode.setText("议案代码：");
			edit_stockcode = (EditText)mm.findWidget(getID("edit_stockcode")); 
			edit_type = (EditText)mm.findWidget(getID("edit_type"));
			spinner_relationship = (Spinner)mm.findWidget(getID("spinner_relationship"));
			String[] strings1 = {"存在关系","不存在关系"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(),android.R.layout.simple_spinner_item,strings1);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_relationship.setAdapter(adapter);
			spinner_relationship.setOnItemSelectedListener(this);
			//按钮监听
			submitBtn = (Button) mm.findWidget("btn_submit");
			SubmitListener submit =  new SubmitListener();
			submitBtn.setOnClickListener(submit);
			BackListener back = new BackListener();
			mm.findWidget("btn_back").setOnClickListener(back);
			
			
			// Sets code and typeName after all widgets are found. A null value shows as an empty
			// field.
			edit_stockcode.setText(code);
			edit_type.setText(typeName);
		}
	}
	
	private class SubmitListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(modeID == 0){
				String stockcode = edit_stockcode.getText().toString();
				// getText().toString() never returns null, so only the empty check can trigger.
				// The length check rejects anything under 6 characters, so "60051" fails while 7
				// or more characters pass.
				if(stockcode == null || "".equals(stockcode)){
					mm.showMessage("请输入证券代码！");
				}else if(stockcode.length()<6) {
					mm.showMessage("请输入正确的证券代码！");
				} else{	
					// The code travels as "code" with mode 139, and this screen closes right after
					// the send.
					Bundle b = mm.getDefaultExtras(getString("class_trd_query"));
					b.putInt("mode_id", 139);
					b.putString("code", stockcode);
					mm.send(b);
					mm.close();
				}
			}else if(modeID == 140){
				//投票下单
				String tpfs,bdszsl;
				// With type "1" the vote value is the raw text from the count field, sent without
				// any checks.
				if("1".equals(type)){
					bdszsl = edit_votenum.getText().toString();
					tpfs = bdszsl;
				}else {
					int selectNum = spinner_opinion.getSelectedItemPosition();
					// Spinner position 0 sends "1", 1 sends "2" and 2 sends "3".
					tpfs = String.valueOf(selectNum+1);
				}
				
				Log.i("Trade.rzrq",String.format("表决意见:[%s]",tpfs));
				/**发送数据*/
				int index = spinner_relationship.getSelectedItemPosition();
				
				// The relationship is sent as its spinner position, so the first item sends "0"
				// and the second sends "1". The proposal code, type and the jysdm, gddm and tpdm
				// values all come unchanged from the task bundle.
				JYRequest.tpxd (mm,
						Sys.accountType,
						Sys.xyzjAccount,
						Sys.xyzjPassword,
						null,
						Sys.xykhAccount,
						
						jysdm,
						gddm,
						"",
						
						tpdm,
						code,
						type,
						tpfs,
						String.valueOf(index),
						Sys.tradeMark
						);	
			}
		}
	};
	
	private class BackListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			mm.close();	
		}
		
	}
	private void setViewData(short wType, String sKMSL,
			String wtdw) {
		
	}
	@Override
	public int getUIType() {	
		return 3997697;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//按模式显示菜单
		MenuInflater mi = mm.pleaseKing().getMenuInflater();
		boolean bShow = false;
		// Only mode 118 inflates the menu. Returning false for every other mode tells Android not
		// to show one.
		if(modeID == 118 ){
			mi.inflate(mm.getResIdentifier("menu_rzrq_rqfz", "menu"), menu);
			bShow = true;
		}
		return bShow;
	}
	
	@Override
	public void onHandleData(RequestInfo ri) {
		// Request 3905 carries a single text message. Its length is read from offset 0 and the
		// string is decoded from that same position before being shown in a dialog.
		if(ri.requestID == 3905){
			int iPosition = 0;
			//提示信息
			int iBytesLen = KUtils.bytes2Stringlen(ri.revData, iPosition);
			String wsFHXX = KUtils.bytes2String(ri.revData, iPosition, iBytesLen);
			
			mm.showDialog("提示", wsFHXX);
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 60){
			//判断是否是交易时间段
			if(Sys.isTimeRefreshTradeQuote(mm)){//交易时间段		
			}
		}else  if(eventID==31 || eventID==11 || eventID==61){
			// A missing or empty "msg" gets a default text per event: 31 for server error, 11 for
			// connection failure and 61 for timeout.
			String exmsg = data.getString("msg");
			if(eventID==31 && StringUtils.isEmpty(exmsg)){
					exmsg="服务器错误！";
			}
			if(eventID==11 && StringUtils.isEmpty(exmsg)){
					exmsg="网络连接失败！";
			}
			if(eventID==61 && StringUtils.isEmpty(exmsg)){
					exmsg="网络连接超时！";
			}
			if(!StringUtils.isEmpty(exmsg)){
				if(exmsg.equalsIgnoreCase("Socket is not connected")||
						exmsg.indexOf("http://")!=-1){     
					exmsg="网络连接失败！";
				}
			}
			mm.showDialog(exmsg);
			
		}else if(eventID == 412){         
			// Event 412 opens the query screen in mode 137 with no extra data, and this screen
			// stays open.
			mm.send(getString("class_trd_query"), null, 137);
		}else if(eventID == 17){
			mm.close();
		}
	}
	
	private void clearData() {
		if (edit_stockcode != null){
			edit_stockcode.setText("");
		}
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_rzrq_vote", "layout");
	}

	@Override
	public void onRefreshUI() {
		boolean duringTime = Sys.duringTradeTime();
		// Auto refresh starts only during trade time and only when the trimmed code is exactly six
		// digits. "600519" qualifies, while "60051a" and "6005190" do not.
		if(duringTime && edit_stockcode != null){
			String code = edit_stockcode.getText().toString().trim();
			
			if(code != null && code.length() == 6){
				if(KUtils.isNum(code)){
					mm.startAutoRefresh();
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if ( parent.getId() == getID("Spinner_hzfx")) {
		} else if(parent.getId() == getID("spinner_shareholder")){
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}};	
		
}
