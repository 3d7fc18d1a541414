package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.Phone;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BrokerServer;
import server.FundBook;
import server.TradeBook;
import system.Sys;

/** Funds: from the fund menu after trade login to quotes, orders, queries, account opening, risk test, plans. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FundJobsTest {

	private final BrokerServer server = new BrokerServer(new File("stubs/data"));
	private Phone phone;

	@After
	public void tearDown() {
		// Robolectric keeps the app's static fields between tests: end the trade login.
		Sys.loginOut();
		phone.close();
		server.stop();
	}

	/** Phone login, a home page cell (4 funds, 3 trade) and the trade login it asks for: that menu. */
	private void tradeLogin(int cell, String account, String password) throws Exception {
		phone = new Phone(server.start(0));
		phone.type("edit_my_phone", "13800000001");
		phone.tap("btn_login");
		phone.item(cell);
		phone.type("edit_account", account);
		phone.type("edit_psw", password);
		Matcher m = Pattern.compile("#text_valicode TextView \"\\[(\\d+)\\]\"").matcher(phone.show());
		assertTrue(m.find());
		phone.type("edit_valicode", m.group(1));
		phone.tap("btn_login");
		assertEquals("elbevex.KListHandler", phone.page().getClass().getName());
	}

	private void fundMenu(String account, String password) throws Exception {
		tradeLogin(4, account, password);
	}

	private void fundMenu() throws Exception {
		fundMenu("10001001", "111111");
	}

	private FundBook.Holder holder(String account) {
		return FundBook.of(server.getState()).holder(account);
	}

	private BigDecimal cash() {
		return TradeBook.of(server.getState()).find("10001001").cash;
	}

	private void assertShows(String... texts) throws Exception {
		String screen = phone.show();
		for (String t : texts)
			assertTrue(t + " in\n" + screen, screen.contains(t));
	}

	private void assertToast(String text) {
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast != null && toast.contains(text));
	}

	/** A purchase from the fund menu's page, confirmed. */
	private void purchase(String code, String amount) throws Exception {
		phone.tap("基金申购");
		phone.type("edit_fundcode", code);
		phone.type("edit_buyBmoney", amount);
		phone.tap("btn_submit");
		phone.dialog("确定");
	}

	private void answerRiskTest() throws Exception {
		phone.tap("B、1至5年");
		phone.tap("btn_down_risk_testing_esercises");
		phone.tap("C、10%至30%");
		phone.tap("btn_down_risk_testing_esercises");
		phone.tap("C、3年以上");
		phone.tap("btn_submit_risk_testing_esercises");
	}

	/** Fund queries, net values: every fund of the table with its net value and company. */
	@Test
	public void fundQuotesList() throws Exception {
		fundMenu();
		phone.tap("基金查询");
		phone.tap("基金净值");
		assertEquals("elbevex.KFundQueryView", phone.page().getClass().getName());
		assertShows("基金净值查询", "长青成长混合", "1.2500", "远山新兴产业", "认购期", "远山基金管理有限公司");
	}

	/** A purchase at a company without an account is refused (6861) and the page offers opening one. */
	@Test
	public void purchaseWithoutCompanyAccountOffersOpening() throws Exception {
		fundMenu();
		purchase("880101", "2000");
		assertShows("您还未开通此基金公司账户，暂时不能进行此项操作，是否开户？");
		phone.dialog("是");
		assertEquals("elbevex.KFundRiskAndTestingHandler", phone.page().getClass().getName());
		assertShows("测评确认");
		assertEquals(new BigDecimal("100000.00"), cash());
	}

	/** An untested account takes the questionnaire; the score sets the level and the opening page follows. */
	@Test
	public void riskTestStoresLevel() throws Exception {
		fundMenu("10001002", "123456");
		assertEquals(0, holder("10001002").level);
		phone.tap("风险测评");
		phone.dialog("确定"); // 测评确认 of the fund menu
		phone.dialog("确定"); // and of the questionnaire
		assertShows("风险测评-第1题/共3题", "您的投资经验有多少年？");
		// no option is picked before one is tapped
		phone.tap("btn_down_risk_testing_esercises");
		assertShows("请选择您对该试题的答案！", "风险测评-第1题/共3题");
		phone.dialog("OK");
		answerRiskTest();
		assertShows("测评分数：8", "成长型");
		assertEquals(4, holder("10001002").level);
		phone.dialog("OK");
		assertEquals("elbevex.KMyFundOpenAccountHandler", phone.page().getClass().getName());
		assertShows("长青基金管理有限公司");
	}

	/** The trade menu's retake of the test replaces the stored level. */
	@Test
	public void riskTestRetakenFromTradeMenu() throws Exception {
		tradeLogin(3, "10001001", "111111");
		phone.tap("基金风险测评");
		// back on the first question asks before it leaves, and 取消 keeps the questionnaire
		phone.tap("btn_back_risk_testing_esercises");
		phone.dialog("取消");
		assertEquals("elbevex.KUpdateFundRiskAndTestingHandler", phone.page().getClass().getName());
		answerRiskTest();
		assertShows("你的风险承受级别为：成长型");
		assertEquals(4, holder("10001001").level);
	}

	/** The opening page creates the company account; a purchase there then takes cash and adds shares. */
	@Test
	public void openAccountThenPurchase() throws Exception {
		fundMenu();
		phone.tap("风险测评");
		assertEquals("elbevex.KMyFundOpenAccountHandler", phone.page().getClass().getName());
		phone.type("SpinnerFundCom", "远山基金管理有限公司");
		phone.tap("btn_submit");
		assertToast("开户成功，基金账号：0210001001");
		phone.back();
		purchase("880101", "2000");
		assertToast("申购委托已提交");
		assertEquals(new BigDecimal("1803.63"), holder("10001001").shares("880101"));
		assertEquals(new BigDecimal("98000.00"), cash());
	}

	/** After a purchase the share query and today's orders show it. */
	@Test
	public void holdingAndOrderQueriesShowPurchase() throws Exception {
		fundMenu();
		purchase("880002", "300");
		phone.back();
		phone.tap("基金查询");
		phone.tap("基金份额");
		assertShows("基金份额查询", "长青货币A", "300.00");
		phone.back();
		phone.tap("当日委托");
		assertShows("基金委托查询", "880002", "申购", "已报");
	}

	/** A riskier fund's purchase cancelled at the risk question, then entered again: confirmed as typed, asked again. */
	@Test
	public void riskyPurchaseCancelledThenRetried() throws Exception {
		fundMenu();
		purchase("880003", "2000");
		assertShows("高于您的风险承受能力(平衡型)");
		phone.dialog("取消");
		phone.type("edit_fundcode", "880003");
		phone.type("edit_buyBmoney", "2000");
		phone.tap("btn_submit");
		assertShows("基金代码：880003", "申购金额：2000.000");
		phone.dialog("确定");
		assertShows("高于您的风险承受能力(平衡型)");
		assertEquals(new BigDecimal("100000.00"), cash());
	}

	/** Redeeming part of a holding reduces it and pays its value less the fee. */
	@Test
	public void redeemReducesHolding() throws Exception {
		fundMenu();
		phone.tap("基金赎回");
		phone.type("edit_fundcode", "880001");
		assertShows("1000.00");
		phone.type("edit_fund_ransom", "100");
		phone.tap("btn_submit");
		phone.dialog("确定");
		assertToast("赎回委托已提交");
		assertEquals(new BigDecimal("900.00"), holder("10001001").shares("880001"));
		assertEquals(new BigDecimal("100124.37"), cash());
	}

	/** The dividend mode picked is stored on the holding. */
	@Test
	public void dividendModeChangesHolding() throws Exception {
		fundMenu();
		phone.tap("分红设置");
		phone.type("edit_fundcode", "880001");
		phone.type("SpinnerShareMode", "现金分红");
		phone.tap("btn_submit");
		phone.dialog("确定");
		assertToast("分红方式已设为现金分红");
		assertEquals(1, holder("10001001").holdings.get("880001").dividend);
	}

	/** A switch into a riskier fund asks once more, then moves the shares at the two net values. */
	@Test
	public void switchMovesShares() throws Exception {
		fundMenu();
		phone.tap("基金转换");
		phone.type("edit_fund_tr_in", "880001");
		phone.type("edit_fund_tr_out", "880003");
		phone.type("edit_tr_share", "200");
		phone.tap("btn_submit");
		phone.dialog("确定");
		assertShows("高于您的风险承受能力(平衡型)");
		phone.dialog("确定");
		assertToast("转换委托已提交");
		assertEquals(new BigDecimal("800.00"), holder("10001001").shares("880001"));
		assertEquals(new BigDecimal("255.10"), holder("10001001").shares("880003"));
	}

	/** A purchase made today can be cancelled: the cash comes back and the shares go. */
	@Test
	public void cancelOrderRestoresCash() throws Exception {
		fundMenu();
		purchase("880002", "300");
		phone.back();
		phone.tap("基金撤单");
		phone.menu("全部撤单");
		phone.dialog("确定");
		assertShows("撤单成功1笔");
		assertEquals(new BigDecimal("100000.00"), cash());
		assertEquals(BigDecimal.ZERO, holder("10001001").shares("880002"));
	}

	/** A regular-investment plan is applied for, its amount changed, then cancelled; first, nothing to revoke and an unknown fund refused. */
	@Test
	public void regularInvestmentPlanCreatedChangedDeleted() throws Exception {
		// Android fires a spinner's selection listener on the next layout, not inside setSelection;
		// the plan page re-selects in its listener.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			fundMenu();
			phone.tap("基金定投");
			phone.menu("撤销定投");
			assertToast("未查找到相关信息！");
			phone.menu("新建定投");
			// an unknown fund: no charge ways to show, the stand-in refuses it
			phone.type("editText_fund_code", "880999");
			phone.type("editText_fund_effective_failure_count", "3");
			phone.type("editText_fund_terminally_dt_amount", "500");
			phone.tap("btn_fund_sq_apply_for");
			assertShows("委托确认", "基金代码：880999");
			phone.dialog("确定");
			assertShows("基金代码不存在");
			phone.dialog("OK");
			phone.type("editText_fund_code", "880001");
			assertShows("长青成长混合", "100.00");
			phone.type("editText_fund_terminally_dt_amount", "500");
			phone.tap("btn_fund_sq_apply_for");
			phone.dialog("确定");
			assertToast("定投申请成功");
			assertEquals("500.00", holder("10001001").plans.get(0).amount);
			// the first deduction: day 1 of next month, in December of next year
			LocalDate next = LocalDate.now().plusMonths(1);
			assertEquals(next.getYear() + "-" + next.getMonthValue() + "-1", holder("10001001").plans.get(0).day);
			phone.tap("btn_back");
			assertShows("880001", "500.00", "DT10001");
			phone.menu("修改定投");
			phone.type("editText_fund_terminally_dt_amount", "800");
			phone.tap("btn_fund_sq_apply_for");
			phone.dialog("确定");
			assertEquals("800.00", holder("10001001").plans.get(0).amount);
			phone.tap("btn_back");
			phone.menu("撤销定投");
			// then the page shows the plans again: none
			assertTrue(ShadowToast.showedToast("定投协议DT10001已撤销"));
			assertTrue(holder("10001001").plans.isEmpty());
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** The fund menu's appointment: a province, its city's branches, the optional items, a check's message, the stand-in's answer. */
	@Test
	public void appointmentWithOptionalItems() throws Exception {
		fundMenu();
		phone.tap("预约开户");
		phone.type("spinner_fundReservationAccount_province", "上海市");
		phone.type("spinner_fundReservationAccount_city", "上海市");
		phone.type("spinner_fundReservationAccount_dept", "上海徐汇营业部");
		phone.tap("text_fundReservationAccount_optional_items");
		phone.tap("RadioButton_fundReservationAccount_man");
		phone.type("spinner_fundReservationAccount_papers_type", "护照");
		phone.type("edit_fundReservationAccount_papers_number", "E12345678");
		phone.menu("确定");
		phone.type("edit_fundReservationAccount_telephone", "13800000001");
		phone.type("edit_fundReservationAccount_accountManager", "赵六");
		phone.menu("提交");
		assertShows("请输入您的真实姓名！");
		// the check's OK leaves the form as it was
		phone.dialog("OK");
		assertShows("上海徐汇营业部", "13800000001", "赵六");
		phone.type("edit_fundReservationAccount_truenessName", "王五");
		phone.menu("提交");
		phone.dialog("确定");
		assertShows("预约号：YK10001", "王五先生", "携带护照（E12345678）到上海徐汇营业部");
		phone.dialog("OK");
		assertEquals("elbevex.KListHandler", phone.page().getClass().getName());
	}

	/** The purchase page's own checks: empty or malformed code and amount. */
	@Test
	public void emptyOrInvalidFieldsGivePageMessages() throws Exception {
		fundMenu();
		phone.tap("基金申购");
		phone.tap("btn_submit");
		assertToast("基金代码不可为空！");
		phone.type("edit_fundcode", "88000");
		phone.tap("btn_submit");
		assertToast("请输入正确的基金代码！");
		phone.type("edit_fundcode", "880002");
		phone.tap("btn_submit");
		assertToast("请输入申购金额！");
		phone.type("edit_buyBmoney", "5.");
		phone.tap("btn_submit");
		assertToast("申购金额输入格式错误！");
		assertNull(phone.dialog());
	}

	/** The stand-in's rules: a purchase under the fund's minimum, a redemption over the holding. */
	@Test
	public void purchaseUnderMinimumAndRedeemOverHoldingRefused() throws Exception {
		fundMenu();
		purchase("880001", "500");
		assertShows("最低申购金额为1000.00元");
		phone.dialog("OK");
		phone.back();
		phone.tap("基金赎回");
		phone.type("edit_fundcode", "880001");
		phone.type("edit_fund_ransom", "5000");
		phone.tap("btn_submit");
		phone.dialog("确定");
		assertShows("可用份额不足，可用份额为1000.00");
		assertEquals(new BigDecimal("1000.00"), holder("10001001").shares("880001"));
		assertEquals(new BigDecimal("100000.00"), cash());
	}
}
