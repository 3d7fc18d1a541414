/*
 * Holds one set of customer contact and account fields in static strings, so there is a single
 * shared record per process that any code can set or read directly. getInfo() joins every field
 * into one line in declaration order, each written as its name, a colon and its value, followed by
 * a comma.
 */
package common;

/**
 * 联系方式
 */
public class ContactInfo {
	public static String khh; 
	public static String khxm;
	public static String zjzh; 
	public static String zjxm; 
	public static String khrq; 
	public static String pybm; 
	public static String xmqc; 
	public static String sfzh; 
	public static String dhhm; 
	public static String sjhm; 
	public static String yzbm; 
	public static String txdz; 
	public static String email; 
	public static String bp; 
	public static String khlb; 
	public static String yybdm; 
	public static String jjrdm; 
	public static String lxfs; 
	public static String lxpl; 
	public static String bzxx; 	
	public static String gddm0; 	
	public static String gddm1;
	public static String gddm2;
	public static String gddm3;
	public static String gddm4;
	public static String gddm5;
	
	/**
	 * Unset fields come out as the text null, because StringBuilder appends a null String that
	 * way. The last pair also ends with a comma. With only khh set to 1001, the result starts
	 * "khh:1001,khxm:null," and ends "gddm5:null,".
	 */
	public static String getInfo(){
		StringBuilder str = new StringBuilder();
		str.append("khh:").append(khh).append(",");
		str.append("khxm:").append(khxm).append(",");
		str.append("zjzh:").append(zjzh).append(",");
		str.append("zjxm:").append(zjxm).append(",");
		str.append("khrq:").append(khrq).append(",");
		str.append("pybm:").append(pybm).append(",");
		str.append("xmqc:").append(xmqc).append(",");
		str.append("sfzh:").append(sfzh).append(",");
		str.append("dhhm:").append(dhhm).append(",");
		str.append("sjhm:").append(sjhm).append(",");
		str.append("yzbm:").append(yzbm).append(",");
		str.append("txdz:").append(txdz).append(",");
		str.append("email:").append(email).append(",");
		str.append("bp:").append(bp).append(",");
		str.append("khlb:").append(khlb).append(",");
		str.append("yybdm:").append(yybdm).append(",");
		str.append("jjrdm:").append(jjrdm).append(",");
		str.append("lxfs:").append(lxfs).append(",");
		str.append("lxpl:").append(lxpl).append(",");
		str.append("bzxx:").append(bzxx).append(",");
		str.append("gddm0:").append(gddm0).append(",");
		str.append("gddm1:").append(gddm1).append(",");
		str.append("gddm2:").append(gddm2).append(",");
		str.append("gddm3:").append(gddm3).append(",");
		str.append("gddm4:").append(gddm4).append(",");
		str.append("gddm5:").append(gddm5).append(",");
		return str.toString();
	}
}
