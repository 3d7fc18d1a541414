/*
 * Shows a paged stock ranking table. A ranking request is built from the current market, stock
 * type, sort field, direction and start offset, and the whole table is rebuilt from the binary
 * reply in onHandleData. Menu and gesture events change those parameters and call reqData again,
 * so each change ends in a new request and a later onHandleData. modeID, read from the task by the
 * superclass, picks between the selectable ranking (0) and a fixed request (1). mStockType keeps
 * the per-row type flags of the last reply for the context menu.
 */
package elbevex.n;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class KStkRankingView extends STKListViewKingHandlerAdapter {
	public KStkRankingView(KFMinister.KToken token) {
		super(token);
	}
	
	/**
	 * marketTitle, stockID and marketID are parallel tables: event 115 + i selects entry i of
	 * each, e.g. event 118 gives 深证A股 with market 1 and stock type 1.
	 */
	private final static String[] marketTitle = {"沪深A股", "上证A股", "上证B股", "深证A股",
			"深证B股", "上证基金", "深证基金", "上证权证", "深证权证", "创 业 板"};
	private final static int[] stockID = { 1, 1, 2, 1, 2, 4, 4, 8, 8, 128};
	private final static int[] marketID = { 3, 2, 2, 1, 1, 2, 1, 2, 1, 3};
	/**
	 * Sort field codes for events 130 to 135, taken by eventID - 130; e.g. event 131 sets srtID to
	 * 5.
	 */
	private final static byte[] sortID = { 8, 5, 3, 4, 6, 7, 10, 11, 10}; 										  
	private final static String[] pxTitle = { " 名称 ", "涨跌幅", "现价", "涨跌", "昨收", "总量", "金额", 
											   "今开", "最高", "最低", "市盈率", "换手%", "代码"};
	
	/**
	 * For each column of pxTitle, the reply field number shown in it: column 0 (名称) takes field 3
	 * and the last column (代码) field 2, matching the fixed cases in onHandleData.
	 */
	private final static int[] pxIndexs = { 3, 17, 9, 16, 4, 10, 11, 6, 7, 8, 25, 24, 2};
	
	/**
	 * Type word of each row in the last reply, indexed by table row - 1 because row 0 of the table
	 * is the title; bit 0x10 blanks some columns and disables menu items.
	 */
	private int[] mStockType;
	
	//以下变量用来记录当前刷新参数
	private int mktID = 3;
	private int stkID = 1;
	private int srtID = 8;
	private int orderID = 1;
	/**
	 * Start offset of the page; it moves in steps of 50, the row count reqData asks for, and is
	 * added to the row number shown before each name.
	 */
	private int indexID = 0;
	
	@Override
	public int getUID() {
		return 0;
	}

	@Override
	public int getUIType() {
		return 2;
	}	
	
	private ViewModel	titleModel	= null;
	@Override
	public void onBind() {
		if(modeID == 0)
			mm.setTitle(mm.getResIdentifier("title_alexa", "string"));
		else
			mm.setTitle(mm.getResIdentifier("title_quotation", "string"));
		// Mode 0 resets every ranking parameter to the first market entry (沪深A股, market 3, type 1,
		// sort 8, direction 1, offset 0) each time the view is bound.
		if(modeID == 0){
			mm.setTitle(marketTitle[0]);
			mktID = 3;
			stkID = 1;
			srtID = 8;
			indexID = 0;
			orderID = 1;
		}
		// The table starts with only the cached title row, so headers show before the first reply
		// arrives.
		ViewModel datas = new RowModel();
		initTitleRow();
		datas.addChild(titleModel);
		setDatas(datas);
		setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View view) {
				showContextMenu();
				return true;
			}
		});
		setFlingListener(new FlingListener(){

			@Override
			public void onSingleTap(MotionEvent e, ViewModel viewModel) {
				// getStkCode yields null unless a content cell is selected, so a tap on the title
				// row sends no event.
				String code = getStkCode();
				if(!StringUtils.isEmpty(code)){
					Bundle data = new Bundle();
					data.putString("code", code);
					onHandleEvent(5, data);
				}
			}
			@Override
			public void onLongPress(MotionEvent e, ViewModel viewModel) {
				showContextMenu();
			}

			@Override
			public void onDoubleTap(MotionEvent e, ViewModel viewModel) {}
			
		});
		
		reqData();
	}
	
	/**
	 * Both branches ask for 50 rows; mode 1 ignores the stored parameters and always sends market
	 * 3, type 16, sort 1, direction 1 from offset 0.
	 */
	private void reqData() {
		final short count = 50;
		if(modeID == 1)
			_reqData(3, 16, 1, 1, 0, count);
		else
			_reqData(mktID, stkID, srtID, orderID, indexID, count);
	}
	
	/**
	 * The order of the add calls fixes the request body layout: market and type as shorts, sort
	 * and direction as bytes, then offset and count as shorts; the command and GZIP packing are
	 * set only after the body is complete, and startNetWork sends it.
	 */
	private void _reqData(int mId, int wType, int orderType, int direction, int beginIndex, int count){
		Request.requestRegister(mm, 4);
		Request.addShort((short) mId);				 //市场代码
		Request.addShort((short) wType);
		Request.addByte(orderType);
		Request.addByte(direction);  
		Request.addShort((short) beginIndex);  
		Request.addShort((short) count);
		Request.setCmd(1);
		Request.packGZIP((short) 1, (short) 2);
		Request.startNetWork();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		if(modeID == 0){
			// Only content rows get a menu; row 0 is the title.
			if(getSelectRowIndex() > 0) {
				int id_titles = mm.getResIdentifier("MenuPHStr", "array");
				int id_events = mm.getResIdentifier("MenuPHInt", "array");
				int id_title = mm.getResIdentifier("title_alexa", "string");
				String[] titles = mm.getRes().getStringArray(id_titles);
				int[] events = mm.getRes().getIntArray(id_events);
				menu.setHeaderTitle(id_title);
				menu.setQwertyMode(true);
				for(int i = 0;i< titles.length;i++){
					menu.add(Menu.NONE, events[i], 0, titles[i]);
				}
				// Rows whose type has bit 0x10 get menu items 360 and 361 disabled.
				if((mStockType[getSelectRowIndex() - 1] & 0x10) != 0){
					menu.findItem(360).setEnabled(false);
					menu.findItem(361).setEnabled(false);
				}
			}
		}else{
			if(getSelectRowIndex() > 0) {
				int id_title = mm.getResIdentifier("title_quotation", "string");
				menu.setHeaderTitle(id_title);
				// Event 207 is handled in onHandleEvent, which adds the selected code to the watch
				// list.
				int eventID = 207;
				menu.add(Menu.NONE, eventID, 0, "加入自选");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		if(modeID == 0){
			int menuid = mm.getResIdentifier("menu_alexa", "menu");
			inflater.inflate(menuid, menu);

			int hsa = mm.getResIdentifier("EVENT_HSA", "id");
			int zdf = mm.getResIdentifier("EVENT_ORDER_ZDF_A", "id");
			MenuItem item = menu.findItem(hsa);
			item.setChecked(true);
			menu.findItem(zdf).setChecked(true);
		}
		else{
			int menuid = mm.getResIdentifier("menu_summary", "menu");
			inflater.inflate(menuid, menu);
		}
		return true;
	}
	
	@Override
	public void onHandleData(RequestInfo resp){
		// Each reply rebuilds the table from scratch. The data starts with a 2-byte record count,
		// then fixed 128-byte records: 2 skipped bytes, a 2-byte type, a 9-byte code, a 26-byte
		// name, fields 4 to 22 as 4-byte integers (76 bytes), a 1-byte flag for field 23 and
		// fields 24 to 26 as 4-byte integers, so 2+2+9+26+76+1+12 = 128.
		ViewModel datas = new RowModel();
		initTitleRow();
		datas.addChild(titleModel);
		byte[] data = resp.revData;
		int pos = 0;
		int count = KUtils.bytes2Short(data, pos);
		pos += 2;
		// One slot per column for the record being parsed; the last slot holds the code.
		String rowData[] = new String[pxTitle.length];
		// KFloat.compare's result plus one picks an entry here, so results -1, 0 and 1 map to
		// entries 0, 1 and 2.
		int[] indexColor = {-16711936, -1, -65536};
		int[] color = new int[pxTitle.length];
		int[] wType = new int[count];
		KFloat kfloat = new KFloat();
		// floatZS holds the column 4 (昨收) value of the current record; field 4 is parsed before
		// fields 6 to 9, so the price columns fed by those fields are colored against this
		// record's value.
		KFloat floatZS = new KFloat();
		KFloat floatNull = new KFloat();
		int index;
		for (int i = 0; i < count; i++) {
			for(int j = 0;j < 27;j++){
				// index is the column that shows field j, or -1 when the field has no column, in
				// which case its bytes are only skipped.
				index = KTool.getMappingIndex(j, pxIndexs);
				switch(j){
				case 0:
					pos += 2;
					break;
				case 1:
					wType[i] = KUtils.bytes2Short(data, pos);
					pos += 2;					
					break;
				case 2:
					rowData[pxTitle.length - 1] = KUtils.bytes2StringZ(data, pos, 9);
					pos += 9;
					color[pxTitle.length - 1] = -256;
					break;
				case 3:
					rowData[0] = KUtils.bytes2String(data, pos, 0x1a);
					pos += 0x1a;
					color[0] = -256;
					// Mode 0 numbers rows from the page offset, e.g. indexID 50 makes the first
					// name "51." followed by the name; mode 1 always starts at 1.
					if(modeID == 0)
						rowData[0] = indexID + i + 1 + "." + rowData[0];
					else
						rowData[0] = i + 1 + "." + rowData[0];
					break;
				case 23:
					// A flag byte of 1 writes "---" into columns 1 to 11 except column 4.
					if(data[pos] == 1)
						for(int s=1; s<pxTitle.length-1; s++){
							if(s == 4) continue;
							rowData[s] = null;
							rowData[s] = "---";
						}
					pos++;
					break;
				case 24:
				case 25:
					if(index != -1){
						int intValue = KUtils.bytes2Integer(data, pos);
						kfloat.init(intValue);
						rowData[index] = j == 24 ? kfloat.toString("") : kfloat.toString();
						// Type bit 0x10 shows "---" instead of the number for fields 24 and 25.
						if((wType[i] & 0x10) != 0)
							rowData[index] = "---";
					}
					if(index != -1){
						color[index] = -1;
					}
					pos += 4;
					break;
				case 26:
					pos += 4;
					break;
				default:
					if(index != -1){
						int intValue = KUtils.bytes2Integer(data, pos);
						kfloat.init(intValue);
						// Column 1 (涨跌幅) is formatted with "%", every other column with an empty
						// string argument.
						if(index == 3)
							rowData[index] = kfloat.toString("");
						else
							rowData[index] =index == 1 ? kfloat.toString("%") : kfloat.toString("");
						if(index == 4)
							floatZS.init(intValue);
						// Columns 6, 10, 11 and the two between 3 and 6 (4 and 5) use -1; columns
						// 1 and 3 compare the value with floatNull; the remaining columns compare
						// it with floatZS.
						if(index == 6 || index == 10 || index == 11)
							color[index] = -1;
						else if(index == 1 || index == 3)
							color[index] = indexColor[KFloat.compare(kfloat, floatNull) + 1];
						else
							color[index] = (index > 3 && index < 6) ? -1 : indexColor[KFloat.compare(kfloat, floatZS) + 1];
							
					}
					pos += 4;
					break;
				}
			}
			RowModel rowModel = new RowModel();
			for (int index2 = 0; index2 < pxTitle.length; index2++) {
				CellModel cellModel = new CellModel();
				cellModel.setValue(new StrValue(rowData[index2]));
				cellModel.getStyle().setForeground(color[index2]);
				cellModel.getStyle().getContentDimension().setHeight(K.textSize);
				if (index2 == 0) {
						cellModel.getStyle().setMove(Move.vertical);					
			    }
				rowModel.addChild(cellModel);
			}
			// The row flag stores the code text, the same value getStkCode reads from the row's
			// last cell.
			rowModel.setFlag(rowData[pxTitle.length - 1]);
			rowModel.getStyle().setPadding(new Padding(5, 5, 5, 7));	
			datas.addChild(rowModel);
		}
		// mStockType is replaced only after every record is parsed, so the context menu reads the
		// flags of the rows just drawn.
		mStockType = wType;
		setDatasAndDraw(datas);
		// Auto refresh is restarted after each reply during trade time; event 60 stops it when it
		// issues the next request.
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}
	}
	
	private void initTitleRow() {
		if(titleModel == null){
			titleModel	= new RowModel();
			for (int index = 0; index < pxTitle.length; index++) {
				CellModel cellModel	= new CellModel();
				cellModel.setModelType(ModelType.cell_title);
				cellModel.setValue(new StrValue(pxTitle[index]));
				cellModel.getStyle().setForeground(-1);
				cellModel.getStyle().setAlign(Paint.Align.CENTER);
				cellModel.getStyle().getContentDimension().setHeight(K.textSize);
				if (index == 0) {
					cellModel.getStyle().setMove(Move.none);
				} else {
					cellModel.getStyle().setMove(Move.horizontal);
				}
				titleModel.addChild(cellModel);
			}
			titleModel.getStyle().setPadding(new Padding(5, 5, 5, 5));
			titleModel.getStyle().setBackground(-7829368);
			titleModel.getStyle().setMove(Move.horizontal);
			titleModel.setModelType(ModelType.row_title);
		}		
	}
	
	@Override
	public void onHandleEvent(int eventID,Bundle data) {
		// Event 5 comes from a single tap carrying the selected code and opens the
		// class_stk_minute page for it.
		if(eventID == 5){
			mm.send(getString("class_stk_minute"), data.getString("code"),0);
		} else if(eventID == 7){
			// Events 7 and 6 page forward and back by 50 rows in mode 0 only, and back stops at
			// offset 0; auto refresh is stopped here and restarted by onHandleData.
			mm.stopAutoRefresh();
			if(modeID == 0){
				indexID += 50;
				reqData();
			}
		}else if(eventID == 6){
			mm.stopAutoRefresh();
			if(modeID == 0 && indexID > 0){
				indexID -= 50;
				reqData();
			}
		}
		else if(eventID >= 115 && eventID <= 124){
			// A market choice sends sort, direction and offset back to their defaults (8, 1, 0).
			int i = eventID - 115;
			mm.setTitle(marketTitle[i]);
			mktID = marketID[i];
			stkID = stockID[i];
			srtID = 8;
			orderID = 1;
			indexID = 0;
			reqData();
		}else if(eventID >= 130 && eventID <= 135){
			int i = eventID - 130;
			srtID = sortID[i];
			orderID = 1;
			indexID = 0;
			reqData();
		}else if(eventID == 110){
			//无论正序和逆序，换一处，都回复到第一页
			orderID = (orderID + 1)%2;
			indexID = 0;
			reqData();
		}else if(eventID == 60){
			// Refreshes only when Sys.isTimeRefreshQuote allows; the timer stays stopped until
			// onHandleData restarts it.
			if(Sys.isTimeRefreshQuote(mm)){
				reqData();
				mm.stopAutoRefresh();
			}
		}else if(eventID == 140 || eventID == 114 || eventID == 113){
			KTool.moduleSwitch(eventID, null, null, mm);
		}
		else if(eventID == 207){ //加入至自选
			String code = getStkCode();
			// getStkCode returns null when no content cell is selected, so nothing is added then.
			if(code != null){
				MyStockCodesUtil.getInstance(mm).addCodeWithShowMsg(code);
			}
		}else if (eventID == 205) {
			mm.stopAutoRefresh();//停止自动刷新服务
			reqData();
		}else if (eventID == 23) {
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
		
	}

	@Override
	public String getStkCode() {
		// Reads the last cell of the selected cell's row, which is the code column; returns null
		// if nothing is selected or the selection is not a content cell, such as a title cell.
		ViewModel viewModel = getSelectedViewModel();
	    String s = null;
		if(viewModel != null && viewModel.getModelType() == ModelType.cell_centent){
			ViewModel rowModel =  getSelectedViewModel().getParent();
			List<ViewModel> models = rowModel.getChilds();
			s = models.get(models.size() - 1).getValue().getValue().toString();
	    }
		return s;
	}
	
	@Override
	public void onRefreshUI() {
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
