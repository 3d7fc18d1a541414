/*
 * Holds a variable number of records as parallel arrays: one array per field, where index i in
 * every array belongs to record i. JYResponse.kmgscxNew fills it by setting count first and then
 * calling every indexed setter once for each index. Each setter creates its array lazily, sized
 * from count, on its first call. For that reason count must be set before any setter, and later
 * changes to count do not resize arrays that already exist. Getters return the internal arrays
 * themselves, or null for a field that was never set.
 */
package telvitix.jy.bean;

public class Kmgscx2Info {
	/**
	 * This is the length of every lazily created array. If it is still at its default of 0, the
	 * first setter call creates an empty array, and writing index 0 then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int count = 0;

	private short[] wMarketID;// 交易所代码
	private short[] wType;// 类型
	private String[] pszCode;// 合约
	private String[] pszName;// 合约名称
	private int[] nZrsp;// 昨日收盘
	private int[] nJrkp;// 今日开盘
	private int[] nZgcj;// 最高成交
	private int[] nZdcj;// 最低成交
	private int[] nZjcj;// 最后成交
	private int[] nBjg1;// 价格
	private int[] nBss1;// 手数
	private int[] nBjg2;// 价格
	private int[] nBss2;// 手数
	private int[] nBjg3;// 价格
	private int[] nBss3;// 手数
	private int[] nBjg4;// 价格
	private int[] nBss4;// 手数
	private int[] nBjg5;// 价格
	private int[] nBss5;// 手数
	private int[] nSjg1;// 价格
	private int[] nSss1;// 手数
	private int[] nSjg2;// 价格
	private int[] nSss2;// 手数
	private int[] nSjg3;// 价格
	private int[] nSss3;// 手数
	private int[] nSjg4;// 价格
	private int[] nSss4;// 手数
	private int[] nSjg5;// 价格
	private int[] nSss5;// 手数
	private String[] sKMSL;// 可买数量
	private String[] sZJKYS;// 资金可用数
	private String[] sGFKYS;// 股份可用数
	private String[] wtdw;// 委托单位
	private int[] nZtjg;// 涨停价
	private int[] nDtjg;// 跌停价
	private String[] sGddm;// 股东代码

	public int getCount() {
		return count;
	}

	/**
	 * Affects only arrays not yet created. For example, after setCount(2) and one setnZrsp call,
	 * setCount(5) leaves nZrsp at length 2, while a later first setnJrkp call creates an int[5].
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the array itself, not a copy, so writes made by a caller change this object;
	 * kmgscxNew reads entry i back for its log.
	 */
	public short[] getwMarketID() {
		return wMarketID;
	}

	/**
	 * The first call creates short[count] and then stores at i; i must lie in 0..count-1 or the
	 * store throws. Example: with count 3, setwMarketID(1, 0) gives {1, 0, 0}, and unfilled slots
	 * keep the default 0.
	 */
	public void setwMarketID(short wMarketID, int i) {
		if (this.wMarketID == null)
			this.wMarketID = new short[count];
		this.wMarketID[i] = wMarketID;
	}

	public short[] getwType() {
		return wType;
	}

	public void setwType(short wType, int i) {
		if (this.wType == null)
			this.wType = new short[count];
		this.wType[i] = wType;
	}

	public String[] getPszCode() {
		return pszCode;
	}

	/**
	 * String arrays start filled with null, so an index that was never written reads back as null.
	 */
	public void setPszCode(String pszCode, int i) {
		if (this.pszCode == null)
			this.pszCode = new String[count];
		this.pszCode[i] = pszCode;
	}

	public String[] getPszName() {
		return pszName;
	}

	public void setPszName(String pszName, int i) {
		if (this.pszName == null)
			this.pszName = new String[count];
		this.pszName[i] = pszName;
	}

	public int[] getnZrsp() {
		return nZrsp;
	}

	/**
	 * Every setter below follows the same pattern: a null check, creation with count, then a store
	 * at i.
	 */
	public void setnZrsp(int nZrsp, int i) {
		if (this.nZrsp == null)
			this.nZrsp = new int[count];
		this.nZrsp[i] = nZrsp;
	}

	public int[] getnJrkp() {
		return nJrkp;
	}

	public void setnJrkp(int nJrkp, int i) {
		if (this.nJrkp == null)
			this.nJrkp = new int[count];
		this.nJrkp[i] = nJrkp;
	}

	public int[] getnZgcj() {
		return nZgcj;
	}

	public void setnZgcj(int nZgcj, int i) {
		if (this.nZgcj == null)
			this.nZgcj = new int[count];
		this.nZgcj[i] = nZgcj;
	}

	public int[] getnZdcj() {
		return nZdcj;
	}

	public void setnZdcj(int nZdcj, int i) {
		if (this.nZdcj == null)
			this.nZdcj = new int[count];
		this.nZdcj[i] = nZdcj;
	}

	public int[] getnZjcj() {
		return nZjcj;
	}

	public void setnZjcj(int nZjcj, int i) {
		if (this.nZjcj == null)
			this.nZjcj = new int[count];
		this.nZjcj[i] = nZjcj;
	}

	public int[] getnBjg1() {
		return nBjg1;
	}

	/**
	 * Each of the five Bjg/Bss setters and the five Sjg/Sss setters owns a separate array, so
	 * filling one level creates nothing for the others.
	 */
	public void setnBjg1(int nBjg1, int i) {
		if (this.nBjg1 == null)
			this.nBjg1 = new int[count];
		this.nBjg1[i] = nBjg1;
	}

	public int[] getnBss1() {
		return nBss1;
	}

	public void setnBss1(int nBss1, int i) {
		if (this.nBss1 == null)
			this.nBss1 = new int[count];
		this.nBss1[i] = nBss1;
	}

	public int[] getnBjg2() {
		return nBjg2;
	}

	public void setnBjg2(int nBjg2, int i) {
		if (this.nBjg2 == null)
			this.nBjg2 = new int[count];
		this.nBjg2[i] = nBjg2;
	}

	public int[] getnBss2() {
		return nBss2;
	}

	public void setnBss2(int nBss2, int i) {
		if (this.nBss2 == null)
			this.nBss2 = new int[count];
		this.nBss2[i] = nBss2;
	}

	public int[] getnBjg3() {
		return nBjg3;
	}

	public void setnBjg3(int nBjg3, int i) {
		if (this.nBjg3 == null)
			this.nBjg3 = new int[count];
		this.nBjg3[i] = nBjg3;
	}

	public int[] getnBss3() {
		return nBss3;
	}

	public void setnBss3(int nBss3, int i) {
		if (this.nBss3 == null)
			this.nBss3 = new int[count];
		this.nBss3[i] = nBss3;
	}

	public int[] getnBjg4() {
		return nBjg4;
	}

	public void setnBjg4(int nBjg4, int i) {
		if (this.nBjg4 == null)
			this.nBjg4 = new int[count];
		this.nBjg4[i] = nBjg4;
	}

	public int[] getnBss4() {
		return nBss4;
	}

	public void setnBss4(int nBss4, int i) {
		if (this.nBss4 == null)
			this.nBss4 = new int[count];
		this.nBss4[i] = nBss4;
	}

	public int[] getnBjg5() {
		return nBjg5;
	}

	public void setnBjg5(int nBjg5, int i) {
		if (this.nBjg5 == null)
			this.nBjg5 = new int[count];
		this.nBjg5[i] = nBjg5;
	}

	public int[] getnBss5() {
		return nBss5;
	}

	public void setnBss5(int nBss5, int i) {
		if (this.nBss5 == null)
			this.nBss5 = new int[count];
		this.nBss5[i] = nBss5;
	}

	public int[] getnSjg1() {
		return nSjg1;
	}

	public void setnSjg1(int nSjg1, int i) {
		if (this.nSjg1 == null)
			this.nSjg1 = new int[count];
		this.nSjg1[i] = nSjg1;
	}

	public int[] getnSss1() {
		return nSss1;
	}

	public void setnSss1(int nSss1, int i) {
		if (this.nSss1 == null)
			this.nSss1 = new int[count];
		this.nSss1[i] = nSss1;
	}

	public int[] getnSjg2() {
		return nSjg2;
	}

	public void setnSjg2(int nSjg2, int i) {
		if (this.nSjg2 == null)
			this.nSjg2 = new int[count];
		this.nSjg2[i] = nSjg2;
	}

	public int[] getnSss2() {
		return nSss2;
	}

	public void setnSss2(int nSss2, int i) {
		if (this.nSss2 == null)
			this.nSss2 = new int[count];
		this.nSss2[i] = nSss2;
	}

	public int[] getnSjg3() {
		return nSjg3;
	}

	public void setnSjg3(int nSjg3, int i) {
		if (this.nSjg3 == null)
			this.nSjg3 = new int[count];
		this.nSjg3[i] = nSjg3;
	}

	public int[] getnSss3() {
		return nSss3;
	}

	public void setnSss3(int nSss3, int i) {
		if (this.nSss3 == null)
			this.nSss3 = new int[count];
		this.nSss3[i] = nSss3;
	}

	public int[] getnSjg4() {
		return nSjg4;
	}

	public void setnSjg4(int nSjg4, int i) {
		if (this.nSjg4 == null)
			this.nSjg4 = new int[count];
		this.nSjg4[i] = nSjg4;
	}

	public int[] getnSss4() {
		return nSss4;
	}

	public void setnSss4(int nSss4, int i) {
		if (this.nSss4 == null)
			this.nSss4 = new int[count];
		this.nSss4[i] = nSss4;
	}

	public int[] getnSjg5() {
		return nSjg5;
	}

	public void setnSjg5(int nSjg5, int i) {
		if (this.nSjg5 == null)
			this.nSjg5 = new int[count];
		this.nSjg5[i] = nSjg5;
	}

	public int[] getnSss5() {
		return nSss5;
	}

	public void setnSss5(int nSss5, int i) {
		if (this.nSss5 == null)
			this.nSss5 = new int[count];
		this.nSss5[i] = nSss5;
	}

	public String[] getsKMSL() {
		return sKMSL;
	}

	public void setsKMSL(String sKMSL, int i) {
		if (this.sKMSL == null)
			this.sKMSL = new String[count];
		this.sKMSL[i] = sKMSL;
	}

	public String[] getsZJKYS() {
		return sZJKYS;
	}

	public void setsZJKYS(String sZJKYS, int i) {
		if (this.sZJKYS == null)
			this.sZJKYS = new String[count];
		this.sZJKYS[i] = sZJKYS;
	}

	public String[] getsGFKYS() {
		return sGFKYS;
	}

	public void setsGFKYS(String sGFKYS, int i) {
		if (this.sGFKYS == null)
			this.sGFKYS = new String[count];
		this.sGFKYS[i] = sGFKYS;
	}

	/**
	 * Returns null until setWtdw has been called once, whatever count is.
	 */
	public String[] getWtdw() {
		return wtdw;
	}

	public void setWtdw(String wtdw, int i) {
		if (this.wtdw == null)
			this.wtdw = new String[count];
		this.wtdw[i] = wtdw;
	}

	/**
	 * The getter and setter names drop the n prefix of the field nZtjg; the array is created
	 * lazily in the same way.
	 */
	public int[] getZtjg() {
		return nZtjg;
	}

	public void setZtjg(int val, int i) {
		if (this.nZtjg == null)
			this.nZtjg = new int[count];
		this.nZtjg[i] = val;
	}

	public int[] getDtjg() {
		return nDtjg;
	}

	/**
	 * Filled by kmgscxNew right after setZtjg for the same index, so both arrays end up with the
	 * same length.
	 */
	public void setDtjg(int val, int i) {
		if (this.nDtjg == null)
			this.nDtjg = new int[count];
		this.nDtjg[i] = val;
	}

	public String[] getGddm() {
		return sGddm;
	}

	/**
	 * Writes to the field sGddm, the last value read for each record in kmgscxNew. Its log reads
	 * getGddm()[i] right after this call, so the array must already cover index i.
	 */
	public void setGddm(String val, int i) {
		if (this.sGddm == null)
			this.sGddm = new String[count];
		this.sGddm[i] = val;
	}
}
