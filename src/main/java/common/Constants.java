/*
 * Shared key strings for the trade login info and the trade login date.
 */
package common;

public interface Constants {
/**
 * 定义预登录标示量。
 */
public static final String USER_TRADE_LOGIN_INFO = "USER_TRADE_LOGIN_INFO";

public static final String PREF_KEY_TRAD_LOGIN_DATE = "PREF_KEY_TRAD_LOGIN_DATE";
}
