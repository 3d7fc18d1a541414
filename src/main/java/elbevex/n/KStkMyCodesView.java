/*
 * Shows the user's stock watch list as a table: a title row built once from resource arrays, then
 * one row per stock decoded from a server reply. onBind installs the tap and long-press handlers
 * and requests quotes for the stored codes, and onHandleData decodes either that quote reply or
 * the upload/download reply (request ID 500) and redraws. Menu and dialog actions arrive in
 * onHandleEvent as numeric commands, which edit the stored list through MyStockCodesUtil and then
 * request quotes again. A new code is added in two phases: it waits in a static field while a
 * request is sent with it appended, and it is stored only if the reply comes back with more rows
 * than before.
 */
package elbevex.n;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;

import common.MyStockCodesUtil;

import fling.FlingListener;
import fling.list.model.CellModel;
import fling.list.model.ModelType;
import fling.list.model.RowModel;
import fling.list.model.ViewModel;
import fling.list.model.value.StrValue;
import fling.list.style.Move;
import fling.list.style.Padding;

import java.util.List;

import mf.K;
import mf.KFMinister;

import elbevex.KTool;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KFloat;
import util.KUtils;
import util.StringUtils;

public class KStkMyCodesView extends STKListViewKingHandlerAdapter {
	/**
	 * Set true in onBind before its first request and cleared when data is drawn or the screen is
	 * cleared; onRefreshUI sends no request while it is true.
	 */
	private boolean isOnBind;
	/**
	 * Row count of the last quote reply, shared by all instances; onHandleData compares the next
	 * reply's count with it to judge a pending code.
	 */
	private static int myCodesCount;
	/**
	 * Code awaiting validation by the server, or null when none is pending.
	 */
	private static String addStockCode;
	/**
	 * Code list from the request 500 reply, kept until the merge dialog answers with command 19 or
	 * 20.
	 */
	private static String downloads;
	private int itemCount;
	/**
	 * Sort direction and sort field sent with each request; command 105 sets srtID to 8 and
	 * toggles directID.
	 */
	private int directID;
	private int srtID;
	private MyStockCodesUtil stockCodes;
	/**
	 * wType flags of the last reply, one per stock row; row index minus one selects the entry
	 * because row 0 is the title.
	 */
	private int[] mStockType;
	
	/** 自选股表头 */
	private ViewModel titleModel = null;
	
	/** 自选股页面表头 */
	public final String[] zxTitle = getStringArray("zxTitles");
	/**
	 * KTool.getMappingIndex looks up a reply field number here to find its column, and -1 means
	 * the field is not shown.
	 */
	public final int[] zxIndexs = getIntArray("zxIndexs");

	public KStkMyCodesView(KFMinister.KToken token) {
		super(token);
		stockCodes = MyStockCodesUtil.getInstance(mm);
	}
	/**
	 * 自选列表标题
	 */
	private void initTitleRow(){
		// Built only once; every redraw adds this same object as the first child of a new root.
		if(titleModel == null){
			titleModel = new RowModel();
			for (int i = 0; i < zxTitle.length; i++) {
				CellModel cell = new CellModel();
				cell.setModelType(ModelType.cell_title);
				cell.setValue(new StrValue(zxTitle[i]));
				cell.getStyle().setForeground(Color.WHITE);
				cell.getStyle().setAlign(Paint.Align.CENTER);
				cell.getStyle().getContentDimension().setHeight(K.textSize);
				// The first column, the name, stays fixed while the other columns scroll
				// horizontally.
				if(i == 0)
					cell.getStyle().setMove(Move.none);
				else
					cell.getStyle().setMove(Move.horizontal);
				titleModel.addChild(cell);
			}
			titleModel.getStyle().setPadding(new Padding(5, 5, 5, 5));
			titleModel.getStyle().setBackground(Color.GRAY);
			titleModel.getStyle().setMove(Move.horizontal);
			titleModel.setModelType(ModelType.row_title);
		}
	}
	
	/**
	 * 添加股票至自选，isAdd为true时直接加入，为false时先请求校验代码
	 */
	public void addToMyStockCodes(String stockCode, boolean isAdd,
			KFMinister mm) {
		// Codes shorter than six characters are ignored without a message.
		if (stockCode != null && stockCode.length() >= 6) {
			if (stockCodes.isExistCode(stockCode)) 
			{
				addStockCode = null;
				mm.showMessage("已存在你的自选股票中！");
			}
			else
			{
				// Validation path: the code is requested together with the stored ones, and
				// onHandleData decides from the row count whether to keep it.
				if (!isAdd) {
					addStockCode = stockCode;
					requestZX(stockCodes.getMyCodes() + ","+stockCode, 0, 0, 0, 0);
				} else {
					stockCodes.addCodeWithShowMsg(stockCode);
					addStockCode = null;
				}
			}
		}
	}
	

	@Override
	public void onBind() {
		mm.setTitle("自选股票");
		Log.i("codes", stockCodes.getMyCodes());
		
			// Blocks onRefreshUI from sending a second request until this first reply is drawn.
			isOnBind=true;
			ViewModel datas = new RowModel();
			initTitleRow();
			datas.addChild(titleModel);
			setDatas(datas);
			setOnLongClickListener(new View.OnLongClickListener(){
				public boolean onLongClick(View view){
					showContextMenu();
					return true;
				}
			});
			setFlingListener(new FlingListener(){

				@Override
				public void onDoubleTap(MotionEvent e, ViewModel row) {
				}

				@Override
				public void onLongPress(MotionEvent e, ViewModel row) {
					showContextMenu();
				}

				@Override
				public void onSingleTap(MotionEvent e, ViewModel row) {
					// Opens the minute chart through command 5 only when a content cell is
					// selected.
					String code = getStkCode();
					if(!StringUtils.isEmpty(code)){
						Bundle data = new Bundle();
						data.putString("code", code);
						onHandleEvent(5, data);
					}
				}
				
			});
			requestZX(0, srtID, directID, 0);
		
	}

	/** 请求全部自选股 */
	public void requestZX(int gid, int srtID, int directID, int rollNum) {
		// With no stored codes, a dialog is shown and no request is sent.
		if (StringUtils.isEmpty(stockCodes.getMyCodes())) {
			mm.showDialog("您还未添加自选股");
		} else {
			requestZX(stockCodes.getMyCodes(), gid, srtID, directID, rollNum);
		}
	}
	/**
	 * 请求自选股数据
	 * 
	 * @param strCode
	 *            自选股字符串
	 */
	public void requestZX(String strCode, int gid, int srtID, int directID,
			int rollNum) {
		// Body order is gid (short), code list, srtID (byte), directID (byte), rollNum (short);
		// the reply arrives in onHandleData.
		Request.requestRegister(mm, 4);
		Request.addShort((short) gid);
		Request.addString(strCode,false);
		Request.addByte(srtID);
		Request.addByte(directID);
		Request.addShort((short) rollNum);
		Request.setCmd(1);
		Request.packGZIP(
				(short) 1, 
				(short) 3);
		Request.startNetWork();
	}
	
	/**
	 * Leaves only the title row and zeroes the counts, so a later add is compared against zero
	 * rows.
	 */
	private void clearScreen(){
		ViewModel datas = new RowModel();
		initTitleRow();
		datas.addChild(titleModel);
		setDatasAndDraw(datas);
		isOnBind=false;
		mStockType = new int[0];
		myCodesCount=0;
		itemCount = 0;
		if(Sys.duringTradeTime())
			mm.startAutoRefresh();
	}
	
	@Override
	public void onHandleEvent(int cmd, Bundle data) {
		if(cmd == 5){
			mm.send(getString("class_stk_minute"), data.getString("code"), 0);
		}else if(cmd == 102){
			mm.stopAutoRefresh();
			mm.showDialog(7);
		}else if(cmd == 207){
			addToMyStockCodes(data.getString("code"), false, mm);
		}else if(cmd == 103){
			// Deletes the selected code, then clears the table if the list is now empty or
			// requests the remaining codes otherwise.
			stockCodes.delCode(getStkCode());
			if(StringUtils.isEmpty(stockCodes.getMyCodes()))
				clearScreen();
			else
				requestZX(0, srtID, directID, 0);
		}else if(cmd == 104){
			mm.showYesNoDialog("删除提示！", "您确定删除全部自选股票吗？", "确定", "取消",
					176, 18); // 确定 取消
		}else if(cmd == 105){
			srtID = 8;
			// Each press flips the direction: 0 becomes 1, and 1 becomes 0.
			directID = directID==0?1:0;
			requestZX(0, srtID, directID, 0);
		}else if(cmd == 106){
			//在自选股向上移动
			stockCodes.moveCodeList(getSelectRowIndex()-1, true, itemCount);
			requestZX(0, srtID, directID, 0);
		}else if(cmd == 107){
			//在自选股向下移动
			stockCodes.moveCodeList(getSelectRowIndex()-1, false, itemCount);
			requestZX(0, srtID, directID, 0);
		}else if(cmd == 176){
			stockCodes.delAllCode();
			clearScreen();
		}else if(cmd == 177){
			stockCodes.batchAddCodes();
			requestZX(0, srtID, directID, 0);
		}else if(cmd == 208 || cmd == 209){
			// Upload or download request: command 208 sends "1" in the third field and 209 sends
			// "0"; request ID 500 routes the reply to the first branch of onHandleData.
			String[] params = new String[6];
			params[0] = Sys.phoneID;
			params[1] = "0";
			params[2] = cmd == 208?"1":"0";
			params[3] = Sys.cpid;
			params[4] = stockCodes.getMyCodes();
			params[5] = null;
			Request.requestRegister(mm, 16);
			Request.addArray(params, 0,false);
			Request.setRequestID(500);
			Request.packDES(
					(short) 5,
					(short) 3);
			Request.startNetWork();
		}else if(cmd == 19 || cmd == 20){
			// Command 19 merges the downloaded codes into the local list, and command 20 replaces
			// the local list with them.
			if(cmd == 19)
				stockCodes.mergeCode(downloads);
			else
				stockCodes.setMyCodes(downloads);
			requestZX(0, srtID, directID, 0);
		}else if(cmd == 60){
			// Timed refresh: quotes are requested only when Sys.isTimeRefreshQuote allows it.
			if(Sys.isTimeRefreshQuote(mm)){
				requestZX(0, srtID, directID, 0);
				mm.stopAutoRefresh();
			}
		}
		else if(cmd == 140||cmd==114||cmd==113){
			KTool.moduleSwitch(cmd, null, null, mm);
		}else if(cmd==205){
			mm.stopAutoRefresh();
			requestZX(0, srtID, directID, 0);
		}else if(cmd==154){
			Log.i("--------------", String.format("-----------------F10:%s", getStkCode()));
			KTool.moduleSwitch(cmd, getStkCode(),getStkName(), mm);
		}
		//注销交易登录
		else if(cmd == 23){
			Sys.loginOut();
			if(mm.nowPageisTradePage())
				mm.home();
			else{
				Sys.setTradeFalseLogo2(mm);
			}
		} 

	}

	/**获得当前选中的股票代码*/
	@Override
	public String getStkCode(){
		String stockCode = null;
		ViewModel selectedRow = getSelectedViewModel();
		// The code is read from the row's last cell, which onHandleData fills with the stock code.
		if(selectedRow!=null&&selectedRow.getModelType()==ModelType.cell_centent){
			ViewModel row =getSelectedViewModel().getParent();
			List<ViewModel> childs=row.getChilds();
			stockCode=childs.get(childs.size()-1).getValue().getValue().toString();
			}
		return stockCode;
	}
	
	/**获得当前选中的股票名字*/
	public String getStkName(){
			String stockName = null;
			ViewModel selectedRow = getSelectedViewModel();
			if(selectedRow!=null&&selectedRow.getModelType()==ModelType.cell_centent){
				ViewModel row =getSelectedViewModel();
				// The first cell holds the numbered name, so the third row gives "3." followed by
				// the name.
				stockName=row.getParent().getChild(0).getValue().getValue().toString();
				}
			return stockName;
		}
	
	@Override
	public void onHandleData(RequestInfo reqInfo) {
		ViewModel datas = new RowModel();
		initTitleRow();
		datas.addChild(titleModel);
		
		byte[] byData = reqInfo.revData;
		int nPos = 0;
			// Reply 500 holds a length-counted message followed by a zero-terminated code list;
			// nPos skips the message plus one byte.
			if (reqInfo.requestID == 500) 
			{
				int sLen = KUtils.bytes2Stringlen(byData, nPos);
				String showMsg = KUtils.bytes2String(byData, nPos, sLen);
				nPos += sLen + 1;
				sLen = KUtils.bytes2StringZlen(byData, nPos);
				String codeList = KUtils.bytes2StringZ(byData, nPos, sLen);
				// A code list longer than two characters leads to the merge question; otherwise a
				// message of "ok" reports a successful upload and any other non-empty message is
				// shown as is.
				if(codeList.length() > 2)
				{
					downloads = codeList;
					mm.showYesNoDialog("合并提示！", "是否合并本地自选股？", "是", "否", 19, 20);
				} 
				else if(showMsg.length() > 0)
				{
					if("ok".equals(showMsg))
						mm.showMessage("上传成功！");
					else
						mm.showMessage(showMsg);
				}
				
			} 
			else 
			{
		
			int[] foregrounds = new int[] { Color.GREEN, Color.WHITE, Color.RED };
			
			// Number of stock rows in the reply; each row has 46 fields read in order, 204 bytes
			// in all: 2 skipped, 2 wType, 9 code, 26 name, 1 flag byte at field 43, and 41
			// four-byte integers.
			int paraNum = KUtils.bytes2Short(byData, nPos);
			nPos += 2;
			String[] values = new String[zxTitle.length];
			int[] color = new int[zxTitle.length];
			int wType[] = new int[paraNum];
			int tagIndex;
			KFloat nowPrice = new KFloat();
			KFloat preClose = new KFloat();
			KFloat nil = new KFloat();
			for (int i = 0; i < paraNum; i++) {
				for (int j = 0; j < 46; j++) {
					// Column for field j, or -1 when the field is read only to advance nPos.
					int titleIndex = KTool.getMappingIndex(j, zxIndexs);
					switch (j) {
					case 0:
						nPos += 2;
						break;
					case 1:// wType
						wType[i] = KUtils.bytes2Short(byData, nPos);
						nPos += 2;
						break;
					case 2:// 代码
						values[zxTitle.length - 1] = KUtils.bytes2StringZ(byData, nPos,
								9);
						nPos += 9;
						color[zxTitle.length - 1] = Color.YELLOW;
						break;
					case 3:// 名称
						values[0]=(i+1)+"."+KUtils.bytes2String(byData, nPos,
								26);
						nPos += 26;
						color[0] = Color.YELLOW;
						break;
					case 43:
						// Flag 0x10 blanks the columns of fields 16 and 26 with "---".
						if((wType[i] & 0x10)!=0)
						{
							int buyIndex = KTool.getMappingIndex(16, zxIndexs);
							int saleIndex = KTool.getMappingIndex(26, zxIndexs);
							if(buyIndex!=-1)
								values[buyIndex] = "---";
							if(saleIndex!=-1)
								values[saleIndex] = "---";
						}
						// A flag byte of 1 marks an index: every mapped column except the first,
						// the last and field 4 shows "---"; fields 4 to 42 are read before field
						// 43, so these marks replace their values.
						if(byData[nPos] == 1){//指数，去除部分字段
							for(int k=1; k<zxIndexs.length - 1; k++) {
								int mapIndex = KTool.getMappingIndex(zxIndexs[k], zxIndexs);
								if(mapIndex!=-1 && zxIndexs[k]!=4)
									values[mapIndex] = "---";
							}
						}
						nPos++;
						break;
					case 44:
					case 45:
						// Field 44 is formatted with an empty suffix and field 45 with the default
						// format, both in white, or shown as "---" under flag 0x10.
						if (titleIndex != -1) {
							int v = KUtils.bytes2Integer(byData, nPos);
							tagIndex = titleIndex;												
							nowPrice.init(v);
							if(j==44){
								values[tagIndex] = nowPrice.toString("");
							}
							else{
								values[tagIndex] = nowPrice.toString();
							}
							if((wType[i] & 0x10)!=0)
							{
								values[tagIndex] = "---";
								
							}
							color[tagIndex] = Color.WHITE;
						}
						nPos+=4;
						break;
					default:
						if (titleIndex != -1) {
							int v = KUtils.bytes2Integer(byData, nPos);
							nowPrice.init(v);
							// Column 1 is formatted with a percent suffix.
							if (titleIndex == 1)
								values[titleIndex] = nowPrice.toString("%");
							else
								values[titleIndex] = nowPrice.toString("");
							// 字段4作为其余字段着色的比较基准
							if (j == 4)
								preClose.init(v);
							// Fields 4, 10, 11, 16 and 26 are drawn in white; every other shown
							// field is coloured by a comparison.
							if (j != 4 && j != 10 && j != 11 && j != 45 && j != 44 && j != 16 && j != 26) {
								// The comparison result plus one indexes foregrounds, so it must
								// lie in -1..1: -1 gives green, 0 white, 1 red; fields 36 and 37
								// are compared with zero instead of field 4.
								if (j != 37 && j != 36)
									color[titleIndex] = foregrounds[KFloat.compare(nowPrice, preClose) + 1];
								else
									color[titleIndex] = foregrounds[KFloat.compare(nowPrice, nil) + 1];
							} else {
								color[titleIndex] = Color.WHITE;
							}
						}
						nPos += 4;
						break;
					}
				}
				ViewModel row = new RowModel();
				for (int j = 0; j < zxTitle.length; j++) {
					CellModel cell =new CellModel();
					cell.setValue(new StrValue(values[j]));
					cell.getStyle().setForeground(color[j]);
					cell.getStyle().getContentDimension().setHeight(K.textSize);
					if(j==0)
						cell.getStyle().setMove(Move.vertical);
				row.addChild(cell);
				}
				// The row's flag holds the stock code.
				row.setFlag(values[zxTitle.length - 1]);
				row.getStyle().setPadding(new Padding(5, 5, 5, 7));
				datas.addChild(row);
			}
			setDatasAndDraw(datas);
			isOnBind=false;
			mStockType = wType;
			// Example: five codes are stored and a new one is sent as the sixth; a six-row reply
			// stores it, while a five-row reply reports that the code does not exist; with no code
			// pending, the call does nothing because of its null check.
			if(myCodesCount <  paraNum){
				//返回条数增加说明新代码有效，正式加入自选
				addToMyStockCodes(addStockCode, true, mm);
			}else if(addStockCode != null){
				addStockCode = null;
				mm.showMessage("股票代码不存在！");
			}
			myCodesCount = paraNum;
			itemCount = paraNum;
			
			if(Sys.duringTradeTime())
				mm.startAutoRefresh();
			mm.setTitle("自选股票");
		}
	}

	@Override
	public void onRefreshUI() {
		// Skipped while the first request from onBind is still pending.
		if(!isOnBind)
			requestZX(0, srtID, directID, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		int menuID = mm.getResIdentifier("menu_mycodes", "menu");
		inflater.inflate(menuID, menu);
		return true;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Row index 0 is the title row, so no menu is shown for it.
		if (getSelectRowIndex()>0) {
			int menutitles = mm.getResIdentifier("MenuMycodesStr", "array");
			int menuevents = mm.getResIdentifier("MenuMycodesInt", "array");

			String[] title = mm.getRes().getStringArray(menutitles);
			int[] events = mm.getRes().getIntArray(menuevents);
			menu.setHeaderTitle(mm.getResIdentifier("title_mycode", "string"));
			menu.setQwertyMode(true);
			for (int i = 0; i < title.length; i++){
				menu.add(0, events[i], 0, title[i]);
			}
			//类型标志0x10的股票禁用部分菜单项
			if((mStockType[getSelectRowIndex()-1] & 0x10) !=0){
				menu.findItem(360).setEnabled(false);
				menu.findItem(361).setEnabled(false);
				menu.findItem(154).setEnabled(false);
				menu.findItem(154).setVisible(false);
			}	
			
		}
	}
	@Override
	public int getUIType() {
		return 655362;
	}
	@Override
	public int getUID() {
		return 0;
	}



	
}
