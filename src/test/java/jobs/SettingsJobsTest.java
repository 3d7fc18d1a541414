/*
 * Checks the app's settings and login-menu pages under Robolectric against a BrokerServer on
 * stubs/data: font, quote refresh and trade timeout, site choice and speed test, password change,
 * restore defaults, traffic statistics, the super user address page and the access point choice.
 * setUp empties the static server tables and the site choice before the server and the Phone
 * start, so each test begins like a new process. Most tests log in and open the settings cell of
 * the home grid. restart() puts the statics read at start back to fixed values and launches the
 * app again on the same port, so a passing check shows the value came from saved preferences.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import common.NetStreamStatisticsUtils;

import elbevex.KSettingHandler;

import fling.FlingListView;
import fling.list.model.ViewModel;

import host.Phone;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mf.K;
import mf.services.ApnSettings;
import mf.tools.apn.APNEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BrokerServer;
import server.State;
import system.Sys;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsJobsTest {

	/**
	 * Created again for every test instance, so the users' passwords start from stubs/data in each
	 * test.
	 */
	private final BrokerServer server = new BrokerServer(new File("stubs/data"));
	/**
	 * The live server state, read after the app acts, for example to see a changed password.
	 */
	private final State state = server.getState();
	/**
	 * Kept so restart() can reconnect and the site tests can expect the second site at port + 1.
	 */
	private int port;
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// A new app process knows no server address and no chosen site yet.
		Sys.servers.clear();
		// The tables are cleared before start and Phone. Otherwise the app would reuse addresses
		// from the previous test's server, which may sit on another port.
		Sys.hashServer.clear();
		KSettingHandler.getSitSelectMap().clear();
		port = server.start(0);
		phone = new Phone(port);
	}

	@After
	public void tearDown() {
		phone.close();
		server.stop();
	}

	/** Font, quote refresh and trade timeout are saved and read again when the app starts. */
	@Test
	public void fontRefreshAndTimeoutTakeEffect() throws Exception {
		toSettings("13800000001");
		phone.tap("字体设置");
		phone.tap("radio_font_large");
		phone.tap("行情设置");
		phone.type("edit_quote", "30");
		phone.tap("交易设置");
		phone.type("edit_trade", "7");
		// The font size applies at once. After the restart, the same value comes back from the
		// saved settings.
		assertEquals(22, K.textSize);
		restart();
		assertEquals("elbevex.KHomeView", phone.page().getClass().getName());
		assertEquals(22, K.textSize);
		assertEquals(30, Sys.quoteRefreshTime);
		assertEquals(7, Sys.tradeOutTime);
	}

	/**
	 * The site page from the login menu tests the speed of the stand-in's two sites and takes the
	 * chosen one: the sign-in goes there, and the login reply keeps it first for every server.
	 */
	@Test
	public void siteChosenAndSpeedShown() throws Exception {
		phone.menu("站点设置");
		phone.tap("站点二");
		// Choosing the second site writes its address, port + 1, into hashServer key 1.
		assertEquals("127.0.0.1:" + (port + 1), Sys.hashServer.get(1));
		phone.tap("测试速度");
		// The speed test shows a time in ms for each site, in site order. The pattern accepts any
		// number of digits.
		assertTrue(phone.show(), phone.show().matches("(?s).*站点一\\(\\d+ms\\).*站点二\\(\\d+ms\\).*"));
		phone.tap("返回");
		assertEquals("elbevex.KLoginHandler", phone.page().getClass().getName());
		login("13800000001");
		assertEquals("elbevex.KHomeView", phone.page().getClass().getName());
		// After login, key 8 points at the chosen site, and servers.get(8) lists the chosen site
		// first and the other one second.
		assertEquals("127.0.0.1:" + (port + 1), Sys.hashServer.get(8));
		assertEquals("[127.0.0.1:" + (port + 1) + ", 站点二, local][127.0.0.1:" + port + ", 站点一, local]",
				Arrays.toString(Sys.servers.get(8).get(0)) + Arrays.toString(Sys.servers.get(8).get(1)));
	}

	/** The site page's 恢复缺省 asks first; 确定 puts the chosen sites back to the first and closes the app. */
	@Test
	public void sitePageRestoresDefaults() throws Exception {
		phone.menu("站点设置");
		phone.tap("站点二");
		phone.menu("恢复缺省");
		assertTrue(phone.show(), phone.show().contains("恢复缺省确认"));
		phone.dialog("确定");
		// A null current activity means the confirm closed the app. The site choice for key 1 goes
		// back to 0, and the saved phone number is emptied.
		assertNull(phone.current());
		assertEquals(Integer.valueOf(0), KSettingHandler.getSitSelectMap().get(1));
		assertEquals("", prefs("mf_system_data").getString("sys_key_phone_num", null));
	}

	/** The update check answers with the stand-in's newest version (none newer here). */
	@Test
	public void updateCheckAnswers() throws Exception {
		toSettings("13800000001");
		phone.tap("软件更新");
		phone.tap("btn_update_check");
		// The shown version is the newest one the server reports, and it is no newer than the
		// app's own.
		assertEquals("您目前的版本是最新的：3.0.8", text("setting_update_info"));
	}

	/** A changed login password is kept; the next login sends it, and the old one is refused. */
	@Test
	public void passwordChangeNeedsNewOneAtNextLogin() throws Exception {
		changePassword("13800000002", "123456", "654321", "654321");
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// The new password is stored on the server.
		assertEquals("654321", state.user("13800000002").password);
		restart();
		// The restart signs in with the saved new password and reaches the public notice page.
		// Writing the old password into the saved settings then makes the next start fail.
		assertEquals("elbevex.KPublicNoticeHandler", phone.page().getClass().getName());
		prefs("mf_system_data").edit().putString("sys_key_phone_password", "123456").commit();
		restart();
		assertTrue(phone.show(), phone.show().contains("登录密码错误"));
	}

	/** The page's own checks, and a wrong current password, change nothing. */
	@Test
	public void passwordMistakesAreRefused() throws Exception {
		// An empty confirm is refused by the page. A confirm that differs from the new password is
		// refused next. A wrong current password fails on the server, and the stored password
		// stays 123456.
		changePassword("13800000002", "123456", "654321", "");
		assertEquals("请输入确认密码！", ShadowToast.getTextOfLatestToast());
		phone.type("edit_password_confirm", "111111");
		phone.tap("btn_submit");
		assertEquals("确认密码和新密码不一致！", ShadowToast.getTextOfLatestToast());
		phone.type("edit_password_curr", "000000");
		phone.type("edit_password_confirm", "654321");
		phone.tap("btn_submit");
		assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", state.user("13800000002").password);
	}

	/** Restoring the defaults resets the settings and the saved password, then closes the app. */
	@Test
	public void restoreDefaultsResetsSettings() throws Exception {
		toSettings("13800000001");
		phone.tap("字体设置");
		phone.tap("radio_font_large");
		phone.tap("行情设置");
		phone.type("edit_quote", "30");
		// Restore defaults is a two-step action, a button and then a confirm dialog, and it closes
		// the app.
		phone.tap("恢复缺省");
		phone.tap("btn_set_default");
		phone.dialog("确定");
		assertNull(phone.current());
		SharedPreferences user = prefs("mf_user_data");
		// The saved values reset to font index 0, refresh 10 and trade 3, and the saved password
		// is emptied, while K.textSize goes to 18.
		assertEquals(0, user.getInt("user_key_font_size", -1));
		assertEquals(10, user.getInt("user_key_setting_quote", -1));
		assertEquals(3, user.getInt("user_key_set_trade", -1));
		assertEquals("", prefs("mf_system_data").getString("sys_key_phone_password", null));
		assertEquals(18, K.textSize);
	}

	/** Traffic statistics and their history show the bytes the app counted, once: the stand-in adds none. */
	@Test
	public void trafficStatisticsShowCountedBytes() throws Exception {
		toSettings("13800000001");
		phone.tap("流量统计");
		phone.tap("btn_netstreamstatistics");
		String month = State.now("yyyyMM");
		// The current period starts on the first of this month, written as yyyyMM01.
		assertTrue(text("nowNetStreamTotalInfo"), text("nowNetStreamTotalInfo").startsWith("当前流量【" + month + "01-"));
		String shown = text("nowNetStreamTotal");
		assertEquals(shown, text("netStreamTotal"));
		phone.tap("btn_history");
		// The history page receives "month=count" in its intent extra. Here this month's entry is
		// 0.
		assertEquals(month + "=0", phone.current().getIntent().getExtras().getString("statisticsInfos"));
		List<String> rows = rows((FlingListView) phone.page());
		// The history table has two rows. Row 1 holds this month in cell 1 and the byte text in
		// cell 2, and both match the value shown on the statistics page.
		assertEquals(rows.toString(), 2, rows.size());
		String[] row = rows.get(1).split("\\|");
		assertEquals(month, row[1]);
		assertEquals(shown, row[2]);
		assertEquals(NetStreamStatisticsUtils.getByteSizeInfo(Sys.netStreamStatistics), row[2]);
		// kept for the next login request, which reads it as text from mf_system_data
		assertEquals(String.valueOf(Sys.netStreamStatistics),
				prefs("mf_system_data").getString("PREF_SYS_KEY_NETSTREAMSTATISTICS", "0"));
	}

	/** kds888 in the search dialog opens the super user page; a bad address is refused, a good one taken. */
	@Test
	public void superUserChangesAddress() throws Exception {
		toSettings("13800000001");
		// the plain search dialog takes kds888; the keyboard elves' dialog replaces it while they are on
		phone.tap("键盘精灵");
		// The checkbox is on when the dump shows it as [x]. Switching it off brings back the plain
		// search dialog, which is the one that takes kds888.
		if (phone.show().contains("开启键盘精灵\" [x]"))
			phone.tap("cb_keyboardElves");
		phone.tap("king_btn_faster");
		phone.type("king_stockinput", "kds888");
		assertEquals("elbevex.KSuperUserAdminHandler", phone.page().getClass().getName());
		// "abc" is rejected as a trade address. Valid addresses are accepted, the page returns to
		// the settings, and hashServer key 2 takes the new address.
		phone.type("edit_trade_ip", "abc");
		phone.tap("btn_ok_update");
		assertEquals("交易地址输入格式错误！", ShadowToast.getTextOfLatestToast());
		phone.type("edit_trade_ip", "127.0.0.1:" + port);
		phone.type("edit_new_ip", "127.0.0.2:" + port);
		phone.tap("btn_ok_update");
		assertEquals("elbevex.KSettingHandler", phone.page().getClass().getName());
		assertEquals("127.0.0.2:" + port, Sys.hashServer.get(2));
	}

	/** The login menu's network dialog lists the access points and makes the chosen one the default. */
	@Test
	public void networkDialogAppliesChoice() throws Exception {
		phone.menu("网络设置");
		phone.dialog("cmwap");
		phone.dialog("OK");
		// Picking cmwap and confirming changes the default access point read back from APNEngine,
		// and saves login_net_set.
		assertEquals(2, APNEngine.getDefaultAPN(RuntimeEnvironment.getApplication()));
		assertEquals(10002, prefs("mf_system_data").getInt("login_net_set", 0));
	}

	/** The APN list checks the preferred access point and takes another as the new default. */
	@Test
	public void apnListShowsAndAppliesChoice() throws Exception {
		// The APN list activity is built directly, outside the Phone. The first row is cmnet and
		// checked, and the second row is not checked.
		ActivityController<ApnSettings> c = Robolectric.buildActivity(ApnSettings.class).setup();
		ListView list = c.get().getListView();
		assertEquals("cmnet", text(list.getChildAt(0), android.R.id.title));
		assertTrue(radio(list.getChildAt(0)).isChecked());
		assertTrue(!radio(list.getChildAt(1)).isChecked());
		// Clicking the second row's radio makes that row the default at once.
		radio(list.getChildAt(1)).performClick();
		assertEquals(2, APNEngine.getDefaultAPN(c.get()));
		// Pausing and resuming reloads the list, which now checks the second row. The controller
		// is then destroyed so the activity does not outlive the test.
		c.pause().resume();
		list = c.get().getListView();
		assertTrue(radio(list.getChildAt(1)).isChecked());
		c.pause().stop().destroy();
	}

	// ---- steps ----

	private void login(String phoneNo) throws Exception {
		// Only some logins stop at the public notice page. Its menu item 确定 lets them go on to the
		// home grid.
		phone.type("edit_my_phone", phoneNo);
		phone.tap("btn_login");
		if (phone.page().getClass().getName().equals("elbevex.KPublicNoticeHandler")) {
			phone.menu("确定");
		}
	}

	/** Login, then the settings cell of the home grid. */
	private void toSettings(String phoneNo) throws Exception {
		login(phoneNo);
		// Cell 7 of the home grid is the settings page, and the assert stops a test early if that
		// cell opens anything else.
		phone.item(7);
		assertEquals("elbevex.KSettingHandler", phone.page().getClass().getName());
	}

	/**
	 * All three boxes are typed in before submitting. An empty confirm is allowed, so the page's
	 * own checks can be tested.
	 */
	private void changePassword(String phoneNo, String current, String next, String confirm) throws Exception {
		toSettings(phoneNo);
		phone.tap("修改登录密码");
		phone.type("edit_password_curr", current);
		phone.type("edit_password_new", next);
		phone.type("edit_password_confirm", confirm);
		phone.tap("btn_submit");
	}

	/**
	 * The app closed and started again from the launcher, which logs in with the saved number and
	 * password. The settings read at start go back to their class defaults first, as in a new process.
	 */
	private void restart() throws Exception {
		// These start values differ from the ones the tests save and from the defaults, so reading
		// them back proves the app loaded its saved settings. The new Phone on the same port
		// starts the app and logs in with the saved credentials.
		phone.close();
		K.textSize = 30;
		Sys.quoteRefreshTime = 10;
		Sys.tradeOutTime = 3;
		phone = new Phone(port);
	}

	private static SharedPreferences prefs(String name) {
		// MODE_PRIVATE is 0, so these are the same preference files the app itself opens.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * The view id is looked up by its resource name in the front activity's package.
	 */
	private View view(String id) {
		return phone.current().findViewById(phone.current().getResources().getIdentifier(id, "id",
				phone.current().getPackageName()));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static RadioButton radio(View row) {
		// The radio button of a list row, found by the resource name king_radiobutton.
		return row.findViewById(row.getResources().getIdentifier("king_radiobutton", "id",
				row.getContext().getPackageName()));
	}

	/** The rows a FlingListView page draws on its surface: cell texts joined by "|". */
	private static List<String> rows(FlingListView page) throws Exception {
		// getModel is private, so reflection reads the model tree that the page draws.
		Method m = FlingListView.class.getDeclaredMethod("getModel");
		m.setAccessible(true);
		List<String> rows = new ArrayList<>();
		for (ViewModel r : ((ViewModel) m.invoke(page)).getChilds()) {
			StringBuilder sb = new StringBuilder();
			for (ViewModel cell : r.getChilds()) {
				// Cells are joined with "|" only once text has been added, so the first cell has
				// no separator in front.
				sb.append(sb.length() > 0 ? "|" : "").append(cell.getValue().getValue());
			}
			rows.add(sb.toString());
		}
		return rows;
	}
}
