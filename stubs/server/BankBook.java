package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 转账账本: 客户的辅资金账号, 银证转账与银行余额查询的流水(2917), 资金调拨与归集的流水(4300).
 * 银行账户与主资金账号(TradeBook.Account, 其 cash 为主账号可用资金)在 TradeBook; 辅账号由
 * stubs/data/transfer.txt 起始, 只在内存中改动. 改账时锁住 TradeBook.
 */
public class BankBook {

	/** 辅资金账号 */
	public static class Fund {
		public String owner, id, currency, password;
		/** 密码配置: "1" 或 "3" = 调出时要密码 */
		public String pwdConfig;
		public BigDecimal balance;
	}

	/** 一笔银证转账或银行余额查询 */
	public static class Record {
		public String serial, date, time, kind, account;
		/** CR 转入, QC 转出, 查询为 "" */
		public String marker;
		public TradeBook.Bank bank;
		/** 转账金额; 查询为0. cash 为其后主账号可用资金, bankBalance 为其后银行余额 */
		public BigDecimal amount, cash, bankBalance;
	}

	/** 一笔资金调拨或归集: 从 out 转到 in */
	public static class Move {
		public String serial, date, time, kind, currency, out, in;
		public BigDecimal amount;
	}

	private static final Map<State, BankBook> BOOKS = new WeakHashMap<State, BankBook>();

	private final Map<String, List<Fund>> funds = new LinkedHashMap<String, List<Fund>>();
	private final Map<String, List<Record>> records = new LinkedHashMap<String, List<Record>>();
	private final Map<String, List<Move>> moves = new LinkedHashMap<String, List<Move>>();

	public static synchronized BankBook of(State st) {
		BankBook b = BOOKS.get(st);
		if (b == null)
			BOOKS.put(st, b = new BankBook(st));
		return b;
	}

	BankBook(State st) {
		for (String[] r : st.table("transfer.txt")) {
			if (!"F".equals(r[0]))
				continue;
			Fund f = new Fund();
			f.owner = r[1];
			f.id = r[2];
			f.currency = r[3];
			f.balance = TradeBook.money(r[4]);
			f.password = r[5];
			f.pwdConfig = r[6];
			funds(f.owner).add(f);
		}
	}

	private static <T> List<T> list(Map<String, List<T>> m, String owner) {
		List<T> l = m.get(owner);
		if (l == null)
			m.put(owner, l = new ArrayList<T>());
		return l;
	}

	/** 该客户的辅资金账号 */
	public List<Fund> funds(String owner) {
		return list(funds, owner);
	}

	/** 该客户的辅资金账号 id; 没有时为 null */
	public Fund fund(String owner, String id) {
		for (Fund f : funds(owner))
			if (f.id.equals(id))
				return f;
		return null;
	}

	public List<Record> records(String owner) {
		return list(records, owner);
	}

	public List<Move> moves(String owner) {
		return list(moves, owner);
	}

	/** 记一笔今天的转账或查询, 流水号取自 TradeBook */
	public Record record(TradeBook t, TradeBook.Account a, TradeBook.Bank k, String kind, String marker,
			BigDecimal amount) {
		Record r = new Record();
		r.serial = t.nextContract();
		r.date = State.now("yyyyMMdd");
		r.time = State.now("HHmmss");
		r.kind = kind;
		r.marker = marker;
		r.account = a.id;
		r.bank = k;
		r.amount = amount;
		r.cash = a.cash;
		r.bankBalance = k.balance;
		records(a.id).add(r);
		return r;
	}

	/** 记一笔今天的调拨或归集 */
	public Move move(TradeBook t, TradeBook.Account a, String kind, String currency, String out, String in,
			BigDecimal amount) {
		Move m = new Move();
		m.serial = t.nextContract();
		m.date = State.now("yyyyMMdd");
		m.time = State.now("HHmmss");
		m.kind = kind;
		m.currency = currency;
		m.out = out;
		m.in = in;
		m.amount = amount;
		moves(a.id).add(m);
		return m;
	}
}
