package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Phone;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import common.ContactInfo;
import fling.FlingListView;
import fling.list.model.ViewModel;
import server.BrokerServer;
import server.Reply;
import server.ServiceBook;
import system.Sys;

/** The list page's info and menu modes, the news list, subscriptions and the service-centre pages. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NewsJobsTest {

	/** Home grid cells (MainMenuEventIDs): info 12, service 7, viewpoints 4, news 25, settings and help 18. */
	private static final int INFO = 5, SERVICE = 6, VIEWPOINT = 9, NEWS = 10, SZBZ = 14;

	private final BrokerServer server = new BrokerServer(new File("stubs/data"));
	private Phone phone;

	/** Robolectric keeps the app's static fields between tests: start as a new process would. */
	@Before
	public void freshStart() {
		Sys.loginOut();
		Sys.tradeAccount = "";
		Sys.zxTradeAccount = "";
		Sys.zxPhoneID = "";
		ContactInfo.xmqc = null;
	}

	@After
	public void tearDown() {
		Sys.loginOut();
		phone.close();
		server.stop();
	}

	/** Phone login as 13800000001, then the home grid cell. */
	private String open(int cell) throws Exception {
		phone = new Phone(server.start(0));
		phone.type("edit_my_phone", "13800000001");
		phone.tap("btn_login");
		assertEquals("elbevex.KHomeView", page());
		phone.item(cell);
		return phone.show();
	}

	/** The screen shows the text (read once: a toast or a left-the-app note shows only once). */
	private void sees(String text) throws Exception {
		String screen = phone.show();
		assertTrue(screen, screen.contains(text));
	}

	private String page() {
		return phone.page().getClass().getName();
	}

	/** The trade login page the app opened: account 10001001 with its password and the captcha shown. */
	private void tradeLogin() throws Exception {
		assertEquals("elbevex.KTrdLoginHandler", page());
		phone.type("edit_account", "10001001");
		phone.type("edit_psw", "111111");
		Matcher m = Pattern.compile("#text_valicode TextView \"\\[(\\d+)\\]\"").matcher(phone.show());
		assertTrue(m.find());
		phone.type("edit_valicode", m.group(1));
		phone.tap("btn_login");
	}

	/** Help (list mode 0, 4/1003): the topics, then a topic's text. */
	@Test
	public void helpListsTopicsAndShowsText() throws Exception {
		open(SERVICE);
		phone.tap("帮助");
		sees("[1] 2.交易常见问题");
		phone.tap("1.软件使用说明");
		assertEquals("elbevex.KTextInfoHandler", page());
		sees("首页九宫格进入各功能");
	}

	/** Market info from the home grid (list mode 22, 4/3001 then 4/3002). */
	@Test
	public void infoListOpensArticle() throws Exception {
		String screen = open(INFO);
		assertTrue(screen, screen.contains("大盘点睛") && screen.contains("盘后综述"));
		phone.tap("大盘点睛");
		sees("沪指小幅收涨");
	}

	/** Investment school (list mode 3): a menu item of type 1 opens its own list, an article its text. */
	@Test
	public void schoolMenuOpensSubListAndArticle() throws Exception {
		open(SERVICE);
		phone.tap("投资学堂");
		phone.tap("新手入门");
		sees("[1] 如何开户");
		phone.tap("什么是股票");
		sees("股票是股份公司");
	}

	/** Viewpoints (list mode 4): an item the stand-in has no text for gives the page's own line. */
	@Test
	public void viewpointWithoutInformationSaysSo() throws Exception {
		String screen = open(VIEWPOINT);
		assertTrue(screen, screen.contains("今日观点"));
		phone.tap("行业研究");
		sees("没有相关信息...");
	}

	/** Settings and help menu (list mode 15): its help item opens the help list. */
	@Test
	public void settingsAndHelpMenuOpensHelp() throws Exception {
		open(SZBZ);
		phone.tap("帮助");
		assertEquals("elbevex.KListHandler", page());
		sees("1.软件使用说明");
	}

	/** Account management (list mode 40): the balance (3/18) and the top-up notes (4/3002). */
	@Test
	public void accountManagementShowsBalanceAndNotes() throws Exception {
		open(SERVICE);
		phone.tap("账户管理");
		phone.tap("余额查询");
		sees("资金余额：120.00元\\n可用金额：100.00元");
		phone.back();
		phone.tap("充值说明");
		sees("充值说明：\\n1. 绑定客户号后");
	}

	/** News (new_class_list, 4/2017 then 4/2018): a column opens its list, an item its text. */
	@Test
	public void newsListOpensColumnAndArticle() throws Exception {
		String screen = open(NEWS);
		assertEquals("elbevex.NKListHandler", page());
		assertTrue(screen, screen.contains("今日要闻") && screen.contains("独家内参"));
		phone.tap("今日要闻");
		phone.tap("沪深两市成交回暖");
		sees("银行板块领涨");
	}

	/** A news item of access level 1 asks for the trade login; after it the item opens. */
	@Test
	public void newsForTradeAccountsAsksForTradeLogin() throws Exception {
		open(NEWS);
		phone.tap("独家内参");
		sees("对不起，您需要登录后才可查看该项资讯！");
		phone.dialog("确定");
		tradeLogin();
		sees("独家内参：四季度重点行业配置建议");
	}

	/** A news item of access level 2 for a phone without the subscription: error 100 and its message. */
	@Test
	public void newsForSubscribersRefusesOthers() throws Exception {
		open(NEWS);
		phone.tap("专享资讯");
		sees("您的手机号码尚未定制增值服务");
		assertEquals("", Sys.zxPhoneID);
	}

	/** The hotline page dials the hotline. */
	@Test
	public void hotlineDials() throws Exception {
		open(SERVICE);
		phone.tap("客服热线");
		sees("客服热线：95500");
		phone.tap("btn_hotline");
		sees("act=android.intent.action.DIAL");
	}

	/** Branches (4/2015): a region opens its branches; tapping a branch dials it. */
	@Test
	public void branchTreeDialsBranch() throws Exception {
		open(SERVICE);
		phone.tap("营业网点");
		phone.tap("上海地区");
		sees("名称：上海徐汇营业部\\n地址：上海市徐汇区漕溪北路200号\\n电话：021-64440002");
		phone.item(1);
		sees("act=android.intent.action.DIAL");
	}

	/** VIP friend (3/13): an empty field is refused on the page; a friend's number is recorded. */
	@Test
	public void vipFriendRecordsFriend() throws Exception {
		open(SERVICE);
		phone.tap("VIP好友推荐");
		phone.tap("btn_submit");
		sees("输入不可为空！");
		phone.type("edit_friend_phone", "13912340001");
		phone.tap("btn_submit");
		sees("推荐成功！");
		assertEquals("13912340001", ServiceBook.of(server.getState()).recommendations.get(0)[1]);
	}

	/** Recommend a friend (3/13), then its menu lists the recommendation (3/14). */
	@Test
	public void recommendationIsListed() throws Exception {
		open(SERVICE);
		phone.tap("推荐好友");
		phone.tap("btn_onsubmit");
		sees("被推荐人手机号码不能为空！");
		phone.type("txt_recommended", "13912340002");
		phone.tap("btn_onsubmit");
		phone.menu("推荐好友列表");
		assertEquals("elbevex.n.KRecommendFriendListView", page());
		List<String> rows = rows((FlingListView) phone.page());
		assertEquals(rows.toString(), 2, rows.size());
		assertTrue(rows.toString(), rows.get(1).endsWith("13912340002 已推荐"));
	}

	/** My broker (4/2006): the broker's text, and the call button calls the broker. */
	@Test
	public void myBrokerShowsBrokerAndCalls() throws Exception {
		open(SERVICE);
		phone.tap("联系经纪人");
		sees("您的经纪人：王经理");
		phone.tap("btn_call");
		sees("act=android.intent.action.CALL");
	}

	/** The paid service (3/15, 3/24): subscribe with a payment choice, then it offers renew and cancel. */
	@Test
	public void paidServiceSubscribeThenCancel() throws Exception {
		open(SERVICE);
		phone.tap("增值服务定制");
		phone.tap("btn_dingzhi");
		phone.tap("包月 10元/月");
		sees("定制成功！付费方式：包月 10元/月");
		phone.dialog("OK");
		phone.tap("增值服务定制");
		sees("#btn_tuiding");
		phone.tap("btn_tuiding");
		sees("退订成功！");
	}

	/** No payment method comes back (3/24): the page stays for another try. */
	@Test
	public void paidServiceWithoutPaymentMethodsStays() throws Exception {
		server.register(3, 24, c -> new Reply().addShort(0).toBytes());
		open(SERVICE);
		phone.tap("增值服务定制");
		phone.tap("btn_dingzhi");
		sees("当前未查询到 任何信息，请重试!");
		assertEquals("elbevex.KSmTextInfoHandler", page());
	}

	/** SMS subscriptions (3/21, 3/22): subscribing an item changes its status. */
	@Test
	public void smsSubscriptionChangesStatus() throws Exception {
		open(SERVICE);
		phone.tap("短信订阅");
		phone.tap("自选股提醒");
		phone.tap("btn_dingzhi");
		sees("您已成功订阅【自选股提醒】。");
		phone.dialog("OK");
		phone.tap("短信订阅");
		phone.tap("自选股提醒");
		String screen = phone.show();
		assertTrue(screen, screen.contains("#btn_xuding") && !screen.contains("#btn_dingzhi"));
	}

	/** Contact details (2/7936, 2/7943) after the trade login: shown, changed, and kept by the stand-in. */
	@Test
	public void contactDetailsChange() throws Exception {
		open(SERVICE);
		phone.tap("修改联系方式");
		tradeLogin();
		assertEquals("elbevex.KModifyContactInfoHandler", page());
		sees("#txt_phone EditText \"13800000001\"");
		phone.type("txt_name", "张三丰");
		phone.tap("btn_onsubmit");
		sees("联系方式修改成功！");
		assertEquals("张三丰", ServiceBook.of(server.getState()).contacts.get("10001001")[6]);
	}

	/** The rows a FlingListView page holds (it draws on a surface the console can't read): cells joined. */
	private static List<String> rows(FlingListView v) throws Exception {
		Field f = FlingListView.class.getDeclaredField("datas");
		f.setAccessible(true);
		List<String> rows = new ArrayList<>();
		for (ViewModel row : ((ViewModel) f.get(v)).getChilds()) {
			StringBuilder sb = new StringBuilder();
			for (ViewModel cell : row.getChilds())
				sb.append(sb.length() > 0 ? " " : "").append(cell.getValue().getValue());
			rows.add(sb.toString());
		}
		return rows;
	}
}
