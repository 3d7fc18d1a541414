package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 行情的状态: 代码表(quote_stocks.txt), 日线(quote_days.txt), 今日逐笔(quote_ticks.txt), 各手机号上传的
 * 自选股(quote_mycodes.txt 起始). 当日各项都由逐笔与日线算出.
 */
public class QuoteBook {

	/** 一笔成交: 时间 HHMMSS, 价格, 数量(手), 买卖 'B'/'S'(指数为0) */
	public static class Tick {
		public final int time, volume;
		public final double price;
		public final byte side;

		Tick(String[] r) {
			time = Integer.parseInt(r[1]);
			price = Double.parseDouble(r[2]);
			volume = Integer.parseInt(r[3]);
			side = r[4].isEmpty() ? 0 : (byte) r[4].charAt(0);
		}
	}

	public static class Stock {
		public final int market, type;
		public final String code, name, pinyin;
		final double floatShares, eps;
		/** {日期, 开, 高, 低, 收, 量(手), 额(元)} 按日期 */
		public final List<double[]> days = new ArrayList<double[]>();
		public final List<Tick> ticks = new ArrayList<Tick>();

		Stock(String[] r) {
			market = Integer.parseInt(r[0]);
			type = Integer.parseInt(r[1]);
			code = r[2];
			name = r[3];
			pinyin = r[4];
			floatShares = r[5].isEmpty() ? 0 : Double.parseDouble(r[5]);
			eps = r[6].isEmpty() ? 0 : Double.parseDouble(r[6]);
		}

		public boolean isIndex() {
			return (type & 0x10) != 0;
		}

		/** 昨收: 日线末日的收盘 */
		public double prevClose() {
			return days.isEmpty() ? 0 : days.get(days.size() - 1)[4];
		}

		/** 最新价: 末笔成交价, 未成交时为昨收 */
		public double last() {
			return ticks.isEmpty() ? prevClose() : ticks.get(ticks.size() - 1).price;
		}

		/** 今日一根: {日期, 开, 高, 低, 收, 量, 额} */
		public double[] today() {
			double[] d = { Integer.parseInt(State.now("yyyyMMdd")), last(), last(), last(), last(), 0, 0 };
			if (!ticks.isEmpty())
				d[1] = ticks.get(0).price;
			for (Tick t : ticks) {
				d[2] = Math.max(d[2], t.price);
				d[3] = Math.min(d[3], t.price);
				d[5] += t.volume;
				d[6] += t.price * t.volume * 100;
			}
			return d;
		}

		/**
		 * 报价各项, 下标即报价记录(1/3)的字段号 4..45: 昨收, 昨结, 开, 高, 低, 新, 量, 额, 持仓, 今结, 涨停, 跌停,
		 * 买一..买五 价/量, 卖一..卖五 价/量, 涨跌, 涨幅%, (38), 委比%, 量比, 5分钟涨速%, 均价, (43), 换手%, 市盈率.
		 */
		public double[] quote() {
			double[] f = new double[46], d = today();
			double pc = prevClose(), last = d[4];
			f[4] = pc;
			System.arraycopy(d, 1, f, 6, 4);
			f[10] = d[5];
			f[11] = d[6];
			f[36] = last - pc;
			f[37] = pc == 0 ? 0 : f[36] / pc * 100;
			if (ticks.isEmpty())
				return f;
			Tick end = ticks.get(ticks.size() - 1);
			// 5分钟前(含)最后一笔的价为涨速的基准
			double before = ticks.get(0).price;
			for (Tick t : ticks)
				if (minute(t.time / 100) <= minute(end.time / 100) - 5)
					before = t.price;
			f[41] = (last - before) / before * 100;
			f[42] = d[6] / d[5] / 100;
			double fiveDays = 0;
			for (int i = Math.max(0, days.size() - 5); i < days.size(); i++)
				fiveDays += days.get(i)[5] / Math.min(5, days.size());
			f[40] = fiveDays == 0 ? 0 : d[5] / (minute(end.time / 100) + 1) / (fiveDays / 240);
			if (isIndex())
				return f;
			double limit = (type & 0x80) != 0 ? 0.2 : 0.1;
			f[14] = Math.round(pc * (1 + limit) * 100) / 100.0;
			f[15] = Math.round(pc * (1 - limit) * 100) / 100.0;
			// 五档: 买一为新价, 每档差一分; 各档的量取最近几笔的量
			double bids = 0, asks = 0;
			for (int i = 0; i < 5; i++) {
				f[16 + 2 * i] = last - i * 0.01;
				f[17 + 2 * i] = ticks.get(Math.floorMod(ticks.size() - 1 - i, ticks.size())).volume;
				f[26 + 2 * i] = last + (i + 1) * 0.01;
				f[27 + 2 * i] = ticks.get(i % ticks.size()).volume;
				bids += f[17 + 2 * i];
				asks += f[27 + 2 * i];
			}
			f[39] = (bids - asks) / (bids + asks) * 100;
			f[44] = floatShares == 0 ? 0 : d[5] / floatShares;
			f[45] = eps <= 0 ? 0 : last / eps;
			return f;
		}
	}

	/** 交易日内第几分钟(0 = 9:30, 120 = 13:00), 时间为 HHMM */
	public static int minute(int hhmm) {
		int m = hhmm / 100 * 60 + hhmm % 100;
		return m <= 690 ? m - 570 : m - 780 + 120;
	}

	private static final Map<State, QuoteBook> BOOKS = new WeakHashMap<State, QuoteBook>();

	public final List<Stock> stocks = new ArrayList<Stock>();
	private final Map<String, String> myCodes = new HashMap<String, String>();

	/** 每个 State 一本 */
	public static synchronized QuoteBook of(State st) {
		return BOOKS.computeIfAbsent(st, QuoteBook::new);
	}

	private QuoteBook(State st) {
		for (String[] r : st.table("quote_stocks.txt"))
			stocks.add(new Stock(r));
		for (String[] r : st.table("quote_days.txt")) {
			double[] d = new double[7];
			for (int i = 0; i < 6; i++)
				d[i] = Double.parseDouble(r[i + 1]);
			d[6] = Double.parseDouble(r[7]) * 10000;
			stock(r[0], 0).days.add(d);
		}
		for (String[] r : st.table("quote_ticks.txt"))
			stock(r[0], 0).ticks.add(new Tick(r));
		for (String[] r : st.table("quote_mycodes.txt"))
			myCodes.put(r[0], r[1]);
	}

	/** 代码对应的证券; 市场为1(深圳)或2(上海)时须相符, 其他市场值不限. 没有时为 null */
	public Stock stock(String code, int market) {
		for (Stock s : stocks)
			if (s.code.equals(code) && (market != 1 && market != 2 || s.market == market))
				return s;
		return null;
	}

	public synchronized String myCodes(String phone) {
		return myCodes.get(phone);
	}

	public synchronized void setMyCodes(String phone, String codes) {
		myCodes.put(phone, codes);
	}
}
