/*
 * Restores the application's settings to their defaults. One shared instance is rebound to the
 * caller's minister, context and, optionally, site radio group on each factory call, and the stock
 * and fund code utilities are fetched at the same time. body() then writes default preferences,
 * clears the phone and trade credentials, resets both watch lists, reapplies the network choice
 * and ends with the exit call. setNetwork() can also be called on its own to apply the stored
 * Wi-Fi or access-point setting.
 */
package common;

import android.content.Context;
import android.widget.RadioGroup;

import java.util.Map;

import kds.keyboardElves.KeyboardElves;

import mf.K;
import mf.KFMinister;
import mf.tools.apn.APNEngine;

import elbevex.KSettingHandler;

import system.Sys;

public class DefaultSet {
	
	/**
	 * Eagerly created sole instance; every factory call overwrites its fields, so body() uses
	 * whatever the most recent caller passed in.
	 */
	private  static DefaultSet defaultSet = new DefaultSet();
	private KFMinister mm;
	private MyStockCodesUtil stockCodes = null;
	private Context mKContext;
	/**
	 * Holds the map returned by KSettingHandler.getSitSelectMap(); body() puts entries into that
	 * map.
	 */
	private static Map<Integer, Integer> mapSiteSelectIndex = null;
	private MyFundUtils fundUtils= null;
	private RadioGroup login_sites_group;
	
	/**
	 * Because the instance is shared, this two-argument factory leaves login_sites_group as an
	 * earlier three-argument call set it.
	 */
	public static DefaultSet getDefaultSetInstance(KFMinister mn, Context mContext){
		defaultSet.mm = mn;
		defaultSet.mKContext = mContext;
		defaultSet.stockCodes = MyStockCodesUtil.getInstance(defaultSet.mm);
		defaultSet.fundUtils = MyFundUtils.getInstance(defaultSet.mm);
		mapSiteSelectIndex = KSettingHandler.getSitSelectMap();
		return defaultSet;
	}

	public  static DefaultSet getDefaultSetInstance(KFMinister mn, Context mContext,RadioGroup sites_group){
		defaultSet.mm = mn;
		defaultSet.mKContext = mContext;
		defaultSet.stockCodes = MyStockCodesUtil.getInstance(defaultSet.mm);
		defaultSet.fundUtils = MyFundUtils.getInstance(defaultSet.mm);
		mapSiteSelectIndex = KSettingHandler.getSitSelectMap();
		defaultSet.login_sites_group=sites_group;
		return defaultSet;
	}
	
	public void body() {
		// The first value of the text_size integer array resource becomes the default text size.
		K.textSize = this.getIntArray("text_size")[0];
		mm.setPreference("mf_user_data", "user_key_font_size", 0);
		
		// The stored access-point preference is offset by 10000, so a stored 10002 gives APN index
		// 2. The engine is then cleared and rebuilt with the context, in that order.
		int index = (Integer)mm.getPreference("mf_user_data", "defaultAP", 1) - 10000;
		APNEngine.setDefaultApn(mm.pleaseKing(),index);
		APNEngine.clear();
		APNEngine.buildAPNEngine(mKContext);
		//报价刷新时间
		Sys.quoteRefreshTime = getInt("quoteRefreshTime", "dimen");
		mm.setPreference("mf_user_data", "user_key_setting_quote", Sys.quoteRefreshTime);
		
		//连接切换默认
		int[] login_sites = this.getIntArray("setting_site_support");
		// Every supported site id from setting_site_support is mapped to selection index 0; for
		// example, ids 3 and 7 each map to 0.
		for (int i = 0; i < login_sites.length; i++) {
			int site_id = login_sites[i];
			mapSiteSelectIndex.put(site_id, 0);
		}
		//交易超时时间
		Sys.tradeOutTime =  getInt("tradeOutTime", "dimen");
		mm.setPreference("mf_user_data", "user_key_set_trade", Sys.tradeOutTime);
		
		mm.setPreference("mf_system_data", "keyboardElvesState", "0");
		
		KeyboardElves.keyboardElvesParserThreadOverTag = 0;
		mm.setPreference("mf_system_data", "background", 0);
		//默认主题样式
		mm.setPreference("mf_system_data", "themeStyle", "theme1");
		mm.reBackRefreshBackground(mm);
		//手机闪登账户
		mm.setPreference("mf_system_data", "PREF_SYS_KEY_LOGINED_PHONE", "");
		mm.setPreference("mf_system_data", "sys_key_phone_num", "");
		mm.setPreference("mf_system_data", "sys_key_phone_password", "");
		// The in-memory phone login fields are cleared along with the stored ones, so memory and
		// preferences agree after the reset.
		Sys.phoneID="";
		Sys.phonePSW="";
		mm.setPreference("mf_system_data", "phoneNum","");
		mm.setPreference("mf_system_data", "pswNum", "");
		//交易账号密码
		Sys.tradeAccount="";
		Sys.tradePassword="";
		Sys.customerID = "";
		//把登陆默认为浏览状态
		InfoLogin.qwUserID = 0;
		//登陆默认记住密码
	    mm.setPreference("mf_system_data", "KeyRemember", true);
		mm.setPreference("mf_system_data", "KeyAccount", "");
		//登陆默认账户类型
		mm.setPreference("mf_system_data", "KeyDeptIndex", 0);
		mm.setPreference("mf_system_data", "KeyAccountIndex", 0);
		Sys.deptID="0";		
		//重置站点
	    K.login_site_index = 0;
		//清除自选股
		//删除自选股和基金时不显示成功提示
		stockCodes.dellAllStock=1;
		stockCodes.delAllCode();
		// After the clear, the stock list is reseeded with the two default codes as one
		// comma-separated string.
		stockCodes.addCode("999999,399001");
		stockCodes.dellAllStock=0;
		
		//清除自选基金
		fundUtils.dellAllMyFund=1;
		// dellAllMyFund is 1 during this call, so delAllCode skips its success message. It is set
		// back to 0 afterwards so that later deletions show the message again.
		fundUtils.delAllCode();
		fundUtils.dellAllMyFund=0;
		//登录输入框设置
		if(mm.getRes().getInteger(mm.getResIdentifier("cmdVersion", "dimen"))>=5){
			mm.setPreference("mf_system_data", "sys_key_phone_num", "");
		}
		//站点设置
		K.login_site_index = 0;
		// Only the three-argument factory sets the radio group, so it may be null here; when it is
		// present, the button with id 100100 is checked.
		if(login_sites_group!=null)
		login_sites_group.check(100100);
		
		// The network is reapplied after all the resets so that the stored Wi-Fi or access-point
		// choice takes effect.
		setNetwork();
		//重置交易是否提示
		mm.setPreference("mf_user_data", "tradeLoginRistPrompt", 0);
		
		// The exit call comes last, after every preference above has been written.
		mm.exit();
	}

	/**
	 * Applies the network setting (login_is_wifi, login_net_set): Wi-Fi on, or Wi-Fi off and the
	 * stored access point as the default APN. Also used by the network setting dialog (SetNetwork).
	 */
	public void setNetwork() {
		int index;
		// The shared Wi-Fi helper gets its context and is initialised before isWifi, OpenWifi or
		// CloseWifi are used.
		WifiAdmin mWifiAdmin=WifiAdmin.getWifiInstance();
		mWifiAdmin.setContext(mKContext);
		mWifiAdmin.WifiAdminInit(mKContext);

		// In every call shown, the third argument of getPreference matches the cast: 0 with
		// Boolean, 1 with Integer and 2 with String.
		boolean isWifi =(Boolean)mm.getPreference("mf_system_data", "login_is_wifi", 0);
		if(isWifi)
		{
			if(!mWifiAdmin.isWifi(mKContext))
				mWifiAdmin.OpenWifi();
		}
		else
		{
			// Wi-Fi is switched off only when it is on. The APN is then rebuilt from login_net_set
			// using the same minus-10000 offset as body().
			if(mWifiAdmin.isWifi(mKContext))
			mWifiAdmin.CloseWifi();
			//网络设置
			index = (Integer)mm.getPreference("mf_system_data", "login_net_set", 1) - 10000;
			APNEngine.setDefaultApn(mm.pleaseKing(),index);
			APNEngine.clear();
			APNEngine.buildAPNEngine(mKContext);
		}
	}
	
	/**
	 * Resolves the named resource under type array and returns its integers; getInt does the same
	 * for a single integer of the given type.
	 */
	private int[] getIntArray(String array_id){
		int id_res= mm.getResIdentifier(array_id, "array");
		return mm.getRes().getIntArray(id_res);
	}
	
	public int getInt(String id, String typeName) {

        return mm.getRes().getInteger(mm.getResIdentifier(id, typeName));
}

}
