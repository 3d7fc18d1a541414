package server;

import network.Response;

/**
 * 登录服务: 5/1 登录, 5/2 取短信密码, 101/1 站点测速, 3/11 版本检查.
 * 5/1 应答按请求的命令版本(客户端 dimen cmdVersion)逐项写出, 次序同 common.Req.handleLogin.
 */
public class LoginDesk {

	/** 服务器类型 1,2,4,8,16,18,32,64 在登录应答中的 iType */
	private static final int[] SERVER_TYPES = { 65, 66, 68, 72, 80, 82, 96, 128 };

	public static void install(BrokerServer s, State st) {
		s.register(5, 1, c -> signIn(c, st, s));
		s.register(5, 2, c -> smsPassword(c, st));
		s.register(101, 1, c -> new Reply().addString(State.now("yyyyMMddHHmmss")).toBytes());
		s.register(3, 11, c -> checkVersion(c, st));
	}

	/**
	 * 5/1; 空包体是登录失败页对站点的测速(NULoginExceptionView.pingSite), 只回空包体.
	 * 应答的站点表每类服务器两个站点: 客户端所连的站点(照它所用的地址)在前, 另一站点在后.
	 */
	static byte[] signIn(Call c, State st, BrokerServer s) throws Refusal {
		if (c.body.length == 0)
			return new byte[0];
		Response r = c.in;
		r.skip(16 + 8); // 16字节0, 用户号
		String phone = r.getString();
		r.skipString(); // 手机号(IMSI)
		r.skipString(); // cpu
		String password = r.getString();
		String clientVersion = r.getString();
		r.skipUnicodeString(); // "g1"
		r.skipString(); // 平台
		r.skipString(); // 证券编号
		r.skipString(); // APPTYPE
		String serverIp = r.getString(); // login_req_order 为1时是客户端所连的登录服务器IP, 否则 "0"

		State.User u = "0".equals(phone) ? st.user(c.userID) : st.user(phone);
		if (u == null)
			u = st.newUser("0".equals(phone) ? "" : phone, "0".equals(password) ? "" : password);
		if (u.barred.length() > 0)
			throw new Refusal(3, u.barred);
		if (!"0".equals(password) && u.password.length() > 0 && !u.password.equals(password))
			throw new Refusal(2, "登录密码错误");
		c.userID = u.id;
		c.session = st.newSession(u);

		int cmd = c.cmdVersion;
		String newVersion = newer(st.get("newVersion"), clientVersion) ? st.get("newVersion") : "";
		String host = serverIp.length() > 0 && !"0".equals(serverIp) ? serverIp : c.host;
		String today = State.now("yyyyMMdd");
		StringBuilder info = new StringBuilder(u.phone);
		for (String f : u.info)
			info.append('|').append(f);

		Reply p = new Reply();
		p.addLong(u.id).addInt(c.session).addInt(Integer.parseInt(today)).addInt(Integer.parseInt(State.now("HHmmss")));
		p.addByte((',' + st.get("holidays") + ',').contains(',' + today + ',') ? 1 : 0);
		p.addByte("1".equals(st.get("updateForced")) ? 0 : 1); // 1 = 兼容, 可不升级
		p.addString(newVersion);
		p.addString(newVersion.length() > 0 ? st.get("updateUrl") : "");
		p.addUnicode(newVersion.length() > 0 ? st.get("updateNotes") : "");
		p.addUnicode(newVersion.length() > 0 ? st.get("sizeHint") : "");
		p.addString(st.get("config"));
		if (cmd >= 2)
			p.addString(u.level);
		if (cmd >= 3)
			p.addUnicode(u.notice);
		if (cmd >= 4)
			p.addString(info.toString()).addUnicode(st.get("hint"));
		if (cmd >= 5)
			RegisterDesk.authFields(p, c, st, u);
		if (cmd >= 1) {
			int here = s.siteOf(c.host, c.port);
			String[] names = st.get("siteNames").split(",");
			p.addShort(SERVER_TYPES.length * 2);
			for (int t : SERVER_TYPES)
				for (int i : new int[] { here, 1 - here })
					p.addString(String.valueOf(t)).addString(i == here ? host : "127.0.0.1")
							.addString(String.valueOf(i == here ? c.port : s.port(i))).addString("local")
							.addUnicode(names[i].trim());
		}
		if (cmd >= 4)
			p.addShort(0); // 转账说明: 无
		if (cmd >= 6)
			p.addUnicode(st.get("popup"));
		if (cmd >= 7)
			p.addString(st.get("groupCount")).addString("dateVersion=" + st.get("dateVersion"));
		return p.toBytes();
	}

	/** 5/2: 包体为手机号, 应答为该用户的短信密码文字 */
	static byte[] smsPassword(Call c, State st) throws Refusal {
		State.User u = st.user(c.in.getString());
		if (u == null || u.sms.length() == 0)
			throw new Refusal(4, "该手机号码尚未开通");
		return new Reply().addUnicode(u.sms).toBytes();
	}

	/** 3/11: 请求为 版本, W "", 客户端类型, 证券编号, APPTYPE; 应答为 兼容标志, 最新版本, 下载地址, W 说明 */
	static byte[] checkVersion(Call c, State st) {
		String newVersion = newer(st.get("newVersion"), c.in.getString()) ? st.get("newVersion") : "";
		Reply p = new Reply().addByte("1".equals(st.get("updateForced")) ? 0 : 1); // 0 = 强制升级
		p.addString(newVersion);
		p.addString(newVersion.length() > 0 ? st.get("updateUrl") : "");
		return p.addUnicode(newVersion.length() > 0 ? st.get("updateNotes") : "").toBytes();
	}

	/** 版本 a 是否比 b 新(按数字段比较) */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return p > q;
		}
		return false;
	}
}
