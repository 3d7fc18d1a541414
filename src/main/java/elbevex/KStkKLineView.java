/*
 * Shows a candlestick chart for one security, with three moving-average lines and a switchable
 * indicator panel underneath, and computes the indicator series itself from the bars. Data flows
 * from request through HQRequest.kx to onHandleData, which unpacks the binary reply into the
 * 17-row kLineData table (one column per bar). initKLine then picks the visible window and the
 * price and indicator ranges, calls CalculateTechValue and turns each series into Paths, and
 * onDraw paints them. kTech rows 0-2 are kLineData rows 13-15, and stkTechData points at the
 * volume, high, low and close rows, so indicator results are written into the bar table in place.
 * Touch, fling, key and menu events change the cursor, zoom level, indicator or bar period and
 * then rerun initKLine or request; kchartRect and techRect are only sized in drawKLineBg during
 * onDraw, so any layout done before the first draw uses the constructor's 300 by 400 placeholder.
 */
package elbevex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Array;

import mf.KFMinister;
import mf.KingView;

import network.RequestInfo;
import network.Response;

import telvitix.hq.HQRequest;

import system.Sys;

import util.KFloat;
import util.StringUtils;

import widgets.DrawItem;

public class KStkKLineView extends KingView {

    /**
     * Market of the displayed security, taken from the task bundle and then overwritten by the
     * market echoed in every reply.
     */
    private short wMarketID;
    /**
     * Selects market-specific behaviour throughout the class. Mode 4 changes the request command,
     * box labels, value formatting and menu. Mode 3 sets Sys.isHKG and picks the HK menu. Modes 0
     * and 1 drive the buy, sell and F10 menu items from isGG.
     */
    private int modeID;
    /**
     * Replaced by the code carried in each reply, so a request for another code (event 2) switches
     * the view only once its answer arrives.
     */
    String stkCode;
    String stkName;

    /**
     * Highest high and lowest low of the visible bars, plus kMaxVol, the largest visible volume
     * that scales the volume bars. onHandleData fills them from the reply header, but initKLine
     * recomputes all three from the visible bars.
     */
    KFloat mMaxPrice;
    KFloat mMinPrice;
    KFloat kMaxVol;
    /* 视图设置 */
    public static final int[] lineWidth = {5, 3, 2, 1};
    /**
     * Indexed by m_chartType together with lineWidth: one bar column is lineWidth + lineGap pixels
     * (6, 4, 2 or 1), and the visible bar count is (chart width - 2) divided by that. For example,
     * a 482-pixel chart at type 1 shows 480 / 4 = 120 bars.
     */
    public static final int[] lineGap = {1, 1, 0, 0};
    /**
     * Zoom level and drawing style in one value: 0 and 1 draw candles, 2 draws a high-low bar with
     * a close tick, and 3 draws a close-price line. zoom keeps it within 0..3.
     */
    int m_chartType = 1;
    int dataLength;
    /**
     * Index of the first visible bar. initKLine sets it so the newest bars fill the chart, clamped
     * at 0 when there are fewer bars than columns; dataLength is the number of loaded bars.
     */
    int startIndex;
    /**
     * Points at rows of kLineData, set in onHandleData: 0 is volume (row 8), 1 is high (row 3), 2
     * is low (row 4) and 3 is close (row 5). The RSV, MACD and volume-average code reads bars
     * through it.
     */
    public int[][] stkTechData = new int[4][];
    /**
     * Indicator output rows. Rows 0-2 are the same arrays as kLineData[13..15], so setTech writes
     * its results into the bar table. Rows 3 and 4 are allocated on demand by the two-value
     * setTech for the extra CR lines.
     */
    public int[][] kTech = new int[5][];
    /**
     * Value range of the indicator panel. setTech widens it while CalculateTechValue runs, and
     * buildAVL and buildMACDLines use it to scale into techRect.
     */
    public KFloat m_maxTech;
    public KFloat m_minTech;

    /**
     * Labels and kLineData row numbers for the cursor box, loaded from resources; mode 4 replaces
     * both in onHandleData. prepareBoxData walks m_KXIndexs and reads m_KXNames at the same
     * position, so there must be at least as many names as indexes.
     */
    String[] m_KXNames = getStringArray("m_KXNames");
    int[] m_KXIndexs = getIntArray("m_KXIndexs");

    /**
     * Period label shown in the title. Events 160-166 change it together with m_kxType.
     */
    String timeName = "日K";
    /**
     * drawKLineBg uses it as the 6-pixel step of the dashed grid lines, each dash 4 pixels long.
     */
    public static final int m_grids = 6;

    /**
     * Scratch values reused by drawing, box preparation and almost every calculator. Each method
     * reinitialises them before use, so nothing left in them survives a call into another method.
     * floatNull is only ever passed to compare, as the reference for the percent-change row.
     */
    KFloat startKFloat = new KFloat();
    KFloat endKFloat = new KFloat();
    KFloat floatNull = new KFloat();

    /**
     * paint is reconfigured many times per frame (colour, style, alpha, stroke, path effect,
     * alignment). A change to one drawing step can therefore alter later steps that do not set the
     * same attribute.
     */
    Paint paint;
    CornerPathEffect pathEffect;
    /**
     * maPaths holds the three moving-average paths in kchartRect coordinates. techPaths holds up
     * to five indicator paths in techRect coordinates, with unused entries left null. MACDLines
     * packs the histogram bars as five ints each.
     */
    Path[] maPaths;
    Path[] techPaths;
    int[] MACDLines;
    Paint paintDraw;
    Paint paintDate;

    /**
     * Number of indicator lines to build. CalculateTechValue sets 2 for WR, VR, OBV and DMA, 5 for
     * CR, and 3 otherwise. initKLine builds a third line at 3 or more (except for MACD, which
     * draws bars instead) and the fourth and fifth lines at 5.
     */
    public int techLineStyle = 3;

    /**
     * maColors colours the MA5, MA10 and MA30 lines and their readouts in that order; techColors
     * follows techPaths by index.
     */
    final int[] maColors = {0xffffffff, 0xffffff0b, 0xff8811ff};
    final int[] techColors = {0xFFFFFFFF, 0xFFFFFF00, 0xFFC800FF, 0xFF00FF00, 0xFFAAAAAA};

    /**
     * chartRect is the whole plotting area. kchartRect is its upper two thirds for prices and
     * techRect is the panel below; both are recomputed in drawKLineBg on every draw. techRect
     * keeps an absolute top that already includes itemHeight, which is why drawKChart shifts the
     * canvas back up before drawing the indicator geometry.
     */
    Rect chartRect;
    Rect kchartRect;
    Rect techRect;

    /**
     * Bar period code sent with each request. The default equals the day entry of the period table
     * in onHandleEvent, matching the default timeName.
     */
    short m_kxType = 0x0201;
    /**
     * Bar under the touch cursor, clamped by onTouchEvent to the loaded bars. When the cursor is
     * hidden, prepareBoxData resets it to the last bar.
     */
    int m_nCursorIndex;
    /**
     * Bar table indexed as [row][bar]. Rows read in this class: 0 date, 1 the price each bar is
     * colour-compared against in the box, 2 open, 3 high, 4 low, 5 close, 6 percent change, 8
     * volume, 10-12 MA5/MA10/MA30, and 13-15 indicator storage. Row 16 is filled only by replies
     * of version 2 and later.
     */
    int[][] kLineData;
    /**
     * Cursor box rows. They are created once, on the first call that has bar data, and sized from
     * a sample label, so boxWidth, boxHeight and the row count stay fixed afterwards.
     */
    DrawItem[] boxData;
    int boxWidth;
    int boxHeight;
    int boxItemSpan;
    Rect boxRect;
    /**
     * Price labels for the top, middle and bottom of kchartRect. techNameFlag names the indicator,
     * and dateDraw shows the first and last visible dates.
     */
    DrawItem[] drawFlags = {new DrawItem(), new DrawItem(), new DrawItem()};
    DrawItem techNameFlag = new DrawItem();
    DrawItem[] dateDraw;

    /**
     * MA5/MA10/MA30 readouts drawn above the chart for the cursor bar, or for the last bar when no
     * cursor is shown.
     */
    DrawItem[] KMA;
    /**
     * Height of the strip above the charts that holds the MA readouts; the charts are drawn
     * translated down by it.
     */
    int itemHeight = 24;
    /**
     * True when bit 0x10 of the reply's type field is clear. It enables, or makes visible, the
     * buy, sell and F10 menu items in modes 0 and 1.
     */
    boolean isGG;
    int cmd = 0;
    //下面几个是项目调用计算指标的变量
    KFloat fEMA12 = new KFloat();
    KFloat fEMA26 = new KFloat();
    KFloat fDIF = new KFloat();
    KFloat fDEA = new KFloat();
    int[] element = new int[4];
    KFloat fK = new KFloat();
    KFloat fD = new KFloat();
    KFloat fJ = new KFloat();
    /**
     * Calculator accumulators, created the first time they are needed. VR, UVS, DVS, PVS and OBV
     * carry running totals from one call to the next, so those calculators depend on the order in
     * which they are called.
     */
    KFloat MA;
    KFloat UVS;
    KFloat DVS;
    KFloat PVS;
    KFloat VR;
    KFloat OBV; //OBV
    KFloat P1;
    KFloat P2;
    KFloat CR;
    KFloat YM;
    KFloat dH;
    KFloat dL;
    KFloat dR;
    KFloat min;

    /**
     * Indicator ids. m_zbType holds one of them, and m_zbNames is indexed by it.
     */
    public static final int STT_VOLUME = 0;   //成交量
    public static final int STT_KDJ = 1;      //KDJ
    public static final int STT_MACD = 2;     //MACD
    public static final int STT_OBV = 3;      //OBV
    public static final int STT_DMA = 4;      //DMA
    public static final int STT_VR = 5;       //VR
    public static final int STT_CR = 6;       //CR
    public static final int STT_WR = 7;       //WR
    public static final String[] m_zbNames = {"VOL(5,10,30)",
            "KDJ(9,3,3)", "MACD(12,26,9)",
            "OBV(30)", "DMA(10,50,10)",
            "VR(26,6)", "CR(26,10,20,40,62)", "WR(10,6)"};
    /**
     * Static, so the chosen indicator is shared by every instance of this view and carries over to
     * a newly created one.
     */
    public static short m_zbType = 0;

    /**
     * Window and smoothing constants. m_nRSVDays bounds CalculateRSV, while the MACD calculators
     * use literal weights of 11/13, 25/27 and 8/10, which correspond to the 12, 26 and 9 day
     * counts.
     */
    public static final int m_nRSVDays = 9;// RSV天数
    public static final int m_nKDays = 3;// K天数
    public static final int m_nDDays = 3;// D天数
    public static final int m_nJ = 1;// J系数
    public static final int m_nEMA12Days = 12;// EMA12天数
    public static final int m_nEMA26Days = 26;// EMA26天数
    public static final int m_nDIFDays = 9;// DIF天数

    public static final int mode3K2D = 1;
    public static final int mode3D2K = 2;

    /**
     * Set on ACTION_DOWN when the press lands in techRect, and read on ACTION_UP to switch the
     * indicator instead of treating the release as a tap. clickTime holds the previous release
     * time for the 300 ms double-tap test.
     */
    boolean isClickTechRect;
    long clickTime;
    boolean hasFocus;
    GestureDetector mGestureDetector;
    long action_down_time;
    /**
     * Whether the cursor line and info box are shown. Zoom, a new full data set and a double tap
     * all clear it.
     */
    boolean m_needPaintCursor;
    /**
     * True places the info box at the left edge, false against the right edge of techRect.
     */
    boolean isLeftBox;

    /**
     * Static factory that just calls the constructor with the token.
     */
    public static KStkKLineView getKingPeople(KFMinister.KToken token) {
        return new KStkKLineView(token);
    }

    /**
     * Reads code, marketID and mode_id from the token's task bundle and sets the global Sys.isHKG
     * from the mode, so creating this view changes that flag for all other code. Text sizes are
     * given in dip and converted to pixels. The gesture detector only acts on flings; everything
     * else is handled by onTouchEvent.
     */
    public KStkKLineView(KFMinister.KToken token) {
        super(token);
        setFocusable(true);
        setFocusableInTouchMode(true);
        stkCode = token.task.getString("code");
        wMarketID = token.task.getShort("marketID");
        modeID = token.task.getInt("mode_id");
        if (modeID == 3) {
            Sys.isHKG = true;
        } else {
            Sys.isHKG = false;
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0.5f);
        paint.setStyle(Style.STROKE);
        paint.setTextSize(Sys.dip2px(getContext(), 18));
        paint.setTextAlign(Paint.Align.CENTER);

        pathEffect = new CornerPathEffect(10);

        paintDraw = new Paint();
        paintDraw.setAntiAlias(true);
        paintDraw.setStrokeWidth(0.0f);
        paintDraw.setStyle(Style.STROKE);
        paintDraw.setTextSize(Sys.dip2px(getContext(), 15));

        paintDate = new Paint();
        paintDate.setAntiAlias(true);
        paintDate.setStrokeWidth(0.0f);
        paintDate.setStyle(Style.STROKE);
        paintDate.setTextSize(Sys.dip2px(getContext(), 18));

        // Placeholder size until the first onDraw sets chartRect from the view. request sizes its
        // bar count from this rectangle, so a request made before layout asks for 298 bars.
        chartRect = new Rect(0, 0, 300, 400);
        kchartRect = new Rect(chartRect);
        techRect = new Rect(chartRect);
        boxRect = new Rect();
        /**
		 * 手势识别的检测
		 */
        mGestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    /**
					 * 单指快速向上或向下滑动时缩放K线
					 */
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        boolean isScroll = true;
                        // A vertical fling longer than 100 pixels and faster than 200 pixels per
                        // second changes the zoom. Upward flings call zoom(false), toward wider
                        // bars; downward flings call zoom(true), toward narrower ones. Any other
                        // fling returns false and is left to onTouchEvent.
                        if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 200) {
                            zoom(false);
                        } else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 200) {
                            zoom(true);
                        } else {
                            isScroll = false;
                        }

                        return isScroll;
                    }
                });
    }

    /**
     * Updates the title, then either lays out the existing bars again (action 1; nothing happens
     * without data) or sends a fresh request. The initKLine after a request still works on the old
     * table; the new bars are laid out again once onHandleData runs.
     */
    public void action(int action) {
        refresh();
        if (action == 1) {
            if (kLineData != null) {
                initKLine();
            }
        } else {
            request(this.stkCode, this.wMarketID, false);
            initKLine();
        }
    }

    public void request(String code, short marketid, boolean autorefresh) {
        // Asks for one bar per pixel column minus 2, which is exactly the number that fits at the
        // thinnest zoom level (1 pixel per bar). Auto refresh asks only for the latest bar, which
        // onHandleData merges into the last column.
        int reqCount = this.chartRect.width() - 2;
        if (autorefresh) {
            reqCount = 1;
        }
        // cmd is 0 for mode 4 and 5 for every other mode, and is sent as the last request
        // argument.
        if (this.modeID == 4) {//期货
            cmd = 0;
        } else {
            cmd = 5;
        }

        Log.e("::::reqCount", String.format(":::%s", reqCount));
        // The reply to this request is parsed by onHandleData.
        HQRequest.kx(mm, marketid, code, 0, this.m_kxType, (short) reqCount, (short) 0, cmd);
    }

    /**
     * Builds the title as name[code]-period, leaving out the name until a reply has supplied it.
     * For example, code 600000 on day bars with no name yet gives "[600000]-日K".
     */
    public void refresh() {
        String title = "";
        if (this.stkName != null) {
            title += this.stkName;
        }
        title += "[";
        title += this.stkCode;
        title += "]-";
        title += this.timeName;
        mm.setTitle(title);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        paint.setColor(Color.RED);
        paint.setPathEffect(null);

        chartRect.right = this.getWidth() - 6;
        chartRect.bottom = this.getHeight() - itemHeight - 6;

        drawKLineBg(canvas);

        {
            canvas.save();
            int[][] stockData = kLineData;
            if (stockData != null) {
                // Charts are offset 3 pixels right and itemHeight down, and clipped to chartRect
                // so bar geometry stays inside the plotting area.
                canvas.translate(3, itemHeight);
                canvas.clipRect(0, 0, chartRect.right, chartRect.bottom);
                paint.setStrokeWidth(1f);
                // drawKChart sets a colour per bar, and Paint.setColor also replaces the alpha, so
                // this zero alpha does not hide the bars.
                paint.setAlpha(0);
                KFloat kMaxPrice = this.mMaxPrice;
                KFloat kMinPrice = this.mMinPrice;
                drawKChart(canvas, paint, startIndex, kMaxPrice, kMinPrice);
            }
            canvas.restore();
        }
        if (KMA != null) {
            canvas.save();
            // Centres the readouts vertically in the itemHeight strip. For a 24-pixel strip and
            // 14-pixel text, fixH is 5 and the canvas moves down 19.
            int fixH = ((itemHeight - KMA[0].rect.height()) / 2);
            canvas.translate(0, itemHeight - fixH);
            for (int i = 0; i < KMA.length; i++) {
                KMA[i].draw(canvas);
            }
            canvas.restore();
        }

        {
            int[][] stockData = kLineData;
            if (stockData != null) {
                canvas.save();
                canvas.translate(3, itemHeight);
                int drawLen = drawFlags.length;
                for (int i = 0; i < drawLen; i++) {
                    drawFlags[i].draw(canvas);
                }
                techNameFlag.draw(canvas);
                dateDraw[0].draw(canvas);
                dateDraw[1].draw(canvas);
                canvas.restore();
            }
        }

        // The cursor x repeats drawKChart's column formula plus half a bar width, so the line runs
        // through the middle of the bar at m_nCursorIndex. The line spans both panels plus 10
        // pixels.
        if (boxData != null && m_needPaintCursor) {
            boxRect.right = boxRect.left + boxWidth;
            boxRect.bottom = boxRect.top + boxHeight;
            canvas.save();

            int nWidth = kchartRect.width();
            int nItemWidth = lineWidth[this.m_chartType];
            int nItemHalfWidth = nItemWidth / 2;
            int itemWidth = lineWidth[this.m_chartType] + lineGap[this.m_chartType];
            int maxcount = (kchartRect.width() - 2) / itemWidth;
            // Example: kchart width 480 at type 1 gives maxcount 119 and a half width of 1. A
            // cursor 5 bars after startIndex lands at 0 + 1 + 1 + 5 * 480 / 119 = 22, using
            // integer division.
            float startX = kchartRect.left + nItemHalfWidth + 1 + (this.m_nCursorIndex - this.startIndex) * nWidth / maxcount;
            canvas.translate(3, itemHeight);

            paint.setStyle(Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setAlpha(210);
            canvas.drawLine(startX, chartRect.top, startX, kchartRect.bottom
                    + techRect.height() + 10, paint);

            paint.setPathEffect(null);
            paint.setStyle(Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setAlpha(210);
            // The box is filled dark grey at alpha 210, then outlined in opaque red with a 0.5
            // stroke. The left alignment set here stays on paint for later frames.
            canvas.drawRect(boxRect, paint);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Align.LEFT);
            paint.setStyle(Style.STROKE);
            paint.setColor(Color.RED);
            paint.setAlpha(255);
            paint.setStrokeWidth(0.5f);
            canvas.drawRect(boxRect, paint);

            for (int i = 0; i < boxData.length; i++) {
                boxData[i].draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * Draws one column per bar from startIndex to the last bar, in a canvas already shifted by (3,
     * itemHeight). A value v maps to y = bottom - (v - min) * height / range in integer arithmetic
     * on nValue. After the bars come the volume bars, the MA paths and the indicator panel. A flat
     * visible range returns before anything is drawn, since the mapping would divide by zero.
     */
    private void drawKChart(Canvas c, Paint p, int startIndex, KFloat kMaxPrice, KFloat kMinPrice) {
        KFloat temKFloat = new KFloat();
        int[][] stockData = kLineData;
        int[] indexColor = {0xFF84FFFF, 0xFFFFFFFF, 0xFFFF0000};
        int oldX = 0, oldY = 0;
        // 趋势图
        int nWidth = kchartRect.width();
        int nHeight_kx = kchartRect.height();
        int nItemWidth = lineWidth[this.m_chartType];
        int nItemHalfWidth = nItemWidth / 2;

        int nBottom_kx = kchartRect.bottom;

        int nPrice = kMaxPrice.nValue - kMinPrice.nValue;
        int nValue = temKFloat.singleSub(mMaxPrice, mMinPrice).nValue;

        if (nPrice == 0) {
            return;
        }
        int newY_c;

        int itemWidth = lineWidth[this.m_chartType] + lineGap[this.m_chartType];
        int maxcount = (kchartRect.width() - 2) / itemWidth;
        for (int i = startIndex; i < stockData[0].length; i++) {
            // Example: min nValue 1000, max 1200, kchart height 300 with bottom 300. A close of
            // 1150 maps to y = 300 - 150 * 300 / 200 = 75.
            int newX = kchartRect.left + 1 + ((i - startIndex) * nWidth / maxcount);
            int newY_d = nBottom_kx - ((startKFloat.init(stockData[4][i]).nValue - kMinPrice.nValue) * nHeight_kx / nPrice);
            int newY_g = nBottom_kx - ((startKFloat.init(stockData[3][i]).nValue - kMinPrice.nValue) * nHeight_kx / nPrice);
            int newY_o = nBottom_kx - ((startKFloat.init(stockData[2][i]).nValue - kMinPrice.nValue) * nHeight_kx / nPrice);
            newY_c = nBottom_kx - ((startKFloat.init(stockData[5][i]).nValue - kMinPrice.nValue) * nHeight_kx / nPrice);
            // The index 1 + compare(close, open) picks cyan when close is below open, white when
            // equal, and red when above.
            int color = indexColor[1 + KFloat.compare(startKFloat.init(stockData[5][i]), endKFloat.init(stockData[2][i]))];
            p.setColor(color);

            //绘制价格
            switch (this.m_chartType) {
                case 0:
                case 1:
                    // Falling bar: a filled body between open and close, a lower wick from close
                    // down to low when low is below close, and an upper wick from open up to high
                    // when high is above open.
                    if (KFloat.compare(startKFloat.init(stockData[5][i]), endKFloat.init(stockData[2][i])) < 0) {
                        p.setStyle(Style.FILL);
                        c.drawRect(newX, newY_o, newX + nItemWidth, newY_c, p);
                        if (KFloat.compare(startKFloat.init(stockData[4][i]), endKFloat.init(stockData[5][i])) < 0) {
                            c.drawLine(newX + nItemHalfWidth, newY_d, newX + nItemHalfWidth, newY_c, p);
                        }
                        if (KFloat.compare(startKFloat.init(stockData[3][i]), endKFloat.init(stockData[2][i])) > 0) {
                            c.drawLine(newX + nItemHalfWidth, newY_g, newX + nItemHalfWidth, newY_o, p);
                        }
                    } else if (KFloat.compare(startKFloat.init(stockData[5][i]), endKFloat.init(stockData[2][i])) > 0) {
                        p.setStyle(Style.STROKE);
                        c.drawRect(newX, newY_c, newX + nItemWidth, newY_o, p);
                        if (KFloat.compare(startKFloat.init(stockData[4][i]), endKFloat.init(stockData[2][i])) < 0) {
                            c.drawLine(newX + nItemHalfWidth, newY_d, newX + nItemHalfWidth, newY_o, p);
                        }
                        if (KFloat.compare(startKFloat.init(stockData[3][i]), endKFloat.init(stockData[5][i])) > 0) {
                            c.drawLine(newX + nItemHalfWidth, newY_g, newX + nItemHalfWidth, newY_c, p);
                        }
                    } else {
                        c.drawLine(newX, newY_o, newX + nItemWidth, newY_o, p);
                        if (KFloat.compare(startKFloat.init(stockData[3][i]), endKFloat.init(stockData[4][i])) > 0) {
                            c.drawLine(newX + nItemHalfWidth, newY_g, newX + nItemHalfWidth, newY_d, p);
                        }
                    }
                    break;
                // Narrow style: a tick at the close on the right half of the column, and a
                // high-low line through the column centre.
                case 2:
                    c.drawLine(newX + nItemHalfWidth, newY_c, newX + nItemWidth,
                            newY_c, p);
                    if (KFloat.compare(startKFloat.init(stockData[3][i]), endKFloat.init(stockData[4][i])) > 0) {
                        c.drawLine(newX + nItemHalfWidth, newY_g, newX
                                + nItemHalfWidth, newY_d, p);
                    }
                    break;
                // Line style: joins consecutive closes, keeping the previous point in oldX and
                // oldY.
                default:
                    if (i > 0) {
                        c.drawLine(oldX, oldY, newX, newY_c, p);
                    }
                    oldX = newX;
                    oldY = newY_c;
                    break;
            }
            // Equal-price bars are white, and 0xFFFFFFFF read as an int is -1, so this draws their
            // volume bar in red.
            if (color == -1) {
                p.setColor(Color.RED);
            }
            // 绘制成交量
            if (kMaxVol.nValue != 0 && this.m_zbType == STT_VOLUME) {
                int nBottom_tech = kchartRect.bottom + techRect.height();
                int newY_l = nBottom_tech - (startKFloat.init(stockData[8][i]).nValue * techRect.height() / kMaxVol.nValue) + 1;
                if (nItemWidth > 1) {
                    if (KFloat.compare(startKFloat.init(stockData[5][i]), endKFloat.init(stockData[2][i])) < 0) {
                        p.setStyle(Style.FILL);
                        c.drawRect(newX, newY_l, newX + nItemWidth, nBottom_tech, p);
                    } else {
                        p.setStyle(Style.STROKE);
                        c.drawRect(newX, newY_l, newX + nItemWidth, nBottom_tech, p);
                    }
                } else {
                    c.drawLine(newX, newY_l, newX + nItemWidth, nBottom_tech, p);
                }
            }
        }
		
		/*
		 * 绘制均线
		 */
        paint.setStyle(Style.STROKE);
        // Moving averages are drawn with the rounded-corner path effect, each in its maColors
        // entry.
        paint.setStrokeWidth(1f);
        paint.setAlpha(0);
        paint.setPathEffect(pathEffect);

        {
            for (int i = 0; i < maPaths.length; i++) {
                paint.setColor(maColors[i]);
                c.drawPath(maPaths[i], paint);
            }
        }
        //修正坐标绘制技术指标
        c.translate(0, -itemHeight);
        {
            // The indicator geometry was built in techRect, whose top already includes itemHeight,
            // so the preceding upward shift cancels the outer translate. MACD bars are drawn first
            // so the DIF and DEA lines appear over them; null path entries are skipped.
            if (this.m_zbType == STT_MACD) {
                drawMACD(c, paint);
            }
            for (int i = 0; i < techPaths.length; i++) {
                if (techPaths[i] != null) {
                    paint.setColor(techColors[i]);
                    c.drawPath(techPaths[i], paint);
                }
            }
        }
    }

    /**
     * Computes this frame's panel layout and draws the grid. kchartRect is chartRect cut to two
     * thirds of its height, and techRect fills what remains below it. Dashed lines mark the
     * quarters of the price area and the middle of the indicator area. Example: a chartRect height
     * of 470 gives a kchartRect bottom of 313 and a techRect running from itemHeight + 313 down to
     * 470.
     */
    private void drawKLineBg(Canvas canvas) {
        int x = 0;
        int y = 0;
        paint.setColor(Color.RED);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(0.5f);
        paint.setAlpha(255);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1f);

        // Dash pattern built each frame: w dashes, each 4 pixels long and 6 pixels apart, then one
        // last segment out to the full width. For width 480, w = 79 dashes end at x 474, followed
        // by a segment from 474 to 480.
        int w = (chartRect.width() - 6) / m_grids;
        float[] p = new float[(w + 1) * 4];
        for (int i = 0; i < w; i++) {
            p[i * 4] = x;
            p[i * 4 + 1] = y;
            p[i * 4 + 2] = x + 4;
            p[i * 4 + 3] = y;
            x += 6;
        }
        p[w * 4] = x;
        p[w * 4 + 1] = y;
        p[w * 4 + 2] = chartRect.width();
        p[w * 4 + 3] = y;

        kchartRect.set(chartRect);
        kchartRect.bottom = chartRect.height() * 2 / 3;

        x = 0;y = 0;
        int h = kchartRect.height() / m_grids;
        float[] hp = new float[h * 4];
        for (int i = 0; i < h; i++) {
            hp[i * 4] = x;
            hp[i * 4 + 1] = y;
            hp[i * 4 + 2] = x;
            hp[i * 4 + 3] = y + 4;
            y += 6;
        }
        // Half the price panel. The dashed lines go down in steps of avHeight / 2, landing at 1/4,
        // 1/2 and 3/4 of kchartRect.bottom; for a bottom of 313 that is 78, 156 and 234.
        int avHeight = kchartRect.bottom / 2;

        techRect.set(kchartRect);
        techRect.bottom = chartRect.height() - kchartRect.height() - itemHeight;

        canvas.save();
        canvas.translate(3, itemHeight);
        canvas.drawRect(kchartRect, paint);
        canvas.restore();

        canvas.save();
        canvas.translate(3, itemHeight + avHeight / 2);
        canvas.drawLines(p, paint);
        canvas.translate(0, avHeight / 2);
        canvas.drawLines(p, paint);
        canvas.translate(0, avHeight / 2);
        canvas.drawLines(p, paint);
        canvas.restore();

        // techRect is set and drawn in view coordinates without a translate, unlike kchartRect.
        // onTouchEvent hit-tests it in this form.
        techRect.left = 3;
        techRect.right = techRect.left + kchartRect.width();
        techRect.top = itemHeight + kchartRect.height();
        techRect.bottom = chartRect.height();
        canvas.save();
        canvas.drawRect(techRect, paint);
        canvas.translate(3, itemHeight + kchartRect.height());
        canvas.translate(0, techRect.height() / 2);
        canvas.drawLines(p, paint);
        canvas.restore();
    }

    /**
     * Flings are consumed by the gesture detector; every other event moves the cursor to the bar
     * under x and updates its visibility. The index is startIndex + (x - left - 1) * maxcount /
     * width, clamped to the loaded bars. Example: x 241, width 480, 119 columns and startIndex 81
     * give 81 + 240 * 119 / 480 = 140.5, which truncates to 140.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!mGestureDetector.onTouchEvent(event)) {
            float x = event.getX();
            float y = event.getY();
            // A touch in the right half places the box on the left, and a touch in the left half
            // places it on the right.
            isLeftBox = (x > this.getWidth() / 2);
            int itemWidth = lineWidth[this.m_chartType] + lineGap[this.m_chartType];
            int maxcount = (kchartRect.width() - 2) / itemWidth;
            float index = startIndex + (x - kchartRect.left - 1) * maxcount / kchartRect.width();
            if (index >= dataLength) {
                index = dataLength - 1;
            }
            if (index < 0) {
                index = 0;
            }
            this.m_nCursorIndex = (int) index;

            // Press handling: a press in techRect arms indicator switching and hides the cursor.
            // Otherwise a press shows a hidden cursor, or hides a shown one when it lands inside
            // the box. A press elsewhere while the cursor is shown just moves it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isClickTechRect = false;
                if (techRect.contains((int) x, (int) y)) {
                    isClickTechRect = true;
                    m_needPaintCursor = false;
                } else if (!m_needPaintCursor) {
                    m_needPaintCursor = true;
                } else if (boxRect.contains((int) x, (int) y)) {
                    m_needPaintCursor = false;
                }
            }

            if (m_needPaintCursor) {
                prepareBoxData();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    action_down_time = System.currentTimeMillis();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (isClickTechRect) {
                        // Steps m_zbType modulo 6, so releases in the panel cycle through VOL,
                        // KDJ, MACD, OBV, DMA and VR, then back to VOL.
                        m_zbType = (short) ((m_zbType + 1) % 6);
                        initKLine();
                    } else {
                        long currTime = System.currentTimeMillis();
                        // Two releases within 300 ms hide the cursor and send this security's
                        // market, code and mode to the class_stk_brushstroke screen.
                        if (currTime - clickTime < 300) {
                            m_needPaintCursor = false;
                            mm.send(mm.getResIdentifier("class_stk_brushstroke", "string"), wMarketID, stkCode, modeID);
                        }
                        clickTime = currTime;
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    invalidate();
                    break;

            }
        }

        // Always reports the event as handled.
        return true;
    }

    /**
     * Every key release calls zoom: with true for DPAD_DOWN and false for any other key. DPAD up
     * and down events are then consumed; all other keys also reach the default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDown = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;//key down
        boolean isUp = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP;// key up
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                zoom(isDown);
                break;
        }
        if (isDown || isUp) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * true moves m_chartType toward 3 (narrower columns, more bars) and false toward 0, clamped at
     * both ends. The cursor is hidden because bar positions change, and initKLine recomputes
     * startIndex and every path for the new column width.
     */
    void zoom(boolean isIn) {
        if (isIn) {
            m_needPaintCursor = false;
            m_chartType++;
        } else {
            m_needPaintCursor = false;
            m_chartType--;
        }
        if (m_chartType < 0) {
            m_chartType = 0;
        }
        if (m_chartType >= lineWidth.length) {
            m_chartType = lineWidth.length - 1;
        }
        initKLine();
    }

    /**
     * Records focus in hasFocus before the default handling runs.
     */
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        hasFocus = gainFocus;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

    }

    @Override
    public void onHandleData(RequestInfo info) {
        int d;
        Response r = new Response(info.revData);
        int serverCmdVer = info.getServerCmdVersion();
        this.wMarketID = r.getShort();
        int kType = r.getShort();
        this.isGG = (kType & 0x10) == 0;
        // The menu items are looked up by id and used directly, so in modes 0 and 1 the options
        // menu must contain EVENT_BUY, EVENT_SALE and EVENT_QUOTE_F10.
        if (modeID == 0 || modeID == 1) {
            Menu menu = mm.getOptionsMenu();
            if (menu != null) {
                menu.findItem(getID("EVENT_BUY")).setEnabled(isGG);
                menu.findItem(getID("EVENT_SALE")).setEnabled(isGG);
                menu.findItem(getID("EVENT_QUOTE_F10")).setEnabled(isGG);
            }
        }
        this.stkCode = r.getString(9);
        this.stkName = r.getUnicodeString(26);
        mMaxPrice = new KFloat(r.getInt());
        mMinPrice = new KFloat(r.getInt());
        kMaxVol = new KFloat(r.getInt());
        // These two header ints are read only to move the reader past them.
        d = r.getInt();	//最小量
        d = r.getInt();
        int count = r.getShort();
        if (count > 0) {
            Log.i("::::KLine", "count:" + count);
            //期货k线
            if (modeID == 4) {
                this.m_KXNames = null;
                this.m_KXIndexs = null;
                // Futures use their own nine box rows with fixed labels. They are set before the
                // first bars reach prepareBoxData, which sizes boxData from m_KXIndexs only once.
                m_KXNames = new String[]{"时", "开", "高", "低", "收", "涨", "量", "总", "仓"};
                m_KXIndexs = new int[]{0, 2, 3, 4, 5, 6, 8, 7, 9};
            }
            //解析K线数据
            int elementCount = 17;
            // Number of fields per record on the wire: 17 for version 0, then 19, 20, 21 and 22
            // for versions 1 through 4 and above. The table itself always has 17 rows.
            if (serverCmdVer == 0) {
                elementCount = 17;
            } else if (serverCmdVer == 1) {
                elementCount = 19;
            } else if (serverCmdVer == 2) {
                elementCount = 20;
            } else if (serverCmdVer == 3) {
                elementCount = 21;
            } else if (serverCmdVer >= 4) {
                elementCount = 22;
            }
            // 17 rows by count columns, so each row holds one series across all bars.
            int[] dims = {17, count};
            int[][] kxData = (int[][]) Array.newInstance(int.class, dims);
            for (int rec = 0; rec < count; rec++) {
                for (int j = 0; j < elementCount; j++) {
                    // Version 0: fields 0-15 are ints stored in rows 0-15. The 17th field is a
                    // string, which is skipped; row 16 becomes 0 and the record ends.
                    if (serverCmdVer == 0) {
                        if (j == 16) {
                            r.skipUnicodeString();
                            kxData[16][rec] = 0;
                            break;
                        } else {
                            kxData[j][rec] = r.getInt();
                        }
                    } else if (serverCmdVer >= 1) {
                        if (j == 10 || j == 11) {
                            r.skip(4);
                        } else if (j == 18) {
                            r.skipUnicodeString();
                            kxData[16][rec] = 0;
                        } else if (j == 21) {
                            r.skip(4);
                        } else if (j == 20) {
                            r.skip(1);
                        } else {
                            if (j < 10) {
                                kxData[j][rec] = r.getInt();
                            } else if (j == 19) {
                                kxData[16][rec] = r.getInt();
                            } else {
                                kxData[j - 2][rec] = r.getInt();
                            }

                        }
                    }

                }
            }
            // A single-bar reply while bars are already loaded replaces the last column in place.
            // Volumes are then brought to one unit using the first stored bar as reference: if the
            // new value's nUnit is smaller, keepSame converts it to the stored unit; if larger,
            // uniteData converts the whole volume row to the new unit.
            if (count == 1 && kLineData != null) {
                int lastIndex = kLineData[0].length - 1;
                for (int rec = 0; rec < 17; rec++) {
                    kLineData[rec][lastIndex] = kxData[rec][0];
                }
                KFloat s = new KFloat(kxData[8][0]);
                KFloat e = new KFloat(kLineData[8][0]);
                if (s.nUnit < e.nUnit) {
                    s.keepSame(e);
                    kLineData[8][lastIndex] = s.float2int();
                } else if (s.nUnit > e.nUnit) {
                    uniteData(kLineData[8], s);
                }
            } else {
                // Any other reply replaces the table, and the cursor is hidden because the old
                // indices no longer apply.
                this.kLineData = null;
                kLineData = kxData;
                m_needPaintCursor = false;
            }
            int[][] stockData = kLineData;
            // The aliases are rebound every time because the table may be a new array. Indicator
            // results computed later land in rows 13-15.
            kTech[0] = stockData[13];
            kTech[1] = stockData[14];
            kTech[2] = stockData[15];

            stkTechData[0] = stockData[8];
            stkTechData[1] = stockData[3];
            stkTechData[2] = stockData[4];
            stkTechData[3] = stockData[5];

            initKLine();

            refresh();
            // Auto refresh is restarted after every reply during trading hours. Events 60 and 205
            // stop it when they send their one-bar request, so it resumes only once that reply
            // arrives.
            if (Sys.duringTradeTime()) {
                mm.startAutoRefresh();
            }
        }
    }

    /**
     * 用于将数据统一为同一单位
     *
     * @param data 数值
     * @param end  作为单位参照的值
     */
    public void uniteData(int[] data, KFloat end) {
        if (data != null) {
            KFloat s = new KFloat();
            // Each value is rewritten in place through KFloat.keepSame, so every entry ends up in
            // end's unit. A null row is left as is.
            for (int i = 0; i < data.length; i++) {
                s.init(data[i]);
                s.keepSame(end);
                data[i] = s.float2int();
            }
        }
    }

    /**
     * Lays out the loaded bars for the current zoom: picks startIndex, takes the price and volume
     * extremes over the visible bars only, rebuilds MA and indicator geometry and all label texts,
     * then refreshes the box and invalidates. With no bars it only resets the MA readouts and
     * requests a redraw.
     */
    public void initKLine() {
        int[][] stockData = kLineData;
        int itemWidth = lineWidth[this.m_chartType] + lineGap[this.m_chartType];
        startIndex = 0;
        if (stockData != null) {
            dataLength = stockData[0].length;
            // Example: 200 bars at chart width 482 and type 1 give 200 - 480 / 4 = 80, so bars
            // 80-199 are shown.
            startIndex = dataLength - (chartRect.width() - 2) / itemWidth;
            if (startIndex < 0) {
                startIndex = 0;
            }
            mMaxPrice = getMax(startIndex, stockData[3]);
            mMinPrice = getMin(startIndex, stockData[4]);
            kMaxVol = getMax(startIndex, stockData[8]);
            KFloat f_maxPrice = new KFloat(mMaxPrice.nValue, mMaxPrice.nDigit, mMaxPrice.nUnit);
            KFloat f_minPrice = new KFloat(mMinPrice.nValue, mMinPrice.nDigit, mMinPrice.nUnit);

            int maxcount = (kchartRect.width() - 2) / itemWidth;

            if (maPaths == null) {
                maPaths = new Path[3];
            }
            maPaths[0] = buildAVL(stockData[10], f_maxPrice, f_minPrice, startIndex, maxcount, kchartRect, false);
            maPaths[1] = buildAVL(stockData[11], f_maxPrice, f_minPrice, startIndex, maxcount, kchartRect, false);
            maPaths[2] = buildAVL(stockData[12], f_maxPrice, f_minPrice, startIndex, maxcount, kchartRect, false);

            if (techPaths == null) {
                techPaths = new Path[5];
            }
            // All indicator paths are cleared first, so lines from a previous indicator do not
            // remain when the new one draws fewer lines.
            for (int i = 0; i < techPaths.length; i++) {
                techPaths[i] = null;
            }
            // Computes the indicator values and sets m_maxTech and m_minTech; this must happen
            // before any indicator path is built from them.
            CalculateTechValue(startIndex, dataLength - 1);
            // DMA and VR pass ignoreZero so that their zero-filled early bars do not start the
            // path.
            techPaths[0] = buildAVL(kTech[0], m_maxTech, m_minTech, startIndex, maxcount, techRect, (m_zbType == STT_DMA || m_zbType == STT_VR));
            techPaths[1] = buildAVL(kTech[1], m_maxTech, m_minTech, startIndex, maxcount, techRect, (m_zbType == STT_DMA || m_zbType == STT_VR));

            // MACD draws its third series as histogram bars; other indicators draw it as a third
            // line when techLineStyle allows.
            if (m_zbType == STT_MACD) {
                MACDLines = buildMACDLines(kTech[2], m_maxTech, m_minTech, startIndex, maxcount, techRect);
            } else if (this.techLineStyle >= 3) {
                techPaths[2] = buildAVL(kTech[2], m_maxTech, m_minTech, startIndex, maxcount, techRect, false);
            }
            if (this.techLineStyle >= 5) {
                techPaths[3] = buildAVL(kTech[3], m_maxTech, m_minTech, startIndex, maxcount, techRect, false);
                techPaths[4] = buildAVL(kTech[4], m_maxTech, m_minTech, startIndex, maxcount, techRect, false);
            }
            // The middle label is (max + min) / 2 in KFloat arithmetic; for example, extremes of
            // 12 and 10 give 11.
            String s_kMidPrice = KFloat.div(KFloat.add(mMaxPrice, mMinPrice), 2).toString();

            drawFlags[0].value = mMaxPrice.toString();
            drawFlags[1].value = s_kMidPrice;
            drawFlags[2].value = mMinPrice.toString();
            drawFlags[0].color = 0xffff2626;
            drawFlags[1].color = 0xffffffff;
            drawFlags[2].color = 0xff17ff17;
            int textsize = (int) paintDraw.getTextSize();
            // Labels sit at x 2 inside kchartRect: the maximum one text height below the top, the
            // midpoint near half height, and the minimum at the bottom.
            drawFlags[0].initText(2, kchartRect.top + textsize, paintDraw);
            drawFlags[1].initText(2, kchartRect.height() / 2 - 1, paintDraw);
            drawFlags[2].initText(2, kchartRect.height() - 1, paintDraw);

            // Only the volume panel also shows its scale maximum next to the name.
            if (m_zbType == 0) {
                techNameFlag.value = String.format("%s   TOP[%s]", m_zbNames[m_zbType], kMaxVol.toString());
            } else {
                techNameFlag.value = String.format("%s", m_zbNames[m_zbType]);
            }
            techNameFlag.color = 0xffddd003;
            techNameFlag.initText(2, kchartRect.height() + textsize, paintDraw);

            if (dateDraw == null) {
                dateDraw = new DrawItem[]{new DrawItem(), new DrawItem()};
            }
            // The first and last visible dates come from row 0 as raw integers. The right label is
            // placed at the last bar's x, moved left by its own width so it ends there, and pushed
            // right of the left label with a 10-pixel gap if the two would overlap.
            dateDraw[0].value = String.valueOf(stockData[0][startIndex]);
            dateDraw[1].value = String.valueOf(stockData[0][dataLength - 1]);
            dateDraw[0].color = 0xffffffff;
            dateDraw[1].color = 0xffffffff;
            int nWidth = chartRect.width();
            int nItemWidth = lineWidth[this.m_chartType];
            float startX = chartRect.left + nItemWidth + 1 + (dataLength - 1 - this.startIndex) * nWidth / maxcount;
            dateDraw[0].initText(chartRect.left, chartRect.bottom - 6, paintDate);
            dateDraw[1].initText((int) startX, chartRect.bottom - 6, paintDate);
            dateDraw[1].initText(dateDraw[1].rect.left - dateDraw[1].rect.width(), chartRect.bottom - 6, paintDate);
            if (dateDraw[1].rect.left < dateDraw[0].rect.right + 10) {
                dateDraw[1].initText(dateDraw[0].rect.right + 10, chartRect.bottom - 6, paintDate);
            }
        }
        prepareBoxData();
        invalidate();
    }

    /**
     * Refreshes the MA readouts and the cursor box texts for m_nCursorIndex; without a visible
     * cursor it uses the last bar and the left-hand box. Without data the readouts show --- and
     * the box is left untouched.
     */
    public void prepareBoxData() {
        int[][] stockData = kLineData;
        int[] indexColor = {0xFF00ff00, 0xFFFFFFFF, 0xFFFF0000, 0xFFDDDD00};
        int textsize = (int) paintDraw.getTextSize();
        if (KMA == null) {
            KMA = new DrawItem[]{new DrawItem(), new DrawItem(), new DrawItem()};
        }
        if (stockData != null) {
            if (!m_needPaintCursor) {
                isLeftBox = true;
                m_nCursorIndex = stockData[0].length - 1;
            }
            // endKFloat keeps the cursor bar's row-1 value as the reference for the colour
            // comparisons below; startKFloat is reused for each displayed value.
            endKFloat.init(stockData[1][this.m_nCursorIndex]);
            startKFloat.init(stockData[10][this.m_nCursorIndex]);
            KMA[0].value = "MA5:" + startKFloat.toString();
            startKFloat.init(stockData[11][this.m_nCursorIndex]);
            KMA[1].value = "MA10:" + startKFloat.toString();
            startKFloat.init(stockData[12][this.m_nCursorIndex]);
            KMA[2].value = "MA30:" + startKFloat.toString();
        } else {
            KMA[0].value = "MA5:---";
            KMA[1].value = "MA10:---";
            KMA[2].value = "MA30:---";
        }
        KMA[0].color = maColors[0];
        KMA[1].color = maColors[1];
        KMA[2].color = maColors[2];
        for (int i = 0; i < KMA.length; i++) {
            if (i == 0) {
                KMA[i].initText(3, 0, paintDraw);
            } else {
                KMA[i].initText(KMA[i - 1].rect.right + 3, 0, paintDraw);
            }
        }

        // The box hugs the left edge, or ends at techRect.right, and keeps the width computed
        // below.
        if (isLeftBox) {
            boxRect.left = 0;
            boxRect.right = boxRect.left + boxWidth;
        } else {
            boxRect.left = techRect.right - boxWidth;
            boxRect.right = boxRect.left + boxWidth;
        }
        if (stockData != null) {
            // Box geometry is computed once: the width of a sample label plus 10, and per row one
            // text height plus boxItemSpan. With textsize 20, the span is 16 and nine rows give 9
            // * 16 + 9 * 20 = 324.
            if (boxData == null) {
                String t = "涨    888888.88";
                Rect boxr = new Rect();
                paintDraw.getTextBounds(t, 0, t.length(), boxr);
                boxItemSpan = (textsize * 4) / 5;
                boxWidth = boxr.width() + 10;
                boxHeight = m_KXIndexs.length * boxItemSpan + m_KXIndexs.length * textsize;
                boxData = new DrawItem[m_KXIndexs.length];
                for (int i = 0; i < boxData.length; i++) {
                    boxData[i] = new DrawItem();
                }
            }
            for (int i = 0; i < m_KXIndexs.length; i++) {
                boxData[i].titleColor = 0xFFFFFFFF;
                boxData[i].title = m_KXNames[i];
                // Row 0 (the date) is shown as a raw integer. All other rows are formatted through
                // KFloat, and outside mode 4 row 6 gets a percent sign.
                if (i == 0) {
                    int itemvalue = stockData[m_KXIndexs[i]][this.m_nCursorIndex];
                    boxData[i].value = String.valueOf(itemvalue);
                } else {
                    int itemvalue = stockData[m_KXIndexs[i]][this.m_nCursorIndex];
                    startKFloat.init(itemvalue);
                    if (modeID == 4) {
                        boxData[i].value = startKFloat.toString();
                    } else {
                        boxData[i].value = (m_KXIndexs[i] == 6 ? startKFloat.toString("%") : startKFloat.toString());
                    }

                    // Colour by comparison with the row-1 value (row 6 against floatNull): green
                    // below, white equal, red above, via index 1 + compare.
                    boxData[i].color = indexColor[1 + KFloat.compare(startKFloat, (m_KXIndexs[i] == 6 ? floatNull : endKFloat))];
                }
                boxData[0].color = 0xFFFFFFFF;
                // The close row (5) is recoloured by comparing nValue with row 1, and rows 7, 8
                // and 9 are always yellow, overriding the comparison colour.
                if (m_KXIndexs[i] == 5) {
                    KFloat mKF = new KFloat();
                    mKF.init(stockData[1][this.m_nCursorIndex]);
                    Log.e("::::::zuo shou,shou", String.format(":::[%s]-[%s]", startKFloat.nValue, mKF.nValue));
                    if (startKFloat.nValue > mKF.nValue) {
                        boxData[i].color = indexColor[2];
                    } else if (startKFloat.nValue < mKF.nValue) {
                        boxData[i].color = indexColor[0];
                    } else {
                        boxData[i].color = indexColor[1];
                    }
                } else if (m_KXIndexs[i] == 8 || m_KXIndexs[i] == 7 || m_KXIndexs[i] == 9) {
                    boxData[i].color = indexColor[3];
                }

                // The first row's baseline sits textsize + 0.4 spans below the box top. Each later
                // row is placed from the previous row's title top plus one text height and one
                // span.
                if (i == 0) {
                    boxData[i].initBox(boxRect.left + 5, boxRect.top + textsize
                            + (boxItemSpan * 4 / 10), boxRect.right - 5, boxRect.top
                            + textsize + (boxItemSpan * 4 / 10), paintDraw);
                } else {
                    int top = boxData[i - 1].titleRect.top + textsize;
                    boxData[i].initBox(boxRect.left + 5, boxItemSpan + top, boxRect.right - 5, boxItemSpan + top, paintDraw);
                }
            }
        }
    }

    /**
     * Turns one series into a polyline inside rect. Value v maps to y = bottom - height * (v -
     * min) / (max - min), and bar i to x = left + (i - start) * perX / 1000. perX is the column
     * pitch in thousandths of a pixel, so fractional pitches do not drift: 480 pixels over 119
     * columns gives perX 4033 and puts bar 100 at x 403 instead of 400. Returns null for a zero
     * range.
     */
    Path buildAVL(int[] data, KFloat maxValueOfTop, KFloat minValueOfBottom, int start, int maxColumnCount, Rect rect, boolean ignoreZero) {
        KFloat temKFloat = new KFloat();
        KFloat floator = new KFloat();
        int drawcount = data.length;
        int maxZf = temKFloat.singleSub(maxValueOfTop, minValueOfBottom).nValue;
        int perX = rect.width() * 1000 / maxColumnCount;
        Path p = new Path();
        int newx, newy;
        int zf;
        boolean hasStart = false;
        int nItemWidth, nItemHalfWidth;
        if (maxZf == 0) {
            return (null);
        } else {
            nItemWidth = lineWidth[this.m_chartType] + lineGap[this.m_chartType];
            nItemHalfWidth = nItemWidth / 2;
            for (int i = start; i < drawcount; i++) {
                if (i == start) {
                    newx = rect.left + ((i - start) * perX / 1000);
                } else {
                    // Points after the first are shifted by half a column, including the gap, to
                    // sit at bar centres.
                    newx = rect.left + ((i - start) * perX / 1000) + nItemHalfWidth;
                }
                zf = temKFloat.singleSub(floator.init(data[i]), minValueOfBottom).nValue;
                newy = rect.bottom - (rect.height() * (zf) / maxZf);

                // Once the path has started, only points inside [min, max] are joined; others are
                // skipped. Until then every point is a moveTo, and the path starts at the first
                // value not below min (and, with ignoreZero, not zero).
                if (hasStart && zf >= 0 && maxZf >= zf) {
                    p.lineTo(newx, newy);
                } else if (!hasStart) {
                    if (floator.nValue >= minValueOfBottom.nValue) {
                        hasStart = true;
                    } else {
                        hasStart = false;
                    }
                    if (ignoreZero && data[i] == 0) {
                        hasStart = false;
                    }
                    p.moveTo(newx, newy);
                }
            }
        }
        return p;
    }

    /**
     * Builds one vertical bar per bar from the zero level to the value, packed as {colour, x,
     * zeroY, x, valueY}. Positive values are red and all others cyan. A zero range gives an empty
     * array.
     */
    int[] buildMACDLines(int[] data, KFloat maxValueOfTop, KFloat minValueOfBottom, int start, int maxColumnCount, Rect rect) {
        KFloat temKFloat = new KFloat();
        KFloat floator = new KFloat();
        int drawcount = data.length;
        int maxZf = temKFloat.singleSub(maxValueOfTop, minValueOfBottom).nValue;
        Log.i("***************maxZf", maxZf + "");
        Log.i("***************maxColumnCount", maxColumnCount + "");

        int newx, newy;
        int zf;
        int[] lines;

        if (maxZf == 0) {
            lines = new int[0];
        } else {
            int perX = rect.width() * 1000 / maxColumnCount;
            int bottomH = rect.bottom;
            // y of value 0 on this scale, so the bars grow up or down from it. For example, min
            // -2, max 3, height 100 and bottom 400 give 400 - 2 * 100 / 5 = 360.
            int bottomY = bottomH - ((temKFloat.singleSub(startKFloat.init(0), minValueOfBottom).nValue) * rect.height() / maxZf);

            lines = new int[(drawcount - start) * 5];

            for (int i = start; i < drawcount; i++) {
                newx = rect.left + ((i - start) * perX / 1000);
                zf = temKFloat.singleSub(floator.init(data[i]), minValueOfBottom).nValue;
                newy = rect.bottom - ((rect.height() * (zf) / maxZf));
                // Keeps bars for values below the range one pixel inside the panel bottom.
                if (newy > bottomH) {
                    newy = bottomH - 1;
                }
                //{color,fromx,fromy,tox,toy}
                lines[(i - start) * 5] = (floator.nValue > 0 ? 0xffff0000 : 0xff00ffff);
                lines[(i - start) * 5 + 1] = newx;
                lines[(i - start) * 5 + 2] = bottomY;
                lines[(i - start) * 5 + 3] = newx;
                lines[(i - start) * 5 + 4] = newy;
            }
        }
        return lines;
    }

    /**
     * Draws the packed bars from buildMACDLines, five ints per bar; a null array draws nothing.
     */
    void drawMACD(Canvas canvas, Paint paint) {
        if (MACDLines != null) {
            int linescount = MACDLines.length / 5;
            for (int i = 0; i < linescount; i++) {
                paint.setStyle(Style.STROKE);
                paint.setColor(MACDLines[i * 5]);
                int x1 = MACDLines[i * 5 + 1];
                int y1 = MACDLines[i * 5 + 2];
                int x2 = MACDLines[i * 5 + 3];
                int y2 = MACDLines[i * 5 + 4];
                canvas.drawLine(x1, y1, x2, y2, paint);
            }
        }
    }

    /**
     * Scans data from pos to the end with KFloat.compare, so entries are compared as KFloat values
     * rather than as raw ints. pos must be a valid index; getMin below mirrors this for the
     * minimum.
     */
    public KFloat getMax(int pos, int[] data) {
        KFloat tmp = new KFloat(data[pos]);
        KFloat tf = new KFloat();
        for (int i = pos; i < data.length; i++) {
            tf.init(data[i]);
            if (KFloat.compare(tmp, tf) == -1) {
                tmp.init(data[i]);
            }
        }
        return tmp;
    }

    public KFloat getMin(int pos, int[] data) {
        KFloat tmp = new KFloat(data[pos]);
        KFloat tf = new KFloat();
        for (int i = pos; i < data.length; i++) {
            tf.init(data[i]);
            if (KFloat.compare(tmp, tf) == 1) {
                tmp.init(data[i]);
            }
        }
        return tmp;
    }

    public String getStkCode() {
        return stkCode;
    }

    /**
     * Clears the name so the title does not pair the new code with the old name until a reply
     * arrives.
     */
    public void setStkCode(String code) {
        this.stkName = null;
        this.stkCode = code;
    }

    /**
     * Stores three indicator values for one bar in kTech rows 0-2 (kLineData rows 13-15) and
     * widens m_minTech and m_maxTech to include them. Zero values never widen the range. Because
     * CalculateTechValue resets both bounds to 0, the range still includes 0 unless a calculator
     * reseeds it.
     */
    void setTech(int fValue1, int fValue2, int fValue3, int index) {
        kTech[0][index] = fValue1;
        kTech[1][index] = fValue2;
        kTech[2][index] = fValue3;
        startKFloat.init(fValue1);
        if (fValue1 != 0 && KFloat.compare(m_minTech, startKFloat) > 0) {
            m_minTech.init(fValue1);
        }
        startKFloat.init(fValue2);
        if (fValue2 != 0 && KFloat.compare(m_minTech, startKFloat) > 0) {
            m_minTech.init(fValue2);
        }
        startKFloat.init(fValue3);
        if (fValue3 != 0 && KFloat.compare(m_minTech, startKFloat) > 0) {
            m_minTech.init(fValue3);
        }

        startKFloat.init(fValue1);
        if (fValue1 != 0 && KFloat.compare(m_maxTech, startKFloat) < 0) {
            m_maxTech.init(fValue1);
        }
        startKFloat.init(fValue2);
        if (fValue2 != 0 && KFloat.compare(m_maxTech, startKFloat) < 0) {
            m_maxTech.init(fValue2);
        }
        startKFloat.init(fValue3);
        if (fValue3 != 0 && KFloat.compare(m_maxTech, startKFloat) < 0) {
            m_maxTech.init(fValue3);
        }
    }

    /**
     * Stores the fourth and fifth CR lines, allocating kTech rows 3 and 4 on first use at the
     * length of row 0. Unlike the three-value form, the range update compares raw ints from
     * float2int and does not skip zeros.
     */
    void setTech(int t4, int t5, int index) {
        if (kTech[3] == null) {
            kTech[3] = new int[kTech[0].length];
            kTech[4] = new int[kTech[0].length];
        }
        kTech[3][index] = t4;
        kTech[4][index] = t5;
        if (m_minTech.float2int() > kTech[3][index]) {
            m_minTech.init(t4);
        }
        if (m_minTech.float2int() > kTech[4][index]) {
            m_minTech.init(t5);
        }

        if (m_maxTech.float2int() < kTech[3][index]) {
            m_maxTech.init(t4);
        }
        if (m_maxTech.float2int() < kTech[4][index]) {
            m_maxTech.init(t5);
        }
    }

    //计算量指标
    int CalculateVolume(int index, int day) {
        // Average of the day volumes ending at index, or of all bars up to index when there are
        // fewer. Example: index 2 with day 5 sums bars 2, 1 and 0 and divides by 3. The result is
        // left in the shared startKFloat.
        int nCount = 0;
        startKFloat.init(0);
        for (int k = index; k >= 0; k--) {
            startKFloat.add(endKFloat.init(stkTechData[0][k]));
            nCount++;
            if (nCount == day) {
                startKFloat.div(day);
                return startKFloat.float2int();
            } else if (k == 0) {
                startKFloat.div(nCount);
                return startKFloat.float2int();
            }
        }
        return 0;
    }

    /**
     * Fills the indicator rows for the current m_zbType and sets the panel range. VOL, WR and CR
     * compute only bars nStart..nEnd. MACD, KDJ, VR, OBV and DMA run from bar 0 so their running
     * values are warmed up, and those earlier bars also widen the range. techLineStyle is reset to
     * 3, then lowered or raised per indicator.
     */
    void CalculateTechValue(int nStart, int nEnd) {
        if (m_maxTech != null && m_minTech != null) {
            m_maxTech.init(0);
            m_minTech.init(0);
        } else {
            m_maxTech = new KFloat();
            m_minTech = new KFloat();
        }

        this.techLineStyle = 3;
        if (m_zbType == STT_VOLUME) {
            for (int i = nStart; i <= nEnd; i++) {
                int vol5 = CalculateVolume(i, 5);
                int vol10 = CalculateVolume(i, 10);
                int vol30 = CalculateVolume(i, 30);
                setTech(vol5, vol10, vol30, i);
            }
            // Volume averages share the panel with the volume bars, so the range is forced to
            // 0..kMaxVol.
            m_maxTech.init(kMaxVol.nValue, kMaxVol.nDigit, kMaxVol.nUnit);
            m_minTech.init(0);
        } else if (m_zbType == STT_MACD) {
            // Bar 0 seeds EMA12 and EMA26 with its close, which makes DIF and DEA 0. Each later
            // bar feeds the previous four values back in, and the histogram value is 2 * DIF - 2 *
            // DEA.
            for (int i = 0; i <= nEnd; i++) {
                if (i == 0) {
                    fEMA12.init(stkTechData[3][0]);
                    fEMA26.init(stkTechData[3][0]);
                    fDIF.singleSub(fEMA12, fEMA26);
                    fDEA.init(fDIF.nValue, fDIF.nDigit, fDIF.nUnit);
                    element = CalculateMacd2(stkTechData[3][0], stkTechData[3][0], fDIF.float2int(), fDEA.float2int(), 0);
                    m_maxTech.init(element[2]);
                    m_minTech.init(element[3]);
                } else {
                    // CalculateMacd2 writes into, and returns, the shared element array; the four
                    // arguments are read before it is overwritten.
                    element = CalculateMacd2(element[0], element[1], element[2], element[3], i);
                }
                startKFloat.init(element[2]).mul(2);
                endKFloat.init(element[3]).mul(2);
                setTech(element[2], element[3], startKFloat.singleSub(startKFloat, endKFloat).float2int(), i);
            }
        } else if (m_zbType == STT_KDJ) {
            // KDJ also starts at bar 0 so that K and D are smoothed over all loaded bars.
            CalculateKDJ(0, nEnd);
        } else if (m_zbType == STT_WR) {
            this.techLineStyle = 2;
            for (int i = nStart; i <= nEnd; i++) {
                int t1 = CalculateWR(i, 10);
                int t2 = CalculateWR(i, 6);
                setTech(t1, t2, 0, i);
            }
        } else if (m_zbType == STT_VR) {
            this.techLineStyle = 2;
            int t1;
            int t2 = 0;
            // Clearing VR makes CalculateVR create fresh UVS, DVS and PVS totals, which it then
            // accumulates over calls with index 0, 1, 2 in order. At nStart the range is reseeded
            // from that bar's VR and the latest MA value.
            VR = null;
            for (int i = 0; i <= nEnd; i++) {
                t1 = CalculateVR(26, i);
                setTech(t1, 0, 0, i);
                if (i == nStart) {
                    m_maxTech.init(t1);
                    m_minTech.init(t2);
                }
                // Once at least 6 earlier bars exist, the bar is stored again with its 6-bar
                // average of VR as the second value.
                if (i >= 6) {
                    t2 = CalculateTechMA(kTech[0], i, 6);
                    setTech(t1, t2, 0, i);
                }
            }
        } else if (m_zbType == STT_OBV) {
            this.techLineStyle = 2;
            int t1;
            int t2 = 0;
            // Running OBV from bar 0, with its 30-bar average from bar 30 on; the range is
            // reseeded at nStart.
            for (int i = 0; i <= nEnd; i++) {
                t1 = CalculateOBV(i);
                if (i == nStart) {
                    m_maxTech.init(t1);
                    m_minTech.init(t2);
                }
                setTech(t1, 0, 0, i);
                if (i >= 30) {
                    if (i == nStart) {
                        m_maxTech.init(t1);
                        m_minTech.init(t2);
                    }
                    t2 = CalculateTechMA(kTech[0], i, 30);
                    setTech(t1, t2, 0, i);
                }
            }
        } else if (m_zbType == STT_CR) {
            this.techLineStyle = 5;
            int t1, t2 = 0, t3 = 0, t4 = 0, t5 = 0;
            int day26 = 26;
            int day10 = 10;
            int day20 = 20;
            int day40 = 40;
            int day62 = 62;
            // CR26 plus its 10, 20, 40 and 62-bar averages, which start once i reaches 14, 28, 56
            // and 86 respectively. Until then each average keeps its last value, starting at 0.
            for (int i = nStart; i <= nEnd; i++) {
                t1 = CalculateCR(i, day26);
                setTech(t1, 0, 0, i);
                if (i >= 14) {
                    t2 = CalculateTechMA(kTech[0], i, day10);
                }
                if (i >= 28) {
                    t3 = CalculateTechMA(kTech[0], i, day20);
                }
                if (i >= 56) {
                    t4 = CalculateTechMA(kTech[0], i, day40);
                }
                if (i >= 86) {
                    t5 = CalculateTechMA(kTech[0], i, day62);
                }
                setTech(t1, t2, t3, i);
                setTech(t4, t5, i);
            }
        } else if (m_zbType == STT_DMA) {
            this.techLineStyle = 2;
            int ma1, ma2, t1, t2;
            int day10 = 10;
            int day50 = 50;
            int[][] stockData = kLineData;
            int[] kClose = stockData[5];
            // DMA is MA10 - MA50 of the close once 50 bars exist, and zeros before that; its
            // 10-bar average starts at bar 60. Those zeros are why initKLine builds DMA paths with
            // ignoreZero.
            for (int i = 0; i <= nEnd; i++) {
                if (day10 <= i + 1 && day50 <= i + 1) {
                    ma1 = CalculateTechMA(kClose, i, day10);
                    ma2 = CalculateTechMA(kClose, i, day50);
                    startKFloat.init(ma1);
                    endKFloat.init(ma2);
                    startKFloat.sub(endKFloat);
                    t1 = startKFloat.float2int();
                    setTech(t1, 0, 0, i);
                    if (i >= 60) {
                        t2 = CalculateTechMA(kTech[0], i, day10);
                        setTech(t1, t2, 0, i);
                    }
                } else {
                    setTech(0, 0, 0, i);
                }
            }
        }
        m_maxTech.init(m_maxTech.nValue, m_maxTech.nDigit, m_maxTech.nUnit);
        m_minTech.init(m_minTech.nValue, m_minTech.nDigit, m_minTech.nUnit);

    }

    /**
     * One MACD step in KFloat arithmetic. Returns null when the close row is missing or index is
     * past its end, and echoes the inputs at index 0. Otherwise it updates the shared fEMA12,
     * fEMA26, fDIF and fDEA fields and returns them through the shared element array.
     */
    int[] CalculateMacd(int iEMA12, int iEMA26, int iDIF, int iDEA, int index) {
        // 计算EMA12
        // 计算EMA26
        // 计算DIF
        // 计算DEA

        if (stkTechData[3] == null || index >= stkTechData[3].length) {
            return null;
        }
        // 计算MACD
        if (index == 0) {
            return new int[]{iEMA12, iEMA26, iDIF, iDEA};
        }
        // EMA12
        fEMA12.init(iEMA12);
        fEMA26.init(iEMA26);
        fDIF.init(iDIF);
        fDEA.init(iDEA);
        //EMA12 = 前一日EMA12 *11/13 + 收盘价*2/13
        fEMA12.mul(11);
        fEMA12.div(13);
        startKFloat.init(stkTechData[3][index]);
        startKFloat.mul(2);
        startKFloat.div(13);
        fEMA12.add(startKFloat);
        //EMA26 = 前一日EMA26 *25/27 + 收盘价*2/27
        fEMA26.mul(25);
        fEMA26.div(27);
        startKFloat.init(stkTechData[3][index]);
        startKFloat.mul(2);
        startKFloat.div(27);
        fEMA26.add(startKFloat);
        //DIF = EMA12 - EMA26
        fDIF.singleSub(fEMA12, fEMA26);
        //今日DEA = (前一日DEA X 8/10 + 今日DIF X 2/10)
        fDEA.mul(8);
        fDEA.div(10);
        KFloat tmp = KFloat.mul(fDIF, 2);
        tmp.div(10);
        fDEA.add(tmp);
        element[0] = fEMA12.float2int();
        element[1] = fEMA26.float2int();
        element[2] = fDIF.float2int();
        element[3] = fDEA.float2int();
        return element;
    }

    /**
     * The same step in float, converted back through KFloat; this is the form CalculateTechValue
     * uses. Example: previous EMA12 and EMA26 of 10.00, DEA 0 and close 11.30 give EMA12 = 8.4615
     * + 1.7385 = 10.20, EMA26 = 9.2593 + 0.8370 = 10.0963, DIF about 0.1037 and DEA about 0.0207.
     */
    int[] CalculateMacd2(int iEMA12, int iEMA26, int iDIF, int iDEA, int index) {
        if (stkTechData[3] == null || index >= stkTechData[3].length) {
            return null;
        }
        // 计算MACD
        if (index == 0) {
            return new int[]{iEMA12, iEMA26, iDIF, iDEA};
        }
        // EMA12
        float fEMA12_tmp = startKFloat.init(iEMA12).toFloat();
        float fEMA26_tmp = startKFloat.init(iEMA26).toFloat();
        float fDIF_tmp = startKFloat.init(iDIF).toFloat();
        float fDEA_tmp = startKFloat.init(iDEA).toFloat();
        //EMA12 = 前一日EMA12 *11/13 + 收盘价*2/13
        fEMA12_tmp = (11.0f * fEMA12_tmp / 13.0f) + (startKFloat.init(stkTechData[3][index]).toFloat() * 2.0f / 13.0f);
        //EMA26 = 前一日EMA26 *25/27 + 收盘价*2/27
        fEMA26_tmp = (25.0f * fEMA26_tmp / 27.0f) + (startKFloat.init(stkTechData[3][index]).toFloat() * 2.0f / 27.0f);
        //DIF = EMA12 - EMA26
        fDIF_tmp = fEMA12_tmp - fEMA26_tmp;
        //今日DEA = (前一日DEA X 8/10 + 今日DIF X 2/10)
        fDEA_tmp = (8.0f * fDEA_tmp / 10.0f) + (2.0f * fDIF_tmp / 10.0f);
        element[0] = startKFloat.init(fEMA12_tmp).float2int();
        element[1] = startKFloat.init(fEMA26_tmp).float2int();
        element[2] = startKFloat.init(fDIF_tmp).float2int();
        element[3] = startKFloat.init(fDEA_tmp).float2int();
        return element;
    }

    /**
     * Float-in, float-out variant that rounds each result to two decimals with Math.round(x * 100)
     * / 100, so 10.0963 becomes 10.10. Its inputs still pass through startKFloat first.
     */
    float[] CalculateMacd3(float iEMA12, float iEMA26, float iDIF, float iDEA, int index) {
        if (stkTechData[3] == null || index >= stkTechData[3].length) {
            return null;
        }
        // 计算MACD
        if (index == 0) {
            return new float[]{iEMA12, iEMA26, iDIF, iDEA};
        }
        // EMA12
        float fEMA12_tmp = startKFloat.init(iEMA12).toFloat();
        float fEMA26_tmp = startKFloat.init(iEMA26).toFloat();
        float fDIF_tmp = startKFloat.init(iDIF).toFloat();
        float fDEA_tmp = startKFloat.init(iDEA).toFloat();
        //EMA12 = 前一日EMA12 *11/13 + 收盘价*2/13
        fEMA12_tmp = (11.0f * fEMA12_tmp / 13.0f) + (startKFloat.init(stkTechData[3][index]).toFloat() * 2.0f / 13.0f);
        //EMA26 = 前一日EMA26 *25/27 + 收盘价*2/27
        fEMA26_tmp = (25.0f * fEMA26_tmp / 27.0f) + (startKFloat.init(stkTechData[3][index]).toFloat() * 2.0f / 27.0f);
        //DIF = EMA12 - EMA26
        fDIF_tmp = fEMA12_tmp - fEMA26_tmp;
        //今日DEA = (前一日DEA X 8/10 + 今日DIF X 2/10)
        fDEA_tmp = (8.0f * fDEA_tmp / 10.0f) + (2.0f * fDIF_tmp / 10.0f);
        fEMA12_tmp = ((float) (Math.round(fEMA12_tmp * 100))) / 100;
        fEMA26_tmp = ((float) (Math.round(fEMA26_tmp * 100))) / 100;
        fDIF_tmp = ((float) (Math.round(fDIF_tmp * 100))) / 100;
        fDEA_tmp = ((float) (Math.round(fDEA_tmp * 100))) / 100;
        return new float[]{fEMA12_tmp, fEMA26_tmp, fDIF_tmp, fDEA_tmp};
    }

    /**
     * Runs K = 2/3 K + 1/3 RSV, D = 2/3 D + 1/3 K and J = 3K - 2D from nStart to nEnd, seeding all
     * three with the first RSV. A bar whose RSV is -10000 or lower keeps the previous K, D and J.
     * Results go out only through setTech; the return value is always null. Example: K = D = 50
     * and RSV 80 give K 60, D 53.33 and J 73.33.
     */
    int[] CalculateKDJ(int nStart, int nEnd) {
        fK.init(5000, 2, 0);
        fD.init(5000, 2, 0);
        fJ.init(5000, 2, 0);
        for (int k = nStart; k <= nEnd; k++) {
            int RSV = CalculateRSV(k);
            if (k == nStart) {
                fK.init(RSV);
                fD.init(RSV);
                fJ.init(RSV);
            } else {
                if (RSV > -10000) {
                    fK.mul(2);
                    fK.div(3);
                    startKFloat.init(RSV).div(3);
                    fK.add(startKFloat);

                    fD.mul(2);
                    fD.div(3);
                    startKFloat.init(fK.nValue, fK.nDigit, fK.nUnit);
                    startKFloat.div(3);
                    fD.add(startKFloat);

                    fJ.init(fK.nValue * 3, fK.nDigit, fK.nUnit);
                    startKFloat.init(fD.nValue * 2, fD.nDigit, fD.nUnit);
                    fJ.sub(startKFloat);
                }
            }
            setTech(fK.float2int(), fD.float2int(), fJ.float2int(), k);
        }
        return null;
    }

    /**
     * Finds the highest high and lowest low over up to m_nRSVDays bars ending at nIndex (fewer
     * near the start), then computes RSV = 100 * (close - low) / (high - low) with the close at
     * nIndex; a range below 1 in raw units yields 100. The value is recomputed on every step and
     * the last one is returned. Example: high 12, low 10, close 11.5 gives 75. The local ints dH
     * and dL hide the KFloat fields of the same names.
     */
    int CalculateRSV(int nIndex) {
        int dH = 0, dL = 0;
        startKFloat.init(100, 0, 0);
        int dRSV = startKFloat.float2int();

        KFloat temKFloat = new KFloat();
        int nCount = 0, k;

        for (k = nIndex; k >= 0; k--) {
            if (nIndex == k) {
                dH = stkTechData[1][k];
                dL = stkTechData[2][k];
            }
            // 最大值
            if (dH < stkTechData[1][k]) {
                dH = stkTechData[1][k];
            }
            // 最小值
            if (dL > stkTechData[2][k]) {
                dL = stkTechData[2][k];
            }
            nCount++;
            if (dH - dL < 1) {
                startKFloat.init(100, 0, 0);
                dRSV = startKFloat.float2int();
            } else {
                //dRSV = 100 * (kclose - dL) / (dH - dL)
                startKFloat.init(stkTechData[3][nIndex]);
                endKFloat.init(dL);
                startKFloat.sub(endKFloat);
                startKFloat.mul(100);
                endKFloat.init(dH);
                temKFloat.init(dL);
                endKFloat.sub(temKFloat);
                startKFloat.div(endKFloat);
                dRSV = startKFloat.float2int();
            }
            if (nCount == m_nRSVDays) {
                break;
            }
        }
        return dRSV;
    }

    /**
     * Takes the highest high H1 and lowest low L1 over nDays bars back from index and computes W%R
     * from them, or 100 when H1 - L1 is below the min threshold. Returns 0 if the loop ends before
     * nDays bars are counted. dH, dL, dR and min are created on the first call and reused.
     */
    int CalculateWR(int index, int nDays) {
        int[][] stockData = kLineData;
        int[] kZdcj = stockData[4];
        int[] kZgcj = stockData[3];
        int[] kClose = stockData[5];
        if (dH == null) {
            dH = new KFloat();
            dL = new KFloat();
            dR = new KFloat();
            min = new KFloat(1, 4, 0);
        }

        int k, nCount = 0, ret = 0;
        KFloat temKFloat = new KFloat();
        dH.init(0);
        dL.init(0);
        dR.init(0);
        for (k = index; k >= 0; k--) {
            /*
             * 1. 若是第1天，则 H1=当天最高价， L1=当天最低价
             * 2. 若不是第1天，对于每一天而言， 若当天最高价>H1，则H1=当天最高价
             *    若当天最低价<L1，则L1=当天最低价
             */
            if (index == k) {
                dH.init(kZgcj[k]);
                dL.init(kZdcj[k]);
            }
            temKFloat.init(kZgcj[k]);

            if (KFloat.compare(temKFloat, dH) > 0) {
                dH.init(kZgcj[k]);
            }
            temKFloat.init(kZdcj[k]);
            if (KFloat.compare(temKFloat, dL) < 0) {
                dL.init(kZdcj[k]);
            }
            nCount++;
            if (nCount == nDays) {
                /*
                 * 公式：W%R = (H1-C)/(H1-L1)*100
                 * 其中，H1和L1分别表示所有天数中的最高价和最低价。
                 */
                startKFloat.init(dH.nValue, dH.nDigit, dH.nUnit);
                endKFloat.init(dL.nValue, dL.nDigit, dL.nUnit);
                startKFloat.sub(endKFloat);
                if (KFloat.compare(startKFloat, min) < 0) {
                    dR.init(100);
                } else {
                    dR.init(dH.nValue, dH.nDigit, dH.nUnit);
                    temKFloat.init(kClose[k]);
                    dR.sub(temKFloat);
                    dR.mul(100);
                    dR.div(startKFloat);
                }
                ret = dR.float2int();
                break;
            } else {
                // 数据不足时重复使用第1天的数据
                if (nDays > index + 1 && k == 1) {
                    k++;
                }
            }
        }
        return ret;
    }

    /**
     * Below days bars, only the volume of bar index is added to the up, down or flat total, so
     * results depend on calls for index 0, 1, 2 in order with fresh totals. From days onward the
     * totals are rebuilt over the last days bars. Then VR = (UVS + PVS / 2) * 100 / (DVS + PVS /
     * 2); for example, UVS 600, DVS 300 and PVS 200 give 700 * 100 / 400 = 175.
     */
    public int CalculateVR(int days, int index) {
        int[][] stockData = kLineData;
        if (VR == null) {
            VR = new KFloat();
            UVS = new KFloat();
            DVS = new KFloat();
            PVS = new KFloat();
        }
        int[] kClose = stockData[5];
        int[] kCjss = stockData[8];
        KFloat temKFloat = new KFloat();
        // 规定：
        // 上升日的成交量称为UV
        // 下降日的成交量称为DV
        // 平盘日的成交量称为PV
        if (index < days) {
            startKFloat.init(kCjss[index]);
            if (index == 0) {
                PVS.add(startKFloat);
            } else {
                if (kClose[index] > kClose[index - 1]) {
                    UVS.add(startKFloat);
                } else if (kClose[index] < kClose[index - 1]) {
                    DVS.add(startKFloat);
                } else {
                    PVS.add(startKFloat);
                }
            }
        } else {
            UVS.init(0);
            DVS.init(0);
            PVS.init(0);
            // The oldest bar in the window is index - days + 1, which is at least 1 in this
            // branch, so kClose[k - 1] stays in range.
            for (int k = index; k >= index - days + 1; k--) {
                startKFloat.init(kCjss[k]);
                if (kClose[k] > kClose[k - 1]) {
                    UVS.add(startKFloat);
                } else if (kClose[k] < kClose[k - 1]) {
                    DVS.add(startKFloat);
                } else {
                    PVS.add(startKFloat);
                }
            }
        }

        //VR = （AVS + 1/2PVS)/(BVS + 1/2PVS)×100
        /*
         * 其中，AVS---N日内上升日成交量之和
         * BVS---N日内下降日成交量之和
         * PVS---N日内平盘日成交量之和
         * 在计算中，平盘日成交量应一分为二，一半加入上升的成交量中，一半加入下降的成交量中。
         *
         */
        endKFloat.init(1, 4, 0);
        // VR is recomputed only when startKFloat, which holds the last volume added, is above
        // endKFloat's threshold; otherwise the previous VR is returned unchanged.
        if (KFloat.compare(startKFloat, endKFloat) > 0) {
            VR.init(UVS.nValue, UVS.nDigit, UVS.nUnit);
            startKFloat.init(PVS.nValue, PVS.nDigit, PVS.nUnit);
            startKFloat.div(2);
            VR.add(startKFloat);
            VR.mul(100);
            temKFloat.init(DVS.nValue, DVS.nDigit, DVS.nUnit);
            temKFloat.add(startKFloat);
            VR.div(temKFloat);
        }
        return VR.float2int();
    }

    /**
     * Same accumulation and formula as CalculateVR, and it shares that method's VR, UVS, DVS and
     * PVS fields. Calls to the two must therefore not be mixed within one pass over the bars.
     */
    public int CalculateVR2(int days, int index) {
        int[][] stockData = kLineData;
        if (VR == null) {
            VR = new KFloat();
            UVS = new KFloat();
            DVS = new KFloat();
            PVS = new KFloat();
        }
        int[] kClose = stockData[5];
        int[] kCjss = stockData[8];
        KFloat temKFloat = new KFloat();


        if (index < days) {

            startKFloat.init(kCjss[index]);
            if (index == 0) {
                PVS.add(startKFloat);
            } else {
                if (kClose[index] > kClose[index - 1]) {
                    UVS.add(startKFloat);
                } else if (kClose[index] < kClose[index - 1]) {
                    DVS.add(startKFloat);
                } else {
                    PVS.add(startKFloat);
                }
            }
        } else {
            UVS.init(0);
            DVS.init(0);
            PVS.init(0);
            for (int k = index; k >= index - days + 1; k--) {
                startKFloat.init(kCjss[k]);
                if (kClose[k] > kClose[k - 1]) {
                    UVS.add(startKFloat);
                } else if (kClose[k] < kClose[k - 1]) {
                    DVS.add(startKFloat);
                } else {
                    PVS.add(startKFloat);
                }
            }
        }

        //VR = （AVS + 1/2PVS)/(BVS + 1/2PVS)×100
        /*
         * 其中，AVS---N日内上升日成交量之和
         * BVS---N日内下降日成交量之和
         * PVS---N日内平盘日成交量之和
         * 在计算中，平盘日成交量应一分为二，一半加入上升的成交量中，一半加入下降的成交量中。
         *
         */
        endKFloat.init(1, 4, 0);
        if (KFloat.compare(startKFloat, endKFloat) > 0) {
            VR.init(UVS.nValue, UVS.nDigit, UVS.nDigit);
            startKFloat.init(PVS.nValue, PVS.nDigit, PVS.nDigit);
            startKFloat.div(2);
            VR.add(startKFloat);
            VR.mul(100);
            temKFloat.init(DVS.nValue, DVS.nDigit, DVS.nDigit);
            temKFloat.add(startKFloat);
            VR.div(temKFloat);
        }
        return VR.float2int();
    }

    /**
     * Average of up to day values of tData ending at index, or of all values back to 0 when there
     * are fewer; returns 0 for a null row. Example: index 2 with day 10 gives (v0 + v1 + v2) / 3.
     * Callers pass kTech rows, so the averages read indicator values already stored for earlier
     * bars.
     */
    public int CalculateTechMA(int[] tData, int index, int day) {
        if (tData == null) {
            return 0;
        }
        KFloat temKFloat = new KFloat();
        if (MA == null) {
            MA = new KFloat();
        }
        int count = 0;
        MA.init(0);
        for (int k = index; k >= 0; k--) {
            count++;
            this.MA.add(temKFloat.init(tData[k]));
            if (count == day || k == 0) {
                this.MA.div(k == 0 ? count : day);
                break;
            }
        }
        return MA.float2int();
    }

    /**
     * At startIndex the running OBV is rebuilt from bar 0. At any other index one step is applied
     * to the value left by the previous call, so calls must go in increasing index order. Bar 0
     * seeds OBV with its volume; a higher close adds the volume, a lower one subtracts it, and an
     * equal one leaves it. Example: volumes 100, 50, 30 with closes 10, 11, 10.5 give 100, 150,
     * 120.
     */
    public int CalculateOBV(int index) {
        int[][] stockData = kLineData;

        int[] kClose = stockData[5];
        int[] kCjss = stockData[8];
        KFloat temKFloat = new KFloat();

        if (OBV == null) {
            OBV = new KFloat();
        }
        // （1） 若当日收盘价> 昨日收盘价，成交量为正值
        //（2）若当日收盘价< 昨日收盘价，成交量为负值
        if (startIndex == index) {
            for (int k = 0; k <= index; k++) {
                if (k == 0) {
                    OBV.init(kCjss[k]);
                } else {
                    if (kClose[k] > kClose[k - 1]) {
                        temKFloat.init(kCjss[k]);
                        OBV.add(temKFloat);
                    } else if (kClose[k] < kClose[k - 1]) {
                        temKFloat.init(kCjss[k]);
                        OBV.sub(temKFloat);
                    }
                }
            }
        } else {
            if (index == 0) {
                OBV.init(kCjss[index]);
            } else {
                if (kClose[index] > kClose[index - 1]) {
                    temKFloat.init(kCjss[index]);
                    OBV.add(temKFloat);
                } else if (kClose[index] < kClose[index - 1]) {
                    temKFloat.init(kCjss[index]);
                    OBV.sub(temKFloat);
                }
            }
        }


        return OBV.float2int();
    }

    /**
     * Sums P1 = max(0, H - YM) and P2 = max(0, YM - L) over day bars back from index, where YM =
     * (H + L + 2C) / 4 of the bar before. CR = P1 * 100 / P2, or the previous CR when P2 is not
     * positive. Example: YM 10, H 10.6 and L 9.8 add 0.6 to P1 and 0.2 to P2.
     */
    public int CalculateCR(int index, int day) {
        int[][] stockData = kLineData;
        if (P1 == null) {
            P1 = new KFloat();
            P2 = new KFloat();
            YM = new KFloat();
            CR = new KFloat();
        }
        int[] kZdcj = stockData[4];
        int[] kZgcj = stockData[3];
        int[] kClose = stockData[5];
        int[] kCjss = stockData[8];
        KFloat temKFloat = new KFloat();
        //中间变量
        //P1—N日内（H－YM） 之和
        //P2—N日内（YM－L）之和。
        int count = 0, nowIndex = 0, lastIndex = 0;

        // YM—上一交易日的（最高价＋最低价＋收盘价×2）÷4。
        P1.init(0);
        P2.init(0);
        for (int k = index; k >= 0; k--) {

            // At k == 0, nowIndex and lastIndex keep their values from the step before (1 and 0),
            // and for index 0 both stay 0, so kClose[-1] is never read.
            if (k > 0) {
                nowIndex = k;
                lastIndex = k - 1;
            }
            YM.init(kClose[lastIndex]);
            YM.mul(2);
            temKFloat.init(kZgcj[lastIndex]);
            YM.add(temKFloat);
            temKFloat.init(kZdcj[lastIndex]);
            YM.add(temKFloat);
            YM.div(4);
            // H—当日最高价
            temKFloat.init(kZgcj[nowIndex]);
            temKFloat.sub(YM);
            // Negative differences are clamped to 0 on nValue before they are added.
            temKFloat.nValue = Math.max(0, temKFloat.nValue);
            P1.add(temKFloat);

            // L—当日最低价
            temKFloat.init(kZdcj[nowIndex]);
            // YM is reused to hold YM - L; it is rebuilt at the top of each step.
            YM.sub(temKFloat);
            YM.nValue = Math.max(0, YM.nValue);
            P2.add(YM);
            count++;
            if (count >= day) {
                break;
            }
        }
        if (P2.nValue > 0) {
            CR.init(P1.float2int());
            CR.mul(100);
            CR.div(P2);
        }
        return CR.float2int();
    }

    @Override
    public int getUID() {
        return 0;
    }

    @Override
    public int getUIType() {
        // Returns a fixed code for modes 0/1, 3 and 4, and 0 for any other mode.
        int mUIType = 0;
        if (modeID == 0 || modeID == 1) {
            mUIType = 851970;
        } else if (modeID == 3) {
            mUIType = 2818050;
        } else if (modeID == 4) {
            mUIType = 2883586;
        }
        return mUIType;
    }

    @Override
    public void onBind() {
        // Binding always starts a fresh request for the current code.
        action(0);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Modes 4, 0/1 and 3 each inflate their own menu; other modes leave the menu empty but
        // still return true. In modes 0 and 1, an integer resource rzrq of 1 selects the
        // margin-trading menu, and the buy, sell and F10 items are visible only when isGG is set.
        int menuid = 0;
        MenuInflater inflater;
        if (modeID == 4) {
            menuid = mm.getResIdentifier("menu_kline_qh", "menu");
            inflater = mm.pleaseKing().getMenuInflater();
            inflater.inflate(menuid, menu);
        } else if (modeID == 0 || modeID == 1) {
            //融资融券证券版特殊处理
            Integer rzrq = mm.getRes().getInteger(mm.getResIdentifier("rzrq", "dimen"));
            if (rzrq != null && rzrq == 1) {
                menuid = mm.getResIdentifier("menu_kline_rzrq", "menu");
            } else {
                menuid = mm.getResIdentifier("menu_kline", "menu");
            }
            inflater = mm.pleaseKing().getMenuInflater();
            inflater.inflate(menuid, menu);

            if (menu != null) {
                menu.findItem(getID("EVENT_BUY")).setVisible(isGG);
                menu.findItem(getID("EVENT_SALE")).setVisible(isGG);
                menu.findItem(getID("EVENT_QUOTE_F10")).setVisible(isGG);
            }
        } else if (modeID == 3) {
            menuid = mm.getResIdentifier("menu_kline_hk", "menu");
            inflater = mm.pleaseKing().getMenuInflater();
            inflater.inflate(menuid, menu);
        }
        return true;
    }

    @Override
    public void onHandleEvent(int eventID, Bundle data) {
        // Dispatches menu and host events by id. Navigation ids go to KTool.moduleSwitch, 160-166
        // switch the bar period, 60 and 205 fetch the latest bar, 2 loads another code, 23 logs
        // out, 400-402 and 414 open margin entrust or its login, and 361 goes to send2MM.
        if (eventID == 114) {
            KTool.moduleSwitch(114, null, null, mm);
        } else if (eventID == 207) {
            KTool.moduleSwitch(eventID, this.stkCode, this.stkName, mm);
        } else if (eventID >= 150
                && eventID <= 154) {
            KTool.moduleSwitch(eventID, wMarketID, stkCode, stkName, mm, this.modeID);
        } else if (eventID >= 160
                && eventID <= 166) {
            {
                // Period table indexed by eventID - 160: for example, 164 selects "日K" with type
                // 0x0201, the defaults. Each switch makes a full request through action(0).
                String[] names = {"5分钟", "15分钟", "30分钟", "60分钟", "日K", "周K", "月K"};
                timeName = names[eventID - 160];
                short[] kxTypes = new short[]{0x0101, 0x0103, 0x0106, 0x010C, 0x0201, 0x0301, 0x0401};
                this.m_kxType = kxTypes[eventID - 160];
                this.action(0);
            }
        } else if (eventID == 60) {
            // Refreshes only when Sys allows it. The one-bar request replaces the last column in
            // onHandleData, and auto refresh stays stopped until that reply restarts it.
            if (Sys.isTimeRefreshQuote(mm)) {
                request(this.stkCode, this.wMarketID, true);
                mm.stopAutoRefresh();
            }
        } else if (eventID == 2) {
            // The code and market come from the event data; stkCode itself changes only when the
            // reply arrives.
            request(data.getString("code"), data.getShort("marketID"), false);
        } else if (eventID == 205) {
            request(this.stkCode, this.wMarketID, true);
            mm.stopAutoRefresh();
        } else if (eventID == 33) {
            // 不做处理
        } else if (eventID == 140
                || eventID == 114
                || eventID == 113) {
            KTool.moduleSwitch(eventID, null, null, mm);
        } else if (eventID == 23) {
            // After logout, a trade page returns home; otherwise only the trade status shown by
            // Sys is reset.
            Sys.loginOut();
            if (mm.nowPageisTradePage()) {
                mm.home();
            } else {
                Sys.setTradeFalseLogo2(mm);
            }
        } else if (eventID == 400) {
            // Events 400, 401, 414 and 402 differ only in the int passed with the code (112, 111,
            // 114, 113). The target is the entrust screen when margin login is active, otherwise
            // the margin login screen.
            if (Sys.isRzrqLogined) {
                mm.send2(getString("class_trd_entrust"), stkCode, (short) 0, 112);
            } else {
                mm.send2(getString("class_rzrq_login"), stkCode, (short) 0, 112);
            }
        } else if (eventID == 401) {
            if (Sys.isRzrqLogined) {
                mm.send2(getString("class_trd_entrust"), stkCode, (short) 0, 111);
            } else {
                mm.send2(getString("class_rzrq_login"), stkCode, (short) 0, 111);
            }
        } else if (eventID == 414) {
            if (Sys.isRzrqLogined) {
                mm.send2(getString("class_trd_entrust"), stkCode, (short) 0, 114);
            } else {
                mm.send2(getString("class_rzrq_login"), stkCode, (short) 0, 114);
            }
        } else if (eventID == 402) {
            if (Sys.isRzrqLogined) {
                mm.send2(getString("class_trd_entrust"), stkCode, (short) 0, 113);
            } else {
                mm.send2(getString("class_rzrq_login"), stkCode, (short) 0, 113);
            }
        } else if (eventID == 361) {
            send2MM(eventID);
        }
    }

    /**
     * Routes a trade request for stkCode: nothing for an empty code, a notice for codes longer
     * than 3 characters that start with 43, otherwise the entrust screen when logged in, or the
     * login screen carrying the code and a go value. In this class it is only called with 361, so
     * the entrust screen gets 1 and the login screen gets go = 2.
     */
    protected void send2MM(int eventID) {
        if (StringUtils.isEmpty(stkCode)) {
            return;
        }
        if (stkCode.length() > 3 && stkCode.substring(0, 2).equalsIgnoreCase("43")) {//三板股票
            mm.showDialog("信息提示", "您选择的是三板股票，请到交易三板模块进行委托。");
        } else {
            if (Sys.getTradeLoginStatus()) {
                mm.send(mm.getResIdentifier("class_trd_entrust", "string"), stkCode, (eventID == 360 ? 0 : 1));
            } else {
                Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
                extras.putInt("go", (eventID == 360 ? 1 : 2));
                extras.putString("code", stkCode);
                mm.send(extras);
            }
        }
    }

    @Override
    public void onRefreshUI() {
        // Resumes auto refresh only during trading time; outside it the chart stays as last
        // loaded.
        if (Sys.duringTradeTime()) {
            mm.startAutoRefresh();
        }
    }

}
