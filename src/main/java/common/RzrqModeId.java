/*
 * Tells whether a mode number lies in the inclusive range 111 to 143.
 */
package common;

/**
 * 融资融券(信用交易)模式号: 111-119 信用委托(标题下标 mode_id-111)，120-143 信用查询/转账等。
 * 普通交易模式(0-8 等)不在此范围内。
 */
public class RzrqModeId {

	public static boolean isRzrqMode(int modeID) {
		return modeID >= 111 && modeID <= 143;
	}
}
