package server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 基金台账: 基金表, 基金公司, 风险等级与测评试题, 以及每个交易账户的基金公司账户, 持有, 委托, 定投协议, 风险等级;
 * 由 stubs/data/fund.txt 起始, 只在内存中改动. 资金在 TradeBook 的账户上; 改账时锁住 TradeBook.
 */
public class FundBook {

	public static class Fund {
		public String code, name, company, navDate;
		/** 认购期中: 只能认购, 不能申购 */
		public boolean offering;
		public BigDecimal nav, accNav, minBuy, minPlan, buyFee, sellFee;
		public int risk;
	}

	/** 一笔基金委托; cash, codeShares, targetShares 是它对资金与两只基金份额的改动(撤单时退回) */
	public static class Order {
		public String contract, date, time, code, business, target = "";
		public BigDecimal amount, shares, nav, fee;
		public BigDecimal cash = BigDecimal.ZERO, codeShares = BigDecimal.ZERO, targetShares = BigDecimal.ZERO;
		public boolean cancelled;
	}

	public static class Holding {
		public BigDecimal shares = BigDecimal.ZERO;
		/** 分红方式: 0 红利再投资, 1 现金分红 */
		public int dividend;
	}

	/** 定投协议 */
	public static class Plan {
		public String protocol, code, date, amount, day, deadline, failures, chargeWay;
	}

	/** 一个交易账户的基金部分 */
	public static class Holder {
		/** 公司代码 → {基金账号, 开户日期} */
		public final Map<String, String[]> companies = new LinkedHashMap<String, String[]>();
		public final Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
		public final List<Order> orders = new ArrayList<Order>();
		public final List<Plan> plans = new ArrayList<Plan>();
		/** 风险等级; 未测评为 0 */
		public int level;

		public BigDecimal shares(String code) {
			Holding h = holdings.get(code);
			return h == null ? BigDecimal.ZERO : h.shares;
		}

		/** 份额增减; 减到 0 时不再持有 */
		public void addShares(String code, BigDecimal d) {
			Holding h = holdings.get(code);
			if (h == null)
				holdings.put(code, h = new Holding());
			h.shares = h.shares.add(d);
			if (h.shares.signum() <= 0)
				holdings.remove(code);
		}
	}

	private static final Map<State, FundBook> BOOKS = new WeakHashMap<State, FundBook>();

	public final Map<String, Fund> funds = new LinkedHashMap<String, Fund>();
	/** 公司代码 → {简称, 全称} */
	public final Map<String, String[]> companies = new LinkedHashMap<String, String[]>();
	/** {等级, 最低得分, 名称, 说明}, 按得分升序 */
	public final List<String[]> levels = new ArrayList<String[]>();
	/** 题号 → 题目 */
	public final Map<String, String> questions = new LinkedHashMap<String, String>();
	/** {题号, 选项号, 分值, 选项内容} */
	public final List<String[]> options = new ArrayList<String[]>();
	private final Map<String, Holder> holders = new HashMap<String, Holder>();
	private int lastContract, lastProtocol;

	public static synchronized FundBook of(State st) {
		FundBook b = BOOKS.get(st);
		if (b == null)
			BOOKS.put(st, b = new FundBook(st));
		return b;
	}

	FundBook(State st) {
		for (String[] r : st.table("fund.txt")) {
			switch (r[0]) {
			case "G":
				companies.put(r[1], new String[] { r[2], r[3] });
				break;
			case "F": {
				Fund f = new Fund();
				f.code = r[1];
				f.name = r[2];
				f.company = r[3];
				f.offering = "1".equals(r[4]);
				f.nav = new BigDecimal(r[5]);
				f.accNav = new BigDecimal(r[6]);
				f.navDate = r[7];
				f.risk = Integer.parseInt(r[8]);
				f.minBuy = TradeBook.money(r[9]);
				f.minPlan = TradeBook.money(r[10]);
				f.buyFee = new BigDecimal(r[11]);
				f.sellFee = new BigDecimal(r[12]);
				funds.put(f.code, f);
				break;
			}
			case "L":
				levels.add(new String[] { r[1], r[2], r[3], r[4] });
				break;
			case "T":
				questions.put(r[1], r[2]);
				break;
			case "Q":
				options.add(new String[] { r[1], r[2], r[3], r[4] });
				break;
			case "R":
				holder(r[1]).level = Integer.parseInt(r[2]);
				break;
			case "K":
				holder(r[1]).companies.put(r[2], new String[] { r[3], r[4] });
				break;
			case "P": {
				Holding p = new Holding();
				p.shares = TradeBook.money(r[3]);
				p.dividend = Integer.parseInt(r[4]);
				holder(r[1]).holdings.put(r[2], p);
				break;
			}
			case "O": {
				Order o = new Order();
				o.date = r[2].startsWith("-")
						? LocalDate.now(State.ZONE).minusDays(Long.parseLong(r[2].substring(1)))
								.format(DateTimeFormatter.BASIC_ISO_DATE)
						: r[2];
				o.time = r[3];
				o.contract = r[4];
				o.code = r[5];
				o.business = r[6];
				o.amount = TradeBook.money(r[7]);
				o.shares = TradeBook.money(r[8]);
				o.nav = new BigDecimal(r[9]);
				o.fee = TradeBook.money(r[10]);
				holder(r[1]).orders.add(o);
				break;
			}
			default:
				break;
			}
		}
	}

	/** 账户的基金部分; 没有时新建 */
	public synchronized Holder holder(String account) {
		Holder h = holders.get(account);
		if (h == null)
			holders.put(account, h = new Holder());
		return h;
	}

	public Fund fund(String code) {
		return code == null ? null : funds.get(code);
	}

	/** 得分所在的等级 {等级, 最低得分, 名称, 说明} */
	public String[] level(int score) {
		String[] l = levels.get(0);
		for (String[] x : levels)
			if (score >= Integer.parseInt(x[1]))
				l = x;
		return l;
	}

	/** 等级的 {等级, 最低得分, 名称, 说明}; 未知为 null */
	public String[] levelOf(int level) {
		for (String[] x : levels)
			if (x[0].equals(String.valueOf(level)))
				return x;
		return null;
	}

	public synchronized String nextContract() {
		return "F" + (++lastContract + 1000);
	}

	public synchronized String nextProtocol() {
		return "DT" + (++lastProtocol + 10000);
	}
}
