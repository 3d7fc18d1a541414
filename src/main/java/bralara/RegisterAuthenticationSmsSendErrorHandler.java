/*
 * Shows the notice for a failed registration SMS and routes the menu events raised on that screen.
 * onBind fills the text views from mInfo: the SMS wait time, the SMS command, one line per
 * operator entry and the hotline number. It also creates defaultSet, which event 391 uses, so
 * onBind has to run before that event arrives. The back button and event 1000 close the screen
 * through mm, and the other events open dialogs, send bundles to other handlers or log out.
 */
package bralara;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.DefaultSet;
import common.InfoLogin;
import common.Req;
import common.SetNetwork;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

public class RegisterAuthenticationSmsSendErrorHandler extends KingHandler implements
		View.OnClickListener {
	TextView mTextView;
	/**
	 * Sets whether the EVENT_EXIT menu item is enabled; onBind resets it to false on each bind.
	 */
	boolean isGG =false;
	InfoLogin mInfo;
	TextView txt_rasse_content1;
	TextView txt_rasse_content2;
	private TextView txt_rah_content3;
	LinearLayout linearLayout_id_rasse_txt_ars;
	View netWork_veiw_layout ;
	public RegisterAuthenticationSmsSendErrorHandler(KFMinister.KToken token) {
		super(token);
	}

	@Override
	public void onBind() {
		isGG =false;
		mm.setWizardDisable();
		mm.setTitle("温馨提示");
		
		mm.findWidget(getID("btn_rasse_smssend_error_back")).setOnClickListener(
				RegisterAuthenticationSmsSendErrorHandler.this);
		
		txt_rasse_content1 = (TextView)mm.findWidget(getID("txt_rasse_content1"));
		txt_rasse_content2 = (TextView)mm.findWidget(getID("txt_rasse_content2"));
		txt_rah_content3 = (TextView)mm.findWidget(getID("txt_rah_content3"));
		String time = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "SMSWaitTime");
		// Treats -1 and 0 as "not configured" and falls back to 20, so the first line reads
		// prompt11 + "20" + prompt13.
		if(time.equalsIgnoreCase("-1")||time.equalsIgnoreCase("0")){
			time = "20";
		}
		String reeee =getString("string_bralara_prompt11")+
						time+
						getString("string_bralara_prompt13");
		txt_rasse_content1.setText(reeee);
		txt_rasse_content1.invalidate();
		txt_rasse_content2.setText(getString("string_bralara_prompt12")+mInfo.smsCommand);
		txt_rasse_content2.invalidate();
		linearLayout_id_rasse_txt_ars = (LinearLayout)mm.findWidget(getID("linearLayout_id_rasse_txt_ars"));
		for (int i = 0; i < mInfo.ars_info.size(); i++) {
			// Entries are read as name=port, so "A=1065" is shown as A用户发送到“1065“. An entry
			// without '=' (or with nothing after it, such as "A=") splits to one element and shows
			// the no-operator message instead.
			String[] temp =mInfo.ars_info.get(i).split("=");
			mTextView = new TextView(mm.pleaseKing());
			// Entry i gets id 100 + i, so the first operator line has id 100.
			mTextView.setId(100 + i);
			if(temp.length>1){
				mTextView.setText(temp[0]+"用户发送到“"+temp[1]+"“");
			}else{
				mTextView.setText("暂无运营商信息。");
			}
			linearLayout_id_rasse_txt_ars.addView(mTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		linearLayout_id_rasse_txt_ars.invalidate();
			//获取前置服务器下发的电话
			String HOTLINE = Req.sysConfigTag(mInfo.sysConfig_ArrayList, "HOTLINE");
			txt_rah_content3.setText("电话："+HOTLINE);
			txt_rah_content3.invalidate();
		// Event 391 calls body() on this instance, so defaultSet stays null until onBind has run.
		defaultSet=DefaultSet.getDefaultSetInstance(mm,mKContext);
	}
	private DefaultSet defaultSet = null;

	@Override
	public void onClick(View v) {
		if(v.getId() == getID("btn_rasse_smssend_error_back")){
			mm.close();
		}
	}

	@Override
	public void onRefreshUI() {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuid = mm.getResIdentifier("menu_register", "menu");
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		inflater.inflate(menuid, menu);

		if(menu!=null){
			MenuItem menu_item_getPhoneAuthTime = menu.findItem(getID("EVENT_EXIT"));
			// The exit item's enabled state follows isGG.
			menu_item_getPhoneAuthTime.setEnabled(isGG);
		}
		
		String[] titles = getStringArray("setting_titles");

		MenuItem start;
		// Enables "restore defaults" only when setting_titles contains 恢复缺省. The loop stops at the
		// first match.
		for (int i = 0; i < titles.length; i++) {
			if (titles[i].equals("恢复缺省")) {
				start = menu.findItem(getID("EVENT_SITE_PREFERENCE_DEFAULT"));
				start.setEnabled(true);
				break;
			}
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public void onHandleEvent(int event, Bundle bundle) {
		// Dispatches on numeric event codes. Codes that match no branch are ignored.
		if(event == 376){//联系客服
			Bundle bundle1 = mm.getDefaultExtras(mm
					.getResIdentifier("class_registerAuthenticationDisclaimerHandler", "string"));
			bundle1.putString("go", "help");
			mm.send(bundle1);
		}else if (event == 201) {
			mm.showDialog(3);
		}else if (event == 373) {// 系统设置
			Bundle bundle1 = mm.getDefaultExtras(mm
					.getResIdentifier("class_site_preference", "string"));
			bundle1.putString("go", "raIndex");
			mm.send(bundle1);
		}else if (event == 374) {// 联网方式
			mm.showDialog(102);
		}else if (event == 391) {
			defaultSet.body();
		}else if (event == 203) {//安全退出
			mm.closeOrNo();
		}else if (event == 23) {//退出系统
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}
		}else if (event == 31 || event == 11) {// 连接失败

			String msg = bundle.getString("msg");
			// Only this exact socket message, ignoring case, is replaced with the friendlier
			// busy-network text. Any other message is shown unchanged.
			if (msg.equalsIgnoreCase("Socket is not connected")) {
				msg = "网络正忙,连接失败!请稍后再试!";
			}
			mm.showDialog(msg);
		}else if(event == 1000){//返回
			// These selections are static on InfoLogin, so clearing them here resets the operator
			// choice for every other reader before the screen closes.
			InfoLogin.userSelectSmsARSName = "";
			InfoLogin.userSelectSmsARSPort = "";
			mm.close();
		}
	}

	@Override
	public void onHandleData(RequestInfo info) {
	
	}

	@Override
	public Dialog onCreateUserDialog(int id) {
		// Only id 102, which event 374 requests, builds a dialog here. Any other id returns null.
		if (id == 102){
			return SetNetwork.getWifiSetNetworkInstance().getSetNetworkDialog(mm,mKContext);
		}
		return null;

	}

	@Override
	public int getUIType() {
		return 3604481;
	}

	@Override
	public int getUID() {
		// Resolves the layout by its resource name at runtime instead of through a compiled R
		// constant.
		return mm.getResIdentifier("register_authentication_sms_send_error", "layout");
	}

}
