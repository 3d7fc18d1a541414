/*
 * Shows an admin screen for editing the server addresses of the info, market, trade and system
 * services and the cpid. The login address is shown but cannot be edited. onBind fills the fields
 * from Sys and, the first time it runs, saves the current addresses as defaults in Sys. The click
 * listener validates and applies the edited addresses, restores the saved defaults, or just
 * leaves. Every path leaves through toSettingPage.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Vector;
import java.util.regex.Pattern;

import mf.IKingHandler;
import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

import util.StringUtils;

public class KSuperUserAdminHandler extends KingHandler{

	public static IKingHandler getKingPeople(KFMinister.KToken token) {
		return new KSuperUserAdminHandler(token);
	}

	public KSuperUserAdminHandler(KFMinister.KToken token) {
		super(token);
	}

	private EditText edit_cpid;	
	private EditText edit_auth_ip;
	private EditText edit_new_ip;
	private EditText edit_market_ip;
	private EditText edit_trade_ip;
	private EditText edit_system_ip;

	private Button btn_ok_update;
	private Button btn_cancel_update;
	private Button btn_close_super_user;	
	
	private Spinner spinner_debug_level;
	private CheckBox cb_re_login;
	
	
	public void onBind() {
		mm.setTitle("超级用户界面");
		edit_cpid = (EditText) mm.findWidget(mm.getResIdentifier("edit_cpid", "id"));
		edit_auth_ip 			= (EditText) mm.findWidget(mm.getResIdentifier("edit_auth_ip", "id"));
		edit_new_ip 			= (EditText) mm.findWidget(mm.getResIdentifier("edit_new_ip", "id"));
		edit_market_ip 		= (EditText) mm.findWidget(mm.getResIdentifier("edit_market_ip", "id"));
		edit_trade_ip 		= (EditText) mm.findWidget(mm.getResIdentifier("edit_trade_ip", "id"));
		edit_system_ip 		= (EditText) mm.findWidget(mm.getResIdentifier("edit_system_ip", "id"));
		
		btn_ok_update 			= (Button) mm.findWidget(mm.getResIdentifier("btn_ok_update", "id"));
		btn_cancel_update 	= (Button) mm.findWidget(mm.getResIdentifier("btn_cancel_update", "id"));
		btn_close_super_user	= (Button) mm.findWidget(mm.getResIdentifier("btn_close_super_user", "id"));
		


		// Each address has a scheme prefix stripped by getIPPort, so the fields and the format
		// check work on plain ip:port text.
		String serverLogin  = getIPPort(Sys.getServerAddr(1, 1, mm));//登录
		String serverInfo   = getIPPort(Sys.getServerAddr(2, 1, mm));//资讯
		String serverStk 	  = getIPPort(Sys.getServerAddr(4, 1, mm));//行情
		String serverTrade  = getIPPort(Sys.getServerAddr(8, 1, mm));//交易
		String serverSys 	  = getIPPort(Sys.getServerAddr(16, 1, mm));//系统
		
		
		boolean defaultIP = false;
		// The stored flag keeps the defaults captured only once. Later visits leave the Sys
		// default fields alone, so the close button restores the addresses seen on the first
		// visit, not the last edited ones.
		defaultIP = (Boolean)mm.getPreference("mf_user_data", "user_key_default_ip_status", 0);
		
		if(!defaultIP)
		{
			Sys.default_superUser_new_ip = serverInfo;
			Sys.default_superUser_market_ip =serverStk;
			Sys.default_superUser_trade_ip = serverTrade;
			Sys.default_superUser_system_ip = serverSys;
			
			mm.setPreference("mf_user_data", "user_key_default_ip_status", true);
		}
		
		edit_cpid.setText(Sys.cpid);
		edit_auth_ip.setText(serverLogin);
		edit_new_ip.setText(serverInfo);
		edit_market_ip.setText(serverStk);
		edit_trade_ip.setText(serverTrade);
		edit_system_ip.setText(serverSys);
		
		//不允许用户更改认证服务器地址
		if(true)
		{
			edit_auth_ip.setEnabled(false);
		}
	


		btn_ok_update.setOnClickListener(mOnClickListener);
		btn_cancel_update.setOnClickListener(mOnClickListener);
		btn_close_super_user.setOnClickListener(mOnClickListener);
		
	}

	public void onRefreshUI() {
	}

	public void onHandleData(RequestInfo info) {
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Listener fields are initialised before the constructor body runs, but onClick only
			// reads the widget fields, which onBind has set by the time a click can arrive.
			if (v.equals(btn_ok_update)) {
				if (isCheckInputText()) {
					String newIP = edit_new_ip.getText().toString().trim();
					String stkIP = edit_market_ip.getText().toString().trim();
					String tradeIP = edit_trade_ip.getText().toString().trim();
					String sysIP = edit_system_ip.getText().toString().trim();
					setIP(new String[]{newIP,stkIP,tradeIP,sysIP});
					
					// An empty cpid field keeps the current Sys.cpid instead of clearing it.
					if(!StringUtils.isEmpty(edit_cpid.getText().toString().trim()))
						Sys.cpid = edit_cpid.getText().toString().trim();
					
					toSettingPage();
				}
			}
			else if (v.equals(btn_cancel_update)) {
				toSettingPage();
			}else if (v.equals(btn_close_super_user)) {
				
				
				// The defaults are passed through getIPPort again, so a default that still has a
				// scheme prefix is applied without it.
				String newIP = getIPPort(Sys.default_superUser_new_ip);
				String stkIP = getIPPort(Sys.default_superUser_market_ip);
				String tradeIP = getIPPort(Sys.default_superUser_trade_ip);
				String sysIP = getIPPort(Sys.default_superUser_system_ip);
				setIP(new String[]{newIP,stkIP,tradeIP,sysIP});
				// The cpid is reset to the config_cpid resource string, not to the value shown
				// when the screen opened.
				Sys.cpid = getString("config_cpid");
				toSettingPage();
			}
		}
		
	};


	private void toSettingPage() {
		
		// The setting page is requested before this screen closes itself, so the app moves
		// straight to settings.
		mm.send(mm.getResIdentifier("class_setting","string"));
		mm.close();
	}

	public void onHandleEvent(int eventID, Bundle data) {
		// Event 1000 leaves this screen the same way as cancel. Event 23 logs out, then goes home
		// if the current page is a trade page.
		if (eventID == 1000) {
			toSettingPage();
		} 
		else if(eventID == 23)
		{
			Sys.loginOut();
			if(mm.nowPageisTradePage())
			{
				mm.home();
			}
			else
				Sys.setTradeFalseLogo2(mm);
		}
		
	}
	
	/**
	 * The array order is fixed: info, market, trade, system. The login address (type 1) is only
	 * logged, never applied.
	 */
	private void setIP(String[] urls)
	{
		Log.e("::::setIp:::",String.format("login=[%s]-info=[%s]-stk=[%s]-trade=[%s]-sys=[%s]", edit_auth_ip.getText().toString().trim(), urls[0],urls[1],urls[2],urls[3]));
		
		Sys.setIP(2, urls[0]);

		
		Sys.setIP(4, urls[1]);
		Sys.setIP(8, urls[2]);
		Sys.setIP(16, urls[3]);
		
		// Besides the primary address, the first element of every market (4) and trade (8) server
		// entry is overwritten, so each entry points at the one new address. The vectors are then
		// stored back into Sys.servers.
		Vector<String[]> server = Sys.getServer(4);
		String[] ss;
		for(int i = 0; i < server.size() ;i++){
			ss = server.elementAt(i);
			server.elementAt(i)[0] = urls[1];
		}
		Sys.servers.put(4, server);
		server = Sys.getServer(8);
		for(int i = 0; i < server.size() ;i++){
			ss = server.elementAt(i);
			server.elementAt(i)[0] = urls[2];
		}
		Sys.servers.put(8, server);
	}
	
	private String getIPPort(String url)
	{
		String mUrl="";
		if(!StringUtils.isEmpty(url))
		{
			if(url.indexOf("//")!=-1)
			{
				mUrl = url.split("//")[1];
			}
			else
			{
				mUrl=url;
			}
		}

		
		return mUrl;
	}
	
	/**
	 * 判断输入框是否为空
	 */
	private boolean isCheckInputText() {
		// All five fields are checked for emptiness before any format check. Only the first
		// failing field's message is shown.
		boolean flag = false;
		if (StringUtils.isEmpty(edit_auth_ip.getText().toString().trim())) {
			mm.showMessage("认证地址不能为空！");
		}
		else if (StringUtils.isEmpty(edit_new_ip.getText().toString().trim())) {
			mm.showMessage("资讯地址不能为空！");
		} 
		else if (StringUtils.isEmpty(edit_market_ip.getText().toString().trim())) {
			mm.showMessage("行情地址不能为空！");
		} 
		else if (StringUtils.isEmpty(edit_trade_ip.getText().toString().trim())) {
			mm.showMessage("交易地址不能为空！");
		} 
		else if (StringUtils.isEmpty(edit_system_ip.getText().toString().trim())) {
			mm.showMessage("系统地址不能为空！");
		} 
		else {
			
			String regex="[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*\\:[0-9]*";
			Pattern mPattern = Pattern.compile(regex);

			
			if(!mPattern.matcher(edit_auth_ip.getText().toString().trim()).matches())
			{
				mm.showMessage("认证地址输入格式错误！");
			}
			else if(!mPattern.matcher(edit_new_ip.getText().toString().trim()).matches())
			{
				mm.showMessage("资讯地址输入格式错误！");
			}
			else if(!mPattern.matcher(edit_market_ip.getText().toString().trim()).matches())
			{
				mm.showMessage("行情地址输入格式错误！");
			}
			else if(!mPattern.matcher(edit_trade_ip.getText().toString().trim()).matches())
			{
				mm.showMessage("交易地址输入格式错误！");
			}
			else if(!mPattern.matcher(edit_system_ip.getText().toString().trim()).matches())
			{
				mm.showMessage("系统地址输入格式错误！");
			}
			else
			flag = true;
		}
		return flag;
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {// 创建菜单
		return false;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	}

	public int getUID() {
		
		return mm.getResIdentifier("super_user_admin", "layout");
	}

	public int getUIType() {
		// A fixed type code that the mf framework reads to choose how this screen is hosted.
		return 65470465;
	}

	public void onPreBind() {
		// Must run before the layout is attached, because Android accepts window feature requests
		// only before content is added.
		mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}


}
