/*
 * Builds a server-choice screen at runtime and lets the user time each server. The go value picks
 * one server type, and a RadioGroup with that type as its ID gets a hidden progress bar and a
 * radio button for each server. Each radio's ID is serverType*100+index, and it keys a
 * SpeedFeedbackData entry that pairs the bar, the radio, the site name and the ping start time.
 * The speed button fires background requests with ID 101 that carry the radio ID as extend data.
 * Replies show the elapsed milliseconds, error events mark a timeout, and both stop the bar.
 * Checking a radio saves the choice and points Sys at that server's address.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import common.DefaultSet;

import java.util.HashMap;
import java.util.Map;

import mf.IKingHandler;
import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;
import network.RequestNotStatic;

import system.Sys;

import util.StringUtils;

/**
 * 站点优选
 * 
 */
public class KSitePreferenceHandler extends KingHandler implements
		View.OnClickListener {

	private LinearLayout mFrame;
	private EditText mEdit_quote;
	private EditText mEdit_trade;
	private Button btn_update_check;
	private TextView tv_setting_update_info;
	private Button btn_set_default;
	private Button btn_update;
	private String mUpdateURL;
	private DefaultSet defaultSet;
	private Button btn_netstreamstatistics;

	public KSitePreferenceHandler(KFMinister.KToken token) {
		super(token);
		// go is read here and steers settingSite, the back button's action and the close events.
		defaultSet = DefaultSet.getDefaultSetInstance(mm, mKContext);
		go = token.task.getString("go");
	}

	public static IKingHandler getKingPeople(KFMinister.KToken task) {
		return new KSitePreferenceHandler(task);
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_setting_sites", "layout");
	}

	@Override
	public int getUIType() {
		return 1114113;
	}

	// 这里取消标题栏
	@Override
	public void onPreBind() {
		// Android accepts requestWindowFeature only before the window's content is set, so this
		// has to run in the pre-bind step.
		mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onBind() {
		mm.setTitle("站点优选");
		settingSite();
	}

	/**
	 * Set to 1 only while the restore-default dialog is open, so event 19 runs defaultSet.body()
	 * only for that dialog.
	 */
	private int dialogID = 0;
	String go = "";

	private static final String[] font_radios = { "radio_font_default",
			"radio_font_small", "radio_font_large" };

	private static final String[] horseRaceLamp_radios = {
			"RadioButton_horseRaceLamp_open", "RadioButton_horseRaceLamp_close" };

	private LinearLayout site_view_layout;

	String[] layouts = new String[] { "user_setting_sites" };
	/**
	 * Parallel to setting_site_names: index 0 is server type 1 with its label, and index 1 is
	 * server type 8.
	 */
	int[] setting_site_support = new int[] { 1,
			8 };
	String[] setting_site_names = new String[] {
			String.format(" 认证站点："),
			String.format("交易站点："), };

	/**
	 * 初始化站点设置界面
	 */
	private void settingSite() {
		site_view_layout = (LinearLayout) mm
				.findWidget(getID("site_linearLayout"));

		int index = 0;
		// Any go value not listed here, besides tradelogin, also leaves index at 0, giving server
		// type 1.
		if (go.equalsIgnoreCase("login") || go.equalsIgnoreCase("progress")
				|| go.equalsIgnoreCase("raIndex")
				|| go.equalsIgnoreCase("firstlogin")) {
			index = 0;
		} else if (go.equalsIgnoreCase("tradelogin")) {
			index = 1;
		}

		final int serverType = setting_site_support[index];
		TextView tvSiteInfo = new TextView(mm.pleaseKing());
		tvSiteInfo.setText(setting_site_names[index]);
		site_view_layout.addView(tvSiteInfo, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// RadioGroup的ID为站点类型
		RadioGroup sites_group = new RadioGroup(mm.pleaseKing());
		// The group ID carries the server type, so the checked listener can decode a radio ID
		// without more state.
		sites_group.setId(serverType);
		sites_group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		site_view_layout.addView(sites_group);
		// The listener is attached before the radios are added. So the check() call below for the
		// saved index fires it, and it reapplies that site through Sys.setIP while the screen is
		// built.
		sites_group
				.setOnCheckedChangeListener(speedFeedbackOnCheckedChangeListener);

		Integer siteSelectIndex = KSettingHandler.getSitSelectMap().get(
				serverType);
		Log.d("Login.First", String.format("读取站点优选：[%s]", siteSelectIndex));
		// With no saved choice the first site is checked. A saved index past the end of the list
		// checks nothing.
		if (siteSelectIndex == null) {
			siteSelectIndex = 0;
		}

		String[][] site_infos = Sys.getServers(serverType, mm);
		for (int i = 0; i < site_infos.length; i++) {
			int radioID = getSiteRadioButtonID(serverType, i);

			RadioButton radio = new RadioButton(mm.pleaseKing());
			radio.setId(radioID);
			radio.setText(site_infos[i][1]);

			// 进度条
			ProgressBar progress = new ProgressBar(mm.pleaseKing(), null,
					android.R.attr.progressBarStyleHorizontal);
			// Starting with secondary progress already at max means the runnable first raises the
			// primary bar from 1 to 100, then resets both and fills the secondary bar.
			progress.setMax(100);
			progress.setProgress(1);
			progress.setSecondaryProgress(100);
			progress.setVisibility(View.GONE);

			sites_group.addView(progress, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 5));

			sites_group.addView(radio, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			if (siteSelectIndex.intValue() == i) {
				sites_group.check(radioID);
			}

			// Creates the entry for this radio ID so that pingServer and the reply handlers can
			// later find the bar and the radio by ID alone.
			SpeedFeedbackData sfbData = getSpeedFeedbackData(radioID);
			sfbData.setSiteName(site_infos[i][1]);
			sfbData.setProgressBar(progress);
			sfbData.setRadioButton(radio);
		}

		Button btn = new Button(mm.pleaseKing());
		btn.setText(getString("test_speed"));
		btn.setOnClickListener(new TestSpeedOnClick(serverType));

		back = new Button(mm.pleaseKing());
		if (go.equalsIgnoreCase("progress")
				|| go.equalsIgnoreCase("firstlogin")) {
			// The two extreme IDs cannot clash with any radio ID, and onClick uses them to choose
			// between plainly closing and going on to login.
			back.setId(Integer.MIN_VALUE);
		} else {
			back.setId(Integer.MAX_VALUE);
		}

		if (go.equalsIgnoreCase("firstlogin")) {
			back.setText(getString("OK"));
		} else {
			back.setText(getString("txt_back"));
		}
		back.setOnClickListener(this);

		LinearLayout ll = new LinearLayout(mm.pleaseKing());
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(btn);
		ll.addView(back);
		site_view_layout.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	Button back;

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 11
				|| eventID == 31
				|| eventID == 61) {
			int requestID = data.getInt("requestID");
			// Only ping requests are handled here. extendData holds the radio ID set in pingSite,
			// which leads back to the site's entry.
			if (requestID == 101) {
				int flagID = StringUtils.stringToInt(data
						.getString("extendData"));
				SpeedFeedbackData sfbData = getSpeedFeedbackData(flagID);

				RadioButton radio = sfbData.getRadioButton();
				radio.setText(String.format("%s(超时)", sfbData.getSiteName()));

				// Clearing the flag stops the runnable from posting itself again. Its current
				// frame finishes, and hiding the bar ends the animation.
				sfbData.getRunnable().setRuning(false);
				sfbData.getProgressBar().setVisibility(View.GONE);
			}
		} else if (eventID == 391) {
			dialogID = 1;
			// The Yes and No buttons raise events 19 and 20, which the branches below handle.
			mm.showYesNoDialog("恢复缺省确认","警告：使用该功能，将清空所保存的所有数据，请按确定键恢复缺省设置。恢复成功后，将自动退出软件。", "确定", "取消",19, 20);
		} else if (eventID == 19) {
			if (dialogID == 1) {
				defaultSet.body();
			}
		} else if (eventID == 20) {
			dialogID = 0;
		} else if (eventID == 1000) {
			dialogID = 0;
			// When reached from the progress screen, the animated login screen is opened before
			// this one closes. Otherwise the screen only closes.
			if (go.equalsIgnoreCase("progress")) {
				mm.send(mm.getResIdentifier("class_login_ani", "string"));
				mm.close();
			} else {
				mm.close();
			}
		} else if (eventID == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	@Override
	public void onHandleData(RequestInfo info) {
		if (info.requestID == 101) {
			int flagID = StringUtils.stringToInt(info.getExtendData());
			SpeedFeedbackData sfbData = getSpeedFeedbackData(flagID);
			RadioButton radio = sfbData.getRadioButton();
			// Elapsed time runs from the start time that pingServer stored. Example: started at
			// 1000 and answered at 1180 shows "name(180ms)".
			radio.setText(String.format("%s(%sms)", sfbData.getSiteName(),
					(System.currentTimeMillis() - sfbData.getStartTime())));

			sfbData.getRunnable().setRuning(false);
			sfbData.getProgressBar().setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefreshUI() {

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	// 创建选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean boo = false;
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		int menuid = mm.getResIdentifier("menu_site_preference_default",
				"menu");
		String[] settings = mm.getRes().getStringArray(
				mm.getResIdentifier("setting_titles", "array"));
		int site_preference_default = -1;
		// The menu is inflated only if the settings title array contains the restore-default entry
		// and a menu was passed. With several matches only the last index is kept, but only its
		// presence matters.
		for (int i = 0; i < settings.length; i++) {
			if (settings[i].equalsIgnoreCase("恢复缺省")) {
				site_preference_default = i;
			}
		}
		Log.e("::::site_preference_default",
				String.format(":::[%s]", site_preference_default));
		if (site_preference_default == -1) {
			boo = false;
		} else {
			if (menu != null) {
				boo = true;
			}
		}

		if (boo) {
			inflater.inflate(menuid, menu);
		}
		return boo;
	}

	private int getSiteRadioButtonID(int serverType, int index) {
		// Example: server type 8 and index 3 give 803, and the checked listener recovers 803 - 800
		// = 3. This works only while a type has fewer than 100 sites.
		return serverType * 100 + index;
	}

	private void pingServer(int serverType) {
		String[][] site_infos = Sys.getServers(serverType, mm);
		for (int index = 0; index < site_infos.length; index++) {
			int radioID = getSiteRadioButtonID(serverType, index);
			SpeedFeedbackData sfbData = getSpeedFeedbackData(radioID);
			ProgressBar progressBar = sfbData.getProgressBar();

			ProgressBarRunnable run = sfbData.getRunnable();
			// The runnable is created lazily and reused. A site whose ping is still running is
			// skipped, so repeated taps neither re-post the animation nor send a second request.
			if (run == null) {
				run = new ProgressBarRunnable(progressBar);
				sfbData.setRunnable(run);
			}

			if (!run.isRuning()) {
				run.setRuning(true);
				// The start time is stored before the request is sent, so the reply handler's
				// elapsed time includes the whole round trip.
				sfbData.setStartTime(System.currentTimeMillis());
				progressBar.setVisibility(View.VISIBLE);
				progressBar.post(run);

				RadioButton radioButton = sfbData.getRadioButton();
				radioButton.setText(String.format("%s(...)",
						site_infos[index][1]));

				pingSite(radioID, site_infos[index][0]);
			}
		}
	}

	private void pingSite(int flagID, String url) {
		RequestNotStatic rns = RequestNotStatic.getNewRequest();
		rns.requestRegisterBasic(mm, String.format("http://%s", url));
		rns.setRequestID(101);
		rns.setExtendData(String.valueOf(flagID));
		// Each ping runs in the background on its own request object, so several sites can be
		// timed at once and replies are matched only by the extend data.
		rns.packGZIP((short) 101, (short) 1);
		rns.startNetWorkBg();
	}

	private Map<Integer, SpeedFeedbackData> mapSpeedFeedbackData = new HashMap<Integer, SpeedFeedbackData>();

	/**
	 * Creates an entry on demand. An unknown ID therefore returns an empty entry whose views are
	 * null instead of null itself.
	 */
	private SpeedFeedbackData getSpeedFeedbackData(int flagID) {
		SpeedFeedbackData result = mapSpeedFeedbackData.get(flagID);
		if (result == null) {
			result = new SpeedFeedbackData();
			mapSpeedFeedbackData.put(flagID, result);
		}
		return result;
	}

	private class TestSpeedOnClick implements View.OnClickListener {
		private int serverType;

		TestSpeedOnClick(int serverType) {
			this.serverType = serverType;
		}

		public void onClick(View v) {
			KSitePreferenceHandler.this.pingServer(serverType);
		}
	}

	private class ProgressBarRunnable implements Runnable {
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

		public void run() {
			// Each frame advances one bar by a single step. The secondary bar fills first, then
			// the primary bar, and then both reset to 0 and the cycle repeats.
			if (progressBar.getSecondaryProgress() < progressBar.getMax()) {
				progressBar.incrementSecondaryProgressBy(1);
			} else if (progressBar.getProgress() < progressBar.getMax()) {
				progressBar.incrementProgressBy(1);
			} else {
				progressBar.setSecondaryProgress(0);
				progressBar.setProgress(0);
			}
			progressBar.invalidate();

			// The runnable posts itself again only while the flag is set, which gives roughly one
			// step per UI-thread pass until a reply or timeout clears it.
			if (runing) {
				progressBar.post(this);
			}
		}
	}

	private class SpeedFeedbackData {
		private String siteName;
		private long startTime;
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

	/** 选择服务器速度反馈处理 */
	private RadioGroup.OnCheckedChangeListener speedFeedbackOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int serverType = group.getId();
			// Reverses getSiteRadioButtonID. The decoded index is also stored through
			// KSettingHandler, which settingSite reads back to restore the check.
			int index = checkedId - (serverType * 100);
			Log.e("::::index, checkedId,serverType,serverType * 100", String
					.format("::::[%s]-[%s]-[%s]-[%s]", index, checkedId,
							serverType, (serverType * 100)));
			KSettingHandler.addMapSiteSelectServer(serverType, index);
			String[][] site_infos = Sys.getServers(serverType, mm);
			Sys.setIP(serverType, site_infos[index][0]);
		}
	};

	public void onClick(View v) {
		if (v.getId() == Integer.MAX_VALUE) {
			mm.close();
		} else if (v.getId() == Integer.MIN_VALUE) {
			if (go.equals("firstlogin")) {
				// firstlogin always built the screen for server type 1, so saveSelectLoginServer
				// finds the radio entries it reads under type-1 IDs.
				Sys.acceptRiskOnFirst = true;
				saveSelectLoginServer();
				mm.send(mm.getResIdentifier("class_login", "string"));
				mm.close();
			} else {
				mm.send(mm.getResIdentifier("class_login_ani", "string"));
				mm.close();
			}
		}
	}

	private void saveSelectLoginServer() {
		String[][] site_infos = Sys.getServers(1, mm);
		for (int index = 0; index < site_infos.length; index++) {
			int radioID = getSiteRadioButtonID(1, index);
			SpeedFeedbackData sfbData = getSpeedFeedbackData(radioID);
			RadioButton radioButton = sfbData.getRadioButton();

			// The address of the first checked type-1 site is saved as the default server
			// preference, and the loop stops there.
			if (radioButton.isChecked()) {
				mm.setPreference("mf_system_data", "sys_key_long_defaultserver",
						site_infos[index][0]);
				break;
			}

			ProgressBar progressBar = sfbData.getProgressBar();

			ProgressBarRunnable run = sfbData.getRunnable();
			if (run == null) {
				run = new ProgressBarRunnable(progressBar);
				sfbData.setRunnable(run);
			}

			if (!run.isRuning()) {
				run.setRuning(true);
				sfbData.setStartTime(System.currentTimeMillis());
				progressBar.setVisibility(View.VISIBLE);
				progressBar.post(run);

				RadioButton radioButton2 = sfbData.getRadioButton();
				radioButton2.setText(String.format("%s(...)",
						site_infos[index][1]));

				pingSite(radioID, site_infos[index][0]);
			}
		}
	}

}
