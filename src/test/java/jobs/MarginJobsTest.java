/*
 * Exercises margin trading end to end: each test signs in through phone login, trade login and
 * margin login against a fresh BrokerServer on the packaged data, drives a margin page, then
 * checks both the screen dump and the server's state through MarginBook and TradeBook. Expected
 * amounts are derived from the server's own stock prices through value(), so the tests hold
 * whatever the packaged prices are. credit() always reads credit account 20001001. tearDown ends
 * both logins because Robolectric keeps Sys's static fields between tests.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import host.Phone;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BrokerServer;
import server.MarginBook;
import server.TradeBook;
import system.Sys;

/**
 * Margin trading: margin login, margin buy and short sell, the debts in the queries, repayment,
 * collateral transfer, the asset queries and a vote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MarginJobsTest {

	/**
	 * JUnit builds a new instance per test, so each test gets its own server; it is started only
	 * inside marginLogin, which also creates phone, so every test must call marginLogin before
	 * anything else.
	 */
	private final BrokerServer server = new BrokerServer(new File("stubs/data"));
	private Phone phone;

	@After
	public void tearDown() {
		// Robolectric keeps the app's static fields between tests: end both logins.
		Sys.loginOut();
		Sys.rzrqLoginOut();
		phone.close();
		server.stop();
	}

	/**
	 * Wraps the server's current state, so each call sees the effect of the latest order.
	 */
	private MarginBook margin() {
		return MarginBook.of(server.getState());
	}

	private MarginBook.Credit credit() {
		// The credit account is found through TradeBook and then wrapped by MarginBook; its
		// account holds cash, holdings, orders and banks.
		return margin().credit(TradeBook.of(server.getState()).find("20001001"));
	}

	/** The value of qty shares at the stand-in's price, as the pages show money. */
	private BigDecimal value(String code, long qty) {
		// price × qty keeps the price's scale; setScale(2) gives the two decimals the pages print,
		// e.g. 10.5 × 1000 = 10500.0 becomes 10500.00. setScale without a rounding mode throws if
		// more than two decimals would be lost.
		return TradeBook.of(server.getState()).stock(code).price.multiply(BigDecimal.valueOf(qty)).setScale(2);
	}

	/** Phone login, trade login, the trade menu's 融资融券 and the margin login with this password. */
	private void marginLogin(String password) throws Exception {
		marginLogin("10001001", "111111", password);
	}

	/** As {@link #marginLogin(String)}, with this trade account and password. */
	private void marginLogin(String account, String tradePassword, String password) throws Exception {
		phone = new Phone(server.start(0));
		// The date dialogs' end picker starts at the framework clock.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		phone.type("edit_my_phone", "13800000001");
		phone.tap("btn_login");
		phone.tap("king_btn_trade");
		login(account, tradePassword);
		// 融资融券 leads to the margin login page, whose fields match the trade login's, so login is
		// reused with the credit account.
		phone.tap("融资融券");
		login("20001001", password);
	}

	private void login(String account, String password) throws Exception {
		phone.type("edit_account", account);
		phone.type("edit_psw", password);
		// The captcha is shown as digits in brackets; reading it from the dump and typing it back
		// passes the check, and the assertion fails first if none is shown.
		Matcher m = Pattern.compile("#text_valicode TextView \"\\[(\\d+)\\]\"").matcher(phone.show());
		assertTrue(m.find());
		phone.type("edit_valicode", m.group(1));
		phone.tap("btn_login");
	}

	/** An order from the margin menu's entry page through the submit page, then back to the menu. */
	private void order(String menu, String code, String amount) throws Exception {
		phone.tap(menu);
		phone.type("edit_stockcode", code);
		phone.type("edit_wtnum", amount);
		// The first tap submits the entry page, the second confirms on the submit page.
		phone.tap("btn_submit");
		phone.tap("btn_submit");
		assertShows("已成交");
		// btn_back leaves the result page and back() leaves the entry page, returning to the
		// margin menu so the next order can tap its item.
		phone.tap("btn_back");
		phone.back();
	}

	/** The screen (read once: a toast shows only the first time) shows every text. */
	private void assertShows(String... texts) throws Exception {
		// Read once, because a toast appears only in the first dump after it was shown.
		String screen = phone.show();
		for (String t : texts)
			assertTrue(t + " in\n" + screen, screen.contains(t));
	}

	@Test
	public void marginLoginOpensMarginMenu() throws Exception {
		marginLogin("111111");
		assertTrue(Sys.isRzrqLogined);
		assertEquals("20001001", Sys.xyzjAccount);
		assertShows("title \"融资融券\"", "融资买入", "还款还券", "投票");
	}

	@Test
	public void marginBuyBorrowsTheCash() throws Exception {
		marginLogin("111111");
		order("融资买入", "600000", "1000");
		// Buying 1000 on margin leaves a finance debt equal to their value and 3000 shares, so the
		// account held 2000; cash stays 50000.00 because the purchase was borrowed.
		assertEquals(value("600000", 1000), margin().financeDebt(credit()));
		assertEquals(3000, credit().account.holdings.get("600000").qty);
		assertEquals("50000.00", credit().account.cash.toPlainString());
	}

	@Test
	public void shortSellOwesTheShares() throws Exception {
		marginLogin("111111");
		order("融券卖出", "000001", "500");
		// Lendable dropping to 4500 after selling 500 means 5000 were lendable; the sale proceeds
		// are added to the 50000.00 cash.
		assertEquals(500, margin().shortQty(credit(), "000001"));
		assertEquals(4500, margin().targets.get("000001").lendable);
		assertEquals(value("000001", 500).add(new BigDecimal("50000.00")), credit().account.cash);
	}

	@Test
	public void debtsShowInLiabilitiesAndContracts() throws Exception {
		marginLogin("111111");
		order("融资买入", "600000", "1000");
		order("融券卖出", "000001", "500");
		phone.tap("账户查询");
		phone.tap("资产负债");
		BigDecimal finance = value("600000", 1000), shortSale = value("000001", 500);
		// Assets are the cash, the short-sale proceeds and the 3000 shares held. With both prices
		// at 10.00: 50000 + 5000 + 30000 = 85000, debts 10000 + 5000 = 15000, ratio 85000 × 100 /
		// 15000 = 566.67 after HALF_UP to two places.
		BigDecimal assets = new BigDecimal("50000.00").add(shortSale).add(value("600000", 3000));
		BigDecimal ratio = assets.multiply(BigDecimal.valueOf(100)).divide(finance.add(shortSale), 2,
				RoundingMode.HALF_UP);
		assertShows("#txt_rzrq_rzfz TextView \"" + finance + "\"", "#txt_rzrq_rqfz TextView \"" + shortSale + "\"",
				"#txt_rzrq_zfz TextView \"" + finance.add(shortSale) + "\"", "#txt_rzrq_wcdbbl TextView \"" + ratio + "\"");
		phone.back();
		phone.tap("合约查询");
		phone.dialog("OK"); // open contracts, both directions
		assertShows("合约类型  开仓日期  合约数量  合约金额  状态", ": 600000  浦发银行  100001  融资  ",
				"  1000  " + finance + "  未了结", ": 000001  平安银行  100002  融券  ", "  500  " + shortSale + "  未了结");
	}

	@Test
	public void repaymentReducesTheDebt() throws Exception {
		marginLogin("111111");
		order("融资买入", "600000", "1000");
		phone.tap("还款还券");
		phone.tap("直接还款");
		// The direct repayment field starts filled with the whole debt, so the test overwrites it
		// with 3000.
		BigDecimal debt = value("600000", 1000), left = debt.subtract(new BigDecimal("3000.00"));
		assertShows("#text_xhke TextView \"" + debt + "\"", "#edit_hkje EditText \"" + debt + "\"");
		phone.type("edit_hkje", "3000");
		phone.tap("btn_submit");
		phone.tap("btn_submit");
		assertShows("还款成功，偿还融资负债3000.00元，尚欠" + left + "元。");
		assertEquals(left, margin().financeDebt(credit()));
		// 50000.00 − 3000.00: the repayment is paid from the account's cash.
		assertEquals("47000.00", credit().account.cash.toPlainString());
	}

	@Test
	public void collateralTransferMovesHoldings() throws Exception {
		marginLogin("111111");
		phone.tap("担保品划转");
		phone.type("edit_stockcode", "600000"); // 信用→普通
		// The transferable amount shows the 2000 shares the credit account holds.
		assertShows("#edit_bsamount EditText \"2000\"");
		phone.type("edit_hznum", "500");
		phone.tap("btn_submit");
		phone.tap("btn_submit");
		assertShows("已成交");
		// 500 moved: the credit account goes from 2000 to 1500 and the ordinary account 10001001
		// reaches 1500, so it held 1000.
		assertEquals(1500, credit().account.holdings.get("600000").qty);
		assertEquals(1500, TradeBook.of(server.getState()).find("10001001").holdings.get("600000").qty);
		phone.tap("btn_back");
		phone.menu("可转入担保证券"); // the ordinary account's collateral (mode 143)
		assertShows(": 证券名称  证券数量", ": 浦发银行  1500  ", ": 平安银行  500  ");
	}

	@Test
	public void assetQueryShowsTheCreditAccount() throws Exception {
		marginLogin("111111");
		phone.tap("账户查询");
		phone.tap("资产查询");
		BigDecimal value = value("600000", 2000);
		// Profit is market value minus cost; 2000 shares at a cost of 9.80 give 19600.00.
		assertShows("#edt_ye EditText \"50000.00\"", "#edt_zqsz EditText \"" + value + "\"",
				"#edt_zzc EditText \"" + value.add(new BigDecimal("50000.00")) + "\"",
				"#edt_yk EditText \"" + value.subtract(new BigDecimal("19600.00")) + "\""); // cost 9.80
	}

	@Test
	public void openCollateralOrderIsCancelledFromCurrentOrders() throws Exception {
		marginLogin("111111");
		phone.tap("担保品买入");
		phone.type("edit_stockcode", "600000");
		phone.type("edit_price", "9.00"); // below the price: stays open
		phone.type("edit_wtnum", "100");
		phone.tap("btn_submit");
		phone.tap("btn_submit");
		phone.tap("btn_back");
		phone.back();
		phone.tap("当前合约");
		// Zero filled and status 已报 show the order is still open.
		assertShows("  委托价格  委托数量  成交数量  状态", ": 600000  浦发银行  买入  9.00  100  0  已报  ");
		phone.menu("撤单");
		phone.dialog("确认");
		// After the cancel the cash is back at its starting 50000.00.
		assertEquals("50000.00", credit().account.cash.toPlainString());
		assertEquals("已撤", credit().account.orders.get(0).status());
	}

	@Test
	public void voteIsRecorded() throws Exception {
		marginLogin("111111");
		phone.tap("投票");
		phone.tap("股东大会投票");
		phone.type("edit_stockcode", "600000");
		phone.tap("btn_submit");
		assertShows(": 议案代码  议案类型", ": 1.00  非累积投票", ": 2.00  累积投票");
		phone.menu("选择议案"); // the first motion
		phone.tap("btn_submit"); // 同意
		assertShows("投票已提交：关于2023年度利润分配的议案，同意。");
		// The server records the first motion's vote with the chosen result.
		assertEquals("同意", margin().votes.get(0).result);
	}

	@Test
	public void marginBankTransferMovesCash() throws Exception {
		marginLogin("111111");
		phone.tap("银证转账"); // the credit account's bank list loads
		phone.tap("银行转证券");
		phone.type("edit_bank_password", "123456");
		phone.type("edit_transfer_sum", "1000");
		phone.tap("btn_submit");
		phone.dialog("确认");
		assertShows("您的申请已提交,合同号是");
		// 1000 moves from the credit account's first bank (30000.00 to 29000.00) into its cash
		// (50000.00 to 51000.00), while the ordinary account's cash stays 100000.00.
		assertEquals("51000.00", credit().account.cash.toPlainString());
		assertEquals("29000.00", credit().account.banks.get(0).balance.toPlainString());
		assertEquals("100000.00", TradeBook.of(server.getState()).find("10001001").cash.toPlainString());
	}

	/** The margin transfer records are queried with the credit password, not the ordinary one. */
	@Test
	public void marginTransferRecordsUseTheCreditPassword() throws Exception {
		// Trade account 10001002 signs in with 123456, so a records query sent with the ordinary
		// password would be refused.
		marginLogin("10001002", "123456", "111111"); // a trade password other than the credit one
		phone.tap("银证转账");
		phone.tap("转账查询");
		String screen = phone.show();
		assertTrue(screen, screen.contains("title \"银证转账流水\"") && !screen.contains("密码错误"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		marginLogin("000000");
		// A wrong credit password leaves the margin login page showing and no margin login set.
		assertShows("交易密码错误", "title \"融资融券交易登录\"");
		assertFalse(Sys.isRzrqLogined);
	}

	@Test
	public void emptyFieldsGiveThePagesMessages() throws Exception {
		marginLogin("111111");
		phone.tap("担保品划转");
		phone.tap("btn_submit");
		assertShows("请输入证券代码！");
		phone.type("edit_stockcode", "600000");
		phone.tap("btn_submit");
		assertShows("请输入划转股数！");
		phone.back();
		phone.tap("还款还券");
		phone.tap("直接还款");
		// Clears the prefilled amount so the page's empty-field check runs.
		phone.type("edit_hkje", "");
		phone.tap("btn_submit");
		assertShows("请输入还款金额！");
	}

	@Test
	public void transferAboveTheHoldingIsRefused() throws Exception {
		marginLogin("111111");
		phone.tap("担保品划转");
		phone.type("edit_stockcode", "600000");
		phone.type("edit_hznum", "5000");
		phone.tap("btn_submit");
		phone.tap("btn_submit");
		// 5000 exceeds the 2000 shares held; the refusal leaves the holding as it was.
		assertShows("可用股份不足");
		assertEquals(2000, credit().account.holdings.get("600000").qty);
	}
}
