/*
 * Shows the notice text held in InfoLogin.sGG, with a checkbox for not showing it again. Event 12
 * stores today's date as yyyyMMdd under user_key_public_notice when the box is checked, or clears
 * it, then opens the home class and closes this page. Event 14 clears the same preference before
 * closeOrNo, and 1000 calls closeOrNo without changing it.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import common.InfoLogin;

import java.text.SimpleDateFormat;
import java.util.Date;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

/**
 * 公告
 */
public class KPublicNoticeHandler extends KingHandler {
	
	
	CheckBox checkBox_not_show;
	TextView txt_show_title,txt_show_content;

	public KPublicNoticeHandler(KFMinister.KToken token) {
		super(token);
	}
	
	@Override
	public void onHandleData(RequestInfo requestInfo) {

	}

	@Override
	public void onHandleEvent(int position, Bundle params) {
		if(position == 12) {
			boolean checked = checkBox_not_show.isChecked();
			if(checked) {
				//保存本次时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// The date is formatted in the device's default time zone, giving an eight-digit
				// string that changes once per calendar day.
				String time = sdf.format(new Date());
				mm.setPreference("mf_system_data",  "user_key_public_notice", time);
			} else {
				mm.setPreference("mf_system_data",  "user_key_public_notice", "");
				
			}
			int id_class_home = mm.getResIdentifier("class_home", "string");
			mm.send(id_class_home);
			mm.close();
		} else if(position == 1000) {
			mm.closeOrNo();
		} else if(position == 14) {
			mm.setPreference("mf_system_data",  "user_key_public_notice", "");
			mm.closeOrNo();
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
	public int getUID() {
		return mm.getResIdentifier("public_notice", "layout");
	}

	@Override
	public int getUIType() {
		// Unlike the other handlers here, which return 1, this page reports 65537 as its UI type.
		return 65537;
	}

	@Override
	public void onBind() {
		mm.setTitle(getString("title_public_notice_info"));
		
		checkBox_not_show = (CheckBox) mm.findWidget(mm.getResIdentifier("checkBox_not_show", "id"));
		txt_show_title = (TextView) mm.findWidget(mm.getResIdentifier("txt_show_title", "id"));
		txt_show_content = (TextView) mm.findWidget(mm.getResIdentifier("txt_show_content", "id"));
		// The text is copied from the static InfoLogin.sGG only at bind time, and onRefreshUI does
		// nothing, so later changes to it are not shown on this page.
		txt_show_content.setText(InfoLogin.sGG);
		txt_show_content.invalidate();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public void onRefreshUI() {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is found by name at runtime, and returning true makes its items show.
		int menuid = mm.getResIdentifier("menu_public_notice", "menu");
		
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
	    inflater.inflate(menuid, menu);
		return true;
	}

	
	
	
}
