/*
 * Holds one quote snapshot for a single instrument as plain mutable fields: market and category
 * ids, code and name, a run of int price and volume figures, five numbered bid and ask
 * price/quantity pairs, a few extra int ratios, a suspension byte and a string flag. Nothing in
 * the class computes, checks or links values, so each getter returns exactly what the matching
 * setter last stored. Fields that are never set keep Java defaults, which are 0 for numbers and
 * null for strings. Instances are filled one setter at a time and then read, and ZxInfos gathers
 * them into a list.
 */
package telvitix.hq.bean;

/**
 * Has only the implicit no-argument constructor and does not override equals or hashCode, so two
 * instances with identical fields still compare unequal and a collection keeps both.
 */
public class ZxInfo {

    // 市场ID
    private short marketID;
    // 产品分类
    private short type;
    /**
     * Null until setCode is called; the setter stores the reference as given, with no trimming,
     * length check or null check.
     */
    private String code;
    private String name;
    // 昨收
    private int zrsp;

    /**
     * Like every int field below, this starts at 0, so a field that was never set reads the same
     * as a real zero value.
     */
    private int zhsj;
    private int jrkp;
    private int zgcj;
    private int zdcj;
    // 最近成交价
    private int zjcj;
    // 成交量
    private int cjss;
    // 成交额
    private int cjje;
    // 持仓量
    private int ccl;
    private int hsj;
    // 涨停价
    private int limUp;
    // 跌停价
    private int limDown;
    // 买入价格（买一）
    private int bjg1;
    // 买入数量（买一）
    private int bss1;
    /**
     * The level 2 to 5 bid pairs are separate fields of the same int type as bjg1/bss1; nothing
     * groups them into an array or checks any order between levels, so each must be set through
     * its own setter.
     */
    private int bjg2;
    private int bss2;
    private int bjg3;
    private int bss3;
    private int bjg4;
    private int bss4;
    private int bjg5;
    private int bss5;
    // 卖出价格
    private int sjg1;
    /**
     * Pairs with sjg1 only by its number; the class never cross-checks a quantity against its
     * price.
     */
    private int sss1;
    private int sjg2;
    private int sss2;
    private int sjg3;
    private int sss3;
    private int sjg4;
    private int sss4;
    private int sjg5;
    private int sss5;

    /**
     * No field here is derived from another: zd, zdf and the rest hold whatever the last setter
     * call stored, so keeping them consistent with the prices is the caller's job.
     */
    private int zd;
    // 涨跌幅
    private int zdf;
    // 总量
    private int zl;
    // 委比
    private int wb;
    private int lb;
    private int min5;
    private int cjjj;// 平均交易价格
    /**
     * A byte, so any value from -128 to 127 is accepted; the class defines no named values for it.
     */
    private byte suspended;


    /*
     * 换手率
     */
    private int hsl;
    /**
     * 市盈率
     */
    private int syl;

    private String linkFlag;// 联行标志


    public short getMarketID() {
        return marketID;
    }

    /**
     * Takes a short, so an int value needs an explicit cast, which keeps only the low 16 bits:
     * (short) 40000 stores -25536.
     */
    public void setMarketID(short marketID) {
        this.marketID = marketID;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getZrsp() {
        return zrsp;
    }

    public void setZrsp(int zrsp) {
        this.zrsp = zrsp;
    }

    public int getZhsj() {
        return zhsj;
    }

    public void setZhsj(int zhsj) {
        this.zhsj = zhsj;
    }

    public int getJrkp() {
        return jrkp;
    }

    public void setJrkp(int jrkp) {
        this.jrkp = jrkp;
    }

    public int getZgcj() {
        return zgcj;
    }

    public void setZgcj(int zgcj) {
        this.zgcj = zgcj;
    }

    public int getZdcj() {
        return zdcj;
    }

    public void setZdcj(int zdcj) {
        this.zdcj = zdcj;
    }

    public int getZjcj() {
        return zjcj;
    }

    public void setZjcj(int zjcj) {
        this.zjcj = zjcj;
    }

    public int getCjss() {
        return cjss;
    }

    public void setCjss(int cjss) {
        this.cjss = cjss;
    }

    public int getCjje() {
        return cjje;
    }

    /**
     * Accepts negative values too; no setter in this class rejects or clamps its input.
     */
    public void setCjje(int cjje) {
        this.cjje = cjje;
    }

    public int getCcl() {
        return ccl;
    }

    public void setCcl(int ccl) {
        this.ccl = ccl;
    }

    public int getHsj() {
        return hsj;
    }

    public void setHsj(int hsj) {
        this.hsj = hsj;
    }

    public int getLimUp() {
        return limUp;
    }

    public void setLimUp(int limUp) {
        this.limUp = limUp;
    }

    public int getLimDown() {
        return limDown;
    }

    public void setLimDown(int limDown) {
        this.limDown = limDown;
    }

    public int getBjg1() {
        return bjg1;
    }

    public void setBjg1(int bjg1) {
        this.bjg1 = bjg1;
    }

    public int getBss1() {
        return bss1;
    }

    public void setBss1(int bss1) {
        this.bss1 = bss1;
    }

    public int getBjg2() {
        return bjg2;
    }

    public void setBjg2(int bjg2) {
        this.bjg2 = bjg2;
    }

    public int getBss2() {
        return bss2;
    }

    public void setBss2(int bss2) {
        this.bss2 = bss2;
    }

    public int getBjg3() {
        return bjg3;
    }

    public void setBjg3(int bjg3) {
        this.bjg3 = bjg3;
    }

    public int getBss3() {
        return bss3;
    }

    public void setBss3(int bss3) {
        this.bss3 = bss3;
    }

    public int getBjg4() {
        return bjg4;
    }

    public void setBjg4(int bjg4) {
        this.bjg4 = bjg4;
    }

    public int getBss4() {
        return bss4;
    }

    public void setBss4(int bss4) {
        this.bss4 = bss4;
    }

    public int getBjg5() {
        return bjg5;
    }

    public void setBjg5(int bjg5) {
        this.bjg5 = bjg5;
    }

    public int getBss5() {
        return bss5;
    }

    public void setBss5(int bss5) {
        this.bss5 = bss5;
    }

    public int getSjg1() {
        return sjg1;
    }

    public void setSjg1(int sjg1) {
        this.sjg1 = sjg1;
    }

    public int getSss1() {
        return sss1;
    }

    public void setSss1(int sss1) {
        this.sss1 = sss1;
    }

    public int getSjg2() {
        return sjg2;
    }

    public void setSjg2(int sjg2) {
        this.sjg2 = sjg2;
    }

    public int getSss2() {
        return sss2;
    }

    public void setSss2(int sss2) {
        this.sss2 = sss2;
    }

    public int getSjg3() {
        return sjg3;
    }

    public void setSjg3(int sjg3) {
        this.sjg3 = sjg3;
    }

    public int getSss3() {
        return sss3;
    }

    public void setSss3(int sss3) {
        this.sss3 = sss3;
    }

    public int getSjg4() {
        return sjg4;
    }

    public void setSjg4(int sjg4) {
        this.sjg4 = sjg4;
    }

    public int getSss4() {
        return sss4;
    }

    public void setSss4(int sss4) {
        this.sss4 = sss4;
    }

    public int getSjg5() {
        return sjg5;
    }

    public void setSjg5(int sjg5) {
        this.sjg5 = sjg5;
    }

    public int getSss5() {
        return sss5;
    }

    public void setSss5(int sss5) {
        this.sss5 = sss5;
    }

    public int getZd() {
        return zd;
    }

    public void setZd(int zd) {
        this.zd = zd;
    }

    public int getZdf() {
        return zdf;
    }

    public void setZdf(int zdf) {
        this.zdf = zdf;
    }

    public int getZl() {
        return zl;
    }

    public void setZl(int zl) {
        this.zl = zl;
    }

    public int getWb() {
        return wb;
    }

    public void setWb(int wb) {
        this.wb = wb;
    }

    public int getLb() {
        return lb;
    }

    public void setLb(int lb) {
        this.lb = lb;
    }

    public int getMin5() {
        return min5;
    }

    public void setMin5(int min5) {
        this.min5 = min5;
    }

    public int getCjjj() {
        return cjjj;
    }

    public void setCjjj(int cjjj) {
        this.cjjj = cjjj;
    }

    /**
     * Returns the raw byte, and widening to int keeps the sign, so a value set with (byte) 200
     * reads back as -56.
     */
    public byte getSuspended() {
        return suspended;
    }

    public void setSuspended(byte suspended) {
        this.suspended = suspended;
    }

    public int getHsl() {
        return hsl;
    }

    public void setHsl(int hsl) {
        this.hsl = hsl;
    }

    public int getSyl() {
        return syl;
    }

    public void setSyl(int syl) {
        this.syl = syl;
    }

    /**
     * Returns the stored String itself; Strings are immutable, so callers cannot change this
     * object's state through it.
     */
    public String getLinkFlag() {
        return linkFlag;
    }

    public void setLinkFlag(String linkFlag) {
        this.linkFlag = linkFlag;
    }
}
