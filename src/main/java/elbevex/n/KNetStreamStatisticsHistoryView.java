/*
 * Builds a read-only table of network traffic per period from the task's "statisticsInfos" string.
 * onBind sets the page title and creates a root row model. It adds the cached title row first,
 * then one row per parsed period, and passes the whole tree to setDatas. Each data row holds a
 * sequence number, the period text, that period's traffic and a running total, all formatted
 * through NetStreamStatisticsUtils.
 */
package elbevex.n;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import common.NetStreamStatisticsUtils;

import fling.list.model.CellModel;
import fling.list.model.ModelType;
import fling.list.model.RowModel;
import fling.list.model.ViewModel;
import fling.list.model.value.StrValue;
import fling.list.style.Move;
import fling.list.style.Padding;

import mf.K;
import mf.KFMinister;

import network.RequestInfo;

import system.Sys;

import util.StringUtils;

public class KNetStreamStatisticsHistoryView extends STKListViewKingHandlerAdapter {
	private static final String[] pxTitle = new String[] { "序号", "时间段", "月流量", "累计流量" };
	/**
	 * Built once by initTitleRow and reused as the first child of every data tree.
	 */
	private ViewModel titleModel = null;
	
	public KNetStreamStatisticsHistoryView(final KFMinister.KToken token) {
		super(token);
	}
	
	@Override
	public void onBind() {
		mm.setTitle(getString("txt_netstreamstatistics"));
		
		ViewModel datas = new RowModel();
		
		initTitleRow();
		
		datas.addChild(titleModel);
		
		initDataRow(datas);
		
		setDatas(datas);
	}
	
	private void initDataRow(final ViewModel parent) {
		String statisticsInfos = mToken.task.getString("statisticsInfos");
		
		String[][] a_data_info = NetStreamStatisticsUtils.parseInfo(statisticsInfos);
		
		// A zero-length result leaves only the title row on screen.
		int length = a_data_info.length;
		
		long count = 0;
		
		// Rows are listed newest first; the running total accumulates from the oldest entry
		for (int index = length - 1; index >= 0; index--) {
			ViewModel rowModel = new RowModel();
			
			// The sequence number counts up as index counts down: with 3 entries, index 2 gets 1
			// and index 0 gets 3.
			rowModel.addChild(getContentCellModel(String.valueOf(length - index)));
			
			String[] aTmp = a_data_info[index];
			
			rowModel.addChild(getContentCellModel(aTmp[0]));
			
			// For entries A=100, B=200, C=300 at indexes 0 to 2, the totals run 300, 500, then 600
			// plus the session traffic that is added to index 0.
			long lStatistics = StringUtils.stringToLong(aTmp[1]);
			
			// The current period also includes the traffic of this session
			if (index == 0) {
				lStatistics += Sys.netStreamStatistics;
			}
			
			rowModel.addChild(getContentCellModel(NetStreamStatisticsUtils.getByteSizeInfo(lStatistics)));
			
			count = count + lStatistics;
			
			rowModel.addChild(getContentCellModel(NetStreamStatisticsUtils.getByteSizeInfo(count)));
			
			rowModel.getStyle().setPadding(new Padding(5, 5, 5, 7));
			
			parent.addChild(rowModel);
		}
	}
	
	private ViewModel getContentCellModel(final String value) {
		ViewModel cellModel = new CellModel();
		cellModel.setValue(new StrValue(value));
		cellModel.getStyle().getContentDimension().setHeight(K.textSize);
		cellModel.getStyle().setAlign(Paint.Align.CENTER);
		return cellModel;
	}
	
	private void initTitleRow() {
		// The null check keeps repeated binds from rebuilding the header or adding its cells
		// twice.
		if (titleModel == null) {
			titleModel = new RowModel();

			for (int index = 0; index < pxTitle.length; index++) {
				ViewModel cellModel = new CellModel();
				cellModel.setModelType(ModelType.cell_title);
				cellModel.setValue(new StrValue(pxTitle[index]));
				cellModel.getStyle().setForeground(Color.WHITE);
				cellModel.getStyle().setAlign(Paint.Align.CENTER);
				cellModel.getStyle().getContentDimension().setHeight(K.textSize);
				cellModel.getStyle().setMove(Move.horizontal);
				titleModel.addChild(cellModel);
			}

			titleModel.getStyle().setPadding(new Padding(5, 5, 5, 5));
			titleModel.getStyle().setBackground(Color.GRAY);
			titleModel.getStyle().setMove(Move.horizontal);
			titleModel.setModelType(ModelType.row_title);
		}
	}
	
	@Override
	public void onHandleEvent(final int eventID, final Bundle data) {
		// Event 23 clears the login state, then goes home from a trade page or calls
		// setTradeFalseLogo2 otherwise.
		if (eventID == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	/**
	 * Rows come only from the task string in onBind, so incoming responses are not used here.
	 */
	@Override
	public void onHandleData(final RequestInfo info) {
		
	}

	@Override
	public void onRefreshUI() {
		
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public int getUIType() {
		return 2;
	}

	@Override
	public int getUID() {
		return 0;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
	}
}
