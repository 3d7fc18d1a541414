/*
 * Finds classes and public methods by name at run time and calls them. Every failure, including
 * errors thrown while a class loads, becomes a null, 0 or false result.
 */
package mf.tools;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Reflection helpers for platform pieces that may be missing (marquee setters, hidden network
 * classes). Lookups return null (or 0 / false) instead of throwing.
 */
public class MFDynTool {

	public static int getAPI_Level() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean checkClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** 1 when the public method exists, else 0. */
	public static int checkMethod(String className, String name, Class<?>... params) {
		return getMethod(className, name, params) != null ? 1 : 0;
	}

	public static Method getMethod(Object target, String name, Class<?>... params) {
		return target == null ? null : getMethod(target.getClass(), name, params);
	}

	public static Method getMethod(Class<?> c, String name, Class<?>... params) {
		try {
			// Class.getMethod sees only public methods, inherited ones included, so a non-public
			// method gives null.
			return c.getMethod(name, params);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Method getMethod(String className, String name, Class<?>... params) {
		try {
			return getMethod(Class.forName(className), name, params);
		} catch (Throwable e) {
			return null;
		}
	}

	/** target is null for a static method. A null method or any failure gives null. */
	public static Object invoke(Method m, Object target, Object... args) {
		if (m == null) {
			return null;
		}
		try {
			// An exception thrown inside the called method also gives null, so a null result
			// cannot tell a void or null-returning call from a failure.
			return m.invoke(target, args);
		} catch (Throwable e) {
			return null;
		}
	}
}
