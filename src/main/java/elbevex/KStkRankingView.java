/*
 * Shows a paged ranking of quotes for one market and security type, sorted by a chosen field. Menu
 * and list events set the query state (market, type, sort field, direction, start row), then
 * connect() sends a ranking request. onHandleData decodes the fixed-size records in the reply into
 * per-column text and colour arrays for the grid. The grid's columns, the field-to-column map and
 * several menus switch on modeID; mode 4 uses its own column set. Auto refresh starts after data
 * arrives during trading hours and stops before any page change.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import common.MyStockCodesUtil;

import mf.KFMinister;

import network.RequestInfo;

import telvitix.hq.HQRequest;

import system.Sys;

import util.KFloat;
import util.KUtils;
import util.StringUtils;

public  class KStkRankingView extends KStkListView{

    /**
     * The four fields below are the query state that connect() sends; event handlers and onBind
     * overwrite them before each request.
     */
    private int mktID       = 0x03; // 市场ID
    private int stkID       = 0x01; // 股票类型ID
    private int srtID       = 0x08;  // 排序项ID - 默认按涨跌幅排序
    private int orderID     = 0x01;  // 升、降序
    /**
     * Per-row type bits from the last reply; the context menu tests bit 0x10 on the selected row.
     */
    private int mStockType[]; // 股票类型
    /**
     * Column count of the active column set; onHandleData sizes its arrays with it and puts the
     * code in the last column.
     */
    private int pxTitleLen  = 0;
    public String[] pxTitle = getStringArray("pxTitles");
    public int[]    pxIndexs= getIntArray("pxIndexs");

    public String[] pxTitleQH = getStringArray("pxTitlesQH");
    public int[]    pxIndexsQH = getIntArray("pxIndexsQH");

    /**
     * Instance field initializers run after super(tokens), so the column arrays are loaded by the
     * time modeID is checked here; mode 4 builds the grid from the QH titles.
     */
    public KStkRankingView(KFMinister.KToken tokens) {
        super(tokens);

        if(modeID == 4){
            pxTitleLen = pxTitleQH.length;
            initGrid(pxTitleQH, pxTitleQH.length, 0);
        }else{
            pxTitleLen = pxTitle.length;
            initGrid(pxTitle, pxTitle.length, 0);
        }
    }

    public static KStkRankingView getKingPeople(KFMinister.KToken tokens){
        return new KStkRankingView(tokens);
    }

    private void zzzConnect(){}
    /**
     * Requests two pages' worth of rows starting at indexID, so a pageCount of 10 asks for 20
     * rows.
     */
    private void connect(){
        int cmd = 1;
        short mId = (short)mktID;
        short wType = (short)stkID;
        int orderType = srtID;
        int direction = orderID;
        short beginIndex = (short)indexID;
        short count = (short)(pageCount * 2);
        Log.e("-------------------modeID,count", String.format("---[%s]-[%s]", modeID, count));
        HQRequest.px(mm, mId, wType, orderType, direction, beginIndex, count, cmd);
    }

    /**
     * Rows are indexed by market group: 0 is A shares, 3 Hong Kong, 4 futures; rows 1 and 2 are
     * empty. stockID and HS_marketID use the same row and position, so one event offset picks a
     * title, market and type together.
     */
    public static final String[][] marketTitle = {
        // 0:A级市场
        { "沪深A股", "上证A股", "上证B股", "深证A股", "深证B股", "上证基金", "深证基金",
            "上证权证", "深证权证", "创 业 板", "三板市场" }, { }, { },
        // 3:港股市场
        { "香港指数", "香港主板", "香港权证", "香港创业板", "香港信托基金"},
        { "上海商品期货", "大连商品期货", "郑州商品期货", "股指期货" } };

    public static final String[] sortTitle = { "按涨跌幅排序", "按现价排序", "按最高价排序",
        "按最低价排序", "按成交量排序", "按金额排序", "按成换手率排序", "按市盈率排序" };

    public static final int[][] stockID = {{ 0x01, 0x01, 0x02, 0x01, 0x02, 0x04, 0x04, 0x08, 0x08, 0x80, 0x401 },
        {},{},
        { 0x10,0x101, 0x08, 0x80, 0x04},
        {},};

    public static final int[][] HS_marketID = {{ 0x03, 0x02, 0x02, 0x01, 0x01, 0x02, 0x01, 0x02, 0x01, 0x03, 0x4 },
        {},{},
        { 0x20},
        { 0x11, 0x12, 0x14, 0x18 } ,};

    /**
     * Events 130 to 135 index only the first six entries.
     */
    public static final byte[] sortID = { 8,5,3,4,6,7,10,11,10,8};

    /**
     * Row 1 holds each row's market value as text, which is read back on a click; row 0 holds the
     * code.
     */
    String[][] listKeys;

    @Override
    public void onHandleData(final RequestInfo info) {
        byte[] revData = info.revData;
        int pos = 0;
        int count = KUtils.bytes2Short(revData, pos); pos+= 2;
        Log.e("---------------", String.format("%s:%s", "count",count));
        upPageCount = (short)count;

        // On a short last page, moves the start back so a full block ends at the last row and asks
        // again. Example: 20 rows per request, indexID 40, 7 returned, gives 40 - 20 + 7 = 27. The
        // start is clamped to 0, and the first block (indexID 0) is never retried.
        if (count < pageCount*2&& indexID != 0) { // 如到最后页 重新请求
            indexID = indexID - pageCount*2 + count;
            if (indexID < 0) indexID = 0;
            connect();
            return;
        }

        int indexColor[] = {
                0xff00ff00,
                0xffffffff,
                0xffff0000
        };
        // Arrays are column-major: the first index is the grid column, the second the row.
        String[][] listData = new String[pxTitleLen][count];
        int[][] color = new int[pxTitleLen][count];
        listKeys = new String[2][count];
        int wType[] = new int[count];

        KFloat kfloat = new KFloat();
        KFloat floatZS = new KFloat();
        KFloat floatNull = new KFloat();
        int mapIndex = -1;
        // Fields must be read in ascending order because pos advances through the record as each
        // field is consumed; a field with no column (mapIndex -1) is still skipped by its byte
        // width.
        for (int i = 0; i < count; ++i) {
            for (int j = 0; j < 27; j++) {
                if(modeID==4){
                    mapIndex = KTool.getMappingIndex(j, pxIndexsQH);
                }else{
                    mapIndex = KTool.getMappingIndex(j, pxIndexs);
                }
                switch (j){
                    case 0:
                        listKeys[1][i] ="" + KUtils.bytes2Short(revData, pos);pos+=2;
                        break;
                    case 1:
                        wType[i] = KUtils.bytes2Short(revData, pos);pos+=2;
                        break;
                    case 2:
                        listData[pxTitleLen-1][i] = KUtils.bytes2StringZ(revData, pos, 9); pos+=9;
                        color[pxTitleLen-1][i] = 0xffffff00;
                        listKeys[0][i] = listData[pxTitleLen-1][i];
                        break;
                    case 3:
                        listData[0][i] = KUtils.bytes2String(revData, pos, 26); pos+=26;
                        color[0][i] = 0xffffff00;
                        // Prefixes the absolute rank, e.g. indexID 20 and row 0 give "21.".
                        listData[0][i] = indexID + i + 1 + "."+ listData[0][i];
                        break;
                    case 23:
                        // A flag of 1 blanks every middle column except column 4. Fields 4 to 22
                        // are already written and are overwritten here, while fields 24 and 25 are
                        // read after this and still show their values.
                        if(revData[pos]==1){
                            for(int xx=1;xx<pxTitleLen-1;xx++){
                                if(xx == 4)   // 第4列保持原值
                                    continue;
                                listData[xx][i] = null;
                                listData[xx][i] = "---";
                            }
                        }
                        pos++;
                        break;
                    case 24:
                    case 25:
                        if (mapIndex != -1){
                            int n = KUtils.bytes2Integer(revData, pos);
                            kfloat.init(n);
                            listData[mapIndex][i] = j == 24 ? kfloat.toString("") : kfloat.toString();
                            // Rows whose type has bit 0x10 set show "---" for fields 24 and 25.
                            if( (wType[i] & 0x10) != 0 )
                            {
                                listData[mapIndex][i] = "---";
                            }
                        }
                        if (mapIndex != -1){
                            color[mapIndex][i] =  0xffffffff;
                        }
                        pos+=4;
                        break;
                    case 26:
                        pos+=4;
                        break;
                    default:
                        if (mapIndex != -1){
                            int n = KUtils.bytes2Integer(revData, pos);
                            kfloat.init(n);

                            // Field 17 is shown with a percent suffix; all other mapped values are
                            // shown as plain numbers.
                            if(j == 17) {
                                listData[mapIndex][i] = kfloat.toString("%");
                            } else {
                                listData[mapIndex][i] = kfloat.toString("");
                            }

                            // The reference value for colouring is field 4 (field 5 in mode 4) of
                            // the same record. It is set only when that field has a column, and it
                            // is read before the later fields compare against it.
                            if( modeID==4){
                                if(j == 5){
                                    floatZS.init(n);
                                }
                            }else {
                                if( j  == 4 ) {
                                    floatZS.init(n);
                                }
                            }
                        }

                        if (mapIndex != -1 ){
                            if( modeID==4){
                                // Listed fields are drawn in one fixed colour. Fields 16 and 17
                                // are coloured by their sign against an empty KFloat, and the rest
                                // by comparison with the reference value. The +1 moves the
                                // comparison result onto the three-entry colour table, so a result
                                // of -1 picks the first entry.
                                if(  j == 13|| j == 5   || j ==10||j == 12){
                                    color[mapIndex][i] =  0xffffffff;
                                }
                                else if( j == 17|| j == 16){
                                    color[mapIndex][i] = indexColor[ KFloat.compare(kfloat, floatNull) + 1];
                                }
                                else{
                                    color[mapIndex][i] = indexColor[ KFloat.compare(kfloat, floatZS) + 1];
                                }

                            }else {
                                if( j == 11 || j  == 25 || j  == 24 ||  j == 4 || j == 10) {
                                    color[mapIndex][i] =  0xffffffff;
                                }
                                else if( j == 17 || j == 16 ){
                                    color[mapIndex][i] = indexColor[ KFloat.compare(kfloat, floatNull) + 1];
                                }
                                else{
                                    color[mapIndex][i] = indexColor[ KFloat.compare(kfloat, floatZS) + 1];
                                }
                            }
                        }
                        pos+=4;
                        break;
                }
            }
        }
        mStockType = wType;
        int layoutStyle[];
        if( modeID == 4 ){
            layoutStyle =  new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};
        }else{
            layoutStyle =  new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};
        }
        // Only the rows in this reply are shown; indexID still points at the first of them.
        setGridData(listData, color, layoutStyle, 0);
        if( Sys.duringTradeTime() ){
            mm.startAutoRefresh();
        }
    }

    @Override
    public void onHandleEvent(int eventID, Bundle extras){
        int pos = -1;

        // Opens the minute view for the selected row with the market value from listKeys. It falls
        // back to 0 when the row has none, and does nothing in mode 2.
        if (eventID == 5) {//点击进入详情
            if (modeID != 2) {
                short tmpMktid = 0;

                if(listKeys != null && listKeys.length >= 2 && listKeys[1]!=null && listKeys[1].length > selectIndex){
                    tmpMktid = StringUtils.stringToShort(listKeys[1][selectIndex], tmpMktid);
                }
                mm.send( getString("class_stk_minute"),  tmpMktid,extras.getString( "code" ), modeID);
            }

        } else if (eventID == 7) {//向下翻页
            mm.stopAutoRefresh();
            // Every page turn restarts at the new indexID. Going back stops at 0, and going
            // forward relies on the short-page retry in onHandleData to stop at the end.
            if( modeID == 0 || modeID == 1|| modeID == 2|| modeID == 3|| modeID == 4 || modeID == 5){
                indexID += pageCount*2;
                Log.e("::::EVENT_NEXT_PAGE - indexID", String.format(":::[%s]", indexID));
                connect();
            }
        } else if (eventID == 6) {//向上翻页
            mm.stopAutoRefresh();
            if( (modeID == 0 || modeID == 1|| modeID == 2|| modeID == 3 || modeID == 4|| modeID == 5) && indexID > 0 ){
                indexID -= pageCount*2;
                indexID = indexID >= 0 ? indexID : 0;
                connect();
            }
        } else if ( eventID >= 115
                && eventID <= 125 ) {//按类型排序
            // Events 115 to 125 map to positions 0 to 10 of the A-share row in the three tables
            // and reset sort, direction and start row.
            pos = eventID - 115;
            mm.setTitle(marketTitle[0][pos]);
            mktID = HS_marketID[0][pos];
            stkID = stockID[0][pos];
            srtID = 0x08;
            orderID = 1;
            indexID = 0;
            connect();
        } else if ( eventID >= 130
                && eventID <= 135 ) {//按排序项排序
            // Selecting a new sort field resets the direction to 1 and returns to the first row.
            pos = eventID - 130;
            srtID = sortID[pos];
            orderID = 1;
            indexID = 0;
            connect();
        } else if (eventID == 110) {//升降序
            // Flips the direction between 1 and 0.
            orderID = (orderID + 1) % 2;
            indexID = 0;
            connect();
        } else if (eventID == 60) {//刷新
            // Asks for new data only when Sys.isTimeRefreshQuote allows it, then stops auto
            // refresh; onHandleData starts it again during trading hours.
            if(Sys.isTimeRefreshQuote(mm)){
                connect();
                mm.stopAutoRefresh();
            }
        } else if(eventID == 140
                || eventID == 114
                || eventID == 113){
            KTool.moduleSwitch(eventID, null, null, mm);
        } else if(eventID == 207){
            String  code = getStkCode();
            if (code != null){
                MyStockCodesUtil.getInstance(mm).addCodeWithShowMsg(code);
            }
        }

        else if(eventID == 205){
            mm.stopAutoRefresh();
            connect();
        }
        else if( eventID >= 379 && eventID <= 382 ){
            // Events 379 to 382 select one of the four futures markets by position and always use
            // type 0x10.
            pos = eventID - 379;
            mm.setTitle(marketTitle[4][pos]);
            mktID = HS_marketID[4][pos];
            stkID = 0x10;
            srtID = 0x08;
            orderID = 1;
            indexID = 0;
            connect();
        }

        else if( eventID >= 383 && eventID <= 387 ){
            // Events 383 to 387 select a Hong Kong type by position; mktID keeps its current
            // value.
            pos = eventID - 383;
            mm.setTitle(marketTitle[3][pos]);
            stkID = stockID[3][pos];
            srtID = 0x08;
            orderID = 1;
            indexID = 0;
            connect();
        }
        else if(eventID == 23){
            // After logout, leaves a trade page for home; otherwise it updates the trade logo.
            Sys.loginOut();
            if(mm.nowPageisTradePage()){
                mm.home();
            }
            else{
                Sys.setTradeFalseLogo2(mm);
            }

        }
        //买入、卖出代码跳转
        else if( eventID == 361 ){
            String stock_code = getStkCode();
            send2MM(stock_code, eventID);
        }
    }
    /*buy sell*/
    protected void send2MM(String stock_code, int eventID){
        if (!StringUtils.isEmpty( stock_code )) {
            if (stock_code.length() > 3 && stock_code.substring(0, 2).equalsIgnoreCase("43")) {
                mm.showDialog("信息提示", "您选择的是三板股票，请到交易三板模块进行委托。");
            } else {
                if (Sys.getTradeLoginStatus()) {
                    mm.send(mm.getResIdentifier("class_trd_entrust", "string"), stock_code, (eventID != 360) ? 1 : 0);
                } else {
                    Bundle toExtras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
                    toExtras.putInt("go",  (eventID != 360) ? 2 : 1);
                    toExtras.putString("code", stock_code);
                    mm.send(toExtras);
                }
            }
        }
    }

    @Override
    public String getStkCode() {
        // Reads the key of the selected row, which for this grid is the code taken from listKeys
        // row 0.
        return getKey(selectIndex);
    }
    @Override
    public int getUID() {
        return 0;
    }

    @Override
    public int getUIType() {
        // Modes 0 to 4 each map to a fixed constant; any other mode gets 0.
        int mUIType = 0;
        if (modeID == 0 || modeID == 1 || modeID == 2) {
            mUIType = 720898;
        } else if (modeID == 4) {
            mUIType = 1245186;
        } else if (modeID == 3){
            mUIType = 1179650;
        }
        return mUIType;
    }

    @Override
    public void onBind() {
        Log.e(":::onBind : pageCount,drawHeight,rowHeight", String.format(":::[%s]-[%s]-[%s]",pageCount, drawHeight, rowHeight));

        // Each mode sets its own market, type, sort field and direction and starts at row 0. Other
        // modes keep their current values, and a request is sent in every case.
        if(modeID == 0){
            mm.setTitle(marketTitle[0][0]);
            mktID = 0x03;
            stkID = 0x01;
            srtID = 0x08;
            indexID = 0;
            orderID = 1;
        }
        else if( modeID == 1 ){
            mm.setTitle(mm.getResIdentifier("title_quotation", "string"));
            mktID = 0x03;
            stkID = 0x10;
            srtID = 0x01;
            indexID = 0;
            orderID = 1;
        }
        else if(modeID == 2){
            mm.setTitle(getString("title_international_stock_index"));
            mktID = 0x20; // 市场ID
            stkID = 0x102; // 股票类型ID
            srtID = 0x08;  // 排序项ID
            indexID = 0;
            orderID = 1;
        }
        else if(modeID == 3){
            mm.setTitle(marketTitle[3][1]);
            mktID = 0x20; // 市场ID
            stkID = stockID[3][1]; // 股票类型ID
            srtID = 0x08;  // 排序项ID
            indexID = 0;
            orderID = 1;
        }
        else if(modeID == 4){
            mm.setTitle(marketTitle[4][3]);//股指期货
            mktID = 0x18; // 市场ID
            stkID = 0x10; // 股票类型ID
            srtID = 0x08;  // 排序项ID
            indexID = 0;
            orderID = 1;
        }
        connect();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)	{
        // A resource flag equal to 1 chooses the margin-trading menu arrays. The string array
        // gives labels and the int array gives item IDs paired by position, so both must be the
        // same length.
        if(modeID==0)   {// 如果RZRQ 则显示信用
            Integer rzrq = mm.getRes().getInteger(mm.getResIdentifier("rzrq", "dimen"));

            int item; int title;
            if (null != rzrq && 1 == rzrq){
                item = mm.getResIdentifier("MenuPHStr_rzrq", "array");
                title =mm.getResIdentifier("MenuPHInt_rzrq", "array");
            }else {
                item = mm.getResIdentifier("MenuPHStr", "array");
                title =mm.getResIdentifier("MenuPHInt", "array");
            }
            int titleRes = mm.getResIdentifier("title_alexa", "string");
            String items[] = mm.getRes().getStringArray(item);

            int titles[] = mm.getRes().getIntArray(title);

            menu.setHeaderTitle(titleRes);
            menu.setQwertyMode(true);
            for (int i=0; i<items.length; ++i) {
                menu.add(0, titles[i], 0, items[i]);
            }
            // Clamps the selection into the rows that were shown before it indexes mStockType.
            if (selectIndex < 0) selectIndex = 0;
            if (selectIndex >= itemIndex) selectIndex = itemIndex - 1;
            // Rows with type bit 0x10 have buy and sell disabled, plus the margin-trading items
            // when that menu is used.
            if ( (mStockType[selectIndex] & 0x0010) != 0) {
                menu.findItem(360).setEnabled(false);
                menu.findItem(361).setEnabled(false);
                if (null != rzrq && 1 == rzrq) {
                    menu.findItem(400).setEnabled(false);
                    menu.findItem(401).setEnabled(false);
                    menu.findItem(402).setEnabled(false);
                    menu.findItem(414).setEnabled(false);
                }
            }
        }
        else if( modeID == 1 )
        {
            int titleRes = mm.getResIdentifier("title_quotation", "string");
            menu.setHeaderTitle(titleRes);
            // Item 207 is handled in onHandleEvent, which adds the selected code to the watch
            // list.
            menu.add(0, 207, 0, "加入自选");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuid = 0;
        int idhsa = 0;
        int idzdf = 0;
        MenuInflater factory = mm.pleaseKing().getMenuInflater();
        // In modes 0, 3 and 4, the default market item and the change-percent sort item start
        // checked, matching the state that onBind sets. Other modes inflate no menu but still
        // return true.
        if(modeID == 0)	{
            menuid = mm.getResIdentifier("menu_alexa", "menu");
            factory.inflate(menuid, menu);
            idhsa = mm.getResIdentifier("EVENT_HSA", "id");
            idzdf = mm.getResIdentifier("EVENT_ORDER_ZDF_A", "id");
            MenuItem item;
            item = menu.findItem(idhsa);
            item.setChecked(true);
            item = menu.findItem(idzdf);
            item.setChecked(true);
        }
        else if( modeID == 1 )   {
            menuid = mm.getResIdentifier("menu_summary", "menu");
            factory.inflate(menuid, menu);
        }
        else if( modeID == 4 )   {
            menuid = mm.getResIdentifier("menu_qihuo", "menu");
            factory.inflate(menuid, menu);
            idhsa = mm.getResIdentifier("EVENT_QH_MARKET_GZ", "id");
            idzdf = mm.getResIdentifier("EVENT_ORDER_ZDF_A", "id");
            MenuItem item;
            item = menu.findItem(idhsa);
            item.setChecked(true);
            item = menu.findItem(idzdf);
            item.setChecked(true);
        }
        else if( modeID == 3 ){
            menuid = mm.getResIdentifier("menu_ranking_hk", "menu");
            factory.inflate(menuid, menu);
            idhsa = mm.getResIdentifier("EVENT_HK_ZB", "id");
            idzdf = mm.getResIdentifier("EVENT_ORDER_ZDF_A", "id");
            MenuItem item;
            item = menu.findItem(idhsa);
            item.setChecked(true);
            item = menu.findItem(idzdf);
            item.setChecked(true);
        }
        return true;
    }

    @Override
    public void onRefreshUI() {
        // Restarts auto refresh only during trading hours, the same rule onHandleData applies
        // after each reply.
        if( Sys.duringTradeTime() ){
            mm.startAutoRefresh();
        }
    }
}
