/*
 * Each test drives the Android app under Robolectric against a BrokerServer that serves the stub
 * data in stubs/data. A test starts the server, hands what server.start(0) returns to a new Phone,
 * logs in by phone number, and usually follows with the trade login for account 10001001. It then
 * types and taps by view id or visible text and checks two things: the text Phone.show() returns,
 * and the server's TradeBook state. tearDown needs phone to have been assigned, because it ends
 * the trade login, closes the phone and stops the server.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import host.Phone;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BrokerServer;
import server.TradeBook;
import system.Sys;

/** Trading: trade login, order entry, confirmation and submit, queries and cancel, passwords, recharge. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TradeJobsTest {

	/**
	 * JUnit 4 makes a new test-class instance for each test method, so each test gets its own
	 * BrokerServer object over the same data directory.
	 */
	private final BrokerServer server = new BrokerServer(new File("stubs/data"));
	/**
	 * Each test assigns this, directly or through tradeLogin, before tearDown closes it.
	 */
	private Phone phone;

	@After
	public void tearDown() {
		// Robolectric keeps the app's static fields between tests: end the trade login.
		Sys.loginOut();
		phone.close();
		server.stop();
	}

	/**
	 * Reads the server's state anew on each call, so asserts made after a submit see what the
	 * server changed for the account tradeLogin uses.
	 */
	private TradeBook.Account account() {
		return TradeBook.of(server.getState()).find("10001001");
	}

	/** Phone login, then the title bar's trade button and the trade login form. */
	private void tradeLogin(String account, String password, String captcha) throws Exception {
		phone = new Phone(server.start(0));
		phone.type("edit_my_phone", "13800000001");
		phone.tap("btn_login");
		phone.tap("king_btn_trade");
		phone.type("edit_account", account);
		phone.type("edit_psw", password);
		// A null captcha means typing the one the page shows; any other string is typed as given,
		// which is how the wrong-captcha test sends "x".
		phone.type("edit_valicode", captcha != null ? captcha : captcha());
		phone.tap("btn_login");
	}

	private void tradeLogin() throws Exception {
		tradeLogin("10001001", "111111", null);
	}

	/** The screen (read once: a toast shows only the first time) shows every text. */
	private void assertShows(String... texts) throws Exception {
		String screen = phone.show();
		for (String t : texts)
			assertTrue(t + " in\n" + screen, screen.contains(t));
	}

	/** The captcha the login page shows. */
	private String captcha() throws Exception {
		// Captures the digits inside the brackets of the captcha view's line. The assert fails the
		// test if the login page shows no captcha.
		Matcher m = Pattern.compile("#text_valicode TextView \"\\[(\\d+)\\]\"").matcher(phone.show());
		assertTrue(m.find());
		return m.group(1);
	}

	/** An order from the trade menu's entry page through the confirmation page. */
	private void order(String menu, String code, String price, String amount) throws Exception {
		// Goes through the entry page's submit and then the confirmation page's submit, but
		// dismisses no result dialog; callers that go on must close it themselves.
		phone.tap(menu);
		phone.type("edit_stockcode", code);
		phone.type("edit_price", price);
		phone.type("edit_wtnum", amount);
		phone.tap("btn_submit");
		phone.tap("btn_entrust_confirmation_submit");
	}

	@Test
	public void tradeLoginOpensTradeMenu() throws Exception {
		tradeLogin();
		assertTrue(Sys.getTradeLoginStatus());
		assertEquals("10001001", Sys.tradeAccount);
		assertShows("title \"交易\"", "买入");
	}

	@Test
	public void buyFromTradeMenuFillsAtTheQuote() throws Exception {
		tradeLogin();
		phone.tap("买入");
		phone.type("edit_stockcode", "600000");
		// The entry page fills in the price and the buyable amount by itself once the code is
		// typed. Only the amount is typed here.
		assertShows("买入委托-浦发银行", "#edit_price EditText \"10.05\"", "#edit_bsamount EditText \"9900\"");
		phone.type("edit_wtnum", "200");
		phone.tap("btn_submit");
		assertShows("#txt_stock_amount TextView \"200\"");
		phone.tap("btn_entrust_confirmation_submit");
		assertShows("已成交");
		// 1200 is the 1000 shares the sell tests start from plus the 200 bought. 97990.00 is
		// 100000 − 200 × 10.05, with no fee taken.
		assertEquals(1200, account().holdings.get("600000").qty);
		assertEquals("97990.00", account().cash.toPlainString());
	}

	@Test
	public void buyFromQuotePageGoesThroughTradeLogin() throws Exception {
		phone = new Phone(server.start(0));
		phone.type("edit_my_phone", "13800000001");
		phone.tap("btn_login");
		phone.item(2);
		int[] at = new int[2];
		((View) phone.page()).getLocationInWindow(at);
		// The page's position in the window is the origin. The touch lands 4 + 16 × 4 = 68 pixels
		// below its top, on the row the trailing comment names.
		phone.touch(60, at[1] + 4 + 16 * 4); // the fourth row, 浦发银行
		phone.menu("报价");
		phone.menu("买入");
		phone.type("edit_account", "10001001");
		phone.type("edit_psw", "111111");
		phone.type("edit_valicode", captcha());
		phone.tap("btn_login");
		assertShows("买入委托-浦发银行", "#edit_stockcode EditText \"600000\"", "#edit_bsamount EditText \"9900\"");
	}

	@Test
	public void sellFromHoldingsPage() throws Exception {
		tradeLogin();
		phone.tap("股份查询");
		phone.menu("卖出"); // the selected (first) row
		assertShows("卖出委托-浦发银行", "\"1000\"");
		phone.type("edit_wtnum", "100");
		phone.tap("btn_submit");
		phone.tap("btn_entrust_confirmation_submit");
		assertShows("已成交");
		assertEquals(900, account().holdings.get("600000").qty);
	}

	@Test
	public void openOrderIsListedAndCancelled() throws Exception {
		tradeLogin();
		// A limit of 9.00 is below the quote of 10.05, so the order stays 已报 and can still be
		// cancelled.
		order("买入", "600000", "9.00", "200");
		assertShows("已报");
		phone.dialog("OK");
		phone.back();
		phone.tap("撤单");
		assertShows("浦发银行", "已报");
		phone.menu("撤单");
		phone.dialog("确认");
		// The newest order is last in the account's list. After the cancel, cash is back at its
		// starting 100000.00.
		assertEquals("已撤", account().orders.get(account().orders.size() - 1).status());
		assertEquals("100000.00", account().cash.toPlainString());
	}

	@Test
	public void fillsFundsAndHoldingsShowTheOrder() throws Exception {
		tradeLogin();
		order("买入", "600036", "36.00", "100");
		phone.dialog("OK");
		phone.back();
		phone.tap("成交查询");
		// The fill amount is 3527.00, not 100 × 36.00, so the fill came at 35.27 a share. The
		// funds page below shows 100000 − 3527 = 96473.00 as both balance and available cash.
		assertShows("招商银行", "3527.00");
		phone.back();
		phone.tap("资金查询");
		assertShows(": 币种  资金余额  可用资金", ": 人民币  96473.00  96473.00  ");
		phone.back();
		phone.tap("股份查询");
		assertShows("招商银行");
		phone.back();
		phone.tap("资金流水");
		// 资金流水 opens a dialog before its list, as 历史委托 and 历史成交 do below. It has to be dismissed
		// before the screen is read.
		phone.dialog("OK");
		assertShows("证券买入");
	}

	@Test
	public void historyShowsEarlierDays() throws Exception {
		tradeLogin();
		phone.tap("委托查询");
		phone.menu("历史委托");
		phone.dialog("OK");
		assertShows("历史委托", "9003");
		phone.menu("历史成交");
		phone.dialog("OK");
		assertShows("历史成交", "9001");
	}

	@Test
	public void tradePasswordChangeTakesEffect() throws Exception {
		tradeLogin();
		phone.tap("修改密码");
		phone.type("edit_password_curr", "111111");
		phone.type("edit_password_new", "654321");
		phone.type("edit_password_confirm", "654321");
		phone.tap("btn_submit");
		assertShows("修改成功！");
		// The new password is checked in the server's account, not only in the page's message.
		assertEquals("654321", account().password);
	}

	@Test
	public void rechargeOfBoundAccountMovesMoney() throws Exception {
		phone = new Phone(server.start(0));
		phone.type("edit_my_phone", "13800000001");
		phone.tap("btn_login");
		// Cell 6 is the home grid cell that NewsJobsTest calls SERVICE. This test makes no trade
		// login.
		phone.item(6);
		phone.tap("账户管理");
		// the sign-in's user info binds this phone to account 10001001
		phone.tap("账户充值");
		phone.type("edit_psw", "111111");
		phone.type("edit_valicode", captcha());
		phone.tap("btn_login");
		// This is the recharge page's own password field, filled after the binding login above it.
		phone.type("edit_psw", "222222");
		phone.type("edit_price", "100");
		phone.tap("btn_ok");
		phone.dialog("确定");
		assertShows("充值成功");
		// 100000.00 − 100 = 99900.00. The service balance then rises from 120.00 to 220.00 and the
		// available amount from 100.00 to 200.00.
		assertEquals("99900.00", account().cash.toPlainString());
		phone.dialog("OK");
		phone.tap("余额查询"); // the service balance (3/18) grows by what the recharge took
		assertShows("资金余额：220.00元\\n可用金额：200.00元");
	}

	/** A phone with no bound account is asked at the transfer item to bind one; 确定 opens the binding login. */
	@Test
	public void transferWithoutBoundAccountOffersBinding() throws Exception {
		phone = new Phone(server.start(0));
		// A second phone number, which has no bound account, gets a notice after login. The notice
		// is closed from the menu before the trade button.
		phone.type("edit_my_phone", "13800000002");
		phone.tap("btn_login");
		phone.menu("确定"); // the notice
		phone.tap("king_btn_trade");
		phone.type("edit_account", "10001001");
		phone.type("edit_psw", "111111");
		phone.type("edit_valicode", captcha());
		phone.tap("btn_login");
		phone.tap("银证转账");
		assertShows("您尚未绑定资金账号，是否现在绑定？");
		phone.dialog("确定");
		assertEquals("elbevex.KTrdLoginHandler", phone.page().getClass().getName());
		assertShows("title \"绑定客户号\"", "#edit_account EditText \"10001001\"");
		// the binding keeps the account and password it sent
		phone.type("edit_psw", "111111");
		phone.type("edit_valicode", captcha());
		phone.tap("btn_login");
		assertShows("绑定成功！是否现在充值？");
		// Sys.bindAccountPwd is a static field, so it is read straight after the binding reply.
		assertEquals("111111", Sys.bindAccountPwd);
	}

	@Test
	public void tradeBarLogsOut() throws Exception {
		tradeLogin();
		phone.tap("资金查询");
		phone.tap("king_btn_trade");
		phone.dialog("确定");
		assertFalse(Sys.getTradeLoginStatus());
		assertEquals("elbevex.KHomeView", phone.page().getClass().getName());
	}

	@Test
	public void idleTradeSessionTimesOut() throws Exception {
		tradeLogin();
		// Backdating the last trade time by four minutes and then letting twelve seconds pass
		// makes the app's own idle check end the session. The test relies on four minutes being
		// over that limit.
		Sys.lastTradeTime = System.currentTimeMillis() - 4 * 60 * 1000;
		phone.waitSeconds(12);
		assertFalse(Sys.getTradeLoginStatus());
		assertEquals("elbevex.KHomeView", phone.page().getClass().getName());
	}

	@Test
	public void wrongCaptchaIsRefusedByThePage() throws Exception {
		// The page rejects "x" itself. The test checks only the message and that no trade login
		// took hold.
		tradeLogin("10001001", "111111", "x");
		assertShows("请输入正确的验证码!");
		assertFalse(Sys.getTradeLoginStatus());
	}

	@Test
	public void wrongPasswordAndEmptyAccountAreRefused() throws Exception {
		tradeLogin("10001001", "000000", null);
		assertShows("交易密码错误");
		phone.dialog("OK");
		phone.type("edit_account", "");
		phone.type("edit_valicode", captcha());
		phone.tap("btn_login");
		assertShows("账号不存在"); // the page pads the empty fund account with the branch prefix
		assertFalse(Sys.getTradeLoginStatus());
	}

	@Test
	public void amountAboveBuyableIsRefused() throws Exception {
		tradeLogin();
		phone.tap("买入");
		phone.type("edit_stockcode", "600000");
		// 10000 is more than the 9900 the entry page reports as buyable, so the page keeps the
		// order on KTrdEntrustHandler.
		phone.type("edit_wtnum", "10000");
		phone.tap("btn_submit");
		assertShows("委托数量超过可买数量9900！");
		assertEquals("elbevex.KTrdEntrustHandler", phone.page().getClass().getName());
	}

	@Test
	public void sellAboveHoldingsIsRefused() throws Exception {
		tradeLogin();
		phone.tap("卖出");
		phone.type("edit_stockcode", "600000");
		// 1100 is more than the 1000 shares held of 600000.
		phone.type("edit_wtnum", "1100");
		phone.tap("btn_submit");
		assertShows("委托数量超过可卖数量1000！");
	}

	/** 意向行情 draws its rows on a surface; a tap where the first row shows fills the order with it. */
	@Test
	public void intentionQuoteRowFillsTheOrder() throws Exception {
		tradeLogin();
		phone.tap("币建互换");
		phone.tap("意向行情");
		String s = phone.show();
		// Phone.show() starts the drawn row with a number that the touch below uses as its y
		// coordinate. Group 1 captures it, and the buy row at 2.40 must also be listed.
		Matcher m = Pattern.compile("(\\d+): 400001  意向卖出  1000  2.50  001001  8001  1  ").matcher(s);
		assertTrue(s, m.find() && s.contains(": 400001  意向买入  2000  2.40  "));
		phone.touch(50, Integer.parseInt(m.group(1)));
		assertShows("买入-转让样例", "#edit_price EditText \"2.50\"", "#edit_wtnum EditText \"1000\"",
				"#edit_DSJYXW EditText \"001001\"", "#edit_YDH EditText \"8001\"");
	}

	@Test
	public void intentionBuyGoesThroughSubmitPage() throws Exception {
		tradeLogin();
		phone.tap("币建互换");
		phone.tap("代买");
		phone.type("edit_stockcode", "400001");
		phone.type("edit_wtnum", "1000");
		phone.tap("btn_submit");
		// An intention buy passes through a second page with its own btn_submit, showing the
		// amount before it is sent.
		assertShows("意向买入-转让样例", "#txt_amount TextView \"1000\"");
		phone.tap("btn_submit");
		assertShows("委托已提交");
		// The full 1000 requested shows up as the account's holding of 400001 once the submit page
		// is confirmed.
		assertEquals(1000, account().holdings.get("400001").qty);
	}
}
