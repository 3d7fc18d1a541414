package server;

import java.util.List;

import network.Response;

/**
 * 资讯服务(main 4), 内容取自 InfoTree: 1003 帮助与个股资料, 3001/3002 资讯列表与正文,
 * 2017/2018 带访问级别的新闻列表与正文(2017 也是跑马灯), 2002/2003 排雷列表与正文, 2015 营业网点.
 * 没有下级也没有正文的键给空应答, 页面自己显示"没有相关信息...".
 */
public class InfoDesk {

	public static void install(BrokerServer s, State st) {
		InfoTree t = new InfoTree(st);
		s.register(4, 1003, c -> menu(c, t));
		s.register(4, 3001, c -> list(c, t));
		s.register(4, 3002, c -> {
			String text = t.text(c.in.getString());
			return new Reply().addInt(text == null ? 0 : 1).addUnicode(text).toBytes();
		});
		s.register(4, 2017, c -> news(c, t, st, false));
		s.register(4, 2018, c -> news(c, t, st, true));
		s.register(4, 2002, c -> mines(c, t));
		s.register(4, 2003, c -> {
			String text = t.text("MINE." + c.in.getString() + "." + c.in.getString());
			return new Reply().addUnicode(text).toBytes();
		});
		s.register(4, 2015, c -> depts(c, t));
	}

	/** 1003: 菜单号, 级别, 股票代码, 证券编号; 有下级回列表, 否则回正文(个股资料先找 编号.代码) */
	static byte[] menu(Call c, InfoTree t) {
		String key = c.in.getString();
		c.in.skipString();
		String code = c.in.getString();
		List<InfoTree.Item> l = t.children(key);
		Reply p = new Reply();
		if (l.isEmpty()) {
			String text = t.text(key + "." + code);
			return p.addUnicode(text != null ? text : t.text(key)).addShort(0).toBytes();
		}
		p.addUnicode("").addShort(l.size());
		for (InfoTree.Item i : l)
			p.addString(i.id).addUnicode(i.title).addString(i.date).addString(i.type);
		return p.toBytes();
	}

	/** 3001: 键, 起始, 条数; 应答为总数, 本页条数, 各项 编号, 标题, 类型字节 */
	static byte[] list(Call c, InfoTree t) {
		List<InfoTree.Item> l = t.children(c.in.getString());
		List<InfoTree.Item> page = page(l, c.in);
		Reply p = new Reply().addInt(l.size()).addShort(page.size());
		for (InfoTree.Item i : page)
			p.addString(i.id).addUnicode(i.title).addByte(Integer.parseInt(i.type));
		return p.toBytes();
	}

	/**
	 * 2017/2018: 键, 起始, 条数, [2018: 证券编号], 手机号, 账号类别, 账号. 所请求的项需交易账户(级别1)
	 * 而所送账号不是交易账本中的账户时拒以101, 需定制增值服务(级别2)而手机号未定制时拒以100.
	 */
	static byte[] news(Call c, InfoTree t, State st, boolean text) throws Refusal {
		Response r = c.in;
		String key = r.getString();
		List<InfoTree.Item> l = page(t.children(key), r);
		if (text)
			r.skipString();
		String phone = r.getString();
		r.skipString();
		String account = r.getString();
		InfoTree.Item it = t.item(key);
		if (it != null && "1".equals(it.level) && TradeBook.of(st).find(account) == null)
			throw new Refusal(101, "对不起，该资讯需要登录交易账户后才可查看！");
		if (it != null && "2".equals(it.level) && !"2".equals(ServiceDesk.userType(st.user(phone))))
			throw new Refusal(100, "对不起，您的手机号码尚未定制增值服务，不能查看该项资讯！");
		if (text)
			return new Reply().addInt(1).addUnicode(t.text(key)).toBytes();
		Reply p = new Reply().addShort(l.size());
		for (InfoTree.Item i : l)
			p.addString(i.id).addUnicode(i.title).addString(i.type).addString(i.level).addUnicode(i.notice)
					.addUnicode(i.date);
		return p.toBytes();
	}

	/** 2002: 股票代码, 起止日期, 起始, 条数(文字); 应答为各项 日期, 编号, 标题 */
	static byte[] mines(Call c, InfoTree t) {
		List<InfoTree.Item> l = t.children("MINE." + c.in.getString());
		Reply p = new Reply().addShort(l.size());
		for (InfoTree.Item i : l)
			p.addString(i.date).addString(i.id).addUnicode(i.title);
		return p.toBytes();
	}

	/** 2015: "CPID=x" 为第一层, "cpid=x&yydm=编号" 为其下级; 是否叶子: "0" 是网点, "1" 有下级 */
	static byte[] depts(Call c, InfoTree t) {
		String key = c.in.getString();
		int at = key.indexOf("yydm=");
		List<InfoTree.Dept> l = t.depts(at < 0 ? "" : key.substring(at + 5));
		Reply p = new Reply().addShort(l.size());
		for (InfoTree.Dept d : l)
			p.addString(d.code).addUnicode(d.name).addString(d.phone)
					.addString(t.depts(d.code).isEmpty() ? "0" : "1").addUnicode(d.address);
		return p.toBytes();
	}

	/** 按请求中的起始与条数(两个 i32)取一页 */
	private static List<InfoTree.Item> page(List<InfoTree.Item> l, Response r) {
		int offset = r.getInt(), count = r.getInt();
		return l.subList(Math.min(offset, l.size()), Math.min(l.size(), offset + Math.max(count, 0)));
	}
}
