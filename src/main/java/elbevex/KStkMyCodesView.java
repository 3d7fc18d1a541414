/*
 * Shows the user's saved stock codes as a grid of quotes, on top of KStkListView. The codes are
 * held by MyStockCodesUtil. requestZX sends them to the server, and onHandleData parses the binary
 * reply into per-column text and colors for setGridData. onHandleEvent maps menu and dialog event
 * ids to requests, list edits or page switches. Adding a code takes two steps: the code is parked
 * in the static addStockCode and quoted together with the list, and the reply's row count is then
 * compared with myCodesCount to save it or report it unknown.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import common.MyStockCodesUtil;

import java.lang.reflect.Array;

import mf.KFMinister;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KFloat;
import util.KUtils;
import util.StringUtils;

public class KStkMyCodesView extends KStkListView {
    /**
     * Sort direction sent as bDirect; event 105 flips it between 0 and 1.
     */
    int directID;
    /**
     * Row 0 holds each row's code and row 1 holds the short read from field 0 as text, indexed by
     * grid row; event 5 sends the row 1 value with the minute page.
     */
    String[][] listKeys;
    /**
     * Per-row flags from field 1; bit 16 blanks some values to "---" in onHandleData and disables
     * trade items in the context menu.
     */
    int[] mStockType;
    /**
     * Sort field sent as bSort; event 105 sets it to 8.
     */
    int srtID;
    private MyStockCodesUtil stockCodes = MyStockCodesUtil.getInstance(this.mm);
    /**
     * Maps a reply field number to a grid column through KTool.getMappingIndex; a result of -1
     * leaves that field out of the grid.
     */
    public final int[] zxIndexs = getIntArray("zxIndexs");
    public final String[] zxTitle = getStringArray("zxTitles");
    /**
     * Set by event 105 and not cleared here; while true, the move up and move down items 106 and
     * 107 are disabled.
     */
    boolean isOrder;
    /**
     * Code waiting for server confirmation, static so it is shared by every instance until a reply
     * settles it.
     */
    public static String addStockCode;
    /**
     * Row count of the last quote reply; a larger count in the next reply shows that the pending
     * code was accepted.
     */
    public static int myCodesCount;
    /**
     * Code list from the last download reply, read by events 19 and 20.
     */
    public static String downloads;

    public KStkMyCodesView(KFMinister.KToken token) {
        super(token);
        initGrid(zxTitle, zxTitle.length, 0);
    }

    /**
     * Ignores null codes and codes shorter than 6 characters. isRefresh true means the server has
     * already quoted the code, so it is saved at once; false starts the server check.
     */
    public void addToMyStockCodes(String addCode, boolean isRefresh, KFMinister mm) {
        if (addCode != null && addCode.length() >= 6) {
            if (this.stockCodes.isExistCode(addCode)) {
                addStockCode = null;
                mm.showMessage("已存在你的自选股票中！");
            } else if (isRefresh) {
                this.stockCodes.addCodeWithShowMsg(addCode);
                addStockCode = null;
            } else {
                // ask the server first so an unknown code can be detected by the returned count
                addStockCode = addCode;
                // The quote request covers the saved list plus the new code, so a list "A,B" plus
                // "C" asks for "A,B,C" and a valid C makes the reply one row longer.
                requestZX(this.stockCodes.getMyCodes() + "," + addCode, 0, 0, 0, 0);
            }
        }
    }

    public static KStkMyCodesView getKingPeople(KFMinister.KToken token) {
        return new KStkMyCodesView(token);
    }

    public void requestZX(int bType, int bSort, int bDirect, int wStart) {
        requestZX(this.stockCodes.getMyCodes(), bType, bSort, bDirect, wStart);
    }

    /**
     * Fields are written in a fixed order (type, codes, sort, direction, start), then the request
     * is packed with GZIP and sent; the reply arrives in onHandleData.
     */
    public void requestZX(String codes, int bType, int bSort, int bDirect, int wStart) {
        // With no codes nothing is sent, so the grid keeps whatever it showed before.
        if (StringUtils.isEmpty(codes)) {
            this.mm.showDialog("您还没有添加自选股");
            return;
        }
        Request.requestRegister(this.mm, 4);
        Request.addShort((short) bType);
        Request.addString(codes, false);
        Request.addByte(bSort);
        Request.addByte(bDirect);
        Request.addShort((short) wStart);
        Request.setCmd(1);
        Request.packGZIP((short) 1, (short) 3);
        Request.startNetWork();
    }

    @Override
    public void onHandleData(RequestInfo info) {
        byte[] data = info.revData;
        // reply to uploading or downloading the code list
        if (info.requestID == 500) {
            // Reply 500 holds a length-prefixed message, one separator byte, then a
            // zero-terminated code list.
            int pos = 0;
            int len = KUtils.bytes2Stringlen(data, 0);
            String msg = KUtils.bytes2String(data, 0, len);
            pos = 0 + (len + 1);
            String codelist = KUtils.bytes2StringZ(data, pos, KUtils.bytes2StringZlen(data, pos));
            // A list longer than 2 characters is treated as a download; the yes/no answers come
            // back as event 19 (merge) or 20 (replace).
            if (codelist.length() > 2) {
                downloads = codelist;
                this.mm.showYesNoDialog("合并提示！", "是否合并本地自选股？", "是", "否", 19, 20);
                return;
            } else if (msg.length() > 0) {
                // Without a list, "ok" means the upload succeeded, and any other non-empty text is
                // shown as the server's message.
                if ("ok".equals(msg)) {
                    this.mm.showMessage("上传成功！");
                    return;
                } else {
                    this.mm.showMessage(msg);
                    return;
                }
            } else {
                return;
            }
        }
        int i;
        int pos2;
        int intIndex;
        // colors for lower, equal and higher than the reference value
        int[] indexColor = new int[]{-16711936, -1, -65536};
        // The reply starts with a 2-byte row count, and the rows follow from offset 2.
        int j = KUtils.bytes2Short(data, 0);
        pos2 = 2;
        // Arrays are indexed [column][row], one column per title.
        String[][] listData = (String[][]) Array.newInstance(String.class, new int[]{this.zxTitle.length, j});
        int[][] color = (int[][]) Array.newInstance(int.class, new int[]{this.zxTitle.length, j});
        int[] wType = new int[j];
        this.listKeys = (String[][]) Array.newInstance(String.class, new int[]{2, j});
        KFloat kfloat = new KFloat();
        KFloat floatZS = new KFloat();
        KFloat floatNull = new KFloat();
        // Each row is read field by field for k 0 to 45, and each case advances pos2 by that
        // field's width, so a wrong width shifts every later field in every later row.
        for (i = 0; i < j; i++) {
            for (int k = 0; k < 46; k++) {
                int index = KTool.getMappingIndex(k, this.zxIndexs);
                int value;
                switch (k) {
                    case 0:
                        this.listKeys[1][i] = "" + KUtils.bytes2Short(data, pos2);
                        pos2 += 2;
                        break;
                    case 1:
                        wType[i] = KUtils.bytes2Short(data, pos2);
                        pos2 += 2;
                        break;
                    case 2:
                        // The 9-byte code goes into the last column and into listKeys[0].
                        listData[this.zxTitle.length - 1][i] = KUtils.bytes2StringZ(data, pos2, 9);
                        pos2 += 9;
                        color[this.zxTitle.length - 1][i] = -256;
                        this.listKeys[0][i] = listData[this.zxTitle.length - 1][i];
                        break;
                    case 3:
                        intIndex = i + 1;
                        // The 26-byte name is prefixed with the 1-based row number, so the third
                        // row reads "3." followed by the name.
                        listData[0][i] = intIndex + "." + KUtils.bytes2String(data, pos2, 26);
                        pos2 += 26;
                        color[0][i] = -256;
                        break;
                    case 43:
                        // Fields 16 and 26 were already filled earlier in the same row, so for
                        // flagged rows this overwrites them with "---".
                        if ((wType[i] & 16) != 0) {
                            intIndex = KTool.getMappingIndex(16, this.zxIndexs);
                            index = KTool.getMappingIndex(26, this.zxIndexs);
                            if (intIndex != -1) {
                                listData[intIndex][i] = "---";
                                color[intIndex][i] = -1;
                            }
                            if (index != -1) {
                                listData[index][i] = "---";
                                color[index][i] = -1;
                            }
                        }
                        // A flag byte of 1 blanks the columns of zxIndexs entries 1 through
                        // length-2, except field 4; the byte is consumed either way.
                        if (data[pos2] == (byte) 1) {
                            for (intIndex = 1; intIndex < this.zxIndexs.length - 1; intIndex++) {
                                int zsIndex = KTool.getMappingIndex(this.zxIndexs[intIndex], this.zxIndexs);
                                if (!(zsIndex == -1 || this.zxIndexs[intIndex] == 4)) {
                                    listData[zsIndex][i] = "---";
                                    color[zsIndex][i] = -1;
                                }
                            }
                        }
                        pos2++;
                        break;
                    case 44:
                    case 45:
                        if (index != -1) {
                            // Fields 44 and 45 are 4-byte values; 44 is formatted with an empty
                            // suffix, and flagged rows show "---".
                            value = KUtils.bytes2Integer(data, pos2);
                            kfloat.init(value);
                            listData[index][i] = k == 44 ? kfloat.toString("") : kfloat.toString();
                            if ((wType[i] & 16) != 0) {
                                listData[index][i] = "---";
                            }
                            color[index][i] = -1;
                        }
                        pos2 += 4;
                        break;
                    case 46:
                    case 47:
                        pos2 += 4;
                        break;
                    case 48:
                        pos2 += KUtils.bytes2StringZlen(data, pos2);
                        break;
                    default:
                        if (index != -1) {
                            // Each other field is a 4-byte value wrapped in KFloat; field 37 is
                            // formatted with "%".
                            value = KUtils.bytes2Integer(data, pos2);
                            kfloat.init(value);
                            listData[index][i] = k == 37 ? kfloat.toString("%") : kfloat.toString();
                            if (k == 4) {
                                // When field 4 is shown it becomes the reference for coloring the
                                // later fields of the same row, because k rises through the loop.
                                floatZS.init(value);
                            }
                            if (k == 4 || k == 10 || k == 11 || k == 45 || k == 44) {
                                color[index][i] = -1;
                            } else if (k == 37 || k == 36) {
                                if (listData[index][i] == "---" || listData[index][i].equalsIgnoreCase("---")) {
                                    color[index][i] = -1;
                                } else {
                                    // compare returns -1, 0 or 1, and adding 1 indexes indexColor,
                                    // so a value below the reference gets the first color.
                                    color[index][i] = indexColor[KFloat.compare(kfloat, floatNull) + 1];
                                }
                            } else if (k == 16 || k == 26) {
                                color[index][i] = -1;
                                if (!(listData[index][i] == "---" || listData[index][i].equalsIgnoreCase("---"))) {
                                    color[index][i] = indexColor[KFloat.compare(kfloat, floatZS) + 1];
                                }
                            } else if (listData[index][i] == "---" || listData[index][i].equalsIgnoreCase("---")) {
                                color[index][i] = -1;
                            } else {
                                color[index][i] = indexColor[KFloat.compare(kfloat, floatZS) + 1];
                            }
                        }
                        pos2 += 4;
                        break;
                }
            }
        }
        this.mStockType = wType;
        // With 5 saved codes and a pending sixth, a 6-row reply saves the code; a 5-row reply
        // reports it unknown. With no pending code, the null is dropped by the length check.
        if (myCodesCount < j) {
            addToMyStockCodes(addStockCode, true, this.mm);
        } else if (addStockCode != null) {
            addStockCode = null;
            this.mm.showMessage("股票代码不存在！");
        }
        // Updated only after the comparison, so the next reply is measured against this one.
        myCodesCount = j;
        setGridData(listData, color, new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0}, 0);
        // Auto refresh restarts only during trade time; event 60 stops it again when it requests.
        if (Sys.duringTradeTime()) {
            this.mm.startAutoRefresh();
        }
    }

    /**
     * Clears the grid to zero rows and resets myCodesCount, so the next addition is judged against
     * 0.
     */
    protected void clearScreen() {
        myCodesCount = 0;
        setGridData((String[][]) Array.newInstance(String.class, new int[]{this.zxTitle.length, 0}), (int[][]) Array.newInstance(int.class, new int[]{this.zxTitle.length, 0}), new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0}, 0);
    }

    @Override
    public void onHandleEvent(int eventid, Bundle bundle) {
        if (eventid == 5) {
            short tmpMktid = (short) 0;
            // The value defaults to 0 when listKeys has no entry for the selected row.
            if (!(this.listKeys == null || this.listKeys.length < 2 || this.listKeys[1] == null || this.listKeys[1].length <= this.selectIndex)) {
                tmpMktid = StringUtils.stringToShort(this.listKeys[1][this.selectIndex], tmpMktid);
            }
            this.mm.send(getString("class_stk_minute"), tmpMktid, bundle.getString("code"), 0);
        } else if (eventid == 102) {
            this.mm.stopAutoRefresh();
            this.mm.showDialog(7);
        } else if (eventid == 207) {
            addToMyStockCodes(bundle.getString("code"), false, this.mm);
        } else if (eventid == 103) {
            // Deleting the last code clears the screen instead of sending a request that requestZX
            // would refuse.
            this.stockCodes.delCode(getKey(this.selectIndex));
            if (StringUtils.isEmpty(this.stockCodes.getMyCodes())) {
                clearScreen();
            } else {
                requestZX(0, this.srtID, this.directID, 0);
            }
        } else if (eventid == 104) {
            // Confirming sends event 176, which deletes every code.
            this.mm.showYesNoDialog("删除提示！", "您确定删除全部自选股票吗？", "确定", "取消", 176, 18);
        } else if (eventid == 105) {
            this.isOrder = true;
            this.srtID = 8;
            this.directID = this.directID != 0 ? 0 : 1;
            requestZX(0, this.srtID, this.directID, 0);
        } else if (eventid == 106) {
            // moveCodeList returns the new position, which keeps the moved code selected after the
            // grid reloads.
            this.selectIndex = this.stockCodes.moveCodeList(this.selectIndex, true, this.itemIndex);
            requestZX(0, this.srtID, this.directID, 0);
        } else if (eventid == 107) {
            this.selectIndex = this.stockCodes.moveCodeList(this.selectIndex, false, this.itemIndex);
            requestZX(0, this.srtID, this.directID, 0);
        } else if (eventid == 176) {
            this.stockCodes.delAllCode();
            clearScreen();
        } else if (eventid == 177) {
            this.stockCodes.batchAddCodes();
            requestZX(0, this.srtID, this.directID, 0);
        } else if (eventid == 208 || eventid == 209) {
            // 208 uploads the local code list, 209 downloads it
            String[] body = new String[]{Sys.phoneID, "0", eventid == 208 ? "1" : "0", Sys.cpid, this.stockCodes.getMyCodes(), null};
            Request.requestRegister(this.mm, 16);
            Request.addArray(body, 0, false);
            Request.setRequestID(500);
            // Unlike quote requests, this one is packed with DES.
            Request.packDES((short) 5, (short) 3);
            Request.startNetWork();
        } else if (eventid == 19 || eventid == 20) {
            if (eventid == 19) {
                this.stockCodes.mergeCode(downloads);
            } else {
                this.stockCodes.setMyCodes(downloads);
            }
            requestZX(0, this.srtID, this.directID, 0);
        } else if (eventid == 60) {
            // On a timer tick the list is re-requested only when Sys allows it, and auto refresh
            // stops until the reply restarts it.
            if (Sys.isTimeRefreshQuote(this.mm)) {
                requestZX(0, this.srtID, this.directID, 0);
                this.mm.stopAutoRefresh();
            }
        } else if (eventid == 140 || eventid == 114 || eventid == 113) {
            KTool.moduleSwitch(eventid, null, null, this.mm);
        } else if (eventid == 205) {
            this.mm.stopAutoRefresh();
            requestZX(0, this.srtID, this.directID, 0);
        } else if (eventid == 154) {
            Log.i("--------------", String.format("-----------------F10:%s", getStkCode()));
            KTool.moduleSwitch(eventid, getStkCode(), getStkName(), this.mm);
        } else if (eventid == 23) {
            // After logout the trade page returns home; on other pages only the trade logo state
            // is reset.
            Sys.loginOut();
            if (this.mm.nowPageisTradePage()) {
                this.mm.home();
            } else {
                Sys.setTradeFalseLogo2(this.mm);
            }
        } else if (eventid == 400) {
            // The credit trade items 400, 401, 414 and 402 open the entrust page when logged in,
            // otherwise the login page, passing the selected code and operation 112, 111, 114 or
            // 113.
            if (Sys.isRzrqLogined) {
                this.mm.send2(getString("class_trd_entrust"), getKey(this.selectIndex), (short) 0, 112);
            } else {
                this.mm.send2(getString("class_rzrq_login"), getKey(this.selectIndex), (short) 0, 112);
            }
        } else if (eventid == 401) {
            if (Sys.isRzrqLogined) {
                this.mm.send2(getString("class_trd_entrust"), getKey(this.selectIndex), (short) 0, 111);
            } else {
                this.mm.send2(getString("class_rzrq_login"), getKey(this.selectIndex), (short) 0, 111);
            }
        } else if (eventid == 414) {
            if (Sys.isRzrqLogined) {
                this.mm.send2(getString("class_trd_entrust"), getKey(this.selectIndex), (short) 0, 114);
            } else {
                this.mm.send2(getString("class_rzrq_login"), getKey(this.selectIndex), (short) 0, 114);
            }
        } else if (eventid == 402) {
            if (Sys.isRzrqLogined) {
                this.mm.send2(getString("class_trd_entrust"), getKey(this.selectIndex), (short) 0, 113);
            } else {
                this.mm.send2(getString("class_rzrq_login"), getKey(this.selectIndex), (short) 0, 113);
            }
        } else if (eventid == 361) {
            send2MM(getKey(this.selectIndex), eventid);
        }
    }

    protected void send2MM(String code, int eventID) {
        if (!StringUtils.isEmpty(code)) {
            // Codes longer than 3 characters that start with "43" are refused with a dialog;
            // shorter codes are always sent.
            if (code.length() <= 3 || !code.substring(0, 2).equalsIgnoreCase("43")) {
                Bundle bundle;
                if (Sys.getTradeLoginStatus()) {
                    // When logged in, the entrust page gets mode 0 for event 360 and 1 otherwise.
                    // When not logged in, the login bundle carries "go" 1 or 2 and the code.
                    this.mm.send(this.mm.getResIdentifier("class_trd_entrust", "string"), code, eventID != 360 ? 1 : 0);
                    return;
                }
                bundle = this.mm.getDefaultExtras(this.mm.getResIdentifier("class_trd_login", "string"));
                bundle.putInt("go", eventID != 360 ? 2 : 1);
                bundle.putString("code", code);
                this.mm.send(bundle);
                return;
            }
            this.mm.showDialog("信息提示", "您选择的是三板股票，请到交易三板模块进行委托。");
        }
    }

    @Override
    public String getStkCode() {
        return getKey(this.selectIndex);
    }

    public String getStkName() {
        return getStkName(this.selectIndex);
    }

    /**
     * Clamps the index into 0 to itemIndex-1 and returns column 0 of gridData, or null before any
     * grid data exists.
     */
    private String getStkName(int index) {
        if (this.gridData != null) {
            int index2;
            if (index < 0) {
                index2 = 0;
            } else {
                index2 = index;
            }
            if (index2 >= this.itemIndex) {
                index2 = this.itemIndex - 1;
            }
            return this.gridData[0][index2];
        }
        return null;
    }

    @Override
    public int getUID() {
        return 0;
    }

    @Override
    public int getUIType() {
        return 655362;
    }

    @Override
    public void onBind() {
        this.mm.setTitle(getString("title_mycode"));
        // Binding loads the list with the current sort field and direction.
        requestZX(0, this.srtID, this.directID, 0);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int menutitles = this.mm.getResIdentifier("MenuMycodesStr", "array");
        int menuevents = this.mm.getResIdentifier("MenuMycodesInt", "array");
        // When the "rzrq" resource equals 1, the credit trade menu arrays replace the normal ones.
        Integer rzrq = Integer.valueOf(this.mm.getRes().getInteger(this.mm.getResIdentifier("rzrq", "dimen")));
        if (rzrq != null && rzrq.intValue() == 1) {
            menutitles = this.mm.getResIdentifier("MenuMycodesStr_rzrq", "array");
            menuevents = this.mm.getResIdentifier("MenuMycodesInt_rzrq", "array");
        }
        String[] titles = this.mm.getRes().getStringArray(menutitles);
        int[] events = this.mm.getRes().getIntArray(menuevents);
        menu.setHeaderTitle(this.mm.getResIdentifier("title_mycode", "string"));
        menu.setQwertyMode(true);
        for (int i = 0; i < titles.length; i++) {
            menu.add(0, events[i], 0, titles[i]);
        }
        // selectIndex is clamped before it indexes mStockType, which is filled only by
        // onHandleData.
        if (this.selectIndex < 0) {
            this.selectIndex = 0;
        }
        if (this.selectIndex >= this.itemIndex) {
            this.selectIndex = this.itemIndex - 1;
        }
        // Flagged rows disable items 360, 361 and 154, hide 154, and also disable the credit items
        // when that menu is in use.
        if ((this.mStockType[this.selectIndex] & 16) != 0) {
            menu.findItem(360).setEnabled(false);
            menu.findItem(361).setEnabled(false);
            menu.findItem(154).setEnabled(false);
            menu.findItem(154).setVisible(false);
            if (rzrq != null && rzrq.intValue() == 1) {
                menu.findItem(400).setEnabled(false);
                menu.findItem(401).setEnabled(false);
                menu.findItem(414).setEnabled(false);
                menu.findItem(402).setEnabled(false);
            }
        }
        // Once the list has been sorted, move up and move down stay disabled.
        if (this.isOrder) {
            menu.findItem(106).setEnabled(false);
            menu.findItem(107).setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        // The options menu is rebuilt from the "menu_mycodes" resource each time, after clearing
        // it.
        MenuInflater inflater = this.mm.pleaseKing().getMenuInflater();
        int menuRes = this.mm.getResIdentifier("menu_mycodes", "menu");
        inflater.inflate(menuRes, menu);
        return true;
    }

    @Override
    public void onRefreshUI() {
        // Both paths send event 205, which stops auto refresh and re-requests; the reply starts it
        // again during trade time.
        if (Sys.duringTradeTime()) {
            this.mm.startAutoRefresh();
            onHandleEvent(205, null);
            return;
        }
        onHandleEvent(205, null);
    }
}
