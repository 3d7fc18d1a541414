/*
 * Runs the app's SMS registration flow under Robolectric against a BrokerServer built on a
 * per-test copy of stubs/data. start() adds extra lines to that copy's register.txt, wipes the
 * static sign-in state in Sys and InfoLogin, and sets the host.start property so the app opens at
 * the registration sign-in; tearDown clears the property and closes both sides. Tests drive the
 * pages by control name and feed in SMS send and delivery results through Phone. They check the
 * sent message through Robolectric's ShadowSmsManager, the server's user records, and the phone
 * number saved in mf_system_data.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.telephony.SmsManager;

import common.InfoLogin;
import host.Phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

import server.BrokerServer;
import system.Sys;

/**
 * One-key SMS registration (bralara) against the stand-in, from the start of an app whose start
 * page is the registration sign-in (class_consultationSelectARSHandler).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RegisterJobsTest {

	/**
	 * A new folder for each test, removed afterwards, so the copy made in start() never meets
	 * files left by an earlier test.
	 */
	@Rule
	public final TemporaryFolder data = new TemporaryFolder();
	/**
	 * The shared preferences belong to this application, so values written here before start() are
	 * what the app finds when it launches.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BrokerServer server;
	private Phone phone;

	@After
	public void tearDown() {
		// The property is process-wide, so it is cleared to stop it from steering apps started
		// later.
		System.clearProperty("host.start");
		phone.close();
		server.stop();
	}

	/** A registered user is not asked to register: the saved phone signs in and goes home. */
	@Test
	public void registeredUserGoesHome() throws Exception {
		// A saved number is written before start(), so the registration sign-in logs in with it
		// and skips registering.
		app.getSharedPreferences("mf_system_data", 0).edit().putString("sys_key_phone_num", "13800000001").commit();
		start();
		assertEquals("elbevex.KHomeView", page());
	}

	/** Index, SMS, waiting, no result yet, the result page (its disclaimer), SMS arrives, query, home. */
	@Test
	public void registersBySms() throws Exception {
		start();
		assertEquals("bralara.RegisterAuthenticationIndexHandler", page());
		phone.tap("btn_rai_bralara");
		phone.tap("btn_raa_ok");
		// The SMS body is "ZC+" followed by the user id that the sign-in gave the app, and it goes
		// to the default carrier's number.
		assertEquals("ZC+" + InfoLogin.qwUserID, lastSms().getText());
		assertEquals("10690001", lastSms().getDestinationAddress());
		// Reports the send as successful, which moves the app on to the waiting page.
		phone.smsSent(Activity.RESULT_OK);
		assertEquals("bralara.RegisterAuthenticationWaitTimeHandler", page());
		// After the wait, the app's query finds no result yet, because nothing has been delivered.
		phone.waitSeconds(7);
		shows("暂未查到您的注册结果");
		phone.dialog("OK");
		assertEquals("bralara.RegisterAuthenticationSmsResultHandler", page());
		phone.tap("btn_rai_disclaimer");
		shows("投资有风险");
		phone.back();
		// Delivery binds Phone.NUMBER to the user id on the server, so the result query that
		// follows can sign in.
		phone.smsDelivered();
		assertEquals(Phone.NUMBER, server.getState().user(InfoLogin.qwUserID).phone);
		phone.tap("btn_rai_registerResult");
		assertEquals("elbevex.KHomeView", page());
		assertEquals(Phone.NUMBER, app.getSharedPreferences("mf_system_data", 0).getString("sys_key_phone_num", ""));
	}

	/** A failed send shows the send-error page with each carrier's number and the SMS command. */
	@Test
	public void failedSendShowsSendErrorPage() throws Exception {
		start();
		phone.tap("btn_rai_bralara");
		phone.tap("btn_raa_ok");
		// A failed send reports a radio error. The server never hears of it, so the user's phone
		// stays "".
		phone.smsSent(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals("bralara.RegisterAuthenticationSmsSendErrorHandler", page());
		shows("中国联通用户发送到“10690002“", "短信内容：ZC");
		assertEquals("", server.getState().user(InfoLogin.qwUserID).phone);
	}

	/** ShowSmsOper on: the carrier list comes first; the chosen carrier's number gets the SMS. */
	@Test
	public void carrierListWhenReplyAsks() throws Exception {
		// ShowSmsOper=1 makes the carrier list the first page, and the chosen carrier's number
		// becomes the SMS destination.
		start("sysConfig=ShowSmsOper=1,SMSWaitTime=5");
		assertEquals("bralara.RegisterAuthenticationARSHandler", page());
		shows("中国电信[10690003]");
		phone.tap("中国联通[10690002]");
		phone.tap("btn_raa_ok");
		assertEquals("bralara.RegisterAuthenticationIndexHandler", page());
		phone.tap("btn_rai_bralara");
		assertEquals("10690002", lastSms().getDestinationAddress());
	}

	/** Manual registration: the SMS by the carrier list, an empty number refused, the typed number signs in. */
	@Test
	public void registersByHand() throws Exception {
		start();
		phone.tap("手动注册");
		assertEquals("bralara.RegisterAuthenticationHandworkHandler", page());
		phone.tap("btn_rah_send_sms");
		phone.tap("btn_raa_ok");
		phone.smsSent(Activity.RESULT_OK);
		assertEquals("bralara.RegisterAuthenticationHandworkHandler", page());
		// Submitting with the number still empty is refused before anything reaches the server.
		phone.tap("btn_rah_submit_login");
		shows("手机号码不能为空！");
		phone.dialog("OK");
		phone.type("editText_rah_inputtel", "13700001111");
		phone.tap("btn_rah_submit_login");
		assertEquals("elbevex.KHomeView", page());
		// The typed number now names a server user, and the app took that user's id.
		assertEquals(server.getState().user("13700001111").id, InfoLogin.qwUserID);
	}

	/** The disclaimer button shows the stand-in's disclaimer text (3/25 from the MZSMUrl site). */
	@Test
	public void disclaimerShowsText() throws Exception {
		start();
		phone.tap("btn_rai_disclaimer");
		assertEquals("bralara.RegisterAuthenticationDisclaimerHandler", page());
		shows("本软件提供的行情与资讯仅供参考");
	}

	/** The carrier page refuses an empty SMS command. */
	@Test
	public void emptySmsCommandRefused() throws Exception {
		start();
		phone.tap("btn_rai_bralara");
		phone.type("editText_raa_sms_content", "");
		phone.tap("btn_raa_ok");
		shows("请输入短信指令内容！");
	}

	/**
	 * A new start of the app at the registration sign-in, against a stand-in on a copy of
	 * stubs/data whose register.txt gets the given lines.
	 */
	private void start(String... settings) throws Exception {
		// The copy includes only the files listed at the top of stubs/data.
		Path dir = data.getRoot().toPath();
		for (File f : new File("stubs/data").listFiles())
			Files.copy(f.toPath(), dir.resolve(f.getName()));
		for (String s : settings)
			Files.writeString(dir.resolve("register.txt"), "\n" + s + "\n", StandardOpenOption.APPEND);
		server = new BrokerServer(dir.toFile());
		// a new process of the app: nothing kept from the last test's sign-in
		Sys.hashServer.clear();
		Sys.servers.clear();
		Sys.phoneID = "";
		Sys.phonePSW = "";
		InfoLogin.qwUserID = 0;
		InfoLogin.sysConfig_ArrayList.clear();
		// The property is set before the Phone is created, so the launch starts at this page name.
		System.setProperty("host.start", "class_consultationSelectARSHandler");
		phone = new Phone(server.start(0));
	}

	/** Asserts that the screen shows each text. */
	private void shows(String... texts) throws Exception {
		// One screen dump serves every check, and a failed check prints the whole dump.
		String screen = phone.show();
		for (String t : texts)
			assertTrue(screen, screen.contains(t));
	}

	private String page() {
		// The fully qualified class name, such as "bralara.RegisterAuthenticationIndexHandler".
		return phone.page().getClass().getName();
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		// Reads the last text message recorded by the default SmsManager's shadow.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}
}
