package host;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import server.BrokerServer;

/**
 * Start command (mvn -q test-compile exec:java): the stand-in server in this process, then the
 * app on the console (stdin/stdout) inside Robolectric's sandbox. Exit code 0 after quit.
 * System property host.data: the server's data folder (default stubs/data).
 */
public class Start {

	public static void main(String[] args) throws Exception {
		int port = new BrokerServer(new File(System.getProperty("host.data", "stubs/data"))).start(0);
		System.setProperty("host.port", String.valueOf(port));
		// What the app and Robolectric print goes to stderr; stdout carries the console alone.
		System.setOut(System.err);
		Result r = new JUnitCore().run(Session.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
