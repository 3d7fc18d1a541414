/*
 * Formats a message with String.format and logs it at info level.
 */
package fling.util;

import android.util.Log;

public class LogUtil {
	
	public static void log(String tag,String logValueFormat,Object... objects){
		Log.i(tag, String.format(logValueFormat, objects));
	}
}
