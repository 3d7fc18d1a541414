/*
 * Draws an intraday quote chart: a price line and an average line in the upper area, volume bars
 * below, scale labels, a header strip and an optional cursor line with a value box. onBind and
 * action send a quote request; onHandleData sends each reply either to onHandleDataIIS, which sets
 * two flag strings, or to onHandleDataAsCmd3. That method parses the series into mData, or merges
 * an incremental block through mDataEx and mExFix, then calls initMinuteChart, which builds paths
 * scaled to the price range, and prepareBoxData, which fills the box for m_nCursorIndex. Touch and
 * key handlers move that index and toggle the cursor, while a background thread requests a redraw
 * every 100 ms. The scratch KFloat startKFloat is shared by most of these methods, so its value
 * must not be relied on across calls.
 */
package elbevex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;

import mf.KFMinister;
import mf.KingView;

import network.Request;
import network.RequestInfo;
import network.Response;

import telvitix.hq.HQRequest;

import system.Sys;

import util.KFloat;
import util.StringUtils;

import widgets.DrawItem;

public class KStkMinuteView extends KingView implements Runnable{
	/**
	 * Set to the current time on each ACTION_DOWN.
	 */
	long action_down_time;
	public static final int MOVE_V = 2;
	public static final int MOVE_H = 4;
	public static final int MOVE_AV = 8;
	/**
	 * Reset to 0 on ACTION_DOWN and set to MOVE_V or MOVE_H once a move exceeds 14 px; ACTION_UP
	 * treats any value below MOVE_V as a tap.
	 */
	public int moveType;
	/**
	 * Number of columns the cursor may visit: mData's length after a full load, or mData length
	 * plus mDataEx length minus mExFix after a merge.
	 */
	int mStockLength;
	/**
	 * Controls whether onDraw paints the cursor line and value box; touch, ENTER and a double tap
	 * change it.
	 */
	boolean m_needPaintCursor;
	/**
	 * 当前光标所在的索引位置
	 */
	int m_nCursorIndex;
	 /**
	  * Rows of per-minute series indexed by field: row 0 is shown as HH:MM in the box, row 1
	  * drives the price line, row 3 the volume bars and row 5 the average line; mode 4 adds a row
	  * 6.
	  */
	 int[][] mData;
	/**
	 * Latest incremental block; its entries from index mExFix onward extend mData on screen.
	 */
	int[][] mDataEx;
	/**
	 * Last row-0 value of a full load, passed as the time argument when event 60 asks for new
	 * data.
	 */
	int mLastTime;
	/**
	 * Count of leading mDataEx entries already copied over the tail of mData, so drawing and the
	 * box skip them.
	 */
	int mExFix;
	 /**
	  * Box titles paired by position with m_FSIndexs, which names the mData row each title reads;
	  * -1 takes the high (title 3) or low value instead. Mode 4 replaces both arrays.
	  */
	 String[] m_FSNames = getStringArray("m_FSNames");
	 int[] m_FSIndexs = getIntArray("m_FSIndexs");
	 private final String[] times = { "09:30", "13:00", "15:00"};
	private final String[][] times_qh ={{"09:00", "", "15:00"},{"09:15", "", "15:15"}};
	private String[] hkgTimes = {"09:30","","16:00"};
	/**
	 * One of the three-label sets above, picked by mode and market in the constructor; an empty
	 * middle label draws nothing.
	 */
	private String[] drawTimes;
	 DrawItem[] boxData;
	/**
	 * Header items for price, change, change percent and volume, laid out left to right by
	 * onHandleDataAsCmd3.
	 */
	DrawItem[] drawJZL = { new DrawItem(), new DrawItem(), new DrawItem(),
			new DrawItem() };

	//上限标签
	String s_maxPrice;
	//下限标签
	String s_minPrice;
	//中线标签
	String s_zsPrice;
	String s_maxCJL;
	/**
	 * Scale labels for top price, reference price, bottom price and maximum volume, placed by
	 * initMinuteChart.
	 */
	DrawItem[] drawFlags = { new DrawItem(), new DrawItem(), new DrawItem(),
			new DrawItem() };
	String stkName;
	public String stkCode;
	public short wMarketID;
	public int modeID;
	/**
	 * Height of the header strip; every chart drawing is translated down by it.
	 */
	int itemHeight = 24;
	 /**
	  * Computed once, when boxData is first created in prepareBoxData.
	  */
	 int boxWidth, boxHeight, boxItemSpan;
	/**
	 * Drawn at (70, 30) and used as a tap target while sXXDL is "1".
	 */
	private Bitmap mBitmap_infoLandMine = null;//地雷background
	private String sXXDL="0";
	private String sJSBB="0";
	
	public String getsXXDL() {
		return sXXDL;
	}

	public void setsXXDL(String sXXDL) {
		this.sXXDL = sXXDL;
	}

	public String getsJSBB() {
		return sJSBB;
	}

	public void setsJSBB(String sJSBB) {
		this.sJSBB = sJSBB;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * 内容出框
	 */
	  Rect chartRect,avRect,amRect,boxRect;
	/**
	 * 线条的画笔
	 */
	  Paint paint,ptext, paintDraw;
	/**
	 * 设置线条的连接方式，当线条连接部位产生的切角
	 */
	  CornerPathEffect pathEffect;
	/**
	 * 画均线的路径
	 */
	  Path[] chartPaths;
	/**
	 * 成交量线段
	 */
	 float[] VolumeLines;
	/**
	 * 最大成交量
	 */
	 KFloat nZhsj, nMaxVol;
	/**
	 * 涨跌成交
	 */
	  KFloat nZrsp, nZdcj, nZgcj;
	/**
	 * 标签盒子最高点及最低点
	 */
	 KFloat nBoxMax,nBoxMin;
	/**
	 * 暂存本分时中最高价
	 */
	 KFloat f_maxPrice;
	/**
	 * 暂存本分时中最底价
	 */
	 KFloat f_minPrice;
	  /**
	   * Scratch value: init and singleSub write into it and return it, so it is overwritten by
	   * buildAVL, getVolumeLines, prepareBoxData and the parser.
	   */
	  KFloat startKFloat = new KFloat();
	  /**
	   * Default KFloat used as the comparison reference when coloring change values.
	   */
	  KFloat floatNull = new KFloat();

	/**
	 * 最大分钟数
	 */
	int maxColumnCount;

	/**
	 * 上次点击时间
	 */
	long clickTime;

	/**
	 * 个股标识（指数隐藏委托功能）
	 */
	boolean isGG;

	private Canvas canvas;

	private Thread redrawThread;

	public static  KStkMinuteView getKingPeople(KFMinister.KToken token) {
		return new KStkMinuteView(token);
	}

	
	/**
	 * Reads code, market and mode from the token's task bundle; mode 3 also sets the global
	 * Sys.isHKG, so the most recently built view decides it.
	 */
	public KStkMinuteView(KFMinister.KToken token) {
		super(token);
		setFocusable(true);
		setFocusableInTouchMode(true);
		stkCode = token.task.getString("code");
		wMarketID = token.task.getShort("marketID");
		modeID = token.task.getInt("mode_id");
		if (modeID == 3){
			Sys.isHKG = true;
		}else {
			Sys.isHKG = false;
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(false);
		paint.setStrokeWidth(0.5f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(Sys.dip2px(getContext(), 18));
		paint.setTextAlign(Paint.Align.CENTER);

		ptext = new Paint();
		ptext.setAntiAlias(true);
		ptext.setStrokeWidth(0f);
		ptext.setStyle(Paint.Style.STROKE);
		ptext.setTextSize(Sys.dip2px(getContext(), 18));

		paintDraw = new Paint();
		paintDraw.setAntiAlias(true);
		paintDraw.setStrokeWidth(0f);
		paintDraw.setStyle(Paint.Style.STROKE);
		paintDraw.setTextSize(Sys.dip2px(getContext(), 15));

		// Initial geometry from the frame size; onDraw and drawMinuteBg recompute it from the view
		// size. With a 480x800 frame, chartRect is 474x782, avRect ends at 782*2/3 = 521 and
		// amRect ends at 782-521-24 = 237, in coordinates local to the lower area.
		chartRect = new Rect(0, 0, mm.getFrameW(), mm.getFrameH());

		chartRect.right -= 6;
		chartRect.bottom -= (itemHeight - 6);
		avRect = new Rect(chartRect);
		avRect.bottom = chartRect.height() * 2 / 3;

		amRect = new Rect(avRect);
		amRect.bottom = chartRect.height() - avRect.height() - itemHeight;

		boxRect = new Rect();
		pathEffect = new CornerPathEffect(10);
		
		//设置drawTimes
		if(modeID == 3){
			drawTimes = hkgTimes;
		}else if(modeID == 4){
			if(wMarketID == 24){
				drawTimes = times_qh[1];
			}else{
				drawTimes = times_qh[0];
			}
		}else{
			drawTimes = times;
		}
		
		// The bitmap is loaded once here; onDraw and onTouchEvent use its width.
		mBitmap_infoLandMine=((BitmapDrawable) getResources().getDrawable(mm.getResIdentifier("info_land_mine", "drawable"))).getBitmap();
	}

	/**
	 * While the view is in a window, a thread calls postInvalidate every 100 ms; it is interrupted
	 * when the view is detached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new thread is started on every attach; the interrupt in onDetachedFromWindow ends its
		// run loop.
		redrawThread = new Thread(this);
		redrawThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		redrawThread.interrupt();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key-up of left or right the cursor steps one column with wraparound, e.g. with 100
		// columns, left from 0 gives 99. If the cursor was hidden, the first press shows it at the
		// last column (left) or at 0 (right). Every other event goes to super, with ENTER first
		// flipping cursor visibility.
		boolean isLeft = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT, isRight = event
				.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
		if (event.getAction() == KeyEvent.ACTION_UP && (isLeft || isRight)) {
			int count = mStockLength;
			m_nCursorIndex += isLeft ? -1 : 1;
			if (m_nCursorIndex >= count)
				m_nCursorIndex = 0;
			if (m_nCursorIndex < 0)
				m_nCursorIndex = count - 1;

			if (!m_needPaintCursor) {
				m_nCursorIndex = isLeft ? count - 1 : 0;
				m_needPaintCursor = true;
			}
			prepareBoxData();
			invalidate();
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				m_needPaintCursor = !m_needPaintCursor;

			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	private int getDataCount(int[] dataEx) {
		return dataEx == null ? 0 : dataEx.length;
	}

	private int[] getDefaultData(int[][] data) {
		// Row 0 of the series, or null when there is no data.
		return data == null ? null : data[0];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN shows a hidden cursor, or hides a shown one when the touch lands inside the
		// box. While shown, each event maps x to a column, e.g. width 474, 120 columns, x 240
		// gives (237*120/474) = 60, clamped to [0, count-1]; with count 0 it ends at 0.
		int count = mStockLength;
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!m_needPaintCursor)
				m_needPaintCursor = true;
			else if (boxRect.contains((int) x, (int) y))
				m_needPaintCursor = false;
		}
		if (m_needPaintCursor) {
			m_nCursorIndex = (int) ((x - 3) * maxColumnCount / chartRect
					.width());
			if (m_nCursorIndex >= count) {
				m_nCursorIndex = count - 1;
			}
			if (m_nCursorIndex < 0) {
				m_nCursorIndex = 0;
			}
			prepareBoxData();
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			
			float rawX=event.getRawX(); //处理点击事件
			float rawY=event.getRawY();
			
			// The land-mine hit area is tested in screen coordinates (raw x 70 to bitmap width +
			// 60, raw y 105 to 135).
			if (getsXXDL().equalsIgnoreCase("1")) {
				if (rawX>=70 && rawX<=(70+mBitmap_infoLandMine.getWidth()-10)
						&& rawY>=105 && rawY<=135) {
					String title_info_landMine = getString("title_info_landMine");
					KTool.showList(title_info_landMine, null, null, null, stkCode, 18, mm);
				}
			}
			
			action_down_time = System.currentTimeMillis();
			moveType = 0;
			invalidate();
		}
			break;
		case MotionEvent.ACTION_UP:
			requestFocus();
			requestFocusFromTouch();
			Log.i("ACTION_UP", "" + moveType);
			// Only a tap, not a drag, counts toward the double tap.
			if (moveType < MOVE_V) {
				long currTime = System.currentTimeMillis();
				if (currTime - clickTime < 300) {
					m_needPaintCursor = false;
					mm.send(mm.getResIdentifier("class_stk_kline", "string"), wMarketID, stkCode, modeID);
				}
				clickTime = currTime;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Direction is decided from the first historical point of this batch; moves of 14 px
			// or less leave moveType unchanged.
			if (event.getHistorySize() > 0) {
				float hx = event.getHistoricalX(0), hy = event
						.getHistoricalY(0);
				float distanceX = Math.abs(x - hx), distanceY = Math.abs(y - hy);
				if (Math.max(distanceX, distanceY) > 14f) {
					moveType = distanceY > distanceX ? MOVE_V : MOVE_H;
				} else {
					Log.i("ACTION_MOVE", moveType + ",d:" + Math.max(distanceX, distanceY));
				}
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// paint is shared by all drawing steps and left in varying states, so stroke width and
		// path effect are reset first.
		paint.setStrokeWidth( 0.5f);
		paint.setPathEffect(null);
		canvas.drawColor(0xFF000000);
		paint.setColor(0xFFFF0000);
		// The chart fills the view width less 6 px and leaves itemHeight plus 6 px at the bottom
		// for the time labels.
		chartRect.right=getWidth()-6;
		chartRect.bottom=getHeight()-itemHeight-6;
		drawMinuteBg(canvas);
		int[][] stockData = mData;
		if (stockData != null) {
			canvas.save();
			paint.setStrokeWidth(1.0f);
			paint.setAlpha(0);
			// The curves use avRect coordinates offset by (3, itemHeight). The second translate
			// adds to the first, so volume bars end up 6 px right and avRect.height() lower.
			canvas.translate(3, itemHeight);
			paint.setPathEffect(pathEffect);
			paint.setColor(0xFFFFFFFF);// 白线
			canvas.drawPath(chartPaths[0], paint);
			
			paint.setColor(0xFFFFFF00);// 黄线均线
			canvas.drawPath(chartPaths[1], paint);
			canvas.translate(3, avRect.height());
			paint.setColor(0xFFDDDD00);
			canvas.drawLines(VolumeLines, paint);

			canvas.restore();
			canvas.save();
			canvas.translate(3, itemHeight);
			for (int i = 0; i < drawFlags.length; i++) {
				drawFlags[i].draw(canvas);
			}
			
			canvas.restore();
		}
		if (getsXXDL().equalsIgnoreCase("1")) {
			canvas.save();
			drawImage(canvas, mBitmap_infoLandMine, 70, 30);
			canvas.restore();
			
		}
		if (boxData != null && m_needPaintCursor) {
			boxRect.right = boxRect.left + boxWidth;
			boxRect.bottom = boxRect.top + boxHeight;
			canvas.save();
			// perX keeps two decimals of the column width in integer math: width 474 and 120
			// columns give 395, so column 59 puts the line at 60*395/100 = 237.
			float perX = amRect.width() * 100 / maxColumnCount;
			float startX = amRect.left + (m_nCursorIndex + 1) * perX / 100;
			canvas.translate(3, itemHeight);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFFFFF);
			paint.setAlpha(210);
			canvas.drawLine(startX, chartRect.top, startX, avRect.bottom
					+ amRect.bottom + 11, paint);
			paint.setPathEffect(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF444444);
			paint.setAlpha(210);
			canvas.drawRect(boxRect, paint);
			paint.setAntiAlias(true);
			paint.setColor(0xFFFFFFFF);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFFF0000);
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
	 * 初化分时线数据
	 * 
	 */
	final void initMinuteChart() {
		// Derives the vertical price scale centred on the reference price zs (nZhsj in mode 4,
		// else nZrsp), then builds the two line paths and the volume bars. mk is the larger
		// distance from zs to the box high or low; the half-range adds 1%, or is 10% of zs when mk
		// is 0. E.g. zs 1000, high 1050, low 980: mk 50, half-range 50*101/100 = 50, so 950..1050.
		int[][] stockData = mData;
		int[][] stockDataEx = mDataEx;
		int fix = mExFix;
		KFloat endKFloat = new KFloat();
		KFloat zs;
		if(modeID == 4){
			zs = nZhsj;
		}else{
			zs = nZrsp;
		}
		KFloat mk = KFloat.max(KFloat.abs(startKFloat.singleSub(nBoxMax, zs)), KFloat
				.abs(endKFloat.singleSub(nBoxMin, zs)));
		KFloat max_min;
		if (mk.nValue == 0) {
			max_min = new KFloat(zs.nValue * 100 / 1000, mk.nDigit,mk.nUnit);
		} else {
			max_min = new KFloat(mk.nValue * 101 / 100, mk.nDigit,mk.nUnit);
		}
		f_maxPrice = KFloat.add(zs, max_min);
		startKFloat.singleSub(zs, max_min);
		f_minPrice = new KFloat(startKFloat);
		// Expects row 5 to hold at least one value; the parser returns early when the count is 0,
		// so this runs only with data.
		KFloat jx_max = new KFloat(stockData[5][0]);
		KFloat jx_min = new KFloat(stockData[5][0]);
		KFloat tmp = new KFloat(0);
		// 寻找均线的极值
		for (int i = 1; i < stockData[5].length; i++) {
			tmp.init(stockData[5][i]);
			jx_max = KFloat.max(jx_max, tmp);
			if (jx_min.nValue > tmp.nValue) {
				jx_min.init(tmp.float2int());
			}
		}
		// The average line can push the range past the symmetric bounds; a zero average is ignored
		// when lowering the minimum.
		f_maxPrice = KFloat.max(f_maxPrice, jx_max);
		if (jx_min.nValue != 0 && jx_min.nValue < f_minPrice.nValue) {
			f_minPrice = jx_min;
		}

		KFloat f_maxCJL = new KFloat(nMaxVol.nValue, nMaxVol.nDigit,nMaxVol.nUnit);

		s_maxPrice = f_maxPrice.toString();
		s_minPrice = f_minPrice.toString();
		s_maxCJL = f_maxCJL.toString();
		s_zsPrice = zs.toString();
		// With zero maximum volume only the label strings are rebuilt from zs times KFloat(110, 2,
		// 0) and KFloat(90, 2, 0); the path scale keeps f_maxPrice and f_minPrice.
		if (f_maxCJL.nValue == 0) {
			startKFloat.init(zs.nValue, zs.nDigit,zs.nUnit);
			KFloat b10 = new KFloat(110, 2, 0);
			startKFloat.mul(b10);
			s_maxPrice = startKFloat.toString();

			startKFloat.init(zs.nValue, zs.nDigit,zs.nUnit);
			KFloat b90 = new KFloat(90, 2, 0);
			startKFloat.mul(b90);
			s_minPrice = startKFloat.toString();
		}

		drawFlags[0].value = s_maxPrice;
		drawFlags[1].value = s_zsPrice;
		drawFlags[2].value = s_minPrice;
		drawFlags[3].value = s_maxCJL;

		drawFlags[0].color = 0xFFFF2626;
		drawFlags[1].color = 0xFFFFFFFF;
		drawFlags[2].color = 0xFF17FF17;
		drawFlags[3].color = 0xFFDDD003;
		int textsize = (int) paintDraw.getTextSize();
		// Labels sit at the top, middle and bottom of the price area, and just below it for
		// volume.
		drawFlags[0].initText(2, avRect.top + textsize, paintDraw);
		drawFlags[1].initText(2, avRect.height() / 2 - 1, paintDraw);
		drawFlags[2].initText(2, avRect.height() - 1, paintDraw);
		drawFlags[3].initText(2, avRect.height() + textsize, paintDraw);
		//设置maxcolumnCount
		if(modeID == 3){
			maxColumnCount = 165;
		}else if(modeID == 4){
			if(wMarketID == 24){
				maxColumnCount = 135;
			}else{
				maxColumnCount = 113;
			}
		}else{
			maxColumnCount = 120;
		}
		int[] tPrice = stockData[1];
		int[] tAVPrice = stockData[5];
		int[] tVolume = stockData[3];

		int[] tPriceEx = null;
		int[] tAVPriceEx = null;
		int[] tVolumeEx = null;
		if (stockDataEx != null) {
			tPriceEx = stockDataEx[1];
			tAVPriceEx = stockDataEx[5];
			tVolumeEx = stockDataEx[3];
		}
		chartPaths = new Path[2];

		chartPaths[0] = buildAVL(tPrice, f_maxPrice, f_minPrice, maxColumnCount,
				avRect, tPriceEx, fix);
		chartPaths[1] = buildAVL(tAVPrice, f_maxPrice, f_minPrice,
				maxColumnCount, avRect, tAVPriceEx, fix);

		VolumeLines = getVolumeLines(tVolume, f_maxCJL, maxColumnCount, amRect,
				tVolumeEx, fix);
	}

	/**
	 * 准备交易状态（成交/委买,委卖）数据比较时+鼠标按下状况显示于右上角
	 */
	public void prepareBoxData() {
		// Fills the value box for m_nCursorIndex and positions it, so it must run after
		// initMinuteChart has set maxColumnCount. Box size comes once from a sample string: with
		// text size 20 the span is 16, and 8 entries give a height of 8*(16+20) = 288.
		if (mData != null) {
			int[][] stockData = mData, dataEx = mDataEx;
			final int[] indexColor = { 0xFF00FF00, 0xFFFFFFFF, 0xFFFF0000, 0xFFDDDD00 };
			int textsize = (int) paintDraw.getTextSize();
			int fix = mExFix;
			if (boxData == null) {
				String t = "涨    888888.88";
				Rect boxr = new Rect();
				paintDraw.getTextBounds(t, 0, t.length(), boxr);
				boxItemSpan = textsize * 4 / 5;
				boxWidth = boxr.width() + 10;
				boxHeight = m_FSIndexs.length * boxItemSpan
						+ m_FSIndexs.length * textsize;
				boxData = new DrawItem[m_FSIndexs.length];
				for (int i = 0; i < boxData.length; i++)
					boxData[i] = new DrawItem();
			}
			// The box goes to the left edge when the cursor is in the right half, otherwise it is
			// right-aligned to amRect.
			if (m_nCursorIndex > maxColumnCount / 2){
				boxRect.left = 0;
				boxRect.right = boxRect.left + boxWidth;
			}else{
				boxRect.left = amRect.right - boxWidth;
				boxRect.right = boxRect.left + boxWidth;
			}
			for (int i = 0; i < m_FSIndexs.length; i++) {
				boxData[i].titleColor = 0xFFFFFFFF;
				boxData[i].title = m_FSNames[i];
				if (m_FSIndexs[i] == -1) {
					boxData[i].value = (i == 3 ? nZgcj.toString() : nZdcj.toString());// 高点低点，（本地一次性更新）
					if(modeID == 4){
						// KFloat.compare plus one indexes indexColor, so the value is colored
						// against the reference price.
						boxData[i].color = indexColor[KFloat.compare(i == 3 ? nZgcj
								: nZdcj, nZhsj) + 1];
					}else{
						boxData[i].color = indexColor[KFloat.compare(i == 3 ? nZgcj
								: nZdcj, nZrsp) + 1];
					}
				} else {
					int datalen = getDefaultData(stockData).length;
					if( i == 0 ){//时间 时分  930
						int itemvalue = 0;
						// Columns past mData read from mDataEx skipping the overlap: 100 stored
						// points, mExFix 3, cursor 102 reads mDataEx index 102+3-100 = 5.
						if (m_nCursorIndex >= datalen) {
							if(m_FSIndexs[i] != -1){
								itemvalue = dataEx[m_FSIndexs[i]][m_nCursorIndex + fix - datalen];
							}
						} else {
							itemvalue = stockData[m_FSIndexs[i]][m_nCursorIndex];
						}
						boxData[i].value = String.valueOf(itemvalue);
						String value =(String)boxData[i].value;
						// A time like 930 is padded to "0930" and becomes "09:30"; 1415 becomes
						// "14:15".
						if(value.length() < 4){
							value = "0"+value;
						}
						boxData[i].value = value.substring(0,2)+":"+value.substring(2);
					}else{
						int itemvalue;
						if (m_nCursorIndex >= datalen) {
							itemvalue = dataEx[m_FSIndexs[i]][m_nCursorIndex + fix - datalen];
						} else {
							itemvalue = stockData[m_FSIndexs[i]][m_nCursorIndex];
						}
						startKFloat.init(itemvalue);
						if(modeID == 4){
							boxData[i].value =startKFloat.toString();
						}else{
							// Outside mode 4, row 2 is formatted with "%" and, like its color,
							// compared against floatNull rather than the reference price.
							boxData[i].value =(m_FSIndexs[i] == 2 ?startKFloat.toString("%")
									:startKFloat.toString());
						}
						
						if(modeID == 4){
							boxData[i].color = indexColor[KFloat.compare(startKFloat,
									(m_FSIndexs[i] == 2 ? floatNull
											: nZhsj)) + 1];
						}else{
							boxData[i].color = indexColor[KFloat.compare(startKFloat,
									(m_FSIndexs[i] == 2 ? floatNull
											: nZrsp)) + 1];
						}
					}
				}
				// Time stays white, and rows 3, 4 and 6 get the fourth color regardless of
				// comparison.
				boxData[0].color = 0xFFFFFFFF;
				if (m_FSIndexs[i] == 3 || m_FSIndexs[i] == 4 || m_FSIndexs[i] == 6)
					boxData[i].color = indexColor[3];
				if (i == 0) {
					// The first entry's baseline is textsize plus 40% of the span below the box
					// top; each later one is placed from the previous titleRect.
					boxData[i].initBox(boxRect.left + 5, boxRect.top + textsize
							+ boxItemSpan * 4 / 10, boxRect.right - 5, boxRect.top
							+ textsize + boxItemSpan * 4 / 10, paintDraw);
				} else {
					int top = boxData[i - 1].titleRect.top + textsize;
					boxData[i].initBox(boxRect.left + 5, top + boxItemSpan,
							boxRect.right - 5, top + boxItemSpan, paintDraw);
				}
			}
		}
	}

	/**
	 * 创建均线图
	 */
	Path buildAVL(int[] data, KFloat maxValueOfTop, KFloat minValueOfBottom,
			int columnCount, Rect rect, int[] dataEx, int dfix) {
		// Maps each value v to y = bottom - height*(v - min)/(max - min) and x = left +
		// i*perX/100, with 4 px added in modes 0 and 1. With height 521, range 950..1050 and v
		// 1000, zf is 50 and y is 521 - 260 = 261. A zero range gives an empty path.
		Path p = new Path();
		KFloat temKFloat = new KFloat();
		int drawcount = data.length;
		// Only mDataEx entries past dfix are appended after data; a shorter block adds none.
		int exCount = getDataCount(dataEx) - dfix;
		if (exCount < 0)
			exCount = 0;
		int maxZf = temKFloat.singleSub(maxValueOfTop, minValueOfBottom).nValue;
		if (maxZf != 0) {
			float perX = rect.width() * 100 / columnCount, newx;
			int zf = temKFloat.singleSub(startKFloat.init(data[0]),
					minValueOfBottom).nValue;
			float sy = rect.bottom - rect.height() * zf / maxZf;
			// The path starts at x 0 at the first value's height, so the first lineTo only adds
			// the mode-dependent x offset.
			p.moveTo(0, sy);
			for (int i = 0; i < drawcount + exCount; i++) {
				int iTem;
				if (i >= drawcount) {
					iTem = dataEx[dfix + i - drawcount];
				} else
					iTem = data[i];
				if(modeID == 0 || modeID == 1){
					newx =  rect.left + i * perX / 100f + 4f;
				}else{
					newx = rect.left + i * perX / 100f;
				}
				
				zf = temKFloat.singleSub(startKFloat.init(iTem),
						minValueOfBottom).nValue;
				float newy = (rect.bottom - rect.height() * zf / maxZf);
				p.lineTo(newx, newy);
			}
		}
		return p;
	}

	/**
	 * 获取所有量线段
	 */
	float[] getVolumeLines(int[] data, KFloat maxValueOfTop,
			int columnCount, Rect rect, int[] dataEx, int dfix) {
		// Each sample becomes one vertical segment of four floats from rect.bottom up to its
		// scaled height. Height 237, maximum 5000 and volume 2500 give a bar of 237*2500/5000 =
		// 118 px. Raw nValue is compared, so both blocks must share a unit, which uniteData
		// ensures; a zero maximum gives an empty array.
		int drawcount = data.length;
		int exCount = getDataCount(dataEx) - dfix;
		if (exCount < 0)
			exCount = 0;
		int maxZf = maxValueOfTop.nValue;
		float perX = rect.width() * 100 / columnCount;
		int nValue = startKFloat.init(data[0]).nValue;
		float[] lines = new float[(drawcount + exCount) * 4];
		if (maxZf == 0) {
			lines = new float[0];
		} else {
			for (int i = 0; i < drawcount + exCount; i++) {
				int iTem;
				if (i >= drawcount) {
					iTem = dataEx[dfix + i - drawcount];
				} else
					iTem = data[i];
				float newx = 0;
				if(modeID == 0 || modeID == 1){
					newx = rect.left + i * perX / 100f + 4f;
				}else{
					newx = rect.left + i * perX / 100f;
				}
				
				int zf =startKFloat.init(iTem).nValue;
				float newy = (rect.bottom - rect.height() * zf / maxZf);
				lines[i * 4] = newx;
				lines[i * 4 + 1] = rect.bottom;
				lines[i * 4 + 2] = newx;
				lines[i * 4 + 3] = newy;
			}

		}
		return lines;
	}

	/**
	 * 画底
	 * 
	 * @param canvas
	 */
	private void drawMinuteBg(Canvas canvas) {
		// Draws the grid, time labels and header items and also resets avRect and amRect from the
		// current chartRect, so it must run before the curves in onDraw.
		int[][] stockData = mData;
		paint.setColor(0xFFFF0000);// 第区块的盒子
		paint.setAntiAlias(false);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f);
		// 每大格子6个小格子
		int w = (chartRect.width() - 6) / 6, x = 0, y = 0;
		float p[] = new float[(w + 1) * 4];
		for (int i = 0; i < w; i++ // 画分时线上下的分第格子
		) {
			// 从左到右
			p[i * 4] = x; // 起点x
			p[i * 4 + 1] = y;
			p[i * 4 + 2] = x + 4; // 终点x
			p[i * 4 + 3] = y;
			x += 6; // 每个小格的大小
		}
		p[w * 4] = x; // x
		p[w * 4 + 1] = y;// 第一行的表格边
		p[w * 4 + 2] = chartRect.width(); // 右边
		p[w * 4 + 3] = y; // 第一行的表格边
		avRect.set(chartRect);
		avRect.bottom = chartRect.height() * 2 / 3;

		y = 0;
		// h dashes of 4 px every 6 px cover the area's height: 521 px gives 86 dashes over 516 px.
		int h = avRect.height() / 6; // 第二区的小格子高度
		float hp[] = new float[h * 4];
		for (int i = 0; i < h; i++ // 竖向虚线
		) {
			hp[i * 4 + 0] = 4;
			hp[i * 4 + 1] = y;
			hp[i * 4 + 2] = 4; // 纵向的
			hp[i * 4 + 3] = y + 4;
			y += 6;
		}

		// avRect.top is 0, so avHeight is the price area's midpoint; dashed lines go at a quarter
		// and three quarters of it.
		int avHeight = avRect.bottom / 2;
		amRect.set(avRect);
		amRect.bottom = chartRect.height() - avRect.height() - itemHeight;
		canvas.save();
		canvas.translate(3, itemHeight);
		canvas.drawRect(avRect, paint);
		canvas.drawLine(0, avHeight, avRect.right, avHeight, paint);
		canvas.restore();
		canvas.save();
		canvas.translate(3, itemHeight + avHeight / 2);
		canvas.drawLines(p, paint);
		
		canvas.translate(0, avHeight);
		canvas.drawLines(p, paint);
		canvas.restore();
		// 第一区的竖向虚线
		canvas.save();
		// Vertical dashed lines are placed at a quarter, half and three quarters of the chart
		// width.
		canvas.translate(chartRect.right / 4,  itemHeight + 3); 
		canvas.drawLines(hp, paint);
		canvas.translate(chartRect.right / 4, 0);
		canvas.drawLines(hp, paint);
		canvas.translate(chartRect.right / 4, 0);
		canvas.drawLines(hp, paint);
		canvas.restore();
		
		canvas.save();
		canvas.translate(3,  itemHeight + avRect.height());
		canvas.drawRect(amRect, paint); // 第二区的整体盒子
		canvas.drawLine(0, amRect.height() / 2, amRect.right, amRect.height() / 2,
				paint);
		canvas.restore();
		
		canvas.save();
		canvas.translate(chartRect.right / 4,  itemHeight + 3 + avRect.height()); // 第二区的画线
		// Counts floats, not segments, so only 4/6 of amRect.height() floats are drawn: 237 gives
		// 158 floats, i.e. 39 dashes over 234 px.
		canvas.drawLines(hp, 0, amRect.height() * 4 / 6, paint);
		canvas.translate(chartRect.right / 4, 0);
		canvas.drawLines(hp, 0, amRect.height() * 4 / 6, paint);
		canvas.translate(chartRect.right / 4, 0);
		canvas.drawLines(hp, 0, amRect.height() * 4 / 6, paint);
		canvas.restore();
		
		canvas.save();
		// The three translates put the label baseline one header height below the volume area.
		canvas.translate(3, itemHeight);
		canvas.translate(0, avRect.height() + amRect.height());
		canvas.translate(0, itemHeight);

		ptext.setColor(0xFFFFFFFF);

		ptext.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(drawTimes[0], amRect.left, amRect.top, ptext);

		ptext.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(drawTimes[1], amRect.width() / 2, amRect.top,
				ptext);

		ptext.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(drawTimes[2], amRect.right, amRect.top, ptext);
		canvas.restore();

		if (stockData != null) {
			canvas.save();
			// Moves the baseline so header text is vertically centred in the itemHeight strip.
			int fixH = (itemHeight - drawJZL[0].rect.height()) / 2;
			canvas.translate(0, itemHeight - fixH);
			int drawJZLength = drawJZL.length;
			// In mode 4 item 2 copies item 3, so the last item is dropped to avoid showing it
			// twice.
			if(modeID == 4){
				drawJZLength--;
			}
			for (int i = 0; i < drawJZLength; i++)
				drawJZL[i].draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 行情请求
	 */
	public void action(int action) {
		// The title is refreshed first; action 1 rebuilds the chart and box from cached data, and
		// any other value sends a new request.
		refresh();
		if (action == 1) {
			if (mData != null) {
				initMinuteChart();
				prepareBoxData();
			}
		} else {
			request(stkCode, 0);
		}
	}

	public void request(String code, int time) {
		// Mode 4 uses command 2, others 0; time is passed through, 0 from action and mLastTime
		// from event 60.
		int cmd = 0;
		if(modeID == 4){
			cmd = 2;
		}
		HQRequest.fs(mm, wMarketID, code, 0, (byte) 2, time, cmd);
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Builds "name[code]-分时", leaving the name out while stkName is null.
		String title = "";
		if (stkName != null)
			title += stkName;
		title += "[";
		title += stkCode;
		title += "]-分时";
		mm.setTitle(title);
	}

	@Override
	public void onHandleData(RequestInfo info) {
		try {
			// Replies with ID 2004 are the flag requests sent below; any other reply is a quote
			// series, after which a flag request is sent for markets other than 32 and the flags
			// reset to "0" for market 32. Exceptions are caught and dropped, leaving fields as far
			// as parsing got.
			if (info.requestID == 2004) {
				onHandleDataIIS(info);
			} else {

				onHandleDataAsCmd3(info);
				if (wMarketID != 32) {
					inTime_infoLandMine_sOHO(stkCode, "0", mm);
				}else {
					setsXXDL("0");
					setsJSBB("0");
				}
			}
		} catch (Exception e) {
		}
	}
	
	private void onHandleDataIIS(RequestInfo info) {
		Response r = new Response(info.revData);
		// The two strings are read in this order from the reply.
		String sXXDL = r.getString();// 信息地雷级别
		String sJSBB = r.getString();
		setsXXDL(sXXDL);
		setsJSBB(sJSBB);
		Log.w("::::sXXDL,sJSBB", String.format(":::[%s],[%s]", sXXDL,sJSBB));
		return;
	}
	
	@Override
	public void run() {
		// The interrupt from onDetachedFromWindow may arrive during sleep; restoring the flag ends
		// the loop after one more postInvalidate.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(100); // Waits for .1 second (100 miliseconds)
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			postInvalidate(); // Force a redraw
		}
	}

	/**
	 * 显示图片
	 * 
	 * @param canvas
	 *            画布
	 * @param bitmap
	 *            图片对象
	 * @param x
	 *            坐标x
	 * @param y
	 *            坐标y
	 */
	public static void drawImage(Canvas canvas, Bitmap bitmap, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, null);
	}

	/**
	 * 交地雷时取得地雷等级
	 * @param sStockCode
	 * @param sCustomerLevel
	 * @param mm
	 */
	public static void inTime_infoLandMine_sOHO(String sStockCode,	String sCustomerLevel, KFMinister mm) {

		// Request is filled through static calls, so the order matters: register, add code and
		// level, set ID 2004 (the ID onHandleData routes to onHandleDataIIS), pack, send.
		Request.requestRegister(mm, 2);
		Request.addString(sStockCode, false);
		Request.addString(sCustomerLevel, false);
		Request.setRequestID(2004);
		Request.packGZIP((short) 4, (short) 2004);
		Request.startNetWork();
	}
	
	/**
	 * 处理原生数据版本response
	 * 数据包括静态和动态数据
	 * @param info
	 */
	public void onHandleDataAsCmd3(RequestInfo info) {
		// Reads the reply in fixed order: market, flag short, 4 skipped bytes, 9-byte code,
		// 26-character name, reference prices, high, low, latest price, volume, maximum volume,
		// then the per-minute count and rows. A count of 0 or less only refreshes the title and
		// redraws, leaving mData unchanged.
		final int[] indexColor = { 0xFF00FF00, 0xFFFFFFFF, 0xFFFF0000 };
		Response r = new Response(info.revData);
		wMarketID = r.getShort();
		isGG = (r.getShort() & 0x0010) == 0;
		if(modeID == 0 || modeID == 1){
			Menu menu = mm.getOptionsMenu();
			if (menu != null) {
				menu.findItem(getID("EVENT_BUY")).setEnabled(isGG);
				menu.findItem(getID("EVENT_SALE")).setEnabled(isGG);
				menu.findItem(getID("EVENT_QUOTE_F10")).setEnabled(isGG);
			}
		}
		r.skip(4);

		stkCode = r.getString(9);
		stkName = r.getUnicodeString(26);

		nZrsp = new KFloat(r.getInt());
		nZhsj = new KFloat(r.getInt());
		r.skip(4);
		nZgcj = new KFloat(r.getInt());
		// The high and low seed nBoxMax and nBoxMin, which row 5 values may widen below, ignoring
		// zeros for the minimum.
		nBoxMax = nZgcj;
		nZdcj = new KFloat(r.getInt());
		nBoxMin = nZdcj;

		KFloat nZjcj = new KFloat(r.getInt());
		drawJZL[0].value = "价:" + nZjcj.toString("");
		if(modeID == 4){
			drawJZL[0].color = indexColor[KFloat.compare(nZjcj, nZhsj) + 1];
		}else{
			drawJZL[0].color = indexColor[KFloat.compare(nZjcj, nZrsp) + 1];
		}
		if(modeID == 4){
			drawJZL[1].value = "涨:" + startKFloat.singleSub(nZjcj, nZhsj).toString("");
		}else{
			drawJZL[1].value = "涨:" + startKFloat.singleSub(nZjcj, nZrsp).toString("");
		}
		// startKFloat still holds the difference computed on the previous line, so its sign sets
		// the change color.
		drawJZL[1].color = indexColor[KFloat.compare(startKFloat, floatNull) + 1];
		drawJZL[2].color = drawJZL[1].color;

		KFloat nCjss = new KFloat(r.getInt());
		drawJZL[3].value = "量:" + nCjss.toString("");
		drawJZL[3].color = 0xFFFFFF00;
		r.skip(4);
		nMaxVol = new KFloat(r.getInt());
		KFloat kf = new KFloat(r.getInt());
		int count = 0;
		if(modeID != 4){
			count = r.getShort();
			Log.e("::::Minute-count", String.format("%s", count));
			if (count <= 0) {
				refresh();
				invalidate();
				return;
			}
		}
 
		int[][] fsData;
		int i;
		
		if(modeID == 4){//期货
			KFloat BUYPrice = new KFloat(r.getInt());
			KFloat SellPrice = new KFloat(r.getInt());
			count = r.getShort();
			Log.e("::::Minute-count", String.format("%s", count));
			if (count <= 0) {
				refresh();
				invalidate();
				return;
			}
			m_FSNames = null;
			m_FSIndexs = null;
			m_FSNames = new String[]{ "时", "价","均","高","低", "涨","量", "仓" };
			m_FSIndexs = new int[]{ 0, 1, 5, -1,-1, 2, 3, 6 };
			fsData = new int[7][count];
			int j;
			KFloat kflow = new KFloat();
			for (i = 0; i < count; i++) {
				// Mode 4 rows have eight fields: field 6 is a skipped string and field 7 is stored
				// in row 6. Other modes read seven fields and keep rows 0..5.
				for (j = 0; j < 8; j++) {
					if( j == 5 ){//均价
						int mPrice = r.getInt();
						kflow = new KFloat(mPrice);
						if(nBoxMax.nValue <= kflow.nValue){
							nBoxMax = kflow;
						}
						if(kflow.nValue !=0 && nBoxMin.nValue >= kflow.nValue){
							nBoxMin = kflow;
						}
						fsData[j][i] = mPrice;
						
						
					}else if(j==6){
						r.skipUnicodeString();
					}else if(j == 7){//持仓量
						fsData[j-1][i] = r.getInt();
					}else{
						fsData[j][i] = r.getInt();
					}
				}
			}
		}else{
			fsData = new int[6][count];
			for (i = 0; i < count; i++) {
				for (int j = 0; j < 7; j++) {
					if( j == 5 ){//均价
						int mPrice = r.getInt();
						KFloat kfl = new KFloat(mPrice);
						if(nBoxMax.nValue <= kfl.nValue){
							nBoxMax = kfl;
						}
						if(kfl.nValue !=0 &&nBoxMin.nValue >= kfl.nValue){
							nBoxMin = kfl;
						}
						fsData[j][i] = mPrice;
					}else if(j == 6){
						r.skipUnicodeString();
					}else{
						fsData[j][i] = r.getInt();
					}
					
				}
			}
		}
		// Request ID 0 replaces the stored series and clears mDataEx; other IDs merge into mData,
		// which must already exist.
		if (info.requestID == 0) {
			// 保存数据
			mDataEx = null;
			mData = null;
			mData = fsData;
			mLastTime = fsData[0][count - 1];
			mStockLength = mData[0].length;
		} else {
			//合并
			int datalen = mData[0].length, cursor;
			// Finds the last stored column whose time is not after the new block's first time.
			// E.g. stored times end 1458, 1459, 1500 (120 points) and the block starts at 1459:
			// cursor 118, fix 2, so columns 118 and 119 take the block's first two entries and the
			// rest extends via mDataEx.
			for (cursor = datalen - 1; cursor >= 0; cursor--) {
				if (fsData[0][0] >= mData[0][cursor])
					break;
			}
			int fix = datalen - cursor;
			for (i = 0; i < fix; i++) {
				mData[0][cursor + i] = fsData[0][i];
				mData[1][cursor + i] = fsData[1][i];
				mData[2][cursor + i] = fsData[2][i];
				mData[3][cursor + i] = fsData[3][i];
				mData[4][cursor + i] = fsData[4][i];
				mData[5][cursor + i] = fsData[5][i];
				if(modeID == 4){
					mData[6][cursor + i] = fsData[6][i];
				}
			}
			int[][] stockData = mData;
			KFloat s = new KFloat(stockData[3][0]);
			KFloat e = new KFloat(fsData[3][0]);
			// Volume values carry a unit. Both blocks are brought to the larger unit of the two
			// first values so the bars share one scale; the stored block also holds the overlap
			// copied from the new one.
			if (s.nUnit < e.nUnit) {
				uniteData(stockData[3], e);
			} else if (s.nUnit > e.nUnit) {
				uniteData(stockData[3], s);
				uniteData(fsData[3], s);
			}
			// mDataEx holds only the latest block; an earlier block's extra entries are not folded
			// into mData.
			mExFix = fix;
			mDataEx = fsData;

			mStockLength = mData[0].length + mDataEx[0].length - mExFix;
		}
		// The percent label uses the last row-2 value of the parsed block.
		drawJZL[2].value = "涨幅:" + startKFloat.init(fsData[2][count - 1]).toString("%");
		
		if(modeID == 4){//期货
			// Mode 4 shows the change as a plain value and moves the volume label into slot 2.
			drawJZL[1].value = "涨:"+startKFloat.init(fsData[2][count - 1]).toString("");
			drawJZL[2].value = drawJZL[3].value;
			drawJZL[2].color = drawJZL[3].color;
		}

		// Header items are laid out left to right, each starting 3 px after the previous item's
		// right edge.
		for (i = 0; i < drawJZL.length; i++) {
			if (i == 0)
				drawJZL[i].initText(3, 0, paintDraw);
			else
				drawJZL[i].initText(drawJZL[i - 1].rect.right + 3, 0, paintDraw);
		}
		// initMinuteChart must precede prepareBoxData because it sets maxColumnCount and the price
		// scale.
		initMinuteChart();
		prepareBoxData();
		refresh();
		invalidate();
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {

		// A 114 event matches this first branch, so the later 113/114/140 branch handles only 113
		// and 140.
		if (eventID == 114) {
			KTool.moduleSwitch(eventID, null, null, mm);
		} else if (eventID == 207) {
			KTool.moduleSwitch(207, stkCode, stkName, mm);
		} else if (eventID >= 150 && eventID <= 154) {
			KTool.moduleSwitch(eventID, wMarketID, stkCode, stkName, mm, modeID);
		} else if (eventID == 60) {
			// An incremental request from mLastTime is sent only when Sys.isTimeRefreshQuote
			// allows it, and auto-refresh stops until the reply restarts it during trade time.
			if (Sys.isTimeRefreshQuote(mm)) {
				request(stkCode, mLastTime);
				mm.stopAutoRefresh();
			}
		} else if (eventID == 2) {
			// Opens the minute view for the code in the event bundle, then closes this one.
			mm.send(getString("class_stk_minute"), data.getShort("marketID"),
					data.getString("code"), modeID);
			mm.close();

		} else if (eventID == 205) {
			// Stops auto-refresh and reloads the full series.
			mm.stopAutoRefresh();
			action(2);
		} else if (eventID == 140
				|| eventID == 114 || eventID == 113) {
				KTool.moduleSwitch(eventID, null, null, mm);
		} else if (eventID == 23) {
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		} else if (eventID == 400) {
			// Events 400, 401, 414 and 402 pass 112, 111, 114 and 113 to the entrust screen, or to
			// its login screen when Sys.isRzrqLogined is false.
			if (Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode, (short)0, 112);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode, (short)0, 112);
			}
		} else if (eventID == 401) {
			if (Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode, (short)0, 111);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode, (short)0, 111);
			}
		} else if (eventID == 414) {
			if (Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode, (short)0, 114);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode, (short)0, 114);
			}
		} else if (eventID == 402) {
			if (Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode, (short)0, 113);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode, (short)0, 113);
			}
		} else if (eventID == 361){
			send2MM(eventID);
		}
	}

	@Override
	public String getStkCode() {
		return stkCode;

	}

	public void setStkCode(String code) {
		// Clearing the name makes refresh show only the code until the next reply sets it.
		stkName = null;
		stkCode = code;
	}

	/**
	 * 用最后一个数据统一分时线数据
	 * 
	 * @param data
	 * @param end
	 */
	public void uniteData(int[] data, KFloat end) {
		// Converts each value in place to the same form as end via keepSame; a null array is left
		// as is.
		if (data != null) {
			KFloat s = new KFloat();
			for (int i = 0; i < data.length; i++) {
				s.init(data[i]);
				s.keepSame(end);
				data[i] = s.float2int();
			}
		}
	}

	@Override
	public int getUID() {
		return 0;
	}
	
	@Override
	public int getUIType() {
		// Modes other than 0, 1, 3 and 4 return 0.
		int mUIType = 0;
		if(modeID == 0 || modeID == 1){//个股分时
			mUIType = 786434;
		}else if( modeID == 3){//港股分时
			mUIType = 2686978;
		}else if( modeID == 4){//期货分时
			mUIType = 2752514;
		}
		return mUIType;
	}

	@Override
	public void onBind() {
		// 创建时向服务器请求数据
		action(0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuid;
		// Each mode inflates its own menu; modes other than 0, 1, 3 and 4 add nothing.
		if (modeID == 4) { // 期货
			menuid = mm.getResIdentifier("menu_minite_qh", "menu");
			MenuInflater inflater = mm.pleaseKing().getMenuInflater();
			inflater.inflate(menuid, menu);
			
		} else if(modeID ==3){
			 menuid = mm.getResIdentifier("menu_minite_hk", "menu");
			MenuInflater inflater = mm.pleaseKing().getMenuInflater();
			inflater.inflate(menuid, menu);
			
		} else if (modeID == 0 || modeID == 1) {
			// A resource integer "rzrq" equal to 1 selects the alternate menu; isGG then controls
			// visibility of the three trade items.
			Integer rzrq = mm.getRes().getInteger(
					mm.getResIdentifier("rzrq", "dimen"));
			if (rzrq != null && rzrq == 1) {
				menuid = mm.getResIdentifier("menu_minite_rzrq", "menu");
			} else {
				menuid = mm.getResIdentifier("menu_minite", "menu");
			}
			MenuInflater inflater = mm.pleaseKing().getMenuInflater();
			inflater.inflate(menuid, menu);
			if (menu != null) {
				menu.findItem(getID("EVENT_BUY")).setVisible(isGG);
				menu.findItem(getID("EVENT_SALE")).setVisible(isGG);
				menu.findItem(getID("EVENT_QUOTE_F10")).setVisible(isGG);
			}
		} 
		return true;
	}

	@Override
	public void onRefreshUI() {
		// Auto-refresh runs only during trade time; onHandleDataAsCmd3 applies the same check
		// after each reply.
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}
	}
	
	/**
	 * 跳转交易模块：已登录交易则直接进委托界面，否则先进登录界面
	 */
	protected void send2MM(int eventID) {
		// Does nothing for an empty code; codes longer than 3 characters that start with "43" get
		// a dialog instead.
		if (!StringUtils.isEmpty(stkCode)) {
			if (stkCode.length() > 3
					&& stkCode.substring(0, 2).equalsIgnoreCase("43")) {
				mm.showDialog("信息提示", "您选择的是三板股票，请到交易三板模块进行委托。");
				return;
			}
			// Event 360 maps to 0 for the entrust screen and 1 for the login "go" extra; any other
			// event, such as 361, maps to 1 and 2.
			if (Sys.getTradeLoginStatus()) {
				mm.send(mm.getResIdentifier("class_trd_entrust", "string"),
						stkCode, (eventID == 360) ? 0 : 1);
			} else {
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier(
						"class_trd_login", "string"));
				extras.putInt("go", (eventID == 360) ? 1 : 2);
				extras.putString("code", stkCode);
				mm.send(extras);
			}
		}
	}
}
