package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import network.Response;

/**
 * 融资融券服务, 账目在 MarginBook 与 TradeBook: 2/2905(命令版本4起) 信用登录; 信用账户的 2/2907 持仓, 2/2908 资金,
 * 2/2910 与 2/2911 可委托数量, 2/3900 信用委托(担保品买卖, 融资买入, 融券卖出, 卖券还款, 买券还券, 直接还券,
 * 担保品划转), 2/3901 撤单; 2/3904 直接还款, 2/3905 投票, 2/3906 投票结果, 2/3907 投票统计, 2/3908 议案, 2/3909 担保品证券,
 * 2/3910 标的证券与券源, 2/3911 合约, 2/3912 资产负债, 2/3915 可转入担保证券. 普通账户的 2905/2907/2908/2910/2911/3900/3901
 * 照旧由 TradeDesk 答; 信用账户的其余查询(2913, 2915, 2921, 2922, 2925)也由它答.
 * 应答的列数与 W/Z 串的次序同各页的解析(KRzrqLoginHandler, KRzrqHandler, KRzrqZcfzcxHandler, KRzrqZjcxHandler,
 * KRzrqVoteHandler, KTrdQueryView, JYResponse).
 */
public class MarginDesk {

	public static void install(BrokerServer s, State st) {
		TradeBook b = TradeBook.of(st);
		MarginBook m = MarginBook.of(st);
		s.register(2, 2905, c -> c.cmdVersion >= 4 ? signIn(c, b, m) : TradeDesk.signIn(c, b));
		s.register(2, 2907, c -> credit(m, peek(c, 1)) != null ? holdings(c, b, m) : TradeDesk.holdings(c, b));
		s.register(2, 2908, c -> credit(m, peek(c, 1)) != null ? funds(c, b, m) : TradeDesk.funds(c, b));
		s.register(2, 2910, c -> credit(m, peek(c, 3)) != null ? buyable(c, b, m, false) : TradeDesk.buyable(c, b, false));
		s.register(2, 2911, c -> credit(m, peek(c, 2)) != null ? buyable(c, b, m, true) : TradeDesk.buyable(c, b, true));
		s.register(2, 3900, c -> m.credit(b.findByHolder(peek(c, 1))) != null ? order(c, b, m) : TradeDesk.order(c, b));
		s.register(2, 3901, c -> m.credit(b.findByHolder(peek(c, 2))) != null ? cancel(c, b) : TradeDesk.cancel(c, b));
		s.register(2, 3904, c -> repay(c, b, m));
		s.register(2, 3905, c -> vote(c, b, m));
		s.register(2, 3906, c -> votes(c, b, m));
		s.register(2, 3907, c -> tally(c, b, m));
		s.register(2, 3908, c -> motions(c, b, m));
		s.register(2, 3909, c -> collateral(c, b, m));
		s.register(2, 3910, c -> targets(c, b, m));
		s.register(2, 3911, c -> contracts(c, b, m));
		s.register(2, 3912, c -> assets(c, b, m));
		s.register(2, 3915, c -> transferable(c, b, m));
	}

	/** 请求体的第 i 个 Z 串(前面都是 Z 串), 不动 c.in */
	static String peek(Call c, int i) {
		Response r = new Response(c.body);
		for (int k = 0; k < i; k++)
			r.skipString();
		return r.getString();
	}

	static MarginBook.Credit credit(MarginBook m, String id) {
		return m.credit(m.book.find(id));
	}

	/** 请求的前 n 个 Z 串: 客户标识类型, 信用资金账号, 密码, ...; 核对密码, 取信用账户 */
	static MarginBook.Credit account(TradeBook b, MarginBook m, String[] f) throws Refusal {
		MarginBook.Credit k = m.credit(TradeDesk.account(b, f[1], f[2]));
		if (k == null)
			throw new Refusal(43, "该账号不是信用资金账号");
		return k;
	}

	/** Z 串之后的 每页条数, 起始序号 两个 short 取一页; 每页条数为0时全取 */
	static <T> List<T> page(Call c, List<T> all) {
		int size = c.in.getShort(), from = Math.max(0, (int) c.in.getShort());
		return size <= 0 ? all : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	static String money(BigDecimal v) {
		return TradeDesk.money(v);
	}

	/**
	 * 2/2905 命令版本4: 16字节密钥, 客户标识类型, 信用资金账号, 密码, 登录方式, 物理地址, 营业部, 信用客户号, "", "1".
	 * 应答每个股东账户一行13列(第1,3,7,10列W; 4 资金账号, 6 客户号, 11 股东账户类型, 12 信用资金账号标识), 然后
	 * W, 信用资产版本号, W, W, short 功能特性值(3 = 可融资融券).
	 */
	static byte[] signIn(Call c, TradeBook b, MarginBook m) throws Refusal {
		c.in.skip(16);
		String[] f = TradeDesk.fields(c, 3);
		if (f[1].length() == 0)
			throw new Refusal(22, "请输入信用资金账号");
		TradeBook.Account a = b.find(f[1]);
		if (a == null)
			throw new Refusal(23, "账号不存在");
		if (m.credit(a) == null)
			throw new Refusal(43, "该账号不是信用资金账号");
		if (!a.password.equals(f[2]))
			throw new Refusal(24, "交易密码错误");
		b.creditLogin(c, a);
		String deptName = a.dept;
		for (String[] d : b.depts)
			if (d[1].equals(a.dept))
				deptName = d[3];
		Reply p = new Reply().addShort(a.holders.size());
		for (String[] h : a.holders)
			TradeDesk.row(p, 13, new int[] { 1, 3, 7, 10 }, h[0], a.name, h[1], TradeDesk.marketName(h[0]), a.id, "0",
					a.customer, deptName, a.dept, "", "", "1", "1");
		return p.addUnicode("").addString("1").addUnicode("").addUnicode("").addShort(3).toBytes();
	}

	/** 2/2908 信用账户: 一行7列 资金账号, 币种, 资金余额, 可用资金, 证券市值, 总资产, 浮动盈亏(KRzrqZjcxHandler 的列) */
	static byte[] funds(Call c, TradeBook b, MarginBook m) throws Refusal {
		TradeBook.Account a = account(b, m, TradeDesk.fields(c, 5)).account;
		synchronized (b) {
			BigDecimal profit = BigDecimal.ZERO, value = m.value(a), balance = a.cash.add(a.frozen);
			for (TradeBook.Position p : a.holdings.values())
				profit = profit.add(TradeDesk.last(b, p).subtract(p.cost).multiply(BigDecimal.valueOf(p.qty)));
			Reply p = new Reply().addShort(1);
			TradeDesk.row(p, 7, new int[0], a.id, "0", money(balance), money(a.cash), money(value),
					money(balance.add(value)), money(profit));
			return p.toBytes();
		}
	}

	/**
	 * 2/2907 信用账户(KTrdQueryView 模式125 按固定列读): 17列(版本 1: 18, 2 起 21), W 列 1,3,5; 0 交易所, 2 股东代码,
	 * 4 证券代码, 6 股份余额, 7 可用, 8 冻结, 10 与 14 市值, 11 成本金额, 13 成本价, 15 最新价, 16 浮动盈亏, 17 库存数量,
	 * 18 盈亏比例(%), 19 担保品折算率.
	 */
	static byte[] holdings(Call c, TradeBook b, MarginBook m) throws Refusal {
		TradeBook.Account a = account(b, m, TradeDesk.fields(c, 9)).account;
		int n = c.replyVersion >= 2 ? 21 : c.replyVersion == 1 ? 18 : 17;
		synchronized (b) {
			Reply p = new Reply().addShort(a.holdings.size());
			for (TradeBook.Position h : a.holdings.values()) {
				String market = b.stock(h.code) == null ? "1" : b.stock(h.code).market;
				BigDecimal qty = BigDecimal.valueOf(h.qty), last = TradeDesk.last(b, h), cost = h.cost.multiply(qty);
				BigDecimal value = last.multiply(qty), profit = value.subtract(cost);
				MarginBook.Target t = m.targets.get(h.code);
				TradeDesk.row(p, n, new int[] { 1, 3, 5 }, market, TradeDesk.marketName(market), a.holder(market), a.name,
						h.code, TradeDesk.name(b, h.code), String.valueOf(h.qty), String.valueOf(h.available()),
						String.valueOf(h.frozen), "0", money(value), money(cost), "",
						h.cost.setScale(3, RoundingMode.HALF_UP).toPlainString(), money(value), money(last), money(profit),
						String.valueOf(h.qty), cost.signum() == 0 ? "0.00"
								: money(profit.multiply(BigDecimal.valueOf(100)).divide(cost, 2, RoundingMode.HALF_UP)),
						t == null ? "" : t.rate.toPlainString());
			}
			return p.toBytes();
		}
	}

	/**
	 * 2/2910 与 2/2911 信用账户(请求与应答同 TradeDesk.buyable): 可委托数量按买卖类别由 MarginBook.quantity 算,
	 * 价格为空时按现价.
	 */
	static byte[] buyable(Call c, TradeBook b, MarginBook m, boolean multi) throws Refusal {
		String[] f = TradeDesk.fields(c, multi ? 11 : 7);
		String side = multi ? f[8] : f[0], holder = multi ? f[1] : f[2], id = multi ? f[2] : f[3];
		String password = multi ? f[7] : f[4], code = multi ? f[3] : f[5], price = multi ? f[10] : f[6];
		MarginBook.Credit k = account(b, m, new String[] { "", id, password });
		TradeBook.Stock s = b.stock(code);
		if (s == null)
			throw new Refusal(30, "证券代码不存在");
		Reply p = new Reply();
		synchronized (b) {
			BigDecimal at = price.matches("\\d+(\\.\\d+)?") && new BigDecimal(price).signum() > 0 ? new BigDecimal(price) : s.price;
			if (multi)
				p.addShort(1);
			p.addShort(Integer.parseInt(s.market)).addShort(0);
			p.addBuffer(TradeDesk.fixed(s.code.getBytes(StandardCharsets.ISO_8859_1), 9));
			p.addBuffer(TradeDesk.fixed(s.name.getBytes(StandardCharsets.UTF_16LE), 26));
			p.addInt(TradeDesk.price(s.prevClose)).addInt(TradeDesk.price(s.prevClose)).addInt(TradeDesk.price(s.price))
					.addInt(TradeDesk.price(s.price)).addInt(TradeDesk.price(s.price));
			TradeDesk.levels(p, s);
			p.addString(String.valueOf(m.quantity(k, side, code, at))).addString(k.account.cash.toPlainString())
					.addString(String.valueOf(MarginBook.available(k.account, code))).addUnicode("股");
		}
		if (multi) {
			BigDecimal limit = s.prevClose.multiply(new BigDecimal("0.1")).setScale(2, RoundingMode.HALF_UP);
			p.addInt(TradeDesk.price(s.prevClose.add(limit))).addInt(TradeDesk.price(s.prevClose.subtract(limit))).addString(holder);
		}
		return p.toBytes();
	}

	/**
	 * 2/3900 信用账户(股东代码属信用账户): 交易所, 股东代码, 密码, 买卖类别, 证券代码, 数量, 价格, ...; B/S 担保品买卖
	 * 同普通委托, 其余类别见 MarginBook.trade. 应答: 合同号, 可用资金, 可用股份, W 提示.
	 */
	static byte[] order(Call c, TradeBook b, MarginBook m) throws Refusal {
		String[] f = TradeDesk.fields(c, 7);
		TradeBook.Account a = b.findByHolder(f[1]);
		if (b.credit(c) != a)
			throw new Refusal(20, "请先登录融资融券");
		if (!a.password.equals(f[2]))
			throw new Refusal(24, "交易密码错误");
		TradeBook.Order o;
		if ("B".equals(f[3]) || "S".equals(f[3])) {
			if (!f[6].matches("\\d+(\\.\\d+)?") || new BigDecimal(f[6]).signum() <= 0)
				throw new Refusal(37, "委托价格不正确");
			o = b.place(a, f[1], f[3], f[4], f[5], new BigDecimal(f[6]));
		} else {
			o = m.trade(m.credit(a), f[1], f[3], f[4], f[5]);
		}
		synchronized (b) {
			return new Reply().addString(o.contract).addString(a.cash.toPlainString())
					.addString(String.valueOf(MarginBook.available(a, o.code)))
					.addUnicode("委托已提交，合同号：" + o.contract + ("已成".equals(o.status()) ? "，已成交。" : "，已报。")).toBytes();
		}
	}

	/** 2/3901 信用账户的撤单(股东代码属信用账户): 股东密码方式, 交易所, 股东代码, 密码, 合同号, ...; 应答 W 提示 */
	static byte[] cancel(Call c, TradeBook b) throws Refusal {
		String[] f = TradeDesk.fields(c, 5);
		TradeBook.Account a = b.credit(c);
		if (!a.password.equals(f[3]))
			throw new Refusal(24, "交易密码错误");
		TradeBook.Order o = b.cancel(a, f[4]);
		return new Reply().addUnicode("撤单成功，合同号：" + o.contract).toBytes();
	}

	/** 2/3904 直接还款: 客户标识类型, 信用资金账号, 密码, 营业部, 客户号, 合同序号, 币种, 还款金额, ...; 应答 W 提示 */
	static byte[] repay(Call c, TradeBook b, MarginBook m) throws Refusal {
		String[] f = TradeDesk.fields(c, 8);
		MarginBook.Credit k = account(b, m, f);
		if (b.credit(c) != k.account)
			throw new Refusal(20, "请先登录融资融券");
		if (!f[7].matches("\\d+(\\.\\d+)?") || new BigDecimal(f[7]).signum() <= 0)
			throw new Refusal(26, "还款金额不正确");
		BigDecimal r = m.repayCash(k, TradeBook.money(f[7]));
		return new Reply().addUnicode("还款成功，偿还融资负债" + money(r) + "元，尚欠" + money(m.financeDebt(k)) + "元。")
				.toBytes();
	}

	static MarginBook.Motion motion(MarginBook m, String voteCode, String motion) {
		for (MarginBook.Motion y : m.motions)
			if (y.voteCode.equals(voteCode) && y.motion.equals(motion))
				return y;
		return null;
	}

	/**
	 * 2/3905 投票: 客户标识类型, 信用资金账号, 密码, 营业部, 客户号, 交易所, 股东代码, 代理人, 投票代码, 议案代码,
	 * 议案类型, 表决(累积投票为票数, 否则 1 同意 2 否决 3 弃权), 关联关系(0 存在, 1 不存在), 物理地址; 应答 W 提示.
	 */
	static byte[] vote(Call c, TradeBook b, MarginBook m) throws Refusal {
		String[] f = TradeDesk.fields(c, 13);
		MarginBook.Credit k = account(b, m, f);
		MarginBook.Motion y = motion(m, f[8], f[9]);
		if (y == null)
			throw new Refusal(44, "议案不存在");
		long held = MarginBook.available(k.account, y.code);
		if (held <= 0)
			throw new Refusal(45, "没有可投票的股份");
		String result;
		if ("1".equals(y.type)) {
			if (!f[11].matches("\\d{1,9}") || Long.parseLong(f[11]) <= 0 || Long.parseLong(f[11]) > held)
				throw new Refusal(46, "投票数量须在1至" + held + "之间");
			result = f[11] + "票";
		} else {
			if (!f[11].matches("[123]"))
				throw new Refusal(47, "表决意见不正确");
			result = new String[] { "同意", "否决", "弃权" }[Integer.parseInt(f[11]) - 1];
		}
		m.vote(k, y, f[6], result, "0".equals(f[12]) ? "存在关系" : "不存在关系");
		return new Reply().addUnicode("投票已提交：" + y.name + "，" + result + "。").toBytes();
	}

	/** 2/3906 投票结果: 本账户的投票, 每行20列(W 列 4,9,11,13,15,17,19) */
	static byte[] votes(Call c, TradeBook b, MarginBook m) throws Refusal {
		TradeBook.Account a = account(b, m, TradeDesk.fields(c, 8)).account;
		List<MarginBook.Vote> list = new ArrayList<MarginBook.Vote>();
		synchronized (m) {
			for (MarginBook.Vote v : m.votes)
				if (v.account.equals(a.id))
					list.add(v);
		}
		list = page(c, list);
		Reply p = new Reply().addShort(list.size());
		for (MarginBook.Vote v : list)
			TradeDesk.row(p, 20, new int[] { 4, 9, 11, 13, 15, 17, 19 }, v.date, v.date, v.time, a.customer, a.name,
					a.dept, a.id, v.holder, v.market, TradeDesk.marketName(v.market), v.motion.voteCode, "股东大会投票",
					v.motion.code, TradeDesk.name(b, v.motion.code), v.motion.motion, v.motion.name, v.motion.type,
					v.result, "", v.relation);
		return p.toBytes();
	}

	/**
	 * 2/3907 投票统计: ..., 交易所, 投票代码, 议案代码, 起始日期, 终止日期, ""; 一行13列(W 列 2,6): 节点编号, 交易所,
	 * 投票代码, 议案代码, 议案类型, 客户持仓, 投票客户数量, 参与投票客户数, 持有正股客户数, 总选举数, 投票比例(%).
	 */
	static byte[] tally(Call c, TradeBook b, MarginBook m) throws Refusal {
		String[] f = TradeDesk.fields(c, 11);
		MarginBook.Credit k = account(b, m, f);
		MarginBook.Motion y = motion(m, f[6], f[7]);
		Reply p = new Reply().addShort(y == null ? 0 : 1);
		if (y == null)
			return p.toBytes();
		long votes = 0, total = 0;
		java.util.Set<String> voters = new java.util.HashSet<String>();
		synchronized (m) {
			for (MarginBook.Vote v : m.votes) {
				if (v.motion == y && TradeDesk.between(v.date, f[8], f[9])) {
					votes++;
					voters.add(v.account);
					total += v.result.endsWith("票") ? Long.parseLong(v.result.substring(0, v.result.length() - 1)) : 1;
				}
			}
		}
		long held = MarginBook.available(k.account, y.code), holders = held > 0 ? 1 : 0;
		TradeDesk.row(p, 13, new int[] { 2, 6 }, "1", f[5], y.voteCode, y.motion, y.type, String.valueOf(held),
				String.valueOf(votes), String.valueOf(voters.size()), String.valueOf(holders), String.valueOf(total),
				holders == 0 ? "0%" : voters.size() * 100 / holders + "%");
		return p.toBytes();
	}

	/**
	 * 2/3908 议案: ..., 客户号, "", 证券代码; 每行13列(W 列 1,5,8): 交易所, 交易所名称, 股东代码, 证券代码, 投票代码,
	 * 议案名称, 议案代码, 议案类型, 类型名称, 股权登记日, 开始日期, 结束日期, 可投票数(信用账户持股).
	 */
	static byte[] motions(Call c, TradeBook b, MarginBook m) throws Refusal {
		String[] f = TradeDesk.fields(c, 7);
		TradeBook.Account a = account(b, m, f).account;
		List<MarginBook.Motion> list = new ArrayList<MarginBook.Motion>();
		for (MarginBook.Motion y : m.motions)
			if (y.code.equals(f[6]))
				list.add(y);
		list = page(c, list);
		Reply p = new Reply().addShort(list.size());
		synchronized (b) {
			for (MarginBook.Motion y : list) {
				TradeBook.Stock s = b.stock(y.code);
				String market = s == null ? "1" : s.market;
				TradeDesk.row(p, 13, new int[] { 1, 5, 8 }, market, TradeDesk.marketName(market), a.holder(market),
						y.code, y.voteCode, y.name, y.motion, y.type, "1".equals(y.type) ? "累积投票" : "非累积投票", "", "",
						"", String.valueOf(MarginBook.available(a, y.code)));
			}
		}
		return p.toBytes();
	}

	/** 2/3909 担保品证券: 每行5列(W 列 1,3): 证券代码, 证券名称, 交易所, 交易所名称, 折算率 */
	static byte[] collateral(Call c, TradeBook b, MarginBook m) throws Refusal {
		account(b, m, TradeDesk.fields(c, 7));
		List<MarginBook.Target> list = page(c, new ArrayList<MarginBook.Target>(m.targets.values()));
		Reply p = new Reply().addShort(list.size());
		for (MarginBook.Target t : list) {
			String market = b.stock(t.code) == null ? "1" : b.stock(t.code).market;
			TradeDesk.row(p, 5, new int[] { 1, 3 }, t.code, TradeDesk.name(b, t.code), market,
					TradeDesk.marketName(market), t.rate.toPlainString());
		}
		return p.toBytes();
	}

	/**
	 * 2/3910 标的证券(末项 "") 与融券券源(末项 "2", 只列券源不为0的): 每行8列(W 列 1,3,5): 证券代码, 证券名称, 交易所,
	 * 交易所名称, 券源数量, 标的类型, 融资保证金比例, 融券保证金比例.
	 */
	static byte[] targets(Call c, TradeBook b, MarginBook m) throws Refusal {
		String[] f = TradeDesk.fields(c, 8);
		account(b, m, f);
		List<MarginBook.Target> list = new ArrayList<MarginBook.Target>();
		synchronized (b) {
			for (MarginBook.Target t : m.targets.values())
				if (!"2".equals(f[7]) || t.lendable > 0)
					list.add(t);
			list = page(c, list);
			Reply p = new Reply().addShort(list.size());
			for (MarginBook.Target t : list) {
				String market = b.stock(t.code) == null ? "1" : b.stock(t.code).market;
				TradeDesk.row(p, 8, new int[] { 1, 3, 5 }, t.code, TradeDesk.name(b, t.code), market,
						TradeDesk.marketName(market), String.valueOf(t.lendable), "融资融券标的",
						t.financeRatio.toPlainString(), t.shortRatio.toPlainString());
			}
			return p.toBytes();
		}
	}

	/**
	 * 2/3911 合约: ..., 客户号, "", 方向("" 全部, "0" 融资, "1" 融券), 状态("02" 未了结, "01" 已了结(起止日期内), ""
	 * 全部), "", "", 起始日期, 终止日期. 每行16列(命令版本 2: 18, 3 起 19), W 列 1,3,6,15: 证券代码, 证券名称, 合约编号,
	 * 合约类型, 开仓日期, 交易所, 状态, 合约数量, 合约金额, 已还数量, 已还金额, 未还数量, 未还金额, 股东代码, 币种.
	 */
	static byte[] contracts(Call c, TradeBook b, MarginBook m) throws Refusal {
		String[] f = TradeDesk.fields(c, 12);
		MarginBook.Credit k = account(b, m, f);
		List<MarginBook.Contract> list = new ArrayList<MarginBook.Contract>();
		synchronized (b) {
			for (MarginBook.Contract h : k.contracts) {
				boolean dated = f[10].length() == 0 || TradeDesk.between(h.date, f[10], f[11]);
				if (("0".equals(f[6]) ? !h.shortSale : !"1".equals(f[6]) || h.shortSale)
						&& ("02".equals(f[7]) ? h.open() : !"01".equals(f[7]) || !h.open() && dated))
					list.add(h);
			}
			list = page(c, list);
			int n = c.replyVersion >= 3 ? 19 : c.replyVersion == 2 ? 18 : 16;
			Reply p = new Reply().addShort(list.size());
			for (MarginBook.Contract h : list)
				TradeDesk.row(p, n, new int[] { 1, 3, 6, 15 }, h.code, TradeDesk.name(b, h.code), h.id,
						h.shortSale ? "融券" : "融资", h.date, h.market, h.open() ? "未了结" : "已了结",
						String.valueOf(h.qty), money(h.amount), h.shortSale ? String.valueOf(h.returned) : "",
						h.shortSale ? "" : money(h.repaid), h.shortSale ? String.valueOf(h.qty - h.returned) : "",
						h.shortSale ? "" : money(h.amount.subtract(h.repaid)), h.holder, "0");
			return p.toBytes();
		}
	}

	/**
	 * 2/3912 资产负债: 一行21列: 币种, 资金账号, 净资产, 维持担保比例(%, 没有负债时空), 总资产, 总负债, "", 资金余额,
	 * 可用资金, 证券市值, "", 融资负债, "", 融券负债, 融资信用额度, 可融资额度, "", 融券信用额度, 可融券额度, "", 现行欠款.
	 */
	static byte[] assets(Call c, TradeBook b, MarginBook m) throws Refusal {
		MarginBook.Credit k = account(b, m, TradeDesk.fields(c, 6));
		TradeBook.Account a = k.account;
		synchronized (b) {
			BigDecimal balance = a.cash.add(a.frozen), total = balance.add(m.value(a));
			BigDecimal finance = m.financeDebt(k), debt = finance.add(m.shortDebt(k));
			String ratio = debt.signum() == 0 ? "" : money(total.multiply(BigDecimal.valueOf(100)).divide(debt, 2, RoundingMode.HALF_UP));
			Reply p = new Reply().addShort(1);
			TradeDesk.row(p, 21, new int[0], "0", a.id, money(total.subtract(debt)), ratio, money(total), money(debt), "",
					money(balance), money(a.cash), money(m.value(a)), "", money(finance), "", money(m.shortDebt(k)),
					money(k.financeLimit), money(m.financeAvailable(k)), "", money(k.shortLimit),
					money(m.shortAvailable(k)), "", money(finance));
			return p.toBytes();
		}
	}

	/**
	 * 2/3915 可转入担保证券: 普通账户中是担保品的持仓, 每行22列(W 列 4): 资金账号, 客户号, 币种, 交易所, 证券名称,
	 * 股东代码, 证券代码, 股份余额, 库存数量, 可用数量, 成本价, 最新价, 市值, 成本金额, 浮动盈亏, 盈亏比例(%), 折算率, 交易所名称.
	 */
	static byte[] transferable(Call c, TradeBook b, MarginBook m) throws Refusal {
		TradeBook.Account o = b.find(account(b, m, TradeDesk.fields(c, 8)).ordinary);
		List<TradeBook.Position> list = new ArrayList<TradeBook.Position>();
		synchronized (b) {
			for (TradeBook.Position h : o.holdings.values())
				if (m.targets.containsKey(h.code))
					list.add(h);
			list = page(c, list);
			Reply p = new Reply().addShort(list.size());
			for (TradeBook.Position h : list) {
				String market = b.stock(h.code) == null ? "1" : b.stock(h.code).market;
				BigDecimal last = TradeDesk.last(b, h), qty = BigDecimal.valueOf(h.qty);
				BigDecimal profit = last.subtract(h.cost).multiply(qty), cost = h.cost.multiply(qty);
				TradeDesk.row(p, 22, new int[] { 4 }, o.id, o.customer, "0", market, TradeDesk.name(b, h.code),
						o.holder(market), h.code, String.valueOf(h.qty), String.valueOf(h.qty), String.valueOf(h.available()),
						h.cost.setScale(3, RoundingMode.HALF_UP).toPlainString(), money(last), money(last.multiply(qty)),
						money(cost), money(profit), cost.signum() == 0 ? "0.00"
								: money(profit.multiply(BigDecimal.valueOf(100)).divide(cost, 2, RoundingMode.HALF_UP)),
						m.targets.get(h.code).rate.toPlainString(), TradeDesk.marketName(market));
			}
			return p.toBytes();
		}
	}
}
