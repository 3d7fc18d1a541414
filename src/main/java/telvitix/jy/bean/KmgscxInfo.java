/*
 * Holds one parsed 可买(卖)股数 reply: exchange, type and contract, the day's prices, five bid and five
 * ask levels, and the amounts the reply carries as text. Prices and quantities are ints, the
 * amounts strings as received. It is filled field by field through setters, and SjKmgscxInfo
 * reuses the same fields for the market-price form.
 */
package telvitix.jy.bean;

/**
 * 可买(卖)股数查询应答 (JYResponse.kmgscx)，单条记录；多条记录版见 Kmgscx2Info
 */
public class KmgscxInfo {
	/**
	 * Only a setter exists for this field and for every price and level field below, so code
	 * holding the object can read back just type, code, name, 可买数量 and 委托单位.
	 */
	private short wMarketID;// 交易所代码
	private short wType;// 类型
	private String pszCode;// 合约
	private String pszName;// 合约名称
	private int nZrsp;// 昨日收盘
	private int nJrkp;// 今日开盘
	private int nZgcj;// 最高成交
	private int nZdcj;// 最低成交
	private int nZjcj;// 最后成交
	/**
	 * Levels 1 to 5 come as price and quantity pairs, bids here and asks from nSjg1 on; the int
	 * prices carry no scale of their own in this class.
	 */
	private int nBjg1;// 买1价格
	private int nBss1;// 买1手数
	private int nBjg2;// 买2价格
	private int nBss2;// 买2手数
	private int nBjg3;// 买3价格
	private int nBss3;// 买3手数
	private int nBjg4;// 买4价格
	private int nBss4;// 买4手数
	private int nBjg5;// 买5价格
	private int nBss5;// 买5手数
	private int nSjg1;// 卖1价格
	private int nSss1;// 卖1手数
	private int nSjg2;// 卖2价格
	private int nSss2;// 卖2手数
	private int nSjg3;// 卖3价格
	private int nSss3;// 卖3手数
	private int nSjg4;// 卖4价格
	private int nSss4;// 卖4手数
	private int nSjg5;// 卖5价格
	private int nSss5;// 卖5手数
	/**
	 * These amounts stay strings exactly as the reply gave them, so no number parsing or rounding
	 * happens here.
	 */
	private String sKMSL;// 可买数量
	private String sZJKYS;// 资金可用数
	private String sGFKYS;// 股份可用数
	private String wtdw;// 委托单位

	/**
	 * Setter names keep the field's lowercase prefix, e.g. setwMarketID, setnBjg1, setsKMSL, and
	 * callers must use them as spelled.
	 */
	public void setwMarketID(short wMarketID) {
		this.wMarketID = wMarketID;
	}

	public short getwType() {
		return wType;
	}

	public void setwType(short wType) {
		this.wType = wType;
	}

	public String getPszCode() {
		return pszCode;
	}

	public void setPszCode(String pszCode) {
		this.pszCode = pszCode;
	}

	public String getPszName() {
		return pszName;
	}

	public void setPszName(String pszName) {
		this.pszName = pszName;
	}

	public void setnZrsp(int nZrsp) {
		this.nZrsp = nZrsp;
	}

	public void setnJrkp(int nJrkp) {
		this.nJrkp = nJrkp;
	}

	public void setnZgcj(int nZgcj) {
		this.nZgcj = nZgcj;
	}

	public void setnZdcj(int nZdcj) {
		this.nZdcj = nZdcj;
	}

	public void setnZjcj(int nZjcj) {
		this.nZjcj = nZjcj;
	}

	public void setnBjg1(int nBjg1) {
		this.nBjg1 = nBjg1;
	}

	public void setnBss1(int nBss1) {
		this.nBss1 = nBss1;
	}

	public void setnBjg2(int nBjg2) {
		this.nBjg2 = nBjg2;
	}

	public void setnBss2(int nBss2) {
		this.nBss2 = nBss2;
	}

	public void setnBjg3(int nBjg3) {
		this.nBjg3 = nBjg3;
	}

	public void setnBss3(int nBss3) {
		this.nBss3 = nBss3;
	}

	public void setnBjg4(int nBjg4) {
		this.nBjg4 = nBjg4;
	}

	public void setnBss4(int nBss4) {
		this.nBss4 = nBss4;
	}

	public void setnBjg5(int nBjg5) {
		this.nBjg5 = nBjg5;
	}

	public void setnBss5(int nBss5) {
		this.nBss5 = nBss5;
	}

	public void setnSjg1(int nSjg1) {
		this.nSjg1 = nSjg1;
	}

	public void setnSss1(int nSss1) {
		this.nSss1 = nSss1;
	}

	public void setnSjg2(int nSjg2) {
		this.nSjg2 = nSjg2;
	}

	public void setnSss2(int nSss2) {
		this.nSss2 = nSss2;
	}

	public void setnSjg3(int nSjg3) {
		this.nSjg3 = nSjg3;
	}

	public void setnSss3(int nSss3) {
		this.nSss3 = nSss3;
	}

	public void setnSjg4(int nSjg4) {
		this.nSjg4 = nSjg4;
	}

	public void setnSss4(int nSss4) {
		this.nSss4 = nSss4;
	}

	public void setnSjg5(int nSjg5) {
		this.nSjg5 = nSjg5;
	}

	public void setnSss5(int nSss5) {
		this.nSss5 = nSss5;
	}

	public String getsKMSL() {
		return sKMSL;
	}

	public void setsKMSL(String sKMSL) {
		this.sKMSL = sKMSL;
	}

	public void setsZJKYS(String sZJKYS) {
		this.sZJKYS = sZJKYS;
	}

	public void setsGFKYS(String sGFKYS) {
		this.sGFKYS = sGFKYS;
	}

	public String getWtdw() {
		return wtdw;
	}

	public void setWtdw(String wtdw) {
		this.wtdw = wtdw;
	}
}
