/*
 * Shows recommended friends in a three-column table filled from a server response. onBind sets the
 * title and draws just the header row. It then requests the list through Req.recommendFriendList,
 * but only when the task carries a non-empty "recommend" value. onHandleData decodes the reply
 * into rows and replaces the displayed tree via setDatasAndDraw. Both paths put the cached
 * titleModel first.
 */
package elbevex.n;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import common.Req;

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
import network.Response;

import system.Sys;

import util.StringUtils;

public class KRecommendFriendListView extends STKListViewKingHandlerAdapter {
	private ViewModel titleModel = null;
	/**
	 * Column order here is the order each row's cells are added in onHandleData.
	 */
	private String[] titles = new String[] { "时间", "手机号码", "状态" };
	
	public KRecommendFriendListView(final KFMinister.KToken token) {
		super(token);
	}
	
	@Override
	public void onBind() {
		mm.setTitle("推荐好友列表");
		
		ViewModel datas = new RowModel();
		
		initTitleRow();
		datas.addChild(titleModel);
		// The header shows at once, before any reply arrives; with an empty "recommend" it stays
		// the only row.
		setDatas(datas);
		
		final String recommend = mToken.task.getString("recommend");
		if(!StringUtils.isEmpty(recommend)){
			Req.recommendFriendList(mm, recommend);
		}
	}
	
	private void initTitleRow() {
		if(titleModel == null){
			titleModel = new RowModel();
			
			for(int index=0 ; index<titles.length ; index++){
				final ViewModel cellModel = new CellModel();
				cellModel.setModelType(ModelType.cell_title);
				cellModel.setValue(new StrValue(titles[index]));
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
		// Event 23 logs out, then goes home from a trade page or calls setTradeFalseLogo2
		// otherwise.
		if (eventID == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}
	
	@Override
	public void onHandleData(final RequestInfo info) {
		ViewModel datas = new RowModel();
		initTitleRow();
		datas.addChild(titleModel);
		
		// The reply is an int count followed, per entry, by a unicode status, a time string and a
		// phone string, read in that fixed order.
		final Response res = new Response(info.revData);
		final int count = res.getInt();
		
		for(int index=0 ; index<count ; index++){
			ViewModel rowModel = new RowModel();
			// All three fields are read before the skip check so the cursor stays aligned on the
			// next entry.
			String sStatus = res.getUnicodeString();
			String sDateTime = res.getString();
			String sPhone = res.getString();
			
			// Entries without a time are read but not shown
			if(StringUtils.isEmpty(sDateTime)){
				continue;
			}
			
			// Cells go in as time, phone, status to match the titles, not the read order.
			rowModel.addChild(getCellModel(sDateTime));
			rowModel.addChild(getCellModel(sPhone));
			rowModel.addChild(getCellModel(sStatus));
			
			rowModel.getStyle().setPadding(new Padding(5, 5, 5, 7));
			datas.addChild(rowModel);
		}
		
		// This replaces the header-only tree set in onBind; a count of zero redraws just the
		// header.
		setDatasAndDraw(datas);
	}
	
	/**
	 * Unlike the header cells, these get no alignment or colour, only the text height.
	 */
	private ViewModel getCellModel(final String value) {
		ViewModel cellModel = new CellModel();
		cellModel.setValue(new StrValue(value));
		cellModel.getStyle().getContentDimension().setHeight(K.textSize);
		return cellModel;
	}

	@Override
	public void onRefreshUI() {
		
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		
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
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		
	}

}
