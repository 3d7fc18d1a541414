/*
 * Drives the app through a scripted Phone against a local BrokerServer loaded from a data folder,
 * then checks which page class is showing and what the screen text holds. Each test first calls
 * launch, which empties the app's cached server tables, starts the server on a free port and opens
 * the Phone against it. tearDown resets InfoLogin.state and closes the phone and the server, so
 * every test must have called launch or tearDown hits a null phone. The server-list tests rewrite
 * the app's shared preferences between launch and sign-in to change which addresses the login
 * tries.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.Phone;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import common.InfoLogin;
import server.BrokerServer;
import system.Sys;

/** Phone login through to the home page, the next launch, the SMS password and the home menu. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginJobsTest {

	/**
	 * Compared with page(), which returns the current page object's fully qualified class name.
	 */
	private static final String HOME = "elbevex.KHomeView";

	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards; only the update-prompt
	 * test writes into it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by launch; stopped in tearDown.
	 */
	private BrokerServer server;
	private Phone phone;
	/**
	 * Kept so a test can reopen a Phone on the same server or list the live server in the
	 * preferences.
	 */
	private int port;

	@After
	public void tearDown() {
		// Robolectric keeps the app's static fields between tests: leave no update pending.
		InfoLogin.state = 0;
		phone.close();
		server.stop();
	}

	/** Starts the stand-in on the data folder and the app as a new process finds it (no servers cached). */
	private void launch(File data, boolean proxy) throws Exception {
		// Both caches are cleared before the server starts so nothing left by an earlier test
		// points the app at a port that is now closed.
		Sys.hashServer.clear();
		Sys.servers.clear();
		server = new BrokerServer(data);
		// Port 0 lets the OS pick any free port; start returns the number actually bound.
		port = server.start(0);
		// The proxy flag picks the connection path; the two server-list tests and the raw-socket
		// test pass false.
		phone = new Phone(port, proxy);
	}

	private void signIn(String number) throws Exception {
		// The page reached afterwards depends on the number's record in the data: the tests expect
		// home for 13800000001, the notice for 13800000002 and a refusal for 13800000003.
		phone.type("edit_my_phone", number);
		phone.tap("btn_login");
	}

	private String page() {
		return phone.page().getClass().getName();
	}

	/** A phone number signs in (5/1) and the home grid shows its icons with the home menu. */
	@Test
	public void phoneLoginOpensHomeGrid() throws Exception {
		launch(new File("stubs/data"), true);
		signIn("13800000001");
		assertEquals(HOME, page());
		String screen = phone.show();
		// Passing the screen as the assertion message prints the whole dump when a check fails.
		assertTrue(screen, screen.contains("KHomeView 15 rows") && screen.contains("[14] (image 设置帮助)"));
		assertEquals("[检查更新, 关于, 退出系统]", phone.menuTitles().toString());
	}

	/** A notice in the login reply opens the notice page first; OK goes home. */
	@Test
	public void noticeShowsBeforeHome() throws Exception {
		launch(new File("stubs/data"), true);
		signIn("13800000002");
		assertEquals("elbevex.KPublicNoticeHandler", page());
		assertTrue(phone.show(), phone.show().contains("系统将于本周六进行升级维护"));
		phone.menu("确定");
		assertEquals(HOME, page());
	}

	/** A newer version in the login reply gives the update prompt; 返回 goes on to home. */
	@Test
	public void newerVersionGivesUpdatePrompt() throws Exception {
		File data = tmp.newFolder();
		// Every packaged file is copied so the server sees the full data; only system.txt is then
		// changed. The folder is new, so Files.copy never meets an existing target.
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		// The leading newline keeps the appended keys on their own lines even if system.txt has no
		// trailing newline.
		Files.write(new File(data, "system.txt").toPath(), "\nnewVersion=3.1.0\nupdateNotes=修正若干问题\n"
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		launch(data, true);
		signIn("13800000001");
		String screen = phone.show();
		assertTrue(screen, screen.contains("升级提示!") && screen.contains("最新版本：3.1.0") && screen.contains("修正若干问题"));
		phone.dialog("返回");
		assertEquals(HOME, page());
	}

	/** After a good login the next launch starts at the automatic sign-in and reaches home untouched. */
	@Test
	public void nextLaunchSignsInAutomatically() throws Exception {
		launch(new File("stubs/data"), true);
		signIn("13800000001");
		// Closing the phone and opening a new one on the same port acts as a second launch; the
		// server and the saved preferences keep the first session.
		phone.close();
		phone = new Phone(port);
		assertEquals(HOME, page());
		// The preference names the automatic sign-in page, which is where a launch after a good
		// login begins.
		assertEquals("elbevex.KLoginProgress", RuntimeEnvironment.getApplication()
				.getSharedPreferences("mf_system_data", 0).getString("sys_key_login", ""));
	}

	/** The login menu's 获取密码 (5/2) shows the stand-in's text as a toast. */
	@Test
	public void smsPasswordShownAsToast() throws Exception {
		launch(new File("stubs/data"), true);
		phone.type("edit_my_phone", "13800000001");
		phone.menu("获取密码");
		String screen = phone.show();
		assertTrue(screen, screen.contains("toast \"您的登录密码为 888888，请妥善保管。\""));
	}

	/** Home menu: about, the update check (3/11), and exit after its confirmation. */
	@Test
	public void homeMenuAboutUpdateAndExit() throws Exception {
		launch(new File("stubs/data"), true);
		signIn("13800000001");
		phone.menu("关于");
		assertTrue(phone.show(), phone.show().contains("title \"关于\"") && phone.show().contains("3.0.8"));
		phone.dialog("OK");
		phone.menu("检查更新");
		assertTrue(phone.show(), phone.show().contains("您目前的版本是最新的：3.0.8"));
		phone.dialog("取消");
		phone.menu("退出系统");
		assertTrue(phone.show(), phone.show().contains("确定退出程序？"));
		phone.dialog("确定");
		// No current page left means the confirmed exit closed the app.
		assertNull(phone.current());
	}

	/** The first login server refuses the connection: the app moves on to the next one and reaches home. */
	@Test
	public void unreachableServerGivesWayToNext() throws Exception {
		launch(new File("stubs/data"), false);
		int closed;
		// Binding port 0 and closing the socket at once leaves a port that was just free and now
		// has no listener, so a connection to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// commit writes synchronously, so the list is in place before the sign-in reads it; the
		// dead address comes first, and the names pair with the addresses by position.
		RuntimeEnvironment.getApplication().getSharedPreferences("mf_system_data", 0).edit()
				.putString("sys_key_default_urls", "127.0.0.1:" + closed + ",127.0.0.1:" + port)
				.putString("sys_key_default_names", "站点一,站点二").commit();
		signIn("13800000001");
		assertEquals(HOME, page());
	}

	/**
	 * A sign-in to a site that nothing answers lands on the login-failure helper; its manual site
	 * choice tests both packaged sites, and the second one signs in and is kept for what follows.
	 */
	@Test
	public void failedSignInOffersSitesOnHelper() throws Exception {
		launch(new File("stubs/data"), true);
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("mf_system_data", 0).edit()
				.putString("sys_key_default_urls", "127.0.0.1:" + closed).commit();
		signIn("13800000001");
		assertEquals("elbevex.NULoginExceptionView", page());
		phone.tap("手动选择站点");
		// Gives the helper time to measure each site's response.
		phone.waitSeconds(2);
		String screen = phone.show();
		// (?s) lets .* cross lines; both sites must report a time in milliseconds, in order, and
		// none may time out.
		assertTrue(screen, screen.matches("(?s).*站点一响应时间.*\\d+毫秒 .*站点二响应时间.*\\d+毫秒 .*") && !screen.contains("超时"));
		// the second row's button: 建议选择 on the faster site, 选择 on the other
		phone.tap(screen.replaceAll("(?s).*\"((建议)?选择)\".*", "$1"));
		phone.waitSeconds(3);
		assertEquals(HOME, page());
		// The chosen site is kept in Sys.hashServer under key 4; the expected value comes from the
		// packaged site list, not from this test's random port.
		assertEquals("localhost:7701", Sys.hashServer.get(4));
	}

	/** Without a proxy the login goes over the raw socket path (SocketConnection). */
	@Test
	public void loginOverRawSocket() throws Exception {
		launch(new File("stubs/data"), false);
		signIn("13800000001");
		assertEquals(HOME, page());
	}

	/** A phone number that is not all digits gets the page's dialog and no sign-in. */
	@Test
	public void nonNumericPhoneIsRefusedByPage() throws Exception {
		launch(new File("stubs/data"), true);
		// Letters inside the number make the page refuse it before any request is sent.
		signIn("1380000abcd");
		assertEquals("elbevex.KLoginHandler", page());
		assertTrue(phone.show(), phone.show().contains("手机号码类型必须为数字！"));
	}

	/** A sign-in the stand-in refuses brings the login page back with its message. */
	@Test
	public void refusedSignInReturnsToLoginWithMessage() throws Exception {
		launch(new File("stubs/data"), true);
		signIn("13800000003");
		assertEquals("elbevex.KLoginHandler", page());
		assertTrue(phone.show(), phone.show().contains("该手机号码已被停用，请联系客服。"));
	}

	/** 获取密码 with no phone number asks for one. */
	@Test
	public void smsPasswordNeedsPhone() throws Exception {
		launch(new File("stubs/data"), true);
		phone.menu("获取密码");
		assertTrue(phone.show(), phone.show().contains("请输入手机号码！"));
	}
}
