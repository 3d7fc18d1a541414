/*
 * Answers the bank-securities transfer sub-commands of main command 2 from in-memory books.
 * install registers each sub-command with a handler that holds the TradeBook lock for the whole
 * call, so balance checks and updates cannot interleave between sessions. owner picks the credit
 * or trading account from the request's fund account. answer then dispatches on the sub-command.
 * Each method parses the request fields, checks the bank, passwords and amount, updates the cash
 * or sub-account balances, records the transfer or move in BankBook, and packs the reply rows.
 */
package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 银证转账服务(主命令2), 账目在 BankBook, 银行与主资金账号在 TradeBook 本会话交易登录的账户上:
 * 3902 银证转账, 4901 银行余额查询, 2917 转账流水, 4600 多资金账户, 4100 资金调拨, 4200 资金归集,
 * 4300 调拨流水; 请求的资金账号为信用账户时(融资融券银证转账)记在信用账户上. 各应答的列数与 W/Z 串的位置同
 * KTransferHandler, KTransferBalanceHandler, KTransferQueryView, KTransferCapitalAllocateHandler 与
 * KTransferCapitalGJHandler 的解析.
 */
public class TransferDesk {

	/** 主资金账号的密码配置: 调出时要资金密码 */
	static final String MAIN_PWD_CONFIG = "1";
	private static final int[] SUBS = { 3902, 4901, 2917, 4600, 4100, 4200, 4300 };

	public static void install(BrokerServer s, State st) {
		TradeBook t = TradeBook.of(st);
		BankBook k = BankBook.of(st);
		for (int sub : SUBS)
			s.register(2, sub, c -> {
				synchronized (t) {
					return answer(c, t, k, owner(c, t));
				}
			});
	}

	/** 请求中的资金账号(2917 为第2项)是信用账户时为本会话的信用登录账户, 否则为交易登录账户 */
	static TradeBook.Account owner(Call c, TradeBook t) throws Refusal {
		TradeBook.Account a = t.find(MarginDesk.peek(c, c.sub == 2917 ? 1 : 0));
		return a != null && a.credit ? t.credit(c) : t.account(c);
	}

	static byte[] answer(Call c, TradeBook t, BankBook k, TradeBook.Account a) throws Refusal {
		switch (c.sub) {
		case 3902:
			return transfer(c, t, k, a);
		case 4901:
			return balance(c, t, k, a);
		case 2917:
			return records(c, t, k, a);
		case 4600:
			return accounts(c, t, k, a);
		case 4100:
			return allocate(c, t, k, a);
		case 4200:
			return sweep(c, t, k, a);
		default:
			return moves(c, k, a);
		}
	}

	/** 该账户币种与代码相符的银行 */
	static TradeBook.Bank bank(TradeBook.Account a, String currency, String code) throws Refusal {
		for (TradeBook.Bank b : a.banks)
			if (b.code.equals(code) && b.currency.equals(currency))
				return b;
		throw new Refusal(40, "银行代码不正确");
	}

	/** 按银行的要求(needs[i] 资金密码, needs[i + 1] 银行密码)核对密码 */
	static void passwords(TradeBook.Account a, TradeBook.Bank b, int i, String fund, String bank) throws Refusal {
		if ("1".equals(b.needs[i]) && !a.fundPassword.equals(fund))
			throw new Refusal(41, "资金密码错误");
		if ("1".equals(b.needs[i + 1]) && !b.password.equals(bank))
			throw new Refusal(42, "银行密码错误");
	}

	/** 正的金额, 两位小数 */
	static BigDecimal amount(String s) throws Refusal {
		if (!s.matches("\\d+(\\.\\d+)?") || new BigDecimal(s).signum() <= 0)
			throw new Refusal(43, "金额不正确");
		return TradeBook.money(s);
	}

	/**
	 * 3902: 资金账号, 币种, 资金密码, 银行代码, 银行密码, 方向("1" 银行转证券), 金额, ... (版本 0 与 1 的前7项相同).
	 * 应答 Z 流水号, Z 资金本次可用数.
	 */
	static byte[] transfer(Call c, TradeBook t, BankBook k, TradeBook.Account a) throws Refusal {
		String[] f = TradeDesk.fields(c, 7);
		boolean in = "1".equals(f[5]);
		TradeBook.Bank b = bank(a, f[1], f[3]);
		passwords(a, b, in ? 0 : 2, f[2], f[4]);
		BigDecimal sum = amount(f[6]);
		if (sum.compareTo(in ? b.balance : a.cash) > 0)
			throw new Refusal(33, in ? "银行余额不足" : "可用资金不足");
		b.balance = in ? b.balance.subtract(sum) : b.balance.add(sum);
		String kind = in ? "银行转证券" : "证券转银行";
		t.flow(a, kind, in ? sum : sum.negate());
		BankBook.Record r = k.record(t, a, b, kind, in ? "CR" : "QC", sum);
		return new Reply().addString(r.serial).addString(a.cash.toPlainString()).toBytes();
	}

	/** 4901: 资金账号, 币种, 资金密码, 银行代码, 银行密码, 营业部, ...; 记一笔查询, 应答 Z 资金本次可用数, Z 流水号 */
	static byte[] balance(Call c, TradeBook t, BankBook k, TradeBook.Account a) throws Refusal {
		String[] f = TradeDesk.fields(c, 5);
		TradeBook.Bank b = bank(a, f[1], f[3]);
		passwords(a, b, 4, f[2], f[4]);
		BankBook.Record r = k.record(t, a, b, "查询银行余额", "", BigDecimal.ZERO);
		return new Reply().addString(a.cash.toPlainString()).addString(r.serial).toBytes();
	}

	/**
	 * 2917: "Z", 资金账号, 流水号(空 = 全部), "0", 营业部, 客户号, 交易密码. 每行26列, W 列 3,5,7,9,11,15,17,20,23,25;
	 * 0 日期, 1 时间, 2 流水号, 3 业务, 4 币种, 5 币种名称, 6 银行代码, 7 银行名称, 8 银行账号, 10 CR/QC, 11 状态说明,
	 * 12 金额, 13 资金账号, 14 可用资金, 16 状态("0" 成功), 22 银行余额. 新的在前.
	 */
	static byte[] records(Call c, TradeBook t, BankBook k, TradeBook.Account a) throws Refusal {
		String[] f = TradeDesk.fields(c, 7);
		t.check(a, f[6]);
		List<BankBook.Record> list = new ArrayList<BankBook.Record>();
		for (BankBook.Record r : k.records(a.id))
			if (f[2].length() == 0 || f[2].equals(r.serial))
				list.add(0, r);
		Reply p = new Reply().addShort(list.size());
		for (BankBook.Record r : list)
			TradeDesk.row(p, 26, new int[] { 3, 5, 7, 9, 11, 15, 17, 20, 23, 25 }, r.date, r.time, r.serial, r.kind,
					r.bank.currency, currency(r.bank.currency), r.bank.code, r.bank.name, r.bank.account, "", r.marker,
					"成功", TradeDesk.money(r.amount), r.account, TradeDesk.money(r.cash), "", "0", "", "", "", "", "",
					TradeDesk.money(r.bankBalance));
		return p.toBytes();
	}

	static String currency(String code) {
		return "1".equals(code) ? "港币" : "2".equals(code) ? "美元" : "人民币";
	}

	/**
	 * 4600: "Z", 资金账号, 交易密码, 营业部, 客户号. 每个资金账号一行: 资金账号, 币种, 主账号标志("1" 主), 资金余额,
	 * 资金可用数, 可取数; 版本 1 加密码配置, 2 起共10列(W 列 7, 9). 版本 0 末尾加一项: 辅账号可归集的总额.
	 */
	static byte[] accounts(Call c, TradeBook t, BankBook k, TradeBook.Account a) throws Refusal {
		String[] f = TradeDesk.fields(c, 5);
		t.check(a, f[2]);
		int n = c.cmdVersion >= 2 ? 10 : c.cmdVersion == 1 ? 7 : 6;
		int[] wide = { 7, 9 };
		List<BankBook.Fund> funds = k.funds(a.id);
		Reply p = new Reply().addShort(funds.size() + 1);
		String cash = a.cash.toPlainString();
		TradeDesk.row(p, n, wide, a.id, "0", "1", TradeDesk.money(a.cash.add(a.frozen)), cash, cash, MAIN_PWD_CONFIG);
		BigDecimal total = BigDecimal.ZERO;
		for (BankBook.Fund d : funds) {
			String v = d.balance.toPlainString();
			TradeDesk.row(p, n, wide, d.id, d.currency, "0", v, v, v, d.pwdConfig);
			total = total.add(d.balance);
		}
		if (n == 6)
			p.addString(total.toPlainString());
		return p.toBytes();
	}

	/**
	 * 4100: 资金账号, 转出账号, 转出账号密码, 转入账号, 币种, 金额, ... 转出账号密码配置为 1 或 3 时要其密码
	 * (主账号为资金密码).
	 * 应答 Z 流水号, Z 转出账号可用数, W 提示.
	 */
	static byte[] allocate(Call c, TradeBook t, BankBook k, TradeBook.Account a) throws Refusal {
		String[] f = TradeDesk.fields(c, 6);
		BankBook.Fund out = k.fund(a.id, f[1]), in = k.fund(a.id, f[3]);
		if (out == null && !a.id.equals(f[1]) || in == null && !a.id.equals(f[3]))
			throw new Refusal(44, "资金账号不正确");
		String config = out == null ? MAIN_PWD_CONFIG : out.pwdConfig;
		if (("1".equals(config) || "3".equals(config)) && !(out == null ? a.fundPassword : out.password).equals(f[2]))
			throw new Refusal(45, "转出账号密码错误");
		BigDecimal sum = amount(f[5]);
		if (sum.compareTo(out == null ? a.cash : out.balance) > 0)
			throw new Refusal(33, "可用资金不足");
		if (out == null)
			t.flow(a, "资金调拨转出", sum.negate());
		else
			out.balance = out.balance.subtract(sum);
		if (in == null)
			t.flow(a, "资金调拨转入", sum);
		else
			in.balance = in.balance.add(sum);
		BankBook.Move m = k.move(t, a, "资金调拨", f[4], f[1], f[3], sum);
		return new Reply().addString(m.serial).addString((out == null ? a.cash : out.balance).toPlainString())
				.addUnicode("资金调拨成功，流水号：" + m.serial).toBytes();
	}

	/** 4200: 资金账号, 归集账号, 币种, 营业部, 交易标识. 该币种辅账号的资金全部转入主账号; 应答 Z 汇集金额, Z 汇集笔数 */
	static byte[] sweep(Call c, TradeBook t, BankBook k, TradeBook.Account a) throws Refusal {
		String[] f = TradeDesk.fields(c, 3);
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		for (BankBook.Fund d : k.funds(a.id)) {
			if (!d.currency.equals(f[2]) || d.balance.signum() <= 0)
				continue;
			k.move(t, a, "资金归集", d.currency, d.id, a.id, d.balance);
			total = total.add(d.balance);
			d.balance = BigDecimal.ZERO.setScale(2);
			count++;
		}
		if (count == 0)
			throw new Refusal(46, "没有可归集的资金");
		t.flow(a, "资金归集", total);
		return new Reply().addString(total.toPlainString()).addString(String.valueOf(count)).toBytes();
	}

	/**
	 * 4300: 资金账号, 资金账号, 营业部, 起始日期, 终止日期(空 = 全部). 17列(版本 1 起 18), W 列 2,7,10,15,16;
	 * 0 日期, 1 时间, 2 业务, 3 币种, 4 流水号, 5 转出账号, 6 转入账号, 13 主账号发生金额(转出为负), 14 状态("0" 成功).
	 */
	static byte[] moves(Call c, BankBook k, TradeBook.Account a) {
		String[] f = TradeDesk.fields(c, 5);
		List<BankBook.Move> list = new ArrayList<BankBook.Move>();
		for (BankBook.Move m : k.moves(a.id))
			if (f[3].length() == 0 || TradeDesk.between(m.date, f[3], f[4]))
				list.add(0, m);
		Reply p = new Reply().addShort(list.size());
		for (BankBook.Move m : list)
			TradeDesk.row(p, c.cmdVersion >= 1 ? 18 : 17, new int[] { 2, 7, 10, 15, 16 }, m.date, m.time, m.kind,
					m.currency, m.serial, m.out, m.in, "", "", "", "", "", "",
					TradeDesk.money(a.id.equals(m.out) ? m.amount.negate() : m.amount), "0");
		return p.toBytes();
	}
}
