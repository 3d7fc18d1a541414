/*
 * Draws a scrollable text grid on a black canvas: a title band, a first column that stays put
 * horizontally, and further columns shifted by a horizontal offset, all shifted by a shared
 * vertical offset. initGrid measures titles and the row height. setGridData stores column-major
 * data (gridData[column][row]), widens columns to fit the text and computes the minimum offsets
 * that bound scrolling. Touch passes through a GestureDetector whose listener selects rows,
 * reports taps and page requests through onHandleEvent, and drags the offsets; D-pad keys instead
 * queue an animated scroll that viewRunnable runs by reposting itself. Paging fields set by
 * onChangePage decide whether new data is reversed and when scrolling asks for more pages.
 */
package elbevex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import mf.K;
import mf.KFMinister;
import mf.KingView;

import system.Sys;

import util.StringUtils;

/**
 * 类似于GridView方式显示列表,实现了滑动、按键选中功能
 */
public abstract class KStkListView extends KingView {
	/**
	 * Bit flags tested with & in viewRunnable; onScroll stores MOVE_V or MOVE_H alone, while key
	 * handling stores 10 (MOVE_V|MOVE_AV) or 12 (MOVE_H|MOVE_AV), so key scrolls spread a fixed
	 * distance over scrollTime frames.
	 */
	public static final int MOVE_V = 2, MOVE_H = 4, MOVE_AV = 8;
	/** 离屏位移值 */
	private float translateX = 0, translateY = 0, translateMinX = 0,
			translateMinY = 0;
	/**
	 * Read from the task bundle; 3 sets the global Sys.isHKG flag and 6 changes which column
	 * onSingleTapUp takes the code from.
	 */
	public int modeID;
	/**
	 * Start as the frame size and are replaced in onMeasure; they bound clipping, scroll limits
	 * and pageCount.
	 */
	int drawWidth, drawHeight;
	/**
	 * itemHeight is the measured height of "0"; rowHeight adds 16, so a 20 px glyph gives 36 px
	 * rows, the same pitch used to map touch y to a row.
	 */
	int itemHeight, rowHeight;
	/** 漂浮的索引位置 */
	int selectIndex;
	/** 关键列的索引 */
	int keyIndex;
	/** 移动方式标示 */
	public int moveType;
	boolean isPressed, isShowMenu;
	/** 是否有焦点 */
	private boolean hasFocus;
	/** 每一列的宽度 */
	private int gridColumnWidth[], gridBGColor, gridTitleColor;
	/** 标题 */
	private String gridTitle[];
	/** 颜色取值方式(1:按列 2:按行 其他:按单元格) */
	private int gridColorStyle;
	/** 存放第一列对应的option数据,若选中则标示对应行选中状态 */
	public boolean[] rowSelected;
	/** 数据行数 */
	int itemIndex;
	/** 数据列数 */
	private int itemHIndex;
	/**
	 * Set by initGrid; 3 turns on checkbox multi-select, while 1 and 2 hide the focus bar and let
	 * key scrolling continue while rows remain below the view.
	 */
	int gridType;
	/**
	 * Whole rows that fit in drawHeight, e.g. 720 / 36 = 20, which makes the default pageSize 40.
	 */
	public int pageCount;
	/** 每页要请求的大小 */
	protected int pageSize;
	protected int selectedItemIndex;
	/** 当前页 */
	protected int currentPageIndex;
	/** 最后一页 */
	protected int lastPageIndex;
	/**
	 * Set by onChangePage when not on page 0 and cleared by onScroll after it fires event 6, so
	 * one drag at the top asks once.
	 */
	protected boolean queryLastPage;
	/**
	 * Compared with pageSize in onScroll; a value of at least pageSize also lets an upward page
	 * request through.
	 */
	protected int indexID = 0;
	/**
	 * Set only by initGrid for type 3 and not cleared there, so it stays on for later initGrid
	 * calls.
	 */
	private boolean isMultiSelected;
	int gridLayoutStyle[];
	/**
	 * Indexed according to gridColorStyle in onDraw; null makes every cell white.
	 */
	int gridColors[][];
	/**
	 * Index 0 is the unchecked image and 1 the checked one, matching rowSelected[j] ? 1 : 0; stays
	 * null unless both drawables resolve.
	 */
	private Drawable checkboxDrawable[];
	float firstX, firstY, lastX, lastY;
	long action_down_time;
	/**
	 * True while viewRunnable keeps reposting itself; key handlers then add to the remaining
	 * distance instead of restarting.
	 */
	private boolean isRunning;
	/**
	 * scrollACC is the distance still to travel, scrollTime the frames left and scrollSpeed the
	 * per-frame offset step; -36 over 4 frames gives steps of -9, since each frame divides what is
	 * left by the frames left.
	 */
	private float scrollTime, scrollSpeed, scrollACC;
	private int radius;
	public String[][] gridData = null;
	public String[][] gridKeyData = null;
	private boolean canTitleTouch = true;
	/**
	 * Expects msg.obj to be a KStkListView and opens the context menu on the frame's first child
	 * only if that view's isPressed is set.
	 */
	Handler timeHandler = new Handler() {

		/*
		 * (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			KStkListView v = (KStkListView) msg.obj;
			if (v.isPressed) {
				v.mm.pleaseKing().openContextMenu(v.mm.getFrame().getChildAt(0));
			}
		};
	};
	/**
	 * ispageup is true when the finger is below where the drag began; canUp and canDown are
	 * captured in onDown from whether the list sits at its top or bottom.
	 */
	boolean ispageup = false;
	boolean canUp = false;
	boolean canDown = false;
	private boolean isHideSelectedLine;
	private boolean isFixedFirstColumn;
	private int contentWith, contentHeight;
	private boolean hasDefMoveType;

	/**
	 * Reads mode_id, takes the frame size and makes the view focusable in touch mode so it
	 * receives both keys and touches; paint must exist here because initGrid measures text with
	 * it.
	 */
	public KStkListView(KFMinister.KToken token) {
		super(token);
		this.modeID = token.task.getInt("mode_id");
		if (modeID == 3) {
			Sys.isHKG = true;
		} else {
			Sys.isHKG = false;
		}
		this.drawWidth = mm.getFrameW();
		this.drawHeight = mm.getFrameH();
		this.setFocusable(true);
		this.setEnabled(true);
		this.setClickable(true);
		this.setFocusableInTouchMode(true);
		this.setLongClickable(true);
		this.setKeepScreenOn(true);
		// 默认线宽
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(Sys.dip2px(getContext(), K.textSize));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.LTGRAY);
		color_divide = Color.WHITE;
		int center_color = Color.GRAY;
		color_title = Color.WHITE;
		// Only right and bottom are overwritten before each use in onDraw; left and top stay 0.
		mRect = new Rect(0, 0, 300, 20);
		// Black at both ends and gray in between, used for the selected-row bar.
		int colors[] = { Color.BLACK, center_color, center_color, center_color,
						center_color, center_color, center_color, center_color,
						center_color, Color.BLACK };
		mDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		mDrawable.setShape(GradientDrawable.RECTANGLE);
		mDrawable.setGradientRadius((float) (20 * Math.sqrt(2.0)));
		gd = new GestureDetector(new ListOnGestureListener());
	}

	private GestureDetector gd = null;
	/**
	 * Turns gestures into row selection, tap events, page requests and offset changes.
	 */
	private class ListOnGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			isShowMenu = false;
			hasDefMoveType = false;
			moveType = 0;
			// Row under the finger: remove the vertical offset, divide by the row pitch and drop
			// one row; y 100, translateY -72, pitch 36 gives 172 / 36 = 4, then 3. Touches in the
			// first band give -1 and leave the selection alone.
			int i = ((int) ((e.getY() - translateY) / (itemHeight + 16))) - 1;
			if (i >= 0 && i != selectIndex) {
				selectIndex = i;
			}
			// 是否已到顶部或底部
			canUp = translateY == 0 || translateMinY >= 0;
			canDown = translateY <= translateMinY || translateMinY >= 0;
			Log.d("devlog", String.format("onDown事件,canUP:%s,canDown:%s,translateY:%s,translateMinY:%s", 
					canUp,canDown,translateY,translateMinY));
			invalidate();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Opens the menu for any position; the row was already chosen by onDown.
			mm.pleaseKing().openContextMenu(mm.getFrame().getChildAt(0));
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// onTouchEvent set hasFocus just before, so the bar shows while pressed and vanishes
			// on tap; up/down keys then go to super until the next touch.
			hasFocus = false;
			// A touch below the last row leaves selectIndex at or past itemIndex, so nothing is
			// reported.
			if (selectIndex < itemIndex) {
				if (gridData == null) {
					return true;
				}
				// Without titles the tap reports event 5 with no bundle; multi-select toggles the
				// row; otherwise the row's code is sent.
				if (gridTitle == null) {
					KStkListView.this.onHandleEvent(5,null);
				} else if (isMultiSelected) {
					rowSelected[selectIndex] = !rowSelected[selectIndex];
					invalidate();
				} else {
					String code;
					// In mode 6 with at least 10 columns the code is taken from the 10th column
					// from the end, or the 9th when that cell is "---"; with 12 columns that is
					// column 2 or 3.
					if (modeID == 6 && gridData.length>=10) {
						if(gridData[gridData.length-10][selectIndex].equals("---"))
						{
							code = gridData[gridData.length-9][selectIndex];
						}
						else
						{
							code = gridData[gridData.length-10][selectIndex];
						}
					} else {
						code = gridData[gridData.length-1][selectIndex];
					}
					Bundle b = new Bundle();
					b.putString("code", code);
					// 市场id
					if(KStkListView.this.gridKeyData != null && KStkListView.this.gridKeyData.length>=2
							&& KStkListView.this.gridKeyData[1] != null && KStkListView.this.gridKeyData[1].length > selectIndex )
					{
						short _marketID = StringUtils.stringToShort(
								KStkListView.this.gridKeyData[1][selectIndex], (short) -1);
						if(_marketID >= 0)
							b.putShort("marketID", _marketID);
					}
					KStkListView.this.onHandleEvent(5,b);
				}
			}
			hasDefMoveType = false;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
				float vY) {
			// No fling momentum: movement stops when the finger lifts.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// 根据移动方向判断移动类型
			if(!hasDefMoveType)
			{
				moveType = 1;
				float distanceX_ = Math.abs(distanceX);
				float distanceY_ = Math.abs(distanceY);
				if(Math.max(distanceX_, distanceY_)>14)
				{
					moveType = (distanceY_ > distanceX_ ? MOVE_V : MOVE_H);
					hasDefMoveType = true;
				}
			}
			if(moveType == MOVE_V){
				// distanceY is the previous position minus the current one, so subtracting moves
				// content with the finger; it is then held between translateMinY and 0.
				translateY -= distanceY;
				// 边界判断
				translateY = translateY > 0 ? 0 : translateY;
				if(translateY < translateMinY)
					translateY = translateMinY;
				if (translateMinY >= 0 ){//如果数据只有一页,则不滚动
					translateY = 0;
				}
				ispageup = e2.getY() > e1.getY();//是否向上翻页
				// Dragging down at the top fires event 6 when queryLastPage or indexID permits;
				// dragging up at the bottom fires event 7 only once upPageCount (set by
				// onChangePage) reaches pageSize, then resets it.
				if(canUp && ispageup) {
					if (queryLastPage || indexID >= pageSize) {
						KStkListView.this.onHandleEvent(6, null);
						queryLastPage = false;
					}
				} else if(!ispageup && canDown && upPageCount >= pageSize){
					upPageCount = 0;
					KStkListView.this.onHandleEvent(7, null);
				}
			} else if(moveType == MOVE_H){
				translateX -= distanceX;
				translateX = translateX > 0 ? 0 : translateX;
				// Recomputed on each horizontal drag, e.g. 480 - 900 - 16 = -436.
				translateMinX = drawWidth - contentWith - 16;
				if(translateX < translateMinX)
						translateX = translateMinX;
				if (translateX >= 0 ){
					translateX = 0;
				}
			}
			Log.i("T X-Y:","" + translateX + "-" + translateY);
			Log.i("contentWith","" + contentWith);
			Log.i("itemHIndex","" + itemHIndex);
			// Only undecided or vertical drags (moveType 1 or 2) move the selection.
			if(moveType <= MOVE_V)
			{
				int i = ((int) ((e2.getY() - translateY) / (itemHeight + 16))) - 1;
				if (i >= 0 && i != selectIndex)
					selectIndex = i;
			}
			
			invalidate();
			lastX = e2.getX();
			lastY = e2.getY();
			return true;
		}
	}
	
	/**
	 * Runs one animation frame and reposts itself while scrollSpeed is non-zero. With MOVE_AV the
	 * step is remaining distance over remaining frames; without it the speed shrinks by scrollACC
	 * each frame. Reaching a bound calls clearMove, and the zero speed ends the loop.
	 */
	Runnable viewRunnable = new Runnable() {

		@Override
		public void run() {
			boolean isAV = (moveType & MOVE_AV) == MOVE_AV;
			boolean isH = (moveType & MOVE_H) == MOVE_H;
			boolean isV = (moveType & MOVE_V) == MOVE_V;
			if (isAV) {
				// With scrollACC 36 and scrollTime 4 the frames move 9 each; the fifth run finds
				// scrollTime 0 and stops.
				if (scrollTime > 0) {
					scrollSpeed = scrollACC / scrollTime;
					scrollTime--;
					scrollACC -= scrollSpeed;
				}else{
					// 提前停止
					clearMove();
				}
			}
			if (isH) {
				translateX += scrollSpeed;
				int minX = (drawWidth - contentWith - 16);
				if (translateX < minX) {
					translateX = minX;
					// 提前停止
					clearMove();
				}
				if (translateX > 0) {
					translateX = 0;
					// 提前停止
					clearMove();
				}
				// Content narrower than the view is pinned at 0.
				if (minX>=0) {
					translateX = 0;//内容不足一屏宽,则不滚动
					clearMove();
				}
			} else if (isV) {
				translateY += scrollSpeed;
				int minY = (int) translateMinY;
				if (translateY < minY) {
					translateY = minY;
					clearMove();
				}
				if (translateY > 0) {
					translateY = 0;
					clearMove();
				}
				if (minY>=0) {
					translateY = 0;//如果数据只有一页,则不滚动
					clearMove();
				}
			}
			if (!isAV) {
				if (Math.abs(scrollACC) < Math.abs(scrollSpeed)) {
					scrollSpeed -= scrollACC;
				} else {
					// 提前停止
					clearMove();
				}
			}
			// Cleared again once speed is zero so the next key starts a fresh animation.
			isRunning = true;
			invalidate();
			if (scrollSpeed != 0) {
				post(viewRunnable);
			}else{
				isRunning = false;
			}
			Log.e(":::::viewRunnable ---- isRunning", String.format("%s", isRunning));
		}
	};
	
	/**
	 * Each key and touch calls Sys.updateLastTradeTime before being handled.
	 */
	public void veridate() {
		Sys.updateLastTradeTime();
	}

	// key code: up 19 down 20 left 21 right 22
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	veridate();
		boolean downKey = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
		boolean upKey = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP;
		boolean leftKey = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT;
		boolean rightKey = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
		
		// Up and down act only while hasFocus and only on key release.
		if (hasFocus && (downKey || upKey)) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_UP:
				moveType = 10;
				if (downKey) {
					// Down moves the selection one row and queues -rowHeight over 4 frames; it
					// scrolls only when the new row reaches the bottom, e.g. translateY 0,
					// drawHeight 720, rowHeight 36 starts at selectIndex 18 because 720 <= 20 *
					// 36.
					selectIndex++;
					if (isRunning) {
						scrollTime += 4;
						scrollACC += -rowHeight;
					} else {
						scrollTime = 4;
						scrollACC = -rowHeight;
					}
					if (Math.abs(translateY) + drawHeight <= (selectIndex + 2)
							* rowHeight ){
						isRunning = true;
						post(viewRunnable);
					}
					else if ((gridType == 1 || gridType==2) && (Math.abs(translateY)
							+ drawHeight <= (itemIndex + 1) * rowHeight)) {
						isRunning = true;
						post(viewRunnable);
					}
				} else if (upKey) {
					// Up scrolls once the selected row is at or above the top, e.g. translateY
					// -360 with 36 px rows at selectIndex 10.
					selectIndex--;
					if (isRunning) {
						scrollTime += 4;
						scrollACC += rowHeight;
					} else {
						scrollTime = 4;
						scrollACC = rowHeight;
					}
					if (selectIndex >= 0
							&& Math.abs(translateY) >= selectIndex * rowHeight) {
						isRunning = true;
						post(viewRunnable);
					} else if ((gridType == 1 || gridType==2) && Math.abs(translateY)>0) {
						isRunning = true;
						post(viewRunnable);
					}
				}
				break;
			default:
				break;
			}
			// An out-of-range index is clamped and the event goes to super without redrawing; with
			// itemIndex 0 the clamp leaves -1.
			if (!((selectIndex >= 0) && (selectIndex < itemIndex))) {
				selectIndex = selectIndex < 0 ? 0 : selectIndex;
				selectIndex = selectIndex >= itemIndex ? (itemIndex - 1): selectIndex;
			} else {
				invalidate();
				return true;
			}
		}else{
			//推拉移动按左右键
			if(event.getAction()==KeyEvent.ACTION_UP && (leftKey || rightKey) ){
				moveType = 12;
				// Widths [60,80,100] and translateX -50: column 1 ends at 93 > 50, so index 1,
				// colw 93, morew 43, clw 93. Right gives mw -43, landing at -93; left gives 50,
				// landing at 0. At exactly -93, index is 2 and left gives mw 0, so column 1's 93
				// is used instead.
				int index= getCurColumnIndex(gridColumnWidth, 1, 13,translateX);
				int colw = getColumnsWidth(gridColumnWidth, 1, index, 13);
				float morew = colw-Math.abs(translateX);
				int clw = gridColumnWidth[index]+13;
				float mw = morew;
				if(leftKey){
					mw = clw-morew;
					if(mw==0 && index>0){
						mw = gridColumnWidth[index-1]+13;
					}
				}
				if(!leftKey){
					mw = -mw;
				}
				if (isRunning) {
					scrollTime += 4;
					scrollACC += mw;
				} else {
					scrollTime = 4;
					scrollACC = mw;
				}
				// Moves under half a column finish in one frame.
				if(Math.abs(mw)<clw/2){
					scrollTime = 1.0f;
				}
				isRunning = true;
				post(viewRunnable);
			}
		}
		
		// Every key not consumed above also reaches the default handling.
		return super.dispatchKeyEvent(event);
	}
    
    /**
     * 返回总位移所在列的索引,从offw列开始累加列宽(含间隔)直到超过总位移的绝对值;未找到时返回0
     * @param cols 每列的宽度
     * @param offw 起始列索引
     * @param offW 每列的间隔宽度
     * @param translateW 总位移
     * @return
     */
    private int getCurColumnIndex(int[] cols,int offw,int offW,float translateW){
    	float wmax = Math.abs(translateW);
    	int colsw = 0;
    	for (int i = offw; i < cols.length; i++) {
    		colsw += cols[i]+offW;
			if(colsw > wmax)
				return i;
		}
    	return 0;
    }
    
    /**
     * 获取[start,end]之间的总长度
     * @param cols 每列的宽度
     * @param offw 起始列索引
     * @param end 结束列索引
     * @param offW 每列的间隔宽度
     */
    private int getColumnsWidth(int[] cols,int offw,int end,int offW){
    	// The sum stops after column end; if end is below offw it runs to the last column. Widths
    	// [60,80,100] from 1 to 2 with gap 13 give 93 + 113 = 206.
    	int colsw = 0;
    	for (int i = offw; i < cols.length; i++) {
    		colsw += cols[i]+offW;
			if(end==i)
				break;
		}
    	return colsw;
    }

	// 计算该文本的长度\高度\初始化样样式
	private Paint paint;

	private int color_divide, color_title;
	private GradientDrawable mDrawable;
	private Rect mRect;

	/**
	 * GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
	 * bottom-left; each pair here uses one value for both axes.
	 */
	static void setCornerRadii(GradientDrawable drawable, float r0, float r1,
			float r2, float r3) {
		drawable.setCornerRadii(new float[] { r0, r0, r1, r1, r2, r2, r3, r3 });
	}

	/**
	 * Paints the title band, then each data column in its own save/restore so clips and shifts
	 * stay local, then divider lines and fading edges over the result.
	 */
	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
            // 清除画布
           canvas.drawColor(Color.BLACK);
            
		// Column 0 text starts 8 px in; later columns are right-aligned by adding their width, so
		// widths [60,80] put column 1's right edge at 8 + 73 + 80 = 161.
		int drawx = 8;
		int fix = 0;
		// 绘制表的标题栏
		if (gridTitle != null) {
			canvas.save();
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, drawWidth, rowHeight,paint);
			paint.setColor(color_title);
			canvas.translate(0, itemHeight + 8);
			for (int i = 0; i < gridTitle.length; i++) {
				fix = 0;
				if (i == 0) {
					paint.setTextAlign(Paint.Align.LEFT);
				} else {
					paint.setTextAlign(Paint.Align.RIGHT);
					fix = gridColumnWidth[i];
				}
				if (i == 1) {
					// From column 1 on, titles are clipped right of the fixed column and shifted
					// by translateX, so they scroll with the data.
					canvas.clipRect(gridColumnWidth[0] + 13, -rowHeight+8, drawWidth, rowHeight);
					canvas.translate(translateX, 0);
				}
				canvas.drawText(gridTitle[i], drawx + fix, 0, paint);
				drawx += gridColumnWidth[i] + 13;
			}
			canvas.restore();
		}
		if (gridData != null) {
			// Created on the first draw that has data.
			if (null == mScrollCache) {
				mScrollCache = new ScrollabilityCache();
			}
			final ScrollabilityCache scrollabilityCache = mScrollCache;
			Paint p = scrollabilityCache.paint;
			final Matrix matrix = scrollabilityCache.matrix;
			Shader fade = scrollabilityCache.shader;

			final int fadeHeight = 30;

			final float fadeStrengthTop = 0.8f;
			final float fadeStrengthBottom = 0.9f;
			final float fadeStrengthLeft = 0.9f;
			final float fadeStrengthRight = 0.9f;

			final int left = getLeft();
			final int top = 0;
			final int right = getRight();
			final int bottom = drawHeight;
			
			// Fade only where content remains beyond that edge.
			boolean drawBottom = translateY > translateMinY && translateMinY<0;
			boolean drawRight = translateX > translateMinX && translateMinX<0;

			drawx = 8;
			String str;
			for (int i = 0; i < gridData.length; i++) {
				// A null column draws nothing but keeps its width.
				if (gridData[i] == null) {
					// 按照第i列当成空数据
					drawx += gridColumnWidth[i] + 13;
					continue;
				}
				fix = 0;
				canvas.save();
				if (i == 0) {
					paint.setTextAlign(Paint.Align.LEFT);
				} else {
					paint.setTextAlign(Paint.Align.RIGHT);
					fix = gridColumnWidth[i];
				}
				if (gridTitle != null) {
					// One row pitch for the title, then another at 592 before the first baseline,
					// because text is drawn upward from its baseline.
					canvas.translate(0, itemHeight + 16);
				}

				//首列固定,其余列随横向位移移动
				if (i >= 1){
					canvas.clipRect(gridColumnWidth[0] + 13, 0, drawWidth, drawHeight);
					canvas.translate(translateX, translateY);
				} 
				else
				{
					canvas.clipRect(0, 0, drawWidth, drawHeight);
					canvas.translate(0, translateY);
				}
				
				// 栏内间隔量
				canvas.translate(0, itemHeight + 16);
				int col;
				int cbfix = 0;
				for (int j = 0; j < gridData[i].length; j++) {
					// The bar is drawn during the column 0 pass with full width; other columns
					// draw their text over it afterwards.
					if (i == 0 && gridType != 1 && gridType != 2
							&& j == selectIndex && hasFocus) {
						canvas.save();
						mRect.right = drawWidth;
						mRect.bottom = itemHeight + 13;
						mDrawable.setBounds(mRect);
						mDrawable.setGradientType(GradientDrawable.RECTANGLE);
						setCornerRadii(mDrawable,2, 2, 2, 2);
						canvas.translate(0, -itemHeight - 8+1);
						mDrawable.draw(canvas);
						canvas.restore();
					}

					switch (gridColorStyle) {
					case 1:
						col = gridColors != null ? gridColors[i][0] : Color.WHITE;
						break;
					case 2:
						col = gridColors != null ? gridColors[0][j]: Color.WHITE;
						break;
					default:
						col = gridColors != null ? gridColors[i][j]: Color.WHITE;
						break;
					}
					cbfix = 0;
					// In multi-select the checkbox sits in column 0 and pushes that column's text
					// right by its width.
					if (this.checkboxDrawable != null && i == 0) {
						canvas.save();
						int index = rowSelected[j] ? 1 : 0;
						mRect.right = itemHeight + 13;
						mRect.bottom = itemHeight + 13;
						checkboxDrawable[index].setBounds(mRect);
						canvas.translate(0, -itemHeight - 7 + 1);
						checkboxDrawable[index].draw(canvas);
						canvas.restore();
						cbfix = mRect.right;
					}
					paint.setColor(col);
					// Cells that StringUtils.isEmpty reports as empty are drawn as empty text.
					str = StringUtils.isEmpty(gridData[i][j]) ? "" : gridData[i][j];					
					canvas.drawText(str, drawx + fix + cbfix, 0,paint);
					
					Log.d(".....","end");
					canvas.translate(0, itemHeight + 16);
				}
				
				canvas.restore();
				drawx += gridColumnWidth[i] + 13;
			}
			/*
			 * 根据滚动位置画出左右边框的阴影。
			 */
				
				if(translateX < 0) {					
                   mScrollCache.setFadeColor(Color.BLACK);

	               p = scrollabilityCache.paint;
	               fade = scrollabilityCache.shader;
					
	               matrix.setScale(2, 20 * fadeStrengthLeft);
	               matrix.postRotate(-90);
	               matrix.postTranslate(gridColumnWidth[0] + 7, top);
	               fade.setLocalMatrix(matrix);
	               canvas.drawRect(gridColumnWidth[0] + 13, top, gridColumnWidth[0] + 80,bottom, p);
				}
				
				//画一条线，进行隔开
				canvas.save();
				canvas.clipRect(0, rowHeight, drawWidth, drawHeight);
				canvas.translate(0, translateY);
				 if (gridTitle != null) {
					 canvas.translate(0, itemHeight + 16);
				  }
				
				for(int j=0; j<=gridData[0].length;j++){
					paint.setColor(color_divide);
					canvas.drawLine(0,8,drawWidth,8,paint);
					paint.setColor(Color.BLACK);
					canvas.drawLine(0,8.5f,drawWidth,8.5f,paint);
					
					mScrollCache.setFadeColor(Color.BLACK);
	                p = scrollabilityCache.paint;
	                fade = scrollabilityCache.shader;
						
	                //左边移动框
	                matrix.setScale(1, 80 * fadeStrengthLeft);
	                matrix.postRotate(-90);
	                matrix.postTranslate(left, top);
	                fade.setLocalMatrix(matrix);
	                canvas.drawRect(left, 7, left+ 100,9, p);
	                
	                //右边移动框
	                matrix.setScale(3, 80 * fadeStrengthRight);
	                matrix.postRotate(90);
	                matrix.postTranslate(right, top);
	                fade.setLocalMatrix(matrix);
	                canvas.drawRect(drawWidth-500, 7, drawWidth, 9, p);
	                canvas.translate(0, itemHeight + 16);
				}
				canvas.restore();
				
				// The top fade starts under the title band when there is one.
				if (translateY < 0) {
					// Show the top fading edge
				    int top_=0;
					if (gridTitle != null) {
						top_ = rowHeight;
					}
					
                   mScrollCache.setFadeColor(Color.BLACK);
                   p = scrollabilityCache.paint;
                   fade = scrollabilityCache.shader;
                   matrix.setScale(2, 20 * fadeStrengthTop);
                   matrix.postTranslate(left, top_);
                   fade.setLocalMatrix(matrix);
                   canvas.drawRect(left,top_, right,rowHeight+100, p);
				}

				if (drawBottom) {
					// Show the bottom fading edge
                     mScrollCache.setFadeColor(Color.BLACK);
                     p = scrollabilityCache.paint;
                     fade = scrollabilityCache.shader;
					 matrix.setScale(2, fadeHeight * fadeStrengthBottom);
                     matrix.postRotate(180);
                     matrix.postTranslate(left, bottom);
                     fade.setLocalMatrix(matrix);
                     canvas.drawRect(left, bottom - 100, right, bottom, p);
				}
				
				//向右移动,固定表头
				if (gridTitle != null && translateX < 0 ) {
	                mScrollCache.setFadeColor(Color.GRAY);
	                p = scrollabilityCache.paint;
	                fade = scrollabilityCache.shader;
					matrix.setScale(2, 20 * fadeStrengthLeft);
	                matrix.postRotate(-90);
	                matrix.postTranslate(gridColumnWidth[0] + 7, top);
	                fade.setLocalMatrix(matrix);
	                canvas.drawRect(gridColumnWidth[0] + 7, top, gridColumnWidth[0] + 80,top+rowHeight, p);
				}

				if (drawRight) {
					// Show the right fading edge
					int top_=0;
					if (gridTitle != null) {
						top_ = rowHeight;
					}	
					
                     mScrollCache.setFadeColor(Color.BLACK);
                     p = scrollabilityCache.paint;
                     fade = scrollabilityCache.shader;
					 matrix.setScale(2, 20 * fadeStrengthRight);
                     matrix.postRotate(90);
                     matrix.postTranslate(right, top_);
                     fade.setLocalMatrix(matrix);
                     canvas.drawRect(right - 80, top_, right, bottom, p);
                     
                     
     				//向右移动的时候,固定表头 
 					if (gridTitle != null && drawRight) {
 				        mScrollCache.setFadeColor(Color.GRAY);
 		                p = scrollabilityCache.paint;
 		                fade = scrollabilityCache.shader;
 						matrix.setScale(2, 20 * fadeStrengthRight);
 		                matrix.postRotate(90);
 		                matrix.postTranslate(right, top);
 		                fade.setLocalMatrix(matrix);
 		                canvas.drawRect(right - 80, top, right, top+rowHeight, p);
 					}
				}

		}
	}

	/**
	 * Later initGrid and setGridData calls use these sizes; calls made before measuring use the
	 * frame size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置宽度
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		drawWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		drawHeight = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
	}

	/**
	 * hasFocus is set before the detector runs so onDown's redraw already shows the bar.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		veridate();
		hasFocus = true;
		return gd.onTouchEvent(event);
	}


	
	/**
	 * Zeroing scrollSpeed is what stops viewRunnable reposting.
	 */
	private void clearMove(){
		scrollTime = 0;
		scrollSpeed = 0;
		scrollACC = 0;
	}

	/**
	 * 初始化表格的显示,用于显示那些数据.
	 * 
	 * @param title
	 *           列表的标题
	 * @param colcount
	 *           列总数
	 * @param type
	 *           表格类型(3:多选)
	 */
	public void initGrid(String[] title, int colcount, int type) {
		// Column widths start at the title text widths; title must have no more entries than
		// colcount, and untitled columns start at 0.
		this.gridTitle = title;
		this.gridType = type;
		int len = colcount;
		Rect bounds = new Rect();
		gridColumnWidth = new int[len];
		for (int i = 0; title != null && i < title.length; i++) {
			paint.getTextBounds(title[i], 0, title[i].length(), bounds);
			if (gridColumnWidth[i] < bounds.width()) {
				gridColumnWidth[i] = bounds.width();
			}
		}
		paint.getTextBounds("0", 0, 1, bounds);
		itemHeight = bounds.height();
		rowHeight = itemHeight + 16;
		pageCount = drawHeight / rowHeight;
		// A pageSize already set elsewhere is kept.
		if (pageSize == 0) {
			pageSize = pageCount * 2;
		}
		lastPageIndex = 0;
		currentPageIndex = 0;
		queryLastPage = false;
		if (gridType == 3) {
			isMultiSelected = true;

			Drawable d_checkbox_off = this.getResources().getDrawable(
					mm.getResIdentifier("btn_check_off", "drawable"));
			Drawable d_checkbox_on = this.getResources().getDrawable(
					mm.getResIdentifier("btn_check_on", "drawable"));
			if (d_checkbox_on != null && d_checkbox_off != null) {
				Drawable[] ds = { d_checkbox_off, d_checkbox_on };
				checkboxDrawable = ds;
			}

			// The checkbox column is widened by one row height.
			gridColumnWidth[0] += rowHeight;
		}
	}

	/**
	 * 设置格子的数据
	 * 
	 * @param data
	 *           所有加入到列表的数据
	 * @param colors
	 *           文字颜色
	 * @param layoutStyle
	 *           布局样式
	 * @param colorStyle
	 *           颜色取值方式(1:按列 2:按行 其他:按单元格)
	 */
	public void setGridData(String[][] data,
			int[][] colors, int[] layoutStyle,
			int colorStyle) {
		setGridData(null, data, colors, layoutStyle, colorStyle);
	}

	/**
	 * 设置格子的数据
	 * 
	 * @param keyDatas
	 *           原始键数据,[1]为市场id
	 * @param data
	 *           所有加入到列表的数据
	 * @param colors
	 *           文字颜色
	 * @param layoutStyle
	 *           布局样式
	 * @param colorStyle
	 *           颜色取值方式(1:按列 2:按行 其他:按单元格)
	 */
	public void setGridData(String[][] keyDatas,
			String[][] data,
			int[][] colors, int[] layoutStyle,
			int colorStyle) {
		// Column 0's length sets the row count and the key column defaults to the last one.
		isHideSelectedLine = false;
		this.gridData = null;
		this.gridData = data;
		this.gridLayoutStyle = layoutStyle;
		this.gridColors = null;
		this.gridColors = colors;
		this.gridColorStyle = colorStyle;
		contentWith = 0;
		if (this.gridData == null) {
			selectedItemIndex = 0;
			itemIndex = 0;
			this.itemHIndex = 0;
			this.keyIndex = 0;
		} else {
			// Key data is replaced only when new data is given.
			this.gridKeyData = null;
			this.gridKeyData = keyDatas;
			this.itemHIndex = gridData.length;
			itemIndex = gridData[0].length;
			this.keyIndex = itemHIndex - 1;
			if (isMultiSelected) {
				rowSelected = new boolean[itemIndex];
			}
			int cols = gridData.length;
			// When an earlier page is shown, the elements with indices 0 to itemIndex - 1 are swapped
			// end for end in every column array. This happens before widths are measured.
			if (isMustReverseOrder()) {
				reverseArray(gridData, 0, itemIndex - 1); // 逆序排列
			}

			Rect bounds = new Rect();
			// 获取第i列元素的宽度
			for (int i = 0; i < cols; i++) {
				if (gridData[i] == null) {
					// 按照第i列当成空数据
					continue;
				}
				// Widths only grow, since they are allocated in initGrid and not reset here.
				for (int j = 0; j < gridData[i].length; j++) {
					if (!StringUtils.isEmpty(gridData[i][j])) {
						paint.getTextBounds(gridData[i][j], 0,
								gridData[i][j].length(), bounds);
					}
					if (!StringUtils.isEmpty(gridData[i][j])) {
						if (this.gridColumnWidth[i] < bounds.width()) {
							this.gridColumnWidth[i] = bounds.width()
									+ (this.checkboxDrawable != null && i == 0 ? rowHeight
											: 0);
						}
					}
				}
			}
			//计算宽度的总和:自适应
			for (int i = 0; i < gridColumnWidth.length; i++) {
				// Widths [60,80,100] give 279.
				this.contentWith += gridColumnWidth[i] + 13;
			}
			this.contentHeight = rowHeight * itemIndex;
			this.translateMinX = drawWidth - contentWith - 16;

			//有标头加2，没有加1
			int add=1;
			if(gridTitle == null)
			{
				add =1;
			}
			else
			{
				add = 2;
			}
			
			// One spare row, two with a title: 720 - (50 + 2) * 36 = -1152.
			translateMinY = drawHeight - (itemIndex + add)* rowHeight;
			invalidate();
		}
	}

	/**
	 * 逆序数组
	 */
	public static void reverseArray(String data[][], int i, int j) {
		// Reverses rows i..j in every column so cells of a row stay together.
		if (i < j) {
			for (int m = 0; m < data.length; m++) {
				reverse(data[m], i, j);
			}
		}
	}

	/**
	 * 逆序数组中从下标i到下标j的数组元素
	 */
	public static void reverse(String[] str, int i, int j) {
		// Recursion depth is about half of j - i.
		if (i < j) {
			String temp = str[i];
			str[i] = str[j];
			str[j] = temp;
			reverse(str, i + 1, j - 1);
		}
	}

	/**
	 * 当前页在最后一页之前时需逆序显示数据,子类可重写.
	 */
	protected boolean isMustReverseOrder() {

		return currentPageIndex < lastPageIndex;
	}

	int upPageCount = 0;
	/**
	 * 翻页时更新页信息
	 * 
	 * @param index
	 *           翻页数量,为0时当前页恢复为最后一页
	 */
	public void onChangePage(int index) {
		// 0 returns to the last page; otherwise the count is stored, a query is flagged off page
		// 0, and offsets reset when not on the last page. The page indexes are not moved here.
		if (index == 0) {
			currentPageIndex = lastPageIndex;
		} else {
			upPageCount = index;
			if (currentPageIndex != 0) {
				queryLastPage = true;
			}
			if (currentPageIndex !=lastPageIndex) {
				resetGrid();
			}
		}
	}

	public void setKeyIndex(int index) {
		this.keyIndex = index;
	}

	public String getKey(int row) {
		String key = "";
		if (gridData != null) {
			if (row < 0) {
				row = 0;
			}
			if (row >= itemIndex) {
				row = itemIndex - 1;
			}
			// Rows are clamped into range; without data the result is "".
			key = gridData[keyIndex][row];
		}
		return key;
	}

	/**
	 * 在每次界面重绘时先恢复默认大小的行偏值
	 */
	public void resetGrid() {
		// translateMinY 0 pins vertical scrolling until setGridData runs; translateX is left as it
		// was.
		translateY = 0;
		translateMinY = 0;

		selectedItemIndex = 0;
		selectIndex = 0;
		lastY = 0;
	}

	/**
	 * 在每次界面resume时恢复初始值
	 */
	public void resetPageInfo() {
		lastPageIndex = 0;
		currentPageIndex = 0;
		queryLastPage = false;
	}

	private ScrollabilityCache mScrollCache;

	/**
	 * 用于画阴影
	 */
	private static class ScrollabilityCache  {
		public int fadingEdgeLength = ViewConfiguration.getFadingEdgeLength();
		public int scrollBarSize = ViewConfiguration.getScrollBarSize();

		private int mLastColor;

		public final Paint paint;
		public final Matrix matrix;
		public Shader shader;

		public ScrollabilityCache() {
			paint = new Paint();
			matrix = new Matrix();
			shader = new LinearGradient(0, 0, 0, 1, Color.BLACK, 0,
					Shader.TileMode.CLAMP);

			paint.setShader(shader);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

			setFadeColor(0xFFFF0000);
		}

		public void setFadeColor(int color) {
			// 0 and repeated colors are ignored; any new color is forced opaque and builds a new
			// shader, which is why onDraw rereads shader after each call.
			if (color != 0 && color != mLastColor) {
				mLastColor = color;
				color |= 0xFF000000;

				shader = new LinearGradient(0, 0, 0, 1, color, 0,
						Shader.TileMode.CLAMP);
				paint.setShader(shader);
				// Restore the default transfer mode (src_over)
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			}
		}
	}
}
