/*
 * Step and end callbacks given to a FlingRunnable, plus the two axis constants.
 */
package fling;

public interface Flingable {

	public static final int TRANSLATE_TYPE_HORIZONTAL = 1;// 水平方向
	public static final int TRANSLATE_TYPE_VERTICAL = 2;// 垂直方向

	public void fling(int distanceDelta);

	public void endFling();

}
