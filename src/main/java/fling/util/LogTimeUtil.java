/*
 * Measures elapsed wall-clock time in milliseconds. start() and end() each store a timestamp, and
 * diff() logs both and their difference under the tag. Calling diff() before both are set logs
 * zero for the missing field.
 */
package fling.util;

import android.util.Log;

import java.util.Date;

public class LogTimeUtil {
	private String tag;
	private long startTime;
	private long endTime;
	
	public LogTimeUtil(String tag){
		this.tag=tag;
	}
	
	public void start(){
		startTime=new Date().getTime();
	}
	
	public void end(){
		endTime=new Date().getTime();
	}
	
	public void diff(){
		Log.i("-------:"+tag,String.format("%s:%s", "startTime",startTime));
		Log.i("-------:"+tag,String.format("%s:%s", "endTime",endTime));
		Log.i("-------:"+tag,String.format("%s:%s", "diff",(endTime-startTime) ));
	}
}
