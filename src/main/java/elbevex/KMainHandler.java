/*
 * Runs a small test screen with three buttons: list the device's APN entries in a multi-choice
 * dialog, open wireless settings, or go to login. The dialog's choice comes back as event 4, which
 * sets each checked entry as the default APN using the APNInfo saved by the button click. Event 23
 * logs out and then either returns home or updates the trade state.
 */
package elbevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import mf.KFMinister;
import mf.KingHandler;
import mf.tools.apn.APNEngine;
import mf.tools.apn.APNInfo;

import network.RequestInfo;

import system.Sys;

public class KMainHandler extends KingHandler {

	/**
	 * One listener for all three buttons; it dispatches on the view id.
	 */
	View.OnClickListener mClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v.getId() == getID("btn_test")) {
				String[] items = {"SDK_OPHONE10","SDK_OPHONE15","SDK_ANDROID"};
				int sdk = APNEngine.getSDKVersion();
				// The SDK version is a 1-based index into items, e.g. 3 shows "SDK_ANDROID".
				mm.showMessage("SDK:"+items[sdk-1]);
				apninfo = new APNInfo(mm.pleaseKing(), sdk);
				String[] ap = apninfo.getApValue();
				// All entries start unchecked; values and labels are the same array.
				boolean[] b2 = new boolean[ap.length];
				mm.setDialogArray(ap, ap, b2);
				mm.showDialog(9);

			} else if (v.getId() == getID("btn_go")) {
				try {
					Intent it = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					mm.send(it);
				} catch (Exception e) {
					mm.showMessage(""+e.getMessage());
				}
			} else if (v.getId()==getID("btn_login")) {
				mm.send(getString("class_login"));
				mm.pleaseKing().finish();
			}
		}

	};

	private APNInfo apninfo;

	public KMainHandler(KFMinister.KToken token) {
		super(token);
	}

	@Override
	public void onHandleData(RequestInfo info) {

	}

	@Override
	public void onHandleEvent(int eventID, Bundle bundle) {
		switch (eventID) {
		case 1:
			mm.showMessage("b:"+bundle.getInt("date_begin"));
			break;
		case 4:
			bundle.getStringArray("stock_names");
			bundle.getStringArray("stock_codes");
			boolean[] states = bundle.getBooleanArray("stock_bools");
			// index keeps states[i] paired with the i-th APN id, which needs apninfo to have been
			// set by an earlier btn_test click.
			int index = 0;
			for(boolean state : states){
				if (state) {
					int[] si = apninfo.getApId();
					boolean ok = APNEngine.setDefaultApn(mKContext, si[index]);
					if (ok) {
						mm.showMessage("APN\u8bbe\u7f6e\u6210\u529f\uff01"+apninfo.getApProxy(index));
					} else {
						mm.showMessage("APN\u8bbe\u7f6e\u5931\u8d25\uff01");
					}
				}
				index++;
			}
			break;
		case 23:

			Sys.loginOut();

			// After logout the trade page goes home; any other page only has its trade state
			// changed.
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}


			break;
		}
	}

	@Override
	public void onPreBind() {

	}

	@Override
	public void onBind() {
		// Each widget is cast to Button and given the shared listener.
		Button btn1 = (Button)mm.findWidget(getID("btn_test"));
		btn1.setOnClickListener(mClick);
		Button btn2 = (Button)mm.findWidget(getID("btn_go"));
		btn2.setOnClickListener(mClick);
		Button btn3 = (Button)mm.findWidget(getID("btn_login"));
		btn3.setOnClickListener(mClick);
	}

	@Override
	public void onRefreshUI() {

	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("main", "layout");
	}

	@Override
	public int getUIType() {
		return 1;
	}

	/***
	 * 静态实例化工厂方法
	 * @param token KToken
	 * @return KMainHandler
	 */
	public static KMainHandler getKingPeople(KFMinister.KToken token) {
		return new KMainHandler(token);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                   ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

}
