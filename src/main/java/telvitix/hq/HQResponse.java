/*
 * Decodes a quote reply into ZxInfos: a short record count, then that many fixed-order records.
 * Each record is read field by field: market, type, a 9-byte code, a 26-wide name, a run of ints,
 * a suspended byte, then extras that depend on reqInfo.cmdVersion. Each read advances the same
 * Response, so a field added or dropped on either side shifts every later value in the record and
 * in all records after it.
 */
package telvitix.hq;

import network.RequestInfo;
import network.Response;

import telvitix.hq.bean.ZxInfo;
import telvitix.hq.bean.ZxInfos;

public class HQResponse {
	public static ZxInfos parseZxResponse(RequestInfo reqInfo) {
		ZxInfos zxInfos = new ZxInfos();
		int cmdVersion = reqInfo.cmdVersion;
		Response response = new Response(reqInfo.revData);
		// A count of zero or less skips the loop and returns an empty ZxInfos, not null.
		int nCount = response.getShort();
		ZxInfo zxInfo;
		for(int i=0;i<nCount;i++){
			zxInfo = new ZxInfo();
			zxInfo.setMarketID(response.getShort());
			zxInfo.setType(response.getShort());
			// A fixed width of 9 matches the 9-byte code buffer HQRequest sends.
			zxInfo.setCode(response.getString(9));
			zxInfo.setName(response.getUnicodeString(26));
			zxInfo.setZrsp(response.getInt());
			zxInfo.setZhsj(response.getInt());
			zxInfo.setJrkp(response.getInt());
			zxInfo.setZgcj(response.getInt());
			zxInfo.setZdcj(response.getInt());
			zxInfo.setZjcj(response.getInt());
			zxInfo.setCjss(response.getInt());
			zxInfo.setCjje(response.getInt());
			zxInfo.setCcl(response.getInt());
			zxInfo.setHsj(response.getInt());
			zxInfo.setLimUp(response.getInt());
			zxInfo.setLimDown(response.getInt());
			zxInfo.setBjg1(response.getInt());
			zxInfo.setBss1(response.getInt());
			zxInfo.setBjg2(response.getInt());
			zxInfo.setBss2(response.getInt());
			zxInfo.setBjg3(response.getInt());
			zxInfo.setBss3(response.getInt());
			zxInfo.setBjg4(response.getInt());
			zxInfo.setBss4(response.getInt());
			zxInfo.setBjg5(response.getInt());
			zxInfo.setBss5(response.getInt());
			zxInfo.setSjg1(response.getInt());
			zxInfo.setSss1(response.getInt());
			zxInfo.setSjg2(response.getInt());
			zxInfo.setSss2(response.getInt());
			zxInfo.setSjg3(response.getInt());
			zxInfo.setSss3(response.getInt());
			zxInfo.setSjg4(response.getInt());
			zxInfo.setSss4(response.getInt());
			zxInfo.setSjg5(response.getInt());
			zxInfo.setSss5(response.getInt());
			zxInfo.setZd(response.getInt());
			zxInfo.setZdf(response.getInt());
			zxInfo.setZl(response.getInt());
			zxInfo.setWb(response.getInt());
			zxInfo.setLb(response.getInt());
			zxInfo.setMin5(response.getInt());
			zxInfo.setCjjj(response.getInt());
			zxInfo.setSuspended(response.getByte());
			// Version 1 adds two ints and version 2 one string. Any other version ends the record
			// at the suspended byte, so the version must match the reply or the next record is
			// misread.
			if (cmdVersion == 1) {
				zxInfo.setHsl(response.getInt());
				zxInfo.setSyl(response.getInt());
			} else if (cmdVersion == 2) {
				zxInfo.setLinkFlag(response.getString());
			}
			zxInfos.addInfo(zxInfo);
		}
		return zxInfos;
	}

}
