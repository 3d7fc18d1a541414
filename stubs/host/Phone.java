/*
 * Plays the Android system around the app inside a Robolectric sandbox, and departs from a real
 * device in several ways. Activities of other apps never open. Taps and typing act on views found
 * by id or text rather than on screen points. The main looper runs in short steps tied to real
 * time.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import device.ApnProvider;
import mf.IKingHandler;
import mf.KFMinister;
import network.KCodeEngine;
import server.RegisterDesk;
import server.Reply;
import server.State;
import system.Sys;

/**
 * The phone around the app, inside a Robolectric sandbox: it starts the launcher page, plays
 * Android's part for pages, services and the main looper, and reads the screen as text.
 * Call it from the sandbox's main thread only (a Robolectric test, or {@link Session}).
 */
public class Phone {

	static final String LAUNCHER = "syrator.king.app.KingX";
	/** Services the app binds; each gets the binder of its real instance. */
	static final String[] BOUND = { "mf.cradle.Empress", "iact.IactSysService" };
	/** Main looper step, in milliseconds of both fake and real time. */
	static final long STEP = 20;
	/** After an action the phone runs until nothing on screen changed for this long. */
	static final long QUIET = 1500, MAX = 15000;
	/** This phone's own number: the sender of the SMS it sends. */
	public static final String NUMBER = "13912345678";

	/** One started activity and what Android keeps about it. */
	static final class Page {
		final ActivityController<? extends Activity> ctl;
		final Page parent;
		final Intent request;
		final int requestCode;
		boolean resumed;

		Page(ActivityController<? extends Activity> ctl, Page parent, Intent request, int requestCode) {
			this.ctl = ctl;
			this.parent = parent;
			this.request = request;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return ctl.get();
		}
	}

	private final Application app;
	/** The stand-in server's port on 127.0.0.1. */
	private final int port;
	private final List<Page> pages = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> bound = new HashMap<>();
	private final Map<String, ServiceController<? extends Service>> started = new HashMap<>();
	private final StringBuilder notes = new StringBuilder();
	/** Views drawn since they were first laid out. */
	private final Set<View> framed = Collections.newSetFromMap(new WeakHashMap<>());
	/** The first page; its shadow reads the starts of all pages. */
	private Activity launcher;
	private Toast lastToast;
	/**
	 * One counter serves all services, so the start ids one service receives need not run 1, 2, 3
	 * as on Android, where each service counts its own starts.
	 */
	private int startId;

	/**
	 * Prepares the device (permissions, services, server setting, proxy) and starts the launcher.
	 * @param port the stand-in server on 127.0.0.1
	 */
	public Phone(int port) throws Exception {
		this(port, true);
	}

	/**
	 * As {@link #Phone(int)}; without the proxy the app connects to the server addresses itself,
	 * over raw sockets (SocketConnection), as on a phone whose network has no proxy.
	 */
	public Phone(int port, boolean proxy) throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The phone's clock shows today (Robolectric's framework clock starts near 1970), in the
		// broker's time zone, as the stand-in server dates its records.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		TimeZone.setDefault(TimeZone.getTimeZone(State.ZONE));
		this.port = port;
		PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		if (pi.requestedPermissions != null) {
			shadowOf(app).grantPermissions(pi.requestedPermissions);
		}
		// The servers come from the setting the app itself keeps (Sys.getServers): the stand-in's two
		// sites (site two on the next port), or the addresses host.sites names (one or two). As in a
		// new process, none is cached yet (Robolectric keeps the app's static fields between tests).
		Sys.hashServer.clear();
		Sys.servers.clear();
		app.getSharedPreferences("mf_system_data", 0).edit()
				.putString("sys_key_default_urls", System.getProperty("host.sites",
						"127.0.0.1:" + port + ",127.0.0.1:" + (port + 1)))
				.putString("sys_key_default_names", "站点一,站点二").commit();
		// The first page, if host.start names its class_* string (e.g. the registration sign-in
		// class_consultationSelectARSHandler): the app keeps its start class in this setting.
		String start = System.getProperty("host.start");
		if (start != null) {
			app.getSharedPreferences("mf_system_data", 0).edit().putString("sys_key_login",
					app.getString(app.getResources().getIdentifier(start, "string", app.getPackageName()))).commit();
		}
		// Addresses only a resource gives (keyboardElves_IP) reach the server as the device's
		// proxy: APNEngine.checkNet reads android.net.Proxy, i.e. these properties, on a mobile
		// network (Robolectric's default network).
		if (proxy) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		for (String name : BOUND) {
			Intent i = new Intent().setClassName(app, name);
			ServiceController<? extends Service> c = Robolectric.buildService(
					Class.forName(name).asSubclass(Service.class), i).create();
			bound.put(name, c);
			// Per intent: the plain setComponentNameAndServiceForBindService keeps one binder for all.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, name),
					c.get().onBind(i));
		}
		// The phone's APN table (content://telephony/carriers), which Robolectric lacks.
		Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, LAUNCHER);
		open(launch, -1, null);
		launcher = pages.get(0).activity();
		settle();
	}

	/** The current page: the newest activity that is not finishing, or null. */
	public Activity current() {
		Page p = top();
		return p == null ? null : p.activity();
	}

	/** The current page's worker (KFMinister.getWorker()), or null. */
	public IKingHandler page() {
		KFMinister mm = minister(current());
		return mm == null ? null : mm.getWorker();
	}

	/** Runs the phone for the given time: looper, network replies, page changes. */
	public void waitSeconds(double seconds) throws Exception {
		run((long) (seconds * 1000), false);
	}

	/**
	 * Unlike a finger, a tap finds its target by id entry name and then by text, in the dialog
	 * first. It then clicks that view without any touch position, and throws when nothing matches.
	 */
	public void tap(String idNameOrText) throws Exception {
		for (View root : roots()) {
			if (clickIn(root, idNameOrText)) {
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("nothing to tap: " + idNameOrText);
	}

	/** Sets the text of an EditText, or selects the entry with that text in a Spinner. */
	public void type(String idName, String text) throws Exception {
		// No key events are sent, unlike a keyboard: the field gets focus and then the whole text
		// at once, replacing what it held.
		View v = null;
		for (View root : roots()) {
			v = v != null ? v : find(root, idName, false);
		}
		if (v != null && !v.isEnabled()) {
			// a disabled field takes no focus and no input
		} else if (v instanceof AbsSpinner) {
			AbsSpinner s = (AbsSpinner) v;
			int n = rowOf(s, text);
			if (n < 0) {
				throw new IllegalArgumentException("no entry " + text + " in " + idName);
			}
			s.setSelection(n);
		} else if (v instanceof TextView) {
			v.requestFocus();
			((TextView) v).setText(text);
		} else {
			throw new IllegalArgumentException("no text field " + idName);
		}
		settle();
	}

	/** Clicks row n of the first visible list or grid (the dialog's, when one shows). */
	public void item(int n) throws Exception {
		AdapterView<?> av = null;
		for (View root : roots()) {
			av = av != null ? av : firstList(root);
		}
		if (av == null) {
			throw new IllegalStateException("no list on screen");
		}
		clickRow(av, n);
		settle();
	}

	public void touch(float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		Consumer<MotionEvent> finger = finger();
		finger.accept(down);
		finger.accept(up);
		settle();
	}

	/** A long press: the finger stays down twice the long-press time before it lifts. */
	public void press(float x, float y) throws Exception {
		Consumer<MotionEvent> finger = finger();
		long t = SystemClock.uptimeMillis();
		finger.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		run(2L * ViewConfiguration.getLongPressTimeout(), false);
		finger.accept(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Two taps 100 ms apart, within the double-tap time. */
	public void doubleTap(float x, float y) throws Exception {
		Consumer<MotionEvent> finger = finger();
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			finger.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			step(50);
			finger.accept(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			step(50);
		}
		settle();
	}

	/** A finger drawn from one point to another, about 30 pixels a frame, then lifted. */
	public void drag(float x1, float y1, float x2, float y2) throws Exception {
		Consumer<MotionEvent> finger = finger();
		long t = SystemClock.uptimeMillis();
		finger.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		int n = Math.max(1, Math.round((float) Math.hypot(x2 - x1, y2 - y1) / 30));
		for (int i = 1; i <= n; i++) {
			step(16);
			finger.accept(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / n, y1 + (y2 - y1) * i / n, 0));
		}
		finger.accept(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
		settle();
	}

	/** Where a finger lands: on the showing dialog, or else on the page. */
	private Consumer<MotionEvent> finger() {
		Dialog d = dialog();
		Activity a = need();
		return d != null ? d::dispatchTouchEvent : a::dispatchTouchEvent;
	}

	/** A key press (down and up), to the showing dialog or else to the page. */
	public void key(int code) throws Exception {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
		Dialog d = dialog();
		if (d != null) {
			d.dispatchKeyEvent(down);
			d.dispatchKeyEvent(up);
		} else {
			need().dispatchKeyEvent(down);
			need().dispatchKeyEvent(up);
		}
		settle();
	}

	public void back() throws Exception {
		key(KeyEvent.KEYCODE_BACK);
	}

	/** The titles of the page's options menu. */
	public List<String> menuTitles() {
		RoboMenu m = optionsMenu();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < m.size(); i++) {
			titles.add(m.getItem(i).getTitle() + (m.getItem(i).isEnabled() ? "" : " (disabled)"));
		}
		return titles;
	}

	/** Picks the options menu item with that title, as the phone's menu would. */
	public void menu(String title) throws Exception {
		RoboMenu m = optionsMenu();
		for (int i = 0; i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()).trim())) {
				if (item.isEnabled()) {
					// The item goes straight to onOptionsItemSelected rather than through
					// onMenuItemSelected as on Android. A disabled item is dropped without error.
					need().onOptionsItemSelected(item);
				}
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no menu item " + title + " in " + menuTitles());
	}

	/** Presses the button, or picks the list item, with that text in the showing dialog. */
	public void dialog(String text) throws Exception {
		Dialog d = dialog();
		if (d == null) {
			throw new IllegalStateException("no dialog");
		}
		if (!clickIn(d.getWindow().getDecorView(), text)) {
			throw new IllegalArgumentException("no " + text + " in the dialog");
		}
		settle();
	}

	/**
	 * The radio's answer to the last SMS the app sent: its SENT broadcast with the result code,
	 * Activity.RESULT_OK or an SmsManager.RESULT_ERROR_* code.
	 */
	public void smsSent(int result) throws Exception {
		// Each call acts on Robolectric's last sent message, so only the latest SMS can be
		// answered, and two calls answer the same SMS twice.
		lastSms().getSentIntent().send(app, result, null);
		settle();
	}

	/**
	 * The last SMS reaches its recipient: the stand-in's SMS gateway gets the sender (this phone),
	 * the recipient and the text; then the app gets the DELIVERED broadcast.
	 */
	public void smsDelivered() throws Exception {
		ShadowSmsManager.TextSmsParams sms = lastSms();
		byte[] body = new Reply().addString(NUMBER).addString(sms.getDestinationAddress()).addString(sms.getText())
				.toBytes();
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			s.setSoTimeout((int) MAX);
			s.getOutputStream().write(KCodeEngine.pack((short) RegisterDesk.SMS_MAIN, (short) RegisterDesk.SMS_SUB,
					0, 1, (short) 0, null, (byte) 0, (byte) 0, body));
			s.getInputStream().readNBytes(KCodeEngine.HEADER_LENGTH);
		}
		if (sms.getDeliveryIntent() != null) {
			sms.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
		}
		settle();
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sms == null) {
			throw new IllegalStateException("the app has sent no SMS");
		}
		return sms;
	}

	/**
	 * Finishes every page, stops the services and takes the proxy setting back. Faults of the app
	 * while it shuts down are printed, not thrown.
	 */
	public void close() {
		for (int i = pages.size() - 1; i >= 0; i--) {
			Page p = pages.get(i);
			try {
				if (p.resumed) {
					p.ctl.pause();
				}
				p.ctl.stop().destroy();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		pages.clear();
		List<ServiceController<? extends Service>> services = new ArrayList<>(started.values());
		services.addAll(bound.values());
		for (ServiceController<? extends Service> c : services) {
			try {
				// Services are destroyed directly, without first being unbound as Android would
				// unbind the bound ones.
				c.destroy();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// ---- Android's part ----

	private Page top() {
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (!pages.get(i).activity().isFinishing()) {
				return pages.get(i);
			}
		}
		return null;
	}

	private Activity need() {
		Activity a = current();
		if (a == null) {
			throw new IllegalStateException("no page: the app has closed");
		}
		return a;
	}

	/** Starts an activity of the app over the current one, as Android would. */
	private void open(Intent intent, int requestCode, Page parent) throws Exception {
		// Only the explicit component is used. Intent filters, flags and launch modes have no
		// effect, so every start adds a new page on top.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		if (parent != null && parent.resumed) {
			parent.ctl.pause();
			parent.resumed = false;
		}
		Page p = new Page(Robolectric.buildActivity(cls, intent), parent, intent, requestCode);
		pages.add(p);
		p.ctl.create();
		View decor = p.activity().getWindow().getDecorView();
		// The listener stays for the page's whole life, so every later layout of the window walks
		// the tree again. The framed set limits each view to one first draw.
		decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> firstFrame(decor));
		// A page that could not be built finishes in onCreate and never shows.
		if (!p.activity().isFinishing()) {
			p.ctl.start().postCreate(null).resume().visible().topActivityResumed(true);
			p.resumed = true;
		}
		if (parent != null && !parent.activity().isFinishing()) {
			parent.ctl.stop();
		}
	}

	/** Does what Android does with started services, started activities and finished pages. */
	private void follow() throws Exception {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> c = bound.get(name);
			if (c == null) {
				c = started.get(name);
			}
			if (c == null) {
				c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
				started.put(name, c);
			}
			c.withIntent(i).startCommand(0, ++startId);
		}
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			// Only services in started stop here. A stop of one of the BOUND services is ignored,
			// and it lives until close. A started service is destroyed even while bound, unlike on
			// Android.
			ServiceController<? extends Service> c = started.remove(i.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		// Robolectric keeps every start twice, with and without its request code, newest last.
		List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
		for (ShadowActivity.IntentForResult r; (r = shadowOf(launcher).getNextStartedActivityForResult()) != null;) {
			starts.add(0, r);
			shadowOf(app).getNextStartedActivity();
		}
		for (ShadowActivity.IntentForResult r : starts) {
			Page parent = top();
			ComponentName c = r.intent.getComponent();
			if (c != null && app.getPackageName().equals(c.getPackageName())) {
				open(r.intent, r.requestCode, parent);
			} else {
				// Settings, dialer, browser: not part of this phone; the user comes straight back.
				notes.append("left the app: ").append(r.intent).append('\n');
				if (r.requestCode >= 0 && parent != null) {
					shadowOf(parent.activity()).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
				}
			}
		}
		List<Page> gone = new ArrayList<>();
		for (Page p : pages) {
			if (p.activity().isFinishing()) {
				gone.add(p);
				if (p.resumed) {
					p.ctl.pause();
					p.resumed = false;
				}
			}
		}
		if (gone.isEmpty()) {
			return;
		}
		Page t = top();
		if (t != null && !t.resumed) {
			t.ctl.restart();
		}
		for (Page p : gone) {
			if (p.requestCode >= 0 && p.parent != null && !p.parent.activity().isFinishing()) {
				ShadowActivity s = shadowOf(p.activity());
				shadowOf(p.parent.activity()).receiveResult(p.request, s.getResultCode(), s.getResultIntent());
			}
		}
		if (t != null && !t.resumed) {
			t.ctl.resume().topActivityResumed(true);
			t.resumed = true;
		}
		for (Page p : gone) {
			p.ctl.stop().destroy();
			pages.remove(p);
		}
	}

	/** Runs the main looper in small steps while real time passes, so network threads answer. */
	private void run(long ms, boolean untilQuiet) throws Exception {
		long start = System.currentTimeMillis(), changed = start, last = start;
		String seen = signature();
		while (true) {
			follow();
			// The framework clock keeps pace with real time, however slow a step was.
			long step = Math.max(STEP, System.currentTimeMillis() - last);
			last += step;
			step(step);
			follow();
			long now = System.currentTimeMillis();
			String s = signature();
			if (!s.equals(seen)) {
				seen = s;
				changed = now;
			}
			if (untilQuiet ? now - changed >= QUIET || now - start >= MAX : now - start >= ms) {
				return;
			}
			Thread.sleep(STEP);
		}
	}

	/**
	 * Moves the framework clock on by ms and runs the tasks now due, for one step of real time at most:
	 * a task that posts itself again at once (a progress bar waiting for a reply) would keep idle()
	 * from ever returning.
	 */
	private static void step(long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long until = System.currentTimeMillis() + STEP; !looper.isIdle() && System.currentTimeMillis() < until;) {
			looper.runOneTask();
		}
	}

	/**
	 * Draws each view that draws itself once it is first laid out, as a phone draws a laid-out page in
	 * its next frame, long before a reply from the network: the charts place their areas while drawing.
	 */
	private void firstFrame(View v) {
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		// Only the app class's onDraw runs, called outside View.draw on a recording canvas, so
		// backgrounds and foregrounds are not drawn as in a real frame. SurfaceViews are left to
		// their shadow.
		if (!(v instanceof SurfaceView) && drawsItself(v) != null && framed.add(v)) {
			drawn(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				firstFrame(g.getChildAt(i));
			}
		}
	}

	private void settle() throws Exception {
		run(0, true);
	}

	/** What the user would notice changing: page, dialog, toast. */
	private String signature() {
		// Only the page, the page count, the dialog and the toast count as change. New text or
		// drawing within the same page does not keep the phone running.
		return System.identityHashCode(current()) + "/" + pages.size() + "/"
				+ System.identityHashCode(dialog()) + "/" + System.identityHashCode(ShadowToast.getLatestToast());
	}

	private static KFMinister minister(Activity a) {
		for (Class<?> c = a == null ? null : a.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (KFMinister.class.isAssignableFrom(f.getType())) {
					try {
						f.setAccessible(true);
						return (KFMinister) f.get(a);
					} catch (IllegalAccessException e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A new menu is built on every call, so the page's onCreateOptionsMenu runs each time, where
	 * Android builds the options menu once and afterwards only prepares it again.
	 */
	private RoboMenu optionsMenu() {
		RoboMenu m = new RoboMenu(need());
		need().onCreateOptionsMenu(m);
		need().onPrepareOptionsMenu(m);
		return m;
	}

	// ---- the screen ----

	/** The newest dialog showing over the current page, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// A dialog whose context is not an Activity counts as showing over every page.
			if (d.isShowing() && (!(c instanceof Activity) || c == current())) {
				return d;
			}
		}
		return null;
	}

	/** Where to look for what the user names: the showing dialog first, then the page. */
	private List<View> roots() {
		List<View> r = new ArrayList<>();
		Dialog d = dialog();
		if (d != null) {
			r.add(d.getWindow().getDecorView());
		}
		r.add(need().getWindow().getDecorView());
		return r;
	}

	/** A text dump of the screen: page, its views, the showing dialog and a new toast. */
	public String show() throws Exception {
		follow();
		StringBuilder sb = new StringBuilder();
		sb.append(notes);
		notes.setLength(0);
		Activity a = current();
		if (a == null) {
			sb.append("no page: the app has closed\n");
		} else {
			IKingHandler w = page();
			sb.append("page ").append(w == null ? a.getClass().getName() : w.getClass().getName());
			int t = a.getResources().getIdentifier("king_title", "id", a.getPackageName());
			View title = t == 0 ? null : a.findViewById(t);
			if (title instanceof TextView) {
				sb.append("  title \"").append(text(title)).append('"');
			}
			sb.append('\n');
			dump(a.getWindow().getDecorView(), sb);
		}
		Dialog d = dialog();
		if (d != null) {
			CharSequence title = ((ShadowDialog) Shadow.extract(d)).getTitle();
			sb.append("dialog ").append(d.getClass().getName());
			if (title != null) {
				sb.append("  title \"").append(title).append('"');
			}
			sb.append('\n');
			dump(d.getWindow().getDecorView(), sb);
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			String s = ShadowToast.getTextOfLatestToast();
			s = s != null ? s.replace("\n", "\\n") : toast.getView() == null ? "" : texts(toast.getView());
			sb.append("toast \"").append(s).append("\"\n");
		}
		return sb.toString();
	}

	private void dump(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		String head = "  " + (id == null ? "" : "#" + id + " ") + typeName(v);
		// a disabled view is marked at the end of its line
		String off = v.isEnabled() ? "\n" : " (disabled)\n";
		if (v instanceof AbsSpinner) {
			AbsSpinner s = (AbsSpinner) v;
			int n = s.getSelectedItemPosition();
			sb.append(head).append(" \"").append(n < 0 ? "" : row(s, n)).append("\" (")
					.append(n + 1).append(" of ").append(s.getCount()).append(")").append(off);
			return;
		}
		if (v instanceof android.widget.DatePicker) { // the date, its month counted from 1
			android.widget.DatePicker p = (android.widget.DatePicker) v;
			sb.append(head).append(" \"").append(p.getYear()).append('-').append(p.getMonth() + 1).append('-')
					.append(p.getDayOfMonth()).append("\"\n");
			return;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			int count = av.getAdapter() == null ? 0 : av.getAdapter().getCount();
			sb.append(head).append(' ').append(count).append(" rows").append(off);
			for (int i = 0; i < count && i < 100; i++) {
				sb.append("    [").append(i).append("] ").append(row(av, i)).append(enabled(av, i) ? "" : " (disabled)")
						.append('\n');
			}
			return;
		}
		if (v instanceof CompoundButton) {
			sb.append(head).append(" \"").append(text(v)).append("\" ")
					.append(((CompoundButton) v).isChecked() ? "[x]" : "[ ]").append(off);
		} else if (v instanceof TextView) {
			if (v instanceof EditText || text(v).length() > 0) {
				sb.append(head).append(" \"").append(text(v)).append('"').append(off);
			}
		} else if (v instanceof ImageView) {
			if (id != null) {
				String p = picture(v, ((ImageView) v).getDrawable());
				p = p.isEmpty() ? picture(v, v.getBackground()) : p;
				sb.append(head).append(p.isEmpty() ? "" : " " + p).append(off);
			}
		} else if (drawsItself(v) != null || v instanceof SurfaceView) {
			sb.append(head).append(" draws:").append(off);
			for (String line : drawn(v)) {
				sb.append("    | ").append(line).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb);
			}
		}
	}

	private static String typeName(View v) {
		String s = v.getClass().getSimpleName();
		return s.isEmpty() ? v.getClass().getName() : s;
	}

	private static String text(View v) {
		return String.valueOf(((TextView) v).getText()).replace("\n", "\\n");
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() == 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The visible texts of a view and its children, joined. */
	private static String texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String s = text(v);
			if (s.length() > 0) {
				out.add(v instanceof CompoundButton ? s + (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : s);
			}
		} else if (drawsItself(v) != null || v instanceof SurfaceView) {
			out.addAll(drawn(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** For rows that are pictures only: the names of the images. */
	private static String images(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			return picture(v, ((ImageView) v).getDrawable());
		}
		List<String> out = new ArrayList<>();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String s = images(g.getChildAt(i));
				if (!s.isEmpty()) {
					out.add(s);
				}
			}
		}
		return String.join(" ", out);
	}

	/** A picture: the word in its PNG's "Title" text chunk (tEXt or iTXt), else its resource name. */
	private static String picture(View v, Drawable d) {
		int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		if (res <= 0) {
			return d == null ? "" : "(image)";
		}
		String name = v.getResources().getResourceEntryName(res);
		try (DataInputStream in = new DataInputStream(v.getResources().openRawResource(res))) {
			for (boolean png = in.readLong() == 0x89504E470D0A1A0AL; png; in.skipBytes(4)) {
				byte[] data = new byte[in.readInt()];
				String type = new String(in.readNBytes(4), StandardCharsets.US_ASCII);
				in.readFully(data);
				String s = new String(data, StandardCharsets.UTF_8);
				if ((type.equals("tEXt") || type.equals("iTXt")) && s.startsWith("Title\0")) {
					name = s.substring(s.lastIndexOf('\0') + 1);
				}
				png = !type.equals("IEND");
			}
		} catch (IOException | RuntimeException e) {
			// not a picture file (an XML drawable): its name stays
		}
		return "(image " + name + ")";
	}

	private static String row(AdapterView<?> av, int n) {
		try {
			int first = av.getFirstVisiblePosition();
			View child = n >= first ? av.getChildAt(n - first) : null;
			View r = child != null ? child : av.getAdapter().getView(n, null, av);
			String s = texts(r);
			return s.isEmpty() ? images(r) : s;
		} catch (RuntimeException e) {
			return "? " + e;
		}
	}

	private static int rowOf(AdapterView<?> av, String text) {
		Adapter ad = av.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (text.equals(row(av, i)) || text.equals(String.valueOf(ad.getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** The onDraw of a class of the app, if the view draws itself; TextViews show their text. */
	private static Method drawsItself(View v) {
		if (v instanceof TextView) {
			return null;
		}
		for (Class<?> c = v.getClass(); c != null && !c.getName().matches("(android|com\\.android|java)\\..*");
				c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("onDraw", Canvas.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/** Draws the view and reads back what it drew, one line a row: "y: texts and pictures left to right". */
	private static List<String> drawn(View v) {
		if (v instanceof SurfaceView) {
			Object s = Shadow.extract(v);
			return s instanceof SurfaceShadow ? ((SurfaceShadow) s).frame() : List.of();
		}
		Drawing canvas = new Drawing(v);
		try {
			// A failure inside onDraw is reported as a single line of the result instead of being
			// thrown to the caller.
			drawsItself(v).invoke(v, canvas);
		} catch (Exception e) {
			return List.of("(drawing failed: " + (e.getCause() != null ? e.getCause() : e) + ")");
		}
		return canvas.lines();
	}

	// ---- finding and clicking ----

	/** A visible view by id entry name or, unless idOnly, by its text. */
	private static View find(View v, String key, boolean byText) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (key.equals(idName(v)) || byText && v instanceof TextView && key.equals(text(v).trim())) {
			return v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), key, byText);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks the view with that id or text, or the list row showing that text. */
	private boolean clickIn(View root, String key) {
		View v = find(root, key, false);
		if (v == null) {
			v = find(root, key, true);
		}
		if (v != null) {
			for (View u = v; u != null; u = u.getParent() instanceof View ? (View) u.getParent() : null) {
				if (u.getParent() instanceof AdapterView) {
					AdapterView<?> av = (AdapterView<?>) u.getParent();
					clickRow(av, av.getPositionForView(u));
					return true;
				}
				if (u.isClickable() || u.hasOnClickListeners()) {
					// a phone gives a disabled view's tap to no one
					if (u.isEnabled()) {
						// performClick runs the click listener without any touch, so the view's
						// touch listeners see nothing in this branch.
						u.performClick();
					}
					return true;
				}
			}
			if (v.isEnabled()) {
				long t = SystemClock.uptimeMillis(); // a finger's down and up, for a view that listens to touches
				// Both touches land at the view's own point 0,0, not where its text or content is
				// drawn.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
				v.performClick();
			}
			return true;
		}
		for (AdapterView<?> av : lists(root, new ArrayList<>())) {
			int n = rowOf(av, key);
			if (n >= 0) {
				clickRow(av, n);
				return true;
			}
		}
		return false;
	}

	private static void clickRow(AdapterView<?> av, int n) {
		int first = av.getFirstVisiblePosition();
		View child = n >= first ? av.getChildAt(n - first) : null;
		if (child == null) {
			// A row that is off screen is built afresh from the adapter and clicked although it
			// was never shown, which a finger could not do.
			child = av.getAdapter().getView(n, null, av);
		}
		if (enabled(av, n)) {
			av.performItemClick(child, n, av.getAdapter().getItemId(n));
		}
	}

	/** Whether the list's adapter lets row n be clicked (a menu's disabled item does not). */
	private static boolean enabled(AdapterView<?> av, int n) {
		return !(av.getAdapter() instanceof ListAdapter) || ((ListAdapter) av.getAdapter()).isEnabled(n);
	}

	private static AdapterView<?> firstList(View root) {
		for (AdapterView<?> av : lists(root, new ArrayList<>())) {
			if (!(av instanceof AbsSpinner)) {
				return av;
			}
		}
		return null;
	}

	private static List<AdapterView<?>> lists(View v, List<AdapterView<?>> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof AdapterView) {
			out.add((AdapterView<?>) v);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				lists(g.getChildAt(i), out);
			}
		}
		return out;
	}
}
