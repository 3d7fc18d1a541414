/*
 * Decodes the received bytes of a trade request (reqInfo.revData) into bean objects, with one
 * static method per reply layout. Each method wraps the bytes in a Response and calls its
 * getShort, getInt and string readers in a fixed sequence, so the order of the setter calls is the
 * wire layout. Moving or dropping one read shifts every field after it. The methods share no state
 * between calls. yxhqcx is the only one that also tells the user about an empty result, through
 * the passed KFMinister.
 */
package telvitix.jy;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mf.KFMinister;

import network.RequestInfo;
import network.Response;

import telvitix.jy.bean.Kmgscx2Info;
import telvitix.jy.bean.KmgscxInfo;
import telvitix.jy.bean.SjKmgscxInfo;
import telvitix.jy.bean.SjWtqrInfo;
import telvitix.jy.bean.WtqrInfo;
import telvitix.jy.bean.YxhqcxInfo;

public class JYResponse {

	/**
	 * Reads one record in this order: two shorts, a code read with length 9, a name read with
	 * length 26, five single ints, then five Bjg/Bss pairs and five Sjg/Sss pairs (25 ints in
	 * all), and finally three strings and one unicode string.
	 */
	public static KmgscxInfo kmgscx(RequestInfo reqInfo, int version) {
		KmgscxInfo info = new KmgscxInfo();
		Response r = new Response(reqInfo.revData);
		info.setwMarketID(r.getShort());
		info.setwType(r.getShort());
		info.setPszCode(r.getString(9));
		info.setPszName(r.getUnicodeString(26));
		info.setnZrsp(r.getInt());
		info.setnJrkp(r.getInt());
		info.setnZgcj(r.getInt());
		info.setnZdcj(r.getInt());
		info.setnZjcj(r.getInt());
		info.setnBjg1(r.getInt());
		info.setnBss1(r.getInt());
		info.setnBjg2(r.getInt());
		info.setnBss2(r.getInt());
		info.setnBjg3(r.getInt());
		info.setnBss3(r.getInt());
		info.setnBjg4(r.getInt());
		info.setnBss4(r.getInt());
		info.setnBjg5(r.getInt());
		info.setnBss5(r.getInt());
		info.setnSjg1(r.getInt());
		info.setnSss1(r.getInt());
		info.setnSjg2(r.getInt());
		info.setnSss2(r.getInt());
		info.setnSjg3(r.getInt());
		info.setnSss3(r.getInt());
		info.setnSjg4(r.getInt());
		info.setnSss4(r.getInt());
		info.setnSjg5(r.getInt());
		info.setnSss5(r.getInt());
		// Here the trailing strings come after all 25 ints; sj_kmgscx reads the same four strings
		// at the front of its payload instead.
		info.setsKMSL(r.getString());
		info.setsZJKYS(r.getString());
		info.setsGFKYS(r.getString());
		info.setWtdw(r.getUnicodeString());
		return info;
	}
	
	/**
	 * Fills the same fields as kmgscx but from a different layout: the three strings and the
	 * unicode Wtdw come first, followed by the shorts, code, name and 25 ints.
	 */
	public static SjKmgscxInfo sj_kmgscx(RequestInfo reqInfo) {
		SjKmgscxInfo info = new SjKmgscxInfo();
		Response r = new Response(reqInfo.revData);
		info.setsKMSL(r.getString());
		info.setsZJKYS(r.getString());
		info.setsGFKYS(r.getString());
		info.setWtdw(r.getUnicodeString());
		Log.d("Trade", String.format("解析委托单位：[%s]", info.getWtdw()));
		info.setwMarketID(r.getShort());
		info.setwType(r.getShort());
		info.setPszCode(r.getString(9));
		info.setPszName(r.getUnicodeString(26));
		info.setnZrsp(r.getInt());
		info.setnJrkp(r.getInt());
		info.setnZgcj(r.getInt());
		info.setnZdcj(r.getInt());
		info.setnZjcj(r.getInt());
		info.setnBjg1(r.getInt());
		info.setnBss1(r.getInt());
		info.setnBjg2(r.getInt());
		info.setnBss2(r.getInt());
		info.setnBjg3(r.getInt());
		info.setnBss3(r.getInt());
		info.setnBjg4(r.getInt());
		info.setnBss4(r.getInt());
		info.setnBjg5(r.getInt());
		info.setnBss5(r.getInt());
		info.setnSjg1(r.getInt());
		info.setnSss1(r.getInt());
		info.setnSjg2(r.getInt());
		info.setnSss2(r.getInt());
		info.setnSjg3(r.getInt());
		info.setnSss3(r.getInt());
		info.setnSjg4(r.getInt());
		info.setnSss4(r.getInt());
		info.setnSjg5(r.getInt());
		info.setnSss5(r.getInt());
		return info;
	}
	
	/**
	 * Parses a counted list of records into one Kmgscx2Info of parallel arrays. Each record
	 * repeats the kmgscx layout and adds two ints and a string at the end. Returns null when the
	 * count is 0, so callers must check for null.
	 */
	public static Kmgscx2Info kmgscxNew(RequestInfo reqInfo, int version) {
		Kmgscx2Info info = null;
		Response r = new Response(reqInfo.revData);
		int count = r.getShort();
		Log.d("Trade", String.format("新交易解析,数据集数：%s", count));
		// A negative count also passes this check: info comes back carrying that count, and every
		// array stays null because the loop body never runs.
		if (count != 0) {
			info = new Kmgscx2Info();
			// setCount must run before any indexed setter, because Kmgscx2Info sizes each array
			// from count on its first write. With a count of 2, the first setwMarketID call
			// allocates short[2] and fills index 0, and the second pass fills index 1.
			info.setCount(count);

			for (int i = 0; i < count; i++) {
				info.setwMarketID(r.getShort(), i);
				Log.d("Trade", String.format("新交易解析,第 %s 条,交易所代码：%s", i,
						info.getwMarketID()[i]));
				info.setwType(r.getShort(), i);
				info.setPszCode(r.getString(9), i);
				info.setPszName(r.getUnicodeString(26), i);
				info.setnZrsp(r.getInt(), i);
				info.setnJrkp(r.getInt(), i);
				info.setnZgcj(r.getInt(), i);
				info.setnZdcj(r.getInt(), i);
				info.setnZjcj(r.getInt(), i);
				info.setnBjg1(r.getInt(), i);
				info.setnBss1(r.getInt(), i);
				info.setnBjg2(r.getInt(), i);
				info.setnBss2(r.getInt(), i);
				info.setnBjg3(r.getInt(), i);
				info.setnBss3(r.getInt(), i);
				info.setnBjg4(r.getInt(), i);
				info.setnBss4(r.getInt(), i);
				info.setnBjg5(r.getInt(), i);
				info.setnBss5(r.getInt(), i);
				info.setnSjg1(r.getInt(), i);
				info.setnSss1(r.getInt(), i);
				info.setnSjg2(r.getInt(), i);
				info.setnSss2(r.getInt(), i);
				info.setnSjg3(r.getInt(), i);
				info.setnSss3(r.getInt(), i);
				info.setnSjg4(r.getInt(), i);
				info.setnSss4(r.getInt(), i);
				info.setnSjg5(r.getInt(), i);
				info.setnSss5(r.getInt(), i);
				info.setsKMSL(r.getString(), i);
				info.setsZJKYS(r.getString(), i);
				info.setsGFKYS(r.getString(), i);
				info.setWtdw(r.getUnicodeString(), i);
				Log.d("Trade", String.format("新交易解析,第 %s 条,委托单位：%s", i,
						info.getWtdw()[i]));
				// These three reads follow the unicode Wtdw string and belong only to this counted
				// layout, not to kmgscx.
				info.setZtjg(r.getInt(), i);
				info.setDtjg(r.getInt(), i);
				info.setGddm(r.getString(), i);
				Log.d("Trade", String.format("新交易解析,第 %s 条,股东代码：%s", i,
						info.getGddm()[i]));
			}
		}
		return info;
	}

	/**
	 * Reads three strings and then one unicode string.
	 */
	public static WtqrInfo wtqr(RequestInfo reqInfo) {
		WtqrInfo info = new WtqrInfo();
		Response r = new Response(reqInfo.revData);
		info.setsHTXH(r.getString());
		info.setsKYZJ(r.getString());
		info.setsKYGF(r.getString());
		info.setsXX(r.getUnicodeString());
		return info;
	}
	
	/**
	 * Reads the same byte layout as wtqr but stores it into SjWtqrInfo.
	 */
	public static SjWtqrInfo sj_wtqr(RequestInfo reqInfo) {
		SjWtqrInfo info = new SjWtqrInfo();
		Response r = new Response(reqInfo.revData);
		info.setsHTXH(r.getString());
		info.setsKYZJ(r.getString());
		info.setsKYGF(r.getString());
		info.setsXX(r.getUnicodeString());
		return info;
	}

	/**
	 * Parses a counted list into YxhqcxInfo objects, reading 20 fields per record, of which six
	 * are unicode strings. The result is a list, never null.
	 */
	public static List<YxhqcxInfo> yxhqcx(KFMinister mm, RequestInfo reqInfo) {
		List<YxhqcxInfo> infos = new ArrayList<YxhqcxInfo>();
		Response r = new Response(reqInfo.revData);
		int sl = r.getShort();

		// A count of zero or below shows a message through mm and then falls through; the loop
		// runs no times, so an empty list is returned.
		if (sl <= 0) {
			mm.showMessage("无满足条件数据...");
		}
		for (int i = 0; i < sl; i++) {
			YxhqcxInfo yxhqcxInfo = new YxhqcxInfo();
			yxhqcxInfo.setYxsbxh(r.getString());
			yxhqcxInfo.setYxzqdm(r.getString());
			yxhqcxInfo.setYxsbsl(r.getString());
			yxhqcxInfo.setYxsbjg(r.getString());
			yxhqcxInfo.setYxmmlb(r.getString());
			yxhqcxInfo.setYxmmlbsm(r.getUnicodeString());
			// The log call sits between reads but takes nothing from r, so it does not change the
			// layout.
			Log.d("Trade.Sanban",
					String.format("Response，index:[%s],yxmmlb:[%s],yxmmlbsm:[%s]",
							i, yxhqcxInfo.getYxmmlb(),
							yxhqcxInfo.getYxmmlbsm()));
			yxhqcxInfo.setYxxwdm(r.getString());
			yxhqcxInfo.setYxlsh(r.getString());
			yxhqcxInfo.setYxyhdm(r.getString());
			yxhqcxInfo.setYxyhmc(r.getUnicodeString());
			yxhqcxInfo.setYxlxfs(r.getString());
			yxhqcxInfo.setYxsbsj(r.getString());
			yxhqcxInfo.setYxzdydh(r.getString());
			yxhqcxInfo.setYxmark(r.getUnicodeString());
			yxhqcxInfo.setYxjlzt(r.getUnicodeString());
			yxhqcxInfo.setYxwtrq(r.getString());
			yxhqcxInfo.setYxbybz(r.getUnicodeString());
			yxhqcxInfo.setYxzqmc(r.getUnicodeString());
			yxhqcxInfo.setYxgddm(r.getString());
			yxhqcxInfo.setYxjysdm(r.getString());
			infos.add(yxhqcxInfo);
		}
		return infos;
	}

}
