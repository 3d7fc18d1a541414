package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 融资融券账本: 信用账户(TradeBook 中 credit 的 Account, 其资金与持仓即担保品)的信用额度与合约(融资买入欠款,
 * 融券卖出欠券), 标的证券与券源, 股东大会议案与投票; 由 stubs/data/margin.txt 起始, 只在内存中改动.
 * 负债都由未了结的合约算出, 融券负债按现价计. 信用委托即以现价成交; 改账时锁住 TradeBook.
 */
public class MarginBook {

	public static class Credit {
		public TradeBook.Account account;
		/** 同一客户的普通资金账号, 担保品划转的另一方 */
		public String ordinary;
		public BigDecimal financeLimit, shortLimit;
		public final List<Contract> contracts = new ArrayList<Contract>();
	}

	public static class Contract {
		/** 合约编号(即委托的合同号), 开仓日期, 证券代码, 交易所, 股东代码 */
		public String id, date, code, market, holder;
		/** true 融券(欠券), false 融资(欠款) */
		public boolean shortSale;
		public long qty, returned;
		public BigDecimal amount, repaid = BigDecimal.ZERO;

		public boolean open() {
			return shortSale ? returned < qty : repaid.compareTo(amount) < 0;
		}
	}

	public static class Target {
		public String code;
		public BigDecimal rate, financeRatio, shortRatio;
		/** 券源: 还可融券卖出的数量 */
		public long lendable;
	}

	public static class Motion {
		public String code, voteCode, motion, type, name;
	}

	public static class Vote {
		public String date, time, account, holder, market, result, relation;
		public Motion motion;
	}

	private static final Map<State, MarginBook> BOOKS = new WeakHashMap<State, MarginBook>();

	public final TradeBook book;
	private final Map<String, Credit> credits = new LinkedHashMap<String, Credit>();
	public final Map<String, Target> targets = new LinkedHashMap<String, Target>();
	public final List<Motion> motions = new ArrayList<Motion>();
	public final List<Vote> votes = new ArrayList<Vote>();

	public static synchronized MarginBook of(State st) {
		MarginBook b = BOOKS.get(st);
		if (b == null)
			BOOKS.put(st, b = new MarginBook(st));
		return b;
	}

	MarginBook(State st) {
		book = TradeBook.of(st);
		for (String[] r : st.table("margin.txt")) {
			if ("L".equals(r[0])) {
				Credit c = new Credit();
				c.account = book.find(r[1]);
				c.ordinary = r[2];
				c.financeLimit = TradeBook.money(r[3]);
				c.shortLimit = TradeBook.money(r[4]);
				credits.put(r[1], c);
			} else if ("T".equals(r[0])) {
				Target t = new Target();
				t.code = r[1];
				t.rate = new BigDecimal(r[2]);
				t.financeRatio = new BigDecimal(r[3]);
				t.shortRatio = new BigDecimal(r[4]);
				t.lendable = Long.parseLong(r[5]);
				targets.put(t.code, t);
			} else if ("Y".equals(r[0])) {
				Motion m = new Motion();
				m.code = r[1];
				m.voteCode = r[2];
				m.motion = r[3];
				m.type = r[4];
				m.name = r[5];
				motions.add(m);
			}
		}
	}

	/** 该账户的信用资料; 不是信用账户时为 null */
	public Credit credit(TradeBook.Account a) {
		return a == null ? null : credits.get(a.id);
	}

	/** 融资负债: 未还的融资金额 */
	public BigDecimal financeDebt(Credit c) {
		BigDecimal d = BigDecimal.ZERO;
		for (Contract k : c.contracts)
			if (!k.shortSale)
				d = d.add(k.amount.subtract(k.repaid));
		return d;
	}

	/** 欠券数量; code 为 null 时不分证券 */
	public long shortQty(Credit c, String code) {
		long n = 0;
		for (Contract k : c.contracts)
			if (k.shortSale && (code == null || k.code.equals(code)))
				n += k.qty - k.returned;
		return n;
	}

	/** 融券负债: 欠券按现价 */
	public BigDecimal shortDebt(Credit c) {
		BigDecimal d = BigDecimal.ZERO;
		for (Contract k : c.contracts)
			if (k.shortSale)
				d = d.add(price(k.code).multiply(BigDecimal.valueOf(k.qty - k.returned)));
		return d.setScale(2, RoundingMode.HALF_UP);
	}

	public BigDecimal financeAvailable(Credit c) {
		return c.financeLimit.subtract(financeDebt(c)).max(BigDecimal.ZERO);
	}

	public BigDecimal shortAvailable(Credit c) {
		return c.shortLimit.subtract(shortDebt(c)).max(BigDecimal.ZERO);
	}

	/** 持仓市值(现价) */
	public BigDecimal value(TradeBook.Account a) {
		BigDecimal v = BigDecimal.ZERO;
		for (TradeBook.Position p : a.holdings.values())
			v = v.add(TradeDesk.last(book, p).multiply(BigDecimal.valueOf(p.qty)));
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	BigDecimal price(String code) {
		TradeBook.Stock s = book.stock(code);
		return s == null ? BigDecimal.ZERO : s.price;
	}

	/**
	 * 可委托数量: BR 按可融资额度, SR 按券源与可融券额度(整百股), SQ/BH/SZ 按信用持仓可用数, BQ 按欠券与资金,
	 * BZ 按普通账户可用数, 其余(担保品买卖)同普通账户.
	 */
	public long quantity(Credit c, String side, String code, BigDecimal price) {
		TradeBook.Account a = c.account;
		if (price.signum() <= 0 && ("BR".equals(side) || "SR".equals(side) || "BQ".equals(side) || "B".equals(side)))
			return 0;
		switch (side == null ? "" : side) {
		case "BR":
			return lots(financeAvailable(c), price);
		case "SR": {
			Target t = targets.get(code);
			return t == null ? 0 : Math.min(lots(shortAvailable(c), price), t.lendable);
		}
		case "BQ":
			return Math.min(shortQty(c, code), a.cash.divide(price, 0, RoundingMode.DOWN).longValue());
		case "BH":
			return Math.min(shortQty(c, code), available(a, code));
		case "BZ":
			return available(book.find(c.ordinary), code);
		case "B":
			return lots(a.cash, price);
		default:
			return available(a, code);
		}
	}

	/** 这笔钱按价格可买的整百股数 */
	static long lots(BigDecimal money, BigDecimal price) {
		return money.divide(price.multiply(BigDecimal.valueOf(100)), 0, RoundingMode.DOWN).longValue() * 100;
	}

	static long available(TradeBook.Account a, String code) {
		TradeBook.Position p = a == null ? null : a.holdings.get(code);
		return p == null ? 0 : p.available();
	}

	/**
	 * 信用委托 BR 融资买入, SR 融券卖出, SQ 卖券还款, BQ 买券还券, BH 直接还券, SZ 担保品转出(信用→普通),
	 * BZ 担保品转入(普通→信用): 以现价即时成交, 记成交的委托与合约; 数量或额度不够时拒绝.
	 */
	public TradeBook.Order trade(Credit c, String holder, String side, String code, String qty) throws Refusal {
		TradeBook.Account a = c.account;
		TradeBook.Stock s = book.stock(code);
		if (s == null)
			throw new Refusal(30, "证券代码不存在");
		if (!holder.equals(a.holder(s.market)))
			throw new Refusal(31, "股东代码不正确");
		long n = qty != null && qty.matches("\\d{1,9}") ? Long.parseLong(qty) : 0;
		if (n <= 0 || (side.equals("BR") || side.equals("SR")) && n % 100 != 0)
			throw new Refusal(32, n <= 0 ? "委托数量不正确" : "委托数量须为100股的整数倍");
		Target t = targets.get(code);
		if ((side.equals("BR") || side.equals("SR")) && t == null)
			throw new Refusal(40, "该证券不是融资融券标的证券");
		boolean move = side.equals("BH") || side.equals("SZ") || side.equals("BZ");
		BigDecimal amount = s.price.multiply(BigDecimal.valueOf(n)).setScale(2, RoundingMode.HALF_UP);
		synchronized (book) {
			if (n > quantity(c, side, code, s.price))
				throw new Refusal(41, side.equals("BR") ? "可融资额度不足" : side.equals("SR") ? "可融券数量不足"
						: side.equals("BQ") || side.equals("BH") ? "超过可还券数量" : "可用股份不足");
			TradeBook.Order o = new TradeBook.Order();
			o.contract = book.nextContract();
			o.date = State.now("yyyyMMdd");
			o.time = State.now("HHmmss");
			o.code = code;
			o.market = s.market;
			o.holder = holder;
			o.side = side;
			o.qty = n;
			o.filled = n;
			o.price = move ? BigDecimal.ZERO : s.price;
			o.fillPrice = o.price;
			switch (side) {
			case "BR":
				put(a, code, n, s.price);
				open(c, o, false, amount);
				break;
			case "SR":
				book.flow(a, "融券卖出", amount);
				t.lendable -= n;
				open(c, o, true, amount);
				break;
			case "SQ":
				take(a, code, n);
				book.flow(a, "卖券还款", amount.subtract(repay(c, amount)));
				break;
			case "BQ":
				book.flow(a, "买券还券", amount.negate());
				giveBack(c, code, n);
				break;
			case "BH":
				take(a, code, n);
				giveBack(c, code, n);
				break;
			default: {
				TradeBook.Account from = side.equals("SZ") ? a : book.find(c.ordinary);
				TradeBook.Account to = side.equals("SZ") ? book.find(c.ordinary) : a;
				put(to, code, n, take(from, code, n));
				break;
			}
			}
			a.orders.add(o);
			return o;
		}
	}

	/** 记一笔合约 */
	private void open(Credit c, TradeBook.Order o, boolean shortSale, BigDecimal amount) {
		Contract k = new Contract();
		k.id = o.contract;
		k.date = o.date;
		k.code = o.code;
		k.market = o.market;
		k.holder = o.holder;
		k.shortSale = shortSale;
		k.qty = o.qty;
		k.amount = amount;
		c.contracts.add(k);
	}

	/** 加持仓, 成本价按加权 */
	private static void put(TradeBook.Account a, String code, long n, BigDecimal cost) {
		TradeBook.Position p = a.holdings.get(code);
		if (p == null) {
			p = new TradeBook.Position();
			p.code = code;
			p.cost = BigDecimal.ZERO;
			a.holdings.put(code, p);
		}
		p.cost = p.cost.multiply(BigDecimal.valueOf(p.qty)).add(cost.multiply(BigDecimal.valueOf(n)))
				.divide(BigDecimal.valueOf(p.qty + n), 3, RoundingMode.HALF_UP);
		p.qty += n;
	}

	/** 减持仓, 返回成本价 */
	private static BigDecimal take(TradeBook.Account a, String code, long n) {
		TradeBook.Position p = a.holdings.get(code);
		p.qty -= n;
		if (p.qty == 0)
			a.holdings.remove(code);
		return p.cost;
	}

	/** 按开仓先后还券, 券回到券源 */
	private void giveBack(Credit c, String code, long n) {
		for (Contract k : c.contracts) {
			if (k.shortSale && k.code.equals(code) && k.open() && n > 0) {
				long r = Math.min(n, k.qty - k.returned);
				k.returned += r;
				n -= r;
				targets.get(code).lendable += r;
			}
		}
	}

	/** 按开仓先后偿还融资负债, 最多还到负债为0; 返回还了多少(资金已另行记账) */
	BigDecimal repay(Credit c, BigDecimal amount) {
		BigDecimal left = amount;
		for (Contract k : c.contracts) {
			if (!k.shortSale && k.open() && left.signum() > 0) {
				BigDecimal r = left.min(k.amount.subtract(k.repaid));
				k.repaid = k.repaid.add(r);
				left = left.subtract(r);
			}
		}
		return amount.subtract(left);
	}

	/** 直接还款: 从可用资金偿还融资负债 */
	public BigDecimal repayCash(Credit c, BigDecimal amount) throws Refusal {
		synchronized (book) {
			if (financeDebt(c).signum() == 0)
				throw new Refusal(42, "没有需要偿还的融资负债");
			if (amount.compareTo(c.account.cash) > 0)
				throw new Refusal(33, "可用资金不足");
			BigDecimal r = repay(c, amount);
			book.flow(c.account, "直接还款", r.negate());
			return r;
		}
	}

	/** 记一次投票; 同一账户对同一议案再投时取代前一次 */
	public synchronized Vote vote(Credit c, Motion m, String holder, String result, String relation) {
		votes.removeIf(v -> v.account.equals(c.account.id) && v.motion == m);
		Vote v = new Vote();
		v.date = State.now("yyyyMMdd");
		v.time = State.now("HHmmss");
		v.account = c.account.id;
		v.holder = holder;
		v.market = book.stock(m.code) == null ? "1" : book.stock(m.code).market;
		v.motion = m;
		v.result = result;
		v.relation = relation;
		votes.add(v);
		return v;
	}
}
