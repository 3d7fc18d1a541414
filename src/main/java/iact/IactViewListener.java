/*
 * Declares one no-argument callback, update, for implementers to act on when notified.
 */
package iact;

public interface IactViewListener {
	/**
	 * 唯一的接口方法
	 */
	void update();
}
