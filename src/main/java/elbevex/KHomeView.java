/*
 * Home screen grid that shows one image per entry of the ImgNames resource array. A tapped cell is
 * mapped, through the parallel MainMenuEventIDs array, to a module switch, list page, login screen
 * or dialog. The minister taken from the token supplies resources, preferences, dialogs and
 * navigation, so it must be set by the token constructor or refresh before onBind, onItemClick or
 * the adapter run. onBind wires the adapter and listener and decides the keyboard-elves state, and
 * onHandleEvent reacts to event IDs. onHandleData parses replies such as the update check started
 * by event 202, whose URL event 17 then opens.
 */
package elbevex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import common.InfoLogin;
import common.Req;

import kds.keyboardElves.KeyboardElves;

import mf.IKingHandler;
import mf.KFMinister;

import network.Request;
import network.RequestInfo;
import network.Response;

import telvitix.KDSRequest;
import telvitix.KDSResponse;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * 主页，以网格形式显示功能入口
 */
public class KHomeView extends GridView implements IKingHandler, AdapterView.OnItemClickListener {

    ImageAdapter mAdapter;
    /**
     * Same object as mKMinister; every method here reaches resources, preferences and navigation
     * through this alias.
     */
    KFMinister mm;
    protected Context mKContext;
    protected KFMinister.KToken mToken;
    protected KFMinister mKMinister;
    /**
     * Address taken from the last update reply; stays null until a reply with a non-empty version
     * arrives, and is opened by event 17.
     */
    String mUpdateURL;

    /**
     * The context-only constructors leave the token and minister unset, so only the token
     * constructor or a later refresh makes the view usable.
     */
    public KHomeView(Context context) {
        super(context);
        this.mKContext = context;

    }


    public KHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mKContext = context;
    }


    public KHomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mKContext = context;
    }

    /**
     * Factory that returns a new grid view as the handler bound to the given token.
     */
    public static IKingHandler getKingPeople(KFMinister.KToken token) {
        return new KHomeView(token);
    }

    /**
     * Builds the view on the context returned by the token's minister, then stores the token and
     * minister; mm and mKMinister end up pointing at the same object.
     */
    public KHomeView(KFMinister.KToken token) {
        this(token.exe.pleaseKing());
        mToken = token;
        mKMinister = token.exe;
        this.setFocusable(true);
        mm = mKMinister;
    }

    @Override
    public int getUID() {
        return 0;
    }

    @Override
    public int getUIType() {
        return 196610;
    }

    /**
     * Rebinds to a new token, replacing context, token and minister so that later calls use the
     * new minister.
     */
    @Override
    public void refresh(KFMinister.KToken token) {
        this.mKContext = token.exe.pleaseKing();
        this.mToken = token;
        this.mKMinister = token.exe;
        mm = mKMinister;
    }

    /**
     * Runs before the content is set, because Android requires window features to be requested
     * before the window's content view exists.
     */
    @Override
    public void onPreBind() {
        mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onBind() {
        Sys.RefreshHorseRaceLampTime();
        mm.onHonePage();
        // Only the first bind creates the adapter; later binds reuse it, so drawable IDs are
        // resolved once per view.
        if (getAdapter() == null) {
            setAdapter(new ImageAdapter());
        }

        this.setClickable(true);
        this.setFocusable(true);
        this.setOnItemClickListener(this);
        this.setSelector(mm.getResIdentifier("gridselector", "drawable"));

        setBackgroundResource(KFMinister.setBackground(mm));

        // Column count is recomputed on every bind, since the display's width and height may have
        // swapped since the last one.
        initGrid();

        // Keyboard elves is enabled only when three checks pass: the keyboardElvesIsOpen dimen is
        // 1, cmdVersion is at least 5, and the KeyWizd system config value is the number 1. In the
        // other branches the preference is written as 0.
        int keyboardElvesIsOpen = mm.getRes().getInteger(mm.getResIdentifier(
                "keyboardElvesIsOpen", "dimen"));
        if (keyboardElvesIsOpen == 1) {// dimens.xml中keyboardElvesIsOpen的值为1时开启键盘精灵功能
            if (mm.getRes().getInteger(
                    mm.getResIdentifier("cmdVersion", "dimen")) >= 5) {// 命令版本号不小于5时才可开启键盘精灵
                String mKeyWizd = Req.sysConfigTag(InfoLogin.sysConfig_ArrayList,
                        "KeyWizd");
                // If KeyWizd is empty or not numeric, no preference is written and the stored
                // state stays as it was.
                if (!StringUtils.isEmpty(mKeyWizd)) {
                    if (KUtils.isNum(mKeyWizd)) {
                        if (!mKeyWizd.equalsIgnoreCase("-1") && mKeyWizd.equalsIgnoreCase("1")) {
                            mm.setPreference("mf_system_data",
                                    "keyboardElvesState", "1");

                            // The counter rises on every qualifying bind, but the open call runs
                            // only when it equals 1, so keyboard elves opens once per view
                            // instance.
                            filterCount++;
                            Log.i("********filterCount********",
                                    String.format("filterCount=[%s]",
                                            filterCount));
                            if (filterCount == 1) {
                                Log.i("********vvv1********", "********vvv1********");

                                KeyboardElves.keyboardElvesOpen(mm);
                            }
                        } else {
                            mm.setPreference("mf_system_data",
                                    "keyboardElvesState", "0");
                        }
                    }
                }
            } else {// 命令版本号小于5时关闭键盘精灵功能
                mm.setPreference("mf_system_data", "keyboardElvesState", "0");
            }
        } else {// dimens.xml中keyboardElvesIsOpen的值不为1时关闭键盘精灵功能
            mm.setPreference("mf_system_data", "keyboardElvesState", "0");
        }

    }

    @Override
    public void onRefreshUI() {
        initGrid();
        // The background is reapplied only while the home_bg_update_status dimen is 0.
        int home_bg_update_status = KFMinister.getInt(mm, "home_bg_update_status", "dimen");
        if (home_bg_update_status == 0){
            setBackgroundResource(KFMinister.setBackground(mm));
        }
        // The user setting defaults to 1, so the marquee refresh opens only when the user stored 0
        // and the horseRaceLamp_open_status dimen is 1; every other combination closes it.
        int user_key_set_horse_race_lamp = (Integer)mm.getPreference("mf_user_data","user_key_set_horse_race_lamp", 1);
        Log.d("Zixun.Pmd", String.format("KHomeView.onRefreshUI()=>user_key_set_horse_race_lamp：[%s]",
                user_key_set_horse_race_lamp));
        if(user_key_set_horse_race_lamp == 0 && Integer.valueOf(mm.getRes().getInteger(mm.getResIdentifier(
                "horseRaceLamp_open_status",
                "dimen"))) == 1)
        {
            Log.d("Zixun.Pmd", "KHomeView.onRefreshUI()=>跑马灯，开启界面刷新");
            mm.openHorseRaceLampRefreshUI(mm);
        }else{
            Log.d("Zixun.Pmd", "KHomeView.onRefreshUI()=>跑马灯，关闭界面刷新");
            mm.closeHorseRaceLampRefreshUI(mm);
        }

    }

    @Override
    public KFMinister.KToken getToken() {
        return mToken;
    }

    /**
     * Picks columns from the display shape: 800x480 gives 5 columns, 480x800 gives 3, and a square
     * display also gives 3 because the test is strictly greater.
     */
    private void initGrid() {
        int w = mm.getKDisplay().getWidth(); // 宽

        int h = mm.getKDisplay().getHeight();// 高

        // 横屏5列，竖屏3列
        this.setNumColumns(w > h ? 5 : 3);

        this.invalidate();

        // Pointing left and right focus at the grid itself keeps directional focus inside the grid
        // at its edges.
        this.setNextFocusLeftId(this.getId());
        this.setNextFocusRightId(this.getId());

    }

    /**
     * Dispatches on event ID; IDs not listed here are ignored.
     */
    @Override
    public void onHandleEvent(int eventID, Bundle data) {

        // Event 15 closes the minister, drops the cached cpList and logs out, in that order.
        if (15 == eventID) {
            mm.onClose();
            Sys.cpList = null;
            Sys.loginOut();
        } else if (eventID == 203)
            mm.closeOrNo();
        else if (eventID == 201)
            mm.showDialog(3);
        else if (eventID == 202)//首页应用升级
        {
            // Builds the update check: register with the minister, set request ID 11 so
            // onHandleData recognizes the reply, add the five fields, pack and send in the
            // background, then show a progress dialog.
            final String APPTYPE = mm.getRes().getString(mm.getResIdentifier("config_apptype", "string"));
            Request.requestRegister(mm, 16);
            Request.setRequestID(11);
            Request.addArray(new String[]{Sys.client_ver, "", Sys.client_type,
                    Sys.cpid, APPTYPE}, 2, false);
            Request.packGZIP((short) 3, (short) 11);
            Request.startNetWorkBg();
            mm.showProgressDialog("正在请求更新信息...");
            Log.d("Login.First", String.format("手动升级，appType:%s,appVer:%s", APPTYPE, Sys.client_ver));
        } else if (eventID == 17) {
            // Opens the URL saved from the last update reply; it is null if no reply has reported
            // a newer version.
            Req.browseWebPage(mUpdateURL, mm);
        } else if (eventID == 23) {
            Sys.loginOut();
            if (mm.nowPageisTradePage()) {
                mm.home();
            } else {
                // 交易置灰
                Sys.setTradeFalseLogo2(mm);
            }

        } else if (eventID == 26)
        {
            mm.close();
        } else if (eventID == 25)
        {
            // 根据访问权限决定后续操作
            int p = Sys.checkAccessPermission();
            // Permission 1 shows progress and requests info, 2 opens trade login with go=41, and 3
            // opens the recharge page when logged in or trade login with go=42 otherwise; any
            // other value does nothing.
            switch (p) {
                case 1:
                    mm.showProgressDialog("正在请求信息中......请稍候");
                    KDSRequest.reqZZBInfo(mm, "0", "0");
                    break;
                case 2:
                    Bundle extras1 = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
                    extras1.putInt("go", 41);
                    mm.send(extras1);
                    break;
                case 3:
                    if (Sys.isLogined) {
                        // 提起充值股对话框
                        mm.send(mm.getResIdentifier("class_chongzhi", "string"));
                    } else// 需手动输入账号
                    {
                        Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
                        extras.putInt("go", 42);
                        mm.send(extras);
                    }
                    break;


            }
        }
    }

    /**
     * Maps the tapped position to a mode ID through MainMenuEventIDs, so that array needs at least
     * as many entries as ImgNames or tapping a later cell throws ArrayIndexOutOfBoundsException.
     * Unknown mode IDs fall to a not-yet-available dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KFMinister mm = (KFMinister) mKMinister;

        String titleStr = "";

        int[] ids;
        ids = mm.getRes().getIntArray(
                mm.getResIdentifier("MainMenuEventIDs", "array"));

        int modeID;
        modeID = ids[position];

        Log.i("&&&&&&&", String.format("modeId:%s", modeID));
        int p;
        Bundle b;

        switch (modeID) {
            case 0:
                KTool.moduleSwitch(114, null, null, mm);
                break;
            case 1:
                KTool.moduleSwitch(113, null, null, mm);
                break;
            case 2:
                KTool.moduleSwitch(140, null, null, mm);
                break;
            case 3:
                // The trade list opens only after trade login; otherwise the login page is shown.
                if (Sys.getTradeLoginStatus()) {
                    int id_title_trade = mm.getResIdentifier("title_trade", "string");
                    titleStr = mm.getRes().getString(id_title_trade);
                    KTool.showList(titleStr, null, null, null, null, 5, mm);
                } else// 登陆
                    mm.send(mm.getResIdentifier("class_trd_login",
                            "string"));
                break;
            case 4:
                // 根据访问权限判断是否可以进入

                p = Sys.checkAccessPermission();

                // Permissions 1 to 3 only show a prompt. The dialogs for 2 and 3 carry event IDs
                // 25 and 26, both handled in onHandleEvent, while 1 carries 19 and 20, which are
                // not handled here. Only permission 0 opens the viewpoint list.
                if (p == 1)
                    mm.showYesNoDialog("温馨提示", Sys.promptInfo, "确定",
                            "取消", 19, 20);
                else if (p == 2)
                    mm.showYesNoDialog("温馨提示",
                            mm.getRes().getString(mm.getResIdentifier("txt_nobind_notes", "string")),
                            "确定", "取消", 25,
                            26);
                else if (p == 3)
                    mm.showYesNoDialog("温馨提示",
                            mm.getRes().getString(mm.getResIdentifier("txt_nomoney_notes", "string")),
                            "确定", "取消", 25,
                            26);
                if (p == 0) {
                    int id_title_viewpoint = mm.getResIdentifier("title_viewpoint", "string");
                    titleStr = mm.getRes().getString(id_title_viewpoint);
                    KTool.showList(titleStr, null, null, null, null, 4, mm);
                }

                break;
            case 5:
                if (Sys.getTradeLoginStatus()) {
                    int id_title_fund = mm.getResIdentifier("title_fund", "string");
                    titleStr = mm.getRes().getString(id_title_fund);
                    KTool.showList(titleStr, null, null, null, null, 6, mm);
                } else// 登陆
                {
                    // The go extra tells the login page which entry was requested: 3 here, 4 for
                    // the transfer entry.
                    b = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
                    b.putInt("go", 3);
                    mm.send(b);
                }
                break;
            case 6:
                // 设置
                mm.send(mm.getResIdentifier("class_setting", "string"));
                break;
            case 7:
            case 35://7和35都对应更多服务
                int id_title_service = mm.getResIdentifier("title_service", "string");
                titleStr = mm.getRes().getString(id_title_service);
                KTool.showList(titleStr, null, null, null, null, 35, mm);
                break;
            case 8:
                // 帮助
                int id_title_help = mm.getResIdentifier("title_help", "string");
                titleStr = mm.getRes().getString(id_title_help);
                KTool.showList(titleStr, null, null, null, null, 0, mm);
                break;
            case 9:
                mm.close();
                break;
            case 10:
                if (Sys.getTradeLoginStatus()) {
                    int id_title_transfer = mm.getResIdentifier("title_transfer", "string");
                    titleStr = mm.getRes().getString(id_title_transfer);
                    KTool.showList(titleStr, null, null, null, null, 8, mm);
                } else// 登陆
                {
                    b = mm.getDefaultExtras(mm.getResIdentifier(
                            "class_trd_login", "string"));
                    b.putInt("go", 4);
                    mm.send(b);
                }
                break;
            case 11:
                String browse_webpage_url = mm.getRes().getString(mm.getResIdentifier("browse_webpage_url", "string"));
                Req.browseWebPage(browse_webpage_url,
                        mm);
                break;
            case 12:
                int id_title_info = mm.getResIdentifier("title_info", "string");
                titleStr = mm.getRes().getString(id_title_info);
                KTool.showList(titleStr, null, null, null, null, 22, mm);
                break;
            case 13:
                String title_qqzs = mm.getRes().getString(mm.getResIdentifier("title_qqzs", "string"));
                KTool.showList(title_qqzs, null, null, null, null, 11, mm);
                break;
            case 14:
                String title_ggqh = mm.getRes().getString(mm.getResIdentifier("title_ggqh", "string"));
                KTool.showList(title_ggqh, null, null, null, null, 13, mm);
                break;
            case 15:
                mm.send(mm.getRes().getString(mm.getResIdentifier("class_iactLogin", "string")));
                break;
            case 16:
                KTool.moduleSwitch(157, null, null, mm);
                break;
            case 17://期权商城
                String title_qqsc = mm.getRes().getString(mm.getResIdentifier("title_qqsc", "string"));
                KTool.showList(title_qqsc, null, null, null, null, 14, mm);
                break;
            case 18://上证报
                String title_szbz = mm.getRes().getString(mm.getResIdentifier("title_szbz", "string"));
                KTool.showList(title_szbz, null, null, null, null, 15, mm);
                break;
            case 25:
                // Clears the saved menu command and resource types before the new list opens.
                mm.setPreference("mf_user_data", "nzxxx_menuCMDID", "");
                mm.setPreference("mf_user_data", "nzxxx_resTypes", "");
                Boolean bRem = (Boolean) mm.getPreference("mf_system_data", "KeyRemember", 0);
                // The cached phone ID is recomputed when it is empty or remember is off. It
                // becomes Sys.phoneID only when remember is on and phoneID is neither empty nor
                // "0"; otherwise it is "", so phoneID "0" with remember on gives "".
                if (StringUtils.isEmpty(Sys.zxPhoneID) || !bRem) {
                    Sys.zxPhoneID = (!Sys.phoneID.equals("0") && !StringUtils.isEmpty(Sys.phoneID))
                            && bRem ? Sys.phoneID : "";
                }
                // Likewise the trade account is copied only when remember is on and trade login is
                // not active; otherwise it is cleared.
                if (StringUtils.isEmpty(Sys.zxTradeAccount) || !bRem) {
                    Sys.zxTradeAccount = !Sys.getTradeLoginStatus()
                            && bRem ? Sys.tradeAccount : "";
                }

                Log.e("::::Sys.zxPhoneID,Sys.zxTradeAccount", String.format(":::[%s]:::[%s]", Sys.zxPhoneID, Sys.zxTradeAccount));
                int id_title_viewpoint = mm.getResIdentifier("title_viewpoint", "string");
                titleStr = mm.getRes().getString(id_title_viewpoint);
                KTool.showNewList(titleStr, null, null, null, null, null, null, 25, mm);
                break;
            default:
                mm.showDialog("该功能尚未开放，敬请关注！");
                break;
        }
    }


    @Override
    public Dialog onCreateUserDialog(int dialogId) {
        return null;
    }

    @Override
    public void onHandleData(RequestInfo info) {
        Response response = new Response(info.revData);

        if (info.requestID == 11) {
            StringBuffer updateMsg = new StringBuffer();

            String[] updateInfo = new String[3];

            // Reply layout for request 11: a flag byte, then the latest version, the address
            // stored in mUpdateURL, and a Unicode text appended to the dialog, read in that order.
            byte forceUpdate = response.getByte();
            for (int i = 0; i < 3; i++) {
                if (i == 2)
                    updateInfo[i] = response.getUnicodeString();
                else
                    updateInfo[i] = response.getString();
            }

            // An empty version string means no update; the dialog then shows the about_txt_version
            // text, and mUpdateURL keeps its previous value.
            if (updateInfo[0].length() > 0) {
                updateMsg.append("您目前的版本号是：").append(Sys.client_ver).append(",最新版本：")
                        .append(updateInfo[0]);
                if (forceUpdate == 0)// 判断是否强制更新程序 0：强制更新
                    updateMsg.append(",只有升级到新版本才能正常使用! \n");
                else
                    updateMsg.append(",确定升级吗? \n");
                updateMsg.append(updateInfo[2]);
                mUpdateURL = updateInfo[1];
            } else {
                String ver = mm.getRes().getString(mm.getResIdentifier("about_txt_version", "string"));
                updateMsg.append("您目前的版本是最新的：").append(ver);

            }


            // Both outcomes show the same dialog with event IDs 17 and 18; event 17 opens
            // mUpdateURL in onHandleEvent.
            mm.showYesNoDialog("icon", "软件升级", updateMsg.toString(),
                    "确定", "取消", 17, 18);
        } else if (777 == info.requestID) {
            // Only the first 777 reply per view instance is parsed; later ones only raise the
            // counter.
            filterCountHandleData++;
            Log.i(":::::filterCountHandleData", String.format(":::::[%s]", filterCountHandleData));
            if (filterCountHandleData == 1) {//加一层过滤，确保只解析、处理一次777业务
                KeyboardElves.parserKeyboardEntrance(info.revData, mm);// 解析键盘精灵入口参数

            }

        } else if (15 == info.requestID) {
            // result[1] becomes the body text, and Sys.hasDingzhiStockService() selects "1" or "0"
            // for the flag argument.
            String[] result = KDSResponse.handleZZBInfo(info);
            KTool.showSmInfo(mm.getRes().getString(mm.getResIdentifier("txt_title_zzbdt", "string")), null, null,
                    result[1], Sys.hasDingzhiStockService() ? "1" : "0", 33, false, mm);
        }


    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /**
     * Inflates menu_main through the activity returned by pleaseKing and returns true so the menu
     * is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = mm.pleaseKing().getMenuInflater();
        inflater.inflate(mm.getResIdentifier("menu_main", "menu"), menu);

        return true;
    }

    @Override
    public String getStkCode() {
        return null;
    }


    /**
     * 主页图片适配器
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * Drawable IDs resolved once in ImgNames order, so cell N shows the Nth named image.
         */
        private Integer[] mThumbIds;

        public ImageAdapter() {
            final int ids_ImgNames = mm.getResIdentifier("ImgNames",
                    "array");
            String[] imgs = mm.getRes().getStringArray(ids_ImgNames);
            mThumbIds = new Integer[imgs.length];
            String img;// 图片名字
            for (int i = 0; i < imgs.length; i++) {
                img = imgs[i];
                mThumbIds[i] = mm.getResIdentifier(img, "drawable");
            }
        }

        public int getCount() {
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            // Cells are identified only by position; no data object backs them.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New image views get 18-pixel padding and center-crop scaling; recycled views already
            // carry these settings, so only the image is swapped.
            if (convertView == null) { // if it's not recycled, initialize
                // some attributes
                imageView = new ImageView(mKContext);
                imageView.setLayoutParams(new GridView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(18, 18, 18, 18);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(mThumbIds[position]);
            return imageView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // 过滤重复调用，只有第一次有效
    private int filterCount = 0;

    /**
     * Separate counter for 777 replies, so the keyboard-elves parse in onHandleData runs once per
     * instance, independent of the open call counted by filterCount.
     */
    private int filterCountHandleData = 0;


}
