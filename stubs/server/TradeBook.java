package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 交易账本: 账户(交易/资金密码, 人民币资金, 股东账户, 持仓, 银行, 委托, 资金流水), 券商与营业部, 价格表;
 * 由 stubs/data/trade.txt 起始, 只在内存中改动. 价格取行情数据(QuoteBook)的最新价, 昨收与五档, 行情中没有的证券
 * (如股份转让)取 trade.txt 的价格表.
 *
 * 其他业务台如何由一个 Call 取得账户:
 * <pre>
 *   TradeBook book = TradeBook.of(st);          // 每个 State 一本账, 各台共用
 *   TradeBook.Account a = book.account(c);      // 本会话(c.session)交易登录(2/2905)的账户; 未登录抛 Refusal
 *   book.check(a, password);                    // 请求体中的交易或资金密码不对时抛 Refusal
 *   synchronized (book) { book.flow(a, "银行转证券", amount); ... }   // 改账时锁住账本; flow 改 a.cash 并记流水
 * </pre>
 * 融资融券的信用账户也是 Account(credit = true), 它的登录记在 book.creditLogin(c, a) / book.credit(c);
 * 2/2905 只答普通登录(TradeDesk.signIn), 信用登录(命令版本4起)可由融资融券台另行注册 2/2905, 其余交给 signIn.
 * 委托与撤单的规则在 place/cancel.
 */
public class TradeBook {

	public static class Account {
		public String id, password, fundPassword, customer, dept, name;
		public boolean credit;
		/** 人民币可用资金; 未成交买单的冻结资金在 frozen */
		public BigDecimal cash, frozen = BigDecimal.ZERO;
		public final List<String[]> holders = new ArrayList<String[]>(); // {交易所, 股东代码}
		public final Map<String, Position> holdings = new LinkedHashMap<String, Position>();
		public final List<Bank> banks = new ArrayList<Bank>();
		public final List<Order> orders = new ArrayList<Order>();
		public final List<Flow> flows = new ArrayList<Flow>();

		/** 该交易所的股东代码; 没有时为 null */
		public String holder(String market) {
			for (String[] h : holders)
				if (h[0].equals(market))
					return h[1];
			return null;
		}
	}

	public static class Position {
		public String code;
		public long qty;
		/** 挂单卖出中的股数 */
		public long frozen;
		public BigDecimal cost;

		public long available() {
			return qty - frozen;
		}
	}

	public static class Bank {
		public String currency, code, name, account, password;
		public BigDecimal balance;
		/** 转入要资金/银行密码, 转出要资金/银行密码, 查余额要资金/银行密码: "1" = 要 */
		public String[] needs;
	}

	public static class Order {
		/** 合同号, 日期 yyyyMMdd, 时间 HHmmss, 证券代码, 交易所, 股东代码, 买卖类别(B/S/OB...) */
		public String contract, date, time, code, market, holder, side;
		public long qty, filled;
		public BigDecimal price, fillPrice = BigDecimal.ZERO;
		public boolean cancelled;

		public boolean buy() {
			return side.startsWith("B") || side.endsWith("B");
		}

		/** 未成交的委托当日有效, 往日的算已撤 */
		public String status() {
			return filled >= qty ? "已成" : cancelled || !date.equals(State.now("yyyyMMdd")) ? "已撤" : "已报";
		}
	}

	public static class Flow {
		public String date, time, summary;
		public BigDecimal amount, balance;
	}

	public static class Stock {
		public String code, market, name;
		public BigDecimal price, prevClose;
		/** 报价各项(QuoteBook.Stock.quote, 含五档); 行情中没有的证券为 null */
		public double[] quote;
	}

	private static final Map<State, TradeBook> BOOKS = new WeakHashMap<State, TradeBook>();

	public final List<String[]> brokers = new ArrayList<String[]>(); // C 行去掉种类列
	public final List<String[]> depts = new ArrayList<String[]>(); // D 行去掉种类列
	public final List<String[]> intentions = new ArrayList<String[]>(); // I 行去掉种类列
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
	private final Map<Integer, Account> logins = new java.util.HashMap<Integer, Account>();
	private final Map<Integer, Account> creditLogins = new java.util.HashMap<Integer, Account>();
	private int lastContract = 100000;
	private final State state;

	public static synchronized TradeBook of(State st) {
		TradeBook b = BOOKS.get(st);
		if (b == null)
			BOOKS.put(st, b = new TradeBook(st));
		return b;
	}

	TradeBook(State st) {
		state = st;
		for (String[] r : st.table("trade.txt")) {
			switch (r[0]) {
			case "C":
				brokers.add(java.util.Arrays.copyOfRange(r, 1, r.length));
				break;
			case "D":
				depts.add(java.util.Arrays.copyOfRange(r, 1, r.length));
				break;
			case "I":
				intentions.add(java.util.Arrays.copyOfRange(r, 1, r.length));
				break;
			case "A": {
				Account a = new Account();
				a.id = r[1];
				a.password = r[2];
				a.fundPassword = r[3];
				a.customer = r[4];
				a.dept = r[5];
				a.name = r[6];
				a.cash = money(r[7]);
				a.credit = "1".equals(r[8]);
				accounts.put(a.id, a);
				break;
			}
			case "H":
				accounts.get(r[1]).holders.add(new String[] { r[2], r[3] });
				break;
			case "P": {
				Position p = new Position();
				p.code = r[2];
				p.qty = Long.parseLong(r[3]);
				p.cost = new BigDecimal(r[4]);
				accounts.get(r[1]).holdings.put(p.code, p);
				break;
			}
			case "B": {
				Bank k = new Bank();
				k.currency = r[2];
				k.code = r[3];
				k.name = r[4];
				k.account = r[5];
				k.password = r[6];
				k.balance = money(r[7]);
				k.needs = java.util.Arrays.copyOfRange(r, 8, 14);
				accounts.get(r[1]).banks.add(k);
				break;
			}
			case "S": {
				Stock s = new Stock();
				s.code = r[1];
				s.market = r[2];
				s.name = r[3];
				s.price = new BigDecimal(r[4]);
				s.prevClose = new BigDecimal(r[5]);
				stocks.put(s.code, s);
				break;
			}
			case "O": {
				Order o = new Order();
				o.date = r[2].startsWith("-")
						? java.time.LocalDate.now(State.ZONE).minusDays(Long.parseLong(r[2].substring(1)))
								.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
						: r[2];
				o.time = r[3];
				o.contract = r[4];
				o.code = r[5];
				o.side = r[6];
				o.qty = Long.parseLong(r[7]);
				o.price = new BigDecimal(r[8]);
				o.filled = Long.parseLong(r[9]);
				o.fillPrice = new BigDecimal(r[10]);
				Account a = accounts.get(r[1]);
				Stock s = stocks.get(o.code);
				o.market = s != null ? s.market : "1";
				o.holder = a.holder(o.market);
				a.orders.add(o);
				break;
			}
			default:
				break;
			}
		}
	}

	/** 金额, 两位小数 */
	public static BigDecimal money(String s) {
		return new BigDecimal(s.trim().length() == 0 ? "0" : s.trim()).setScale(2, RoundingMode.HALF_UP);
	}

	public synchronized Account find(String id) {
		return accounts.get(id);
	}

	/** 按股东代码找账户 */
	public synchronized Account findByHolder(String holder) {
		for (Account a : accounts.values())
			for (String[] h : a.holders)
				if (h[1].equals(holder))
					return a;
		return null;
	}

	public synchronized void login(Call c, Account a) {
		logins.put(c.session, a);
	}

	public synchronized void creditLogin(Call c, Account a) {
		creditLogins.put(c.session, a);
	}

	/** 本会话交易登录的账户 */
	public synchronized Account account(Call c) throws Refusal {
		Account a = logins.get(c.session);
		if (a == null)
			throw new Refusal(20, "请先登录交易");
		return a;
	}

	/** 本会话登录的信用账户 */
	public synchronized Account credit(Call c) throws Refusal {
		Account a = creditLogins.get(c.session);
		if (a == null)
			throw new Refusal(20, "请先登录融资融券");
		return a;
	}

	/** 交易密码或资金密码之一相符 */
	public void check(Account a, String password) throws Refusal {
		if (!a.password.equals(password) && !a.fundPassword.equals(password))
			throw new Refusal(21, "密码错误");
	}

	/** 证券的价格; 行情与价格表中都没有该代码时为 null. 交易所: 0 深圳, 1 上海, 4 股份转让 */
	public synchronized Stock stock(String code) {
		if (code == null)
			return null;
		boolean sh = code.startsWith("6") || code.startsWith("9") || code.startsWith("5");
		QuoteBook.Stock q = QuoteBook.of(state).stock(code, sh ? 2 : 1);
		if (q == null || q.isIndex())
			return stocks.get(code);
		Stock s = new Stock();
		s.code = code;
		s.market = sh ? "1" : "0";
		s.name = q.name;
		s.price = BigDecimal.valueOf(q.last()).setScale(2, RoundingMode.HALF_UP);
		s.prevClose = BigDecimal.valueOf(q.prevClose()).setScale(2, RoundingMode.HALF_UP);
		s.quote = q.quote();
		return s;
	}

	/** 资金变动 amount(正为入, 负为出), 记一笔今天的流水 */
	public synchronized void flow(Account a, String summary, BigDecimal amount) {
		a.cash = a.cash.add(amount);
		Flow f = new Flow();
		f.date = State.now("yyyyMMdd");
		f.time = State.now("HHmmss");
		f.summary = summary;
		f.amount = amount;
		f.balance = a.cash;
		a.flows.add(f);
	}

	/**
	 * 委托: 证券要在价格表中, 股东代码要是该账户的, 数量为正(买入为100的整数倍); 买入要资金够, 卖出要可用股份够.
	 * 买价不低于现价或卖价不高于现价时即以现价成交, 否则挂单: 买单冻结资金, 卖单冻结股份.
	 */
	public synchronized Order place(Account a, String holder, String side, String code, String qty, BigDecimal price)
			throws Refusal {
		Stock s = stock(code);
		if (s == null)
			throw new Refusal(30, "证券代码不存在");
		if (!holder.equals(a.holder(s.market)))
			throw new Refusal(31, "股东代码不正确");
		Order o = new Order();
		o.side = side;
		o.qty = qty.matches("\\d{1,9}") ? Long.parseLong(qty) : 0;
		if (o.qty <= 0 || o.buy() && o.qty % 100 != 0)
			throw new Refusal(32, o.buy() ? "买入数量须为100股的整数倍" : "委托数量不正确");
		o.price = price;
		BigDecimal amount = o.price.multiply(BigDecimal.valueOf(o.qty));
		Position p = a.holdings.get(code);
		if (o.buy() && amount.compareTo(a.cash) > 0)
			throw new Refusal(33, "可用资金不足");
		if (!o.buy() && (p == null || o.qty > p.available()))
			throw new Refusal(34, "可用股份不足");
		o.contract = nextContract();
		o.date = State.now("yyyyMMdd");
		o.time = State.now("HHmmss");
		o.code = code;
		o.market = s.market;
		o.holder = holder;
		a.orders.add(o);
		if (o.buy() ? price.compareTo(s.price) >= 0 : price.compareTo(s.price) <= 0) {
			o.filled = o.qty;
			o.fillPrice = s.price;
			BigDecimal value = s.price.multiply(BigDecimal.valueOf(o.qty));
			if (o.buy()) {
				if (p == null) {
					p = new Position();
					p.code = code;
					p.cost = BigDecimal.ZERO;
					a.holdings.put(code, p);
				}
				p.cost = p.cost.multiply(BigDecimal.valueOf(p.qty)).add(value)
						.divide(BigDecimal.valueOf(p.qty + o.qty), 3, RoundingMode.HALF_UP);
				p.qty += o.qty;
				flow(a, "证券买入", value.negate());
			} else {
				p.qty -= o.qty;
				if (p.qty == 0)
					a.holdings.remove(code);
				flow(a, "证券卖出", value);
			}
		} else if (o.buy()) {
			a.cash = a.cash.subtract(amount);
			a.frozen = a.frozen.add(amount);
		} else {
			p.frozen += o.qty;
		}
		return o;
	}

	/** 撤单: 只撤今天未成交的委托, 解冻资金或股份 */
	public synchronized Order cancel(Account a, String contract) throws Refusal {
		for (Order o : a.orders) {
			if (!o.contract.equals(contract) || !o.date.equals(State.now("yyyyMMdd")))
				continue;
			if (!"已报".equals(o.status()))
				throw new Refusal(35, "该委托" + o.status() + ", 不能撤单");
			o.cancelled = true;
			if (o.buy()) {
				BigDecimal amount = o.price.multiply(BigDecimal.valueOf(o.qty));
				a.cash = a.cash.add(amount);
				a.frozen = a.frozen.subtract(amount);
			} else {
				a.holdings.get(o.code).frozen -= o.qty;
			}
			return o;
		}
		throw new Refusal(36, "没有该委托");
	}

	public synchronized String nextContract() {
		return String.valueOf(++lastContract);
	}
}
