/*
 * Lists the records returned by the yxhqcx trade query for Sys.tradeAccount and lets a tap on a
 * row open the class_trd_entrust page prefilled from that record. onBind shows the title row and
 * sends the query through JYRequest. The reply arrives in onHandleData, which keeps the parsed
 * list in infos and draws one row per record in the same order. gotoTrdEntrustPage reads infos by
 * selected row, and the code and mode_id taken from the task limit which direction a tap may open.
 */
package elbevex.n;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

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

import network.RequestInfo;

import telvitix.jy.JYRequest;
import telvitix.jy.JYResponse;
import telvitix.jy.bean.YxhqcxInfo;

import system.Sys;

import util.StringUtils;

public class KTrdQueryYXView extends STKListViewKingHandlerAdapter {
	private ViewModel titleModel = null;
	private List<YxhqcxInfo> infos = null;
	/**
	 * Initialised after the superclass constructor has set mm, which getStringArray needs.
	 */
	public final String[] yxdTitles = getStringArray("yxdTitles");
	private String code = "";
	/**
	 * This field hides the superclass modeID; both are read from the task's mode_id.
	 */
	private int modeID = -1;
	
	public KTrdQueryYXView(KFMinister.KToken token) {
		super(token);
		code = token.task.getString("code");
		modeID = token.task.getInt("mode_id");
	}

	@Override
	public void onHandleData(RequestInfo info) {
		// Only replies with main command 2 and sub command 4400 are handled; others are ignored.
		if (info.nMaincmd == 2 && info.nSubcmd == 4400) {
			infos = JYResponse.yxhqcx(mm, info);
			ViewModel datas = new RowModel();
			initTitleRow();
			datas.addChild(titleModel);
			// color carries over between rows: a record whose type is neither OB, B, OS nor S
			// keeps the previous row's color, or -1 on the first row.
			int color = -1;
			for (YxhqcxInfo yInfo : infos) {
				if (yInfo.getYxmmlb().equals("OB") || yInfo.getYxmmlb().equals("B")) {//买入-卖出
					color = -65536;
				} else if (yInfo.getYxmmlb().equals("OS") || yInfo.getYxmmlb().equals("S")) {
					color = -16711936;
				}
				ViewModel rowModel = new RowModel();
				// Nine cells in a fixed order that has to line up with the yxdTitles headers; only
				// the first cell moves vertically.
				rowModel.addChild(getCellModel(yInfo.getYxzqdm(),color,Move.vertical));
				rowModel.addChild(getCellModel(yInfo.getYxmmlbsm(),color,null));
				rowModel.addChild(getCellModel(yInfo.getYxsbsl(),color,null));
				rowModel.addChild(getCellModel(yInfo.getYxsbjg(),color,null));
				rowModel.addChild(getCellModel(yInfo.getYxxwdm(),color,null));
				rowModel.addChild(getCellModel(yInfo.getYxzdydh(),color,null));
				rowModel.addChild(getCellModel(yInfo.getYxsbxh(),color,null));
				rowModel.addChild(getCellModel(yInfo.getYxlxfs(),color,null));
				rowModel.addChild(getCellModel(yInfo.getYxzqmc(),color,null));
				rowModel.getStyle().setPadding(new Padding(5, 5, 5,7));
				datas.addChild(rowModel);
			}

			setDatasAndDraw(datas);
			if (Sys.duringTradeTime()) {
				mm.startAutoRefresh();
			}
		}
	}

	/**
	 * A null move leaves the cell's move style as the CellModel sets it.
	 */
	private CellModel getCellModel(String value,int color,Move move) {
		CellModel cellModel = new CellModel();
		cellModel.setValue(new StrValue(value));
		cellModel.getStyle().setForeground(color);
		cellModel.getStyle().getContentDimension().setHeight(K.textSize);
		if(move != null) cellModel.getStyle().setMove(move);
		return cellModel;
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 60) {
			if (Sys.isTimeRefreshQuote(mm)) {
				reqData();
				mm.stopAutoRefresh();
			}
		}else if (eventID == 31 || eventID == 11 || eventID == 61) {
			String message = data.getString("msg");
			if(StringUtils.isEmpty(message))message = "没有相关数据！";
			else if(message.equalsIgnoreCase("Socket is not connected") || message.indexOf("http://") != -1)
				message = "没有相关数据！";
			mm.showDialog(message);
		}
		else if (eventID == 23) {
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
		else if(eventID == 14  || eventID == 1000){
			mm.close();
		}
	}

	@Override
	public int getUID() {
		return 0;
	}

	@Override
	public int getUIType() {
		return 1310722;
	}

	private void initTitleRow() {
		if (titleModel == null) {
			titleModel = new RowModel();
			for (int index = 0; index < yxdTitles.length; index++) {
				CellModel cellModel = new CellModel();
				cellModel.setModelType(ModelType.cell_title);
				cellModel.setValue(new StrValue(yxdTitles[index]));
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
	public void onBind() {
		mm.setTitle(getString("title_yxd"));
		ViewModel datas = new RowModel();
		initTitleRow();
		datas.addChild(titleModel);
		setDatas(datas);
		setFlingListener(new FlingListener() {
			@Override
			public void onLongPress(MotionEvent e, ViewModel viewModel) {}
			
			@Override
			public void onDoubleTap(MotionEvent e, ViewModel viewModel) {}
			
			@Override
			public void onSingleTap(MotionEvent e, ViewModel viewModel) {
				gotoTrdEntrustPage();
			}
		});
		reqData();
	}
	/**
	 * 说明：转入到委托更改页面，带参数：选择的 银证代码 ，带参数：买入or卖出类型
	 */
	private void gotoTrdEntrustPage(){
		// Row 0 of the table is the title, so the selected row index minus one is the record's
		// position in infos.
		if(infos != null && infos.size() > 0){
			YxhqcxInfo info = infos.get(getSelectRowIndex() - 1);
			Bundle extras = mm.getDefaultExtras(getString("class_trd_entrust"));
			// Defaults to 4 and becomes 5 only for OB or B records.
			int mode_id = 4; //卖出
			Log.d("Trade.Sanban",String.format("买卖类型:[%s],方法：KTrdQueryYXView.gotoTrdEntrustPage",info.getYxmmlb()));
			if(info.getYxmmlb().equals("OB") || info.getYxmmlb().equals("B")){
				mode_id = 5;
			} 
			Log.e("Trade.Sanban",String.format("Code:[%s],方法：KTrdQueryYXView.gotoTrdEntrustPage",code));
			// An empty code lets both directions through; a code of 4 blocks mode 5 and a code of
			// 5 blocks mode 4, e.g. code "4" with an OB record returns without sending.
			// Integer.parseInt throws NumberFormatException if code is not numeric.
			if(StringUtils.isEmpty(code)){
				extras.putInt("mode_id", mode_id);
			}else{
				//code为4时不转买入，code为5时不转卖出
				if(Integer.parseInt(code)==4 && mode_id==5){
					return;
				}
				if(Integer.parseInt(code)==5 && mode_id==4){
					return;
				}
				extras.putInt("mode_id", mode_id);
			}
			// The extras carry the selected record's code, price, quantity and three other fields
			// under these keys.
			extras.putString("code", info.getYxzqdm());
			extras.putString("wtPrice", info.getYxsbjg());  //委托价格
			extras.putString("Yxsbsl", info.getYxsbsl());
			extras.putString("DSJYXW", info.getYxxwdm());
			extras.putString("YDH", info.getYxzdydh());
			mm.send(extras);
		}
	}
	
	private void reqData() {
		JYRequest.yxhqcx(mm, "Z",Sys.tradeAccount,"");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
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
