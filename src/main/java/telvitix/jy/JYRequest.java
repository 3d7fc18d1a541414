/*
 * Builds and sends trade requests through the static Request helper, with one static method per
 * query or order. Every method follows the same sequence: requestRegister with the KFMinister and
 * 8, then a fixed series of addString calls whose order is the field order of the request, then
 * optional setCmd and setRequestID calls, then packDES with 2 and the numeric request code, and
 * finally startNetWork. Request is driven only through static calls with no handle passed between
 * them, so each method relies on these calls running in this exact order, one request at a time.
 * Two methods also log their inputs under the "Trade" tag.
 */
package telvitix.jy;

import android.util.Log;

import mf.KFMinister;

import network.Request;

import util.StringUtils;

public class JYRequest {

    // 可买股数查询
    public static void kmgscx(KFMinister mm, String sMMLB,
            String sJYSDM, String sGDDM, String sZJZH, String sJYMM,
            String sZQDM, String sWTJG, String sYYBDM, String khh, int cmd) {

        // The log line leaves out sZJZH, sJYMM and sWTJG even though all three are added to the
        // request below; %S prints cmd as its decimal text.
        Log.i("Trade", String.format(
                "可买股数查询:MMLB:[%s],JYSDM:[%s],GDDM:[%s],ZQDM:[%s],YYBDM:[%s],KHH:[%s],CMD:[%S]",
                sMMLB, sJYSDM, sGDDM, sZQDM, sYYBDM, khh, cmd));

        Request.requestRegister(mm, 8);
        Request.addString(sMMLB, false);
        Request.addString(sJYSDM, false);
        Request.addString(sGDDM, false);
        Request.addString(sZJZH, false);
        Request.addString(sJYMM, false);
        Request.addString(sZQDM, false);
        Request.addString(sWTJG, false);
        Request.addString(sYYBDM, false);
        Request.addString(khh, false);

        // A cmd of 0 skips setCmd entirely; any other value, negatives included, is passed on.
        if (cmd != 0)
            Request.setCmd(cmd);

        // The request id and the second packDES argument carry the same code, and they are kept
        // equal in every method that calls both.
        Request.setRequestID(2910);
        Request.packDES((short) 2,
                (short) 2910);
        Request.startNetWork();
    }

    /**
     * Sends eight fields in its own order under code 7972, and adds mmlb as a ninth field only
     * when cmd is 2 or more.
     */
    public static void sj_kmgscx(KFMinister mm, String jysdm,
            String gddm, String zjzh, String zqdm, String wtlx,
            String sYYBDM, String sKHH, String sJYMM, String mmlb, int cmd) {
        Request.requestRegister(mm, 8);
        Request.addString(jysdm, false);
        Request.addString(gddm, false);
        Request.addString(zjzh, false);
        Request.addString(zqdm, false);
        Request.addString(wtlx, false);
        Request.addString(sYYBDM, false);
        Request.addString(sKHH, false);
        Request.addString(sJYMM, false);
        // cmd controls the field count: cmd 0 sends 8 fields and no setCmd, cmd 1 sends 8 fields
        // with setCmd(1), and cmd 3 sends 9 fields ending in mmlb with setCmd(3).
        if (cmd >= 2)
            Request.addString(mmlb, false);
        if (cmd != 0)
            Request.setCmd(cmd);

        Request.setRequestID(7972);
        Request.packDES((short) 2,
                (short) 7972);
        Request.startNetWork();
    }

    // 新可买股数查询
    public static void kmgscxNew(KFMinister mm,
            String jysdm, String gddm, String zjzh, String zqdm, String wtlx,
            String sYYBDM, String sKHH, String sJYMM, final String mmlb, boolean isXianjia, final String price, int cmd) {

        Log.i("Trade", String.format(
                "新可买股数查询:MMLB:[%s],JYSDM:[%s],GDDM:[%s],ZQDM:[%s],YYBDM:[%s],KHH:[%s],是否限价委托：%s,委托类型:%s,价格:%s,CMD:[%S]",
                mmlb, jysdm, gddm, zqdm, sYYBDM, sKHH, isXianjia, wtlx, price, cmd));

        Request.requestRegister(mm, 8);
        Request.addString(jysdm, false);
        Request.addString(gddm, false);
        Request.addString(zjzh, false);
        Request.addString(zqdm, false);
        Request.addString(wtlx, false);
        Request.addString(sYYBDM, false);
        Request.addString(sKHH, false);
        Request.addString(sJYMM, false);
        Request.addString(mmlb, false);
        // true maps to "0" and false to "1"; this request always carries 11 fields, whatever the
        // flag.
        Request.addString(isXianjia ? "0" : "1", false);
        Request.addString(price, false);

        if (cmd != 0)
            Request.setCmd(cmd);

        Request.setRequestID(2911);
        Request.packDES((short) 2,
                (short) 2911);
        Request.startNetWork();
    }

    public static void wtqr(KFMinister mm, String sJYSDM,
            String sGDDM, String sJYMM, String sMMLB, String sZQDM,
            String sWTGS, String sWTJG, String sBZXX, String sWLDZ,
            String sYYBDM, String khh,  String sDSJYXW, String sYDH) {
        Request.requestRegister(mm, 8);
        Request.addString(sJYSDM, false);
        Request.addString(sGDDM, false);
        Request.addString(sJYMM, false); // 交易密码
        Request.addString(sMMLB, false); // 买卖类别
        Request.addString(sZQDM, false); // 证券代码
        Request.addString(sWTGS, false); // 委托股数
        Request.addString(sWTJG, false); // 委托价格
        Request.addString(sBZXX, false); // 备注信息
        Request.addString(sWLDZ, false); // 物理地址
        Request.addString(sYYBDM, false); // 营业部代码
        Request.addString(khh, false); // 客户号

        // Only when StringUtils.isEmpty reports sDSJYXW as non-empty does the request get
        // setCmd(1) and two extra fields, giving 13 fields instead of 11; sYDH is sent only in
        // that case.
        if(!StringUtils.isEmpty(sDSJYXW)) {
            Request.setCmd(1);
            Request.addString(sDSJYXW, false);
            Request.addString(sYDH, false);
        }

        // Unlike the query methods, no setRequestID call comes before packing here; only the
        // packDES code 3900 names the request.
        Request.packDES((short) 2, (short) 3900);
        Request.startNetWork();
    }

    public static void sj_wtqr(KFMinister mm, String jysdm,
            String gddm, String jymm,  String mmlb, String zqdm,
            String wtjg, String wtgs, String wtlx, String bzxx, String wldz,
            String sYYBDM, String sKHH) {
        Request.requestRegister(mm, 8);
        Request.addString(jysdm, false);
        Request.addString(gddm, false);
        Request.addString(jymm, false); // 交易密码
        Request.addString(mmlb, false); // 买卖类别
        Request.addString(zqdm, false); // 证券代码
        // Price comes before quantity here, the reverse of wtqr, which adds sWTGS before sWTJG, so
        // arguments must be matched to each method's own parameter order.
        Request.addString(wtjg, false); // 委托价格
        Request.addString(wtgs, false); // 委托股数
        Request.addString(wtlx, false); // 委托类型
        // The only field in this file that is added with true as the second argument.
        Request.addString(bzxx, true); // 备注信息
        Request.addString(wldz, false); // 物理地址
        Request.addString(sYYBDM, false); // 营业部代码
        Request.addString(sKHH, false); // 客户号

        Request.packDES((short) 2, (short) 7971);
        Request.startNetWork();
    }

    public static void yxhqcx(KFMinister mm, String khbslx,
            String khbs, String zqdm) {
        // Three fields, no cmd and no request id; the code 4400 is given only to packDES.
        Request.requestRegister(mm, 8);
        Request.addString(khbslx, false);
        Request.addString(khbs, false);
        Request.addString(zqdm, false); // 证券代码
        Request.packDES((short) 2, (short) 4400);
        Request.startNetWork();
    }

    //「3912」 资产负债查询
    public static void zcfzcx(KFMinister mm, String sKHBSLX, String sKHBS,
                                           String sJYMM, String sYYBDM, String sKHH, String sBZ) {
        Request.requestRegister(mm, 8);
        // Here the request id is set right after requestRegister, before any field is added,
        // whereas the query methods above set it after their fields.
        Request.setRequestID(3912);
        Request.addString(sKHBSLX, false); // 客户标识类型
        Request.addString(sKHBS, false); // 客户标识
        Request.addString(sJYMM, false); // 交易密码
        Request.addString(sYYBDM, false); // 营业部代码
        Request.addString(sKHH, false); // 客户号
        Request.addString(sBZ, false); // 币种
        Request.packDES((short) 2, (short) 3912);
        Request.startNetWork();
    }

    public static void zjhk(KFMinister mm, String sKHBSLX, String sKHBS, String sJYMM,
                                  String sYYBDM, String sKHH, String sHTXH, String sBZ,
                                  String sHKJE, String sBZXX, String sWLDZ) {
        Request.requestRegister(mm, 8);
        Request.setRequestID(3904);
        Request.addString(sKHBSLX, false); // 客户标识类型
        Request.addString(sKHBS, false); // 客户标识
        Request.addString(sJYMM, false); // 交易密码
        Request.addString(sYYBDM, false); // 营业部代码
        Request.addString(sKHH, false); // 客户号
        Request.addString(sHTXH, false); // 合同序号
        Request.addString(sBZ, false); // 币种
        Request.addString(sHKJE, false); // 还款金额
        Request.addString(sBZXX, false); // 备注信息
        Request.addString(sWLDZ, false); // 物理地址
        // Ten fields ending in sWLDZ, packed under 3904, the same code that was passed to
        // setRequestID.
        Request.packDES((short) 2, (short) 3904);
        Request.startNetWork();
    }

    public static void tpxd(KFMinister mm, String sKHBSLX, String sKHBS,
                                         String sJYMM, String sYYBDM, String sKHH,
                                         String sJYSDM, String sGDDM, String sDLRDM,
                                         String sTPDM, String sYADM,
                                         String sYALX, String sTPJG, String sCZGX,
                                         String sWLDZ) {
        Request.requestRegister(mm, 8);
        Request.setRequestID(3905);
        Request.addString(sKHBSLX, false); // 客户标识类型
        Request.addString(sKHBS, false); // 客户标识
        Request.addString(sJYMM, false); // 交易密码
        Request.addString(sYYBDM, false); // 营业部代码
        Request.addString(sKHH, false); // 客户号
        Request.addString(sJYSDM, false); // 交易所代码
        Request.addString(sGDDM, false); // 股东代码
        // The fields from sDLRDM to sCZGX carry no inline notes; they are added in parameter
        // order, so the call's argument order fixes their positions.
        Request.addString(sDLRDM, false);
        Request.addString(sTPDM, false);
        Request.addString(sYADM, false);
        Request.addString(sYALX, false);
        Request.addString(sTPJG, false);
        Request.addString(sCZGX, false);
        Request.addString(sWLDZ, false); // 物理地址
        // Fourteen fields in total, packed under 3905 to match setRequestID.
        Request.packDES((short) 2, (short) 3905);
        Request.startNetWork();
    }
}
