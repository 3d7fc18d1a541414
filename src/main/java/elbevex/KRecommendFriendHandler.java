/*
 * Collects a recommender ID and a recommended ID and submits them with Req.recommendFriend. The
 * recommender field is filled in beforehand from Sys.phoneID. Replies with request ID 13 go
 * through Req.handleRecommendFriend, whose non-empty result is shown as-is and whose empty result
 * shows the success string. Event 375 opens the recommendation list page for the recommender
 * entered.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import common.Req;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

import util.StringUtils;

/**
 * 添加好友推荐
 */
public class KRecommendFriendHandler extends KingHandler {
	
	private EditText txt_recommend = null;// 推荐人编号
	private EditText txt_recommended = null;// 被推荐人编号
	private Button btn_submit = null;
	
	public KRecommendFriendHandler(KFMinister.KToken token) {
		super(token);
	}

	@Override
	public void onBind() {
		txt_recommend = (EditText)mm.findWidget(getID("txt_recommend"));
		txt_recommended = (EditText)mm.findWidget(getID("txt_recommended"));
		// An empty phone ID or "0" leaves the recommender field blank for the user to type.
		if (!StringUtils.isEmpty(Sys.phoneID) && !Sys.phoneID.equals("0")) {
			txt_recommend.setText(Sys.phoneID);
		}
		
		btn_submit = (Button) mm.findWidget(getID("btn_onsubmit"));
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断推荐人与被推荐人输入是否为空
				String recommend = txt_recommend.getText().toString();
				// Recommender is checked before the recommended ID, so only one message is shown
				// when both are empty.
				if (StringUtils.isEmpty(recommend)) {
					mm.showMessage(getString("msg_recommend"));// 推荐人不能为空
					return;
				}
				String recommended = txt_recommended.getText().toString();
				if (StringUtils.isEmpty(recommended)) {
					mm.showMessage(getString("msg_recommended"));// 被推荐人不能为空
					return;
				}
				
				Req.recommendFriend(mm, recommend, recommended);
			}
		});
	}

	@Override
	public void onHandleData(RequestInfo requestInfo) {
		// Replies with any other request ID are ignored.
		if (requestInfo.requestID == 13) {
			String msg = Req.handleRecommendFriend(requestInfo);
			// An empty result from handleRecommendFriend is treated as success; any other text is
			// shown as the message.
			if(!StringUtils.isEmpty(msg)) {
				mm.showMessage(msg);
			} else {
				mm.showMessage(getString("recommendfriend_success"));
			}
		}
	}

	@Override
	public void onRefreshUI() {
	}

	@Override
	public void onHandleEvent(int position, Bundle params) {
		if(position == 375) {
			// Only the recommender is needed for the list page, so the recommended field is not
			// checked here.
			String recommend = txt_recommend.getText().toString();
			if (StringUtils.isEmpty(recommend)) {
				mm.showMessage(getString("msg_recommend"));// 推荐人不能为空
				return;
			}
			
			// Starts from the default extras for the list class and adds the recommender under
			// "recommend" for the list page.
			Bundle bundle=mm.getDefaultExtras(getString("class_recommend_friend_list"));
			bundle.putString("recommend", recommend);
			mm.send(bundle);
		} else if(position == 23){
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);						
			}			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource is looked up by name, and returning true makes the menu show.
		int menuid = mm.getResIdentifier("menu_recommendfriendlist", "menu");
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
	    inflater.inflate(menuid, menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public int getUIType() {
		return 1;
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_recommendfriend_layout", "layout");
	}

}
