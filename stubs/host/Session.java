package host;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The console inside Robolectric's sandbox, run by {@link Start}; the stand-in server's port comes
 * in the system property host.port. Not a test: the name keeps surefire away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Session {

	@Test
	public void run() throws Exception {
		Phone phone = new Phone(Integer.parseInt(System.getProperty("host.port")));
		// The process's own standard output: the console text only, whatever else prints.
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		try {
			Console.run(phone, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), out);
		} finally {
			phone.close();
		}
	}
}
