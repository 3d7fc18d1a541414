/*
 * Drives the quote screens of the app under Robolectric against a BrokerServer that serves
 * stubs/data. Each test logs in with a fixed number, opens one cell of the home grid, then taps,
 * drags, presses and picks menu items while reading the text dump from Phone.show(). Checks look
 * at the screen text and also at the state behind it: the watch list in the app's shared
 * preferences, the server's QuoteBook, and private chart fields read by reflection. The watch-list
 * singleton and KStkMyCodesView.myCodesCount are static, so tearDown must empty them, or the next
 * test would open on a list that is not empty.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import common.MyStockCodesUtil;
import host.Phone;
import mf.K;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import elbevex.KStkMinuteView;
import elbevex.KStkMyCodesView;
import server.BrokerServer;
import server.QuoteBook;
import server.State;
import util.KFloat;

/** Quote pages from the home grid: watch list, rankings, charts, ticks, quote detail, stock search. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QuoteJobsTest {

	/**
	 * The login number, and also the key under which QuoteBook keeps an uploaded watch list (see
	 * watchListUploadsAndDownloadsPerPhone).
	 */
	private static final String PHONE = "13800000001";
	/**
	 * JUnit builds a new test instance for each test, so every test gets its own server; open()
	 * starts it and passes what start returns to the Phone.
	 */
	private final BrokerServer server = new BrokerServer(new File("stubs/data"));
	/**
	 * Null until open() runs; every test calls open() before it touches the phone.
	 */
	private Phone phone;

	/**
	 * The reset goes through reflection on the private fields instance and mycodes;
	 * instance.get(null) reads the static singleton, so the watch list is emptied in place. The
	 * phone is closed before the server is stopped.
	 */
	@After
	public void tearDown() throws Exception {
		// The watch list lives in a static singleton that Robolectric keeps between tests.
		Field instance = MyStockCodesUtil.class.getDeclaredField("instance"), codes = MyStockCodesUtil.class
				.getDeclaredField("mycodes");
		instance.setAccessible(true);
		codes.setAccessible(true);
		codes.set(instance.get(null), "");
		KStkMyCodesView.myCodesCount = 0;
		phone.close();
		server.stop();
	}

	/** The watch list as the app keeps it. */
	private String myCodes() {
		// Codes are comma-joined in list order, for example "000001,600000" after a move up, and
		// "" when the list is empty or was never saved.
		return phone.current().getSharedPreferences("mf_user_data", 0)
				.getString(K.user_key_mycodes, "");
	}

	/** Phone login, then the home grid cell n (none if n < 0). */
	private String open(int cell) throws Exception {
		// As the tests use it, cell 0 is the watch list, 1 the index ranking and 2 the A-share
		// ranking. The screen dump is returned so the caller can assert on the first page it
		// reaches.
		phone = new Phone(server.start(0));
		phone.type("edit_my_phone", PHONE);
		phone.tap("btn_login");
		if (cell >= 0) {
			phone.item(cell);
		}
		return phone.show();
	}

	/** Types a code into the showing stock input dialog (the keyboard elves one once its list is in). */
	private void input(String code) throws Exception {
		// The dump names a control as "#id", so the presence of "#user_stockinput" decides which
		// input box gets the text.
		phone.type(phone.show().contains("#user_stockinput") ? "user_stockinput" : "king_stockinput", code);
	}

	/** A tap on row n of the custom-drawn table (rows are itemHeight + 16 high under the title row). */
	private void tapRow(int n) throws Exception {
		// Worked example: with the view's top at y = 100 in the window, row 3 is touched at 100 +
		// 4 + 16 × 4 = 168. Row 0 lands at +20, one band below the title band that starts at +4.
		View v = (View) phone.page();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		phone.touch(60, at[1] + 4 + 16 * (n + 1));
	}

	/** A long press on row n of the table: it selects the row and opens the page's context menu. */
	private void longPress(int n) throws Exception {
		// Uses the same y formula as tapRow, so index n picks the same row whether it is tapped or
		// pressed.
		View v = (View) phone.page();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		phone.press(60, at[1] + 4 + 16 * (n + 1));
	}

	/** A double tap on the chart (two taps within 300 ms). */
	private void doubleTap() throws Exception {
		int[] at = new int[2];
		((View) phone.page()).getLocationInWindow(at);
		// Both taps go 60 px below the view's top at x = 150, which is inside the chart area.
		phone.doubleTap(150, at[1] + 60);
	}

	private String page() {
		// The simple class name of the page in front, such as "KStkMinuteView".
		return phone.page().getClass().getSimpleName();
	}

	/**
	 * An empty list first shows its prompt dialog, which must be dismissed before the menu can be
	 * used. The unknown code is refused with a toast and leaves the saved list as it was.
	 */
	@Test
	public void watchListAddsKnownCodeAndRefusesUnknown() throws Exception {
		String s = open(0);
		assertTrue(s, s.contains("您还没有添加自选股"));
		phone.dialog("OK");
		phone.menu("添加自选");
		input("600000");
		s = phone.show();
		assertTrue(s, s.contains("1.浦发银行") && s.contains("600000"));
		phone.menu("添加自选");
		input("999999");
		assertEquals("股票代码不存在！", ShadowToast.getTextOfLatestToast());
		assertEquals("600000", myCodes());
	}

	/**
	 * longPress(1) selects the second code, 000001. After the move up, that code heads both the
	 * saved list and the screen.
	 */
	@Test
	public void watchListMovesAndDeletesTheSelectedCode() throws Exception {
		open(0);
		phone.dialog("OK");
		phone.menu("添加自选");
		input("600000");
		phone.menu("添加自选");
		input("000001");
		longPress(1);
		phone.dialog("上移");
		assertEquals("000001,600000", myCodes());
		String s = phone.show();
		assertTrue(s, s.indexOf("平安银行") < s.indexOf("浦发银行"));
		// The delete removes the selected code, 000001, which moved up together with its
		// selection, so 600000 is left.
		phone.menu("删除自选");
		assertEquals("600000", myCodes());
		// the last code deleted, the empty list takes a new one
		phone.menu("删除自选");
		phone.menu("添加自选");
		input("000001");
		assertEquals("已加入自选股！", ShadowToast.getTextOfLatestToast());
		assertEquals("000001", myCodes());
	}

	/**
	 * The upload stores the list on the server under PHONE, and the download replaces the local
	 * list after it was deleted.
	 */
	@Test
	public void watchListUploadsAndDownloadsPerPhone() throws Exception {
		open(0);
		phone.dialog("OK");
		phone.menu("添加自选");
		input("600519");
		phone.menu("上传自选");
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("600519", QuoteBook.of(server.getState()).myCodes(PHONE));
		phone.menu("全部删除");
		phone.dialog("确定");
		assertEquals("", myCodes());
		phone.menu("下载自选");
		// Even after 否 is answered, the local list equals the server's copy.
		phone.dialog("否");
		assertEquals("600519", myCodes());
		assertTrue(phone.show().contains("1.贵州茅台"));
	}

	/**
	 * The row format checked here is the rank, the name, then the shown figures separated by two
	 * spaces. 按金额 re-sorts the rows, and 升降序 turns the order around.
	 */
	@Test
	public void rankingSortsByMenuAndAddsToWatchList() throws Exception {
		String s = open(2);
		assertTrue(s, s.contains("title \"沪深A股\"") && s.contains(": 1.平安银行  0.73%  12.39  0.09  12.30  21.51万  2.66亿")
				&& s.contains(": 2.五粮液  "));
		phone.menu("按金额");
		s = phone.show();
		assertTrue(s, s.contains(": 1.贵州茅台  ") && s.contains(": 2.宁德时代  "));
		// ascending: the shares not traded today first
		phone.menu("升降序");
		s = phone.show();
		assertTrue(s, s.contains(": 1.白云机场  0.00%  10.52  0.00  10.52  0  0  "));
		// The tapped second row stays selected after going back, and 加入自选 adds that row's code.
		tapRow(1);
		phone.back();
		phone.menu("加入自选");
		assertEquals("600009", myCodes());
	}

	/** A drag past the table's end asks for the next page of the ranking; past its top, for the one before. */
	@Test
	public void rankingPagesForwardAndBack() throws Exception {
		open(2);
		// two drags reach the end of the page's rows, a third pages on
		phone.drag(100, 400, 100, 100);
		phone.drag(100, 400, 100, 100);
		phone.drag(100, 300, 100, 260);
		String s = phone.show();
		assertTrue(s, s.contains(": 96.") && !s.contains(": 48."));
		// Two downward drags bring the second page back to its top (row 49 shows, row 1 does not),
		// and the small drag after that asks for the first page again.
		phone.drag(100, 150, 100, 450);
		phone.drag(100, 150, 100, 450);
		s = phone.show();
		assertTrue(s, s.contains(": 49.") && !s.contains(": 1.平安银行"));
		phone.drag(100, 200, 100, 240);
		s = phone.show();
		assertTrue(s, s.contains(": 1.平安银行  ") && !s.contains(": 49."));
	}

	@Test
	public void indexRankingOpensTheMinuteChart() throws Exception {
		// tapRow(1) opens the second index in the list, 沪深300, in its minute chart.
		String s = open(1);
		assertTrue(s, s.contains("title \"大盘指数\"") && s.contains(": 1.深证成指  ") && s.contains(": 2.沪深300  "));
		tapRow(1);
		s = phone.show();
		assertTrue(s, s.contains("沪深300[000300]-分时") && s.contains("价:3959.07"));
	}

	@Test
	public void minuteChartShowsTheDayAndItsInfoMark() throws Exception {
		open(2);
		tapRow(3);
		String s = phone.show();
		assertTrue(s, s.contains("浦发银行[600000]-分时") && s.contains("价:10.05  涨:0.05  涨幅:0.50%  量:64194"));
		// getsXXDL is checked only as the string "1" that this stock's data yields.
		assertEquals("1", ((KStkMinuteView) phone.page()).getsXXDL());
		assertTrue(s, s.contains("(image info_land_mine 70,"));
		// the mark's place on the screen (raw x 70.., y 105-135) opens its text
		phone.touch(75, 120);
		s = phone.show();
		assertTrue(s, s.contains("title \"信息地雷\"") && s.contains("排雷提示：公司预告本年度净利润同比增长约15%"));
	}

	@Test
	public void klineSwitchesPeriods() throws Exception {
		open(2);
		tapRow(3);
		phone.menu("K线");
		String s = phone.show();
		assertTrue(s, s.contains("浦发银行[600000]-日K") && s.contains("20241202") && s.contains("MA5:10.13")
				&& s.contains("VOL(5,10,30)"));
		phone.menu("周K");
		s = phone.show();
		assertTrue(s, s.contains("-周K") && s.contains("20241206"));
		phone.menu("60分钟");
		s = phone.show();
		// The 60-minute bars are labelled with the month and day plus the time, so the expected
		// label is built from today's date through State.now, for example the 1030 bar of the
		// current day.
		assertTrue(s, s.contains("-60分钟") && s.contains(State.now("MMdd") + "1030"));
	}

	@Test
	public void klinePeriodSwitchDropsTheCursor() throws Exception {
		open(2);
		tapRow(3);
		phone.menu("K线");
		// The touch at (300, 60) puts the cursor on the latest daily bar. The check after the
		// period switch is that its close text, 收10.05, is gone.
		phone.touch(300, 60); // the cursor box on the latest daily bar
		phone.menu("月K");
		String s = phone.show();
		assertTrue(s, s.contains("浦发银行[600000]-月K") && s.contains("20241209") && !s.contains("收10.05"));
	}

	@Test
	public void ticksListTheDaysTrades() throws Exception {
		open(2);
		tapRow(3);
		phone.menu("分笔");
		String s = phone.show();
		assertTrue(s, s.contains("浦发银行[600000]-分笔") && s.contains(": 时间  价格  数量  类别\n")
				&& s.contains(": 09:30  10.02  4771  B\n") && s.contains(": 14:57  10.05  2927  S\n"));
	}

	@Test
	public void quoteShowsStockBookAndIndexFields() throws Exception {
		open(2);
		tapRow(3);
		phone.menu("报价");
		String s = phone.show();
		assertTrue(s, s.contains("浦发银行[600000]-报价") && s.contains(": 最新  10.05  卖五  10.10  3495\n")
				&& s.contains(": 换手  0.02%  买五  10.01  10562\n"));
		// Three backs lead from the quote page through the minute chart and the ranking to the
		// home grid, where cell 1 opens the index ranking.
		phone.back();
		phone.back();
		phone.back();
		phone.item(1);
		tapRow(1);
		phone.menu("报价");
		s = phone.show();
		assertTrue(s, s.contains("沪深300[000300]-报价") && s.contains(": 昨收  3900.00  委比  0.00%\n"));
	}

	/**
	 * Row taps and double taps step through the pages in a cycle: ranking, minute chart, K line,
	 * ticks, quote, and back to the ranking on the final tap.
	 */
	@Test
	public void pagesMoveByRowTapAndDoubleTap() throws Exception {
		open(2);
		tapRow(0);
		assertEquals("KStkMinuteView", page());
		doubleTap();
		assertEquals("KStkKLineView", page());
		doubleTap();
		assertEquals("KStkBrushstrokeView", page());
		tapRow(0);
		assertEquals("KStkQuoteView", page());
		tapRow(0);
		String s = phone.show();
		assertTrue(s, page().equals("KStkRankingView") && s.contains("title \"沪深A股\""));
	}

	@Test
	public void searchKeyFindsByPinyinWithAPickList() throws Exception {
		open(1);
		// The search key opens the plain search dialog. A single letter matches by pinyin initial
		// and gives a pick list of every hit, and picking an entry opens its minute chart.
		phone.key(KeyEvent.KEYCODE_SEARCH);
		input("P");
		phone.dialog("OK");
		String s = phone.show();
		assertTrue(s, s.contains("600000   浦发银行") && s.contains("000001   平安银行"));
		phone.dialog("000001   平安银行");
		assertTrue(phone.show().contains("平安银行[000001]-分时"));
	}

	@Test
	public void keyboardElvesListCodesAsTyped() throws Exception {
		open(0);
		phone.dialog("OK");
		phone.tap("king_btn_faster");
		// The box filters as it is typed into. Typing "00" replaces the earlier text, and one page
		// forward followed by one back returns to the first page of matches.
		input("60");
		String s = phone.show();
		assertTrue(s, s.contains("600000 浦发银行 PFYH") && s.contains("600519 贵州茅台 GZMT"));
		// the matches lie scattered in the code table: back from the next page is the first again
		input("00");
		phone.tap("btn_downPage");
		phone.tap("btn_upPage");
		s = phone.show();
		assertTrue(s, s.contains("[0] 000300 沪深300 HS300") && !s.contains("603288"));
		// The list entries are tapped by their label, written as initials, then name, then code.
		input("ZS");
		phone.tap("ZSYH 招商银行 600036");
		assertTrue(phone.show().contains("招商银行[600036]-分时"));
	}

	@Test
	public void searchForUnknownCodeSaysSo() throws Exception {
		open(1);
		phone.tap("king_btn_faster");
		// A query with no match gives a toast and opens no page.
		input("XYZ");
		phone.dialog("OK");
		assertEquals("没有你查询的股票！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void f10ListsSectionsAndOpensText() throws Exception {
		open(2);
		tapRow(3);
		phone.menu("个股资料");
		String s = phone.show();
		assertTrue(s, s.contains("浦发银行[600000]-F10") && s.contains("1.公司概况"));
		phone.tap("1.公司概况");
		assertTrue(phone.show().contains("浦发银行：主营商业银行业务"));
	}

	@Test
	public void marqueeShowsTheStandInsHeadlines() throws Exception {
		// open(-1) stops at the home grid, whose marquee shows its first text until the first
		// refresh.
		String s = open(-1);
		assertTrue(s, s.contains("尊敬的用户"));
		// the lamp refreshes on the heartbeat once its interval (minutes, kept in the user settings) is over
		phone.current().getSharedPreferences("mf_user_data", 0).edit().putInt(K.user_key_hrl_refresh_time, 0).commit();
		phone.waitSeconds(12);
		s = phone.show();
		assertTrue(s, s.contains("#king_horseRaceLamp_text TextView \"沪指收涨0.8%，成交额回升   本周六系统升级维护"));
	}

	@Test
	public void minuteRefreshAsksOnlyForTheLastPoints() throws Exception {
		open(2);
		tapRow(3);
		// the heartbeat's refresh (event 60) during trading hours, once the refresh time (10 s after
		// the last reply) has passed
		phone.waitSeconds(17);
		KStkMinuteView m = (KStkMinuteView) phone.page();
		m.onHandleEvent(60, null);
		phone.waitSeconds(2);
		Field tail = KStkMinuteView.class.getDeclaredField("mDataEx");
		tail.setAccessible(true);
		// mDataEx[0] holds one entry only, which shows that the refresh asked for the last point
		// and not for the whole day.
		assertEquals(1, ((int[][]) tail.get(m))[0].length);
		assertTrue(phone.show().contains("价:10.05"));
	}

	/** Volume bars are drawn from nValue, so a chart's volumes are brought to one unit (KFloat rule). */
	@Test
	public void chartVolumesAreBroughtToOneUnit() throws Exception {
		open(2);
		tapRow(3);
		// The two volumes are packed by float2int and scaled in place by uniteData to the unit
		// that KFloat(21, 2, 1) gives. Both then show in 万, 6.42万 and 150.00万, and their order is
		// kept.
		int[] volumes = { new KFloat(64194, 0, 0).float2int(), new KFloat(1500000, 0, 0).float2int() };
		((KStkMinuteView) phone.page()).uniteData(volumes, new KFloat(21, 2, 1));
		assertEquals("6.42万", new KFloat(volumes[0]).toString());
		assertEquals("150.00万", new KFloat(volumes[1]).toString());
		assertTrue(new KFloat(volumes[0]).nValue < new KFloat(volumes[1]).nValue);
	}
}
