/*
 * Holds one record of the 意向行情 query as plain strings, filled through setters. Getters exist only
 * for the fields a screen can read back: number, code, quantity, price, side and its text, seat,
 * contact, 约定号 and name.
 */
package telvitix.jy.bean;

/**
 * 意向行情查询应答的一条记录 (JYResponse.yxhqcx)
 */
public class YxhqcxInfo {
	/**
	 * Every value is kept as the reply's text, so quantity and price must be parsed by whoever
	 * uses them.
	 */
	private String yxsbxh;// 申报序号
	private String yxzqdm;// 证券代码
	private String yxsbsl;// 申报数量
	private String yxsbjg;// 申报价格
	private String yxmmlb;// 买卖类别
	private String yxmmlbsm;// 买卖类别说明
	private String yxxwdm;// 席位代码
	/**
	 * yxlsh, yxyhdm and yxyhmc, like yxsbsj, yxmark, yxjlzt, yxwtrq, yxbybz, yxgddm and yxjysdm,
	 * have setters only: they are stored but never returned by this class.
	 */
	private String yxlsh;
	private String yxyhdm;
	private String yxyhmc;
	private String yxlxfs;// 联系方式
	private String yxsbsj;
	private String yxzdydh;// 约定号
	private String yxmark;
	private String yxjlzt;
	private String yxwtrq;
	private String yxbybz;
	private String yxzqmc;// 证券名称
	private String yxgddm;// 股东代码
	private String yxjysdm;// 交易所代码

	/**
	 * Getter and setter pairs follow the field order, and names such as getYxsbxh keep the field's
	 * spelling with only the first letter raised.
	 */
	public String getYxsbxh() {
		return yxsbxh;
	}

	public void setYxsbxh(String yxsbxh) {
		this.yxsbxh = yxsbxh;
	}

	public String getYxzqdm() {
		return yxzqdm;
	}

	public void setYxzqdm(String yxzqdm) {
		this.yxzqdm = yxzqdm;
	}

	public String getYxsbsl() {
		return yxsbsl;
	}

	public void setYxsbsl(String yxsbsl) {
		this.yxsbsl = yxsbsl;
	}

	public String getYxsbjg() {
		return yxsbjg;
	}

	public void setYxsbjg(String yxsbjg) {
		this.yxsbjg = yxsbjg;
	}

	public String getYxmmlb() {
		return yxmmlb;
	}

	public void setYxmmlb(String yxmmlb) {
		this.yxmmlb = yxmmlb;
	}

	public String getYxmmlbsm() {
		return yxmmlbsm;
	}

	public void setYxmmlbsm(String yxmmlbsm) {
		this.yxmmlbsm = yxmmlbsm;
	}

	public String getYxxwdm() {
		return yxxwdm;
	}

	public void setYxxwdm(String yxxwdm) {
		this.yxxwdm = yxxwdm;
	}

	public void setYxlsh(String yxlsh) {
		this.yxlsh = yxlsh;
	}

	public void setYxyhdm(String yxyhdm) {
		this.yxyhdm = yxyhdm;
	}

	public void setYxyhmc(String yxyhmc) {
		this.yxyhmc = yxyhmc;
	}

	public String getYxlxfs() {
		return yxlxfs;
	}

	public void setYxlxfs(String yxlxfs) {
		this.yxlxfs = yxlxfs;
	}

	public void setYxsbsj(String yxsbsj) {
		this.yxsbsj = yxsbsj;
	}

	public String getYxzdydh() {
		return yxzdydh;
	}

	public void setYxzdydh(String yxzdydh) {
		this.yxzdydh = yxzdydh;
	}

	public void setYxmark(String yxmark) {
		this.yxmark = yxmark;
	}

	public void setYxjlzt(String yxjlzt) {
		this.yxjlzt = yxjlzt;
	}

	public void setYxwtrq(String yxwtrq) {
		this.yxwtrq = yxwtrq;
	}

	public void setYxbybz(String yxbybz) {
		this.yxbybz = yxbybz;
	}

	public String getYxzqmc() {
		return yxzqmc;
	}

	public void setYxzqmc(String yxzqmc) {
		this.yxzqmc = yxzqmc;
	}

	public void setYxgddm(String yxgddm) {
		this.yxgddm = yxgddm;
	}

	public void setYxjysdm(String yxjysdm) {
		this.yxjysdm = yxjysdm;
	}
}
