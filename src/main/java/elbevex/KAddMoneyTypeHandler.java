/*
 * Builds a settings screen out of collapsible sections, one per entry of the "setting_titles"
 * resource array. It wires the font-size radio group and builds one radio group of servers per
 * supported server type. Each site radio gets an ID of serverType*100 + index. That ID keys a
 * shared map of SpeedFeedbackData, so the speed-test click, the background ping request and the
 * later network callback all find the same progress bar and label. Picking a site records its
 * index in a static map and pushes the address to Sys. Network results and events come back
 * through onHandleData and onHandleEvent, which also handle logout, close, the super-user password
 * dialog and the keyboard-elves toggle.
 */
package elbevex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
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
 * 功能说明：系统设置页面
 */
public class KAddMoneyTypeHandler extends KingHandler implements RadioGroup.OnCheckedChangeListener, 
    CompoundButton.OnCheckedChangeListener {

    private DefaultSet defaultSet = DefaultSet.getDefaultSetInstance(mm, mKContext);

    private Button btn_userpassword,  btn_update, btn_update_check;
    private RadioGroup rg_bg_setting;
    
    private EditText edit_password_curr, edit_password_new, edit_password_confirm = null;
    
    private CheckBox  cb_keyboardElves;
    
    /**
     * Counts how often the keyboard-elves checkbox has been checked on this instance. Only the
     * first check opens the elves; later checks just restart the parser thread.
     */
    int filterCount = 0;  //键盘精灵
    
    /**
     * Counts responses with request ID 777, so that only the first one is parsed.
     */
    int filterCountHandleData = 0;
    
    int cbCount = 0; 
    
    /**
     * Radio widget names in font-index order: index 0 is default, 1 is small, 2 is large. The
     * saved "user_key_font_size" preference indexes this array, so it must stay in 0..2.
     */
    private static final String[] font_radios = new String[] { "radio_font_default",
        "radio_font_small", "radio_font_large" };
    
    private static final String[] horseRaceLampItems = new String[]{ "10分钟", "20分钟", "30分钟", "关      闭" };
    private static final String[] hrlOC = new String[]{ "开启", "关闭" };
    
    private static final String[] background_radios = new String[] { "radio_bg_blue",
        "radio_bg_mandarinBlue" };
    private LinearLayout mFrame;
    private String mUpdateURL;
    private int mWifiCheckID;
    private InputFilter[] filters = null;
    private WifiAdmin mWifiAdmin = null;

    // 修改IP
    private LinearLayout site_view_layout;
    /**
     * Static, so the chosen site index per server type outlives this handler and is restored when
     * the screen is built again. A server type with no entry falls back to index 0.
     */
    public static Map<Integer, Integer> mapSiteSelectIndex = new HashMap<Integer, Integer>();
    private Button btn_set_default,btn_netstreamstatistics;
    
    private TextView tv_setting_update_info;
    
    /**
     * Cleared by events 20 and 1000; event 19 checks it before acting.
     */
    private int dialogID = 0;
    
    private EditText mEdit_trade;
    private EditText mEdit_quote;
    

    public KAddMoneyTypeHandler(KFMinister.KToken token) {
        super(token);
    }

    /*** 得到订阅事件的子类 */
    public static IKingHandler getKingPeople(KFMinister.KToken token) {
        // Factory used to build a handler for the token; note that it builds a KSettingHandler.
        return new KSettingHandler(token);
    }

    
    @Override
    public int getUID() {
        return mm.getResIdentifier("user_frame", "layout");
    }

    
    @Override
    public int getUIType() {
        return 1376257;
    }

    @Override
    public void onPreBind() {
        // Window features have to be requested before content is attached to the window, which is
        // why this runs in the pre-bind step rather than in onBind.
        mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onBind() {
        mm.setTitle(mm.getResIdentifier("title_setting", "string"));
        int id_frame = mm.getResIdentifier("user_frame", "id");
        mFrame = (LinearLayout) mm.findWidget(id_frame);
        
        // titles and layouts are index-aligned: section i gets title titles[i] and its body is
        // inflated from the layout named layouts[i]. The layouts array must be at least as long as
        // titles.
        String[] titles = getStringArray("setting_titles");
        String[] layouts = getStringArray("setting_layouts");
        ListItemView item;

        for (int i = 0; i< titles.length; i++) {
            item = new ListItemView(mm.pleaseKing());
            item.setTitle(titles[i]);
            item.addItem(mm.getResIdentifier(layouts[i], "layout"));
            mFrame.addView(item);
        }
        
        // Runs only after every section is inflated, because settingFont and settingSite look up
        // widgets that live inside those section bodies. The match is on the exact title text, so
        // renaming a title in resources silently skips its setup.
        String[] settingArray = getStringArray("setting_titles");
        String settingName;
        for (int sh=0; sh<settingArray.length; sh++) {
            settingName = settingArray[sh];
            if (settingName.equals("字体设置")) {
                settingFont();
            }  
            else if (settingName.equals("站点设置")) {
                settingSite();
            } 
        }
        
    }
    
    /*----------------------------------设置字体大小----------------------------------------------*/  
    private void settingFont() {
        // Defaults to 1 when nothing is saved, which selects font_radios[1] ("radio_font_small").
        int font_index = (Integer) mm.getPreference("mf_user_data", "user_key_font_size", 1);
        RadioGroup font_group = (RadioGroup) mm.findWidget(getID("setting_font"));
        // check() runs before the listener is attached, so restoring the saved choice does not
        // write the preference back or change K.textSize.
        font_group.check(getID(font_radios[font_index]));
        font_group.setOnCheckedChangeListener(this);
    }

    /*----------------------------------设置站点----------------------------------------------*/    
    private void settingSite() {
        // setting_site_support lists server types and setting_site_names gives one caption per
        // type at the same index. Each type becomes a caption, a radio group of its sites and a
        // "test speed" button.
        int[] setting_site_support = getIntArray("setting_site_support");
        String[] setting_site_names = getStringArray("setting_site_names");
        site_view_layout = (LinearLayout)mm.findWidget(getID("site_linearLayout"));

        for(int index=0; index<setting_site_support.length; index++) {
            int serverType = setting_site_support[index];
        
            TextView tvSiteInfo = new TextView(mm.pleaseKing());
            tvSiteInfo.setText(setting_site_names[index]);
            site_view_layout.addView(tvSiteInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            RadioGroup sites_group = new RadioGroup(mm.pleaseKing());
            // The group's ID is the server type itself; speedFeedbackOnCheckedChangeListener reads
            // it back with group.getId() to know which type changed.
            sites_group.setId(serverType);
            sites_group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            site_view_layout.addView(sites_group);
            // The listener is attached before the saved radio is checked below. The initial check
            // therefore fires it too, which re-applies the saved site through Sys.setIP when the
            // screen opens.
            sites_group.setOnCheckedChangeListener(speedFeedbackOnCheckedChangeListener);
            
            Integer siteSelectIndex = mapSiteSelectIndex.get(serverType);
            // An unseen server type starts on its first site (index 0).
            siteSelectIndex = siteSelectIndex == null ? 0 : siteSelectIndex.intValue();
            // Each row of site_infos holds the address in column 0 and the display name in column
            // 1.
            String site_infos[][] = Sys.getServers(serverType, mm);
            for(int index_=0; index_<site_infos.length; index_++) {
                // Example: server type 8, site 2 gives radio ID 802. The listener reverses this as
                // 802 - 8*100 = 2. The scheme only stays unambiguous while a type has fewer than
                // 100 sites.
                int radioID =  getSiteRadioButtonID(serverType, index_);
                RadioButton radio = new RadioButton(mm.pleaseKing());
                radio.setId(radioID);
                radio.setText(site_infos[index_][1]);
                
                // Thin bar, hidden until a speed test runs. It starts with primary progress 1 and
                // secondary progress full, so ProgressBarRunnable first fills the primary bar
                // before cycling.
                ProgressBar progress = new ProgressBar(mm.pleaseKing(), null, android.R.attr.progressBarStyleHorizontal);
                progress.setMax(100);
                progress.setProgress(1);
                progress.setSecondaryProgress(100);
                progress.setVisibility(View.GONE);
                
                // The progress bar sits above its radio inside the RadioGroup. The group's
                // checking logic only involves the RadioButton children, so the extra bars do not
                // break check().
                sites_group.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5));
                sites_group.addView(radio, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (siteSelectIndex.intValue() == index_) {
                    sites_group.check(radioID);
                }
                
                // Creates or reuses the entry keyed by radio ID, so later pings and callbacks
                // reach this site's widgets. Rebuilding the screen overwrites the widget
                // references in an existing entry.
                SpeedFeedbackData sfbData = getSpeedFeedbackData(radioID);
                sfbData.setSiteName(site_infos[index_][1]);
                sfbData.setProgressBar(progress);
                sfbData.setRadioButton(radio);
            }
            
            Button btn = new Button(mm.pleaseKing());
            btn.setText(getString("test_speed"));
            site_view_layout.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Each button captures its own server type, so a click pings only the sites of that
            // group.
            btn.setOnClickListener(new TestSpeedOnClick(serverType));
        }
        
    }
    
    /***
     * 单选事件处理方法
     */
    private RadioGroup.OnCheckedChangeListener speedFeedbackOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Reached both from user taps and from the initial check in settingSite. Each call saves
        // the index, updates the active address and, for server type 8, also the trade site index.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int serverType = group.getId();
            // Undoes getSiteRadioButtonID: checkedId 802 in group 8 gives index 2.
            int index = checkedId - serverType * 100;
            Log.e("::::index, checkedId,serverType,serverType * 100", String.format("::::[%s]-[%s]-[%s]-[%s]", index, checkedId, serverType, serverType * 100));
            mapSiteSelectIndex.put(serverType, index);
            if(serverType == 8) {
                K.trade_site_index = index;
            }
            String site_infos[][] = Sys.getServers(serverType, mm);
            Log.d("::::serverType, url", String.format("::::[%s]-[%s]", serverType, site_infos[index][0]));
            // Pushes column 0 (the address) of the chosen row as the server type's active IP.
            Sys.setIP(serverType, site_infos[index][0]);
        }
    };
    
    /*----------------------------------设置赛马灯----------------------------------------------*/  
    private void settingHorseRaceLamp(){

        int spinner_hrl_index = (Integer) mm.getPreference("mf_user_data", "spinner_hrl_index", 1);
        String[] VALUES;
        horseRaceLamp_date_type = mm.getRes().getInteger(mm.getResIdentifier("horseRaceLamp_date_type", "dimen")); //0--开启与关闭两个选项  1--10分钟  15分钟  30分钟三个选项
        if (horseRaceLamp_date_type == 0) {
           VALUES = hrlOC;
        }else {
            VALUES = horseRaceLampItems;
        }
        
        Spinner spinner_horse_race_lamp_set = (Spinner) mm.findWidget(getID("spinner_horse_race_lamp_set")); 
        ArrayAdapter<String> adapterDeptDefault = new ArrayAdapter<String>(
                    mm.pleaseKing(),
                    android.R.layout.simple_spinner_item,
                    VALUES);
        adapterDeptDefault.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        spinner_horse_race_lamp_set.setAdapter(adapterDeptDefault);
        spinner_horse_race_lamp_set.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                
                if((pos == horseRaceLampItems.length - 1) && horseRaceLamp_date_type != 0 ){ // 关闭
                    int w = 1;
                    mm.setPreference("mf_user_data", "spinner_hrl_index", horseRaceLampItems.length - 1);
                    mm.setPreference("mf_user_data", "user_key_set_horse_race_lamp", w);
                    mm.closeHorseRaceLampRefreshUI(mm);
                    Sys.horseRaceLampTime = 10;
                }else{
                    int i = 0;
                    int hlmTime;
                    if (horseRaceLamp_date_type == 0) {
                        if (pos==0) { // 开启
                            i = 0;
                            pos = 0;
                            mm.openHorseRaceLampRefreshUI(mm);
                        } else { // 关闭
                            i = 1;
                            pos = 1;
                            mm.closeHorseRaceLampRefreshUI(mm);
                        }
                        mm.setPreference("mf_user_data", "user_key_set_horse_race_lamp", i);
                    }else{
                        int w = 0;
                        hlmTime = 5;
                        if (pos==0) {
                            hlmTime = 5;
                            pos = 0;
                        }else if(pos==1){
                            hlmTime = 15;
                            pos = 1;
                        }else if(pos==2){
                            hlmTime = 30;
                            pos = 2;
                        }
                        
                        Sys.horseRaceLampTime = hlmTime;
                        mm.setPreference("mf_user_data", "user_key_hrl_refresh_time", hlmTime);
                        
                        mm.setPreference("mf_user_data", "user_key_set_horse_race_lamp", w);
                        mm.openHorseRaceLampRefreshUI(mm);
                    }
                    

                    mm.setPreference("mf_user_data", "spinner_hrl_index", pos);
                }
                mm.setPreference("mf_user_data", "spinner_hrl_index", pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {    
            }
            
        });
        spinner_horse_race_lamp_set.setSelection(spinner_hrl_index);
    }
    
    @Override
    public void onRefreshUI() {
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the font group is handled here; it is also the only group registered with this
        // handler as listener in the shown code.
        if (group.getId() == getID("setting_font")) {
            int[] textSizes = getIntArray("text_size");
            // A checked ID that matches none of the three radios falls back to index 0, the
            // default size. The index selects the size from the "text_size" array and is also what
            // is persisted.
            int index = 0;
            if (checkedId == getID("radio_font_default")) {
                index = 0;
            } else if (checkedId == getID("radio_font_small")) {
                index = 1;
            } else if (checkedId == getID("radio_font_large")) {
                index = 2;
            }
            K.textSize = textSizes[index];
            mm.setPreference("mf_user_data", "user_key_font_size", index);
        }
    }

    @Override
    public void onHandleEvent(int eventID, Bundle data) {
        // Events 11, 31 and 61 are treated as network failures. Only those for the ping request
        // (ID 101) are handled here; the ping's extendData carries the radio ID of the site.
        boolean isWifiCheck = eventID == 11 || eventID == 31 || eventID == 61;
        if(isWifiCheck && data.getInt("requestID") == 101) {
            int flagID = StringUtils.stringToInt(data.getString("extendData"));
            SpeedFeedbackData sfbData =  getSpeedFeedbackData(flagID);
            RadioButton radio = sfbData.getRadioButton();
            // Marks the site as timed out instead of showing a latency.
            radio.setText(String.format("%s(超时)", sfbData.getSiteName()));
            // Clearing the flag makes ProgressBarRunnable stop re-posting itself after its next
            // tick. Hiding the bar ends the visible animation.
            sfbData.getRunnable().setRuning(false);
            sfbData.getProgressBar().setVisibility(View.GONE);
        }
        else if (eventID == 19) {
            if(dialogID == 1){
                defaultSet.body();
            }
        }
        else if (eventID == 20) {
            // Event 20 resets the dialog state, so a later event 19 does nothing until dialogID is
            // set again.
            dialogID = 0;
        }  else if (eventID == 1000) {
            dialogID = 0;
            // Event 1000 closes this page.
            mm.close();
            Log.e("KSettingHandler:::onHandleEvent::", String.format("eventID==K.EVENT_ONBACK::%s", eventID == 1000));
        }
        else if(eventID == 393) {
            // Event 393 opens the super-user password prompt.
            showSuperUserLoginDialog();
        }else if(eventID == 23){
            // Event 23 logs out. If the current page is a trade page, the app returns home;
            // otherwise only the trade logo state is reset through Sys.setTradeFalseLogo2.
            Sys.loginOut();
            if(mm.nowPageisTradePage()) {
                mm.home();
            }
            else {
                Sys.setTradeFalseLogo2(mm);
            }
        }
    }
    
    private void showSuperUserLoginDialog() {
        // The button captions are stored globally in KingHelper and read back by the getters in
        // the builder chain below, so they must be set first.
        KingHelper.setDialogButtonOK("确定");
        KingHelper.setDialogButtonCancel("取消");
        int id_layout = mm.getResIdentifier("super_user_admin_login_password", "layout");
        LayoutInflater inflater = LayoutInflater.from(mm.pleaseKing());
        final View superUser_setIp_view_layout = inflater.inflate(id_layout, null);
        final EditText edit_superUser_login_password = (EditText) superUser_setIp_view_layout.findViewById(getID("edit_superUser_login_password"));
        // The cancel action is wired to the neutral button slot, and the confirm action to the
        // positive slot.
        new AlertDialog.Builder(mm.pleaseKing()).setTitle("超级用户设置权限")
        .setView(superUser_setIp_view_layout)
        .setNeutralButton(KingHelper.getDialogButtonCancel(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int dlg_id) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(KingHelper.getDialogButtonOK(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int dlg_id) {
                // Empty or whitespace-only input gives an "empty" message. Input is compared
                // case-insensitively with a fixed constant string. On a match, the super-user
                // admin page is sent and this page is closed.
                if (edit_superUser_login_password != null) {
                    String inputIpPsw = edit_superUser_login_password
                            .getText().toString().trim();
                    // 判断超级用户密码是否为空并且是否匹配
                    if (!StringUtils.isEmpty(inputIpPsw)) {
                        if (!inputIpPsw.equalsIgnoreCase("SUPER_USER_PASSWORD")) {
                            mm.showMessage("超级用户密码输入错误！");
                        } else {
                            // The target page is named by the "class_superUserAdmin" string
                            // resource.
                            mm.send(mm.getResIdentifier("class_superUserAdmin", "string"));
                            dialog.dismiss();
                            mm.close();
                        }
                    } else {
                        mm.showMessage("超级用户密码不能为空！");
                    }
                }
            }
        }).create().show();
    }

    @Override
    public void onHandleData(RequestInfo info) {
        // Ping reply: the extendData set in pingSite is the radio ID, which finds the same
        // SpeedFeedbackData the click filled in.
        if (info.requestID == 101) {
            int flagID = StringUtils.stringToInt(info.getExtendData());
            SpeedFeedbackData sfbData = getSpeedFeedbackData(flagID);
            RadioButton radio = sfbData.getRadioButton();
            // Latency is wall-clock time since pingServer stamped the start. For example, a start
            // at 1000 and a reply at 1180 shows "name(180ms)".
            radio.setText(String.format("%s(%sms)", sfbData.getSiteName(), System.currentTimeMillis()- sfbData.getStartTime()));
            sfbData.getRunnable().setRuning(false);
            sfbData.getProgressBar().setVisibility(View.GONE);
        }else if (info.requestID == 11) {
            // Version-check reply. It is read in a fixed order: one force-upgrade byte, then the
            // latest version and the download address as plain strings, then a Unicode
            // description.
            Response response = new Response(info.revData); // 目的是取出版本号
            StringBuilder updateMsg = new StringBuilder();
            String[] updateInfo = new String[3];
            // 取出是否强制升级
            byte forceUpdate = response.getByte();
            // Index 2 is the description, read as a Unicode string; indexes 0 and 1 use the plain
            // string reader.
            for (int i = 0; i < updateInfo.length; i++) {
                if (i == 2) {
                    updateInfo[i] = response.getUnicodeString();
                } else {
                    updateInfo[i] = response.getString();
                }
            }
            // An empty latest-version string means no update is offered, and the current version
            // from the "about_txt_version" resource is reported instead.
            if (updateInfo[0].length() > 0) {
                updateMsg.append("您目前的版本号是：").append(Sys.client_ver).append(",最新版本：")
                        .append(updateInfo[0]);

                // A force byte of 0 adds the note that only the new version works.
                if (forceUpdate == 0) {
                    updateMsg.append(",只有升级到新版本才能正常使用!");
                }
                updateMsg.append(updateInfo[2]);
                // 升级地址
                mUpdateURL = updateInfo[1];
                btn_update.setVisibility(View.VISIBLE);
                btn_update_check.setVisibility(View.GONE);
            } else {
                String ver = mm.getRes().getString(
                        mm.getResIdentifier("about_txt_version", "string"));
                updateMsg.append("您目前的版本是最新的：").append(ver);
            }

            tv_setting_update_info.setText(updateMsg.toString());
            
        } else if (info.requestID == 777) {
            // Only the first 777 response on this instance is handed to the keyboard-elves parser;
            // later ones are counted and ignored.
            filterCountHandleData++;
                if(filterCountHandleData == 1) {
                    KeyboardElves.parserKeyboardEntrance(info.revData, mm);
                }
        } else if (info.requestID == 2) {
            // Password-change reply: a length-prefixed string at offset 0 holds the result code.
            byte[] data = info.revData;
            int pos = 0, len;
            // 其他
            len = KUtils.bytes2Stringlen(data, pos);
            String msg = KUtils.bytes2String(data, pos, len);
            pos += len + 1;

            // Only "0" is reported as failure; any other code shows the success message. Only "1"
            // also takes the branch below.
            String s = "0".equals(msg) ? "修改失败！" : "修改成功！";
            
            if("1".equals(msg)){
                Sys.phonePSW =  edit_password_new.getText().toString(); //修改密码成功则保存新密码
                mm.setPreference("mf_system_data", "sys_key_phone_password", Sys.phonePSW);
                edit_password_curr.setText("");  //清空原密码
                edit_password_new.setText("");   //清空新密码
                edit_password_confirm.setText(""); //清空确认密码
            }
            
            mm.showMessage(s);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
    }

    @SuppressWarnings("deprecation")
    private class ListItemView extends LinearLayout implements View.OnClickListener {
        
        /**
         * mTitle is the clickable header and mFrame the collapsible body holding the inflated
         * section layout. isExpanded starts false, so every section opens collapsed.
         */
        TextView mTitle;
        LinearLayout mFrame;
        Context mContext;
        boolean isExpanded;
        
        public ListItemView(Context context) {
            super(context);
            mContext = context;
            setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            setOrientation(LinearLayout.VERTICAL);
            // The header comes from the "user_list_item_text" layout, and the view at its root
            // must be a TextView because of the cast.
            int titleID = mm.getResIdentifier("user_list_item_text", "layout");
            mTitle = (TextView) LayoutInflater.from(mContext).inflate(
                    titleID, null);
            mTitle.setClickable(true);
            mTitle.setFocusable(true);
            mTitle.setBackgroundResource(android.R.drawable.menuitem_background);
            mTitle.setOnClickListener(this);
            addView(mTitle, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            // The body starts GONE; the first header click makes it visible.
            mFrame = new LinearLayout(context);
            mFrame.setVisibility(GONE);
            addView(mFrame, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            ImageView imgView = new ImageView(context);
            Drawable bg = mm.getRes().getDrawable(android.R.drawable.divider_horizontal_dim_dark);
            imgView.setBackgroundDrawable(bg);
            // Fixed-height divider drawn under each section.
            addView(imgView, new LayoutParams(LayoutParams.FILL_PARENT, 20));
        }

        @Override
        public void onClick(View v) {
            // Each click on the header flips the body between shown and hidden.
            isExpanded = !isExpanded;
            mFrame.setVisibility(isExpanded ? VISIBLE : GONE);
        }
        
        public void setTitle(String title) {
            mTitle.setText(title);
        }
        
        public void addItem(View item) {
            mFrame.addView(item, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        
        public void addItem(int resid) {
            addItem(LayoutInflater.from(mContext).inflate(resid, null));
        }
        
        /**
         * Searches only inside the section body, not the header.
         */
        public View findChildWedgit(int id) {
            return mFrame.findViewById(id);
        }
    }
    
    private void reqUpdate() {
        String APPTYPE = mm.getRes().getString(mm.getResIdentifier("config_apptype", "string"));
        Request.requestRegister(mm, 16);
        Request.setRequestID(11);
        Request.addArray(new String[] { Sys.client_ver, "", Sys.client_type ,Sys.cpid, APPTYPE}, 2,
                false);
        Request.packGZIP((short) 3, (short) 11);
        Request.startNetWork();
    }
    
    /**
     * Radio IDs and speed-feedback keys share this formula; see the worked example in settingSite.
     */
    private int getSiteRadioButtonID(int serverType, int index) {
    	return serverType*100 + index;
    }
    
    private void pingServer(int serverType) {
        
        // Walks the same site list settingSite used, so each index maps back to an existing
        // SpeedFeedbackData entry with its bar and radio.
        String site_infos[][] = Sys.getServers(serverType, mm);
        for(int index=0; index<site_infos.length; index++) {
            int radioID =  getSiteRadioButtonID(serverType, index);
            SpeedFeedbackData sfbData =  getSpeedFeedbackData(radioID);
            ProgressBar progressBar = sfbData.getProgressBar();
            ProgressBarRunnable run =  sfbData.getRunnable();
            // The animator is created on first use and reused for every later test of the same
            // site.
            if(run == null){
                run = new ProgressBarRunnable(progressBar);
                sfbData.setRunnable(run);
            }
            
            // A site that is still waiting for a reply is skipped, so repeated clicks never start
            // a second ping or a second animation loop for it.
            if(!run.isRuning()) {
                run.setRuning(true);
                // The start time is stamped before the request goes out; onHandleData subtracts it
                // to get the latency shown.
                sfbData.setStartTime(System.currentTimeMillis());
                progressBar.setVisibility(View.VISIBLE);
                // Starts the self-reposting animation on the bar's UI thread; it keeps running
                // until a reply or a timeout clears the flag.
                progressBar.post(run);
                
                RadioButton radioButton = sfbData.getRadioButton();
                radioButton.setText(String.format("%s(...)", site_infos[index][1]));
                // The radio ID goes along as the request's tag, so the reply or the failure event
                // can find this site again.
                pingSite(radioID, site_infos[index][0]);
            }
        }
    }
    
    private void pingSite(int flagID, String url) {
        RequestNotStatic rns = RequestNotStatic.getNewRequest();
        rns.requestRegisterBasic(mm, String.format("http://%s", url));
        rns.setRequestID(101);
        rns.setExtendData(String.valueOf(flagID));
        rns.packGZIP((short) 101, (short) 1);
        rns.startNetWorkBg();
    }
    
    /**
     * Click handler that pings every site of one server type.
     */
    private class  TestSpeedOnClick implements View.OnClickListener {
        private int serverType;
        TestSpeedOnClick(int serverType) {
            this.serverType = serverType;
        }
        
        @Override
        public void onClick(View v) {
            pingServer(serverType);
        }
        
    }
    
    /**
     * Lazy get-or-create keyed by radio ID, so callers never get null. A callback for an unknown
     * ID gets an empty entry, with no widgets set.
     */
    private SpeedFeedbackData getSpeedFeedbackData(int flagID) {
        SpeedFeedbackData result = mapSpeedFeedbackData.get(flagID);
        if(result == null) {
            result = new SpeedFeedbackData();
            mapSpeedFeedbackData.put(flagID, result);
        }
        return result;
    }

    /**
     * Shared by the site builder, the ping starter and both network callbacks. It is per instance,
     * unlike mapSiteSelectIndex.
     */
    private Map<Integer, SpeedFeedbackData> mapSpeedFeedbackData = new HashMap<Integer, SpeedFeedbackData>();

    /**
     * Per-site state of one speed test: display name, start time, its progress bar and radio, and
     * the animator driving the bar.
     */
    private class SpeedFeedbackData {
        private long startTime;
        private String siteName;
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
     * Animates a bar with no real progress value. Each run fills the secondary bar, then the
     * primary bar, by one unit, and resets both to 0 once both are at max.
     */
    private class ProgressBarRunnable implements Runnable  {
        private ProgressBar progressBar;
        private boolean runing;

        public boolean isRuning() {
            return runing;
        }

        public void setRuning(boolean runing) {
            this.runing = runing;
        }
        
        ProgressBarRunnable(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }
        
        @Override
        public void run() {
            // With the initial state from settingSite (primary 1, secondary 100, max 100), the
            // first 99 ticks raise the primary to 100. Both are then reset and the fill starts
            // again from the secondary bar.
            if(progressBar.getSecondaryProgress() < progressBar.getMax()) {
                progressBar.incrementSecondaryProgressBy(1);
            }
            else if(progressBar.getProgress() < progressBar.getMax()) {
                progressBar.incrementProgressBy(1);
            }
            else {
                progressBar.setSecondaryProgress(0);
                progressBar.setProgress(0);
            }
            progressBar.invalidate();
            // The runnable re-posts itself with no delay, so the bar moves one unit per pass of
            // the message queue. Clearing runing lets at most one more tick run.
            if(runing) {
                progressBar.post(this);
            }
        }
    };

    
    int horseRaceLamp_date_type; //0--开启与关闭两个选项  1--10分钟  15分钟  30分钟三个选项

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            filterCount++;
            // The first check on this instance opens the keyboard elves. Any later check only sets
            // the tag that restarts the parser thread.
            if(filterCount == 1){
                mm.setPreference("mf_system_data", "keyboardElvesState", "1");
                KeyboardElves.keyboardElvesOpen(mm);//打开键盘精灵
            }else{
                mm.setPreference("mf_system_data", "keyboardElvesState", "1");
                KeyboardElves.keyboardElvesParserThreadOverTag = 1;//重新启动解析线程
            }
        }else{
            mm.setPreference("mf_system_data", "keyboardElvesState", "0");
            KeyboardElves.keyboardElvesParserThreadOverTag = 0;//中止解析线程
        }        
    }
}
