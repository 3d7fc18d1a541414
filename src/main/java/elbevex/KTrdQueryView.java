/*
 * Shows trading query screens for the normal account and the credit account (信用账户, using
 * Sys.xyzjAccount, xyzjPassword and xykhAccount). modeID, read from the task, picks the grid
 * titles, the credentials and the first request that action sends. Each request is built field by
 * field through Request and sent with a request number. onHandleData hands the reply to a handle*
 * parser chosen by modeID. The parser reads a two-byte row count, walks every reply column of
 * every row with one shared cursor, fills a column-major grid, picks row colours and calls
 * setGridData. onHandleEvent turns dialog, paging and menu events into new requests or navigation.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import common.Req;
import common.RzrqModeId;

import mf.KFMinister;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KFloat;
import util.KUtils;
import util.StringUtils;

/**
 * Extends KStkListView. The paging and selection fields used here (indexID, pageSize,
 * currentPageIndex, lastPageIndex, upPageCount, selectIndex, gridData, keyIndex) are not declared
 * in this class, so they come from that superclass or above, as do setGridData, setKeyIndex and
 * getKey.
 */
public class KTrdQueryView extends KStkListView {

    /**
     * Each title array is read together with the index array after it: title i heads the grid
     * column that shows reply column indexes[i]. For fund flow, 发生金额 sits at position 3 and pairs
     * with reply column 11, the same column handleRunningFund reads for the row colour. Changing
     * one array without the other puts headings over the wrong data.
     */
    public static final String[] rzrqZjlsTitles = new String[]{"成交日期", "业务名称",
            "货币币种", "发生金额", "剩余金额", "成交价格", "成交数量", "股东代码", "证券代码"};
    public static final int[] rzrqZjlsIndexs = new int[]{0, 3, 6, 11, 13, 15, 14,
            9, 17};
    public static final String[] rzrqGfcxTitles = new String[]{"证券名称", "证券数量",
            "库存数量", "可用数量", "参考成本价", "当前价格", "最新市值", "参考浮动盈亏", "盈亏比例(%)", "担保品折算率",
            "股东代码", "证券代码", "交易所名称"};
    /**
     * Reply column 16 (参考浮动盈亏, position 7) is the column handleRZRQ_GFCX reads for the row colour.
     * Reply column 4 (证券代码, position 11) becomes the key column. Both credit position parsers also
     * size their layout from this array's 13 entries.
     */
    public static final int[] rzrqGfcxIndexs = new int[]{5, 6, 17, 7, 13, 15,
            14, 16, 18, 19, 2, 4, 1};
    public static final String[] rzrqDbpcxTitles = new String[]{"证券名称",
            "担保品折算率", "证券代码", "交易所名称"};
    /**
     * handleDBPZJCX reads five reply columns and keeps four of them. Reply column 2 has no
     * position here, so it is parsed to move the cursor and then dropped.
     */
    public static final int[] rzrqDbpcxIndexs = new int[]{1, 4, 0, 3};
    public static final String[] rzrqRqqycxTitles = new String[]{"证券名称", "融资保证金比例",
            "融券保证金比例", "标的类型", "证券代码", "交易所名称"};
    /**
     * Holds the same values as rzrqBdcxIndexs below. handleBDZQCX builds the same grid whichever
     * of the two it uses. Reply columns 2, 4 and 7 of its eight are parsed but not shown.
     */
    public static final int[] rzrqRqqycxIndexs = new int[]{1, 6, 7, 5, 0, 3};
    public static final String[] rzrqBdcxTitles = new String[]{"证券名称", "融资保证金比例",
            "融券保证金比例", "标的类型", "证券代码", "交易所名称"};
    public static final int[] rzrqBdcxIndexs = new int[]{1, 6, 7, 5, 0, 3};
    public static final String[] rzrqTpjgcxTitles = new String[]{"交易日期",
            "发生日期", "发生时间", "客户号", "客户名称", "营业部代码", "资金账号", "股东代码",
            "投票代码", "投票名称", "关联证券代码", "关联证券名称", "投票结果"};
    /**
     * handleTPJGCX walks 20 reply columns, and only the 13 listed here reach the grid. For
     * example, 投票结果 comes from reply column 17 and 关联证券名称 from column 13.
     */
    public static final int[] rzrqTpjgcxIndexs = new int[]{0, 1, 2, 3, 4, 5, 6,
            7, 10, 11, 12, 13, 17};
    protected int EVENT_REVOKE_ALL;
    /**
     * Paging cursors taken from the paging field of the first and last row of the current page.
     * Which row feeds which field depends on whether the last page move went forward or back; see
     * handleCDCX. resetPageInfo sets both to an empty string.
     */
    protected String lastPostStrs;
    protected String nextPostStrs;
    /**
     * Date range from the date dialog, read from the Bundle keys date_begin and date_end in
     * onHandleEvent. Every history, flow, allotment, liability and statistics request puts these
     * values into its body, so the dialog must report back before any of those requests is sent.
     */
    protected String beginDate;
    protected String endDate;
    /**
     * Row index saved when the cancel confirmation opens. onSubmit reads this saved index rather
     * than selectIndex, so it cancels the row the dialog described.
     */
    protected int currSelectIndex;
    protected String[] listIDs;
    /**
     * Exchange code for each row of the order list, filled by handleCDCX from reply column 2 and
     * read by onSubmit at currSelectIndex. The position parsers declare local arrays with the same
     * name and leave this field unchanged.
     */
    protected String[] gfjysdm;// 交易所代码
    protected int currentPageCount;
    /**
     * Every field of every bill row from handleBILLCX, indexed [reply column][row]. Event 12 in
     * onHandleEvent and rzrqTpjgtjConnect read columns 0, 2, 4, 6, 7, 8 and 12 at selectIndex. A
     * bill query must therefore have returned rows first, and selectIndex must point into that
     * page.
     */
    protected String[][] rzrqYacxDatas;
    /**
     * Titles of the grid that action set up. clearScreen builds an empty grid of the same width
     * from it and returns without doing anything while it is null or empty.
     */
    protected String[] gTitle = null;
    /**
     * Title/index pairs loaded from resources by name through getStringArray and getIntArray when
     * the instance is created. The parsers size their grids from the title or index length and
     * place values through the index array. Each resource pair therefore has to keep the same
     * order and length.
     */
    public String[] rzrqHistoryWtTitles = getStringArray("rzrq_hisWTTitles");
    public int[] rzrqHistoryWtIndexs = getIntArray("rzrq_hisWTIndexs");
    public String[] rzrqWtTitles = getStringArray("rzrq_drwtTitles");
    public int[] rzrqWtIndexs = getIntArray("rzrq_drwtIndexs");
    public String[] rzrqCjTitles = getStringArray("rzrq_drcjTitles");
    public int[] rzrqCjIndexs = getIntArray("rzrq_drcjIndexs");
    public String[] rzrqHistoryCjTitles = getStringArray("rzrq_lscjTitles");
    public int[] rzrqHistoryCjIndexs = getIntArray("rzrq_lscjIndexs");
    public String[] rzrqWtcdTitles = getStringArray("rzrq_WtcdTitles");
    public int[] rzrqWtcdIndexs = getIntArray("rzrq_WtcdIndexs");
    public String[] rzrqRqfzcxTitles = getStringArray("rzrq_RqfzcxTitles");
    public int[] rzrqRqfzcxIndexs = getIntArray("rzrq_RqfzcxIndexs");
    public final String[] rzrqHycxTitles = getStringArray("rzrq_hycxTitles");
    public final int[] rzrqHycxIndexs = getIntArray("rzrq_hycxIndexs");
    // 投票结果统计
    final String[] rzrqTpjgtjTitle = new String[]{"节点编号", "投票代码", "议案代码",
            "议案类型", "客户持仓", "投票客户数量", "参与投票客户数", "持有正股客户数", "总选举数", "投票比例"};
    /**
     * handleTPJGTJ reads 13 reply columns per row. Columns 1, 11 and 12 are not in this list, so
     * they are parsed and then skipped.
     */
    final int[] rzrqTpjgtjIndexs = new int[]{0, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    public final String[] rzrqBillTitles = new String[]{"议案代码", "议案类型"};
    /**
     * Only reply columns 6 and 8 appear in the bill grid. The whole row stays in rzrqYacxDatas,
     * and event 12 reads columns 6 and 8 again as the code and typeName sent to the vote page.
     */
    public final int[] rzrqBillIndexs = new int[]{6, 8};
    public final String[] rzrqZcfzcxTitle = new String[]{"资金账号", "币种", "总资产",
            "资金余额", "可用资金", "总负债", "融资负债", "融券负债", "融资信用额度", "融券信用额度", "可融资额度",
            "可融券额度", "维持担保比例"};
    /**
     * Reply column 0 sits at position 1, under 币种. handleZCFZCX rewrites its values 0, 1 and 2 to
     * currency names. The parser reads 21 reply columns and shows 13 of them.
     */
    public final int[] rzrqZcfzcxIndexs = new int[]{1, 0, 4, 7, 8, 5, 11, 13,
            14, 17, 15, 18, 3};
    /**
     * Normal-account title/index pairs, used for modes 0–8 and loaded from resources the same way
     * as the credit pairs above.
     */
    public String[] wtCancelTitle = getStringArray("trade_cancelTitles");
    public int[] wtCancelIndexs = getIntArray("trade_cancelIndexs");
    public String[] historyWT = getStringArray("trade_hisWTTitles");
    public int[] historyWTIndexs = getIntArray("trade_hisWTIndexs");
    public String[] historyTrade = getStringArray("trade_lscjTitles");
    public int[] historyTradeIndexs = getIntArray("trade_lscjIndexs");
    public String[] todayTrade = getStringArray("trade_drwtTitles");
    public int[] todayTradeIndexs = getIntArray("trade_drwtIndexs");
    public String[] fundTitle = getStringArray("trade_zccxTitles");
    public int[] funIndexs = getIntArray("trade_zccxIndexs");
    public final String[] stockQueryTitle = getStringArray("trade_gfTitles");
    public final int[] stockQueryIndexs = getIntArray("trade_gfIndexs");
    public String[] bidQuery = getStringArray("trade_zqphTitles");
    public int[] bidQueryIndexs = getIntArray("trade_zqphIndexs");
    public String[] fundDetail = getStringArray("trade_zjlsTitles");
    public int[] fundDetailIndexs = getIntArray("trade_zjlsIndexs");
    public String[] titles = getStringArray("trade_queryListTitles");
    /**
     * Indexed by modeID in the last branch of action. Modes 0 and 1 both get the cancel-list
     * titles, 3 gets fundTitle and 8 gets historyWT. The order must match the resource array
     * titles, which supplies the screen title at the same index.
     */
    public final String[][] gridTitles = new String[][]{wtCancelTitle,
            wtCancelTitle, todayTrade, fundTitle, stockQueryTitle,
            fundDetail, bidQuery, historyTrade, historyWT};

    protected int selectCount = 0;

    /**
     * Screen selector read from the task's mode_id. Almost every method branches on it. Values 0–8
     * are the normal-account screens, and values from 125 upward are the credit-account screens,
     * whose requests all use the credit credentials.
     */
    protected int modeID;
    /**
     * Set only by reqGFCX in mode 4, from the integer resource ykbl. A value of 1 also makes that
     * request carry a version, the 500 slot and indexID.
     */
    protected Integer ykbl;// 资源配置的盈亏比例开关，为空或0时本地计算盈亏比例
    /**
     * The task's code string. rzrqBillConnect sends it in mode 139. onCreateOptionsMenu compares
     * it with "115" in mode 125 and with "118" in mode 137 to pick the menu.
     */
    protected String bundleCode;
    /**
     * Sent as the last body field by reqDRCJCX and by the four-argument reqDRWTCX.
     */
    protected String queryType;

    /**
     * Reads mode, code and query type from the task before any query can run. A missing query_type
     * becomes "1", so the request bodies that carry it never hold null there.
     */
    public KTrdQueryView(KFMinister.KToken token) {
        super(token);
        modeID = token.task.getInt("mode_id");
        bundleCode = token.task.getString("code");
        queryType = token.task.getString("query_type");
        if (queryType == null) {
            queryType = "1";
        }
    }

    /**
     * Sets up the screen for modeID and sends its first query. Every branch sets a title and
     * creates the grid from gTitle before the request goes out, because the parsers size their
     * data from the same arrays. The local credentials start as the normal account and switch to
     * the credit account for modes 125, 129, 131–135 and 142. Only the inline request for mode 3
     * reads these locals.
     */
    public void action(int action) {
        String account = Sys.tradeAccount;
        String pwd = Sys.tradePassword;
        String customerID = Sys.customerID;
        if (modeID == 131) {
            mm.setTitle("成交查询");
            gTitle = rzrqCjTitles;
            initGrid(gTitle, gTitle.length, 0);
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        } else if (modeID == 133) {
            mm.setTitle("历史成交查询");
            gTitle = rzrqHistoryCjTitles;
            initGrid(gTitle, gTitle.length, 0);
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        } else if (modeID == 132) {
            mm.setTitle("委托查询");
            gTitle = wtCancelTitle;
            initGrid(gTitle, gTitle.length, 0);
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        } else if (modeID == 134) {
            mm.setTitle("历史委托查询");
            gTitle = rzrqHistoryWtTitles;
            initGrid(gTitle, gTitle.length, 0);
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        } else if (modeID == 142) {
            mm.setTitle("委托撤单");
            gTitle = rzrqWtcdTitles;
            initGrid(gTitle, gTitle.length, 0);
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        } else if (modeID == 135) {
            mm.setTitle("资金流水");
            gTitle = rzrqZjlsTitles;
            initGrid(gTitle, gTitle.length, 0);
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        } else if (modeID == 125) {
            mm.setTitle("持仓查询");
            gTitle = rzrqGfcxTitles;
            initGrid(gTitle, gTitle.length, 0);
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        } else if (modeID == 129) {
            mm.setTitle("合约查询");
            gTitle = rzrqHycxTitles;
            initGrid(gTitle, gTitle.length, 0);
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        } else if (modeID == 126) {
            mm.setTitle("担保品证券查询");
            gTitle = rzrqDbpcxTitles;
            initGrid(gTitle, gTitle.length, 0);
        } else if (modeID == 127) {
            mm.setTitle("融券券源查询");
            gTitle = rzrqRqqycxTitles;
            initGrid(gTitle, gTitle.length, 0);
        } else if (modeID == 128
                || modeID == 138) {
            mm.setTitle("标的证券查询");
            if (modeID == 138) {
                mm.setTitle("融资标的查询");
            }
            gTitle = rzrqBdcxTitles;
            initGrid(gTitle, gTitle.length, 0);

        } else if (modeID == 136) {
            mm.setTitle("投票结果查询");
            gTitle = rzrqTpjgcxTitles;
            initGrid(gTitle, gTitle.length, 0);

        } else if (modeID == 137) {
            mm.setTitle("融券负债");
            gTitle = rzrqRqfzcxTitles;
            initGrid(gTitle, gTitle.length, 0);

        } else if (modeID == 139) {
            mm.setTitle("议案查询");
            gTitle = rzrqBillTitles;
            initGrid(gTitle, gTitle.length, 0);
        } else if (modeID == 130) {
            mm.setTitle("资产负债查询");
            gTitle = rzrqZcfzcxTitle;
            initGrid(gTitle, gTitle.length, 0);
        } else if (modeID == 141) {
            mm.setTitle("投票统计");
            gTitle = rzrqTpjgtjTitle;
            initGrid(gTitle, gTitle.length, 0);
        } else if (modeID == 143) {
            mm.setTitle("可转入担保证券");
            gTitle = rzrqGfcxTitles;
            initGrid(gTitle, gTitle.length, 0);
        } else {
            // Last branch for the normal-account screens. Title and grid come from the parallel
            // arrays titles and gridTitles, indexed by modeID. For example, mode 3 shows fundTitle
            // under titles[3].
            mm.setTitle(titles[modeID]);
            gTitle = gridTitles[modeID];
            initGrid(gTitle, gTitle.length, 0);
        }
        invalidate();
        // Calls Request.requestRegister(mm, 8) up front for these modes. Most request builders
        // below also call it themselves. reqDRCJCX, reqDRWTCX and the inline mode-3 request make
        // no such call of their own.
        if (modeID < 5) {
            Request.requestRegister(mm, 8);
        } else if (modeID == 132
                || modeID == 134
                || modeID == 142
                || modeID == 126
                || modeID == 131
                || modeID == 133
                || modeID == 128
                || modeID == 127
                || modeID == 125
                || modeID == 143
                || modeID == 136) {
            Request.requestRegister(mm, 8);
        }
        // Modes whose request method starts the network itself return at once; the rest break out
        // to the check after the switch. Modes 5–8 and 133–135 open dialog 5, mode 129 dialog 12
        // and mode 141 dialog 13. Their queries are sent from onHandleEvent once the dialog
        // reports event 1.
        switch (modeID) {
            default:
                break;
            case 0:
            case 1:
            case 132:
            case 142:
                // The open-order list and the cancel list both go through reqDRWTCX, starting from
                // an empty cursor with direction "1".
                reqDRWTCX("", "1");
                return;
            case 2:// 当日成交
            case 131:
                reqDRCJCX("", "1");
                return;
            case 3:// 资金查询
                // Fund query packed inline from the locals chosen above, which are the normal
                // account for mode 3. It goes out at version 1 as request 2908. The network is
                // started by the check after the switch.
                Request.addArray(new String[]{Sys.accountType, account, pwd,
                        Sys.deptID, customerID}, 0, false);
                Request.setCmd(1);
                Request.packDES((short) 2, (short) 2908);
                break;
            case 4:// 股份查询
            case 125:
            case 143:
                reqGFCX();
                return;
            case 5:// 资金历史查询
            case 6:// 证券配号查询
            case 7:// 历史成交查询
            case 8:// 历史委托查询
            case 135:
            case 133:
            case 134:
                mm.showDialog(5);
                break;
            case 126:// 查询担保证券
                rzrqDbpzqcxConnect();
                break;
            case 127:// 查询融券券源
                rzrqBdzqcxConnect("2");
                break;
            case 128:// 查询标的证券
            case 138: // 查询融资买入标的
                rzrqBdzqcxConnect("");
                break;
            case 129:
                mm.showDialog(12);
                break;
            case 136:
                rzrqTpjgcxConnect();
                break;
            case 137:
                rzrqRqfzcxConnect("1", "02");
                break;
            case 130:
                rzrqZcfzcxConnect();
                break;
            case 139:
                rzrqBillConnect(bundleCode);
                break;
            case 141:
                mm.showDialog(13);
                break;
        }
        // Of the modes listed, only mode 3 reaches this call, because the others returned after
        // their request method had already started the network. Without this call the mode-3
        // request would be packed but never sent.
        if (modeID < 5
                || modeID == 132
                || modeID == 131
                || modeID == 142
                || modeID == 125
                || modeID == 143) {
            Request.startNetWork();
        }

    }

    /**
     * 通信返回
     */
    @Override
    public void onHandleData(RequestInfo info) {
        // Hands the reply to the parser for the current modeID. Every parser reads revData from
        // offset 0, so the byte layout must be the one that mode requested. getServerCmdVersion
        // decides how many columns each row has.
        switch (modeID) {
            case 0:
            case 1:
            case 132:
            case 142: {
                // A reply tagged 2913 (set by reqDRWTCX) is the order list. Any other reply is
                // read as a length from bytes2Integer and a text from bytes2String and shown as a
                // message. The query class name and the same modeID are then passed to mm.send,
                // and this view closes.
                if (info.requestID == 2913) {
                    handleCDCX(info.revData, info.getServerCmdVersion());
                } else {
                    int pos = 0;
                    int len = KUtils.bytes2Integer(info.revData, pos);
                    String msg = KUtils.bytes2String(info.revData, pos, len);
                    mm.showMessage(msg);
                    mm.send(getString("class_trd_query"), null,
                            modeID);
                    mm.close();

                }
            }
            break;

            case 2:
            case 131:
                // Today's trades: both history flags are false, so handleCJCX chooses the today
                // column count and calls handleDRCJCX.
                handleCJCX(info.getServerCmdVersion(), info.revData, false,
                        false);
                break;

            case 3:// 资金查询
                handleZJCX(info.revData, info.getServerCmdVersion());
                break;

            case 4:// 股份查询
                handleGFCX(info.revData, info.getServerCmdVersion());
                break;
            case 5:// 资金历史查询
            case 135:
                handleRunningFund(info.revData);
                break;
            case 6:// 证券配号查询
                handleBidQuery(info.revData, info.getServerCmdVersion());
                break;
            case 7:
            case 8:
            case 133:
            case 134:
                // Modes 8 and 134 are history orders, and 7 and 133 are history trades. The two
                // flags steer handleCJCX to the matching column count and parser.
                handleCJCX(info.getServerCmdVersion(), info.revData, true,
                        modeID == 8 || modeID == 134);
                break;
            case 125:
                handleRZRQ_GFCX(info.revData, info.getServerCmdVersion());
                break;
            case 126:
                handleDBPZJCX(info.revData, info.getServerCmdVersion());
                break;
            case 127:
                handleBDZQCX(info.revData);
                break;
            case 128:
            case 138:
                handleBDZQCX(info.revData);
                break;
            case 129:
            case 137:
                handleHYCX(info.revData, info.getServerCmdVersion());
                break;
            case 130:
                handleZCFZCX(info.revData);
                break;
            case 136:
                handleTPJGCX(info.revData);
                break;
            case 139:
                handleBILLCX(info.revData);
                break;
            case 141: {
                // Mode 141 gets two kinds of reply. The bill list comes first, with request ID
                // 3908 from rzrqBillConnect. The vote statistics come later from
                // rzrqTpjgtjConnect, which sets 3907.
                if (info.requestID == 3908) {
                    handleBILLCX(info.revData);
                } else {
                    handleTPJGTJ(info.revData);
                }
                break;
            }
            case 143:
                handleRZRQ_GFCX_PT(info.revData, info.getServerCmdVersion());
                break;
            default:
                break;
        }
    }

    /**
     * 资产负债查询
     */
    public void handleZCFZCX(byte[] data) {
        int pos = 0;
        int i, len;
        String sTmp;
        // The first two bytes hold the row count. A count of zero or less shows the no-data
        // message and returns without calling setGridData, so the previous grid stays.
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            int[] hscolor = new int[rownums];
            // Grid data is column-major, [grid column][row], and that is the shape setGridData
            // receives.
            String[][] wtQuery = new String[rzrqZcfzcxIndexs.length][rownums];

            for (i = 0; i < rownums; i++) {
                hscolor[i] = -1;

                for (int index = 0; index < 21; index++) {
                    int idx = KTool.getMappingIndex(index, rzrqZcfzcxIndexs);
                    len = KUtils.bytes2StringZlen(data, pos);
                    sTmp = KUtils.bytes2StringZ(data, pos, len);
                    // A reply column with no grid column gives idx -1. Its value is still read so
                    // pos can move past it below; only mapped values are stored.
                    if (idx != -1) {
                        wtQuery[idx][i] = sTmp;
                        if (index == 0) {
                            if (wtQuery[idx][i].equals("0"))
                                wtQuery[idx][i] = "人民币";
                            else if (wtQuery[idx][i].equals("1"))
                                wtQuery[idx][i] = "港币";
                            else if (wtQuery[idx][i].equals("2"))
                                wtQuery[idx][i] = "美元";

                        }
                    }

                    pos += len;
                }

            }

            // The first column gets style 0 and the rest style 1. Most credit-account parsers
            // build this same pattern.
            int[] layoutStyle = new int[rzrqZcfzcxIndexs.length];
            for (i = 0; i < layoutStyle.length; i++) {
                if (i == 0)
                    layoutStyle[i] = 0;
                else
                    layoutStyle[i] = 1;
            }
            setGridData(wtQuery, new int[][]{hscolor}, layoutStyle, 2);

        }

    }

    /**
     * 议案查询
     */
    public void handleBILLCX(byte[] data) {
        int pos = 0;
        int i, len;
        String sTmp;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = rownums;
            int[] hscolor = new int[rownums];
            String[][] wtQuery = new String[rzrqBillIndexs.length][rownums];

            // 保存每行的全部字段，供投票和统计使用
            rzrqYacxDatas = new String[13][rownums];

            for (i = 0; i < rownums; i++) {
                hscolor[i] = -1;

                for (int index = 0; index < 13; index++) {
                    int idx = KTool.getMappingIndex(index, rzrqBillIndexs);
                    if (index == 1 || index == 5 || index == 8) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        sTmp = KUtils.bytes2String(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][i] = sTmp;
                        // This extra byte is part of how these columns are laid out. Leaving it
                        // out would shift every later field of the reply by one byte.
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        sTmp = KUtils.bytes2StringZ(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][i] = sTmp;
                    }
                    pos += len;
                    // Stored after both branches, so hidden and shown fields alike are kept. For
                    // example, column 0, sent later as jysdm, is never shown in the grid.
                    rzrqYacxDatas[index][i] = sTmp;
                }

            }

            int[] layoutStyle = new int[rzrqBillIndexs.length];
            for (i = 0; i < layoutStyle.length; i++) {
                if (i == 0)
                    layoutStyle[i] = 0;
                else
                    layoutStyle[i] = 1;
            }
            setGridData(wtQuery, new int[][]{hscolor}, layoutStyle, 2);

        }

    }

    /**
     * 投票结果统计查询
     */
    public void handleTPJGTJ(byte[] data) {
        int pos = 0;
        int i, len;
        String sTmp;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = rownums;
            int[] hscolor = new int[rownums];
            String[][] wtQuery = new String[rzrqTpjgtjIndexs.length][rownums];

            for (i = 0; i < rownums; i++) {
                hscolor[i] = -1;

                for (int index = 0; index < 13; index++) {
                    int idx = KTool
                            .getMappingIndex(index, rzrqTpjgtjIndexs);
                    if (index == 2 || index == 6) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        sTmp = KUtils.bytes2String(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][i] = sTmp;
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        sTmp = KUtils.bytes2StringZ(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][i] = sTmp;
                    }
                    pos += len;

                }

            }

            int[] layoutStyle = new int[rzrqTpjgtjIndexs.length];
            for (i = 0; i < layoutStyle.length; i++) {
                if (i == 0)
                    layoutStyle[i] = 0;
                else
                    layoutStyle[i] = 1;
            }
            setGridData(wtQuery, new int[][]{hscolor}, layoutStyle, 2);

        }

    }

    /**
     * 担保品证券查询
     */
    public void handleDBPZJCX(byte[] data, int serverCmdVersion) {
        int pos = 0, i, len;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            if (indexID > 0)
                indexID -= 20;
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = rownums;
            int[] hscolor = new int[rownums];
            String[][] wtQuery = new String[rzrqDbpcxIndexs.length][rownums];
            for (i = 0; i < rownums; i++) {
                hscolor[i] = -1;
                for (int index = 0; index < 5; index++) {
                    int idx = KTool.getMappingIndex(index, rzrqDbpcxIndexs);
                    if (index == 1 || index == 3) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        if (idx != -1) wtQuery[idx][i] = KUtils.bytes2String(data, pos, len);
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        if (idx != -1) wtQuery[idx][i] = KUtils.bytes2StringZ(data, pos, len);
                    }
                    pos += len;
                }
            }
            int[] layoutStyle = new int[rzrqDbpcxIndexs.length];
            for (i = 0; i < layoutStyle.length; i++) {
                if (i == 0) layoutStyle[i] = 0;
                else layoutStyle[i] = 1;
            }
            setGridData(wtQuery, new int[][]{hscolor}, layoutStyle, 2);
            // keyIndex is the column the entrust events read as gridData[keyIndex][selectIndex].
            // Here it is the column holding reply column 0, listed at position 2 under 证券代码.
            setKeyIndex(KTool.getMappingIndex(0, rzrqDbpcxIndexs));
        }
    }

    /**
     * Chooses the version for the position request: 2 normally, 0 for mode 143. The mode-143
     * branch of reqGFCX(int) never calls setCmd, so the value only reaches a request in mode 125,
     * and in mode 4 when ykbl is 1.
     */
    public void reqGFCX() {
        int cmdV = 2;
        if (modeID == 143)
            cmdV = 0;
        reqGFCX(cmdV);
    }


    /**
     * 股份查询
     */
    public void reqGFCX(int cmdVersion) {
        Request.requestRegister(mm, 8);
        if (modeID == 4) {
            Request.addArray(new String[]{Sys.accountType,
                    Sys.tradeAccount, Sys.tradePassword, null,
                    null, "2", "0", Sys.deptID, Sys.customerID}, 0,
                    false);

            // The ykbl resource, read as a dimen integer, controls two things. It decides whether
            // the mode-4 request is versioned and paged. It also decides whether handleGFCX
            // computes the profit ratio itself.
            ykbl = mm.getRes().getInteger(
                    mm.getResIdentifier("ykbl", "dimen"));
            if (ykbl != null && ykbl == 1) {
                Request.setCmd(cmdVersion);
                Request.addShort((short) 500);
                Request.addShort((short) indexID);
            }
            Request.packDES((short) 2, (short) 2907);
        } else if (modeID == 125) {
            Request.addArray(new String[]{Sys.accountType,
                    Sys.xyzjAccount, Sys.xyzjPassword, null, null, "2",
                    "0", Sys.deptID, Sys.xykhAccount}, 0, false);
            // The credit position request is always versioned and paged. It carries 500 in the
            // slot that other requests fill with pageSize, followed by indexID.
            Request.setCmd(cmdVersion);
            Request.addShort((short) 500);
            Request.addShort((short) indexID);
            Request.packDES((short) 2, (short) 2907);
        } else if (modeID == 143) {
            // Mode 143 uses a different body of eight fields, with department and customer in
            // positions 3 and 4, and is sent as request 3915 instead of 2907.
            Request.addArray(new String[]{Sys.accountType,
                    Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID,
                    Sys.xykhAccount, null, null, null}, 0, false);
            Request.addShort((short) 500);
            Request.addShort((short) indexID);
            Request.packDES((short) 2, (short) 3915);

        } else {
            return;
        }

        Request.startNetWork();
    }

    /**
     * 标的证券查询
     */
    public void handleBDZQCX(byte[] data) {
        int pos = 0, i, len;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            if (indexID > 0)
                indexID -= 20;
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = rownums;
            int[] hscolor = new int[rownums];
            // Modes 128 and 138 map through rzrqBdcxIndexs and mode 127 through rzrqRqqycxIndexs.
            // The two arrays hold the same values, so the grid shape is the same for all three
            // modes.
            String[][] wtQuery = new String[modeID != 128
                    && modeID != 138 ? rzrqRqqycxIndexs.length : rzrqBdcxIndexs.length][rownums];
            for (i = 0; i < rownums; i++) {
                hscolor[i] = -1;
                for (int index = 0; index < 8; index++) {
                    int idx = KTool
                            .getMappingIndex(
                                    index,
                                    modeID != 128
                                            && modeID != 138 ? rzrqRqqycxIndexs
                                            : rzrqBdcxIndexs);
                    if (index == 1 || index == 3 || index == 5) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2String(data, pos, len);
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2StringZ(data, pos, len);

                    }

                    pos += len;
                }

            }

            int[] layoutStyle = new int[]{0, 1, 1, 1, 1, 0, 0, 1};
            setGridData(wtQuery, new int[][]{hscolor}, layoutStyle, 2);

            setKeyIndex(KTool.getMappingIndex(0, rzrqBdcxIndexs));
        }
    }

    /**
     * 撤单查询的返回处理
     */
    public void handleCDCX(byte[] data, int cmdVersion) {
        int pCount = 0;
        int pos = 0;
        pCount = KUtils.bytes2Short(data, pos);
        // onChangePage is given the row count before the empty check, so it is called even when
        // the count is zero.
        onChangePage(pCount);
        pos += 2;
        if (pCount < 1) {
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = pCount;
            int[] color = new int[pCount];
            String mmlb = null;
            int columns = 23;
            if (cmdVersion >= 4) {
                columns = 26;
            } else if (cmdVersion == 3) {
                columns = 25;
            } else if (cmdVersion == 2) {
                columns = 24;
            } else {
                columns = 23;
            }

            String[][] wtQuery = new String[wtCancelTitle.length][pCount];
            // Replaced with one slot per row of this page. onSubmit indexes it with
            // currSelectIndex, so the saved row must come from this same page.
            gfjysdm = new String[pCount];
            for (int i = 0; i < pCount; i++) {
                for (int index = 0; index < columns; index++) {
                    int len;
                    String sTmp;
                    int idx = KTool.getMappingIndex(index, wtCancelIndexs);

                    // These seven columns use the fixed form: bytes2Stringlen gives the length,
                    // and one more byte is skipped after the value.
                    if (index == 3 || index == 5 || index == 8 || index == 11
                            || index == 13 || index == 17 || index == 22) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        sTmp = KUtils.bytes2String(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][i] = sTmp;
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        if (index == 2)
                            gfjysdm[i] = KUtils.bytes2StringZ(data, pos, len);
                        else if (index == 12)
                            mmlb = KUtils.bytes2StringZ(data, pos, len);
                        else if (index == 24) {// 处理翻页字段，
                            // 保存本页第一条和最后一条的翻页字段
                            if (i == 0) {

                                // On the first page, or after moving forward (currentPageIndex >=
                                // lastPageIndex), the first row's paging field becomes
                                // lastPostStrs and the last row's becomes nextPostStrs. After
                                // moving back, the two are swapped. On a one-row page only the
                                // first assignment runs, because row 0 is tested before pCount -
                                // 1, so the other cursor keeps its old value.
                                if (currentPageIndex == 0
                                        || currentPageIndex >= lastPageIndex) {

                                    lastPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                } else {

                                    nextPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                }

                            } else if (i == pCount - 1) {

                                if (currentPageIndex == 0
                                        || currentPageIndex >= lastPageIndex) {
                                    nextPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                } else {

                                    lastPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                }

                            }
                        }
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils
                                    .bytes2StringZ(data, pos, len);
                    }
                    pos += len;
                }
                // mmlb was read from reply column 12 earlier in this same row, so the colour uses
                // this row's category. getTradeMMLB returning 1 gives red, -1 gives green, and
                // anything else leaves white.
                color[i] = -1;
                int type = Sys.getTradeMMLB(mmlb);
                if (type == 1)
                    color[i] = 0xffff0000;
                else if (type == -1)
                    color[i] = 0xff00ff00;

            }
            int layoutStyle[] = new int[]{0, 0, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 0};
            setGridData(wtQuery, new int[][]{color}, layoutStyle, 2);
            // The key column is where reply column 4 lands. onSubmit looks up the same mapping to
            // read the shareholder code.
            setKeyIndex(KTool.getMappingIndex(4, wtCancelIndexs));
        }
    }

    /**
     * 成交和委托查询返回信息的分发处理
     */
    public void handleCJCX(int cmdVersion, byte[] data, boolean isHistory,
                           boolean isHistoryWT) {

        // Picks the column count for the server version and passes the data on. History trades go
        // to handleLSCJCX: 20 at version 0, 22 at 3, 23 at 4, else 21. History orders go to the
        // four-argument handleCJCX: 26 from 5, 25 at 4, 24 at 3, else 23. Today's trades go to
        // handleDRCJCX: 25 from 4, 22 at 1, 10 at 0, else 24. A wrong count misreads every row
        // after the first.
        int colNums = 21;
        if (isHistory && !isHistoryWT) {// 历史成交
            if (cmdVersion == 0) {
                colNums = 20;
            } else if (cmdVersion == 1) {
                colNums = 21;
            } else if (cmdVersion == 3) {
                colNums = 22;
            } else if (cmdVersion == 4) {
                colNums = 23;
            } else {
                colNums = 21;
            }

            handleLSCJCX(data, colNums);
        } else if (isHistory && isHistoryWT) {// 历史委托
            if (cmdVersion >= 5) {
                colNums = 26;
            } else if (cmdVersion >= 4) {
                colNums = 25;
            } else if (cmdVersion == 3) {
                colNums = 24;
            } else {
                colNums = 23;
            }
            handleCJCX(data, isHistory, isHistoryWT, colNums);

        } else {// 当日成交
            if (cmdVersion >= 4) {
                colNums = 25;
            } else if (cmdVersion == 1) {
                colNums = 22;
            } else if (cmdVersion == 0) {
                colNums = 10;
            } else {
                colNums = 24;
            }
            handleDRCJCX(data, colNums);
        }
    }

    /**
     * 当日成交的返回处理
     */
    public void handleDRCJCX(byte[] data, int colNums) {
        // Parses today's trades for the given column count. Six columns use the fixed form (3, 5,
        // 8, 12, 14, 23). The order category in column 13 sets the colour. The paging field in
        // column 24 exists only when colNums is 25. Mode 131 maps through the credit-account
        // arrays, and other modes through todayTrade.
        int pos = 0;
        String sTmp = null;
        int len = 0;
        int pCount = 0;
        pCount = KUtils.bytes2Short(data, pos);
        Log.i("Trade", String.format("当日成交查询，返回行数：[%s]", pCount));
        pos += 2;
        onChangePage(pCount);
        if (pCount <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            String[][] wtQuery;
            int[] tmpIndexs;
            if (modeID == 131) {
                wtQuery = new String[rzrqCjTitles.length][pCount];
                tmpIndexs = rzrqCjIndexs;
            } else {
                wtQuery = new String[todayTrade.length][pCount];
                tmpIndexs = todayTradeIndexs;
            }

            int[] rowColor = new int[pCount];
            for (int rowIndex = 0; rowIndex < pCount; rowIndex++) {
                for (int colIndex = 0; colIndex < colNums; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, tmpIndexs);
                    if (colIndex == 3 || colIndex == 5 || colIndex == 8
                            || colIndex == 12 || colIndex == 14
                            || colIndex == 23) {// 一些数字类的定长处理
                        len = KUtils.bytes2Stringlen(data, pos);
                        sTmp = KUtils.bytes2String(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = sTmp;
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        sTmp = KUtils.bytes2StringZ(data, pos, len);
                        if (colIndex == 13) {// 委托类别
                            rowColor[rowIndex] = -1;// 默认白色
                            int type = Sys.getTradeMMLB(sTmp);
                            if (type == 1)
                                rowColor[rowIndex] = 0xffff0000;// 红色
                            else if (type == -1)
                                rowColor[rowIndex] = 0xff00ff00;// 绿色
                        }
                        // 处理翻页字段，保存本页第一条和最后一条的翻页字段
                        else if (colIndex == 24) {
                            if (rowIndex == 0) {
                                if (currentPageIndex == 0
                                        || currentPageIndex >= lastPageIndex) {

                                    lastPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                } else {

                                    nextPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                }

                            } else if (rowIndex == pCount - 1) {

                                if (currentPageIndex == 0
                                        || currentPageIndex >= lastPageIndex) {
                                    nextPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                } else {
                                    lastPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                }
                            }
                        }
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = sTmp;
                    }
                    pos += len;

                }
            }
            // Default ten-entry layout for the normal modes. The credit modes replace it with a
            // new int array sized to their index list. Java fills a new int array with zeros, so
            // every column there gets style 0.
            int[] layoutStyle = new int[]{0,
                    0,// 买卖方向
                    1, 1, 1, 1, 1, 1, 1, 1};
            if (modeID == 131) {
                layoutStyle = new int[rzrqCjIndexs.length];
            } else if (modeID == 132) {
                layoutStyle = new int[rzrqWtIndexs.length];
            } else if (modeID == 133) {
                layoutStyle = new int[rzrqHistoryCjIndexs.length];
            } else if (modeID == 134) {
                layoutStyle = new int[rzrqHistoryWtIndexs.length];
            } else if (modeID == 142) {
                layoutStyle = new int[rzrqWtcdIndexs.length];
            }
            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);

        }
    }


    /**
     * 历史成交的返回处理
     */
    public void handleLSCJCX(byte[] data, int colNums) {
        // Parses history trades. Columns 3, 5, 7, 10 and 13 use the fixed form. The order category
        // in column 2 sets the colour, and column 21 carries the paging field. Modes 133 and 134
        // also set upPageCount. The grid arrays follow modeID, and normal modes fall back to
        // historyTrade.
        int pos = 0;
        int len = 0;
        int pCount = 0;
        String sTmp = null;
        pCount = KUtils.bytes2Short(data, pos);
        Log.i("Trade", String.format("成交查询，返回行数：[%s]", pCount));
        pos += 2;
        onChangePage(pCount);
        if (pCount <= 0) {
            this.mm.showMessage("无满足条件数据...");
        } else {

            String[][] wtQuery;
            int[] tmpIndexs;
            if (modeID == 131) {
                wtQuery = new String[rzrqCjTitles.length][pCount];
                tmpIndexs = rzrqCjIndexs;
            } else if (modeID == 132) {
                wtQuery = new String[rzrqWtTitles.length][pCount];
                tmpIndexs = rzrqWtIndexs;
            } else if (modeID == 133) {
                wtQuery = new String[rzrqHistoryCjTitles.length][pCount];
                tmpIndexs = rzrqHistoryCjIndexs;
                upPageCount = pCount;
            } else if (modeID == 134) {
                wtQuery = new String[rzrqHistoryWtTitles.length][pCount];
                tmpIndexs = rzrqHistoryWtIndexs;
                upPageCount = pCount;
            } else if (modeID == 142) {
                wtQuery = new String[rzrqWtcdIndexs.length][pCount];
                tmpIndexs = rzrqWtcdIndexs;
            } else {
                wtQuery = new String[historyTrade.length][pCount];
                tmpIndexs = historyTradeIndexs;
            }
            int[] rowColor = new int[pCount];
            for (int rowIndex = 0; rowIndex < pCount; rowIndex++) {

                for (int colIndex = 0; colIndex < colNums; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, tmpIndexs);

                    if (colIndex == 3 || colIndex == 5 || colIndex == 7
                            || colIndex == 10 || colIndex == 13) {// 一些数字类的定长处理

                        len = KUtils.bytes2Stringlen(data, pos);
                        sTmp = KUtils.bytes2String(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = sTmp;
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);

                        if (colIndex == 2) {// 委托类别
                            rowColor[rowIndex] = -1;// 默认白色
                            // This local int mm hides the view's field mm until the end of the
                            // block, so the field cannot be reached there by that name.
                            int mm = Sys.getTradeMMLB(KUtils.bytes2StringZ(
                                    data, pos, len));
                            if (mm == 1)
                                rowColor[rowIndex] = 0xffff0000;// 红色
                            else if (mm == -1)
                                rowColor[rowIndex] = 0xff00ff00;// 绿色
                        }
                        // 处理翻页字段，保存本页第一条和最后一条的翻页字段
                        else if (colIndex == 21) {
                            if (rowIndex == 0) {
                                if (currentPageIndex == 0
                                        || currentPageIndex >= lastPageIndex) {

                                    lastPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                } else {

                                    nextPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                }

                            } else if (rowIndex == pCount - 1) {

                                if (currentPageIndex == 0
                                        || currentPageIndex >= lastPageIndex) {
                                    nextPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                } else {
                                    lastPostStrs = KUtils.bytes2StringZ(data,
                                            pos, len);
                                }

                            }
                        }
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = KUtils.bytes2StringZ(data,
                                    pos, len);
                    }

                    pos += len;

                }
            }
            int[] historyWtLayout = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0};
            int[] layoutStyle = new int[]{0, 0, 1, 1, 1, 0, 1, 1, 1, 0};

            // Modes 131, 132 and 133 get an all-zero layout sized to their index list. Every other
            // mode, 134 included, keeps the ten-entry default in layoutStyle, which is the array
            // passed to setGridData.
            if (modeID == 131) {
                layoutStyle = new int[rzrqCjIndexs.length];
            } else if (modeID == 132) {
                layoutStyle = new int[rzrqWtIndexs.length];
            } else if (modeID == 133) {
                layoutStyle = new int[rzrqHistoryCjIndexs.length];
            } else if (modeID == 134) {
                historyWtLayout = new int[rzrqHistoryWtIndexs.length];
            }

            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);

        }
    }

    /**
     * 当日委托的返回处理
     */
    public void handleDRWTCX(byte[] data, int colNums) {
        // Parses today's orders. Seven columns use the fixed form (3, 5, 8, 11, 13, 17, 22), and
        // the category in column 12 sets the colour. This parser has no paging field and does not
        // call onChangePage. Modes 132 and 142 use the credit-account arrays, and other modes use
        // todayTrade.
        int pos = 0;
        int len = 0;
        int pCount = 0;
        String sTmp = null;

        pCount = KUtils.bytes2Short(data, pos);
        Log.i("Trade", String.format("当日委托查询，返回行数：[%s]", pCount));
        pos += 2;
        if (pCount <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            String[][] wtQuery;
            int[] tmpIndexs;
            if (modeID == 132) {
                wtQuery = new String[rzrqWtTitles.length][pCount];
                tmpIndexs = rzrqWtIndexs;
            } else if (modeID == 142) {
                wtQuery = new String[rzrqWtcdIndexs.length][pCount];
                tmpIndexs = rzrqWtcdIndexs;
            } else {
                wtQuery = new String[todayTrade.length][pCount];
                tmpIndexs = todayTradeIndexs;
            }

            int[] rowColor = new int[pCount];
            for (int rowIndex = 0; rowIndex < pCount; rowIndex++) {
                for (int colIndex = 0; colIndex < colNums; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, tmpIndexs);


                    if (colIndex == 3 || colIndex == 5 || colIndex == 8
                            || colIndex == 11 || colIndex == 13
                            || colIndex == 17 || colIndex == 22) {

                        len = KUtils.bytes2Stringlen(data, pos);
                        sTmp = KUtils.bytes2String(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = sTmp;
                        pos++;


                    } else {

                        len = KUtils.bytes2StringZlen(data, pos);

                        if (colIndex == 12) {// 委托类别
                            rowColor[rowIndex] = -1;// 默认白色
                            int type = Sys.getTradeMMLB(KUtils.bytes2StringZ(
                                    data, pos, len));

                            // 根据买入卖出设定字体颜色
                            if (type == 1)
                                rowColor[rowIndex] = 0xffff0000;// 红色
                            else if (type == -1)
                                rowColor[rowIndex] = 0xff00ff00;// 绿色
                        }
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = KUtils.bytes2StringZ(data,
                                    pos, len);

                    }

                    pos += len;

                }
            }
            int[] layoutStyle1 = new int[]{0,
                    0,// 买卖方向
                    1, 1, 1, 1, 1, 1, 1, 1};
            // Same layout rule as handleDRCJCX: zero-filled arrays sized to the index list for the
            // credit modes, and the ten-entry default otherwise.
            int[] layoutStyle = layoutStyle1;
            if (modeID == 131) {
                layoutStyle = new int[rzrqCjIndexs.length];
            } else if (modeID == 132) {
                layoutStyle = new int[rzrqWtIndexs.length];
            } else if (modeID == 133) {
                layoutStyle = new int[rzrqHistoryCjIndexs.length];
            } else if (modeID == 134) {
                layoutStyle = new int[rzrqHistoryWtIndexs.length];
            } else if (modeID == 142) {
                layoutStyle = new int[rzrqWtcdIndexs.length];
            }

            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);

        }
    }


    /**
     * 历史委托的返回处理
     */
    public void handleLSWTCX(byte[] data, int colNums) {
        // Parses history orders, with the same fixed-form columns and category column as today's
        // orders. Mode 134 sets upPageCount and gets an all-zero layout. Other modes use the
        // fourteen-entry default and fall back to historyWT.
        int pos = 0;
        int len = 0;
        int pCount = 0;
        String sTmp = null;
        pCount = KUtils.bytes2Short(data, pos);
        Log.i("Trade", String.format("历史委托查询，返回行数：[%s]", pCount));
        pos += 2;

        if (pCount <= 0) {
            this.mm.showMessage("无满足条件数据...");
        } else {

            String[][] wtQuery;
            int[] tmpIndexs;
            if (modeID == 132) {
                wtQuery = new String[rzrqWtTitles.length][pCount];
                tmpIndexs = rzrqWtIndexs;
            } else if (modeID == 134) {
                wtQuery = new String[rzrqHistoryWtTitles.length][pCount];
                tmpIndexs = rzrqHistoryWtIndexs;
                upPageCount = pCount;
            } else if (modeID == 142) {
                wtQuery = new String[rzrqWtcdIndexs.length][pCount];
                tmpIndexs = rzrqWtcdIndexs;
            } else {
                wtQuery = new String[historyWT.length][pCount];
                tmpIndexs = historyWTIndexs;
            }

            int[] rowColor = new int[pCount];
            for (int rowIndex = 0; rowIndex < pCount; rowIndex++) {
                for (int colIndex = 0; colIndex < colNums; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, tmpIndexs);

                    if (colIndex == 3 || colIndex == 5 || colIndex == 8
                            || colIndex == 11 || colIndex == 13
                            || colIndex == 17 || colIndex == 22) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        sTmp = KUtils.bytes2String(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = sTmp;
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);

                        if (colIndex == 12) {
                            rowColor[rowIndex] = -1;// 默认白色
                            String mm = KUtils.bytes2StringZ(data, pos, len);
                            int mmStatus = Sys.getTradeMMLB(mm);
                            if (mmStatus == 1)
                                rowColor[rowIndex] = 0xffff0000;
                            else if (mmStatus == -1)
                                rowColor[rowIndex] = 0xff00ff00;
                        }
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = KUtils.bytes2StringZ(data,
                                    pos, len);
                    }
                    pos += len;
                }
            }
            int[] layoutStyle1 = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0};
            int[] layoutStyle = layoutStyle1;
            if (modeID == 134) {
                layoutStyle = new int[rzrqHistoryWtIndexs.length];
            }
            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);
        }
    }

    /**
     * Shared parser for today's trades, history trades and history orders. The dispatcher sends
     * history orders here. An empty reply sets currentPageIndex back to lastPageIndex, so the page
     * index returns to where it was before the page move that found nothing.
     */
    public void handleCJCX(byte[] data, boolean isHistory, boolean isHistoryWT,
                           int colNums) {

        int pCount = 0;
        int pos = 0;
        int len = 0;
        String sTmp = null;

        pCount = KUtils.bytes2Short(data, pos);
        Log.i("Trade", String.format("成交查询，返回行数：[%s]", pCount));
        pos += 2;
        onChangePage(pCount);
        if (pCount <= 0) {
            this.currentPageIndex = this.lastPageIndex;
            this.mm.showMessage("无满足条件数据...");
        } else {
            String[][] wtQuery;
            int[] tmpIndexs;
            if (modeID == 131) {
                wtQuery = new String[rzrqCjTitles.length][pCount];
                tmpIndexs = rzrqCjIndexs;

            } else if (modeID == 132) {
                wtQuery = new String[rzrqWtTitles.length][pCount];
                tmpIndexs = rzrqWtIndexs;
            } else if (modeID == 133) {
                wtQuery = new String[rzrqHistoryCjTitles.length][pCount];
                tmpIndexs = rzrqHistoryCjIndexs;
                upPageCount = pCount;
            } else if (modeID == 134) {
                wtQuery = new String[rzrqHistoryWtTitles.length][pCount];
                tmpIndexs = rzrqHistoryWtIndexs;
                upPageCount = pCount;
            } else if (modeID == 142) {
                wtQuery = new String[rzrqWtcdIndexs.length][pCount];
                tmpIndexs = rzrqWtcdIndexs;
            } else {
                wtQuery = isHistory ? new String[isHistoryWT ? historyWT.length
                        : historyTrade.length][pCount] : new String[todayTrade.length][pCount];

                tmpIndexs = isHistory ? (isHistoryWT ? historyWTIndexs
                        : historyTradeIndexs) : todayTradeIndexs;
            }
            int[] rowColor = new int[pCount];
            // Today branch: columns 3, 5, 7, 10 and 13 use the fixed form. The layout follows the
            // same per-mode rule as handleDRCJCX.
            if (!isHistory) {
                for (int rowIndex = 0; rowIndex < pCount; rowIndex++) {

                    for (int colIndex = 0; colIndex < colNums; colIndex++) {
                        int idx = KTool.getMappingIndex(colIndex, tmpIndexs);

                        if (colIndex == 3 || colIndex == 5 || colIndex == 7
                                || colIndex == 10 || colIndex == 13) {
                            len = KUtils.bytes2Stringlen(data, pos);
                            sTmp = KUtils.bytes2String(data, pos, len);
                            if (idx != -1)
                                wtQuery[idx][rowIndex] = sTmp;
                            pos++;
                        } else {
                            len = KUtils.bytes2StringZlen(data, pos);
                            if (colIndex == 13) {
                                String mmlb = KUtils.bytes2StringZ(data, pos,
                                        len);
                                rowColor[rowIndex] = -1;
                                int type = Sys.getTradeMMLB(mmlb);
                                if (type == 1)
                                    rowColor[rowIndex] = 0xffff0000;
                                else if (type == -1)
                                    rowColor[rowIndex] = 0xff00ff00;
                            }
                            if (idx != -1)
                                wtQuery[idx][rowIndex] = KUtils.bytes2StringZ(
                                        data, pos, len);

                        }

                        pos += len;

                    }
                }
                int[] layoutStyle1 = new int[]{0,
                        0,// 买卖方向
                        1, 1, 1, 1, 1, 1, 1, 1};
                int[] layoutStyle = layoutStyle1;
                if (modeID == 131) {
                    layoutStyle = new int[rzrqCjIndexs.length];
                } else if (modeID == 132) {
                    layoutStyle = new int[rzrqWtIndexs.length];
                } else if (modeID == 133) {
                    layoutStyle = new int[rzrqHistoryCjIndexs.length];
                } else if (modeID == 134) {
                    layoutStyle = new int[rzrqHistoryWtIndexs.length];
                } else if (modeID == 142) {
                    layoutStyle = new int[rzrqWtcdIndexs.length];
                }
                setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);
            } else {
                for (int rowIndex = 0; rowIndex < pCount; rowIndex++) {

                    for (int colIndex = 0; colIndex < colNums; colIndex++) {
                        int idx = KTool.getMappingIndex(colIndex, tmpIndexs);

                        // History rows use one of two column sets. Trades use the fixed form for
                        // 3, 5, 7, 10 and 13, and take the colour from the text of column 3: 买入
                        // gives red, 卖出 gives green. Orders use the fixed form for 3, 5, 8, 11,
                        // 13, 17 and 22, take the colour from column 12 ("B" red, "S" green) and
                        // carry the paging field in column 24.
                        if ((!isHistoryWT && (colIndex == 3 || colIndex == 5
                                || colIndex == 7 || colIndex == 10 || colIndex == 13))
                                || (isHistoryWT
                                && (colIndex == 3 || colIndex == 5
                                || colIndex == 8 || colIndex == 11
                                || colIndex == 13 || colIndex == 17 || colIndex == 22))) {
                            len = KUtils.bytes2Stringlen(data, pos);

                            if (!isHistoryWT && colIndex == 3) {
                                rowColor[rowIndex] = -1;
                                String mm = KUtils.bytes2String(data, pos, len);
                                if (mm.indexOf("买入") != -1)
                                    rowColor[rowIndex] = 0xffff0000;
                                else if (mm.indexOf("卖出") != -1)
                                    rowColor[rowIndex] = 0xff00ff00;
                            }
                            if (idx != -1)
                                wtQuery[idx][rowIndex] = KUtils
                                        .bytes2String(data, pos, len);
                            pos++;
                        } else {
                            len = KUtils.bytes2StringZlen(data, pos);

                            if (isHistoryWT) {
                                if (colIndex == 12) {
                                    rowColor[rowIndex] = -1;
                                    String mm = KUtils.bytes2StringZ(data,
                                            pos, len);
                                    if ("B".equals(mm))
                                        rowColor[rowIndex] = 0xffff0000;
                                    else if ("S".equals(mm))
                                        rowColor[rowIndex] = 0xff00ff00;
                                } else if (colIndex == 24) {// 处理翻页字段，
                                    // 保存本页第一条和最后一条的翻页字段
                                    if (rowIndex == 0) {
                                        if (currentPageIndex == 0
                                                || currentPageIndex >= lastPageIndex) {

                                            lastPostStrs = KUtils.bytes2StringZ(
                                                    data, pos, len);
                                        } else {

                                            nextPostStrs = KUtils.bytes2StringZ(
                                                    data, pos, len);
                                        }

                                    } else if (rowIndex == pCount - 1) {

                                        if (currentPageIndex == 0
                                                || currentPageIndex >= lastPageIndex) {
                                            nextPostStrs = KUtils
                                                    .bytes2StringZ(data, pos,
                                                            len);
                                        } else {
                                            lastPostStrs = KUtils
                                                    .bytes2StringZ(data, pos,
                                                            len);
                                        }
                                    }
                                }
                            }
                            if (idx != -1)
                                wtQuery[idx][rowIndex] = KUtils
                                        .bytes2StringZ(data, pos, len);
                        }

                        pos += len;

                    }
                }
                // History orders use historyWtLayout, which becomes all zeros sized to
                // rzrqHistoryWtIndexs in mode 134. History trades use layoutStyle.
                int[] historyWtLayout = new int[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0};
                int[] layoutStyle = new int[]{0, 0, 1, 1, 1, 0, 1, 1, 1, 0};
                if (modeID == 131) {
                    layoutStyle = new int[rzrqCjIndexs.length];
                } else if (modeID == 132) {
                    layoutStyle = new int[rzrqWtIndexs.length];
                } else if (modeID == 133) {
                    layoutStyle = new int[rzrqHistoryCjIndexs.length];
                } else if (modeID == 134) {
                    historyWtLayout = new int[rzrqHistoryWtIndexs.length];
                }

                setGridData(wtQuery, new int[][]{rowColor},
                        isHistoryWT ? historyWtLayout : layoutStyle, 2);
            }

        }
    }

    /**
     * 资金查询
     */
    public void handleZJCX(byte[] data, int cmdVersion) {
        // Parses the fund summary: 6 columns, or 7 from version 1, all in the Z form. Grid column
        // 0 is a currency code replaced by a name: 0 人民币, 1 港币, 2 美元. Grid column 5 sets the
        // colour: a leading '-' gives green, a leading '0' white, and anything else, including a
        // null value, red. For example, "-12.3" is green, "0.00" white and "45.10" red.
        int pos = 0;
        int len = 0;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            String[][] wtQuery = new String[funIndexs.length][rownums];
            int[] rowColor = new int[rownums];
            int columns = 6;
            if (cmdVersion >= 1) {
                columns = 7;
            } else {
                columns = 6;
            }
            for (int rowIndex = 0; rowIndex < rownums; rowIndex++) {
                for (int colIndex = 0; colIndex < columns; colIndex++) {
                    len = KUtils.bytes2StringZlen(data, pos);
                    int idx = KTool.getMappingIndex(colIndex, funIndexs);
                    if (idx != -1) {
                        wtQuery[idx][rowIndex] = KUtils.bytes2StringZ(data,
                                pos, len);
                        if (idx == 0) {
                            if (wtQuery[0][rowIndex].equals("0"))
                                wtQuery[0][rowIndex] = "人民币";
                            else if (wtQuery[0][rowIndex].equals("1"))
                                wtQuery[0][rowIndex] = "港币";
                            else if (wtQuery[0][rowIndex].equals("2"))
                                wtQuery[0][rowIndex] = "美元";

                        }
                    }

                    pos += len;

                }
                // 盈亏
                if (wtQuery[5][rowIndex] != null
                        && wtQuery[5][rowIndex].trim().substring(0, 1).equals("-")) {
                    rowColor[rowIndex] = 0xff00ff00;
                } else if (wtQuery[5][rowIndex] != null
                        && wtQuery[5][rowIndex].trim().substring(0, 1).equals("0")) {
                    rowColor[rowIndex] = -1;
                } else {
                    rowColor[rowIndex] = 0xffff0000;
                }

            }
            int[] layoutStyle1 = new int[]{0, 1, 1, 1, 1, 1};
            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle1, 2);

        }
    }

    /**
     * Parses vote results. Each row has 20 reply columns; column 4 and the odd columns 9 to 19 use
     * the fixed form, and the columns are mapped by rzrqTpjgcxIndexs. Rows stay uncoloured, and
     * upPageCount takes the row count.
     */
    public void handleTPJGCX(byte[] data) {
        int pos = 0;
        int i, len;
        String sTmp;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = rownums;
            int[] hscolor = new int[rownums];
            String[][] wtQuery = new String[rzrqTpjgcxIndexs.length][rownums];
            for (i = 0; i < rownums; i++) {
                hscolor[i] = -1;
                for (int index = 0; index < 20; index++) {
                    int idx = KTool
                            .getMappingIndex(index, rzrqTpjgcxIndexs);
                    if (index == 4 || index == 9 || index == 11 || index == 13
                            || index == 15 || index == 17 || index == 19) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        sTmp = KUtils.bytes2String(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][i] = sTmp;
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        sTmp = KUtils.bytes2StringZ(data, pos, len);
                        if (idx != -1)
                            wtQuery[idx][i] = sTmp;
                    }
                    pos += len;
                }
            }
            int[] layoutStyle = new int[rzrqTpjgcxIndexs.length];
            for (i = 0; i < layoutStyle.length; i++) {
                if (i == 0)
                    layoutStyle[i] = 0;
                else
                    layoutStyle[i] = 1;
            }
            setGridData(wtQuery, new int[][]{hscolor}, layoutStyle, 2);

        }

    }

    /**
     * 处理合约查询
     */
    public void handleHYCX(byte[] data, int serverCmdVersion) {
        // Parses contracts (mode 129) and short-sale liabilities (mode 137). Mode 137 maps through
        // rzrqRqfzcxIndexs and other modes through rzrqHycxIndexs. Columns per row: 19 from
        // version 3, 18 at 2, else 16; columns 1, 3, 6 and 15 use the fixed form. An empty page
        // moves indexID back by 20. The key column holds reply column 0 and is sent by the 404 and
        // 407 events.
        int pos = 0;
        int i, j, len;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            if (indexID > 0)
                indexID -= 20;
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = rownums;
            int[] iTemp = null;
            int[] hscolor;
            if (modeID == 137) {// 融券负债查询
                iTemp = rzrqRqfzcxIndexs;
            } else
                iTemp = rzrqHycxIndexs;

            hscolor = new int[rownums];
            String[][] wtQuery = new String[iTemp.length][rownums];

            int columnums = 16;
            if (serverCmdVersion >= 3) {
                columnums = 19;
            } else if (serverCmdVersion >= 2)
                columnums = 18;
            else
                columnums = 16;
            for (i = 0; i < rownums; i++) {
                hscolor[i] = -1;
                for (j = 0; j < columnums; j++) {
                    int idx = KTool.getMappingIndex(j, iTemp);
                    if (j == 1 || j == 3 || j == 6 || j == 15) {
                        len = KUtils.bytes2Stringlen(data, pos);

                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2String(data, pos,
                                    len);
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);

                        if (idx != -1)
                            wtQuery[idx][i] = KUtils
                                    .bytes2StringZ(data, pos, len);
                    }

                    pos += len;
                }
            }
            int[] layoutStyle = new int[iTemp.length];
            for (i = 0; i < layoutStyle.length; i++) {
                if (i == 0)
                    layoutStyle[i] = 0;
                else
                    layoutStyle[i] = 1;
            }
            setGridData(wtQuery, new int[][]{hscolor}, layoutStyle, 2);
            setKeyIndex(KTool.getMappingIndex(0, iTemp));
        }

    }

    /**
     * 股份查询的返回处理
     */
    public void handleGFCX(byte[] data, int serverCmdVer) {
        // Parses normal-account positions (mode 4). Columns per row: 21 from version 2, 18 at 1,
        // else 17; columns 1, 3 and 5 use the fixed form. The floating profit in reply column 16
        // sets the row colour. When ykbl is null or 0, the profit ratio in the reply-18 column is
        // replaced by one computed from cost and current price.
        int pos = 0;
        int len;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            int[] rowColor = new int[rownums];
            String[][] wtQuery = new String[stockQueryTitle.length][rownums];
            // Local array, filled from reply column 0. The gfjysdm field keeps what handleCDCX
            // stored there.
            String[] gfjysdm = new String[rownums];
            KFloat cbValue = new KFloat();
            KFloat newValue = new KFloat();
            KFloat intPart = new KFloat();
            KFloat floatPart = new KFloat();
            int colNums;
            if (serverCmdVer >= 2) {
                colNums = 21;
            } else if (serverCmdVer == 1) {
                colNums = 18;
            } else {
                colNums = 17;
            }
            for (int rowIndex = 0; rowIndex < rownums; rowIndex++) {
                for (int colIndex = 0; colIndex < colNums; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, stockQueryIndexs);
                    if (colIndex == 1 || colIndex == 3 || colIndex == 5) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        if (idx != -1)
                            wtQuery[idx][rowIndex] = KUtils.bytes2String(data, pos, len);
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        if (colIndex == 0)
                            gfjysdm[rowIndex] = KUtils.bytes2StringZ(data, pos, len);
                        if (idx != -1) {
                            wtQuery[idx][rowIndex] = KUtils.bytes2StringZ(data, pos, len);
                            if (colIndex == 16) {// 浮动盈亏：负数绿色，正数红色
                                // A bare "0" becomes "0.0" so it can be split at the dot. For
                                // example, "-1.5" is green because of its sign, "0.00" stays white
                                // because both parts are 0, and "3.20" turns red.
                                if ("0".equals(wtQuery[idx][rowIndex]))
                                    wtQuery[idx][rowIndex] = "0.0";
                                int iIndex = wtQuery[idx][rowIndex].indexOf(".");
                                String sIntpart = wtQuery[idx][rowIndex].substring(0, iIndex);
                                String sfloatpart = wtQuery[idx][rowIndex].substring(iIndex + 1);
                                int intpart = Integer.parseInt(sIntpart);
                                int floatpart = Integer.parseInt(sfloatpart);
                                if (wtQuery[idx][rowIndex].charAt(0) == '-')
                                    rowColor[rowIndex] = 0xff00ff00;
                                else if (intpart <= 0 && floatpart <= 0)
                                    rowColor[rowIndex] = -1;
                                else
                                    rowColor[rowIndex] = 0xffff0000;
                            }
                        }
                    }
                    pos += len;
                }
                // 由成本价和最新价计算盈亏比例
                if (ykbl == null || ykbl == 0) {
                    // Cost price is reply column 13 and current price is reply column 15. The
                    // ratio is (current − cost) × 100 / cost in KFloat. Each price is rebuilt from
                    // its integer digits and its fraction digits plus their count. Example: cost
                    // "10.00" and current "11.50" give 1.50 × 100 / 10.00 = 15, formatted with
                    // toString("%").
                    String cbPrice = wtQuery[KTool.getMappingIndex(13, stockQueryIndexs)][rowIndex];
                    String newPrice = wtQuery[KTool.getMappingIndex(15, stockQueryIndexs)][rowIndex];
                    // A cost of "0", or an empty current price, makes the cost "0.0". An empty or
                    // "0" current price likewise becomes "0.0" below.
                    if (cbPrice.equals("0") || StringUtils.isEmpty(newPrice))
                        cbPrice = "0.0";
                    int iIndex = cbPrice.indexOf(".");
                    String sIntpart = cbPrice.substring(0, iIndex);
                    String sfloatpart = cbPrice.substring(iIndex + 1);
                    intPart.init(Integer.parseInt(sIntpart), 0, 0);
                    floatPart.init(Integer.parseInt(sfloatpart), sfloatpart.length(), 0);
                    cbValue = KFloat.add(floatPart, intPart);
                    if ("0".equals(newPrice) || StringUtils.isEmpty(newPrice))
                        newPrice = "0.0";
                    iIndex = newPrice.indexOf(".");
                    sIntpart = newPrice.substring(0, iIndex);
                    sfloatpart = newPrice.substring(iIndex + 1);
                    intPart.init(Integer.parseInt(sIntpart), 0, 0);
                    floatPart.init(Integer.parseInt(sfloatpart), sfloatpart.length(), 0);
                    newValue = KFloat.add(floatPart, intPart);
                    newValue.sub(cbValue);
                    newValue.mul(100);
                    wtQuery[KTool.getMappingIndex(18, stockQueryIndexs)][rowIndex] = KFloat.div(newValue, cbValue)
                            .toString("%");
                }
            }
            int[] layoutStyle;
            // The layout has 14 entries when the reply had 18 columns per row and 13 otherwise.
            if (colNums == 18) {
                layoutStyle = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1};
            } else {
                layoutStyle = new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1};
            }
            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);
            setKeyIndex(KTool.getMappingIndex(4, stockQueryIndexs));
        }
    }

    /**
     * 信用账户持仓查询的返回处理
     */
    public void handleRZRQ_GFCX_PT(byte[] data, int serverCmdVersion) {
        // Parses the collateral that can be moved in (mode 143). Each row has 22 reply columns,
        // and only column 4 uses the fixed form. Columns are mapped by the resource array
        // rzrqKzrdbpQueryIds, loaded again on every call. Reply column 3, the exchange code, goes
        // into a local array. Layout size and key column are taken from rzrqGfcxIndexs.
        int pos = 0;
        int len;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = rownums;
            int[] rowColor = new int[rownums];
            int[] transQueryTitleIndexs = getIntArray("rzrqKzrdbpQueryIds");
            String[][] wtQuery = new String[transQueryTitleIndexs.length][rownums];
            String[] gfjysdm = new String[rownums];
            int loop = 22;
            int i;
            for (i = 0; i < rownums; i++) {
                for (int colIndex = 0; colIndex < loop; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, transQueryTitleIndexs);
                    if (colIndex == 4) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2String(data, pos, len);
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        String sTmp = KUtils.bytes2StringZ(data, pos, len);
                        if (colIndex == 3)
                            gfjysdm[i] = sTmp;
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2StringZ(data, pos, len);
                        // The floating P/L here is wire column 14. A value without "." is read as
                        // having ".0" after it.
                        if (colIndex == 14) {// 浮动盈亏：负数绿色，正数红色
                            if (sTmp.indexOf(".") < 0)
                                sTmp = sTmp + ".0";
                            int iIndex = sTmp.indexOf(".");
                            String sIntpart = sTmp.substring(0, iIndex);
                            String sfloatpart = sTmp.substring(iIndex + 1);
                            int intpart = Integer.parseInt(sIntpart);
                            int floatpart = Integer.parseInt(sfloatpart);
                            if (sTmp.charAt(0) == '-')
                                rowColor[i] = 0xff00ff00;
                            else if (intpart <= 0 && floatpart <= 0)
                                rowColor[i] = -1;
                            else
                                rowColor[i] = 0xffff0000;
                        }
                    }
                    pos += len;
                }
            }
            int[] layoutStyle = new int[rzrqGfcxIndexs.length];
            for (i = 0; i < layoutStyle.length; i++) {
                if (i == 0)
                    layoutStyle[i] = 0;
                else
                    layoutStyle[i] = 1;
            }
            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);
            setKeyIndex(KTool.getMappingIndex(4, rzrqGfcxIndexs));
        }
    }

    /**
     * 融资融券持仓查询的返回处理
     */
    public void handleRZRQ_GFCX(byte[] data, int serverCmdVersion) {
        // Parses credit-account positions (mode 125), with the same column counts and fixed-form
        // columns as handleGFCX. Reply column 16 sets the row colour. A value without a dot gets
        // ".0", so "5" is read as 5.0 and turns red, and "0" becomes 0.0 and stays white.
        // upPageCount takes the row count, and the key column holds reply column 4.
        int pos = 0;
        int len;
        int rownums = KUtils.bytes2Short(data, pos);
        pos += 2;
        if (rownums <= 0) {
            mm.showMessage("无满足条件数据...");
        } else {
            upPageCount = rownums;
            int[] rowColor = new int[rownums];
            String[][] wtQuery = new String[rzrqGfcxIndexs.length][rownums];
            String[] gfjysdm = new String[rownums];
            int loop;
            if (serverCmdVersion >= 2) {
                loop = 21;
            } else if (serverCmdVersion == 1) {
                loop = 18;
            } else {
                loop = 17;
            }
            int i;
            for (i = 0; i < rownums; i++) {
                for (int colIndex = 0; colIndex < loop; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, rzrqGfcxIndexs);
                    if (colIndex == 1 || colIndex == 3 || colIndex == 5) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2String(data, pos, len);
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);
                        String sTmp = KUtils.bytes2StringZ(data, pos, len);
                        if (colIndex == 0)
                            gfjysdm[i] = sTmp;
                        if (idx != -1)
                            wtQuery[idx][i] = sTmp;
                        if (colIndex == 16) {// 浮动盈亏：负数绿色，正数红色
                            if (sTmp.indexOf(".") < 0)
                                sTmp = sTmp + ".0";
                            int iIndex = sTmp.indexOf(".");
                            String sIntpart = sTmp.substring(0, iIndex);
                            String sfloatpart = sTmp.substring(iIndex + 1);
                            int intpart = Integer.parseInt(sIntpart);
                            int floatpart = Integer.parseInt(sfloatpart);
                            if (sTmp.charAt(0) == '-')
                                rowColor[i] = 0xff00ff00;
                            else if (intpart <= 0 && floatpart <= 0)
                                rowColor[i] = -1;
                            else
                                rowColor[i] = 0xffff0000;
                        }
                    }
                    pos += len;
                }
            }
            int[] layoutStyle = new int[rzrqGfcxIndexs.length];
            for (i = 0; i < layoutStyle.length; i++) {
                if (i == 0)
                    layoutStyle[i] = 0;
                else
                    layoutStyle[i] = 1;
            }
            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);
            setKeyIndex(KTool.getMappingIndex(4, rzrqGfcxIndexs));
        }
    }

    /**
     * 证券配号查询的返回处理
     */
    public void handleBidQuery(byte[] revData, int cmdVersion) {
        // Parses allotment numbers (mode 6): 12 columns, with 3, 5 and 10 in the fixed form, and
        // rows stay uncoloured. An empty reply clears the grid through setGridData with null
        // arguments before the message is shown. The cursor skips the two count bytes only when
        // there are rows.
        int pos = 0;
        int len;
        int rownums = KUtils.bytes2Short(revData, pos);
        if (rownums <= 0) {
            setGridData((String[][]) null, (int[][]) null, null, 0);
            mm.showMessage("无满足条件数据...");
        } else {
            pos += 2;
            String[][] wtQuery = new String[bidQuery.length][rownums];
            int[] rowColor = new int[rownums];
            for (int i = 0; i < rownums; i++) {
                for (int colIndex = 0; colIndex < 12; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, bidQueryIndexs);
                    if (colIndex == 3 || colIndex == 5 || colIndex == 10) {
                        len = KUtils.bytes2Stringlen(revData, pos);
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2String(revData, pos, len);
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(revData, pos);
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2StringZ(revData, pos, len);
                    }
                    pos += len;
                }
                rowColor[i] = -1;
            }
            int[] layoutStyle = new int[]{0, 1, 1, 1, 1, 1, 0};
            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);
        }
    }

    /**
     * 资金流水的返回处理
     */
    public void handleRunningFund(byte[] revData) {
        // Parses fund flow for modes 5 and 135. Each row has 30 reply columns, seven of them in
        // the fixed form. Columns map through rzrqZjlsIndexs when RzrqModeId.isRzrqMode(modeID) is
        // true, and through fundDetailIndexs otherwise. Reply column 11, the amount, sets the row
        // colour.
        int pos = 0;
        int len;
        int rownums = KUtils.bytes2Short(revData, pos);
        if (rownums <= 0) {
            mm.showMessage("没有满足条件数据...");
        } else {
            pos += 2;
            int[] tmpIndexs = fundDetailIndexs;
            if (RzrqModeId.isRzrqMode(modeID)) {
                tmpIndexs = rzrqZjlsIndexs;
            }
            String[][] wtQuery = new String[tmpIndexs.length][rownums];
            int[] rowColor = new int[rownums];
            int i;
            for (i = 0; i < rownums; i++) {
                rowColor[i] = -1;
                for (int colIndex = 0; colIndex < 30; colIndex++) {
                    int idx = KTool.getMappingIndex(colIndex, tmpIndexs);
                    if (colIndex == 3 || colIndex == 6 || colIndex == 8 || colIndex == 10
                            || colIndex == 18 || colIndex == 20 || colIndex == 22) {
                        len = KUtils.bytes2Stringlen(revData, pos);
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2String(revData, pos, len);
                        pos++;
                    } else {
                        len = KUtils.bytes2StringZlen(revData, pos);
                        if (idx != -1)
                            wtQuery[idx][i] = KUtils.bytes2StringZ(revData, pos, len);
                        if (colIndex == 11) {// 发生金额：负数绿色，正数红色
                            String zjfss = KUtils.bytes2StringZ(revData, pos, len);
                            // Each early continue moves pos forward itself, because continue skips
                            // the pos += len at the end of the loop. Without it the next column
                            // would be read from the wrong offset.
                            if (zjfss == null || zjfss.length() == 0) {
                                pos += len;
                                continue;
                            }
                            int vIndex = zjfss.indexOf(".");
                            // A leading dot gets a 0 in front (".5" becomes "0.5"), and vIndex
                            // moves with it so the split still lands on the dot.
                            if (vIndex == 0) {
                                zjfss = "0" + zjfss;
                                vIndex++;
                            }
                            // For an amount without a dot, a leading '-' gives green and a nonzero
                            // whole number such as "8" gives red. "0" or text that does not start
                            // with a digit stays white.
                            if (vIndex < 0) {
                                if (zjfss.charAt(0) == '-') {
                                    rowColor[i] = 0xff00ff00;
                                } else if (Character.isDigit(zjfss.charAt(0)) && Integer.parseInt(zjfss) != 0) {
                                    rowColor[i] = 0xffff0000;
                                }
                                pos += len;
                                continue;
                            }
                            // For an amount with a dot, a leading '-' gives green. Otherwise the
                            // row is red if either part is above zero: "0.01" is red and "0.00"
                            // stays white.
                            if (zjfss.charAt(0) == '-') {
                                rowColor[i] = 0xff00ff00;
                            } else {
                                int intpart = Integer.parseInt(zjfss.substring(0, vIndex));
                                int floatpart = Integer.parseInt(zjfss.substring(vIndex + 1));
                                if (intpart > 0 || floatpart > 0)
                                    rowColor[i] = 0xffff0000;
                            }
                        }
                    }
                    pos += len;
                }
            }
            int[] layoutStyle = new int[tmpIndexs.length];
            for (i = 0; i < layoutStyle.length; i++) {
                // Grid columns 0, 1, 5 and 6 get style 0 and the rest style 1. With the credit
                // titles these are 成交日期, 业务名称, 成交价格 and 成交数量.
                if (i != 0 && i != 1 && i != 5 && i != 6)
                    layoutStyle[i] = 1;
                else
                    layoutStyle[i] = 0;
            }
            setGridData(wtQuery, new int[][]{rowColor}, layoutStyle, 2);
        }
    }

    /**
     * Handles dialog, menu and list events. The event numbers pair with calls made elsewhere: the
     * confirm button of showYesNoDialog sends 17, which runs onSubmit; the date dialogs report 1;
     * paging arrives as 6 and 7. The tests run in order as one else-if chain, so only the first
     * matching branch runs.
     */
    @Override
    public void onHandleEvent(int eventID, Bundle data) {
        Log.e("Trade.onHandleEvent",
                String.format("KTrdQueryView::modeID:[%s]-evnetID:[%s]",
                        modeID, eventID));
        // Next page stores the old offset in lastPageIndex and then adds pageSize. For example,
        // with pageSize 20, indexID 0 becomes 20 and lastPageIndex becomes 0. Only modes 126, 127,
        // 128, 133, 134 and 138 send again; other modes only keep the moved offset.
        if (eventID == 7) {// 下一页
            lastPageIndex = indexID;
            indexID += pageSize;
            if (modeID == 133) {
                rzrqLscjConnect();
            } else if (modeID == 134) {
                rzrqLswtConnect();
            } else if (modeID == 128
                    || modeID == 138) {
                rzrqBdzqcxConnect("");
            } else if (modeID == 127) {
                rzrqBdzqcxConnect("2");
            } else if (modeID == 126) {
                rzrqDbpzqcxConnect();
            }

        } else if (eventID == 6) {// 上一页
            // Previous page does the same with pageSize subtracted, and sends again for the same
            // modes.
            lastPageIndex = indexID;
            indexID -= pageSize;
            if (modeID == 133) {
                rzrqLscjConnect();
            } else if (modeID == 134) {
                rzrqLswtConnect();
            } else if (modeID == 128
                    || modeID == 138) {
                rzrqBdzqcxConnect("");
            } else if (modeID == 127) {
                rzrqBdzqcxConnect("2");
            } else if (modeID == 126) {
                rzrqDbpzqcxConnect();
            }
        } else if (eventID == 362) {// 选中列表项
            // A row selection in mode 4 passes the stock to the entrust class. In the order modes
            // 0, 1, 132 and 142 it opens a cancel confirmation instead. That happens only for a
            // row inside the list whose status in grid column 6 is neither 已撤 nor 已成.
            if (gridData == null) {
            } else {
                if (modeID == 4)
                    send2MM(getString("class_trd_entrust"), getKey(selectIndex),
                            (short) 4, 1);
                if (modeID <= 1
                        || modeID == 142
                        || modeID == 132) {

                    if (selectIndex < itemIndex
                            && selectIndex >= 0
                            && !"已撤".equals(gridData[6][selectIndex])
                            && !"已成".equals(gridData[6][selectIndex])) {

                        StringBuilder sb = new StringBuilder();
                        sb.append("证券代码：").append(getKey(selectIndex));
                        sb.append("\n证券名称：");

                        // Each field is found by reply column through wtCancelIndexs: 11 for the
                        // name, 15 for the price, 14 for the amount and 9 for the order number. A
                        // field is left out when its column is not mapped, so the text follows the
                        // resource layout.
                        int idx = KTool.getMappingIndex(11, wtCancelIndexs);
                        if (idx >= 0)
                            sb.append(gridData[idx][selectIndex]);

                        sb.append("\n委托价格：");
                        idx = KTool.getMappingIndex(15, wtCancelIndexs);
                        if (idx >= 0)
                            sb.append(gridData[idx][selectIndex]);

                        sb.append("\n委托数量：");
                        idx = KTool.getMappingIndex(14, wtCancelIndexs);
                        if (idx >= 0)
                            sb.append(gridData[idx][selectIndex]);

                        sb.append("\n委托编号：");
                        idx = KTool.getMappingIndex(9, wtCancelIndexs);
                        if (idx >= 0)
                            sb.append(gridData[idx][selectIndex]);

                        sb.append("\n确定撤销吗？");
                        // Saved for onSubmit, which runs when the dialog's confirm button reports
                        // event 17; the cancel button reports 18.
                        currSelectIndex = selectIndex;
                        mm.showYesNoDialog("撤单确认", sb.toString(),
                                "确认", "取消",
                                17,
                                18);
                    }
                }
            }

        } else if (eventID == 361) {
            // Mode 4 variant that also passes the shareholder code from the grid column holding
            // reply column 2, when that mapping exists.
            if (modeID == 4) {
                // 股东代码与所选股票对应
                int stockKeyIndex = KTool.getMappingIndex(2, stockQueryIndexs);
                String stockHolder = null;
                if (stockKeyIndex >= 0 && stockKeyIndex <= gridData.length) {
                    stockHolder = gridData[stockKeyIndex][selectIndex];
                }
                send2MM(getString("class_trd_entrust"), getKey(selectIndex),
                        (short) 4, stockHolder, 1);
            }
        } else if ((modeID == 5 || modeID == 6 || modeID == 7 || modeID == 8
                || modeID == 133 || modeID == 134 || modeID == 135
                || modeID == 129 || modeID == 141) && (eventID == 1)) {

            // The dates come from the Bundle, and the range is checked with KTool.getBetweenDay.
            // Because && binds tighter than ||, a negative span fails the first test in every mode
            // and shows the 7-day message. A span over 7 fails only outside mode 129, which is
            // limited to 180 instead. Example: mode 133 with 10 days is refused, and mode 129 with
            // 30 days is sent.
            beginDate = data.getString("date_begin");
            endDate = data.getString("date_end");

            Log.d("Trade", String.format("查询周期,开始日期:%s,结束日期:%s", beginDate, endDate));
            // 判断周期时间是否符合要求
            if (modeID != 129
                    && KTool.getBetweenDay(beginDate, endDate) > 7
                    || KTool.getBetweenDay(beginDate, endDate) < 0) {
                Toast.makeText(mm.pleaseKing(), "查询日期错误，有效间隔为7天！",
                        Toast.LENGTH_SHORT).show();

            } else if (modeID == 129
                    && KTool.getBetweenDay(beginDate, endDate) > 180
                    || KTool.getBetweenDay(beginDate, endDate) < 0) {
                Toast.makeText(mm.pleaseKing(), "查询日期错误，有效间隔为180天！",
                        Toast.LENGTH_SHORT).show();

            } else {// 查询请求
                // After a valid range, fund flow (5, 135) and most history queries clear the grid
                // first; mode 8 does not. Mode 129 sends the contract selections from the dialog.
                // Mode 141 switches to the bill grid and queries bills for the chosen stock codes,
                // the first step before the statistics.
                if (modeID == 5 || modeID == 135) {
                    clearScreen();
                    reqZJLSCX();
                } else if (modeID == 129) {
                    // hyfx fills the sRZRQFX slot of rzrqRqfzcxConnect, and hylb fills its sRZRQZT
                    // slot.
                    String hylb = data.getString("event_sel_hylb");
                    String hyfx = data.getString("event_sel_hyfx");
                    rzrqRqfzcxConnect(hyfx, hylb);
                } else if (modeID == 141) {// 投票统计，先查询议案

                    String stockcode = data.getString("stock_codes");
                    mm.setTitle("议案查询");
                    initGrid(rzrqBillTitles, rzrqBillTitles.length, 0);
                    rzrqBillConnect(stockcode);
                } else {
                    if (modeID == 6) {
                        clearScreen();
                        reqZQPHCX();
                    } else if (modeID == 133) {
                        clearScreen();
                        rzrqLscjConnect();
                    } else if (modeID == 134) {
                        clearScreen();
                        rzrqLswtConnect();
                    } else if (modeID == 8) {
                        reqLSWTCX();
                    } else {
                        clearScreen();
                        reqLSCJCX();
                    }
                }
            }
        } else if (eventID >= 364
                && eventID <= 367) {// 菜单切换查询页面
            // Menu events 364–367 switch between four trade and order screens using the index
            // eventID − 364. The credit screens map to 131, 132, 133 and 134, and the normal
            // screens to 2, 1, 7 and 8. For example, 366 opens 133 or 7.
            if (modeID == 131
                    || modeID == 133
                    || modeID == 132
                    || modeID == 134) {
                mm.send(getString("class_trd_query"), null,
                        new int[]{131, 132, 133, 134}[eventID - 364]);
            } else
                mm.send(getString("class_trd_query"), null,
                        new int[]{2, 1, 7, 8}[eventID - 364]);
        } else if (eventID == 368) {
            mm.showDialog(5);
        } else if (eventID == 17) {
            onSubmit();
        } else if (eventID == 31
                || eventID == 11
                || eventID == 61) {
            String message = data.getString("msg");
            if (StringUtils.isEmpty(message)) {
                message = "没有相关数据！";
            } else if (message.equalsIgnoreCase("Socket is not connected")
                    || message.indexOf("http://") != -1) {
                message = "没有相关数据！";
            }
            mm.showDialog(message);
        } else if (eventID == 23) {
            // Logout clears the session through Sys.loginOut. It then goes home if the current
            // page is a trade page, and otherwise calls Sys.setTradeFalseLogo2.
            Sys.loginOut();
            if (mm.nowPageisTradePage()) {
                mm.home();
            } else {
                Sys.setTradeFalseLogo2(mm);
            }
        } else if (eventID == 400) {
            // Entrust shortcuts send the key-column value of the selected row with a target mode
            // per event: 400→112, 402→113, 401/408→111, 405→115, 404→116, 414→114. Event 407
            // targets class_rzrq with 118, but only in modes 137 and 129. Event 406 reads grid
            // column 13 instead of keyIndex and sends 117. All of them do nothing while gridData
            // is null.
            if (gridData != null)
                mm.send2(getString("class_trd_entrust"),
                        gridData[keyIndex][selectIndex],
                        (short) 0, 112);
        } else if (eventID == 402) {
            if (gridData != null)
                mm.send2(getString("class_trd_entrust"),
                        gridData[keyIndex][selectIndex],
                        (short) 0, 113);
        } else if (eventID == 404) {
            if (gridData != null) {
                if (modeID == 137) {// 融券负债查询
                    mm.send2(getString("class_trd_entrust"),
                            gridData[keyIndex][selectIndex],
                            (short) 0, 116);
                } else {
                    mm.send2(getString("class_trd_entrust"),
                            gridData[keyIndex][selectIndex],
                            (short) 0, 116);
                }
            }
        } else if (eventID == 405) {
            if (gridData != null) {
                if (modeID == 125) {
                    mm.send2(getString("class_trd_entrust"),
                            gridData[keyIndex][selectIndex],
                            (short) 0, 115);
                } else {
                    mm.send2(getString("class_trd_entrust"),
                            gridData[keyIndex][selectIndex],
                            (short) 0, 115);
                }
            }
        } else if (eventID == 406) {
            if (gridData != null) {
                mm.send2(getString("class_rzrq"),
                        gridData[13][selectIndex],
                        (short) 0, 117);
            }
        } else if (eventID == 407) {
            if (gridData != null) {
                if (modeID == 137) {// 融券负债查询
                    mm.send2(getString("class_rzrq"),
                            gridData[keyIndex][selectIndex],
                            (short) 0, 118);
                } else if (modeID == 129) {// 合约查询
                    mm.send2(getString("class_rzrq"),
                            gridData[keyIndex][selectIndex],
                            (short) 0, 118);
                }
            }
        } else if (eventID == 401 || eventID == 408) {
            if (gridData != null)
                mm.send2(getString("class_trd_entrust"),
                        gridData[keyIndex][selectIndex],
                        (short) 0, 111);
        } else if (eventID == 414) {
            if (gridData != null) {
                mm.send2(getString("class_trd_entrust"),
                        gridData[keyIndex][selectIndex],
                        (short) 0, 114);
            }
        } else if (eventID == 12) {
            // In mode 141 this swaps to the statistics grid and requests statistics for the
            // selected bill. In other modes, once a bill list has been parsed, it opens the vote
            // class in mode 140 with fields from rzrqYacxDatas at selectIndex and closes this
            // view. Without bill data nothing happens.
            if (modeID == 141) {// 投票结果统计
                mm.setTitle("投票结果统计");
                initGrid(rzrqTpjgtjTitle, rzrqTpjgtjTitle.length, 0);
                rzrqTpjgtjConnect();
            } else if (rzrqYacxDatas != null) {// 带上所选议案进入投票页面
                // The Bundle values come from reply columns 0, 2, 4, 6, 7, 8 and 12 of the
                // selected bill row.
                Bundle bundle = mm.getDefaultExtras(getString("class_rzrq_vote"));
                bundle.putInt("mode_id", 140);
                bundle.putString("jysdm", rzrqYacxDatas[0][selectIndex]);
                bundle.putString("gddm", rzrqYacxDatas[2][selectIndex]);
                bundle.putString("tpdm", rzrqYacxDatas[4][selectIndex]);
                bundle.putString("code", rzrqYacxDatas[6][selectIndex]);
                bundle.putString("type", rzrqYacxDatas[7][selectIndex]);
                bundle.putString("typeName", rzrqYacxDatas[8][selectIndex]);
                bundle.putString("amount", rzrqYacxDatas[12][selectIndex]);
                mm.send(bundle);
                mm.close();
            }
        } else if (eventID == 21) {
            mm.close();
        }
    }

    /**
     * Form without a shareholder code, which is passed on as null.
     */
    protected void send2MM(String peopleName, String code, short marketID,
                           int modeID) {
        send2MM(peopleName, code, marketID, null, modeID);
    }

    /**
     * Returns without doing anything for an empty code. A code longer than three characters that
     * starts with 43 shows a dialog pointing to the 三板 module. An empty target class name also
     * stops here. Otherwise the target class, market, code, shareholder and mode go to mm.send,
     * and this view closes.
     */
    protected void send2MM(String peopleName, String code, short marketID,
                           String stockHolder, int modeID) {
        if (StringUtils.isEmpty(code))
            return;

        if (code.length() > 3 && code.substring(0, 2).equalsIgnoreCase("43")) {
            mm.showDialog("信息提示", "您选择的是三板股票，请到三板模块进行委托。");
            return;
        } else if (StringUtils.isEmpty(peopleName)) {
            return;
        }
        mm.send(peopleName, marketID, code, stockHolder, modeID);
        mm.close();
    }

    /**
     * Builds the today's-trades request: version 3, request 2915, and ten body fields ending with
     * queryType. Mode 131 uses the credit account. There is no requestRegister here; action calls
     * it first for modes 2 and 131.
     */
    public void reqDRCJCX(String postStr, String queryDirection) {
        if (modeID == 131) {
            Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, null, null, null,
                    "2", Sys.deptID, Sys.xykhAccount, queryType}, 0, false);
            Request.setCmd(3);
        } else {
            Request.addArray(new String[]{Sys.accountType, Sys.tradeAccount, Sys.tradePassword, null, null, null,
                    "2", Sys.deptID, Sys.customerID, queryType}, 0, false);
            Request.setCmd(3);
        }
        Request.packDES((short) 2, (short) 2915);
        Request.startNetWork();
    }

    /**
     * Sets request ID 2913 so onHandleData passes the reply to handleCDCX. The body carries sCDMS
     * in position 7 and queryType last, at version 1.
     */
    public void reqDRWTCX(String account, String pwd, String customerID, String sCDMS) {
        Request.setRequestID(2913);
        Request.addArray(new String[]{Sys.accountType, account, pwd, null, null, null, "2", sCDMS, Sys.deptID,
                customerID, queryType}, 0, false);
        Request.setCmd(1);
        Request.packDES((short) 2, (short) 2913);
        Request.startNetWork();
    }

    /**
     * sCDMS is "1" for modes 0 and 142 and "0" for the others. Modes 132 and 142 switch to the
     * credit account. The request is then built by Req.reqTradeDRWTCX with the cursor and
     * direction.
     */
    public void reqDRWTCX(String postStr, String queryDirection) {
        String account = Sys.tradeAccount;
        String pwd = Sys.tradePassword;
        String customerID = Sys.customerID;
        String sCDMS = modeID != 0 && modeID != 142 ? "0" : "1";
        if (modeID == 132 || modeID == 142) {
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        }
        Req.reqTradeDRWTCX(account, pwd, customerID, sCDMS, account, 0, 0, postStr, queryDirection, "", 1);
    }

    /**
     * Version 0, with empty type, cursor and product and direction "1". At version 0 none of the
     * optional fields are added.
     */
    public void reqLSWTCX() {
        reqLSWTCX(0, "", "", "1", "");
    }

    /**
     * Body fields added by version: from 1 the page size and currentPageIndex, from 2 an empty
     * string. Sent as request 2921. Mode 134 uses the credit account.
     */
    public void reqLSWTCX(int cmdVersion) {
        Request.requestRegister(mm, 8);
        Request.setCmd(cmdVersion);
        String account = Sys.tradeAccount;
        String pwd = Sys.tradePassword;
        String customerID = Sys.customerID;
        if (modeID == 134) {
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        }
        Request.addArray(new String[]{Sys.accountType, account, pwd, null, null, null, null, beginDate, endDate,
                null, Sys.deptID, customerID}, 0, false);
        if (cmdVersion >= 1) {
            Request.addShort((short) pageSize);
            Request.addShort((short) currentPageIndex);
        }
        if (cmdVersion >= 2) {
            Request.addString("", false);
        }
        Request.packDES((short) 2, (short) 2921);
        Request.startNetWork();
    }

    /**
     * Same body with more version checks: type from 2, cursor and direction from 4, product from
     * 5. For example, version 4 adds page size, index, type, cursor and direction but not product.
     * Version 3 adds nothing beyond version 2.
     */
    public void reqLSWTCX(int cmdVersion, String queryType, String postStr, String queryDirection,
                          String productType) {
        Request.requestRegister(mm, 8);
        Request.setCmd(cmdVersion);
        String account = Sys.tradeAccount;
        String pwd = Sys.tradePassword;
        String customerID = Sys.customerID;
        if (modeID == 134) {
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        }
        Request.addArray(new String[]{Sys.accountType, account, pwd, null, null, null, null, beginDate, endDate,
                null, Sys.deptID, customerID}, 0, false);
        if (cmdVersion >= 1) {
            Request.addShort((short) pageSize);
            Request.addShort((short) currentPageIndex);
        }
        if (cmdVersion >= 2) {
            Request.addString(queryType, false);
        }
        if (cmdVersion >= 4) {
            Request.addString(postStr, false);
            Request.addString(queryDirection, false);
        }
        if (cmdVersion >= 5) {
            Request.addString(productType, false);
        }
        Request.packDES((short) 2, (short) 2921);
        Request.startNetWork();
    }

    /**
     * Fund-flow request 2925 at version 1. In this body the password sits at position 5, after the
     * dates, not at position 2 as in the other bodies. Mode 135 uses the credit account.
     */
    public void reqZJLSCX() {
        String account = Sys.tradeAccount;
        String pwd = Sys.tradePassword;
        String customerID = Sys.customerID;
        if (modeID == 135) {
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        }
        Request.requestRegister(mm, 8);
        String[] reqBody = {Sys.accountType, account, beginDate, endDate, null, pwd, Sys.deptID, customerID};
        Request.addArray(reqBody, 0, false);
        Request.setCmd(1);
        Request.packDES((short) 2, (short) 2925);
        Request.startNetWork();
    }

    /**
     * Version 0, so only the 12-field body is sent.
     */
    public void reqLSCJCX() {
        reqLSCJCX(0);
    }

    /**
     * From version 1 it adds page size and indexID, where the five-argument form adds
     * currentPageIndex. It always uses the normal account and is sent as request 2922.
     */
    public void reqLSCJCX(int cmdVersion) {
        Request.requestRegister(mm, 8);
        Request.setCmd(cmdVersion);
        Request.addArray(new String[]{Sys.accountType, Sys.tradeAccount, Sys.tradePassword, null, null, null, null,
                beginDate, endDate, null, Sys.deptID, Sys.customerID}, 0, false);
        if (cmdVersion > 0) {
            Request.addShort((short) pageSize);
            Request.addShort((short) indexID);
        }
        Request.packDES((short) 2, (short) 2922);
        Request.startNetWork();
    }

    /**
     * History trades, with each version step one earlier than for history orders: type from 2,
     * cursor and direction from 3, product from 4. Mode 133 uses the credit account.
     */
    public void reqLSCJCX(int cmdVersion, String queryType, String postStr, String queryDirection,
                          String productType) {
        Request.requestRegister(mm, 8);
        Request.setCmd(cmdVersion);
        String account = Sys.tradeAccount;
        String pwd = Sys.tradePassword;
        String customerID = Sys.customerID;
        if (modeID == 133) {
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        }
        Request.addArray(new String[]{Sys.accountType, account, pwd, null, null, null, null, beginDate, endDate,
                null, Sys.deptID, customerID}, 0, false);
        if (cmdVersion >= 1) {
            Request.addShort((short) pageSize);
            Request.addShort((short) currentPageIndex);
        }
        if (cmdVersion >= 2) {
            Request.addString(queryType, false);
        }
        if (cmdVersion >= 3) {
            Request.addString(postStr, false);
            Request.addString(queryDirection, false);
        }
        if (cmdVersion >= 4) {
            Request.addString(productType, false);
        }
        Request.packDES((short) 2, (short) 2922);
        Request.startNetWork();
    }

    /**
     * Allotment request 2924 with no version set. The "2" at position 3 and the dates come after
     * the account and password.
     */
    public void reqZQPHCX() {
        Request.requestRegister(mm, 8);
        String[] reqBody = {Sys.accountType, Sys.tradeAccount, Sys.tradePassword, "2", null, null, beginDate,
                endDate, null, Sys.deptID, Sys.customerID};
        Request.addArray(reqBody, 0, false);
        Request.packDES((short) 2, (short) 2924);
        Request.startNetWork();
    }

    /**
     * Credit history trades at version 1, with "0" in position 9 and the offset taken from
     * indexID, which events 6 and 7 move. It uses the same request number, 2922, as the normal
     * query.
     */
    public void rzrqLscjConnect() {
        Request.requestRegister(mm, 8);
        Request.setCmd(1);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, null, null, null, null,
                beginDate, endDate, "0", Sys.deptID, Sys.xykhAccount}, 0, false);
        Request.addShort((short) pageSize);
        Request.addShort((short) indexID);
        Request.packDES((short) 2, (short) 2922);
        Request.startNetWork();
    }

    /**
     * Versioned form with the same version steps as the five-argument reqLSCJCX. It always uses
     * the credit account and pages by currentPageIndex.
     */
    public void rzrqLscjConnect(int cmdVersion, String queryType, String postStr, String queryDirection,
                                String productType) {
        Request.requestRegister(mm, 8);
        Request.setCmd(cmdVersion);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, null, null, null, null,
                beginDate, endDate, "0", Sys.deptID, Sys.xykhAccount}, 0, false);
        if (cmdVersion >= 1) {
            Request.addShort((short) pageSize);
            Request.addShort((short) currentPageIndex);
        }
        if (cmdVersion >= 2) {
            Request.addString(queryType, false);
        }
        if (cmdVersion >= 3) {
            Request.addString(postStr, false);
            Request.addString(queryDirection, false);
        }
        if (cmdVersion >= 4) {
            Request.addString(productType, false);
        }
        Request.packDES((short) 2, (short) 2922);
        Request.startNetWork();
    }

    /**
     * Credit history orders at version 1, sent as request 2921 and paged by currentPageIndex.
     */
    protected void rzrqLswtConnect() {
        Request.requestRegister(mm, 8);
        Request.setCmd(1);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, null, null, null, null,
                beginDate, endDate, null, Sys.deptID, Sys.xykhAccount}, 0, false);
        Request.addShort((short) pageSize);
        Request.addShort((short) currentPageIndex);
        Request.packDES((short) 2, (short) 2921);
        Request.startNetWork();
    }

    /**
     * Collateral list, request 3909, paged by indexID. Events 6 and 7 send it again in mode 126.
     */
    private void rzrqDbpzqcxConnect() {
        Request.requestRegister(mm, 8);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID,
                Sys.xykhAccount, "", ""}, 0, false);
        Request.addShort((short) pageSize);
        Request.addShort((short) indexID);
        Request.packDES((short) 2, (short) 3909);
        Request.startNetWork();
    }

    /**
     * Vote results, request 3906, paged by indexID. The last body field is "-1".
     */
    private void rzrqTpjgcxConnect() {
        Request.requestRegister(mm, 8);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID,
                Sys.xykhAccount, "", "", "-1"}, 0, false);
        Request.addShort((short) pageSize);
        Request.addShort((short) indexID);
        Request.packDES((short) 2, (short) 3906);
        Request.startNetWork();
    }

    /**
     * Statistics for the bill at selectIndex. The body takes rzrqYacxDatas columns 0, 4 and 6 plus
     * the dialog dates. It needs a parsed bill list and a valid selectIndex. Request ID 3907 lets
     * onHandleData tell this reply apart from the bill list.
     */
    private void rzrqTpjgtjConnect() {
        Request.requestRegister(mm, 8);
        Request.setRequestID(3907);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID,
                Sys.xykhAccount, rzrqYacxDatas[0][selectIndex], rzrqYacxDatas[4][selectIndex],
                rzrqYacxDatas[6][selectIndex], beginDate, endDate, ""}, 0, false);
        Request.addShort((short) pageSize);
        Request.addShort((short) indexID);
        Request.packDES((short) 2, (short) 3907);
        Request.startNetWork();
    }

    /**
     * Liability and contract request 3911. sRZRQFX and sRZRQZT fill body positions 6 and 7,
     * followed by paging and version 3. Mode 137 sends "1" and "02" from action, and mode 129
     * sends the dialog's choices.
     */
    public void rzrqRqfzcxConnect(String sRZRQFX, String sRZRQZT) {
        Request.requestRegister(mm, 8);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID,
                Sys.xykhAccount, "", sRZRQFX, sRZRQZT, "", "", beginDate, endDate}, 0, false);
        Request.addShort((short) pageSize);
        Request.addShort((short) indexID);
        Request.setCmd(3);
        Request.packDES((short) 2, (short) 3911);
        Request.startNetWork();
    }

    /**
     * Asset/liability request 3912, with its request ID set and no paging fields.
     */
    private void rzrqZcfzcxConnect() {
        Request.requestRegister(mm, 8);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID,
                Sys.xykhAccount, ""}, 0, false);
        Request.setRequestID(3912);
        Request.packDES((short) 2, (short) 3912);
        Request.startNetWork();
    }

    /**
     * Security-list request 3910. code fills the last body field: "2" for mode 127 and empty for
     * 128 and 138.
     */
    private void rzrqBdzqcxConnect(String code) {
        Request.requestRegister(mm, 8);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID,
                Sys.xykhAccount, "", "", code}, 0, false);
        Request.addShort((short) pageSize);
        Request.addShort((short) indexID);
        Request.packDES((short) 2, (short) 3910);
        Request.startNetWork();
    }

    /**
     * Bill-list request 3908 for the given stock code. Request ID 3908 is the value onHandleData
     * checks in mode 141 to send the reply to handleBILLCX.
     */
    private void rzrqBillConnect(String code) {
        Request.requestRegister(mm, 8);
        Request.setRequestID(3908);
        Request.addArray(new String[]{Sys.accountType, Sys.xyzjAccount, Sys.xyzjPassword, Sys.deptID,
                Sys.xykhAccount, "", code}, 0, false);
        Request.addShort((short) pageSize);
        Request.addShort((short) indexID);
        Request.packDES((short) 2, (short) 3908);
        Request.startNetWork();
    }

    /**
     * 计算两个yyyyMMdd日期间的天数，仅支持同月、相邻月或跨年的12月至1月，其余返回0
     */
    public static int getDays(String beginTime, String endTime) {
        int days = 0;
        String beginTimeYear = beginTime.substring(0, 4);
        String beginTimeMonth = beginTime.substring(4, 6);
        String beginTimeDay = beginTime.substring(6, 8);
        String endTimeYear = endTime.substring(0, 4);
        String endTimeMonth = endTime.substring(4, 6);
        String endTimeDay = endTime.substring(6, 8);
        boolean beginTimeYearFlag = isLeapYear(beginTimeYear);
        int beginDay = 0;
        if (beginTimeYearFlag) {
            if (beginTimeMonth.equalsIgnoreCase("02")) {
                beginDay = 29 - Integer.parseInt(beginTimeDay);
            }
        } else if (beginTimeMonth.equalsIgnoreCase("02")) {
            beginDay = 28 - Integer.parseInt(beginTimeDay);
        }
        // February passes this test without change, so its value from the leap-year step stays.
        // Every other month replaces beginDay with 30 or 31 minus the day.
        if (!beginTimeMonth.equalsIgnoreCase("01") && !beginTimeMonth.equalsIgnoreCase("03")
                && !beginTimeMonth.equalsIgnoreCase("05") && !beginTimeMonth.equalsIgnoreCase("07")
                && !beginTimeMonth.equalsIgnoreCase("08") && !beginTimeMonth.equalsIgnoreCase("10")
                && !beginTimeMonth.equalsIgnoreCase("12")) {
            if (beginTimeMonth.equalsIgnoreCase("04") || beginTimeMonth.equalsIgnoreCase("06")
                    || beginTimeMonth.equalsIgnoreCase("09") || beginTimeMonth.equalsIgnoreCase("11")) {
                beginDay = 30 - Integer.parseInt(beginTimeDay);
            }
        } else {
            beginDay = 31 - Integer.parseInt(beginTimeDay);
        }
        boolean endTimeYearFlag = isLeapYear(endTimeYear);
        int endDay = 0;
        int day2 = 0;
        if (endTimeYearFlag) {
            if (endTimeMonth.equalsIgnoreCase("02")) {
                endDay = 29 - Integer.parseInt(endTimeDay);
                day2 = 29;
            }
        } else if (endTimeMonth.equalsIgnoreCase("02")) {
            endDay = 28 - Integer.parseInt(endTimeDay);
            day2 = 28;
        }
        if (!endTimeMonth.equalsIgnoreCase("01") && !endTimeMonth.equalsIgnoreCase("03")
                && !endTimeMonth.equalsIgnoreCase("05") && !endTimeMonth.equalsIgnoreCase("07")
                && !endTimeMonth.equalsIgnoreCase("08") && !endTimeMonth.equalsIgnoreCase("10")
                && !endTimeMonth.equalsIgnoreCase("12")) {
            if (endTimeMonth.equalsIgnoreCase("04") || endTimeMonth.equalsIgnoreCase("06")
                    || endTimeMonth.equalsIgnoreCase("09") || endTimeMonth.equalsIgnoreCase("11")) {
                endDay = 30 - Integer.parseInt(endTimeDay);
                day2 = 30;
            }
        } else {
            endDay = 31 - Integer.parseInt(endTimeDay);
            day2 = 31;
        }
        Log.e("::::beginTimeYear,beginTimeMonth,beginTimeDay",
                String.format(":::[%s],[%s],[%s]", beginTimeYear, beginTimeMonth, beginTimeDay));
        Log.e("::::endTimeYear,endTimeMonth,endTimeDay",
                String.format(":::[%s],[%s],[%s]", endTimeYear, endTimeMonth, endTimeDay));
        Log.e("::::beginTimeYearFlag,endTimeYearFlag",
                String.format(":::[%s],[%s]", beginTimeYearFlag, endTimeYearFlag));
        // Same year: when the months are one apart, the rest of the start month is added to the
        // end day. The same month gives the day difference. A wider gap, or a start month after
        // the end month, gives 0.
        if (endTimeYear.equalsIgnoreCase(beginTimeYear)) {
            if (Integer.parseInt(beginTimeMonth) < Integer.parseInt(endTimeMonth)) {
                if (Integer.parseInt(endTimeMonth) - Integer.parseInt(beginTimeMonth) <= 1) {
                    days = beginDay + Integer.parseInt(endTimeDay);
                } else {
                    days = 0;
                }
            } else if (Integer.parseInt(beginTimeMonth) == Integer.parseInt(endTimeMonth)) {
                days = Integer.parseInt(endTimeDay) - Integer.parseInt(beginTimeDay);
            } else if (Integer.parseInt(beginTimeMonth) > Integer.parseInt(endTimeMonth)) {
                days = 0;
            }
        } else if (Integer.parseInt(endTimeYear) - Integer.parseInt(beginTimeYear) == 1) {
            if (Integer.parseInt(beginTimeMonth) != 12) {
                days = 0;
            } else if (Integer.parseInt(endTimeMonth) > 1) {
                days = 0;
            } else {
                int ed2 = day2 - endDay;
                days = beginDay + ed2;
            }
        } else if (Integer.parseInt(endTimeYear) - Integer.parseInt(beginTimeYear) > 1) {
            days = 0;
        } else {
            days = 0;
        }
        return days;
    }

    /**
     * Gregorian rule: divisible by 4, and not by 100 unless also by 400. So 2000 is a leap year
     * and 1900 is not.
     */
    public static boolean isLeapYear(String year) {
        int mYear = Integer.parseInt(year);
        boolean flag;
        if (mYear % 4 == 0 && (mYear % 100 != 0 || mYear % 400 == 0)) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 提交
     */
    public void onSubmit() {
        String sJYSDM /* 交易所代码 */, sHTXH /* 合同序号 */;
        String sGDDM /* 股东代码 */, sJYMM /* 交易密码 */;
        String sBZXX /* 备注信息 */, sWLDZ /* 网络地址 */;
        String account = Sys.tradeAccount;
        String pwd = Sys.tradePassword;
        String customerID = Sys.customerID;
        if (modeID == 142) {// 信用账户的委托撤单
            account = Sys.xyzjAccount;
            pwd = Sys.xyzjPassword;
            customerID = Sys.xykhAccount;
        }

        String sGDMS /* 股东密码 */= "2";
        // Read before the mapping checks, so gfjysdm must already hold the order page that
        // handleCDCX parsed.
        sJYSDM = gfjysdm[currSelectIndex];
        int index = KTool.getMappingIndex(4, wtCancelIndexs);
        if (index < 0) {
            mm.showMessage("撤单失败，读取不到股东账号");
        } else {
            sGDDM = gridData[index][currSelectIndex];
            sJYMM = pwd;
            index = KTool.getMappingIndex(9, wtCancelIndexs);
            if (index < 0) {
                mm.showMessage("撤单失败，读取不到合同账号");
                return;
            }
            sHTXH = gridData[index][currSelectIndex];
            sBZXX = null;
            sWLDZ = Sys.tradeMark;
            Request.requestRegister(mm, 8);
            Request.addArray(new String[]{sGDMS, sJYSDM, sGDDM, sJYMM, sHTXH,
                    sBZXX, sWLDZ, Sys.deptID, customerID}, 0, false);
            Request.packDES((short) 2,
                    (short) 3901);
            Request.startNetWorkBg();// 设置后台运行
            mm.showProgressDialog("正在提交请求...请稍候!");
        }
    }

    public void reqNewWTCDonSubmit() {
    }

    public String getCode() {
        return null;
    }

    /**
     * Returns the selected row's key, or null when the key is longer than two characters and
     * starts with 43, the same prefix send2MM refuses.
     */
    @Override
    public String getStkCode() {
        String code = getKey(selectIndex);
        if (code != null && code.length() > 2 && code.substring(0, 2).equalsIgnoreCase("43"))
            return null;
        else
            return getKey(selectIndex);
    }

    public int getType() {
        return 1;
    }

    @Override
    public int getUID() {
        return 0;
    }

    /**
     * Returns one of two fixed UI type values, chosen by RzrqModeId.isRzrqMode(modeID).
     */
    @Override
    public int getUIType() {
        int mUIType;
        if (RzrqModeId.isRzrqMode(modeID)) {
            mUIType = 3997698;
        } else
            mUIType = 1310722;

        return mUIType;
    }

    /**
     * Every bind calls action again, which rebuilds the grid and sends the first query for the
     * mode again.
     */
    @Override
    public void onBind() {
        Log.d("TradeView", String.format("onBind(),indexID:%s", indexID));
        action(0);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

    }

    /**
     * Inflates a menu resource for the mode, looked up by name. Modes without an entry return
     * false, so no menu is inflated. Modes 125 and 137 pick one of two menus by comparing
     * bundleCode with "115" and "118".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = mm.pleaseKing().getMenuInflater();

        int id = 0;
        switch (modeID) {
            case 0:
            case 142:
                id = mm.getResIdentifier("menu_revoke", "menu");

                break;
            case 1:
            case 132:
                id = mm.getResIdentifier("menu_ask", "menu");
                break;
            case 2:// 当日成交
            case 131:
                id = mm.getResIdentifier("menu_close", "menu");
                break;
            case 7:// 历史成交查询
            case 133:
                id = mm.getResIdentifier("menu_close_his", "menu");
                break;
            case 8:// 历史委托查询
            case 134:
                id = mm.getResIdentifier("menu_ask_his", "menu");
                break;

            case 4:// 股份查询
                id = mm.getResIdentifier("menu_stock_query", "menu");
                break;

            case 5:
            case 6:
                id = mm.getResIdentifier("menu_edit_date", "menu");
                break;

            case 125:// 持仓查询
                if (String.valueOf(115).equals(bundleCode)) {
                    id = mm.getResIdentifier("menu_rzrq_mqhk", "menu");
                } else {
                    id = mm.getResIdentifier("menu_rzrq_gf", "menu");
                }
                break;
            case 129: {// 合约查询
                id = mm.getResIdentifier("menu_rzrq_pc", "menu");
                break;
            }
            case 137: {// 融券负债查询
                if (String.valueOf(118).equals(bundleCode)) {
                    id = mm.getResIdentifier("menu_rzrq_zjhq", "menu");
                } else {
                    id = mm.getResIdentifier("menu_rzrq_mqhq", "menu");
                }
                break;
            }
            case 126: {// 担保品证券信息查询
                id = mm.getResIdentifier("menu_rzrq_dbp", "menu");
                break;
            }
            case 127: {// 融券券源信息查询
                id = mm.getResIdentifier("menu_rzrq_rqqy", "menu");
                break;
            }
            case 128: {// 标的证券查询
                id = mm.getResIdentifier("menu_rzrq_bdzq", "menu");
                break;
            }
            case 138: {
                id = mm.getResIdentifier("menu_rzrq_rzmc_bdzq", "menu");
                break;
            }
            case 139: // 议案查询
            case 141:
                id = mm.getResIdentifier("menu_rzrq_bill", "menu");
                break;
            case 143:
                id = mm.getResIdentifier("menu_back", "menu");
                break;
            default:
                return false;

        }
        inflater.inflate(id, menu);

        return true;
    }

    @Override
    public void onRefreshUI() {
    }

    /**
     * Clears this class's paging state around the superclass reset: offsets before it, then
     * selection and cursors after, then resetGrid. The cursors become "" rather than null.
     */
    @Override
    public void resetPageInfo() {
        indexID = 0;
        currentPageCount = 0;
        super.resetPageInfo();
        currSelectIndex = 0;
        lastPostStrs = "";
        nextPostStrs = "";
        resetGrid();
    }

    /**
     * Shows an empty grid as wide as gTitle. Data and colour columns have length 0, so the column
     * headers stay and the old rows go before a new query is sent.
     */
    protected void clearScreen() {
        if (gTitle == null || gTitle.length == 0)
            return;
        int[] layoutStyle = new int[gTitle.length];
        for (int i = 0; i < layoutStyle.length; i++) {
            layoutStyle[0] = 0;
        }
        String[][] listData = new String[gTitle.length][0];
        int[][] color = new int[gTitle.length][0];
        setGridData(listData, color, layoutStyle, 0);

    }
}
