package server;

import java.util.Map;
import java.util.TreeMap;

import network.Response;

/**
 * 系统服务(设置页): 3/2 修改登录密码, 5/6 流量统计(按用户每月计的字节数, State.traffic).
 * 101/1 测速与 3/11 版本检查由 LoginDesk 应答.
 */
public class SystemDesk {

	public static void install(BrokerServer s, State st) {
		s.register(3, 2, c -> changePassword(c, st));
		s.register(5, 6, c -> traffic(c, st));
	}

	/** 3/2: 请求为 手机号, 当前密码, 新密码; 应答 W "1" 已修改, "0" 修改失败(无此手机号或当前密码不对) */
	static byte[] changePassword(Call c, State st) {
		State.User u = st.user(c.in.getString());
		String current = c.in.getString(), next = c.in.getString();
		boolean ok = u != null && u.password.equals(current);
		if (ok)
			u.password = next;
		return new Reply().addUnicode(ok ? "1" : "0").toBytes();
	}

	/**
	 * 5/6: 请求为 int64 用户号, 证券编号, 标志, 本机字节数; 应答为统计串 "yyyyMM=字节数,..." (最新的月在前),
	 * 字节数为该月收发之和.
	 */
	static byte[] traffic(Call c, State st) {
		Response r = c.in;
		long id = (r.getInt() & 0xffffffffL) | (long) r.getInt() << 32;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, long[]> e : new TreeMap<String, long[]>(st.traffic(id)).descendingMap().entrySet())
			sb.append(sb.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue()[0] + e.getValue()[1]);
		return new Reply().addString(sb.toString()).toBytes();
	}
}
