/*
 * Inclusive test of whether two rectangles, each given as top-left x, y plus width and height,
 * overlap or merely touch.
 */
package fling;

public class BoundUtil {
	public static boolean rectOverlapping(int x_obj,int y_obj,int w_obj,int h_obj,
			int x_body,int y_body,int w_body,int h_body){
		boolean result = false;
		if(x_obj >= x_body - w_obj
				&& x_obj <= x_body + w_body
				&& y_obj >= y_body - h_obj
				&& y_obj <= y_body + h_body){
			result = true;
		}else{
			result =  false;
		}
		return result;
	}
}
