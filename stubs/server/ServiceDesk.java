package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import network.Response;

/**
 * 服务中心: 3/13 推荐好友, 3/14 推荐列表, 3/15 增值服务查询/定制/退订, 3/18 增值服务余额, 3/21 短信订阅列表,
 * 3/22 订阅/续定/退定, 3/24 付费方式, 4/2006 我的经纪人, 2/7936 查联系资料, 2/7943 改联系资料(后两者须已交易登录).
 * 增值服务是否定制即登录用户资料的用户类型(sUserInfo 第1项): "2" 已定制, "1" 未定制; 定制与退订改写它.
 */
public class ServiceDesk {

	/** 联系资料中的 W 串 */
	private static final List<Integer> UNICODE = Arrays.asList(1, 3, 6, 11, 19);
	/** 2/7943 请求各项在联系资料中的位置 */
	private static final int[] MODIFY = { 2, 3, 6, 7, 8, 10, 11, 12, 13, 14, 16, 19, 9, 17, 18 };

	public static void install(BrokerServer s, State st) {
		ServiceBook b = ServiceBook.of(st);
		s.register(3, 13, c -> recommend(c, b));
		s.register(3, 14, c -> recommendations(c, b));
		s.register(3, 15, c -> zzb(c, b, st));
		s.register(3, 18, c -> balance(c, b));
		s.register(3, 21, c -> smsList(c, b));
		s.register(3, 22, c -> smsOrder(c, b));
		s.register(3, 24, c -> {
			Reply p = new Reply().addShort(b.pays.size());
			for (Map.Entry<String, String> e : b.pays.entrySet())
				p.addString(e.getKey()).addUnicode(e.getValue());
			return p.toBytes();
		});
		s.register(4, 2006, c -> broker(c, b));
		s.register(2, 7936, c -> contact(c, b, TradeBook.of(st)));
		s.register(2, 7943, c -> modifyContact(c, b, TradeBook.of(st)));
	}

	/** 用户类型(sUserInfo 第1项); 没有用户为 "" */
	static String userType(State.User u) {
		return u == null || u.info.length == 0 ? "" : u.info[0];
	}

	/** 3/13: 推荐人, 被推荐人; 同一号码只可被推荐一次 */
	static synchronized byte[] recommend(Call c, ServiceBook b) {
		String from = c.in.getString(), to = c.in.getString();
		for (String[] r : b.recommendations)
			if (r[1].equals(to))
				return new Reply().addUnicode("该手机号码已被推荐过，请勿重复推荐。").toBytes();
		b.recommendations.add(new String[] { from, to, State.now("yyyy-MM-dd HH:mm"), "已推荐" });
		return new Reply().addUnicode("推荐成功！我们将尽快与您的好友" + to + "联系。").toBytes();
	}

	/** 3/14: 推荐人, 起始, 条数; 应答为 i32 条数, 各条 W 状态, 时间, 被推荐人 */
	static synchronized byte[] recommendations(Call c, ServiceBook b) {
		String from = c.in.getString();
		int offset = c.in.getShort(), count = c.in.getShort();
		List<String[]> l = new ArrayList<String[]>();
		for (String[] r : b.recommendations)
			if (r[0].equals(from))
				l.add(r);
		l = l.subList(Math.min(offset, l.size()), Math.min(l.size(), offset + count));
		Reply p = new Reply().addInt(l.size());
		for (String[] r : l)
			p.addUnicode(r[3]).addString(r[2]).addString(r[1]);
		return p.toBytes();
	}

	/**
	 * 3/15: 手机号, 密码, 操作(0 查询, 1 定制, 2 退订), 证券编号, 用户类型, 付费方式; 应答为 状态("1" 成功),
	 * W 说明, 成功时再加用户类型.
	 */
	static synchronized byte[] zzb(Call c, ServiceBook b, State st) throws Refusal {
		Response r = c.in;
		String phone = r.getString();
		r.skipString();
		String op = r.getString();
		r.skipString();
		r.skipString();
		String pay = r.getString();
		State.User u = st.user(phone) != null ? st.user(phone) : st.user(c.userID);
		if (u == null)
			throw new Refusal(4, "该手机号码尚未登录");
		ServiceBook.Client cl = b.client(u.phone);
		boolean on = "2".equals(userType(u));
		String text;
		if ("0".equals(op)) {
			text = on ? "您已定制增值服务" + (b.pays.containsKey(cl.pay) ? "（" + b.pays.get(cl.pay) + "）" : "")
					+ "。\n可续定或退定。" : "增值服务提供实时资讯、个股诊断等内容，定制后即可查看专享资讯。";
		} else if ("1".equals(op)) {
			if (!b.pays.containsKey(pay))
				return new Reply().addString("0").addUnicode("定制失败：没有该付费方式。").toBytes();
			cl.pay = pay;
			setUserType(u, "2");
			text = "定制成功！付费方式：" + b.pays.get(pay);
		} else if ("2".equals(op)) {
			if (!on)
				return new Reply().addString("0").addUnicode("您尚未定制增值服务。").toBytes();
			setUserType(u, "1");
			text = "退订成功！";
		} else {
			throw new Refusal(5, "不支持的操作");
		}
		return new Reply().addString("1").addUnicode(text).addString(userType(u)).toBytes();
	}

	private static void setUserType(State.User u, String type) {
		String[] info = Arrays.copyOf(u.info, Math.max(u.info.length, 1));
		info[0] = type;
		u.info = info;
	}

	/** 3/18: 手机号, 密码; 应答为 余额, 可用, 冻结, 空, W 说明(空: 页面按三项金额显示) */
	static synchronized byte[] balance(Call c, ServiceBook b) {
		ServiceBook.Client cl = b.client(c.in.getString());
		return new Reply().addString(cl.balance).addString(cl.available).addString(cl.frozen).addString("")
				.addUnicode("").toBytes();
	}

	/** 3/21: 手机号, 证券编号; 应答为各项 编号, W 名称, 是否需要账号, W 说明, 状态("1" 已订) */
	static synchronized byte[] smsList(Call c, ServiceBook b) {
		ServiceBook.Client cl = b.client(c.in.getString());
		Reply p = new Reply().addShort(b.sms.size());
		for (String[] s : b.sms.values())
			p.addString(s[0]).addUnicode(s[1]).addString(s[2]).addUnicode(s[3])
					.addString(cl.sms.contains(s[0]) ? "1" : "0");
		return p.toBytes();
	}

	/** 3/22: 手机号, 操作("0" 订阅或续定, "1" 退定), 项数, 各项编号; 应答为 W 结果 */
	static synchronized byte[] smsOrder(Call c, ServiceBook b) throws Refusal {
		Response r = c.in;
		ServiceBook.Client cl = b.client(r.getString());
		boolean cancel = "1".equals(r.getString());
		StringBuilder text = new StringBuilder();
		for (int n = r.getShort(); n > 0; n--) {
			String[] s = b.sms.get(r.getString());
			if (s == null)
				throw new Refusal(5, "没有该订阅项目");
			if (cancel)
				text.append(cl.sms.remove(s[0]) ? "您已退定【" : "您尚未订阅【");
			else
				text.append(cl.sms.add(s[0]) ? "您已成功订阅【" : "您已成功续定【");
			text.append(s[1]).append("】。");
		}
		return new Reply().addUnicode(text.toString()).toBytes();
	}

	/** 4/2006: 手机号; 应答为 W 说明, 经纪人手机, 在线客服; 没有经纪人回"暂无信息" */
	static synchronized byte[] broker(Call c, ServiceBook b) {
		ServiceBook.Client cl = b.client(c.in.getString());
		if (cl.broker.isEmpty())
			return new Reply().addUnicode("暂无信息").addString("").addString("").toBytes();
		return new Reply().addUnicode(cl.broker).addString(cl.brokerMobile).addString(cl.online).toBytes();
	}

	/** 2/7936: 资金账号, 营业部, 客户号, 资金账号, 交易密码; 应答为本会话交易账户的26项联系资料 */
	static synchronized byte[] contact(Call c, ServiceBook b, TradeBook t) throws Refusal {
		TradeBook.Account a = t.account(c);
		for (int i = 0; i < 4; i++)
			c.in.skipString();
		t.check(a, c.in.getString());
		String[] f = b.contacts.get(a.id);
		if (f == null)
			throw new Refusal(6, "没有该资金账号的客户资料");
		Reply p = new Reply();
		for (int i = 0; i < f.length; i++)
			if (UNICODE.contains(i))
				p.addUnicode(f[i]);
			else
				p.addString(f[i]);
		return p.toBytes();
	}

	/** 2/7943: 各项次序见 MODIFY, 其后营业部, 客户号, 交易密码; 应答为 W 结果(空: 页面显示成功) */
	static synchronized byte[] modifyContact(Call c, ServiceBook b, TradeBook t) throws Refusal {
		TradeBook.Account a = t.account(c);
		String[] v = new String[MODIFY.length];
		for (int i = 0; i < MODIFY.length; i++)
			v[i] = UNICODE.contains(MODIFY[i]) ? c.in.getUnicodeString() : c.in.getString();
		c.in.skipString();
		c.in.skipString();
		t.check(a, c.in.getString());
		String[] f = b.contacts.get(a.id);
		if (f == null)
			throw new Refusal(6, "没有该资金账号的客户资料");
		for (int i = 1; i < MODIFY.length; i++)
			f[MODIFY[i]] = v[i];
		return new Reply().addUnicode("").toBytes();
	}
}
