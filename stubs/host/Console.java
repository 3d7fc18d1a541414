package host;

import android.app.Activity;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.PrintStream;

/**
 * The phone's screen and touch as lines of text: one command a line, each echoed and followed
 * by the screen.
 */
public class Console {

	static final String HELP = "commands: tap <id or text> | type <id> <text> | item <n> | touch <x> <y>"
			+ " | press <x> <y> | double <x> <y> | drag <x1> <y1> <x2> <y2>"
			+ " | key <code or name> | menu [item title] | dialog <button or item text> | back"
			+ " | wait <seconds> | sms sent|failed|delivered | show | quit";

	/** Reads commands until quit or the end of the input. */
	public static void run(Phone phone, BufferedReader in, PrintStream out) throws Exception {
		out.print(phone.show());
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			out.println("> " + line);
			String[] w = line.split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			try {
				switch (w[0]) {
				case "quit":
					return;
				case "show":
					break;
				case "tap":
					phone.tap(arg);
					break;
				case "type": {
					String[] a = arg.split("\\s+", 2);
					phone.type(a[0], a.length > 1 ? a[1] : "");
					break;
				}
				case "item":
					phone.item(Integer.parseInt(arg));
					break;
				case "touch": {
					String[] a = arg.split("\\s+");
					phone.touch(Float.parseFloat(a[0]), Float.parseFloat(a[1]));
					break;
				}
				case "press":
				case "double":
				case "drag": {
					float[] p = new float[w[0].equals("drag") ? 4 : 2];
					String[] a = arg.split("\\s+");
					for (int i = 0; i < p.length; i++) {
						p[i] = Float.parseFloat(a[i]);
					}
					if (p.length == 4) {
						phone.drag(p[0], p[1], p[2], p[3]);
					} else if (w[0].equals("press")) {
						phone.press(p[0], p[1]);
					} else {
						phone.doubleTap(p[0], p[1]);
					}
					break;
				}
				case "key":
					phone.key(arg.matches("\\d+") ? Integer.parseInt(arg)
							: KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase()));
					break;
				case "menu":
					if (arg.isEmpty()) {
						out.println("menu " + phone.menuTitles());
						continue;
					}
					phone.menu(arg);
					break;
				case "dialog":
					phone.dialog(arg);
					break;
				case "back":
					phone.back();
					break;
				case "sms":
					if (arg.equals("delivered")) {
						phone.smsDelivered();
					} else {
						phone.smsSent(arg.equals("sent") ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE);
					}
					break;
				case "wait":
					phone.waitSeconds(Double.parseDouble(arg));
					break;
				default:
					out.println(HELP);
					continue;
				}
			} catch (Throwable t) {
				out.println("error: " + t);
				t.printStackTrace();
			}
			try {
				out.print(phone.show());
			} catch (Throwable t) {
				out.println("error: " + t);
				t.printStackTrace();
			}
		}
	}
}
