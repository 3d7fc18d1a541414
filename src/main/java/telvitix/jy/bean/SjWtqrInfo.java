package telvitix.jy.bean;

/**
 * 市价委托确认应答 (JYResponse.sj_wtqr)
 */
public class SjWtqrInfo {
	private String sHTXH;// 合同序号
	private String sKYZJ;// 可用资金
	private String sKYGF;// 可用股份
	private String sXX;// 提示信息

	public void setsHTXH(String sHTXH) {
		this.sHTXH = sHTXH;
	}

	public void setsKYZJ(String sKYZJ) {
		this.sKYZJ = sKYZJ;
	}

	public void setsKYGF(String sKYGF) {
		this.sKYGF = sKYGF;
	}

	public String getsXX() {
		return sXX;
	}

	public void setsXX(String sXX) {
		this.sXX = sXX;
	}
}
