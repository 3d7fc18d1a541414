/*
 * Hotline page: onBind sets the title and support text, and its button hands the minister a dial
 * intent built from the vip_tel string, so vip_tel must be a dialable URI such as a tel: address.
 * Event 23 logs out, then returns home from a trade page or greys the trade entry otherwise.
 */
package elbevex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

public class KHotlineHandler extends KingHandler{

	public KHotlineHandler(KFMinister.KToken token) {
		super(token);
	}

	@Override
	public int getUID() {
		// The layout resource ID doubles as the page's UID.
		return mm.getResIdentifier("user_service_hotline", "layout");
	}

	@Override
	public int getUIType() {
		return 1;
	}

	@Override
	public void onBind() {
		mm.setTitle(getString("string_title_hotline"));
		TextView text_content = (TextView)mm.findWidget(getID("text_content"));
		text_content.setText(getString("vip_support"));
		Button btn_hotline = (Button)mm.findWidget(getID("btn_hotline"));
		btn_hotline.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(getString("vip_tel"));  
					Intent intent = new Intent(Intent.ACTION_DIAL,uri); 
					mm.send(intent);
				}
			});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu for this page.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				// 交易置灰
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	@Override
	public void onHandleData(RequestInfo info) {
	}

	@Override
	public void onRefreshUI() {
	}
}
