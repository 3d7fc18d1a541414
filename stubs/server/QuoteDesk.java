package server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import network.Response;
import server.QuoteBook.Stock;
import server.QuoteBook.Tick;
import util.KFloat;
import util.KUtils;

/**
 * 行情服务: 1/1 分时, 1/2 排行, 1/3 报价(自选股与个股), 1/4 K线, 1/5 分笔, 1/6 代码拼音查找, 1/7 键盘精灵代码表,
 * 4/2004 信息地雷级别(排雷内容在 InfoDesk), 5/3 自选股上传下载. 数按 util.KFloat 打包, 记录按请求的命令版本写出. 不认识的代码:
 * 报价与排行没有该条, 图表类为空包体.
 */
public class QuoteDesk {

	public static void install(BrokerServer s, State st) {
		QuoteBook b = QuoteBook.of(st);
		s.register(1, 1, c -> minute(c, b));
		s.register(1, 2, c -> ranking(c, b));
		s.register(1, 3, c -> quotes(c, b));
		s.register(1, 4, c -> kline(c, b));
		s.register(1, 5, c -> ticks(c, b));
		s.register(1, 6, c -> search(c, b));
		s.register(1, 7, c -> codeList(c, b));
		InfoTree info = new InfoTree(st);
		s.register(4, 2004, c -> markLevel(c, info));
		s.register(5, 3, c -> syncCodes(c, b));
	}

	/** v 以 digits 位小数打包 */
	static int k(double v, int digits) {
		return new KFloat((int) Math.round(v * Math.pow(10, digits)), digits, 0).float2int();
	}

	/** 量与额: 十万以上以万, 一亿以上以亿为单位, 两位小数 */
	static int big(double v) {
		int unit = Math.abs(v) >= 1e8 ? 2 : Math.abs(v) >= 1e5 ? 1 : 0;
		return unit == 0 ? k(v, 0) : new KFloat((int) Math.round(v / Math.pow(10000, unit) * 100), 2, unit).float2int();
	}

	/** 记录头: 市场, 类型, [4字节], 9字节代码, 26字节名称 */
	static Reply head(Reply p, Stock s, boolean gap) {
		p.addShort(s.market).addShort(s.type);
		if (gap)
			p.addInt(0);
		return p.addBuffer(Arrays.copyOf(KUtils.stringToBytes(s.code), 9))
				.addBuffer(Arrays.copyOf(KUtils.string2UnicodeBytes(s.name), 26));
	}

	/** 排序项(请求的 bSort) → 报价字段: 3 最高, 4 最低, 5 现价, 6 量, 7 额, 8 涨幅, 9 涨跌, 10 换手, 11 市盈率; 其他按代码 */
	private static final int[] SORT_FIELDS = { 0, 0, 0, 7, 8, 9, 10, 11, 37, 36, 44, 45 };

	static void sort(List<Stock> l, int sort, int direct) {
		int f = sort > 0 && sort < SORT_FIELDS.length ? SORT_FIELDS[sort] : 0;
		Comparator<Stock> c = f == 0 ? Comparator.comparing((Stock s) -> s.code)
				: Comparator.comparingDouble((Stock s) -> s.quote()[f]);
		l.sort(direct == 1 ? c.reversed() : c);
	}

	static <T> List<T> page(List<T> l, int from, int count) {
		return l.subList(Math.min(Math.max(from, 0), l.size()), Math.min(Math.max(from, 0) + count, l.size()));
	}

	/** 1/2: 市场(3 = 沪深), 类型(按位), 排序项, 方向(1 降序), 起始, 条数; 应答为 n 条排行记录(27项) */
	static byte[] ranking(Call c, QuoteBook b) {
		Response r = c.in;
		int market = r.getShort(), type = r.getShort(), sort = r.getByte(), direct = r.getByte();
		int from = r.getShort(), count = r.getShort();
		List<Stock> l = new ArrayList<Stock>();
		for (Stock s : b.stocks)
			if ((market == 3 ? s.market == 1 || s.market == 2 : s.market == market) && (s.type & type) != 0)
				l.add(s);
		sort(l, sort, direct);
		l = page(l, from, count);
		Reply p = new Reply().addShort(l.size());
		for (Stock s : l) {
			double[] f = s.quote();
			head(p, s, false);
			for (int j = 4; j <= 22; j++) {
				double v = j <= 11 ? f[j] : j == 16 ? f[36] : j == 17 ? f[37] : 0;
				p.addInt(j == 10 || j == 11 ? big(v) : k(v, 2));
			}
			p.addByte(0).addInt(k(f[44], 2)).addInt(k(f[45], 2)).addInt(0);
		}
		return p.toBytes();
	}

	/**
	 * 1/3: 类型, "代码,代码,...", 排序项(0 = 照请求的次序), 方向, 起始, [市场]; 应答为 n 条报价记录, 按命令版本
	 * 0..5 为 44, 46, 49, 50, 51, 54 项
	 */
	static byte[] quotes(Call c, QuoteBook b) {
		Response r = c.in;
		r.getShort();
		String codes = r.getString();
		int sort = r.getByte(), direct = r.getByte(), from = r.getShort();
		String m = r.getString();
		int market = m.isEmpty() ? 0 : Integer.parseInt(m), v = c.cmdVersion;
		List<Stock> l = new ArrayList<Stock>();
		for (String code : codes.split(",")) {
			Stock s = b.stock(code.trim(), market);
			if (s != null)
				l.add(s);
		}
		if (sort != 0)
			sort(l, sort, direct);
		l = page(l, from, l.size());
		Reply p = new Reply().addShort(l.size());
		for (Stock s : l) {
			double[] f = s.quote();
			head(p, s, false);
			for (int i = 4; i <= 42; i++)
				p.addInt(i == 10 || i == 11 ? big(f[i]) : i >= 17 && i <= 35 && i % 2 == 1 ? k(f[i], 0) : k(f[i], 2));
			p.addByte(0);
			if (v >= 1)
				p.addInt(k(f[44], 2)).addInt(k(f[45], 2));
			if (v >= 2)
				p.addInt(0).addInt(0).addString("");
			if (v >= 3)
				p.addInt(0);
			if (v >= 4)
				p.addString("");
			if (v >= 5)
				p.addString("").addUnicode("").addInt(0);
		}
		return p.toBytes();
	}

	/** 交易日内的第几个两分钟(0..119) */
	static int bucket(int hhmmss) {
		return Math.min(QuoteBook.minute(hhmmss / 100) / 2, 119);
	}

	/** 第 n 个两分钟的起始 HHMM */
	static int bucketTime(int n) {
		int m = n < 60 ? 570 + 2 * n : 780 + 2 * n - 120;
		return m / 60 * 100 + m % 60;
	}

	/**
	 * 1/1: 9字节代码, 日期, 周期, 时间(0 = 全天, 否则从该 HHMM 起), [市场]; 应答为头(昨收, 最高, 最低, 最新, 总量,
	 * 最大分量)与每两分钟一点: 时间, 价, 涨幅, 量, 额, 均价, W""
	 */
	static byte[] minute(Call c, QuoteBook b) {
		Response r = c.in;
		String code = r.getString(9);
		r.skip(5);
		int time = r.getInt(), market = r.getShort();
		Stock s = b.stock(code, market);
		if (s == null)
			return new byte[0];
		double pc = s.prevClose(), price = s.ticks.isEmpty() ? pc : s.ticks.get(0).price, vols = 0, amounts = 0;
		int last = s.ticks.isEmpty() ? -1 : bucket(s.ticks.get(s.ticks.size() - 1).time), t = 0, maxVol = 0;
		List<double[]> points = new ArrayList<double[]>();
		for (int n = 0; n <= last; n++) {
			double vol = 0, amount = 0;
			for (; t < s.ticks.size() && bucket(s.ticks.get(t).time) == n; t++) {
				Tick k = s.ticks.get(t);
				price = k.price;
				vol += k.volume;
				amount += k.price * k.volume * 100;
			}
			vols += vol;
			amounts += amount;
			maxVol = Math.max(maxVol, (int) vol);
			if (bucketTime(n) >= time)
				points.add(new double[] { bucketTime(n), price, (price - pc) / pc * 100, vol, amount,
						vols == 0 ? price : amounts / vols / 100 });
		}
		double[] d = s.today();
		Reply p = head(new Reply(), s, true);
		p.addInt(k(pc, 2)).addInt(0).addInt(0).addInt(k(d[2], 2)).addInt(k(d[3], 2)).addInt(k(d[4], 2));
		p.addInt(big(d[5])).addInt(0).addInt(k(maxVol, 0)).addInt(0).addShort(points.size());
		for (double[] x : points)
			p.addInt(k(x[0], 0)).addInt(k(x[1], 2)).addInt(k(x[2], 2)).addInt(k(x[3], 0)).addInt(big(x[4]))
					.addInt(k(x[5], 2)).addUnicode("");
		return p.toBytes();
	}

	/**
	 * 1/4: 9字节代码, 截止时间, 周期(0x01nn 为 nn×5 分钟, 0x0201 日, 0x0301 周, 0x0401 月), 根数, 指标, [市场];
	 * 应答为头(最高, 最低, 最大量)与末 n 根, 每根: 日期, 昨收, 开, 高, 低, 收, 涨幅, 额, 量, 持仓, [4, 4,] MA5, MA10,
	 * MA30, 三个指标位, W"", 按版本再加 [MA, 1字节, 4字节]
	 */
	static byte[] kline(Call c, QuoteBook b) {
		Response r = c.in;
		String code = r.getString(9);
		r.skip(4);
		int kind = r.getShort(), count = r.getShort();
		r.getShort();
		Stock s = b.stock(code, r.getShort());
		if (s == null)
			return new byte[0];
		// {日期, 开, 高, 低, 收, 量, 额}
		List<double[]> bars = new ArrayList<double[]>();
		if (kind >> 8 == 1) {
			int minutes = (kind & 0xff) * 5, day = Integer.parseInt(State.now("MMdd"));
			for (Tick t : s.ticks) {
				// 一根的时间为其结束的 HHMM
				int end = Math.min((QuoteBook.minute(t.time / 100) / minutes + 1) * minutes, 240);
				int m = end <= 120 ? 570 + end : 660 + end, hhmm = m / 60 * 100 + m % 60;
				double[] x = bars.isEmpty() ? null : bars.get(bars.size() - 1);
				if (x == null || x[0] != day * 10000L + hhmm)
					bars.add(x = new double[] { day * 10000L + hhmm, t.price, t.price, t.price, t.price, 0, 0 });
				add(x, t.price, t.price, t.price, t.volume, t.price * t.volume * 100);
			}
		} else {
			List<double[]> days = new ArrayList<double[]>(s.days);
			days.add(s.today());
			DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
			long key = -1;
			for (double[] d : days) {
				LocalDate date = LocalDate.parse(String.valueOf((long) d[0]), f);
				long k = kind >> 8 == 3 ? date.get(IsoFields.WEEK_BASED_YEAR) * 100 + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
						: kind >> 8 == 4 ? date.getYear() * 100 + date.getMonthValue() : (long) d[0];
				if (k != key)
					bars.add(new double[] { d[0], d[1], d[2], d[3], d[4], 0, 0 });
				add(bars.get(bars.size() - 1), d[2], d[3], d[4], d[5], d[6]);
				bars.get(bars.size() - 1)[0] = d[0];
				key = k;
			}
		}
		int from = Math.max(0, bars.size() - count);
		double max = 0, min = Double.MAX_VALUE, maxVol = 0;
		for (double[] x : bars.subList(from, bars.size())) {
			max = Math.max(max, x[2]);
			min = Math.min(min, x[3]);
			maxVol = Math.max(maxVol, x[5]);
		}
		int v = c.cmdVersion;
		Reply p = head(new Reply(), s, false);
		p.addInt(k(max, 2)).addInt(k(min == Double.MAX_VALUE ? 0 : min, 2)).addInt(k(maxVol, 0)).addInt(0).addInt(0);
		p.addShort(bars.size() - from);
		for (int i = from; i < bars.size(); i++) {
			double[] x = bars.get(i);
			double prev = i == 0 ? (kind >> 8 == 1 ? s.prevClose() : x[1]) : bars.get(i - 1)[4];
			p.addInt(k(x[0], 0)).addInt(k(prev, 2)).addInt(k(x[1], 2)).addInt(k(x[2], 2)).addInt(k(x[3], 2));
			p.addInt(k(x[4], 2)).addInt(k((x[4] - prev) / prev * 100, 2)).addInt(big(x[6])).addInt(k(x[5], 0)).addInt(0);
			if (v >= 1)
				p.addInt(0).addInt(0);
			p.addInt(k(average(bars, i, 5), 2)).addInt(k(average(bars, i, 10), 2)).addInt(k(average(bars, i, 30), 2));
			p.addInt(0).addInt(0).addInt(0).addUnicode("");
			if (v >= 2)
				p.addInt(0);
			if (v >= 3)
				p.addByte(0);
			if (v >= 4)
				p.addInt(0);
		}
		return p.toBytes();
	}

	/** 并入一段: 高, 低, 收, 量, 额 */
	private static void add(double[] bar, double high, double low, double close, double volume, double amount) {
		bar[2] = Math.max(bar[2], high);
		bar[3] = Math.min(bar[3], low);
		bar[4] = close;
		bar[5] += volume;
		bar[6] += amount;
	}

	/** 到第 i 根为止(含)至多 n 根的收盘均价 */
	private static double average(List<double[]> bars, int i, int n) {
		double sum = 0;
		int from = Math.max(0, i - n + 1);
		for (int j = from; j <= i; j++)
			sum += bars.get(j)[4];
		return sum / (i - from + 1);
	}

	/**
	 * 1/5: 9字节代码, 类型, 笔数, 起始时间, 结束时间, [市场]; 应答为起始时间(含)之后的末 n 笔: 时间 HHMMSS, 买卖, 价, 量, 4
	 */
	static byte[] ticks(Call c, QuoteBook b) {
		Response r = c.in;
		String code = r.getString(9);
		r.getByte();
		int num = r.getInt(), begin = r.getInt();
		r.getInt();
		Stock s = b.stock(code, r.getShort());
		if (s == null)
			return new byte[0];
		List<Tick> l = new ArrayList<Tick>();
		for (Tick t : s.ticks)
			if (t.time >= begin)
				l.add(t);
		l = page(l, l.size() - num, num);
		Reply p = head(new Reply(), s, true).addInt(k(s.prevClose(), 2)).addShort(l.size());
		for (Tick t : l)
			p.addInt(t.time).addByte(t.side).addInt(k(t.price, 2)).addInt(k(t.volume, 0)).addInt(0);
		return p.toBytes();
	}

	/** 1/6: 0, 代码或拼音首字母(大写), [市场]; 应答为以之开头的各证券, 每条48字节: 市场, 类型, 9字节代码, 9字节拼音, 26字节名称 */
	static byte[] search(Call c, QuoteBook b) {
		Response r = c.in;
		r.getShort();
		String key = r.getString();
		List<Stock> l = new ArrayList<Stock>();
		for (Stock s : b.stocks)
			if (key.length() > 0 && (s.code.startsWith(key) || s.pinyin.startsWith(key)))
				l.add(s);
		Reply p = new Reply().addShort(l.size());
		for (Stock s : l)
			p.addShort(s.market).addShort(s.type).addBuffer(Arrays.copyOf(KUtils.stringToBytes(s.code), 9))
					.addBuffer(Arrays.copyOf(KUtils.stringToBytes(s.pinyin), 9))
					.addBuffer(Arrays.copyOf(KUtils.string2UnicodeBytes(s.name), 26));
		return p.toBytes();
	}

	/**
	 * 1/7: 客户端已有代码表的日期(0 = 没有), 市场; 应答为今天的日期, 总数, 增, 删, 新增的代码(市场, 栏, 代码值, 代码,
	 * 拼音, W名称)与其拼音(代码值, 拼音值), 删去的代码与拼音. 代码表不变, 已有的只得空的增删.
	 */
	static byte[] codeList(Call c, QuoteBook b) {
		int since = c.in.getInt();
		List<Stock> l = since == 0 ? b.stocks : new ArrayList<Stock>();
		Reply p = new Reply().addInt(Integer.parseInt(State.now("yyyyMMdd"))).addShort(b.stocks.size());
		p.addShort(l.size()).addShort(0).addShort(l.size());
		for (Stock s : l)
			p.addShort(s.market).addShort(0).addInt(b.stocks.indexOf(s) + 1).addString(s.code).addString(s.pinyin)
					.addUnicode(s.name);
		p.addShort(l.size());
		for (Stock s : l)
			p.addInt(b.stocks.indexOf(s) + 1).addInt(b.stocks.indexOf(s) + 1);
		return p.addShort(0).addShort(0).toBytes();
	}

	/** 4/2004: 代码, 客户级别; 应答为 信息地雷级别("1" = 资讯中有该代码的排雷 MINE.代码), 版本标志 */
	static byte[] markLevel(Call c, InfoTree info) {
		return new Reply().addString(info.children("MINE." + c.in.getString()).isEmpty() ? "0" : "1").addString("0")
				.toBytes();
	}

	/**
	 * 5/3: 手机号, "0", 上传("1")或下载("0"), 证券编号, 自选股代码, ""; 应答为 W提示, 代码表. 上传存下该手机号的代码,
	 * 提示 "ok"; 下载给出存下的代码.
	 */
	static byte[] syncCodes(Call c, QuoteBook b) {
		Response r = c.in;
		String phone = r.getString();
		r.skipString();
		boolean upload = "1".equals(r.getString());
		r.skipString();
		String codes = r.getString();
		if (upload) {
			b.setMyCodes(phone, codes);
			return new Reply().addUnicode("ok").addString("").toBytes();
		}
		String saved = b.myCodes(phone);
		return saved == null ? new Reply().addUnicode("您还没有上传过自选股！").addString("").toBytes()
				: new Reply().addUnicode("").addString(saved).toBytes();
	}
}
