/*
 * Shows either a disclaimer or a help text in one text view, chosen by the "go" string of the task
 * token given to the constructor. onBind sets the page title, builds a request from a configured
 * URL (or a fallback register call when none is set), appends the query and identifiers,
 * compresses it and sends it. The reply reaches onHandleData, which fills the text view or puts in
 * a "no information" placeholder. onHandleEvent handles network failures, closing and trade-server
 * disconnects. The identification and title fields carry state from binding into the reply and
 * event handlers.
 */
package bralara;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import common.InfoLogin;
import common.Req;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.StringUtils;

public class RegisterAuthenticationDisclaimerHandler extends KingHandler implements View.OnClickListener{
	TextView txt_rad_disclaimer;
	InfoLogin mInfo;
	String identification = "";
	String title = "";
	public RegisterAuthenticationDisclaimerHandler(KFMinister.KToken token) {
		super(token);
		// The "go" value must be set here, before onBind runs. Any value other than "disclaimer"
		// or "help" leaves the title empty and skips both request branches, though the trailing
		// fields are still added and sent.
		setRedirection(token.task.getString("go"));
	}
	public void setRedirection(String dirId){
		this.identification = dirId;
	}
	 
	@Override
	public void onBind() {
		mm.setWizardDisable();
		if(identification.equalsIgnoreCase("disclaimer")){
			title = getString("string_disclaimer_title");
		}else if(identification.equalsIgnoreCase("help")){
			title = getString("string_help_title");
		}
		mm.setTitle(title);
		mm.findWidget(getID("btn_rad_back")).setOnClickListener(this);//返回按钮
		txt_rad_disclaimer = (TextView)mm.findWidget(getID("txt_rad_disclaimer"));
		
		
		String CPID = getString("config_cpid");	

		if(identification.equalsIgnoreCase("disclaimer")){// 免责声明
			
			String MZSMUrl  = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "MZSMUrl");
			Log.e("::::MZSMUrl", String.format(":::[%s]", MZSMUrl));
			// An empty config value or "-1" means no URL is configured, so the request falls back
			// to Request.requestRegister(mm, 16).
			if(StringUtils.isEmpty(MZSMUrl) || MZSMUrl.equalsIgnoreCase("-1")){
				Request.requestRegister(mm, 16);
			}else{
				String url = MZSMUrl;
			    int ht = Req.calculate(url, "http://");
			    if(ht > 0){
			        Request.requestRegisterBasic(mm, url);
			    }else{
			        Request.requestRegisterBasic(mm, String.format("http://%s",url));
			    }
			}
			Request.addString("DISCLAIMER?", false);
		}else if(identification.equalsIgnoreCase("help")){ //帮助信息
			String HLPUrl  = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList, "HLPUrl");
			Log.e("::::HLPUrl", String.format(":::[%s]", HLPUrl));
			if(StringUtils.isEmpty(HLPUrl) || HLPUrl.equalsIgnoreCase("-1")){
				Request.requestRegister(mm, 16);
			}else{
				String url = HLPUrl;
			    int ht = Req.calculate(url, "http://");
			    if(ht > 0){
			        Request.requestRegisterBasic(mm, url);
			    }else{
			        Request.requestRegisterBasic(mm, String.format("http://%s",url));
			    }
			}
			Request.addString("HELP?", false);
		}
		// These add calls append fields in the order they are made, after the header from the
		// branch above. packGZIP with types 3 and 25 must run before startNetWork.
		Request.addInt32(0);//nModule    
		Request.addInt32(10000);//nType
		Request.addString(CPID, false);//sCP
		Request.packGZIP((short) 3, (short) 25);//发送的包类型
		Request.startNetWork();//发送请求信息
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {}

	@Override
	public int getUID() {return mm.getResIdentifier("register_authentication_disclaimer", "layout");}
	@Override
	public void onHandleData(RequestInfo info) {
		Log.i(":::DisclaimerHandler_onHandleData", String.format("::::[%s]", true));
		
		String sPartialContent;
		try{
			// The reply is read as a count followed by a Unicode string. A zero count, an empty
			// string or any exception while parsing all give the placeholder that names the
			// current title.
			Response r = new Response(info.revData);
			int dwTotalCount = r.getInt();
			sPartialContent = r.getUnicodeString();
			Log.i("::::dwTotalCount", String.format(":::[%s]", dwTotalCount));
			if(dwTotalCount == 0||"".equals(sPartialContent)){
				sPartialContent = "暂无 '"+title+"' 信息！";
			}
		}catch(Exception e){
			sPartialContent = "暂无 '"+title+"' 信息！";
		}
		txt_rad_disclaimer.setText(replaceNewline(sPartialContent));
		txt_rad_disclaimer.invalidate();		
	}

	@Override
	public void onRefreshUI() {	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		// Events 31, 11 and 61 all replace the text with the same placeholder, whatever the
		// message says.
		if (eventID == 31 || eventID == 11){
			if(data.getString("msg").equalsIgnoreCase("Socket is not connected")){
			}
			txt_rad_disclaimer.setText(replaceNewline("暂无 '"+title+"' 信息！"));
			txt_rad_disclaimer.invalidate();
			
		}else if(eventID==61){
			txt_rad_disclaimer.setText(replaceNewline("暂无 '"+title+"' 信息！"));
			txt_rad_disclaimer.invalidate();
		}else if(eventID == 1000){
			mm.close();
		}else if(eventID == 23){ //与交易服务器断开
			// The user is logged out first. Then the app goes home if the current page is a trade
			// page, and otherwise calls Sys.setTradeFalseLogo2.
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}	
		}
	}

	@Override
	public int getUIType() {
		return 3342337;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == getID("btn_rad_back")){
			mm.close();
		}
	}
	
	/**
	 * Normalizes "\r\n" line endings to "\n" when the text contains line breaks.
	 */
	private String replaceNewline(String msg) {
		String newMSG;
		// Only "\r\n" pairs are collapsed, and a lone "\r" is left as is. Text without any "\n"
		// skips the replace.
		if (msg.indexOf("\n") != -1) {
			newMSG = msg.replaceAll("\r\n", "\n");
		} else {
			newMSG = msg;
		}
		return newMSG;
	}

}
