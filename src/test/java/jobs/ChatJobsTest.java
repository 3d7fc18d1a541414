/*
 * Drives the real app against a local broker server built from the stub data. Each test logs in by
 * phone, opens chat through a trade login, then acts on the screen and checks both the rendered
 * text and the server's chat records. Screens are compared as the text dump phone.show returns,
 * and ChatBook reads the server state by account. tearDown undoes the static login and chat state
 * before the next test runs.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.Phone;
import iact.IactServices;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mf.KFMinister;
import server.BrokerServer;
import server.ChatBook;
import system.Sys;

/** Online customer service: from the title bar's chat button after trade login. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatJobsTest {

	/**
	 * Used both to log in and as the key of the server's chat records.
	 */
	private static final String ACCOUNT = "10001001";
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Not final: agentWithErrorTagFails replaces it with a server over edited data before starting
	 * it.
	 */
	private BrokerServer server = new BrokerServer(new File("stubs/data"));
	private Phone phone;

	@After
	public void tearDown() {
		// Robolectric keeps the app's static fields between tests; end the chat and trade login as
		// a new process would find them.
		IactServices.getInstance().logoutDetail();
		KFMinister.setIactViewListener(null);
		Sys.loginOut();
		phone.close();
		server.stop();
	}

	/** Phone login, the chat button, the trade login it asks for, then the chat page. */
	private void openChat() throws Exception {
		// phone is first set here, so every test must call openChat before tearDown can close it.
		phone = new Phone(server.start(0));
		phone.type("edit_my_phone", "13800000001");
		phone.tap("btn_login");
		phone.tap("king_btn_iact");
		phone.type("edit_account", ACCOUNT);
		phone.type("edit_psw", "111111");
		// The captcha appears in brackets in the page text; typing the digits it shows passes the
		// login check.
		Matcher m = Pattern.compile("#text_valicode TextView \"\\[(\\d+)\\]\"").matcher(phone.show());
		assertTrue(m.find());
		phone.type("edit_valicode", m.group(1));
		phone.tap("btn_login");
		assertEquals("iact.view.IactHandler", phone.page().getClass().getName());
	}

	/** The screen shows all these texts. */
	private void shows(String... texts) throws Exception {
		String screen = phone.show();
		// The whole screen is the failure message, so a missing text shows what was on screen
		// instead.
		for (String t : texts)
			assertTrue(screen, screen.contains(t));
	}

	/** The chat opens with one tab per service and the first tab's agent assigned. */
	@Test
	public void chatOpensWithServiceTabsAndAgent() throws Exception {
		openChat();
		shows("#title TextView \"理财顾问\"", "客服中心", "专家咨询", "与[王顾问]通话中...");
		// Once the chat is open, the server also holds a chat for the account.
		assertNotNull(ChatBook.of(server.getState()).chatOf(ACCOUNT));
	}

	/** A sent message shows at once; the agent's answer comes on a heartbeat, counted unread on its tab. */
	@Test
	public void answerArrivesOnHeartbeatAsUnread() throws Exception {
		openChat();
		phone.type("et_msg0", "如何开户");
		phone.tap("btn_send0");
		shows("如何开户");
		assertEquals("如何开户", ChatBook.of(server.getState()).talk(ACCOUNT).get(0).text);
		// Moving to another tab makes the reply land on a tab not in view, where it is counted as
		// unread.
		phone.tap("客服中心");
		// Waits 12 seconds so a heartbeat can bring the answer.
		phone.waitSeconds(12);
		shows("理财顾问(1)");
		phone.tap("理财顾问(1)");
		shows("关于“如何开户”");
	}

	/** The greetings and phrases lists fill the input. */
	@Test
	public void shortcutsFillTheInput() throws Exception {
		openChat();
		phone.tap("btn_tv_wenhou0");
		phone.dialog("您好！");
		phone.tap("btn_tv_changyong0");
		phone.dialog("请问如何开户？");
		shows("#et_msg0 EditText \"请问如何开户？\"");
	}

	/** History shows the stored conversation, both sides. */
	@Test
	public void historyShowsTheConversation() throws Exception {
		openChat();
		phone.type("et_msg0", "查询资金");
		phone.tap("btn_send0");
		phone.tap("btn_tv_history0");
		shows("返回聊天记录", "关于“查询资金”");
	}

	/** The agent info page shows the agent and dials the number. */
	@Test
	public void agentInfoDials() throws Exception {
		openChat();
		phone.menu("坐席信息");
		shows("王顾问", "95500");
		phone.tap("btn_iact_phone");
		shows("left the app: Intent { act=android.intent.action.DIAL");
	}

	/** Back from the agent info page, a new tab gets its agent and a message its answer, at the phone's time. */
	@Test
	public void repliesAfterAgentInfo() throws Exception {
		openChat();
		phone.menu("坐席信息");
		phone.back();
		phone.tap("客服中心");
		shows("与[客服小张]通话中...");
		phone.type("et_msg1", "如何转账");
		phone.tap("btn_send1");
		phone.waitSeconds(12);
		// The first group is the time on my message and the second the time on the agent's reply;
		// equal times show both were stamped with the phone's clock.
		Matcher m = Pattern.compile("我\\D*(\\d\\d:\\d\\d).*客服小张\\D*(\\d\\d:\\d\\d)").matcher(phone.show());
		assertTrue(m.find());
		assertEquals(m.group(1), m.group(2));
	}

	/** Logout ends the session and returns to the page below. */
	@Test
	public void logoutReturns() throws Exception {
		openChat();
		phone.menu("退出交流");
		assertEquals("elbevex.KHomeView", phone.page().getClass().getName());
		// Logout also removes the chat from the server.
		assertNull(ChatBook.of(server.getState()).chatOf(ACCOUNT));
	}

	/** An empty message is not sent. */
	@Test
	public void emptyMessageRefused() throws Exception {
		openChat();
		phone.tap("btn_send0");
		shows("toast \"信息内容不能为空!\"");
		assertTrue(ChatBook.of(server.getState()).talk(ACCOUNT).isEmpty());
	}

	/** A service without agents says all agents are busy; its send button is disabled and a tap does nothing. */
	@Test
	public void serviceWithoutAgentIsBusy() throws Exception {
		openChat();
		phone.tap("专家咨询");
		shows("坐席全忙,请稍候再试.....", "#btn_send2 Button \"发送\" (disabled)");
		phone.tap("btn_send2");
		String screen = phone.show();
		// No toast at all, not even the empty-message one, shows the tap was ignored.
		assertFalse(screen, screen.contains("toast"));
	}

	/** An agent whose extension is a single error tag is a failed assignment; its send button is disabled. */
	@Test
	public void agentWithErrorTagFails() throws Exception {
		File data = tmp.newFolder();
		// The stub data is copied, so the edit below leaves it unchanged for other tests.
		for (File f : new File("stubs/data").listFiles())
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		File agents = new File(data, "chat_agents.txt");
		String text = new String(Files.readAllBytes(agents.toPath()), StandardCharsets.UTF_8);
		// Appends ErrorNo=3 after 客服小张's number in the agents file, so that line's extension field
		// is an error tag.
		Files.write(agents.toPath(), text.replace("客服小张|4008888888|", "客服小张|4008888888|ErrorNo=3")
				.getBytes(StandardCharsets.UTF_8));
		// The field's first server was never started, so replacing it here leaves nothing running.
		server = new BrokerServer(data);
		openChat();
		phone.tap("客服中心");
		shows("分配失败，请尝试其它方式进行联系。", "#btn_send1 Button \"发送\" (disabled)");
	}
}
