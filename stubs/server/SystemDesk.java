package server;

import java.util.Map;

import network.Response;

/**
 * 系统服务(设置页): 3/2 修改登录密码, 5/6 流量统计(客户端报来的字节数, 按用户每月计, State.traffic).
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
	 * 5/6: 请求为 int64 用户号, 证券编号, 标志, 本机字节数; 标志为 "1" 时把本机字节数计入本月.
	 * 应答为统计串 "yyyyMM=字节数,..." (最新的月在前, 本月总在内): 只有客户端报来的字节数.
	 */
	static byte[] traffic(Call c, State st) {
		Response r = c.in;
		long id = (r.getInt() & 0xffffffffL) | (long) r.getInt() << 32;
		r.skipString(); // 证券编号
		String flag = r.getString();
		String bytes = r.getString();
		st.count(id, "1".equals(flag) ? Long.parseLong(bytes) : 0);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Long> e : st.traffic(id).descendingMap().entrySet())
			sb.append(sb.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
		return new Reply().addString(sb.toString()).toBytes();
	}
}
