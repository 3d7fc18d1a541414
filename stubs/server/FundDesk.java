package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.KUtils;

/**
 * 基金服务(主命令2), 账目在 FundBook, 资金在 TradeBook 本会话交易登录的账户上:
 * 110 基金行情/代码表, 255 基金信息, 130 认购/申购, 140 赎回, 150 转换, 170 分红方式, 160 撤单,
 * 120 份额, 190 委托, 200 成交, 280 历史委托, 506 基金账号, 210 基金公司, 100 开户,
 * 500 测评状态, 504 测评试题, 505 提交测评, 502 定投查询, 503 定投申请/修改/撤销.
 * 各应答的列数与 W/Z 串的位置同 KFundQueryView 及各基金页的解析. 未开基金公司账户时交易回 6861, 定投回 6867.
 */
public class FundDesk {

	static final int REFUSED = 6800, NO_COMPANY = 6861, NO_COMPANY_PLAN = 6867;
	static final String[] RISKS = { "", "低风险", "中低风险", "中风险", "中高风险", "高风险" };
	static final String[] DIVIDENDS = { "红利再投资", "现金分红" };
	private static final int[] SUBS = { 100, 110, 120, 130, 140, 150, 160, 170, 190, 200, 210, 255, 280, 500,
			502, 503, 504, 505, 506 };

	private final State st;
	private final TradeBook t;
	private final FundBook f;

	private FundDesk(State st) {
		this.st = st;
		t = TradeBook.of(st);
		f = FundBook.of(st);
	}

	public static void install(BrokerServer s, State st) {
		FundDesk d = new FundDesk(st);
		for (int sub : SUBS)
			s.register(2, sub, c -> {
				synchronized (d.t) {
					TradeBook.Account a = d.t.account(c);
					return d.answer(c, a, d.f.holder(a.id));
				}
			});
	}

	byte[] answer(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		String[] q;
		switch (c.sub) {
		case 110:
			return funds(c, a);
		case 255: // Z, 账号, 代码, "0", 密码, 功能号
			q = read(c, a, 6, 4);
			FundBook.Fund fd = fund(q[2]);
			String[] k = h.companies.get(fd.company);
			return new Reply().addString(fd.code).addUnicode(fd.name).addString(fd.nav.toPlainString())
					.addString(k == null ? "" : k[0]).addString(a.cash.toPlainString())
					.addString(h.shares(fd.code).toPlainString()).toBytes();
		case 130:
			return buy(c, a, h);
		case 140:
			return redeem(c, a, h);
		case 150:
			return transfer(c, a, h);
		case 170:
			return dividend(c, a, h);
		case 160:
			return cancel(c, a, h);
		case 120: // 类别, 账号, "", "0", 密码
			q = read(c, a, 5, 4);
			return shares(h);
		case 190: // 类别, 账号, "", "", 密码, "1" 全部 / "0" 当日
			q = read(c, a, 6, 4);
			return orders(h, "1".equals(q[5]) ? "" : State.now("yyyyMMdd"), "99999999");
		case 280: // 类别, 账号, 密码, 起始日期, 终止日期, ""
			q = read(c, a, 6, 2);
			return orders(h, q[3], q[4]);
		case 200: // 类别, 账号, "", "", 密码
			q = read(c, a, 5, 4);
			return fills(h);
		case 506: // 类别, 账号, 营业部, 密码
			q = read(c, a, 4, 3);
			return accounts(c, a, h);
		case 210: { // Z, 账号, "", 密码; 应答为各公司(代码, W 简称, W 全称)与 W 风险提示(空: 直接开户)
			q = read(c, a, 4, 3);
			Reply p = new Reply().addShort(f.companies.size());
			for (String code : f.companies.keySet())
				p.addString(code).addUnicode(f.companies.get(code)[0]).addUnicode(f.companies.get(code)[1]);
			return p.addUnicode("").toBytes();
		}
		case 100:
			return open(c, a, h);
		case 500: { // Z, 账号, ""; 应答 "100" = 未测评, 否则为等级
			String[] l = f.levelOf(h.level);
			if (l == null)
				return new Reply().addString("100").addUnicode("您尚未进行风险承受能力评估，是否立即测评？").toBytes();
			return new Reply().addString(l[0]).addUnicode("您的风险承受能力等级为：" + l[2]).toBytes();
		}
		case 504: { // Z, 账号, 营业部, 密码; 每个选项一行
			q = read(c, a, 4, 3);
			Reply p = new Reply().addShort(f.options.size());
			for (String[] o : f.options)
				p.addString(o[0]).addUnicode(f.questions.get(o[0])).addString(o[1]).addString(o[2]).addUnicode(o[3]);
			return p.toBytes();
		}
		case 505:
			return score(c, a, h);
		case 502: { // Z, 账号, "", 基金代码(空 = 全部), 基金公司, 密码
			q = read(c, a, 6, 5);
			return plans(h, q[3]);
		}
		case 503:
			return plan(c, a, h);
		default:
			throw new Refusal(1, "暂不支持此功能(2/" + c.sub + ")");
		}
	}

	/** 请求体的 n 个 Z 串; 第 password 个是交易密码, 不符时拒绝 */
	String[] read(Call c, TradeBook.Account a, int n, int password) throws Refusal {
		String[] q = new String[n];
		for (int i = 0; i < n; i++)
			q[i] = c.in.getString();
		t.check(a, q[password]);
		return q;
	}

	FundBook.Fund fund(String code) throws Refusal {
		FundBook.Fund fd = f.fund(code);
		if (fd == null)
			throw new Refusal(REFUSED, "基金代码不存在");
		return fd;
	}

	/** 该基金所属公司的基金账号; 未开户时按 number 拒绝 */
	String company(FundBook.Holder h, FundBook.Fund fd, int number) throws Refusal {
		String[] k = h.companies.get(fd.company);
		if (k == null)
			throw new Refusal(number, "您还未开通" + f.companies.get(fd.company)[1] + "账户");
		return k[0];
	}

	/** 大于0的数额, 两位小数; 空或不是数时按 what 拒绝 */
	static BigDecimal amount(String s, String what) throws Refusal {
		if (s.trim().length() == 0)
			throw new Refusal(REFUSED, "请输入" + what);
		if (!s.trim().matches("\\d+(\\.\\d+)?") || new BigDecimal(s.trim()).signum() <= 0)
			throw new Refusal(REFUSED, what + "无效");
		return TradeBook.money(s);
	}

	String levelName(FundBook.Holder h) {
		String[] l = f.levelOf(h.level);
		return l == null ? "未测评" : l[2];
	}

	/** 风险等级高于客户等级且尚未确认(opCode "0")时的确认应答; 否则 null */
	byte[] riskAsk(FundBook.Holder h, FundBook.Fund fd, String opCode, String business) {
		if (!"0".equals(opCode) || fd.risk <= h.level)
			return null;
		return new Reply().addUnicode("基金" + fd.name + "的风险等级为" + RISKS[fd.risk] + "，高于您的风险承受能力("
				+ levelName(h) + ")，确定继续" + business + "吗？").addString("1").toBytes();
	}

	FundBook.Order order(FundBook.Holder h, FundBook.Fund fd, String business) {
		FundBook.Order o = new FundBook.Order();
		o.contract = f.nextContract();
		o.date = State.now("yyyyMMdd");
		o.time = State.now("HHmmss");
		o.code = fd.code;
		o.business = business;
		o.nav = fd.nav;
		o.amount = o.shares = o.fee = BigDecimal.ZERO.setScale(2);
		h.orders.add(o);
		return o;
	}

	/** 130: Z, 账号, 代码, 密码, "0", "0", 金额, JJRG|JJSG, 日期, 站点, 操作码, 收费方式; 应答 W 信息, Z 状态("0" = 完成) */
	byte[] buy(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		String[] q = read(c, a, 12, 3);
		FundBook.Fund fd = fund(q[2]);
		boolean rg = "JJRG".equals(q[7]);
		String business = rg ? "认购" : "申购";
		if (rg != fd.offering)
			throw new Refusal(REFUSED, rg ? "该基金不在认购期，请使用申购" : "该基金正在认购期，请使用认购");
		company(h, fd, NO_COMPANY);
		BigDecimal amount = amount(q[6], business + "金额");
		if (amount.compareTo(fd.minBuy) < 0)
			throw new Refusal(REFUSED, "最低" + business + "金额为" + fd.minBuy + "元");
		if (a.cash.compareTo(amount) < 0)
			throw new Refusal(REFUSED, "可用资金不足，可用资金为" + a.cash + "元");
		byte[] ask = riskAsk(h, fd, q[10], business);
		if (ask != null)
			return ask;
		FundBook.Order o = order(h, fd, q[7]);
		o.amount = amount;
		o.fee = amount.multiply(fd.buyFee).setScale(2, RoundingMode.HALF_UP);
		o.shares = o.codeShares = amount.subtract(o.fee).divide(fd.nav, 2, RoundingMode.DOWN);
		o.cash = amount.negate();
		t.flow(a, "基金" + business, o.cash);
		h.addShares(fd.code, o.shares);
		return new Reply().addUnicode(business + "委托已提交，合同编号：" + o.contract + "，预计份额：" + o.shares)
				.addString("0").toBytes();
	}

	/** 140: Z, 账号, 代码, 密码, "0", 份额, "0", JJSH, "", 赎回方式, 延迟, 站点, 收费方式; 应答 W 信息 */
	byte[] redeem(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		String[] q = read(c, a, 13, 3);
		FundBook.Fund fd = fund(q[2]);
		company(h, fd, NO_COMPANY);
		BigDecimal shares = amount(q[5], "赎回份额");
		if (shares.compareTo(h.shares(fd.code)) > 0)
			throw new Refusal(REFUSED, "可用份额不足，可用份额为" + h.shares(fd.code));
		FundBook.Order o = order(h, fd, "JJSH");
		o.shares = shares;
		o.codeShares = shares.negate();
		BigDecimal gross = shares.multiply(fd.nav).setScale(2, RoundingMode.HALF_UP);
		o.fee = gross.multiply(fd.sellFee).setScale(2, RoundingMode.HALF_UP);
		o.amount = o.cash = gross.subtract(o.fee);
		h.addShares(fd.code, o.codeShares);
		t.flow(a, "基金赎回", o.cash);
		return new Reply().addUnicode("赎回委托已提交，合同编号：" + o.contract + "，预计到账金额：" + o.cash + "元").toBytes();
	}

	/** 150: Z, 账号, 转出代码, 份额, 转入代码, 密码, 站点, 收费方式, 操作码; 应答 W 信息, Z 状态 */
	byte[] transfer(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		String[] q = read(c, a, 9, 5);
		FundBook.Fund from = fund(q[2]);
		FundBook.Fund to = f.fund(q[4]);
		if (to == null)
			throw new Refusal(REFUSED, "转入基金代码不存在");
		if (to == from)
			throw new Refusal(REFUSED, "转出与转入基金不能相同");
		if (!to.company.equals(from.company))
			throw new Refusal(REFUSED, "只能在同一基金公司的基金之间转换");
		if (to.offering)
			throw new Refusal(REFUSED, "转入基金正在认购期，不能转换");
		company(h, from, NO_COMPANY);
		BigDecimal shares = amount(q[3], "转换份额");
		if (shares.compareTo(h.shares(from.code)) > 0)
			throw new Refusal(REFUSED, "可用份额不足，可用份额为" + h.shares(from.code));
		byte[] ask = riskAsk(h, to, q[8], "转换");
		if (ask != null)
			return ask;
		FundBook.Order o = order(h, from, "JJZH");
		o.target = to.code;
		o.shares = shares;
		o.codeShares = shares.negate();
		o.targetShares = shares.multiply(from.nav).divide(to.nav, 2, RoundingMode.DOWN);
		h.addShares(from.code, o.codeShares);
		h.addShares(to.code, o.targetShares);
		return new Reply().addUnicode("转换委托已提交，合同编号：" + o.contract + "，转入" + to.name + "份额：" + o.targetShares)
				.addString("0").toBytes();
	}

	/** 170: Z, 账号, 代码, 分红方式(0/1), "", 密码, 站点, 收费方式; 应答 W 信息 */
	byte[] dividend(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		String[] q = read(c, a, 8, 5);
		FundBook.Fund fd = fund(q[2]);
		company(h, fd, NO_COMPANY);
		FundBook.Holding p = h.holdings.get(fd.code);
		if (p == null)
			throw new Refusal(REFUSED, "您未持有该基金");
		if (!q[3].matches("[01]"))
			throw new Refusal(REFUSED, "分红方式无效");
		p.dividend = Integer.parseInt(q[3]);
		order(h, fd, "FHSZ");
		return new Reply().addUnicode(fd.name + "的分红方式已设为" + DIVIDENDS[p.dividend]).toBytes();
	}

	/** 160: 类别, 账号, 密码, 站点, s16 笔数, 每笔(代码, 合同号); 当日未撤的认购/申购/赎回/转换可撤, 退回资金与份额 */
	byte[] cancel(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		read(c, a, 4, 2);
		int n = c.in.getShort(), done = 0;
		StringBuilder fails = new StringBuilder();
		for (int i = 0; i < n; i++) {
			c.in.skipString();
			String contract = c.in.getString();
			FundBook.Order o = null;
			for (FundBook.Order x : h.orders)
				if (x.contract.equals(contract))
					o = x;
			String why = o == null ? "不存在" : o.cancelled ? "已撤单" : !o.date.equals(State.now("yyyyMMdd")) ? "已确认"
					: "FHSZ".equals(o.business) ? "不能撤单" : null;
			if (why != null) {
				fails.append("\n合同").append(contract).append(why);
				continue;
			}
			o.cancelled = true;
			if (o.cash.signum() != 0)
				t.flow(a, "基金撤单", o.cash.negate());
			h.addShares(o.code, o.codeShares.negate());
			if (o.target.length() > 0)
				h.addShares(o.target, o.targetShares.negate());
			done++;
		}
		return new Reply().addUnicode("撤单成功" + done + "笔" + fails).toBytes();
	}

	/** 110: 类别, 账号, 代码表(逗号分隔, 空 = 全部), 密码, [i32 起始, i32 条数], [命令版本3: 公司代码] */
	byte[] funds(Call c, TradeBook.Account a) throws Refusal {
		String[] q = read(c, a, 4, 3);
		int used = 0, offset = 0, count = Integer.MAX_VALUE;
		for (String s : q)
			used += KUtils.stringToBytes(s).length + 1;
		if (c.body.length >= used + 8) {
			offset = Math.max(c.in.getInt(), 0);
			count = c.in.getInt();
		}
		String company = c.cmdVersion == 3 ? c.in.getString() : "";
		List<FundBook.Fund> list = new ArrayList<FundBook.Fund>();
		if (q[2].length() == 0) {
			for (FundBook.Fund fd : f.funds.values())
				if (company.length() == 0 || fd.company.equals(company))
					list.add(fd);
		} else {
			for (String code : q[2].split(","))
				if (f.fund(code) != null)
					list.add(f.fund(code));
		}
		List<FundBook.Fund> page = list.subList(Math.min(offset, list.size()),
				(int) Math.min((long) offset + count, list.size()));
		int cmd = c.cmdVersion, width = cmd == 0 ? 9 : cmd == 1 ? 10 : cmd < 5 ? 17 : 18;
		Reply p = new Reply().addShort(page.size());
		if (cmd > 0) // 命令版本2: 总记录数; 其他版本(KFundQueryView.handleFundCodes)以第二个数为本包记录数
			p.addShort(cmd == 2 ? list.size() : page.size());
		for (FundBook.Fund fd : page) {
			String[] v = { fd.code, fd.name, fd.offering ? "认购期" : "正常", fd.accNav.toPlainString(), fd.navDate,
					fd.nav.toPlainString(), "前端收费", String.valueOf(fd.risk), f.companies.get(fd.company)[1],
					RISKS[fd.risk], fd.minBuy.toPlainString(), fd.minBuy.toPlainString(), fd.minPlan.toPlainString(),
					fd.buyFee.toPlainString(), fd.sellFee.toPlainString(), fd.company, "", "" };
			for (int i = 0; i < width; i++) {
				if (i == 1 || i == 2 || i == 6 || i == 8 || i == 9 || i == 16)
					p.addUnicode(v[i]);
				else
					p.addString(v[i]);
			}
		}
		return p.toBytes();
	}

	/** 120: 每只持有11列: 基金账号, 公司, 代码, W 名称, 份额, 可用, 净值, 市值, 冻结, 分红方式, W 分红方式 */
	byte[] shares(FundBook.Holder h) {
		Reply p = new Reply().addShort(h.holdings.size());
		for (String code : h.holdings.keySet()) {
			FundBook.Fund fd = f.fund(code);
			FundBook.Holding x = h.holdings.get(code);
			String[] k = h.companies.get(fd.company);
			p.addString(k == null ? "" : k[0]).addString(fd.company).addString(code).addUnicode(fd.name)
					.addString(x.shares.toPlainString()).addString(x.shares.toPlainString()).addString(fd.nav.toPlainString())
					.addString(x.shares.multiply(fd.nav).setScale(2, RoundingMode.HALF_UP).toPlainString()).addString("0.00")
					.addString(String.valueOf(x.dividend)).addUnicode(DIVIDENDS[x.dividend]);
		}
		return p.toBytes();
	}

	static final Map<String, String> BUSINESS = Map.of("JJRG", "认购", "JJSG", "申购", "JJSH", "赎回", "JJZH", "转换",
			"FHSZ", "分红设置");

	/** 190/280: 日期在 from..to 的委托, 每笔20列(第1,3,18,19列W); 第4列合同号, 第15列基金账号 */
	byte[] orders(FundBook.Holder h, String from, String to) {
		List<FundBook.Order> list = new ArrayList<FundBook.Order>();
		for (FundBook.Order o : h.orders)
			if (o.date.compareTo(from) >= 0 && o.date.compareTo(to) <= 0)
				list.add(o);
		String today = State.now("yyyyMMdd");
		Reply p = new Reply().addShort(list.size());
		for (FundBook.Order o : list) {
			FundBook.Fund fd = f.fund(o.code);
			String[] k = h.companies.get(fd.company);
			int status = o.cancelled ? 2 : o.date.equals(today) ? 0 : 1;
			p.addString(o.code).addUnicode(fd.name).addString(o.date).addUnicode(BUSINESS.get(o.business))
					.addString(o.contract).addString(o.amount.toPlainString()).addString(o.shares.toPlainString())
					.addString(o.time).addString(o.nav.toPlainString()).addString(o.fee.toPlainString())
					.addString(o.target);
			for (int i = 11; i < 15; i++)
				p.addString("");
			p.addString(k == null ? "" : k[0]).addString(fd.company).addString(String.valueOf(status))
					.addUnicode(new String[] { "已报", "已确认", "已撤" }[status])
					.addUnicode(o.target.length() > 0 ? "转入" + f.fund(o.target).name : "");
		}
		return p.toBytes();
	}

	/** 200: 当日未撤的委托, 每笔23列(第1,3,15列W) */
	byte[] fills(FundBook.Holder h) {
		List<FundBook.Order> list = new ArrayList<FundBook.Order>();
		for (FundBook.Order o : h.orders)
			if (!o.cancelled && o.date.equals(State.now("yyyyMMdd")))
				list.add(o);
		Reply p = new Reply().addShort(list.size());
		for (FundBook.Order o : list) {
			FundBook.Fund fd = f.fund(o.code);
			String[] k = h.companies.get(fd.company);
			p.addString(o.code).addUnicode(fd.name).addString(o.date).addUnicode(BUSINESS.get(o.business))
					.addString(o.contract).addString(o.amount.toPlainString()).addString(o.shares.toPlainString())
					.addString(o.nav.toPlainString()).addString(o.fee.toPlainString()).addString(o.time)
					.addString(k == null ? "" : k[0]).addString(fd.company);
			for (int i = 12; i < 23; i++) {
				if (i == 15)
					p.addUnicode("");
				else
					p.addString("");
			}
		}
		return p.toBytes();
	}

	/** 506: 每个基金公司账户8列: 公司, W 公司名, 基金账号, 开户日期, W 状态, W 姓名, 资金账号, W "ID=客户号,MOBILE=手机" */
	byte[] accounts(Call c, TradeBook.Account a, FundBook.Holder h) {
		State.User u = st.user(c.userID);
		String mobile = u == null || u.phone.length() == 0 ? "-1" : u.phone;
		Reply p = new Reply().addShort(h.companies.size());
		for (String code : h.companies.keySet())
			p.addString(code).addUnicode(f.companies.get(code)[1]).addString(h.companies.get(code)[0])
					.addString(h.companies.get(code)[1]).addUnicode("正常").addUnicode(a.name).addString(a.id)
					.addUnicode("ID=" + a.customer + ",MOBILE=" + mobile);
		return p.toBytes();
	}

	/** 100: Z, 账号, 公司代码, 开户类型(0 新开, 1 登记已有账号), 密码, 站点, 基金账号; 应答 W 信息 */
	byte[] open(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		String[] q = read(c, a, 7, 4);
		String[] company = f.companies.get(q[2]);
		if (company == null)
			throw new Refusal(REFUSED, "请先选择基金公司！");
		if (h.companies.containsKey(q[2]))
			throw new Refusal(REFUSED, "您已开通" + company[1] + "账户，基金账号：" + h.companies.get(q[2])[0]);
		String number = q[2] + a.id;
		if ("1".equals(q[3])) {
			if (q[6].trim().length() == 0)
				throw new Refusal(REFUSED, "请输入已有的基金账号");
			number = q[6].trim();
		}
		h.companies.put(q[2], new String[] { number, State.now("yyyyMMdd") });
		return new Reply().addUnicode(company[1] + "开户成功，基金账号：" + number).toBytes();
	}

	/** 505: Z, 账号, 营业部, 密码, s16 题数, 每题(题号, 选项字母, 分值); 按台账的分值记分, 定等级; 应答 Z 等级, W 说明, Z 得分 */
	byte[] score(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		String[] q = read(c, a, 4, 3);
		int n = c.in.getShort(), score = 0;
		Set<String> answered = new HashSet<String>();
		for (int i = 0; i < n; i++) {
			String no = c.in.getString(), letter = c.in.getString();
			c.in.skipString(); // 页面给的分值: 以台账为准
			String option = letter.length() == 1 ? String.valueOf(letter.charAt(0) - 'A' + 1) : letter;
			String[] o = null;
			for (String[] x : f.options)
				if (x[0].equals(no) && x[1].equals(option))
					o = x;
			if (o == null)
				throw new Refusal(REFUSED, "第" + no + "题的答案无效");
			score += Integer.parseInt(o[2]);
			answered.add(no);
		}
		if (!answered.equals(f.questions.keySet()))
			throw new Refusal(REFUSED, "请完成全部风险测评试题");
		String[] l = f.level(score);
		h.level = Integer.parseInt(l[0]);
		return new Reply().addString(l[0]).addUnicode(l[2] + "：" + l[3]).addString(String.valueOf(score)).toBytes();
	}

	/** 502: 每个定投协议16列(第2,6,7,11,12,15列W): 代码, 公司, 名称, 收费方式, 申请日期, 每期金额, 周期, 扣款日, 期数, 已失败, 状态, 期限, 状态, 有效失败次数, 协议号, 公司名 */
	byte[] plans(FundBook.Holder h, String code) {
		List<FundBook.Plan> list = new ArrayList<FundBook.Plan>();
		for (FundBook.Plan x : h.plans)
			if (code.length() == 0 || x.code.equals(code))
				list.add(x);
		Reply p = new Reply().addShort(list.size());
		for (FundBook.Plan x : list) {
			FundBook.Fund fd = f.fund(x.code);
			p.addString(x.code).addString(fd.company).addUnicode(fd.name).addString(x.chargeWay).addString(x.date)
					.addString(x.amount).addUnicode("每月").addUnicode(x.day).addString("1").addString("0").addString("0")
					.addUnicode(x.deadline).addUnicode("正常").addString(x.failures).addString(x.protocol)
					.addUnicode(f.companies.get(fd.company)[1]);
		}
		return p.toBytes();
	}

	/**
	 * 503: Z, 账号, 操作(0 申请, 1 修改, 2 撤销), "3", 协议号, 代码, 公司名, 收费方式, 每期金额, "3", "2", 期数, 扣款日,
	 * 协议期限, "", 有效失败次数, 站点, 操作码, 密码; 应答 Z, W 信息, Z 状态
	 */
	byte[] plan(Call c, TradeBook.Account a, FundBook.Holder h) throws Refusal {
		String[] q = read(c, a, 19, 18);
		FundBook.Plan x = null;
		for (FundBook.Plan y : h.plans)
			if (y.protocol.equals(q[4]))
				x = y;
		String msg;
		if ("0".equals(q[2])) {
			FundBook.Fund fd = fund(q[5]);
			if (fd.offering)
				throw new Refusal(REFUSED, "认购期的基金不能定投");
			company(h, fd, NO_COMPANY_PLAN);
			for (FundBook.Plan y : h.plans)
				if (y.code.equals(fd.code))
					throw new Refusal(REFUSED, "该基金已有定投协议" + y.protocol + "，请修改该协议");
			x = new FundBook.Plan();
			x.amount = planAmount(fd, q[8]).toPlainString();
			x.protocol = f.nextProtocol();
			x.code = fd.code;
			x.date = State.now("yyyyMMdd");
			x.chargeWay = q[7];
			x.day = q[12];
			x.deadline = q[13];
			x.failures = q[15];
			h.plans.add(x);
			msg = "定投申请成功，协议号：" + x.protocol;
		} else if (x == null) {
			throw new Refusal(REFUSED, "定投协议不存在");
		} else if ("1".equals(q[2])) {
			x.amount = planAmount(f.fund(x.code), q[8]).toPlainString();
			x.failures = q[15];
			msg = "定投协议" + x.protocol + "已修改，每期金额：" + x.amount + "元";
		} else {
			h.plans.remove(x);
			msg = "定投协议" + x.protocol + "已撤销";
		}
		return new Reply().addString("").addUnicode(msg).addString("0").toBytes();
	}

	static BigDecimal planAmount(FundBook.Fund fd, String s) throws Refusal {
		BigDecimal v = amount(s, "每期定投金额");
		if (v.compareTo(fd.minPlan) < 0)
			throw new Refusal(REFUSED, "每期定投金额不能低于" + fd.minPlan + "元");
		return v;
	}
}
