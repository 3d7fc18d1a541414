package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

import network.Response;
import util.KFloat;

/**
 * 交易服务, 账目在 TradeBook: 3/6 券商与营业部列表, 2/2905 交易登录, 2/7909 与 2/4500 银行列表,
 * 2/2910 与 2/2911 可买(卖)数量及行情, 2/3900 委托, 2/3901 撤单; 查询 2/2913 当日委托,
 * 2/2915 当日成交, 2/2908 资金, 2/2907 股份, 2/2925 资金流水, 2/2924 配号, 2/2921 历史委托, 2/2922 历史成交,
 * 2/4400 意向行情; 2/4900 改交易或资金密码(登录密码 3/2 在 SystemDesk), 3/17 绑定资金账号, 2/5908 账户充值.
 * 应答的列数与 W/Z 串的次序同各页的解析(KTrdLoginHandler, JYResponse, EntrustConfirmationHandler, KTrdQueryView,
 * KManyPasswordHandler, KDSResponse); 查询的行按应答的命令版本补足列数.
 */
public class TradeDesk {

	public static void install(BrokerServer s, State st) {
		TradeBook b = TradeBook.of(st);
		s.register(3, 6, c -> brokers(c, b));
		s.register(2, 2905, c -> signIn(c, b));
		s.register(2, 7909, c -> banks(c, b, 18));
		s.register(2, 4500, c -> banks(c, b, 19));
		s.register(2, 2910, c -> buyable(c, b, false));
		s.register(2, 2911, c -> buyable(c, b, true));
		s.register(2, 3900, c -> order(c, b));
		s.register(2, 3901, c -> cancel(c, b));
		s.register(2, 2913, c -> orders(c, b, true));
		s.register(2, 2921, c -> orders(c, b, false));
		s.register(2, 2915, c -> fills(c, b, true));
		s.register(2, 2922, c -> fills(c, b, false));
		s.register(2, 2908, c -> funds(c, b));
		s.register(2, 2907, c -> holdings(c, b));
		s.register(2, 2925, c -> flows(c, b));
		s.register(2, 2924, c -> allotments(c, b));
		s.register(2, 4400, c -> intentions(c, b));
		s.register(2, 4900, c -> tradePassword(c, b));
		s.register(3, 17, c -> bind(c, b));
		s.register(2, 5908, c -> recharge(c, b, ServiceBook.of(st)));
	}

	/** 3/6: 请求为 手机号, 券商编号; 应答为 券商表(4列, 第1列W) 与 营业部表(5列, 第2,3列W) */
	static byte[] brokers(Call c, TradeBook b) {
		Reply p = new Reply().addShort(b.brokers.size());
		for (String[] r : b.brokers)
			p.addString(r[0]).addUnicode(r[1]).addString(r[2]).addString(r[3]);
		p.addShort(b.depts.size());
		for (String[] r : b.depts)
			p.addString(r[0]).addString(r[1]).addUnicode(r[2]).addUnicode(r[3]).addString(r[4]);
		return p.toBytes();
	}

	/**
	 * 2/2905: 16字节密钥, 然后 客户标识类型(Z = 资金账号, 否则股东代码), 客户标识, 交易密码, 登录方式, 物理地址,
	 * 营业部, 客户号. 应答每个股东账户一行11列(第1,3,7,10列W). 融资融券登录(命令版本4起, 第9项为"1")不在此答.
	 */
	public static byte[] signIn(Call c, TradeBook b) throws Refusal {
		Response r = c.in;
		r.skip(16);
		String kind = r.getString(), id = r.getString(), password = r.getString();
		if (id.length() == 0)
			throw new Refusal(22, "请输入账号");
		TradeBook.Account a = "Z".equals(kind) ? b.find(id) : b.findByHolder(id);
		if (a == null)
			throw new Refusal(23, "账号不存在");
		if (!a.password.equals(password))
			throw new Refusal(24, "交易密码错误");
		b.login(c, a);
		String deptName = a.dept;
		for (String[] d : b.depts)
			if (d[1].equals(a.dept))
				deptName = d[3];
		Reply p = new Reply().addShort(a.holders.size());
		for (String[] h : a.holders)
			row(p, 11, new int[] { 1, 3, 7, 10 }, h[0], a.name, h[1], marketName(h[0]), a.id, "0", a.customer, deptName,
					a.dept, "0");
		return p.toBytes();
	}

	/** 2/7909(18列) 与 2/4500(19列, 末列为银行账号): 请求为 资金账号, 交易密码, ...; 每行第2列W */
	static byte[] banks(Call c, TradeBook b, int columns) throws Refusal {
		String[] f = fields(c, 2);
		TradeBook.Account a = account(b, f[0], f[1]);
		Reply p = new Reply().addShort(a.banks.size());
		for (TradeBook.Bank k : a.banks) {
			String[] n = k.needs;
			row(p, columns, new int[] { 2 }, k.currency, k.code, k.name, "", "", "", n[0], n[1], n[2], n[3], "", "", "",
					"", n[4], n[5], "", "", k.account);
		}
		return p.toBytes();
	}

	/** 按资金账号取账户并核对密码 */
	static TradeBook.Account account(TradeBook b, String id, String password) throws Refusal {
		TradeBook.Account a = b.find(id);
		if (a == null)
			throw new Refusal(23, "账号不存在");
		b.check(a, password);
		return a;
	}

	/**
	 * 2/2910(JYResponse.kmgscx): 请求为 买卖类别, 交易所, 股东代码, 资金账号, 交易密码, 证券代码, 价格, ...;
	 * 2/2911(JYResponse.kmgscxNew, 前加记录数, 后加涨停价, 跌停价, 股东代码): 请求为 交易所, 股东代码, 资金账号,
	 * 证券代码, 委托类型, 营业部, 客户号, 交易密码, 买卖类别, 是否市价, 价格.
	 * 可买数量按价格(空时按现价)与可用资金算到整百股, 可卖数量为可用股份.
	 */
	static byte[] buyable(Call c, TradeBook b, boolean multi) throws Refusal {
		Response r = c.in;
		String side, holder, id, password, code, price;
		if (multi) {
			r.skipString();
			holder = r.getString();
			id = r.getString();
			code = r.getString();
			r.skipString();
			r.skipString();
			r.skipString();
			password = r.getString();
			side = r.getString();
			r.skipString();
			price = r.getString();
		} else {
			side = r.getString();
			r.skipString();
			holder = r.getString();
			id = r.getString();
			password = r.getString();
			code = r.getString();
			price = r.getString();
		}
		TradeBook.Account a = account(b, id, password);
		TradeBook.Stock s = b.stock(code);
		if (s == null)
			throw new Refusal(30, "证券代码不存在");
		long sellable, buyable;
		synchronized (b) {
			TradeBook.Position p = a.holdings.get(code);
			sellable = p == null ? 0 : p.available();
			BigDecimal at = price.matches("\\d+(\\.\\d+)?") && new BigDecimal(price).signum() > 0 ? new BigDecimal(price) : s.price;
			buyable = a.cash.divide(at.multiply(BigDecimal.valueOf(100)), 0, RoundingMode.DOWN).longValue() * 100;
		}
		boolean sale = side != null && side.startsWith("S") || "OS".equals(side) || "HS".equals(side);
		Reply p = new Reply();
		if (multi)
			p.addShort(1);
		p.addShort(Integer.parseInt(s.market)).addShort(0);
		p.addBuffer(fixed(s.code.getBytes(StandardCharsets.ISO_8859_1), 9));
		p.addBuffer(fixed(s.name.getBytes(StandardCharsets.UTF_16LE), 26));
		p.addInt(price(s.prevClose)).addInt(price(s.prevClose)).addInt(price(s.price)).addInt(price(s.price))
				.addInt(price(s.price));
		levels(p, s);
		p.addString(String.valueOf(sale ? sellable : buyable)).addString(a.cash.toPlainString())
				.addString(String.valueOf(sellable)).addUnicode("股");
		if (multi) {
			BigDecimal limit = s.prevClose.multiply(new BigDecimal("0.1")).setScale(2, RoundingMode.HALF_UP);
			p.addInt(price(s.prevClose.add(limit))).addInt(price(s.prevClose.subtract(limit))).addString(holder);
		}
		return p.toBytes();
	}

	/** 行情价: KFloat 打包, 两位小数 */
	/** 买一至买五, 卖一至卖五: 同报价(QuoteDesk)的五档; 行情中没有的证券无五档 */
	static void levels(Reply p, TradeBook.Stock s) {
		double[] q = s.quote != null ? s.quote : new double[46];
		for (int i = 16; i < 36; i += 2)
			p.addInt(QuoteDesk.k(q[i], 2)).addInt(QuoteDesk.k(q[i + 1], 0));
	}

	static int price(BigDecimal p) {
		return new KFloat(p.movePointRight(2).intValue(), 2, 0).float2int();
	}

	/** 定长字段, 不足补0 */
	static byte[] fixed(byte[] b, int n) {
		return java.util.Arrays.copyOf(b, n);
	}

	/**
	 * 2/3900: 交易所, 股东代码, 交易密码, 买卖类别, 证券代码, 数量, 价格, ...(其后各项不读). 账户为本会话登录的账户.
	 * 应答: 合同号, 可用资金, 可用股份, W 提示.
	 */
	static byte[] order(Call c, TradeBook b) throws Refusal {
		String[] f = fields(c, 7);
		TradeBook.Account a = b.account(c);
		if (!a.password.equals(f[2]))
			throw new Refusal(24, "交易密码错误");
		if (!f[6].matches("\\d+(\\.\\d+)?") || new BigDecimal(f[6]).signum() <= 0)
			throw new Refusal(37, "委托价格不正确");
		synchronized (b) {
			TradeBook.Order o = b.place(a, f[1], f[3], f[4], f[5], new BigDecimal(f[6]));
			TradeBook.Position p = a.holdings.get(o.code);
			return new Reply().addString(o.contract).addString(a.cash.toPlainString())
					.addString(String.valueOf(p == null ? 0 : p.available()))
					.addUnicode("委托已提交，合同号：" + o.contract + ("已成".equals(o.status()) ? "，已成交。" : "，已报。")).toBytes();
		}
	}

	/** 请求体的前 n 个 Z 串 */
	static String[] fields(Call c, int n) {
		String[] f = new String[n];
		for (int i = 0; i < n; i++)
			f[i] = c.in.getString();
		return f;
	}

	/** 一行: cols 依次写出, wide 中的列为 W 串; 不足 n 列时补空串 */
	static void row(Reply p, int n, int[] wide, String... cols) {
		for (int i = 0; i < n; i++) {
			String v = i < cols.length && cols[i] != null ? cols[i] : "";
			boolean w = false;
			for (int k : wide)
				w |= k == i;
			if (w)
				p.addUnicode(v);
			else
				p.addString(v);
		}
	}

	static String marketName(String market) {
		return "1".equals(market) ? "上海A股" : "0".equals(market) ? "深圳A股" : "股份转让";
	}

	static String sideName(TradeBook.Order o) {
		return o.buy() ? "买入" : "卖出";
	}

	static String name(TradeBook b, String code) {
		TradeBook.Stock s = b.stock(code);
		return s == null ? code : s.name;
	}

	static String amount(BigDecimal price, long qty) {
		return price.multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static boolean between(String date, String begin, String end) {
		return date.compareTo(begin) >= 0 && date.compareTo(end) <= 0;
	}

	/**
	 * 2/2913 当日委托(撤单模式"1"时只列可撤的), 2/2921 历史委托(今天以前, 起止日期内). 每行23列起(命令版本 2: 24,
	 * 3: 25, 4 起 26), W 列 3,5,8,11,13,17,22; 2 交易所, 4 股东代码, 9 合同号, 10 证券代码, 12 买卖类别,
	 * 14 委托数量, 15 委托价格, 16 成交数量, 17 状态(已报/已成/已撤). 新的在前.
	 */
	static byte[] orders(Call c, TradeBook b, boolean today) throws Refusal {
		String[] f = fields(c, 12);
		TradeBook.Account a = account(b, f[1], f[2]);
		String date = State.now("yyyyMMdd");
		int n = c.replyVersion >= 4 ? 26 : c.replyVersion == 3 ? 25 : c.replyVersion == 2 ? 24 : 23;
		java.util.List<TradeBook.Order> list = new java.util.ArrayList<TradeBook.Order>();
		synchronized (b) {
			for (TradeBook.Order o : a.orders)
				if (today ? o.date.equals(date) && (!"1".equals(f[7]) || "已报".equals(o.status()))
						: o.date.compareTo(date) < 0 && between(o.date, f[7], f[8]))
					list.add(0, o);
			Reply p = new Reply().addShort(list.size());
			for (TradeBook.Order o : list)
				row(p, n, new int[] { 3, 5, 8, 11, 13, 17, 22 }, o.date, o.time, o.market, marketName(o.market),
						o.holder, a.name, a.id, "0", "人民币", o.contract, o.code, name(b, o.code), o.side,
						sideName(o), String.valueOf(o.qty), o.price.toPlainString(), String.valueOf(o.filled),
						o.status(), o.fillPrice.toPlainString(), amount(o.fillPrice, o.filled),
						String.valueOf(o.cancelled ? o.qty - o.filled : 0));
			return p.toBytes();
		}
	}

	/**
	 * 2/2915 当日成交: 24列(版本 0: 10, 1: 22, 4 起 25), W 列 3,5,8,12,14,23; 9 合同号, 11 证券代码, 13 买卖类别,
	 * 15 成交数量, 16 成交价格, 17 成交金额. 2/2922 历史成交: 20列(1: 21, 3: 22, 4: 23), W 列 3,5,7,10,13;
	 * 0 日期, 2 买卖类别, 3 买卖, 6 证券代码, 8 成交数量, 9 成交价格, 11 成交金额, 12 合同号.
	 */
	static byte[] fills(Call c, TradeBook b, boolean today) throws Refusal {
		String[] f = fields(c, today ? 10 : 12);
		TradeBook.Account a = account(b, f[1], f[2]);
		String date = State.now("yyyyMMdd");
		int v = c.replyVersion;
		int n = today ? (v >= 4 ? 25 : v == 1 ? 22 : v == 0 ? 10 : 24) : (v == 4 ? 23 : v == 3 ? 22 : v == 0 ? 20 : 21);
		java.util.List<TradeBook.Order> list = new java.util.ArrayList<TradeBook.Order>();
		synchronized (b) {
			for (TradeBook.Order o : a.orders)
				if (o.filled > 0 && (today ? o.date.equals(date) : o.date.compareTo(date) < 0 && between(o.date, f[7], f[8])))
					list.add(0, o);
			Reply p = new Reply().addShort(list.size());
			for (TradeBook.Order o : list) {
				String fill = amount(o.fillPrice, o.filled);
				if (today)
					row(p, n, new int[] { 3, 5, 8, 12, 14, 23 }, o.date, o.time, o.market, marketName(o.market),
							o.holder, a.name, a.id, "0", "人民币", o.contract, o.contract, o.code, name(b, o.code),
							o.side, sideName(o), String.valueOf(o.filled), o.fillPrice.toPlainString(), fill,
							String.valueOf(o.qty), o.price.toPlainString());
				else
					row(p, n, new int[] { 3, 5, 7, 10, 13 }, o.date, o.time, o.side, sideName(o), o.holder,
							marketName(o.market), o.code, name(b, o.code), String.valueOf(o.filled),
							o.fillPrice.toPlainString(), "人民币", fill, o.contract, "", String.valueOf(o.qty),
							o.price.toPlainString());
			}
			return p.toBytes();
		}
	}

	/** 现价; 不在价格表中的按成本价 */
	static BigDecimal last(TradeBook b, TradeBook.Position p) {
		TradeBook.Stock s = b.stock(p.code);
		return s == null ? p.cost : s.price;
	}

	/** 2/2908 资金: 一行7列(版本 0: 6列) 币种, 资金余额, 可用资金, 冻结资金, 股票市值, 总资产, 浮动盈亏 */
	static byte[] funds(Call c, TradeBook b) throws Refusal {
		String[] f = fields(c, 5);
		TradeBook.Account a = account(b, f[1], f[2]);
		synchronized (b) {
			BigDecimal value = BigDecimal.ZERO, profit = BigDecimal.ZERO;
			for (TradeBook.Position p : a.holdings.values()) {
				value = value.add(last(b, p).multiply(BigDecimal.valueOf(p.qty)));
				profit = profit.add(last(b, p).subtract(p.cost).multiply(BigDecimal.valueOf(p.qty)));
			}
			BigDecimal balance = a.cash.add(a.frozen);
			Reply p = new Reply().addShort(1);
			row(p, c.replyVersion >= 1 ? 7 : 6, new int[0], "0", money(balance), money(a.cash), money(a.frozen),
					money(value), money(balance.add(value)), money(profit));
			return p.toBytes();
		}
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 2/2907 股份: 17列(版本 1: 18, 2 起 21), W 列 1,3,5; 0 交易所, 2 股东代码, 4 证券代码, 6 股份余额, 7 可用,
	 * 8 冻结, 10 市值, 11 成本金额, 13 成本价, 15 最新价, 16 浮动盈亏(价格与盈亏都带小数点).
	 */
	static byte[] holdings(Call c, TradeBook b) throws Refusal {
		String[] f = fields(c, 9);
		TradeBook.Account a = account(b, f[1], f[2]);
		int n = c.replyVersion >= 2 ? 21 : c.replyVersion == 1 ? 18 : 17;
		synchronized (b) {
			Reply p = new Reply().addShort(a.holdings.size());
			for (TradeBook.Position h : a.holdings.values()) {
				TradeBook.Stock s = b.stock(h.code);
				String market = s == null ? "1" : s.market;
				BigDecimal last = last(b, h), qty = BigDecimal.valueOf(h.qty);
				row(p, n, new int[] { 1, 3, 5 }, market, marketName(market), a.holder(market), a.name, h.code,
						name(b, h.code), String.valueOf(h.qty), String.valueOf(h.available()), String.valueOf(h.frozen),
						"0", money(last.multiply(qty)), money(h.cost.multiply(qty)), "",
						h.cost.setScale(3, RoundingMode.HALF_UP).toPlainString(),
						s == null ? "" : s.prevClose.toPlainString(), last.setScale(2, RoundingMode.HALF_UP).toPlainString(),
						money(last.subtract(h.cost).multiply(qty)));
			}
			return p.toBytes();
		}
	}

	/** 2/2925 资金流水(起止日期内): 30列, W 列 3,6,8,10,18,20,22; 0 日期, 1 时间, 3 摘要, 11 发生金额, 12 资金余额 */
	static byte[] flows(Call c, TradeBook b) throws Refusal {
		String[] f = fields(c, 8);
		TradeBook.Account a = account(b, f[1], f[5]);
		synchronized (b) {
			java.util.List<TradeBook.Flow> list = new java.util.ArrayList<TradeBook.Flow>();
			for (TradeBook.Flow w : a.flows)
				if (between(w.date, f[2], f[3]))
					list.add(w);
			Reply p = new Reply().addShort(list.size());
			int k = 0;
			for (TradeBook.Flow w : list)
				row(p, 30, new int[] { 3, 6, 8, 10, 18, 20, 22 }, w.date, w.time, String.valueOf(++k), w.summary, "0",
						"", "人民币", "", "", "", "", money(w.amount), money(w.balance));
			return p.toBytes();
		}
	}

	/** 2/2924 证券配号: 本账本没有新股申购, 总是0行 */
	static byte[] allotments(Call c, TradeBook b) throws Refusal {
		String[] f = fields(c, 3);
		account(b, f[1], f[2]);
		return new Reply().addShort(0).toBytes();
	}

	/** 2/3901 撤单: 股东密码方式, 交易所, 股东代码, 交易密码, 合同号, ...; 应答为 W 提示(页面整段读作文字) */
	static byte[] cancel(Call c, TradeBook b) throws Refusal {
		String[] f = fields(c, 5);
		TradeBook.Account a = b.account(c);
		if (!a.password.equals(f[3]))
			throw new Refusal(24, "交易密码错误");
		TradeBook.Order o = b.cancel(a, f[4]);
		return new Reply().addUnicode("撤单成功，合同号：" + o.contract).toBytes();
	}

	/**
	 * 2/4400 意向行情: 账本中 I 行. 每行20项: 申报序号, 证券代码, 申报数量, 申报价格, 买卖类别, W 类别说明, 席位代码,
	 * 流水号, 银行代码, W 银行名称, 联系方式, 申报时间, 约定号, W 标记, W 状态, 委托日期, W 备用, W 证券名称, 股东代码, 交易所.
	 */
	static byte[] intentions(Call c, TradeBook b) {
		Reply p = new Reply().addShort(b.intentions.size());
		for (String[] r : b.intentions)
			row(p, 20, new int[] { 5, 9, 13, 14, 16, 17 }, r[0], r[1], r[2], r[3], r[4],
					r[4].endsWith("B") ? "意向买入" : "意向卖出", r[5], r[0], "", "", r[7], "", r[6], "", "有效",
					State.now("yyyyMMdd"), "", name(b, r[1]), "", "4");
		return p.toBytes();
	}

	/** 2/4900: "Z", 资金账号, 原密码, 新密码, 物理地址, 营业部, 客户号, 密码类型(0 交易, 1 资金); 应答 W "1" 成功 / "0" 失败 */
	static byte[] tradePassword(Call c, TradeBook b) throws Refusal {
		String[] f = fields(c, 8);
		TradeBook.Account a = b.find(f[1]);
		if (a == null)
			throw new Refusal(23, "账号不存在");
		synchronized (b) {
			boolean fund = "1".equals(f[7]);
			if (!(fund ? a.fundPassword : a.password).equals(f[2]))
				return new Reply().addUnicode("0").toBytes();
			if (fund)
				a.fundPassword = f[3];
			else
				a.password = f[3];
		}
		return new Reply().addUnicode("1").toBytes();
	}

	/**
	 * 2/5908 账户充值: 手机号, 登录密码, 绑定的资金账号, 资金密码, 物理地址, 市场, 充值金额, 券商编号(页面把资金密码与
	 * 金额放在验证码与充值方式两项). 从资金账号扣款, 记入该手机号的增值服务余额(3/18); 应答 W 提示.
	 */
	static byte[] recharge(Call c, TradeBook b, ServiceBook sb) throws Refusal {
		String[] f = fields(c, 8);
		TradeBook.Account a = b.find(f[2]);
		if (a == null)
			throw new Refusal(23, "账号不存在");
		if (!a.fundPassword.equals(f[3]))
			throw new Refusal(25, "资金密码错误");
		if (!f[6].matches("\\d+(\\.\\d+)?") || new BigDecimal(f[6]).signum() <= 0)
			throw new Refusal(26, "充值金额不正确");
		BigDecimal sum = TradeBook.money(f[6]);
		synchronized (b) {
			if (sum.compareTo(a.cash) > 0)
				throw new Refusal(33, "可用资金不足");
			b.flow(a, "账户充值", sum.negate());
		}
		synchronized (ServiceDesk.class) { // ServiceBook 由 ServiceDesk 的同步方法读写
			ServiceBook.Client cl = sb.client(f[0]);
			cl.balance = TradeBook.money(cl.balance).add(sum).toPlainString();
			cl.available = TradeBook.money(cl.available).add(sum).toPlainString();
		}
		return new Reply().addUnicode("充值成功，已从资金账号扣款" + sum.toPlainString() + "元。").toBytes();
	}

	/** 3/17 绑定资金账号: 手机号, 登录密码, 资金账号, 交易密码; 应答 状态("1" 成功), W 提示, 用户类型 */
	static byte[] bind(Call c, TradeBook b) throws Refusal {
		String[] f = fields(c, 4);
		TradeBook.Account a = b.find(f[2]);
		if (a == null || !a.password.equals(f[3]))
			return new Reply().addString("0").addUnicode("资金账号或交易密码不正确，绑定失败!").toBytes();
		return new Reply().addString("1").addUnicode("绑定成功！是否现在充值？").addString("1").toBytes();
	}
}
