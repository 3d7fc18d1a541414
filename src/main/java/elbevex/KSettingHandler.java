/*
 * Builds a settings screen as a column of collapsible sections, one per title from a string-array
 * resource, and connects each section's widgets to preferences and to global values in Sys, K and
 * KeyboardElves. onBind first inflates and attaches every section, then matches each title's text
 * and calls the set-up method for that section; those methods look up their widgets through mm.
 * Network work goes through Request and RequestNotStatic, and replies come back by requestID into
 * onHandleData: 11 is the update check, 2 the password change, 101 a site ping and 777 a
 * keyboard-elves reply. Network failures and dialog button presses arrive in onHandleEvent. The
 * site speed test keeps its state per radio in a map keyed by serverType*100+index, and both the
 * ping path and the reply path use it to find the right radio button and progress bar.
 */
package elbevex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import common.DefaultSet;
import common.WifiAdmin;

import java.util.HashMap;
import java.util.Map;

import kds.keyboardElves.KeyboardElves;

import mf.IKingHandler;
import mf.K;
import mf.KFMinister;
import mf.KingHandler;
import mf.KingHelper;

import network.Request;
import network.RequestInfo;
import network.RequestNotStatic;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * Handles both radio-group and check-box changes itself. The radio path covers only the font and
 * background groups, because the site groups get their own listener.
 */
public class KSettingHandler extends KingHandler implements
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Factory that returns a new handler for the given token on every call.
	 */
	public static IKingHandler getKingPeople(KFMinister.KToken token) {
		return new KSettingHandler(token);
	}
	/**
	 * The position of each radio name is the stored font index, and it is also the index into the
	 * text_size array used in onCheckedChanged.
	 */
	private static final String[] font_radios = { "radio_font_default",
			"radio_font_small", "radio_font_large" };
	/**
	 * Spinner entries used when horseRaceLamp_date_type is non-zero. The first three are 10, 20
	 * and 30 minute refresh intervals, and the last turns the lamp off, so its position is
	 * length-1.
	 */
	private static final String[] horseRaceLampItems = { "10分钟", "20分钟","30分钟","关      闭" };
    /**
     * Spinner entries used when horseRaceLamp_date_type is 0: position 0 turns the lamp on and
     * position 1 turns it off.
     */
    private static final String[] hrlOC = { "开启", "关闭" };
	/**
	 * The position is the stored background index and maps to themeStyle theme1 or theme2.
	 */
	private static final String[] background_radios = { "radio_bg_blue","radio_bg_mandarinBlue" };
	/**
	 * Field initializers run after super(kt) returns, so this uses whatever mm and mKContext the
	 * superclass constructor set.
	 */
	private DefaultSet defaultSet = DefaultSet.getDefaultSetInstance(mm, mKContext);
	private EditText edit_password_curr;
	private EditText edit_password_new;
	private EditText edit_password_confirm = null;
	private EditText mEdit_quote;
	private EditText mEdit_trade;
	private Button btn_userpassword;
	private Button btn_update_check;
	private Button btn_update;
	private Button btn_set_default;
	private Button btn_netstreamstatistics;
	private String mUpdateURL;
	private LinearLayout mFrame;
	private TextView tv_setting_update_info;
	private CheckBox cb_keyboardElves;
	private RadioGroup rg_bg_setting;
	/**
	 * Counts checks of the keyboard-elves box. Only the first check opens the keyboard elves;
	 * later checks just set the parser flag.
	 */
	int filterCount=0;
	/**
	 * Counts replies to request 777; only the first reply is parsed and later ones are ignored.
	 */
	int filterCountHandleData=0;
	int cbCount=0;
	private LinearLayout site_view_layout;
	/**
	 * Speed-test state for each radio, keyed by the radio ID from getSiteRadioButtonID and filled
	 * lazily by getSpeedFeedbackData.
	 */
	private Map<Integer,SpeedFeedbackData> mapSpeedFeedbackData = new HashMap<Integer,SpeedFeedbackData>();
	/**
	 * Static, so the chosen site index for each server type outlives this handler and can be set
	 * through addMapSiteSelectServer before the screen is built.
	 */
	private static Map<Integer,Integer> mapSiteSelectIndex = new HashMap<Integer,Integer>();
	/**
	 * Reassigned by both the quote and trade set-ups. Each edit box keeps the array it was given,
	 * so the second assignment does not affect the first box.
	 */
	private InputFilter[] filters = null;
	/**
	 * Tells the shared dialog events which dialog is showing: 1 marks the restore-defaults
	 * confirmation, and event 20 or 1000 resets it to 0.
	 */
	private int dialogID = 0;
	private WifiAdmin mWifiAdmin = null;
	private int mWifiCheckID;

	/**
	 * Read from a dimen resource: 0 selects the two-entry on/off spinner and any other value
	 * selects the four-entry interval spinner.
	 */
	int horseRaceLamp_date_type;

	public KSettingHandler(KFMinister.KToken kt) {
		super(kt);
	}
	@Override
	public int getUID() {
		return mm.getResIdentifier("user_frame", "layout");
	}
	@Override
	public int getUIType() {
		return 0x00150001;
	}
	@Override
	public void onPreBind() {
		mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	/**
	 * Sections must be inflated and attached to the frame before the setting methods run, because
	 * those methods find their widgets through mm.findWidget. The layouts array needs at least as
	 * many entries as titles, since layouts[i] is read inside the title loop.
	 */
	@Override
	public void onBind() {
		mm.setTitle(mm.getResIdentifier("title_setting", "string"));
		int id_frame = mm.getResIdentifier("user_frame", "id");
		mFrame = (LinearLayout) mm.findWidget(id_frame);

		// 列设置表
		String[] titles = getStringArray("setting_titles");
		String[] layouts = getStringArray("setting_layouts");
		ListItemView item = null;
		for (int i = 0; i < titles.length; i++) {
			item = new ListItemView(mm.pleaseKing());
			item.setTitle(titles[i]);
			item.addItem(mm.getResIdentifier(layouts[i], "layout"));
			mFrame.addView(item);
		}

		// Dispatches on the exact title text: font, quotes, sites, trade, keyboard elves,
		// background, traffic statistics, software update, marquee, login password and restore
		// defaults. A title with no matching branch gets its layout but no listeners.
		String[] settingArray = getStringArray("setting_titles");
		for(int settingIndex=0;settingIndex<settingArray.length;settingIndex++){
			String settingName = settingArray[settingIndex];
			if(settingName.equals("字体设置")){
				settingFont();
			}else if(settingName.equals("行情设置")){
				settingQuotation();
			}else if(settingName.equals("站点设置")){
				settingSite();
			}else if(settingName.equals("交易设置")){
				settingTrade();
			}else if(settingName.equals("键盘精灵")){
				settingKeyboard();
			}else if(settingName.equals("背景设置")){
				settingBackground();
			}else if(settingName.equals("流量统计")){
				settingFlowStatistics();
			}else if(settingName.equals("软件更新")){
				settingSoftUpdate();
			}else if(settingName.equals("跑马灯设置")){
				settingHorseRaceLamp();
			}else if(settingName.equals("修改登录密码")){
				settingUserPassword();
			}else if (settingName.equals("恢复缺省")) {
				settingDefult();
			} 
		}
	}
	
	/**
	 * The stored index defaults to 1, which selects radio_font_small. The listener is attached
	 * after check(), so restoring the saved choice does not write the preference again.
	 */
	private void settingFont(){
		int font_index = (Integer) mm.getPreference("mf_user_data",
				"user_key_font_size", 1);
		RadioGroup font_group = (RadioGroup) mm.findWidget(getID("setting_font"));
		font_group.check(getID(font_radios[font_index]));
		font_group.setOnCheckedChangeListener(this);
	} 
	
	/**
	 * Shows Sys.quoteRefreshTime and writes it back on every edit.
	 */
	private void settingQuotation(){
		// 行情刷新时间
		int quoteRefreshTimeTextMaxLength = this.getInt("quoteRefreshTimeTextMaxLength", "dimen");
		filters = new InputFilter[] { new InputFilter.LengthFilter(quoteRefreshTimeTextMaxLength) };
		mEdit_quote = (EditText) mm.findWidget(getID("edit_quote"));
		mEdit_quote.setText(String.valueOf(Sys.quoteRefreshTime));
		mEdit_quote.setFilters(filters);
		mEdit_quote.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Only numeric text updates the value, but the preference is written on every
				// change. So empty or non-numeric text re-saves the previous value instead of
				// clearing it.
				String value = mEdit_quote.getText().toString();
				if (KUtils.isNum(value))
					Sys.quoteRefreshTime = Integer.parseInt(value);

				mm.setPreference("mf_user_data", "user_key_setting_quote",
						Sys.quoteRefreshTime);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

		});
	}
	
	/**
	 * For each supported server type this adds a label, a RadioGroup whose ID is the server type,
	 * a progress bar plus a radio for each server from Sys.getServers, and a test-speed button.
	 * setting_site_names is indexed in step with setting_site_support, so it needs at least as
	 * many entries.
	 */
	private void settingSite(){
		// 站点速度设置
		int[] setting_site_support = this.getIntArray("setting_site_support");
		String[] setting_site_names = this.getStringArray("setting_site_names");

		site_view_layout = (LinearLayout) mm.findWidget(getID("site_linearLayout"));
		for(int supportIndex=0;supportIndex<setting_site_support.length;supportIndex++){
			int serverType = setting_site_support[supportIndex];

			TextView tvSiteInfo = new TextView(mm.pleaseKing());
			tvSiteInfo.setText(setting_site_names[supportIndex]);
			site_view_layout.addView(tvSiteInfo,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			RadioGroup sites_group = new RadioGroup(mm.pleaseKing());
			sites_group.setId(serverType);
			sites_group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			site_view_layout.addView(sites_group);
			// The listener is attached before the check() call below, so restoring the saved index
			// also runs it, and that calls Sys.setIP for the site while the screen is being built.
			sites_group.setOnCheckedChangeListener(speedFeedbackOnCheckedChangeListener);

			Integer siteSelectIndex = mapSiteSelectIndex.get(serverType);
			// With no saved choice, the first site (index 0) is checked.
			siteSelectIndex = (siteSelectIndex == null)?0:siteSelectIndex;

			String[][] site_infos = Sys.getServers(serverType,mm);
			for(int siteIndex=0;siteIndex<site_infos.length;siteIndex++){
				// Example: server type 8, site 2 gives radio ID 802, which the group listener
				// turns back into index 802 - 8*100 = 2.
				int radioID = getSiteRadioButtonID(serverType,siteIndex);

				RadioButton radio = new RadioButton(mm.pleaseKing());
				radio.setId(radioID);
				radio.setText(site_infos[siteIndex][1]);
				//用于显示Ping值的进度条
				ProgressBar progress = new ProgressBar(mm.pleaseKing(),null,android.R.attr.progressBarStyleHorizontal);
				progress.setMax(100);
				progress.setProgress(1);
				progress.setSecondaryProgress(100);
				progress.setVisibility(View.GONE);
				sites_group.addView(progress,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));
				sites_group.addView(radio,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				if(siteSelectIndex.intValue()==siteIndex){
					sites_group.check(radioID);
				}

				// Creates or reuses the entry under the radio ID, so ping replies, which carry
				// that ID, can find this radio, bar and site name.
				SpeedFeedbackData sfbData = getSpeedFeedbackData(radioID);
				sfbData.setSiteName(site_infos[siteIndex][1]);
				sfbData.setProgressBar(progress);
				sfbData.setRadioButton(radio);
			}

			//设置“测试速度”按钮
			Button btn = new Button(mm.pleaseKing());
			btn.setText(getString("test_speed"));
			site_view_layout.addView(btn,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			btn.setOnClickListener(new TestSpeedOnClick(serverType));
		}
	}
	
	/**
	 * Same pattern as the quote setting: it shows Sys.tradeOutTime, and non-numeric text keeps the
	 * old value while the preference is rewritten on each change.
	 */
	private void settingTrade(){
		// 交易超时时间
		int tradeOutTimeTextMaxLength = getInt("tradeOutTimeTextMaxLength", "dimen");
		filters = new InputFilter[] { new InputFilter.LengthFilter(tradeOutTimeTextMaxLength) };
		mEdit_trade = (EditText) mm.findWidget(getID("edit_trade"));
		mEdit_trade.setText(String.valueOf(Sys.tradeOutTime));
		mEdit_trade.setFilters(filters);
		mEdit_trade.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String value = mEdit_trade.getText().toString();
				if (KUtils.isNum(value))
					Sys.tradeOutTime = Integer.parseInt(value);

				mm.setPreference("mf_user_data", "user_key_set_trade",
						Sys.tradeOutTime);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});
	}
	
	/**
	 * The stored state is a string: empty is treated as "0" and only "1" checks the box. The
	 * listener is attached before setChecked, so restoring the state can itself run
	 * onCheckedChanged.
	 */
	private void settingKeyboard(){
		// 键盘精灵
		cb_keyboardElves = (CheckBox) mm.findWidget(getID("cb_keyboardElves"));
		cb_keyboardElves.setOnCheckedChangeListener(this);
		String txt_keyboardElvesState = (String)mm.getPreference("mf_system_data", "keyboardElvesState", 2);
		if("".equalsIgnoreCase(txt_keyboardElvesState)){
			txt_keyboardElvesState = "0";
		}
		if((Integer.parseInt(txt_keyboardElvesState)) == 1){
			cb_keyboardElves.setChecked(true);
		}else{
			cb_keyboardElves.setChecked(false);
		}
	}
	
	/**
	 * The stored index defaults to 1. The listener is attached after check(), so restoring it does
	 * not rewrite the theme.
	 */
	private void settingBackground(){
		// 背景主题
		int background_index = (Integer) mm.getPreference("mf_system_data", "background", 1);
		RadioGroup background_group = (RadioGroup) mm.findWidget(getID("rg_bg_setting"));
		background_group.check(getID(background_radios[background_index]));
		background_group.setOnCheckedChangeListener(this);
		background_group.invalidate();
	}
	
	/**
	 * Opens the traffic statistics screen named by the class_netstreamstatistics string resource.
	 */
	private void settingFlowStatistics(){
		// 流量统计
		btn_netstreamstatistics = (Button) mm.findWidget(getID("btn_netstreamstatistics"));
		btn_netstreamstatistics.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mm.send(mm.getResIdentifier("class_netstreamstatistics", "string"));
			}
		});
	}
	
	/**
	 * The update button uses mUpdateURL, which is set only by an update-check reply (request 11).
	 * It does nothing until a check has found a newer version.
	 */
	private void settingSoftUpdate(){
		// 软件更新----begin---------------------------------------
		tv_setting_update_info = (TextView) mm.findWidget(getID("setting_update_info"));
		btn_update_check = (Button) mm.findWidget(getID("btn_update_check"));
		btn_update_check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				reqUpdate();
			}
		});
		btn_update = (Button) mm.findWidget(getID("btn_update"));
		btn_update.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!StringUtils.isEmpty(mUpdateURL)) {
					if (mUpdateURL.indexOf("http://") == -1) {
						mUpdateURL = "http://" + mUpdateURL;
					}
					Uri uri = Uri.parse(mUpdateURL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mm.send(intent);
				}
			}

		});
		// 软件更新----end---------------------------------------
	}
	
	private void settingDefult(){
		btn_set_default = (Button)mm.findWidget(getID("btn_set_default"));
		btn_set_default.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks which confirmation is open, so that event 19 from this dialog runs
				// defaultSet.body(). 19 and 20 are the event IDs the yes and no buttons report
				// back to onHandleEvent.
				dialogID = 1;
				mm.showYesNoDialog("恢复缺省确认","警告：使用该功能，将清空所保存的所有数据，请按确定键恢复缺省设置。恢复成功后，将自动退出软件。", "确定", "取消",19, 20);	
			}
		});
	}
	
	/**
	 * The saved spinner position defaults to 1. It is restored at the end with setSelection, once
	 * the adapter matching horseRaceLamp_date_type is in place.
	 */
	private void settingHorseRaceLamp(){
		// 跑马灯设置 
		int spinner_hrl_index = (Integer) mm.getPreference("mf_user_data", "spinner_hrl_index", 1);
		
		horseRaceLamp_date_type =   mm.getRes().getInteger(mm.getResIdentifier("horseRaceLamp_date_type", "dimen"));
		
		String[] VALUES = null;
		
		if(horseRaceLamp_date_type==0){
			VALUES = hrlOC;	
		}else{
			VALUES = horseRaceLampItems;
		}
		
		Spinner spinner_horse_race_lamp_set = (Spinner) mm.findWidget(getID("spinner_horse_race_lamp_set"));
		ArrayAdapter<String> adapterDeptDefault =  new ArrayAdapter<String>(mm.pleaseKing(),android.R.layout.simple_spinner_item, VALUES);
		adapterDeptDefault.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_horse_race_lamp_set.setAdapter(adapterDeptDefault);
		spinner_horse_race_lamp_set.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				int index=-1;
				// The last entry of the interval list means off: it stores state 1, closes the
				// home-page marquee and resets the refresh time to 10.
				if(position==(horseRaceLampItems.length-1) && horseRaceLamp_date_type!=0){
					index=1;
					mm.setPreference("mf_user_data", "spinner_hrl_index",horseRaceLampItems.length-1);
					mm.setPreference("mf_user_data", "user_key_set_horse_race_lamp",index);
					mm.closeHorseRaceLampRefreshUI(mm);//关闭首页的马己
					Sys.horseRaceLampTime = 10;
				}else{
					int pos = 0;
					// In the two-entry list, position 0 stores state 0 and opens the marquee; any
					// other position stores 1 and closes it.
					if(horseRaceLamp_date_type==0){
						if(position==0){
							index=0;
							pos=0;
							mm.openHorseRaceLampRefreshUI(mm);//开启首页的马己
						}else{
							index=1;
							pos=1;
							mm.closeHorseRaceLampRefreshUI(mm);//关闭首页的马己
						}
						mm.setPreference("mf_user_data", "user_key_set_horse_race_lamp",index);
					}else{
						// In the interval list, positions 0, 1 and 2 give 10, 20 and 30. For
						// example, position 1 sets Sys.horseRaceLampTime to 20, saves it, stores
						// state 0 and opens the marquee.
						index=0;
						int refreshTime=10;
						
						if(position==0){
							refreshTime=10;
							pos =0;
						}else if(position==1){
							refreshTime=20;
							pos =1;
						}else if(position==2){
							refreshTime=30;
							pos =2;
						}
						
						Sys.horseRaceLampTime = refreshTime;
						mm.setPreference("mf_user_data", "user_key_hrl_refresh_time",refreshTime);
						mm.setPreference("mf_user_data", "user_key_set_horse_race_lamp",index);
						mm.openHorseRaceLampRefreshUI(mm);//开启首页的马己
					}
					mm.setPreference("mf_user_data", "spinner_hrl_index",pos);
				}
				// This last write stores the raw spinner position, which is what
				// settingHorseRaceLamp reads back on the next bind.
				mm.setPreference("mf_user_data", "spinner_hrl_index",position);
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});
		spinner_horse_race_lamp_set.setSelection(spinner_hrl_index);
		// 跑马灯设置
	}
	
	/**
	 * Checks only that the confirm box is non-empty and equals the new password. The current and
	 * new passwords go to the server, and the reply arrives in onHandleData under request ID 2.
	 */
	private void settingUserPassword(){
		// 修改用户登录密码
		btn_userpassword = (Button) mm.findWidget(getID("btn_submit"));
		edit_password_curr = (EditText) mm.findWidget(getID("edit_password_curr"));
		edit_password_new = (EditText) mm.findWidget(getID("edit_password_new"));
		edit_password_confirm = (EditText) mm.findWidget(getID("edit_password_confirm"));
		btn_userpassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("".equals(edit_password_confirm.getText().toString())) {
					mm.showMessage("请输入确认密码！");
				} else if (!edit_password_confirm.getText().toString().equals(edit_password_new.getText().toString())) {
					mm.showMessage("确认密码和新密码不一致！");
				} else {
					int serverID = 16;
					
					// The static Request calls keep this order: register the target server, set
					// the request ID the reply is routed by, add the phone ID and both passwords,
					// pack, then send in the background.
					Request.requestRegister(mm, serverID);
					Request.setRequestID(2);
					Request.addArray(new String[] { Sys.phoneID,edit_password_curr.getText().toString(),edit_password_new.getText().toString() }, 0,false);
					Request.packDES((short) 3, (short) 2);
					Request.startNetWorkBg();
					mm.showProgressDialog("正在提交请求...请稍候!");
				}
			}
		});
		// 修改登录密码--end
	}


	/**
	 * Only the font and background groups reach here, and an unmatched checkedId leaves index 0.
	 * textSizes must have at least three entries, indexed the same way as font_radios.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getId() == getID("setting_font")) {
			int[] textSizes = getIntArray("text_size");
			int index =  0;
			if (checkedId == getID("radio_font_default")) {
				index = 0;
			} else if (checkedId ==getID("radio_font_small")) {
				index = 1;
			} else if (checkedId ==getID("radio_font_large")) {
				index = 2;
			}
			K.textSize = textSizes[index];
			mm.setPreference("mf_user_data", "user_key_font_size", index);
		}else if(group.getId()==getID("rg_bg_setting")){
			int index=0;
			if (checkedId == getID("radio_bg_blue")) {
				index=0;
				mm.setPreference("mf_system_data", "themeStyle", "theme1");// 默认
			} else if (checkedId ==getID("radio_bg_mandarinBlue")) {
				index=1;
				mm.setPreference("mf_system_data", "themeStyle", "theme2");
			}
			mm.setPreference("mf_system_data", "background", index);
			mm.reBackRefreshBackground(mm);
		}
	}
	
	@Override
	public void onRefreshUI() {
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	/**
	 * Routes dialog buttons, back, logout and network failures. For failures, only request 101 is
	 * handled here.
	 */
	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		switch (eventID){
		case 19:
			if (dialogID == 1) {// 恢复缺省
				defaultSet.body();
			}
			break;
		case 20:
			dialogID = 0;
			break;
		// 1000 closes the screen and clears any pending dialog marker.
		case 1000:
			dialogID = 0;
			mm.close();
			Log.e("KSettingHandler:::onHandleEvent::",String.format("eventID==K.EVENT_ONBACK::%s",(eventID == 1000)));
			break;
		case 393:
			showSuperUserLoginDialog();
			break;
		// After logging out, it goes home if the trade page is showing; otherwise it only resets
		// the trade marker through Sys.setTradeFalseLogo2.
		case 23:
			//需要退出的同时，需要修改一下交易中心的标识
    		Sys.loginOut();
    		if(mm.nowPageisTradePage()){
    			mm.home(); 
    		}else{
    			Sys.setTradeFalseLogo2(mm);
    		}
    		break;
		case 11:
		case 31:
		case 61:
			int requestID = data.getInt("requestID");
			// extendData carries the radio ID set in pingSite, so the matching row shows a timeout
			// label and its animation stops.
			if(requestID == 101){// 测速请求未正常返回
				int flagID = StringUtils.stringToInt(data.getString("extendData"));
				SpeedFeedbackData sfbData = getSpeedFeedbackData(flagID);

				RadioButton radio = sfbData.getRadioButton();
				radio.setText(String.format("%s(超时)",sfbData.getSiteName()));

				ProgressBarRunnable pbr = sfbData.getRunnable();
				pbr.setRuning(false);
				ProgressBar pb = sfbData.getProgressBar();
				pb.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Asks for a password in a custom dialog. Trimmed, non-empty input that matches a fixed
	 * string, ignoring case, opens the class_superUserAdmin screen and closes this one; otherwise
	 * a message is shown.
	 */
	private void showSuperUserLoginDialog(){
		KingHelper.setDialogButtonOK("确定");
		KingHelper.setDialogButtonCancel("取消");

		int id_layout = mm.getResIdentifier("super_user_admin_login_password", "layout");
		View  superUser_setIp_view_layout = LayoutInflater.from(mm.pleaseKing()).inflate(id_layout, null);
		final EditText edit_superUser_login_password = (EditText)superUser_setIp_view_layout.findViewById(getID("edit_superUser_login_password"));

		new AlertDialog.Builder(mm.pleaseKing())
		.setTitle("超级用户设置权限")
		.setView(superUser_setIp_view_layout)
		.setNeutralButton(KingHelper.getDialogButtonCancel(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int dlg_id) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(KingHelper.getDialogButtonOK(),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int dlg_id) {
				if (edit_superUser_login_password != null) {
					String inputIpPsw = edit_superUser_login_password.getText().toString().trim();
					if (!StringUtils.isEmpty(inputIpPsw)) {
						if (!inputIpPsw.equalsIgnoreCase("SUPER_USER_PASSWORD")) {
							mm.showMessage("超级用户密码输入错误！");
						} else {
							mm.send(mm.getResIdentifier("class_superUserAdmin","string"));
							dialog.dismiss();
							mm.close();
						}
					} else {
						mm.showMessage("超级用户密码不能为空！");
					}
				}
			}
		})
		.create()
		.show();
	}

	@Override
	public void onHandleData(RequestInfo info) {
		// The reply carries the radio ID in its extend data. Elapsed time is now minus the start
		// time stored in pingServer: a ping started at 1000 and answered at 1250 shows
		// "name(250ms)".
		if(info.requestID == 101){// 单个站点测速返回
			int flagID = StringUtils.stringToInt(info.getExtendData());
			SpeedFeedbackData sfbData = getSpeedFeedbackData(flagID);

			RadioButton radio = sfbData.getRadioButton();
			radio.setText(String.format("%s(%sms)",sfbData.getSiteName(),System.currentTimeMillis()-sfbData.getStartTime()));

			//progressBar Gone掉
			ProgressBarRunnable pbr = sfbData.getRunnable();
			pbr.setRuning(false);
			ProgressBar pb = sfbData.getProgressBar();
			pb.setVisibility(View.GONE);
			return;
		}
		// Reply layout, read in this order: a force-update byte, then the version and download
		// address as strings, then a description as a Unicode string.
		if(info.requestID==11) {
			Response response = new Response(info.revData);
			StringBuilder updateMsg = new StringBuilder();

			String[] updateInfo = new String[3];
			byte forceUpdate = response.getByte();

			// 取得版本号，升级地址，升级描述
			for (int i = 0; i < 3; i++) {
				if (i == 2) {
					updateInfo[i] = response.getUnicodeString();
				} else {
					updateInfo[i] = response.getString();
				}
			}

			// A non-empty version means an update exists. The message names both versions, a force
			// byte of 0 adds the must-upgrade notice, the address is kept for btn_update, and the
			// check button is swapped for it. An empty version reports the built-in
			// about_txt_version instead.
			if (updateInfo[0].length() > 0) {
				updateMsg.append("您目前的版本号是：").append(Sys.client_ver).append(",最新版本：").append(updateInfo[0]);
				if (forceUpdate == 0) {
					updateMsg.append(",只有升级到新版本才能正常使用!");
				}
				updateMsg.append(updateInfo[2]);
				mUpdateURL = updateInfo[1];
				btn_update.setVisibility(View.VISIBLE);
				btn_update_check.setVisibility(View.GONE);

			} else {
				String ver = mm.getRes().getString(mm.getResIdentifier("about_txt_version", "string"));
				updateMsg.append("您目前的版本是最新的：").append(ver);

			}
			tv_setting_update_info.setText(updateMsg.toString());
		}else if (info.requestID == 777) {
			filterCountHandleData++;
			if(filterCountHandleData==1){
				KeyboardElves.parserKeyboardEntrance(info.revData,mm);
			}
		}else if(info.requestID==2){
			
			// The reply starts with a status string. Only "1" saves the new password to Sys and
			// the preferences and clears the three boxes.
			byte[] data=info.revData;
			int pos=0;
			int len=KUtils.bytes2Stringlen(data,pos);
			String msg=KUtils.bytes2String(data,pos,len);
			pos+=len+1;
			String s="0".equals(msg)?"修改失败！":"修改成功！";
			if("1".equals(msg)){
				Sys.phonePSW=edit_password_new.getText().toString();
				mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
				edit_password_curr.setText("");
				edit_password_new.setText("");
				edit_password_confirm.setText("");
			}
			mm.showMessage(s);
		}
	}
	
	/**
	 * Checking stores "1"; the first check also opens the keyboard elves, and later checks only
	 * set keyboardElvesParserThreadOverTag to 1. Unchecking stores "0" and sets the tag to 0.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			filterCount++;
			if(filterCount==1){
				mm.setPreference("mf_system_data", "keyboardElvesState", "1");
				KeyboardElves.keyboardElvesOpen(mm);
			}else{
				mm.setPreference("mf_system_data", "keyboardElvesState", "1");
				KeyboardElves.keyboardElvesParserThreadOverTag = 1;
			}
		}else{
			mm.setPreference("mf_system_data", "keyboardElvesState", "0");
			KeyboardElves.keyboardElvesParserThreadOverTag = 0;
		}

	}
	
	/**
	 * The update check is routed back as request 11. The payload is the client version, an empty
	 * string, the client type, cpid and the config_apptype resource, and it is sent with
	 * startNetWork rather than the background variant.
	 */
	private void reqUpdate() {
		String APPTYPE = mm.getRes().getString(mm.getResIdentifier("config_apptype", "string"));
		Request.requestRegister(mm,16);
		Request.setRequestID(11);
		Request.addArray(new String[] { Sys.client_ver, "", Sys.client_type, Sys.cpid, APPTYPE }, 2,false);
		Request.packGZIP((short) 3,(short) 11);
		Request.startNetWork();
		
	}
	
	/**
	 * IDs are unique only while a server type has fewer than 100 sites; 100 or more would run into
	 * the next type's range.
	 */
	private int getSiteRadioButtonID(int serverType,int index){
		return serverType*100+index;
	}
	
	/**
	 * Starts one ping per site of the server type. A site whose animation is still running is
	 * skipped, so pressing the button again does not restart pending pings. Each site's runnable
	 * is created once and reused.
	 */
	private void pingServer(int serverType){
		String[][] site_infos = Sys.getServers(serverType,mm);
		for(int index=0;index<site_infos.length;index++){
			int radioID = getSiteRadioButtonID(serverType,index);
			SpeedFeedbackData sfbData = getSpeedFeedbackData(radioID);
			ProgressBar progressBar = sfbData.getProgressBar();
			
			ProgressBarRunnable run = sfbData.getRunnable();
			if(run==null){
				run = new ProgressBarRunnable(progressBar);
				sfbData.setRunnable(run);
			}
			
			if(run.isRuning()){
				continue;
			}
			run.setRuning(true);
			sfbData.setStartTime(System.currentTimeMillis());
			
			progressBar.setVisibility(View.VISIBLE);
			progressBar.post(run);
			
			RadioButton radioButton = sfbData.getRadioButton();
			radioButton.setText(String.format("%s(...)", site_infos[index][1]));
			pingSite(radioID, site_infos[index][0]);
		}
	}
	
	/**
	 * Each ping is a background request to the site's address over http, with request ID 101 and
	 * the radio ID as extend data, so the reply or failure can be matched to its row.
	 */
	private void pingSite(int flagID,String url){
		RequestNotStatic rns = RequestNotStatic.getNewRequest();
//		請求地址
		rns.requestRegisterBasic(mm, String.format("http://%s",url));
		rns.setRequestID(101);
		rns.setExtendData(String.valueOf(flagID));
		rns.packGZIP((short) 101,(short)1);
		rns.startNetWorkBg();
	}
	
	/**
	 * Remembers the server type its button belongs to.
	 */
	private class TestSpeedOnClick implements View.OnClickListener{
        private int serverType = 0;
        
        TestSpeedOnClick(int serverType){
	          this.serverType = serverType;
	    }
        
		@Override
		public void onClick(View v) {
			pingServer(serverType);
		}
		
	}
	
	/**
	 * A section row: a clickable title, a hidden body that the title toggles, and a 20-pixel
	 * divider. isExpanded starts false to match the body being GONE.
	 */
	private class ListItemView extends LinearLayout implements
	View.OnClickListener {
		Context mContext;
		private TextView mTitle;
		LinearLayout mFrame;
		boolean isExpanded;

		public ListItemView(Context context) {
			super(context);
			mContext = context;
			this.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			this.setOrientation(VERTICAL);

			int titleID = mm.getResIdentifier("user_list_item_text", "layout");
			mTitle = (TextView) LayoutInflater.from(
					mContext).inflate(titleID, null);
			mTitle.setClickable(true);
			mTitle.setFocusable(true);
			mTitle.setBackgroundResource(android.R.drawable.menuitem_background);
			mTitle.setOnClickListener(this);
			addView(mTitle, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			mFrame = new LinearLayout(context);
			mFrame.setVisibility(View.GONE);
			addView(mFrame, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			ImageView imgView = new ImageView(context);
		Drawable bg = mm.getRes().getDrawable(
		android.R.drawable.divider_horizontal_dim_dark);
			imgView.setBackgroundDrawable(bg);
			addView(imgView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 20));
		}

		@Override
		public void onClick(View v) {
			isExpanded = !isExpanded;
			mFrame.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		}

		public void setTitle(String title) {
			mTitle.setText(title);
		}

		public void addItem(View item) {
			mFrame.addView(item, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		public void addItem(int resid) {
			addItem(LayoutInflater.from(mContext).inflate(resid, null));
		}
		public View findChildWedgit(int id){
			return mFrame.findViewById(id);
		}
	}
	
	/**
	 * Creates the entry lazily, so any flagID returns a non-null holder, but its widgets stay null
	 * until settingSite fills them.
	 */
	private SpeedFeedbackData getSpeedFeedbackData(int flagID){
		SpeedFeedbackData result = mapSpeedFeedbackData.get(flagID);
		if(result==null){
			result = new SpeedFeedbackData();
			mapSpeedFeedbackData.put(flagID, result);
		}
		return result;
	}
	
	/**
	 * Per-site ping state: the label text, the start time in milliseconds, the row's widgets and
	 * its animation.
	 */
	private class SpeedFeedbackData{
		private String siteName;
		private long startTime = 0;
		private ProgressBar progressBar;
		private RadioButton radioButton;
		private ProgressBarRunnable runnable;
		
		public String getSiteName() {
			return siteName;
		}
		public void setSiteName(String siteName) {
			this.siteName = siteName;
		}
		public long getStartTime() {
			return startTime;
		}
		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
		public ProgressBar getProgressBar() {
			return progressBar;
		}
		public void setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		public RadioButton getRadioButton() {
			return radioButton;
		}
		public void setRadioButton(RadioButton radioButton) {
			this.radioButton = radioButton;
		}
		public ProgressBarRunnable getRunnable() {
			return runnable;
		}
		public void setRunnable(ProgressBarRunnable runnable) {
			this.runnable = runnable;
		}
	}
	
	/**
	 * The group ID is the server type and checkedId is the radio ID, so the site index is
	 * checkedId minus serverType*100. The choice is recorded in the static map, copied to
	 * K.trade_site_index for type 8, and Sys is pointed at that site's address.
	 */
	private RadioGroup.OnCheckedChangeListener speedFeedbackOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) { 
        	int serverType = group.getId();

        	int index = checkedId-(serverType*100);
        	Log.e("::::index, checkedId,serverType,serverType * 100",String.format("::::[%s]-[%s]-[%s]-[%s]",index,checkedId,serverType,(serverType * 100)));
    		KSettingHandler.addMapSiteSelectServer(serverType, index);
    		if(serverType==8)
    			K.trade_site_index = index;
    		
			String[][] site_infos = Sys.getServers(serverType,mm);
			Log.d("::::serverType, url",String.format("::::[%s]-[%s]",serverType,site_infos[index][0]));
			Sys.setIP(serverType, site_infos[index][0]);
            
        }
    };
    
    /**
     * Self-reposting animation on the bar's UI thread. setRuning(false) stops it after the one
     * post already queued.
     */
    private class ProgressBarRunnable implements Runnable{
    	private ProgressBar progressBar;
    	private boolean runing = false;
    	
    	public boolean isRuning() {
			return runing;
		}

		public void setRuning(boolean runing) {
			this.runing = runing;
		}

		ProgressBarRunnable(ProgressBar progressBar){
    		this.progressBar = progressBar;
    	}

		/**
		 * Each step first fills the secondary bar, then the primary bar, then clears both and
		 * starts over. From the initial primary 1 and secondary 100, it takes 99 steps to fill the
		 * primary and one step to clear, then 100 steps to fill the secondary again.
		 */
		@Override
		public void run() {
			if(progressBar.getSecondaryProgress()<progressBar.getMax()){  
				progressBar.incrementSecondaryProgressBy(1);  
            }else if(progressBar.getProgress()<progressBar.getMax()){  
            	progressBar.incrementProgressBy(1);  
            }else{  
            	progressBar.setSecondaryProgress(0);  
            	progressBar.setProgress(0);  
            }
			progressBar.invalidate();
			if(runing){
				progressBar.post(this);
			}
		}
    }
    
    /**
     * Public so other code can preset the chosen site index for a server type; settingSite reads
     * it when building the radios.
     */
    public static void addMapSiteSelectServer(int serverType,int selectIndex){
    	Log.d("Login.First",String.format("设置站点优选：[%s]",selectIndex));
    	mapSiteSelectIndex.put(serverType, selectIndex);
    }
    
    /**
     * Returns the live static map itself.
     */
    public static Map<Integer,Integer> getSitSelectMap(){
    	return mapSiteSelectIndex;
    }
}
