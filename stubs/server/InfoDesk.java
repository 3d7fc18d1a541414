package server;

import java.util.ArrayList;
import java.util.List;

import network.Response;

/**
 * 资讯服务(main 4), 内容取自 InfoTree: 1003 帮助与个股资料, 3001/3002 资讯列表与正文,
 * 2017/2018 带访问级别的新闻列表与正文(2017 也是跑马灯), 2002/2003 排雷列表与正文, 2015 营业网点,
 * 2019/2020/2021 预约开户的省市, 营业部与预约(info_open.txt, 预约只记在内存中).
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
		List<String[]> open = st.table("info_open.txt"), booked = new ArrayList<String[]>();
		s.register(4, 2019, c -> provinces(open));
		s.register(4, 2020, c -> branches(c, t, open));
		s.register(4, 2021, c -> appoint(c, t, open, booked));
	}

	/** 2019: cpid; 应答为各省份 编号, 名称, 城市数, 各城市 编号, 名称 */
	static byte[] provinces(List<String[]> open) {
		Reply p = new Reply();
		List<String[]> l = rows(open, "P", null);
		p.addShort(l.size());
		for (String[] r : l) {
			List<String[]> cities = rows(open, "C", r[1]);
			p.addString(r[1]).addUnicode(r[2]).addShort(cities.size());
			for (String[] x : cities)
				p.addString(x[2]).addUnicode(x[3]);
		}
		return p.toBytes();
	}

	/** 2020: cpid, 省份编号, 城市编号; 应答为城市中可预约的营业部 编号, 名称, 代码, 说明(地址与电话) */
	static byte[] branches(Call c, InfoTree t, List<String[]> open) {
		c.in.skipString();
		c.in.skipString();
		List<String[]> l = rows(open, "B", c.in.getString());
		Reply p = new Reply().addShort(l.size());
		for (String[] r : l) {
			InfoTree.Dept d = t.dept(r[2]);
			p.addString(d.code).addUnicode(d.name).addString(d.code).addUnicode(d.address + "，电话" + d.phone);
		}
		return p.toBytes();
	}

	/** 证件类型, 按页面所送的代码 */
	static final String[] PAPERS = { "身份证", "护照", "军官证", "回乡证", "户口本" };

	/**
	 * 2021: cpid, 营业部编号, 证件号码, 电话, 字节 证件类型, 日期, 字节 性别(1 男), W 姓名, W 联系地址, W 客户经理, W "", "";
	 * 不可预约的营业部拒以1; 记下预约, 应答为 Z "0", W 预约号与办理须知
	 */
	static byte[] appoint(Call c, InfoTree t, List<String[]> open, List<String[]> booked) throws Refusal {
		Response r = c.in;
		r.skipString();
		String dept = r.getString(), number = r.getString(), phone = r.getString();
		int papers = r.getByte();
		String date = r.getString();
		int sex = r.getByte();
		String name = r.getUnicodeString(), address = r.getUnicodeString(), manager = r.getUnicodeString();
		boolean known = false;
		for (String[] x : rows(open, "B", null))
			known |= x[2].equals(dept);
		if (!known)
			throw new Refusal(1, "该营业部不能办理预约开户");
		InfoTree.Dept d = t.dept(dept);
		String no;
		synchronized (booked) {
			no = "YK" + (10001 + booked.size());
			booked.add(new String[] { no, dept, name, phone, date, number, address, manager });
		}
		return new Reply().addString("0").addUnicode("预约成功，预约号：" + no + "。" + name + (sex == 1 ? "先生" : "女士")
				+ "，请于" + date + "携带" + (papers >= 0 && papers < PAPERS.length ? PAPERS[papers] : "有效证件")
				+ (number.isEmpty() ? "" : "（" + number + "）") + "到" + d.name + "（" + d.address + "）办理开户，客户经理："
				+ manager + "，联系电话：" + phone + (address.isEmpty() ? "" : "，联系地址：" + address) + "。").toBytes();
	}

	/** 预约开户表中种类为 kind 的行; key 不为 null 时只取第2列等于 key 的 */
	static List<String[]> rows(List<String[]> open, String kind, String key) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] r : open)
			if (r[0].equals(kind) && (key == null || r[1].equals(key)))
				l.add(r);
		return l;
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
