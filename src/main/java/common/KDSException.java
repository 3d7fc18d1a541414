/*
 * Checked exception with an optional message and no added state.
 */
package common;

/**
 * 自定义异常
 */
public class KDSException extends Exception {
	public KDSException() {
		super();
	}

	/**
	 * @param msg
	 */
	public KDSException(String msg) {
		super(msg);
	}

}
