/*
 * Requests the margin account's asset summary when the screen binds and shows the reply in text
 * views. zcfzcx sends request 3912 with the credit account data from Sys. onHandleData then walks
 * the reply's records field by field and writes selected fields into the views found in onBind.
 * onHandleEvent turns network and server error events into a dialog.
 */
package elbevex;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.TextView;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KRzrqZcfzcxHandler extends KingHandler {
	private int modeID;
	TextView txt_rzrq_zjzh,txt_rzrq_priceunit,txt_rzrq_zzc,txt_rzrq_zjye,txt_rzrq_kyzj,txt_rzrq_zfz,txt_rzrq_rzfz,txt_rzrq_rqfz,txt_rzrq_rzxyxe,txt_rzrq_rqxyxe,
	txt_rzrq_krzed,txt_rzrq_krqed,txt_rzrq_wcdbbl;
	private String[][] rzrqZCCXInfo;
	public KRzrqZcfzcxHandler(KFMinister.KToken token) {
		super(token);
		modeID = token.task.getInt("mode_id");
	}

	@Override
	public void onBind() {
		 mm.setTitle("资产负债查询");
		 txt_rzrq_zjzh = (TextView) mm.findWidget(getID("txt_rzrq_zjzh"));
		 txt_rzrq_zzc = (TextView) mm.findWidget(getID("txt_rzrq_zzc"));
		 txt_rzrq_zjye = (TextView) mm.findWidget(getID("txt_rzrq_zjye"));
		 txt_rzrq_priceunit = (TextView) mm.findWidget(getID("txt_rzrq_priceunit"));
		 txt_rzrq_kyzj = (TextView) mm.findWidget(getID("txt_rzrq_kyzj"));
		 txt_rzrq_zfz = (TextView) mm.findWidget(getID("txt_rzrq_zfz"));
		 txt_rzrq_rzfz=(TextView)mm.findWidget(getID("txt_rzrq_rzfz"));
		 txt_rzrq_rqfz=(TextView)mm.findWidget(getID("txt_rzrq_rqfz"));
		 txt_rzrq_rzxyxe=(TextView)mm.findWidget(getID("txt_rzrq_rzxyxe"));
		 txt_rzrq_rqxyxe=(TextView)mm.findWidget(getID("txt_rzrq_rqxyxe"));
		 txt_rzrq_krzed=(TextView)mm.findWidget(getID("txt_rzrq_krzed"));
		 txt_rzrq_krqed=(TextView)mm.findWidget(getID("txt_rzrq_krqed"));
		 txt_rzrq_wcdbbl=(TextView)mm.findWidget(getID("txt_rzrq_wcdbbl"));
		 // The request is sent only after every view lookup, because the reply handler writes
		 // straight into these fields.
		 zcfzcx();
	}
	private void zcfzcx(){
    	// The request is built in steps: register, add the parameters, set ID 3912, pack with the
    	// same ID, then start the network call.
    	Request.requestRegister(mm, 8);
    	String[] param = {Sys.accountType,Sys.xyzjAccount,Sys.xyzjPassword,Sys.deptID,Sys.xykhAccount,""};
    	Request.addArray(param, 0, false);
        Request.setRequestID(3912);
    	Request.packDES((short) 2, (short) 3912);
        Request.startNetWork();
    }

	@Override
	public void onHandleData(RequestInfo ri) {
		byte[] data = ri.revData;
		int position = 0;
		int arrayLenght = 0;
		int len;
		// The reply starts with a 2-byte record count, and the fields start right after it at
		// offset 2. A count of zero or less shows the no-data message and leaves the views
		// untouched.
		arrayLenght = KUtils.bytes2Short(data, position);
		position += 2;
		if(arrayLenght <= 0){
			mm.showMessage("无满足条件数据...");
		}else{
			int[] rowColor = new int[arrayLenght];
			// Every record writes into the same views, so when several records arrive, the last
			// record's values stay on screen.
			for (int i = 0; i < arrayLenght; i++) {
				rowColor[i] = Color.WHITE;
				//每条记录依次读取21个字段，按序号填入对应控件
				int dataNum = 21;
				
				// All 21 fields are consumed even when only 13 are shown. Fields 2, 6, 9, 10, 12,
				// 16, 19 and 20 are still read so that position stays aligned for the next field
				// and record.
				for (int j = 0; j <dataNum; j++) {
					String sTmp ="";
					len = KUtils.bytes2StringZlen(data, position);
					sTmp = KUtils.bytes2StringZ(data, position, len);
					// Field 0 is a currency code: "0", "1" and "2" become display names, and any
					// other value is shown as received.
					if(j==0){
						 if("0".equals(sTmp)){
							 sTmp="人民币";
						 }else if("1".equals(sTmp)){
							 sTmp="港币";
						 }else if("2".equals(sTmp)){
							 sTmp="美元";
						 }
						 txt_rzrq_priceunit.setText(sTmp);
					 }else
						 if(j==1){
						 txt_rzrq_zjzh.setText(sTmp);
					 }else if(j==4){
						 txt_rzrq_zzc.setText(sTmp);
					 }else if(j == 7){
						txt_rzrq_zjye.setText(sTmp);
					 }else if(j == 8){
						txt_rzrq_kyzj.setText(sTmp);
					 }else if(j == 5){
						txt_rzrq_zfz.setText(sTmp);
					 }else if(j == 11){
						txt_rzrq_rzfz.setText(sTmp);
					 }else if(j==13){
						txt_rzrq_rqfz.setText(sTmp);
					 }else if(j==14){
						txt_rzrq_rzxyxe.setText(sTmp);
					 }else if(j==17){
						 txt_rzrq_rqxyxe.setText(sTmp);
					}else if(j==15){
						txt_rzrq_krzed.setText(sTmp);
					}else if(j==18){
						txt_rzrq_krqed.setText(sTmp);
					}else if(j == 3){
						txt_rzrq_wcdbbl.setText(sTmp);
					 }
					 
					// Position advances by exactly the length reported for the field. A wrong
					// length would shift every later field and record.
					position+=len;
				}
			}
		}

	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 60){
			//判断是否是交易时间段
			if(Sys.isTimeRefreshTradeQuote(mm)){//交易时间段		
			}
		}else  if(eventID==31 || 
				eventID==11 || 
				eventID==61){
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
			
		}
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
		return false;
	}
	OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}};

		@Override
		public int getUID() {
			return mm.getResIdentifier("user_rzrq_zcfzcx", "layout");
		}

		@Override
		public void onRefreshUI() {
		}
	
}
