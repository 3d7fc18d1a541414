/*
 * Runs one screen of the app for a King activity. kingDispatch reads a class name and a numeric
 * screen id from the launching Intent, then either reuses the page registered under that id or
 * builds a new one by reflection. kOnCreate binds the Empress and IactSysService services,
 * installs the page's view and title bar, and records the page in a static table that home, exit
 * and removeTheSame walk to finish other screens. The send overloads open screens through KING.GO
 * Intents, and KingHandler turns service and network messages into progress, heartbeat, data and
 * error handling. Most choices branch on the module id in the high 16 bits of the page's UI type.
 */
package mf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import iact.IactMgr;
import iact.IactProtocolMgr;
import iact.IactServices;
import iact.IactSysService;
import iact.IactViewListener;
import iact.bean.SendResInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import mf.cradle.Empress;
import mf.cradle.King;
import mf.cradle.PoleMessenger;
import mf.tools.MFDynTool;
import mf.tools.apn.APNEngine;

import network.Request;
import network.RequestInfo;

import network_tools.ConnectionBroadcastReceiver;

import system.Sys;

import util.DateUtils;
import util.StringUtils;

import widgets.KMarqueeTextView;

public class KFMinister {

	/**
	 * Epoch milliseconds at which a network request started; KingHandler subtracts it from the
	 * reply time when the showNetConnectionDebugTime resource is "1".
	 */
	public static long netStartTime = 0;
	/**
	 * API level, -1 until the first kingDispatch reads it once through MFDynTool; initTitle sets
	 * marquee options only when it is at least 3.
	 */
	public static int sdk_level = -1;
	/**
	 * Minister most recently built by kingDispatch, assigned before its page is created.
	 */
	public static KFMinister mMM;
	/**
	 * Page of the minister whose setWorker ran last; setBackground reads its module id rather than
	 * the module id of the minister passed to it.
	 */
	public static IKingHandler mWorkers;
	/**
	 * Minister of the screen most recently resumed (set in konResume); nowPageisTradePage checks
	 * this one, not the instance it is called on.
	 */
	private static KFMinister nowMM;
	/**
	 * Frame size captured by send() just before leaving a screen, so the next screen reads the
	 * size of the screen that opened it.
	 */
	private static int frameWidth;
	private static int frameHeight;
	/**
	 * Pages by screen id, shared by every minister: kOnCreate adds entries, kFinish removes them,
	 * and kingDispatch reuses a page when an Intent carries an id that is still registered.
	 */
	private static Hashtable<Integer, IKingHandler> hashWorkers = new Hashtable<Integer, IKingHandler>();
	/**
	 * Last screen id handed out by getPeopleID; the first call returns 2, and onHonePage rewinds
	 * it to the home screen's id.
	 */
	private static int peopleID = 1;
	/**
	 * Screen id of the page marked as home, -1 until onHonePage runs; home() keeps only this page
	 * open.
	 */
	private static int homePeopleID = -1;
	/**
	 * Sum of the widths of the non-GONE title-bar buttons, measured in send() before navigating;
	 * setTitle(String) subtracts it plus 50 from the display width.
	 */
	private static int wedgits_width;
	/**
	 * Told to update when an iact heartbeat response is handled; while it is null, iact heartbeat
	 * errors are shown as a message instead.
	 */
	private static IactViewListener iactViewListener = null;
	/**
	 * Action set by getDefaultIntent; revKToken takes the task bundle from the extras of such an
	 * Intent and treats any other action as a start without a target, using the default class.
	 */
	private static final String KING_ACTION = "KING.GO";

	/**
	 * Class names of trade pages, filled once per process by initTradeClassName and kept across
	 * all ministers.
	 */
	private static String[] tradeClassName = null;
	public static final int[][] HS_marketID = { { 3, 2, 2, 1, 1, 2, 1, 2, 1, 3 }, new int[0], new int[0], { 32 },
			{ 17, 18, 20, 24 } };

	/**
	 * Instantiates the page class named by the task's miName through its public constructor that
	 * takes a KToken. Any Exception (class not found, no such constructor, a constructor that
	 * throws) is caught, reported through the token's minister with the class name and exception,
	 * and turned into a null result, which kingDispatch answers by finishing the activity.
	 */
	public static Object newKingClass(KToken token) {
		Object view = null;
		String className = token.task.getString("miName");
		Log.i("Loading view", String.format("view::(%s)", className));
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName(className);
			@SuppressWarnings("unchecked")
			Constructor constructor = c
					.getConstructor(new Class[] { KToken.class });
			view = constructor.newInstance(new Object[] { token });
		} catch (Exception e) {
			view = null;
			StringBuffer sb = new StringBuffer();
			sb.append("Loading Fail!  \n");
			sb.append("Class name:[" + className);
			sb.append("]\n");
			sb.append(e.getClass().toString()).append("\n");
			sb.append(e.getMessage());
			token.exe.showMessage(sb.toString());
			Log.e("Loading Fail!!!", sb.toString());
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Builds the token for a new screen. A KING.GO Intent supplies its extras as the task
	 * unchanged; any other action gets a fresh bundle whose miName is the stored default class.
	 * That fallback bundle carries no people_id, so kingDispatch reads 0 for it.
	 */
	public static KToken revKToken(KFMinister exer, Intent order) {
		Bundle dp = null;
		String action = order.getAction();
		if (KING_ACTION.equals(action)) {
			dp = order.getExtras();
		} else {
			dp = new Bundle();
			String loginClass = exer.getDefaultClass();
			// An empty stored name means no default has been saved, so the name comes from the
			// class_login string resource instead.
			if ("".equals(loginClass)) {
			    int id = exer.getResIdentifier("class_login","string");
				Log.i("Login.First", String.format("\u542f\u52a8\u7c7bid:[%s]", id));
				loginClass = exer.getRes().getString(id);
				// Only a non-empty resource value is persisted as the default, so an empty one is
				// looked up again on the next start.
				if (loginClass != null && !"".equals(loginClass)) {
					exer.setDefaultClass(loginClass);
				}
			}
			Log.i("Login.First", String.format("\u542f\u52a8\u7c7b:[%s]", loginClass));
			dp.putString("miName", loginClass);
		}
		KToken token = new KToken(exer, dp);
		return token;
	}

	/**
	 * Pre-increments the shared counter to hand out the next screen id. If the increment overflows
	 * past Integer.MAX_VALUE to a negative value the counter restarts at 5, keeping ids positive:
	 * 2147483647 + 1 wraps to -2147483648, and 5 is returned instead.
	 */
	private static int getPeopleID() {
		peopleID++;
		if (peopleID < 0) {
			peopleID = 5;
		}
		Log.i("getPeopleID::::", String.format("peopleID =::(%s)", peopleID));
		return peopleID;
	}

	/**
	 * Entry point called by King with its launching Intent: reads the API level once, sets up the
	 * APN engine, creates the minister and publishes it as mMM before the page exists. A page
	 * already registered under the Intent's people_id is reused and refreshed with the new token
	 * instead of being rebuilt. When reflection fails the King is finished and null is returned,
	 * so callers must check the result before using it.
	 */
	public static KFMinister kingDispatch(King king, Intent go) {
		if (sdk_level == -1) {
			sdk_level = MFDynTool.getAPI_Level();
		}
		APNEngine.buildAPNEngine(king.getBaseContext());
		KFMinister km = new KFMinister(king);
		mMM = km;
		KToken token = KFMinister.revKToken(km, go);
		km.mPeopleID = token.task.getInt("people_id");
		IKingHandler worker = hashWorkers.get(km.mPeopleID);
		if (worker == null) {
			worker = (IKingHandler) newKingClass(token);
		} else {
			Log.i("worker::::", String.format("worker::(%s)", worker.getClass()
					.getName()));
			// The reused page still holds its previous token here, so this stops the progress bar
			// of the minister it was last shown with before refresh receives the new token.
			worker.getToken().exe.stopProgress();
			worker.refresh(token);
		}
		if (worker == null) {
			king.finish();
			km = null;
		} else {
			km.setWorker(worker);
		}
		return km;
	}

	public static IKingHandler getWorkers() {
		return mWorkers;
	}

	public static void setWorkers(IKingHandler workers) {
		mWorkers = workers;
	}

	public static void setIactViewListener(IactViewListener iactViewListener) {
		KFMinister.iactViewListener = iactViewListener;
	}

	King mKing;
	ProgressBar mKingProgress;
	LinearLayout mKingTitleFrame;
	KMarqueeTextView mKingTitle;
	ImageButton mKingLogo;
	ImageButton mKingFaster;
	ImageButton mKingBack;
	private ImageButton mKingIact;
	private ImageButton mKingTrade;
	ViewGroup mFrame;
	IKingHandler mWorker;
	/**
	 * Connection to IactSysService; on connect it stores iactMsr, which the iact heartbeat
	 * commands need.
	 */
	private ServiceConnection iactConnection = new IactConntection();
	ContextMenu mContextMenu;
	Menu mOptionsMenu;
	/**
	 * Self-reposting animation step for the title progress bar, posted by startProgress; it stops
	 * reposting once isRunning is false.
	 */
	ProgressRunnable mProgressRunning = new ProgressRunnable();
	/**
	 * True while the progress animation runs; stopProgress clears it, which ends the
	 * ProgressRunnable chain on its next pass.
	 */
	boolean isRunning;
	/**
	 * Screen id taken from the Intent's people_id; the key of this page in hashWorkers.
	 */
	int mPeopleID;
	long mStartTime;
	/**
	 * Empress heartbeats reach the page only while this is true; reStartAutoRefresh remembers that
	 * a dialog paused it, so onHidedDialog can resume it.
	 */
	boolean isAutoRefresh;
	boolean reStartAutoRefresh;
	/**
	 * Set while one of this screen's dialogs is up; onCallBackEventHandle clears it on the next
	 * dialog event, and the server-error branch reads it to see whether the page raised its own
	 * dialog.
	 */
	boolean isShowDialog;
	/**
	 * When set, the next Back press only leaves the blocked state and restores focus instead of
	 * navigating; root modules clear it first.
	 */
	boolean isBlock;
	/**
	 * Read from the iact_support resource in initTitle; false hides the iact button and skips the
	 * iact logo and heartbeat steps guarded by it.
	 */
	private boolean isIactSupport;
	/**
	 * Messenger to IactSysService, null until IactConntection connects.
	 */
	private PoleMessenger iactMsr;
	/**
	 * Wraps this screen's KingHandler; focus passes it to Empress and exit sends it with
	 * MSG_ON_CLOSE.
	 */
	final PoleMessenger mMessenger = new PoleMessenger(new KingHandler(this));
	/**
	 * Messenger to the Empress service, null until KConnection connects and set back to null by
	 * exit.
	 */
	private PoleMessenger mEmpress;
	/**
	 * setEmpress forwards this to Empress when it is already set at connection time; setting it
	 * afterwards does not forward it.
	 */
	private PoleMessenger mNetMessenger;

	/**
	 * Message code shared by the blink thread and its Handler.
	 */
	private final int my_key = 0x1234;
	private Handler myIactImgHandler;
	/**
	 * Keeps the blink thread looping; setIactLogo and kFinalize set it false so the loop ends at
	 * its next check.
	 */
	private boolean mIactImgBool = false;
	private Thread mIactImgThread;
	private String resName;
	/**
	 * Blink counter: even values show the new-message icon, odd values the online icon.
	 */
	private int iact_blinking_loop_record;
	
	
    private LinearLayout.LayoutParams lp_horseRaceLamp; 
	private TextView king_horseRaceLamp_text; 
	private LinearLayout centerBar_horseRaceLamp;
	private LinearLayout linearLayout_horseRaceLamp;
	KMarqueeTextView king_title;

	/**
	 * One listener for the five title-bar buttons, dispatching on the clicked view's id; every
	 * branch needs mWorker and the buttons set, so it works only after initTitle.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
			if (id == mKingLogo.getId()) {
				pleaseKing().openOptionsMenu();
			} else if (id == mKingFaster.getId()) {
				showDialog(6);
			} else if (id == mKingBack.getId()) {
				goBack();
			} else if (id == mKingIact.getId()) {
				// An even click count opens the iact login page; an odd one refreshes the logo,
				// resets the count and closes this screen. The count lives in K; this listener
				// only resets it.
				if (K.IactLogoClickCount % 2 == 0) {
					send(getRes().getString(getResIdentifier("class_iactLogin", "string")));
				} else {
					setIactLogo();
					K.IactLogoClickCount = 0;
					close();
				}
			} else if (id == mKingTrade.getId()) {
				// When trade is already logged in, a yes/no dialog sends event 23 or 24; otherwise
				// the trade login page opens with go=12 in its extras.
				if (Sys.getTradeLoginStatus()) {
					showYesNoDialog("\u6e29\u99a8\u63d0\u793a",
							"\u60a8\u5df2\u7ecf\u6210\u529f\u767b\u5f55\u4ea4\u6613\uff0c\u8bf7\u95ee\u662f\u5426\u8981\u9000\u51fa\u4ea4\u6613\uff1f",
							"\u786e\u5b9a", "\u53d6\u6d88", 23, 24);
				} else {
					Log.e(":::module_id -mKingTrade",
							String.format(":::[%s]-[%s]-[%s]-[%s]", module_id != 1, module_id != 2,
									module_id != 1 && module_id != 2, module_id != 1));
					Bundle extras = getDefaultExtras(getResIdentifier("class_trd_login", "string"));
					extras.putInt("go", 12);
					send(extras);
				}
			}
		}
	};

	/**
	 * Private, so kingDispatch is the only way a minister is created, one per King activity.
	 */
	private KFMinister(King king) {
		mKing = king;
	}

	/**
	 * Also publishes the page as the static mWorkers, which setBackground reads.
	 */
	public void setWorker(IKingHandler worker) {
		mWorker = worker;
		setWorkers(mWorker);
	}

	/**
	 * Each tradeClassID entry names a string resource that holds a class name; the resolved names
	 * are cached statically, so a later resource change is not seen within the same process.
	 */
	private void initTradeClassName() {
		if (tradeClassName == null) {
			String[] tradeClassID = getRes().getStringArray(getResIdentifier("tradeClassID", "array"));
			tradeClassName = new String[tradeClassID.length];
			for (int index = 0; index < tradeClassName.length; index++) {
				tradeClassName[index] = getStringFromStringRes(tradeClassID[index]);
			}
		}
	}

	/**
	 * Requires initTradeClassName to have run; names are compared exactly.
	 */
	private boolean classInTradeClass(String classname) {
		for (String name : tradeClassName) {
			if (name.equals(classname)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether the foreground screen (nowMM, not this instance) is a trade page: its page
	 * class is in the trade list, or it is the class_list page in module 20, 61, 39, 38, 30 or 40.
	 * For example a class_list page in module 39 counts as trade, while the same page in module 5
	 * does not.
	 */
	public boolean nowPageisTradePage() {
		boolean isTradePage = true;
		initTradeClassName();
		String classname = nowMM.mWorker.getClass().getName();
		if (!classInTradeClass(classname)) {
			if (classname.equals(getStringFromStringRes("class_list"))) {
				int module_id = (nowMM.mWorker.getUIType() & 0xFFFF0000) >> 16;
				Log.i("******************", String.format("%s,%s", module_id, (short) 20));
				if (module_id != 20 && module_id != 61 && module_id != 39 && module_id != 38 && module_id != 30
						&& module_id != 40) {
					isTradePage = false;
				}
			} else {
				isTradePage = false;
			}
		}
		return isTradePage;
	}

	private String getStringFromStringRes(String name) {
		return getRes().getString(getResIdentifier(name, "string"));
	}

	/**
	 * Binds the title-bar views and sets them up for the page's module; kOnCreate calls it after
	 * setContentView, since every lookup goes through the activity's view tree and the page's UI
	 * type.
	 */
	private void initTitle() {
		int id_king_title_layout = getResIdentifier("king_title_layout", "id");
		int logo_id = getResIdentifier("king_logo", "id");
		int title_id = getResIdentifier("king_title", "id");
		int faster_id = getResIdentifier("king_btn_faster", "id");
		int back_id = getResIdentifier("king_btn_back", "id");
		int progress_id = getResIdentifier("king_progress", "id");
		int iact_id = getResIdentifier("king_btn_iact", "id");
		int trade_id = getResIdentifier("king_btn_trade", "id");
		mKingTitleFrame = (LinearLayout) findWidget(id_king_title_layout);
		king_title = (KMarqueeTextView) findWidget(title_id);
		mKingLogo = (ImageButton) findWidget(logo_id);
		mKingFaster = (ImageButton) findWidget(faster_id);
		mKingBack = (ImageButton) findWidget(back_id);
		mKingIact = (ImageButton) findWidget(iact_id);
		mKingTrade = (ImageButton) findWidget(trade_id);
		mKingTitle = (KMarqueeTextView) findWidget(title_id);
		initHorseRaceLamp();
		int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
		// Module 3 limits the title to 90 pixels.
		if (module_id == 3) {
			king_title.setMaxWidth(90);
		}
		if (sdk_level >= 3) {
			// marquee options are set reflectively for older API levels
			Method mtd_Ellipsize = MFDynTool.getMethod(mKingTitle, "setEllipsize", TextUtils.TruncateAt.class);
			if (mtd_Ellipsize != null) {
				MFDynTool.invoke(mtd_Ellipsize, mKingTitle, Enum.valueOf(TextUtils.TruncateAt.class, "MARQUEE"));
			}
			Method mtd_setMarqueeRepeatLimit = MFDynTool.getMethod(mKingTitle, "setMarqueeRepeatLimit", int.class);
			if (mtd_setMarqueeRepeatLimit != null) {
				MFDynTool.invoke(mtd_setMarqueeRepeatLimit, mKingTitle, -1);
			}
		}
		mKingProgress = (ProgressBar) findWidget(progress_id);
		mKingLogo.setOnClickListener(mClick);
		mKingFaster.setOnClickListener(mClick);
		mKingBack.setOnClickListener(mClick);
		mKingIact.setOnClickListener(mClick);
		mKingTrade.setOnClickListener(mClick);
		// The flag is an integer resource stored under the dimen type name; any non-zero value
		// enables iact.
		int iact_support = getRes().getInteger(getResIdentifier("iact_support", "dimen"));
		isIactSupport = iact_support != 0;
		if (!isIactSupport) {
			mKingIact.setEnabled(false);
			mKingIact.setVisibility(View.GONE);
		}
		loginTradeStatusIcon(mKingTrade);
		// Modules 1, 2, 17 and 49–56 make the four buttons INVISIBLE, which hides them but keeps
		// their layout space; every other module makes them VISIBLE. This runs after the iact
		// check, so it sets the iact button's visibility again.
		int module_ids = (mWorker.getUIType() & 0xFFFF0000) >> 16;
		if (module_ids != 1 && module_ids != 2 && module_ids != 17 && module_ids != 49 && module_ids != 50
				&& module_ids != 51 && module_ids != 52 && module_ids != 53 && module_ids != 54 && module_ids != 55
				&& module_ids != 56) {
			mKingBack.setVisibility(View.VISIBLE);
			mKingIact.setVisibility(View.VISIBLE);
			mKingTrade.setVisibility(View.VISIBLE);
			mKingFaster.setVisibility(View.VISIBLE);
		} else {
			mKingBack.setVisibility(View.INVISIBLE);
			mKingIact.setVisibility(View.INVISIBLE);
			mKingTrade.setVisibility(View.INVISIBLE);
			mKingFaster.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Chooses the trade button background from the trade login state and, when the
	 * user_info_status resource is non-zero, from the customer level in K.KHJB: 100, 101 and 102
	 * each have their own online icon, and 103, -1 and an empty level share one. With
	 * user_info_status 0 only the plain online and offline icons are used.
	 */
	public void loginTradeStatusIcon(ImageButton mImageButton) {
		int user_info_status = getRes().getInteger(getResIdentifier("user_info_status", "dimen"));
		String drawable_tradeIcon = "";
		if (!Sys.getTradeLoginStatus()) {
			if (user_info_status == 0) {
				drawable_tradeIcon = "trade_logo_offline";
			} else {
				drawable_tradeIcon = "tradelogo_offline_zero";
			}
		} else if (user_info_status == 0) {
			drawable_tradeIcon = "trade_logo_online";
		} else if (K.KHJB.equalsIgnoreCase("101")) {
			drawable_tradeIcon = "tradelogo_online_one";
		} else if (K.KHJB.equalsIgnoreCase("102")) {
			drawable_tradeIcon = "tradelogo_online_two";
		} else if (K.KHJB.equalsIgnoreCase("100")) {
			drawable_tradeIcon = "tradelogo_online_vip";
		} else if (K.KHJB.equalsIgnoreCase("103") || K.KHJB.equalsIgnoreCase("-1") || StringUtils.isEmpty(K.KHJB)) {
			drawable_tradeIcon = "tradelogo_online_three";
		}
		mImageButton.setBackgroundDrawable(getRes().getDrawable(getResIdentifier(drawable_tradeIcon, "drawable")));
		mImageButton.invalidate();
	}

	/**
	 * Sets up the scrolling notice bar only when the horseRaceLamp_open_status resource is
	 * non-zero and the stored user setting in mf_user_data is 0. The bar spans the full display
	 * width and is 28 pixels high on ordinary modules; on the modules listed below its height is 0
	 * and it is hidden, so it takes no space.
	 */
	private void initHorseRaceLamp() {
		int horseRaceLamp_open_status = getRes().getInteger(getResIdentifier("horseRaceLamp_open_status", "dimen"));
		if (horseRaceLamp_open_status != 0) {
			int user_key_set_horse_race_lamp = (Integer) getPreference("mf_user_data", "user_key_set_horse_race_lamp",
					1);
			if (user_key_set_horse_race_lamp == 0) {
				linearLayout_horseRaceLamp = (LinearLayout) findWidget(getResIdentifier("linearLayout_horseRaceLamp",
						"id"));
				centerBar_horseRaceLamp = (LinearLayout) linearLayout_horseRaceLamp.findViewById(getResIdentifier(
						"centerBar_horseRaceLamp", "id"));
				king_horseRaceLamp_text = (TextView) centerBar_horseRaceLamp.findViewById(getResIdentifier(
						"king_horseRaceLamp_text", "id"));
				horseRaceLampText(this);
				lp_horseRaceLamp = (LinearLayout.LayoutParams) linearLayout_horseRaceLamp.getLayoutParams();
				lp_horseRaceLamp.width = getKDisplay().getWidth();
				int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
				int lhrl_isShow;
				if (module_id != 1 && module_id != 2 && module_id != 17 && module_id != 49 && module_id != 50
						&& module_id != 51 && module_id != 52 && module_id != 53 && module_id != 54 && module_id != 55
						&& module_id != 56 && module_id != 12 && module_id != 41 && module_id != 42 && module_id != 13
						&& module_id != 43 && module_id != 44 && module_id != 15 && module_id != 45 && module_id != 46
						&& module_id != 14 && module_id != 47 && module_id != 48 && module_id != 16 && module_id != 20
						&& module_id != 40 && module_id != 39 && module_id != 38 && module_id != 61) {
					king_horseRaceLamp_text.setSelected(true);
					king_horseRaceLamp_text.setTextColor(-1);
					lp_horseRaceLamp.height = 28;
					lhrl_isShow = View.VISIBLE;
				} else {
					lp_horseRaceLamp.height = 0;
					lhrl_isShow = View.INVISIBLE;
				}
				linearLayout_horseRaceLamp.setLayoutParams(lp_horseRaceLamp);
				linearLayout_horseRaceLamp.setVisibility(lhrl_isShow);
			}
		}
	}

	/**
	 * Collapses the notice bar to zero height and hides it; views are looked up through kfm, so it
	 * can act on another minister's screen while the views are stored in this instance's fields.
	 */
	public void closeHorseRaceLampRefreshUI(KFMinister kfm) {
		linearLayout_horseRaceLamp = (LinearLayout) kfm.findWidget(kfm.getResIdentifier("linearLayout_horseRaceLamp",
				"id"));
		lp_horseRaceLamp = (LinearLayout.LayoutParams) linearLayout_horseRaceLamp.getLayoutParams();
		lp_horseRaceLamp.height = 0;
		linearLayout_horseRaceLamp.setLayoutParams(lp_horseRaceLamp);
		linearLayout_horseRaceLamp.setVisibility(View.INVISIBLE);
		linearLayout_horseRaceLamp.invalidate();
	}

	/**
	 * Reverse of closeHorseRaceLampRefreshUI: refreshes the text from K.text_horse_race_lamp and
	 * restores the 28-pixel height. horseRaceLampText needs linearLayout_horseRaceLamp, which is
	 * assigned just before.
	 */
	public void openHorseRaceLampRefreshUI(KFMinister kfm) {
		linearLayout_horseRaceLamp = (LinearLayout) kfm.findWidget(kfm.getResIdentifier("linearLayout_horseRaceLamp",
				"id"));
		lp_horseRaceLamp = (LinearLayout.LayoutParams) linearLayout_horseRaceLamp.getLayoutParams();
		horseRaceLampText(kfm);
		lp_horseRaceLamp.height = 28;
		linearLayout_horseRaceLamp.setLayoutParams(lp_horseRaceLamp);
		linearLayout_horseRaceLamp.setVisibility(View.VISIBLE);
		linearLayout_horseRaceLamp.invalidate();
	}

	/**
	 * Copies the shared notice text into the bar, padding short texts so the marquee has enough to
	 * scroll and capping the shown text at 600 characters; linearLayout_horseRaceLamp must already
	 * be set.
	 */
	public void horseRaceLampText(KFMinister kfm) {
		centerBar_horseRaceLamp = (LinearLayout) linearLayout_horseRaceLamp.findViewById(kfm.getResIdentifier(
				"centerBar_horseRaceLamp", "id"));
		king_horseRaceLamp_text = (TextView) centerBar_horseRaceLamp.findViewById(kfm.getResIdentifier(
				"king_horseRaceLamp_text", "id"));
		int txtLen = K.text_horse_race_lamp.length();
		// The text size in pixels, truncated to int, serves as the character count below which the
		// text is padded.
		int maxLen = (int) king_horseRaceLamp_text.getTextSize();
		// short texts are padded and repeated so the marquee keeps scrolling
		if (txtLen > 0 && maxLen > txtLen) {
			Log.d("Zixun.Pmd", String.format(
					"KFMinister.horseRaceLampText=>\u6587\u672c\u8f83\u77ed\uff0c\u539f\uff1a[%s]",
					K.text_horse_race_lamp));
			// n blocks of four spaces follow each of two copies of the text. Example: text size
			// 24.0 and a 10-character text give n = 24 - 10 + 1 = 15, so the new text is 10 + 60 +
			// 10 + 60 = 140 characters long.
			int n = maxLen - txtLen + 1;
			StringBuffer tmp = new StringBuffer();
			tmp.append(K.text_horse_race_lamp);
			int i;
			for (i = 0; i < n; i++) {
				tmp.append("    ");
			}
			tmp.append(K.text_horse_race_lamp);
			for (i = 0; i < n; i++) {
				tmp.append("    ");
			}
			// The padded text is written back to K, so later calls see a string longer than the
			// threshold and do not pad it again.
			K.text_horse_race_lamp = tmp.toString();
			for (i = 0; i < n; i++) {
				tmp.append("    ");
			}
			Log.d("Zixun.Pmd", String.format(
					"KFMinister.horseRaceLampText=>\u6587\u672c\u8f83\u77ed\uff0c\u65b0\uff1a[%s]",
					K.text_horse_race_lamp));
		}
		// Texts longer than 600 characters are cut to their first 600 for display; K keeps the
		// full text.
		if (K.text_horse_race_lamp.length() > 600) {
			king_horseRaceLamp_text.setText(K.text_horse_race_lamp.substring(0, 600));
		} else {
			king_horseRaceLamp_text.setText(K.text_horse_race_lamp);
		}
		king_horseRaceLamp_text.setSelected(true);
		king_horseRaceLamp_text.setTextColor(-1);
	}

	/**
	 * Builds the screen once kingDispatch has set the page. Order matters: both service bindings
	 * start first, onPreBind runs before the layout exists, setContentView must come before any
	 * findWidget, and initTitle needs the page's view and UI type in place. The page is registered
	 * in hashWorkers before onBind runs.
	 */
	public void kOnCreate() {
		int frameview = getResIdentifier("mf_frame", "layout");
		int frameID = getResIdentifier("king_frame", "id");
		// BIND_AUTO_CREATE starts Empress when needed; binding completes later through
		// KConnection, which supplies mEmpress and calls focus again.
		mKing.bindService(new Intent(mKing, Empress.class), mConnection,
				Context.BIND_AUTO_CREATE);
		Intent intent = new Intent(mKing, IactSysService.class);
		mKing.bindService(intent,iactConnection,Context.BIND_AUTO_CREATE);
		mWorker.onPreBind();
		mKing.setContentView(frameview);
		mFrame = (ViewGroup) findWidget(frameID);
		// the module id is kept in the high 16 bits of the UI type
		int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
		// Bit 0 of the UI type, or module 31, means getUID is a layout resource to inflate into
		// the frame; otherwise the page object is itself the View to show.
		if (((mWorker.getUIType() & 1) == 1) || (module_id == 31)) {
			LayoutInflater.from(mKing).inflate(mWorker.getUID(), mFrame);
		} else {
			// A View can have only one parent, and adding one that still has a parent throws, so a
			// reused page's old parent is emptied before the view is added here.
			View topveiw = (View) mWorker;
			ViewGroup group = (ViewGroup) topveiw.getParent();
			// instanceof is false for a null parent, so a view that was never attached skips the
			// removal.
			if (group instanceof ViewGroup) {
				group.removeAllViews();
			}
			mFrame.addView(topveiw, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, 1));
		}
		initTitle();
		stopProgress();
		// The page's root view is the frame's first child; it gets the user_view id and is
		// registered for the context menu.
		View view = mFrame.getChildAt(0);
		view.setId(getResIdentifier("user_view", "id"));
		view.setEnabled(true);
		view.setLongClickable(true);
		view.setFocusableInTouchMode(true);
		mKing.registerForContextMenu(view);
		// This listener returns true, reporting every long click on the root view as handled.
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// In modules 12–16, 41 and 42 only one screen per UI type stays open: older screens with
		// the same UI type are finished before this page is registered.
		boolean isFilter = false;
		if ((module_id >= 12 && module_id <= 16) || module_id == 41
				|| module_id == 42) {
			isFilter = true;
		}
		if (isFilter) {
			removeTheSame(mWorker);
		}
		// Registering under mPeopleID lets a later Intent with the same id reuse this page in
		// kingDispatch; kFinish removes it.
		hashWorkers.put(mPeopleID, mWorker);
		mWorker.onBind();
		setIactLogo();
		focus();
	}

	/**
	 * Shows the iact button state: offline when IactServices is not logged in, online when logged
	 * in with nothing unread, and blinking when unread records exist. Each non-blinking branch
	 * sets mIactImgBool false, so a running blink thread ends at its next loop check.
	 */
	public void setIactLogo(){
		if (isIactSupport) {
			resName = "";
			if(IactServices.getInstance().isLogined()){
				if(IactMgr.getInstance().hasUnreadRecord()){
					mIactImgBool = true;
					IactImgBlinkingLoop();
				}
				else{
					mIactImgBool = false;
					resName = "iact_logo_online";
					mKingIact.setBackgroundResource(getResIdentifier(resName,"drawable"));
				}
			}
			else {
				mIactImgBool = false;
				resName = "iact_logo_offline";
				mKingIact.setBackgroundResource(getResIdentifier(resName,"drawable"));
			}
		}	
	}
	
	/**
	 * Starts a background thread that posts my_key every 1400 ms while mIactImgBool stays true,
	 * and a Handler that swaps the icon on each message. Example: counter 1 shows the online icon
	 * and 2 the new-message icon, so the icon changes every 1.4 s. A previous blink thread is
	 * interrupted and the counter reset before the new one starts.
	 */
	private void IactImgBlinkingLoop() {
		myIactImgHandler = null;
		// A new Handler is made for each blink run and binds to the calling thread's Looper, so
		// this must be called on the UI thread, which then applies the icon changes.
		myIactImgHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case my_key:
					if (iact_blinking_loop_record % 2 == 0) {
						resName = "iact_logo_newmsg";
					} else {
						resName = "iact_logo_online";
					}
					try {
						mKingIact.setBackgroundResource(getResIdentifier(resName,"drawable"));
						mKingIact.setScaleType(ImageView.ScaleType.FIT_XY);
						mKingIact.invalidate();
					} catch (Exception e) {
					}
					break;
				}
				super.handleMessage(msg);
			}
		};		
		// mIactImgThread is null before the first run; the empty catch covers that case along with
		// any failure to interrupt.
		try{
			if (mIactImgThread.isAlive()) {
				iact_blinking_loop_record = 0;
				mIactImgThread.interrupt();
			}
		}catch(Exception ex){}
		mIactImgThread = null;
		mIactImgThread = new Thread() {
			@Override
			public void run() {
				try {
					while (mIactImgBool == true) {
						iact_blinking_loop_record++;
						// Wraps the counter to 0 at Integer.MAX_VALUE so the increment cannot
						// overflow to a negative value.
						if (iact_blinking_loop_record == 0x7fffffff) {
							iact_blinking_loop_record = 0;
						}
						Message msg = new Message();
						msg.what = KFMinister.this.my_key;
						myIactImgHandler.sendMessage(msg);
						// An interrupt during this sleep throws InterruptedException, which ends
						// the loop through the outer catch.
						Thread.sleep(1400);
					}
				} catch (Exception e) {
				}
			}
		};
		mIactImgThread.start();
	}
	
	public IKingHandler getWorker() {
		return mWorker;
	}

	/**
	 * KingHelper builds the dialogs it knows by id; any id it returns null for is offered to the
	 * page.
	 */
	public Dialog kCreateDialog(int id) {
		Dialog dialog = KingHelper.buildDialog(KFMinister.this, id);
		if (dialog == null) {
			dialog = mWorker.onCreateUserDialog(id);
		}
		return dialog;
	}
	/**
	 * Reads an integer resource by name and type name through the given minister.
	 */
	public static int getInt(KFMinister mx,String id,String typeName){
		return mx.getRes().getInteger(mx.getResIdentifier(id,typeName));
	}
	/**
	 * Handles the Menu, Search and Back keys; a true result means the key was consumed. Menu is
	 * consumed on both key down and key up. Search opens dialog 6 on key down for modules 3,
	 * 10–16, 18 and 42–48. Back calls Request.close() before anything else.
	 */
	public boolean kDispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
			mKing.openOptionsMenu();
			flag = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
			boolean isFilter = false;
			if (module_id == 3) {
				isFilter = true;
			} else if (module_id == 10 || module_id == 11 || module_id == 12
					|| module_id == 13 || module_id == 14 || module_id == 14
					|| module_id == 15 || module_id == 16 || module_id == 18) {
				isFilter = true;
			} else if (module_id == 42 || module_id == 43 || module_id == 44
					|| module_id == 45 || module_id == 46 || module_id == 47
					|| module_id == 48) {
				isFilter = true;
			}
			if (isFilter) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					showDialog(6);
					flag = true;
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Request.close();
			int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
			// Root modules (1, 2, 17, 49–58 and 999) report every Back event as consumed and drop
			// any pending block; the branches below still decide what the press does on key down.
			if (module_id == 1 || module_id == 2 || module_id == 17
					|| module_id == 49 || module_id == 50 || module_id == 51
					|| module_id == 52 || module_id == 53 || module_id == 54
					|| module_id == 55 || module_id == 56 || module_id == 57
					|| module_id == 58 || module_id == 999) {
				flag = true;
				isBlock = false;
			}
			Log.w("keyPressed", String.format("kDispatchKeyEvent:%s", flag));
			// A blocked screen spends the Back press on leaving the block, with the dialog state
			// cleared and focus restored. Module 2 passes Back to its page as EVENT_ONBACK, and
			// all others go through goBack. Example: module 50 on key down reaches goBack, which
			// sends EVENT_ONBACK; module 8 on key up consumes nothing and returns false.
			if (isBlock) {
				isBlock = false;
				onHidedDialog();
				flag = true;
			} else if (module_id == 2) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mWorker.onHandleEvent(K.EVENT_ONBACK, null);
				}
				flag = true;
			} else {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					goBack();
					flag = true;
				}
			}
		}
		return flag;
	}

	public boolean kDispatchTouchEvent(MotionEvent ev, boolean bFlag) {
		return bFlag;
	}

	/**
	 * Stops progress, then by module: 1, 2, 49 and 3 open the closeOrNo yes/no dialog, 57, 58, 50
	 * and 53 let the page handle Back as EVENT_ONBACK, and every other module closes this screen.
	 */
	private void goBack() {
		stopProgress();
		int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
		if (module_id == 1 || module_id == 2 || module_id == 49
				|| module_id == 3) {
			closeOrNo();
		} else if (module_id == 57 || module_id == 58 || module_id == 50 || module_id == 53) {
			Log.d("keyPressed", String.format("goBack()-K.EVENT_ONBACK,module_id:[%s]", module_id));
			mWorker.onHandleEvent(K.EVENT_ONBACK, null);
		} else {
			Log.d("keyPressed", "goBack()-close()");
			close();
		}
	}

	/**
	 * Called when the activity resumes: records this minister as the foreground one for
	 * nowPageisTradePage, registers again with Empress through focus, refreshes the iact logo,
	 * calls Sys.setTradeFalseLogo2, then lets the page redraw.
	 */
	public void konResume() {
		Log.w(":::::mm konResume", String.format(":::[%s]", true));
		nowMM = this;
		focus();
		setIactLogo();
		Sys.setTradeFalseLogo2(KFMinister.this);
		mWorker.onRefreshUI();
	}
	/**
	 * Reapplies the background chosen by setBackground to the frame's outer layout.
	 */
	public void reBackRefreshBackground(KFMinister mn){
		LinearLayout mf_frames = (LinearLayout) findWidget(getResIdentifier("linearlayout_mf_frame","id"));
		mf_frames.setBackgroundResource(setBackground(mn));
		mf_frames.invalidate();
	}

	public void reSetBackgroundColor(int color){
		LinearLayout mf_frames = (LinearLayout) findWidget(getResIdentifier("linearlayout_mf_frame","id"));
		mf_frames.setBackgroundColor(color);
		mf_frames.invalidate();
	}
	
	public void reSetBackground(String drawable){
		LinearLayout mf_frames = (LinearLayout) findWidget(getResIdentifier("linearlayout_mf_frame","id"));
		int bgDrawable = getResIdentifier(drawable,"drawable");
		mf_frames.setBackgroundResource(bgDrawable);
		mf_frames.invalidate();
	}
	/**
	 * Picks a background drawable from the setting_bg_imgs array: module 2 uses entry 2, module 3
	 * uses entry 3 unless the home_bg_update_status resource is 0, and other modules follow the
	 * stored themeStyle. The module comes from the static mWorkers, not from mt's page.
	 */
	public static int setBackground(KFMinister mt){
		String themeStyle = (String)mt.getPreference("mf_system_data", "themeStyle", 2);
		int bgDrawable = 0;
		int module_id = (KFMinister.getWorkers().getUIType() & 0xFFFF0000) >> 16;
		String[] setting_bg_imgs = mt.getRes().getStringArray(mt.getResIdentifier("setting_bg_imgs","array"));

		if(module_id==2){
			bgDrawable = mt.getResIdentifier(setting_bg_imgs[2],"drawable");
		}else if(module_id ==3){

			int home_bg_update_status = KFMinister.getInt(mt,"home_bg_update_status","dimen");
			Log.i(":::::::home_bg_update_status", String.format("::::[%s]", home_bg_update_status));
			if(home_bg_update_status == 0){
				// i runs from 1 to length-2, and themeN selects entry N-1; an empty style counts
				// as theme1. Example: with five entries and theme3, i = 3 matches and entry 2 is
				// used, while theme4 matches nothing and 0 is returned. A match also records the
				// style in K.themeStyle.
				for(int i=1;i<setting_bg_imgs.length-1;i++){
					if(StringUtils.isEmpty(themeStyle)){
						themeStyle = "theme1";
					}
					if(themeStyle.equalsIgnoreCase("theme"+i)){
						K.themeStyle = "theme"+i;
						bgDrawable = mt.getResIdentifier(setting_bg_imgs[i-1],"drawable");
					}
				}
			}else {
				bgDrawable = mt.getResIdentifier(setting_bg_imgs[3],"drawable");
			}
		}else{
			for(int i=1;i<setting_bg_imgs.length-1;i++){
				if(StringUtils.isEmpty(themeStyle)){
					themeStyle = "theme1";
				}
				if(themeStyle.equalsIgnoreCase("theme"+i)){
					K.themeStyle = "theme"+i;
					bgDrawable = mt.getResIdentifier(setting_bg_imgs[i-1],"drawable");
				}
			}
		}
		// 0 when no theme matched; setBackgroundResource treats 0 as no background.
		return bgDrawable;
	}

	/**
	 * Releases what kOnCreate acquired: stops the progress bar and Empress updates, ends the blink
	 * thread, and unbinds both service connections.
	 */
	public void kFinalize() {
		loseFocus();
		isRunning = false;
		mIactImgBool = false;
		if (mIactImgThread != null) {
			mIactImgThread.interrupt();
		}
		if (mConnection != null) {
			mKing.unbindService(mConnection);
		}
		if (iactConnection != null) {
			mKing.unbindService(iactConnection);
		}
	}

	/**
	 * Removes this page from the shared table, so later Intents with its id build a new page, then
	 * sends the page event 15.
	 */
	public void kFinish() {
		hashWorkers.remove(mPeopleID);
		mWorker.onHandleEvent(15, null);
		isRunning = false;
	}

	public void kCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		mContextMenu = menu;
		mWorker.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Context items carry their event id directly as the item id; the item is checked if
	 * checkable, the event is dispatched, and event 22 follows for the page.
	 */
	public void kContextItemSelected(MenuItem item) {
		int key = item.getItemId();
		onMenuItemSelected(item);
		onCallBackEventHandle(key, null);
		mWorker.onHandleEvent(22, null);
	}

	public void kCreateOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		mWorker.onCreateOptionsMenu(menu);
	}

	/**
	 * Options items differ: their item id is an integer resource whose value is the event id.
	 */
	public void kOptionsItemSelected(MenuItem item) {
		int key = getRes().getInteger(item.getItemId());
		onMenuItemSelected(item);
		onCallBackEventHandle(key, null);
		mWorker.onHandleEvent(22, null);
	}

	/**
	 * Central route for dialog and menu events. While a dialog is flagged as shown, the cancel
	 * event or event 21 ends it with focus and auto-refresh restored, and any other event only
	 * clears the flag. KingHelper.dispatchEvent gets the event first; only when it returns false
	 * does the page see it.
	 */
	public void onCallBackEventHandle(int eventID, Bundle extdata) {
		if (isShowDialog) {
			if (eventID == KingHelper.getDialogEventCancel()
					|| eventID == 21) {
				onHidedDialog();
			} else {
				isShowDialog = false;
			}
		}
		if (KingHelper.dispatchEvent(eventID, extdata, this, mWorker) == false) {
			mWorker.onHandleEvent(eventID, extdata);
		}
	}

	/**
	 * Marks this screen as home for home() and rewinds the id counter, so the next screen gets
	 * home id + 1. Ids of screens still in hashWorkers can then be handed out again, and
	 * kingDispatch reuses the page registered under such an id.
	 */
	public void onHonePage() {
		homePeopleID = mPeopleID;
		peopleID = homePeopleID;
	}

	public void onClose() {
		APNEngine.clear();
	}


	private void onMenuItemSelected(MenuItem item) {
		if (item.isEnabled() && item.isCheckable()) {
			item.setChecked(true);
		}
	}

	/**
	 * Resolves a resource id by name in the form package:type/name, first in the app's own package
	 * and then in the android framework package; 0 means neither has it. Example: king_logo of
	 * type id is tried in the app package first, then as android:id/king_logo.
	 */
	public int getResIdentifier(String idName, String typeName) {
		String pacName = pleaseKing().getApplication().getPackageName();
		String key = String.format("%s:%s/%s", pacName, typeName, idName);
		int value = getRes().getIdentifier(key, typeName, null);
		if (value == 0) {
			key = String.format("%s:%s/%s", "android", typeName, idName);
			value = getRes().getIdentifier(key, typeName, "android");
		}
		return value;
	}

	public Resources getRes() {
		return mKing.getApplication().getResources();
	}

	public Display getKDisplay() {
		return mKing.getWindowManager().getDefaultDisplay();
	}

	/**
	 * These setters only stage values in KingHelper's static state, which all screens share and
	 * the next dialog built reads.
	 */
	public void setDialogTitle(String value) {
		KingHelper.setDialogTitle(value);
	}

	public void setDialogMsg(String value) {
		KingHelper.setDialogMsg(value);
	}

	public void setDialogButtonOK(String value) {
		KingHelper.setDialogButtonOK(value);
	}

	public void setDialogButtonCancel(String value) {
		KingHelper.setDialogButtonCancel(value);
	}

	public void setDialogButtonNeutral(String value) {
		KingHelper.setDialogButtonNeutral(value);
	}

	public void setDialogEventOK(int value) {
		KingHelper.setDialogEventOK(value);
	}

	public void setDialogEventCancel(int value) {
		KingHelper.setDialogEventCancel(value);
	}

	public void setDialogEventNeutral(int value) {
		KingHelper.setDialogEventNeutral(value);
	}

	/**
	 * The three arrays are stored under the keys stock_names, stock_codes and stock_bools.
	 */
	public void setDialogArray(String[] names, String[] codes, boolean[] bvalue) {

		KingHelper.setDialogStringArray("stock_names", names);

		KingHelper.setDialogStringArray("stock_codes", codes);

		KingHelper.setDialogBooleanArray("stock_bools", bvalue);

	}

	/**
	 * Style bits: 2 hides the title bar, 1 makes the window full screen, and 3 does both.
	 */
	public void setWindowStyle(int style) {
		if ((style & 2) == 2) {
			mKingTitleFrame.setVisibility(View.GONE);
			mKingTitleFrame.invalidate();
		}
		if ((style & 1) == 1) {
			pleaseKing().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * The width kept for buttons is the value send() measured on the previous screen, plus a
	 * 50-pixel margin. Example: a 480-pixel display with 150 pixels of buttons leaves a 280-pixel
	 * title; while no width has been measured the title keeps its layout width.
	 */
	public void setTitle(String title) {
		mKingTitle.setText(title);
		int winw = getKDisplay().getWidth();
		int title_w = winw - wedgits_width - 50;
		if (wedgits_width > 0) {
			mKingTitle.setWidth(title_w);
		}
		mKingTitle.requestFocus();
		mKingTitle.invalidate();
	}

	/**
	 * Disables the iact, faster and trade buttons; the logo and back buttons stay enabled.
	 */
	public void setWizardDisable(){
		mKingIact.setEnabled(false);
		mKingFaster.setEnabled(false);
		mKingTrade.setEnabled(false);
	}
	
	/**
	 * Unlike setTitle(String), this sums the current widths of four buttons itself, whatever their
	 * visibility, with a 10-pixel margin; before the first layout pass the widths are 0 and the
	 * title width is left alone.
	 */
	public void setTitle(int resid) {
		mKingTitle.setText(resid);
		int wedgits_w = mKingLogo.getWidth();
		wedgits_w += mKingIact.getWidth();
		wedgits_w += mKingFaster.getWidth();
		wedgits_w += mKingBack.getWidth();
		int winw = getKDisplay().getWidth();
		int title_w = winw - wedgits_w - 10;
		if (wedgits_w > 0) {
			mKingTitle.setWidth(title_w);
		}
		mKingTitle.invalidate();
	}

	public void setTitle(String title, int color) {
		mKingTitle.setTextColor(color);
		setTitle(title);
	}

	public void setTitle(int resid, int color) {
		mKingTitle.setTextColor(color);
		setTitle(resid);
	}

	public View findWidget(int id) {
		return mKing.findViewById(id);
	}

	/**
	 * Looks a view up by its id name through getResIdentifier.
	 */
	public View findWidget(String id) {
		return findWidget(getResIdentifier(id, "id"));
	}

	public King pleaseKing() {
		return mKing;
	}

	public PoleMessenger pleaseEmpress() {
		return mEmpress;
	}

	/**
	 * Stores the Empress messenger once the service connects, and hands over the network messenger
	 * if one was set before the connection arrived.
	 */
	public void setEmpress(PoleMessenger mess) {
		mEmpress = null;
		mEmpress = mess;
		if (mNetMessenger != null) {
			mEmpress.send(mNetMessenger);
		}

	}

	public PoleMessenger getKingMenssenger() {
		return mMessenger;
	}

	public void setNetMessenger(PoleMessenger pm) {
		mNetMessenger = pm;
	}

	public PoleMessenger getNetMessenger() {
		return mNetMessenger;
	}

	public ViewGroup getFrame() {
		return mFrame;
	}

	public int getFrameW() {
		return frameWidth;
	}

	public int getFrameH() {
		return frameHeight;
	}

	public Menu getOptionsMenu() {
		return mOptionsMenu;
	}

	public ContextMenu getContextMenu() {
		return mContextMenu;
	}

	public void showMessage(String msg) {
		KingHelper.showMessage(KFMinister.this, msg);
	}

	/**
	 * Drops focus and pauses a running auto-refresh, remembering to resume it in onHidedDialog.
	 */
	private void onShowDialog() {
		isShowDialog = true;
		loseFocus();
		if (isAutoRefresh) {
			reStartAutoRefresh = true;
			stopAutoRefresh();
		}
	}

	/**
	 * Restores focus, and resumes auto-refresh only when onShowDialog paused it.
	 */
	private void onHidedDialog() {
		isShowDialog = false;
		focus();
		if (reStartAutoRefresh) {
			reStartAutoRefresh = false;
			startAutoRefresh();
		}
	}

	/**
	 * Shows a dialog by id. Dialogs 8, 9 and 6 are removed first, so the activity builds them
	 * again with the current KingHelper values instead of reusing a cached instance. Every id
	 * except 4, the progress dialog, pauses focus and auto-refresh, and ids 6, 7, 10, 12 and 13
	 * get a fixed OK event. Nothing is shown once the activity is finishing.
	 */
	public void showDialog(int id) {
		mKing.removeDialog(8);
		mKing.removeDialog(9);
		mKing.removeDialog(6);
		if (4 != id) {
			onShowDialog();
		}
		if (id == 6) {
			KingHelper.setDialogEventOK(2);
		} else if (id == 7) {
			KingHelper.setDialogEventOK(3);
		} else if (id == 10) {
			KingHelper.setDialogEventOK(6);
		} else if (id == 12) {
			KingHelper.setDialogEventOK(1);
		} else if (id == 13) {
			KingHelper.setDialogEventOK(1);
		}
		if ((!mKing.isFinishing())) {
			mKing.showDialog(id);
		}
	}

	public void showDialog(String msg) {
		this.showDialog(msg, 16);
	}

	/**
	 * OK sends event 16 when isok is true and 17 otherwise.
	 */
	public void showDialog(String msg, boolean isok) {
		if (isok) {
			this.showDialog(msg, 16);
		} else {
			this.showDialog(msg, 17);
		}
	}

	/**
	 * Builds a one-button message dialog (id 0) with a fixed title and the platform OK label;
	 * pressing OK sends the given event.
	 */
	public void showDialog(String msg, int event) {
		onShowDialog();
		Resources rs = getRes();
		KingHelper.setDialogTitle("\u4fe1\u606f\u63d0\u793a\uff01");
		KingHelper.setDialogMsg(msg);
		KingHelper.setDialogButtonOK(rs.getString(android.R.string.ok));
		KingHelper.setDialogEventOK(event);
		showDialog(0);
	}

	public void showDialog(String title, String msg) {
		onShowDialog();
		KingHelper.setDialogTitle(title);
		showDialog(msg);
	}

	public void showErrorDialog(String title, String msg) {
		onShowDialog();
		KingHelper.setDialogTitle(title);
		showDialog(msg);
	}

	/**
	 * Two-button dialog with id 1; with b_backKey set, KingHelper disables the Back key for it.
	 */
	public void showYesNoDialog(String title, String msg, String yes,
			String no, int event_yes, int event_no, boolean b_backKey) {
		onShowDialog();
		KingHelper.setDialogTitle(title);
		KingHelper.setDialogMsg(msg);
		KingHelper.setDialogButtonOK(yes);
		KingHelper.setDialogButtonCancel(no);
		KingHelper.setDialogEventOK(event_yes);
		KingHelper.setDialogEventCancel(event_no);
		if (b_backKey) {
			KingHelper.setDilogDisableBackKey();
		}
		showDialog(1);
	}

	public void showYesNoDialog(String title, String msg, String yes,
			String no, int event_yes, int event_no) {
		showYesNoDialog(title, msg, yes, no, event_yes, event_no, false);

	}

	public void showYesNoDialog(String icon, String title, String msg,
			String yes, String no, int event_yes, int event_no) {
		KingHelper.setDialogIcon(icon);
		showYesNoDialog(title, msg, yes, no, event_yes, event_no);
	}

	/**
	 * Progress dialog 4 does not pause focus or auto-refresh; stopProgress removes it.
	 */
	public void showProgressDialog(String msg) {
		KingHelper.setDialogMsg(msg);
		showDialog(4);
	}

	public void showYesNoDialog(String icon, String title, String msg,
			String yes, String no, int event_yes, int event_no, boolean b_backKey) {
		KingHelper.setDialogIcon(icon);
		showYesNoDialog(title, msg, yes, no, event_yes, event_no, b_backKey);
	}


	/**
	 * Each call takes a new screen id, so each send normally opens a new page instead of reusing
	 * one, unless onHonePage has rewound the counter to ids that are still registered.
	 */
	public Bundle getDefaultExtras() {
		Bundle extras = new Bundle();
		extras.putInt("people_id", getPeopleID());
		return extras;
	}

	public Bundle getDefaultExtras(String peopleName) {
		Bundle extras = getDefaultExtras();
		extras.putString("miName", peopleName);
		return extras;
	}

	public Bundle getDefaultExtras(int classnameID) {
		String peopleName = getRes().getString(classnameID);
		Bundle extras = getDefaultExtras();
		extras.putString("miName", peopleName);
		return extras;

	}

	/**
	 * Targets King with the KING.GO action, which revKToken recognises.
	 */
	private Intent getDefaultIntent(Bundle extras) {
		Intent i = new Intent();
		i.setClass(pleaseKing(), King.class);
		i.setAction(KING_ACTION);
		i.putExtras(extras);
		return i;
	}

	public void send(int classnameID) {
		String miName = getRes().getString(classnameID);
		send(miName);
	}

	public void send(String peopleName) {
		Bundle extras = getDefaultExtras(peopleName);
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	public void send(Intent intent) {
		send(intent, false);
	}

	/**
	 * Every send overload ends here. Before leaving, the frame size and the widths of the non-GONE
	 * title buttons are saved statically for the next screen, and Empress, when connected, is sent
	 * MSG_ON_CANCEL; KingHelper then starts the activity, with isForResult passed on.
	 */
	public void send(Intent intent, boolean isForResult) {
		KFMinister.frameWidth = getFrame().getWidth();
		KFMinister.frameHeight = getFrame().getHeight();
		wedgits_width = 0;
		if (mKingLogo.getVisibility() != View.GONE) {
			wedgits_width += mKingLogo.getWidth();
		}
		if (mKingIact.getVisibility() != View.GONE) {
			wedgits_width += mKingIact.getWidth();
		}
		if (mKingFaster.getVisibility() != View.GONE) {
			wedgits_width += mKingFaster.getWidth();
		}
		if (mKingBack.getVisibility() != View.GONE) {
			wedgits_width += mKingBack.getWidth();
		}
		if (mEmpress != null) {
			mEmpress.send(K.MSG_ON_CANCEL);
		}
		KingHelper.send(KFMinister.this, intent, isForResult);
	}

	public void send(String peopleName, String code, int modeID) {
		Bundle extras = getDefaultExtras(peopleName);
		extras.putString("code", code);
		extras.putInt("mode_id", modeID);
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	public void send(int classnameID, String code, int modeID) {
		String peopleName = getRes().getString(classnameID);
		send(peopleName, code, modeID);
	}

	/**
	 * marketID travels as a short, so larger values wrap: 40000 is stored as -25536.
	 */
	public void send(String peopleName, int marketID, String code, int modeID) {
		Bundle extras = getDefaultExtras(peopleName);
		extras.putInt("mode_id", modeID);
		extras.putString("code", code);
		extras.putShort("marketID", (short) marketID);
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	public void send(String className, short marketID, String code,
			String stockHolder, int modeID) {
		Bundle extras = getDefaultExtras(className);
		extras.putInt("mode_id", modeID);
		extras.putString("code", code);
		extras.putShort("marketID", marketID);
		extras.putString("stock_holder", stockHolder);
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	/**
	 * Like send(peopleName, marketID, code, modeID), but takes the market id already as a short.
	 */
	public void send2(String className, String code, short marketID, int modeID) {
		Bundle extras = getDefaultExtras(className);
		extras.putInt("mode_id", modeID);
		extras.putString("code", code);
		extras.putShort("marketID", marketID);
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	public void send(String peopleName, int index, int modeID) {
		Bundle extras = getDefaultExtras(peopleName);
		extras.putInt("mode_id", modeID);
		extras.putInt("index", index);

		Intent i = getDefaultIntent(extras);
		send(i);
	}

	public void send(int classnameID, int marketID, String code, int modeID) {
		String peopleName = getRes().getString(classnameID);
		send(peopleName, marketID, code, modeID);
	}

	/**
	 * Packs each order field under its own key; this one uses the key modeID, while the other send
	 * overloads use mode_id.
	 */
	public void sendEntrustConfirmation(String peopleName, int modeID,
			String stkName, String wtTypeid, 
			String submitMarketID, String submitHolderCode,int submitTypeIndex, 
			String submitWay, String submitStkCode, String submitPrice, String submitNum,
			int purchasesaleDirection, String usablenessAmount, String usablenessMoney) {
		Bundle extras = getDefaultExtras(peopleName);
		extras.putInt("modeID", modeID);
		extras.putString("stkName", stkName);
		extras.putString("wtTypeid", wtTypeid);
		extras.putString("submitMarketID", submitMarketID);
		extras.putString("submitHolderCode", submitHolderCode);
		extras.putInt("submitTypeIndex", submitTypeIndex);
		extras.putString("submitWay", submitWay);
		extras.putString("submitStkCode", submitStkCode);
		extras.putString("submitPrice", submitPrice);
		extras.putString("submitNum", submitNum);
		extras.putInt("purchasesaleDirection", purchasesaleDirection);
		extras.putString("usablenessAmount", usablenessAmount);
		extras.putString("usablenessMoney", usablenessMoney);
		Intent i = getDefaultIntent(extras);
		send(i);
	}
	
	/**
	 * Windows line breaks in the text become plain newlines; a null text is stored as null.
	 */
	public void sendWithText(String className, String title, String text) {
		Bundle extras = getDefaultExtras(className);
		extras.putString("title", title);
		String temp = text;
		if (text != null) {
			temp = text.replace("\r\n", "\n");
		}
		extras.putString("text", temp);
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	public void sendWithText(int classnameID, String title, String message) {
		String className = getRes().getString(classnameID);
		Bundle extras = getDefaultExtras(className);
		extras.putString("title", title);
		String temp = message;
		if (message != null) {
			temp = message.replace("\r\n", "\n");
		}
		extras.putString("text", temp);
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	/**
	 * Adds miName and a new people_id to the caller's bundle, changing it in place.
	 */
	public void send(String className, Bundle extras) {
		extras.putString("miName", className);
		extras.putInt("people_id", getPeopleID());
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	public void sendForResult(String className, Bundle extras) {
		extras.putString("miName", className);
		extras.putInt("people_id", getPeopleID());
		Intent i = getDefaultIntent(extras);

		send(i, true);
	}

	/**
	 * Sends the bundle as given, so the caller must already have put in miName and people_id, as
	 * getDefaultExtras does.
	 */
	public void send(Bundle extras) {
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	public void send(int classnameID, Bundle extras) {
		String className = getRes().getString(classnameID);
		extras.putString("miName", className);
		extras.putInt("people_id", getPeopleID());
		Intent i = getDefaultIntent(extras);
		send(i);
	}

	/**
	 * Switches stock with market and type both given as -1.
	 */
	public void stockSwitch(String code) {
		stockSwitch(code, (short) -1, (short) -1);
	}

	/**
	 * Pages in modules 12–16 switch in place through event 2 with code and marketID. Elsewhere the
	 * class_stk_minute page opens: modules 18, 41, 43, 45 and 47 use mode 3 in market 32, modules
	 * 19, 42, 44, 46 and 48 use mode 4 in market 31, and the rest use mode 0 in the given market,
	 * or market 3 when marketid is -1. Example: module 5 with marketid -1 opens mode 0 in market
	 * 3.
	 */
	public void stockSwitch(String code, short marketid, short wType) {
		int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
		boolean isShowCurr = false;
		if (module_id >= 12 && module_id <= 16) {
			isShowCurr = true;
		}
		if (isShowCurr) {
			Bundle data = new Bundle();
			data.putString("code", code);
			data.putShort("marketID", marketid);
			mWorker.onHandleEvent(2, data);
		} else {
			int modeID = 0;
			short marketID = 3;
			if (module_id == 18 || module_id == 41 || module_id == 43
					|| module_id == 45 || module_id == 47) {
				modeID = 3;
				marketID = 32;
			} else if (module_id == 19 || module_id == 42 || module_id == 44
					|| module_id == 46 || module_id == 48) {
				modeID = 4;
				marketID = 31;
			} else {
				modeID = 0;
				marketID = 3;
			}
			Log.e("::::stockSwitch:module_id,modeID",
					String.format(":::[%s]-[%s]", module_id, modeID));
			if (modeID == 0) {
				String minute = getRes().getString(getResIdentifier("class_stk_minute", "string"));
				send(minute, marketid == -1 ? 3: marketid,code, modeID);
			} else {
				String minute = getRes().getString(getResIdentifier("class_stk_minute", "string"));
				send(minute,marketID,code, modeID);
			}
		}
	}

	/**
	 * Heartbeats reach the page only after this; mStartTime records when refreshing began.
	 */
	public void startAutoRefresh() {
		mStartTime = System.currentTimeMillis();
		isAutoRefresh = true;
	}

	public void stopAutoRefresh() {
		isAutoRefresh = false;
	}

	public boolean isEnableAutoRefresh() {
		return isAutoRefresh;
	}

	public long getStartTime() {
		return mStartTime;
	}

	/**
	 * Starts the bar animation once; calls while it is running do nothing, so only one runnable
	 * chain is in flight.
	 */
	public void startProgress() {
		if (!isRunning()) {
			setRunning(true);
			mKingProgress.setVisibility(View.VISIBLE);
			mFrame.post(mProgressRunning);
		}
	}

	/**
	 * Resets both progress values, hides the bar and removes progress dialog 4; clearing isRunning
	 * ends the runnable chain on its next pass.
	 */
	public void stopProgress() {
		setRunning(false);
		mKingProgress.setSecondaryProgress(0);
		mKingProgress.setProgress(0);
		mKingProgress.setVisibility(View.INVISIBLE);
		pleaseKing().removeDialog(4);
	}

	public void setRunning(boolean value) {
		isRunning = value;
	}

	public boolean isRunning() {
		return isRunning;
	}
	/**
	 * Requires IactConntection to have connected, which sets iactMsr.
	 */
	public void startIcatHearbeat() {
		mKingIact.setBackgroundResource(getResIdentifier("iact_logo_online","drawable"));
		iactMsr.send(K.MSG_ON_IACT_START_HEARTABEAT);
	}
	public void stopIcatHearbeat() {
		mKingIact.setBackgroundResource(getResIdentifier("iact_logo_offline","drawable"));
		if (iactMsr != null) {
			iactMsr.send(K.MSG_ON_IACT_STOP_HEARTABEAT);
		}
	}

	/**
	 * One animation step per posted run: with runType 0 the secondary progress fills in steps of
	 * 2, then the primary in steps of 1, then both restart. Example: with max 100 that is 50
	 * secondary steps, 100 primary steps, then a reset. It reposts itself to the frame's queue
	 * until isRunning is false.
	 */
	private class ProgressRunnable implements Runnable {
		public int runType;

		@Override
		public void run() {
			if (runType == 0) {
				if (mKingProgress.getSecondaryProgress() < mKingProgress
						.getMax()) {
					mKingProgress.incrementSecondaryProgressBy(2);
				} else {
					if (mKingProgress.getProgress() < mKingProgress.getMax()) {
						mKingProgress.incrementProgressBy(1);
					} else {
						mKingProgress.setSecondaryProgress(0);
						mKingProgress.setProgress(0);
					}
				}
				mKingProgress.invalidate();
			}
			if (isRunning()) {
				mFrame.post(mProgressRunning);
			}
		}
	}

	/**
	 * Hands a page its minister (exe) and task bundle, which holds miName, people_id and any other
	 * extras of the Intent.
	 */
	public static class KToken {
		public KFMinister exe;
		public Bundle task;

		public KToken(KFMinister minister, Bundle bundle) {
			exe = minister;
			task = bundle;
		}
	}

	/**
	 * Runs on create, resume, service connection and dialog close. Modules 20, 39, 30 and 40
	 * refresh the last trade time, and modules 20, 39, 38, 61 and 40 refresh the Rzrq trade time
	 * while Sys.isRzrqLogined is set. With Empress connected, this screen's messenger is passed to
	 * it with MSG_ON_ADD_SINGLE, arg 1 and the handler's creation time.
	 */
	public void focus() {
		boolean isTrade = false;
		int module_id = (getWorker().getUIType() & 0xFFFF0000) >> 16;
		if (module_id == 20 || module_id == 39 || module_id == 30|| module_id == 40) {
			isTrade = true;
		}
		if (isTrade) {
			Sys.updateLastTradeTime();
		}
		boolean isTradeRzrq = false;
		if (module_id == 20 || module_id == 39 || module_id == 38 || module_id == 61 || module_id == 40) {
			isTradeRzrq = true;
		}
		if (isTradeRzrq) {
			if (Sys.isRzrqLogined) {
				Sys.updateLastRzrqTradeTime();
			}
		}
		
		if (mEmpress != null) {
			mEmpress.send(mMessenger.getMessenger(),
					K.MSG_ON_ADD_SINGLE, 1, mMessenger.getWhen());
		}
	}

	/**
	 * Counterpart of focus: stops the progress bar and sends MSG_ON_STOP to Empress when
	 * connected.
	 */
	public void loseFocus() {
		stopProgress();
		if (pleaseEmpress() != null) {
			Log.d("King.onDestroy.loseFocus", "send MSG_ON_STOP!");
			pleaseEmpress().send(K.MSG_ON_STOP);
		}

	}

	/**
	 * Stores the class revKToken uses when a screen starts from an Intent without the KING.GO
	 * action.
	 */
	public void setDefaultClass(String className) {
		setPreference("mf_system_data", "sys_key_login", className);
	}

	private String getDefaultClass() {
		return (String) getPreference("mf_system_data",
				"sys_key_login", 2);
	}
	
	/**
	 * The first button sends event 0 and the second event 20.
	 */
	public void closeOrNo() {
		showYesNoDialog("icon", "\u9000\u51fa\u63d0\u793a\uff01", "\u786e\u5b9a\u9000\u51fa\u7a0b\u5e8f\uff1f", "\u786e\u5b9a",
				"\u8fd4\u56de", 0, 20);
	}
	/**
	 * Module 3 asks through closeOrNo, and every other module finishes at once; the iact click
	 * count is reset either way.
	 */
	public void close() {
		int module_id = (mWorker.getUIType() & 0xFFFF0000) >> 16;
		if (module_id == 3) {
			closeOrNo();
		} else {
			finish();
		}
		K.IactLogoClickCount =0;
	}
	/**
	 * Sends MSG_ON_CANCEL to Empress, when connected, then finishes the activity.
	 */
	private void finish() {
		if (mEmpress != null) {
			mEmpress.send(K.MSG_ON_CANCEL);
		}
		pleaseKing().finish();

	}

	/**
	 * Finishes every other registered screen whose page has exactly the same UI type; its entry
	 * stays in hashWorkers until kFinish runs for it.
	 */
	private void removeTheSame(IKingHandler worker) {
		Enumeration<Integer> e = hashWorkers.keys();
		while (e != null && e.hasMoreElements()) {
			int i = e.nextElement();
			IKingHandler oldWorker = hashWorkers.get(i);
			if (oldWorker.getUIType() == worker.getUIType()) {

				if (worker != oldWorker) {
					oldWorker.getToken().exe.finish();
				}
			}
		}
	}

	/**
	 * Finishes every registered screen except the one under homePeopleID, which gets
	 * Sys.setTradeFalseLogo2 instead.
	 */
	public void home() {
		Enumeration<Integer> e = hashWorkers.keys();
		while (e != null && e.hasMoreElements()) {
			int i = e.nextElement();
			if (i != homePeopleID) {
				hashWorkers.get(i).getToken().exe.finish();
			}else{
			     Sys.setTradeFalseLogo2(hashWorkers.get(i).getToken().exe);
			}
		}
	}

	/**
	 * Shuts the app down. With Empress connected it is sent MSG_ON_CLOSE, both services are
	 * stopped and mEmpress cleared; otherwise this screen finishes. Then requests are closed,
	 * Sys.loginOut and Sys.rzrqLoginOut run, iact logs out when supported, and every registered
	 * screen is finished, this one included when registered.
	 */
	public void exit() {
		Log.e("----------KFMinister:::", String.format("%s", "exit!"));
		ConnectionBroadcastReceiver.unregisterReceiver(mKing.getApplication());
		if (mMessenger != null && mEmpress != null) {
			mEmpress.send(mMessenger.getMessenger(),
					K.MSG_ON_CLOSE, 0, mMessenger.getWhen());
			mKing.stopService(new Intent(mKing, Empress.class));
			if (isIactSupport) {
				stopIcatHearbeat();
			}
			mKing.stopService(new Intent(mKing,IactSysService.class));
			mEmpress = null;
		} else {
			finish();
		}
		Request.close();
		K.IactLogoClickCount = 0;			
		Sys.loginOut();
		Sys.rzrqLoginOut();
		if (isIactSupport) {
		    IactServices.getInstance().logoutDetail();
		}
		Enumeration<Integer> e = hashWorkers.keys();
		while (e != null && e.hasMoreElements()) {
			int i = e.nextElement();
			hashWorkers.get(i).getToken().exe.finish();
		}
	}
	/**
	 * Logs out through Sys.loginOut and, with iact support, from IactServices; the iact heartbeat
	 * and service are stopped only while Empress is connected, and every screen stays open.
	 */
	public void exitTrade() {
		if (mMessenger != null && mEmpress != null) {
			if (isIactSupport) {
				stopIcatHearbeat();
			}
			mKing.stopService(new Intent(mKing, IactSysService.class));
		}
		K.IactLogoClickCount = 0;
		Sys.loginOut();
		if (isIactSupport) {
		    IactServices.getInstance().logoutDetail();
		}
	}

	public void setBlock(boolean v) {
		isBlock = v;
	}

	/**
	 * Writes one value to the named private preferences file; only Boolean, Integer and String
	 * values are stored, and any other type commits nothing new.
	 */
	public void setPreference(String preName, String key, Object value) {
		SharedPreferences sp = pleaseKing().getSharedPreferences(preName, 0);
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	/**
	 * Reads by type code with the defaults "" for strings, 0 for ints and true for booleans; an
	 * unknown type code yields null.
	 */
	public Object getPreference(String preName, String key, int type) {
		SharedPreferences sp = pleaseKing().getSharedPreferences(preName, 0);
		Object o = null;
		switch (type) {
		case K.PREF_TYPE_STRING:
			o = sp.getString(key, "");
			break;
		case K.PREF_TYPE_INT:
			o = sp.getInt(key, 0);
			break;
		case K.PREF_TYPE_BOOL:
			o = sp.getBoolean(key, true);
			break;
		}
		return o;
	}

	/**
	 * Same with a caller default; a null string default becomes the empty string, while int and
	 * boolean defaults are unboxed and must not be null.
	 */
	public Object getPreference(String preName, String key, int type,
			Object defaultValue) {
		SharedPreferences sp = pleaseKing().getSharedPreferences(preName, 0);
		Object o = null;
		switch (type) {
		case K.PREF_TYPE_STRING:
			String sDefault = (String) defaultValue;
			if (sDefault == null) {
				sDefault = "";
			}
			o = sp.getString(key, sDefault);
			break;
		case K.PREF_TYPE_INT:
			Integer iDefault = (Integer) defaultValue;
			o = sp.getInt(key, iDefault);
			break;
		case K.PREF_TYPE_BOOL:
			Boolean bDefault = (Boolean) defaultValue;
			o = sp.getBoolean(key, bDefault);
			break;
		}
		return o;
	}

	/**
	 * Handles the messages delivered to mMessenger, on the Looper of the thread that built the
	 * minister.
	 */
	private class KingHandler extends Handler {
		KFMinister mm;
		long when;
		Bundle eventData;

		public KingHandler(KFMinister m) {
			mm = m;
			// when is fixed at construction and sent with each focus registration and the close
			// message; eventData, holding heart_rate 5, is the same bundle for every heartbeat
			// event.
			when = System.currentTimeMillis();
			eventData = new Bundle();
			eventData.putInt("heart_rate", 5);
		}

		@Override
		public void handleMessage(Message msg) {
			// Read once per message and used by the error and reconnect branches.
			int module_id = (KFMinister.this.mWorker.getUIType() & 0xFFFF0000) >> 16;
			switch (msg.what) {
			case K.MSG_ON_START:
				mm.startProgress();
				break;
			case K.MSG_ON_STOP:
				mm.stopProgress();
				break;
			case K.MSG_ON_HEARTBEAT:
				// Heartbeats reach the page only while auto-refresh is on, but trade monitoring
				// and the notice-bar heartbeat run on every one.
				if (mm.isAutoRefresh) {
					mm.mWorker
							.onHandleEvent(K.EVENT_ON_HEARTBEAT, eventData);
				}
				Sys.tradeMonitor(mm);
				Sys.mHorseRaceLampHEARTBEAT(mm);
				break;
			case K.MSG_ON_HANDLEDATA:
				// msg.obj is the reply's RequestInfo; req.mm, not mm, receives the data and the
				// closing stopProgress.
				RequestInfo req = (RequestInfo) msg.obj;
				Log.w("::::req.requestID",
						String.format("::::[%s]", req.requestID));

				// Request ids 88888 and 88889 go to KingHelper.handlePY instead of the page.
				if(req.requestID >=88888 && req.requestID <=88889){
					KingHelper.handlePY(req, req.mm);
				}else{
					try {
						String getShowNetConnectionDebugTime = mm.getRes().getString(mm.getResIdentifier("showNetConnectionDebugTime","string"));
						// With the resource set to "1", a dialog shows start, end and elapsed
						// time; a reply 350 ms after netStartTime shows useTimes:350ms.
						if(getShowNetConnectionDebugTime.equals("1")){
							Date now = new Date();
							long endTime = now.getTime();
							StringBuilder str = new StringBuilder();
							str.append("startTime:")
									.append(DateUtils.format_HH_MM_SS_SSS(new Date(netStartTime)))
									.append("\n").append("endTime:")
									.append(DateUtils.format_HH_MM_SS_SSS(now))
									.append("\n").append("useTimes:")
									.append(endTime - netStartTime).append("ms");
							mm.showDialog("\u7f51\u7edc\u7528\u65f6", str.toString());
						}
						// Command 9/3 replies are parsed as iact send responses: data type 0 is a
						// heartbeat answer that moves unread messages into the cache, updates the
						// listener and logo and clears the heartbeat flag, while other data types
						// go to the page.
						if (req.nMaincmd == 9&&req.nSubcmd == 3) {
							SendResInfo resInfo = IactProtocolMgr.getInstance().sendMsgResParse(req.revData);
							if(resInfo.getwDataType() == 0 ){
								IactMgr.getInstance().unreadMsgToMsgCache(resInfo, -1);
								if(KFMinister.iactViewListener!=null) KFMinister.iactViewListener.update();
								KFMinister.this.setIactLogo();
								Log.i("----------IcatHeartbeat","Response");
								IactServices.getInstance().setHeartbeatingFalse();
							}else{
								req.mm.getWorker().onHandleData(req);
							}
						} 
						else if(req.requestID == 8017){
							// Request 8017 goes to KingHelper's notice-bar handler rather than to
							// the page.
							KingHelper.HorseRaceLampTextResponse(mm,req);
						}						
						else {
							req.mm.getWorker().onHandleData(req);
						}
					} catch (Exception e) {
						// An exception while handling sends event 33 to the issuing page; outside
						// modules 39 and 38 a message is also shown and that screen closed.
						e.printStackTrace();
						req.mm.getWorker().onHandleEvent(33, null);
						if(module_id != 39 && module_id != 38 ){
							req.mm.showMessage("\u64cd\u4f5c\u51fa\u9519\uff01");
							req.mm.close();
						}
					}
				}

				// Reached after both the success and the caught-failure path, so the issuing
				// screen's progress bar stops in either case.
				req.mm.stopProgress();
				break;
			case K.MSG_ON_RECONNECT:
				RequestInfo r = (RequestInfo) msg.obj;
				// Modules 20, 39, 38, 40, 30 and 31 let the page decide on reconnecting through
				// event 61; elsewhere the request is re-created at once by sending MSG_ON_CREATE
				// to a new messenger for it.
				if ((module_id == 20 || module_id == 39 || module_id == 38
						|| module_id == 40 || module_id == 30 || module_id == 31)) {
					mm.getWorker().onHandleEvent(
							61,
							buildeMessageExtendData(msg));
				} else {
					Request.createMessenger(r).send(
							Message.obtain(null, K.MSG_ON_CREATE));
				}
				Log.i("connect state::::",
						String.format("::connTimes[%s]:::[%s]::worker::[%s]",
								r.connTimes, "MSG_ON_RECONNECT",
								r.mm.getWorker().getClass().getName()));
				break;
			case K.MSG_ON_SERVER_ERROR:
				handleIactHeartbeatError(msg);
				mm.stopProgress();
				// A dialog the page shows for the error replaces this one: both would share
				// KingHelper's one dialog bundle, and the second button pressed would send event 0 (exit).
				mm.isShowDialog = false;
				mm.getWorker().onHandleEvent(
						K.EVENT_SERVER_ERROR,
						buildeMessageExtendData(msg));
				if(module_id != 39 && module_id != 38 && !mm.isShowDialog){
					if (!StringUtils.isEmpty(msg.getData().getString("msg"))) {
						mm.showDialog(getKFMCheckMessage(msg.getData().getString("msg")));
					}             
				}
				break;
			case K.MSG_ON_NET_ERROR:
				handleIactHeartbeatError(msg);
				mm.stopProgress();
				mm.getWorker().onHandleEvent(
						K.EVENT_NET_ERROR,
						buildeMessageExtendData(msg));
				// Network errors follow the same rules, without the check for a page dialog.
				if(module_id != 39 && module_id != 38 ){
					if (!StringUtils.isEmpty(msg.getData().getString("msg"))) {
						mm.showDialog(getKFMCheckMessage(msg.getData().getString("msg")));
					}          
				}
				break;
			case K.MSG_ON_DATA_ERROR:
				mm.stopProgress();
				break;
			// Timeouts stop progress and leave the reaction to the page.
			case K.MSG_ON_TIMEOUT:
				mm.stopProgress();
				mm.getWorker().onHandleEvent(K.EVENT_ON_TIMEOUT,
						buildeMessageExtendData(msg));
				break;
			default:
				super.handleMessage(msg);
			}
		}

		private String getKFMCheckMessage(String msg) {
			String message = msg;
			if (msg.indexOf("http://") != -1) {
				message = "\u7f51\u7edc\u6b63\u5fd9,\u8fde\u63a5\u5931\u8d25\uff01";
			}
			return message;
		}

		/**
		 * Adds the request's requestID and extendData to the message's own data bundle and returns
		 * that bundle, so the page and the message share it; without a request the data is
		 * returned as is.
		 */
		private Bundle buildeMessageExtendData(Message msg) {
			RequestInfo req = (RequestInfo) msg.obj;
			Bundle data = msg.getData();
			if (req != null) {
				data.putInt("requestID", req.requestID);
				data.putString("extendData", req.getExtendData());
			}
			return data;
		}
		
		/**
		 * Only a failed iact heartbeat (command 9/3 with request id 0) logs out of Sys and iact;
		 * the error text is shown here only while no iact view listener is set.
		 */
		private void handleIactHeartbeatError(Message msg){
			RequestInfo req = (RequestInfo) msg.obj;
			if(req!=null && req.nMaincmd==9 && req.nSubcmd==3 && req.requestID==0) {
				Sys.loginOut();
				IactServices.getInstance().logoutDetail();
				if(KFMinister.iactViewListener == null) mm.showMessage(msg.getData().getString("msg"));
			}
		}
	}

	/**
	 * Empress connection: once bound it stores the messenger and calls focus again, since the
	 * focus call at the end of kOnCreate can run before the binding completes.
	 */
	class KConnection implements ServiceConnection {
		KFMinister mm;

		KConnection(KFMinister km) {
			mm = km;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mm.setEmpress(new PoleMessenger(service));
			mm.focus();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * Bound in kOnCreate and unbound in kFinalize.
	 */
	final ServiceConnection mConnection = new KConnection(this);

	/**
	 * Forwards activity results to the page.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mWorker.onActivityResult(requestCode, resultCode, data);
	}

	public void setResult(int resultCode) {
		mKing.setResult(resultCode);
	}
	/**
	 * Registers this minister with IactServices when the iact service connects and keeps its
	 * messenger for the heartbeat start and stop commands.
	 */
	private class IactConntection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IactServices.getInstance().setMinister(KFMinister.this);
			Log.i("--------Iact",String.format("%s", "onServiceConnected"));
			iactMsr = new PoleMessenger(service);
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			
		}	
		
	}
}
