/*
 * Starts the broker server over the stubs/data folder and opens a Phone on what start(0) returns,
 * then checks the first page. The page's handler must be elbevex.KLoginHandler, the text screen
 * must list the phone field and login button, and the menu must have at least three titles.
 * Tapping login with the field empty must show the empty-number prompt.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Phone;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BrokerServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartJobsTest {

	private final BrokerServer server = new BrokerServer(new File("stubs/data"));
	private Phone phone;

	@After
	public void tearDown() {
		phone.close();
		server.stop();
	}

	/** The launcher opens the login page in the frame; login with no number gives the page's prompt. */
	@Test
	public void launcherShowsLoginPage() throws Exception {
		phone = new Phone(server.start(0));
		assertEquals("elbevex.KLoginHandler", phone.page().getClass().getName());
		String screen = phone.show();
		assertTrue(screen, screen.contains("#edit_my_phone") && screen.contains("#btn_login"));
		assertTrue(phone.menuTitles().toString(), phone.menuTitles().size() >= 3);
		phone.tap("btn_login");
		assertTrue(phone.show(), phone.show().contains("手机号码不能为空！"));
	}
}
