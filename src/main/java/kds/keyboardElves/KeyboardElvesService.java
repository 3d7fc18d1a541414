/*
 * Starts the keyboard elves parse on a new thread, using the data and minister stored in static
 * fields before the start.
 */
package kds.keyboardElves;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mf.KFMinister;

/**
 * 键盘精灵解析服务: KeyboardElves.parserKeyboardEntrance 存好应答数据和 mm 后启动本服务，
 * 本服务在工作线程中解析，解析结束时由 parserKeyboardElvesBody 自己调用 stopService。
 */
public class KeyboardElvesService extends Service {

	/** 发起解析的模块，启动服务前设置 */
	public static KFMinister mm;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final byte[] data = KeyboardElves.bytes;
		// Both statics are copied before the thread starts, so the run keeps the values present at
		// this start.
		final KFMinister m = mm;
		KeyboardElves.keyboardElvesParserThread = new Thread(new Runnable() {
			public void run() {
				KeyboardElves.parserKeyboardElvesBody(data, m);
			}
		});
		KeyboardElves.keyboardElvesParserThread.start();
		// The system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
