/*
 * Turns touch drags, flings and D-pad keys into movement of the content along one axis at a time,
 * and keeps the offsets in translateX and translateY for subclasses to draw from. Drags change the
 * offset at once through a clamping strategy. Flings and key presses start a FlingRunnable whose
 * steps go through a non-clamping strategy that reports any overshoot in adjustDelta. When a fling
 * ends out of range, a second runnable moves the offset back by that overshoot.
 * translateCurrentType is shared by every path and picks the axis, so it is set before each scroll
 * or runnable start.
 */
package fling;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import fling.list.model.ViewModel;

public abstract class FlingViewTemplate extends SurfaceView
		implements SurfaceHolder.Callback {

	/**
	 * Gets tap, long-press and double-tap callbacks with the model found at the last touch-down;
	 * while it is null, taps and double taps report themselves unhandled.
	 */
	private FlingListener flingListener = null;

	/**
	 * Runs flings and key moves; it is created once in the constructor and never reassigned.
	 */
	private FlingRunnable flingRunnable = null;
	/**
	 * Moves the offset back after an out-of-range fling; a new instance is made for each
	 * adjustment, and the field is null until the first one.
	 */
	private FlingRunnable flingRunnableAdjust = null;

	// 滚动和平滑滚动使用不同的平移方式
	private TranslateStrategy translateStrategyFling = new TranslateStrategyFling2();
	/**
	 * Adjust adds each step as given, so moving back is not limited by the bounds that the fling
	 * strategy measures.
	 */
	private TranslateStrategy translateStrategyAdjust = new TranslateStrategyAdjust();
	private TranslateStrategy translateStrategyScroll = new TranslateStrategyScroll2();

	/**
	 * Content offsets in pixels; for content longer than the view, 0 aligns its start with the
	 * view edge and negative values scroll further in.
	 */
	protected int translateX = 0;
	protected int translateY = 0;
	/**
	 * Holds TRANSLATE_TYPE_HORIZONTAL or TRANSLATE_TYPE_VERTICAL once a gesture or key has set it;
	 * its starting value 0 matches neither branch of configTranslageData.
	 */
	private int translateCurrentType = 0;// 当前的滚动方向

	/**
	 * Compared with fling velocity in onFling and with per-event drag distance in onScroll.
	 */
	private int flingDistance = 0;// 触发滚动的最小距离
	/**
	 * Overshoot reported by the last strategy call; a nonzero value after a fling step means the
	 * offset lies outside the allowed range by that amount.
	 */
	private int adjustDelta = 0;// 校正距离
	/**
	 * True from the start of an adjustment until its endFling, so a second adjustment cannot start
	 * while one is running.
	 */
	private boolean adjustingFlag = false;

	protected SurfaceHolder holder;

	public FlingViewTemplate(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);

		// onTouch returns the detector's result, and onDown returns true, so the view keeps
		// getting the MOVE and UP events of each gesture.
		final GestureDetector gd = new GestureDetector(new FingableOnGestureListener());
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gd.onTouchEvent(event);
			}
		});
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return onKeyEvent(v, keyCode, event);
			}
		});
		flingRunnable = new FlingRunnable(this, new FlingableFling());
		// Read once here, so later changes in what getFlingDistance returns have no effect.
		flingDistance = getFlingDistance();
	}

	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	/**
	 * 当前是否滚动中
	 * 
	 * @deprecated
	 */
	@Deprecated
	protected boolean isFlingInHorizontal() {
		return isFling(Flingable.TRANSLATE_TYPE_HORIZONTAL);
	}

	/**
	 * 当前是否滚动中
	 * 
	 * @deprecated
	 */
	@Deprecated
	protected boolean isFlingInVertical() {
		return isFling(Flingable.TRANSLATE_TYPE_VERTICAL);
	}

	private boolean isFling(int translateCurrentType) {
		// True only while the runnable is running and the last chosen axis matches the one asked
		// about.
		return this.translateCurrentType == translateCurrentType
				&& flingRunnable != null && !flingRunnable.isStopFlag();
	}

	/**
	 * 键盘监听
	 */
	private boolean onKeyEvent(View v, int keyCode, KeyEvent event) {
		// All four arrow keys are consumed on both down and up so they do not move focus, but
		// content moves only on key-up.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			flag = true;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				translateCurrentType = Flingable.TRANSLATE_TYPE_HORIZONTAL;
				int translateHorizontal = 0;
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					translateHorizontal = getKeyTranslateHorizontal(true);
				} else {
					translateHorizontal = getKeyTranslateHorizontal(false);
				}
				if (translateHorizontal != 0) {
					// The subclass's step is negated before it is passed on; a step of 0 starts
					// nothing.
					flingRunnable.startUsingDistance(-translateHorizontal);
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			flag = true;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				translateCurrentType = Flingable.TRANSLATE_TYPE_VERTICAL;
				int translateVertical = 0;
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					translateVertical = getKeyTranslateVertical(true);
				} else {
					translateVertical = getKeyTranslateVertical(false);
				}
				// The vertical path redraws before the move starts, which the horizontal path does
				// not do.
				draw();
				if (translateVertical != 0) {
					flingRunnable.startUsingDistance(-translateVertical);
				}
			}
		}
		return flag;
	}

	protected abstract ViewModel getModel();

	protected abstract void draw();

	/**
	 * 键盘一次移动的大小
	 */
	protected abstract int getKeyTranslateHorizontal(boolean flag);

	/**
	 * 键盘一次移动的大小
	 */
	protected abstract int getKeyTranslateVertical(boolean flag);

	/**
	 * 获取实际内容的宽度
	 */
	protected abstract int getContentRealWidth();

	/**
	 * 获取实际内容的高度
	 */
	protected abstract int getContentRealHeight();

	/**
	 * 获取滚动容差值
	 */
	protected abstract int getFlingDistance();

	/**
	 * 获取指定坐标的ViewModel
	 */
	protected abstract ViewModel getSelectedViewModel(int x, int y);

	/**
	 * 获取选中的ViewModel
	 */
	protected abstract ViewModel getSelectedViewModel();

	/**
	 * 触控滚动
	 * 
	 * @param distanceDelta
	 *            滚动增加量,负值向左滚动,正值向右滚动
	 */
	private void trackMotionScroll(int distanceDelta) {
		// The scroll strategy clamps the offset, so a drag can never leave the content out of
		// range.
		configTranslageData(translateStrategyScroll, distanceDelta);
		draw();
	}

	private void trackMotionScrollFling(int distanceDelta) {
		configTranslageData(translateStrategyFling, distanceDelta);
		draw();
		// A nonzero overshoot means this step left the range, so the fling stops here instead of
		// going further out.
		if (adjustDelta != 0) {
			flingRunnable.stop();
		}
	}

	private void trackMotionScrollAdjust(int distanceDelta) {
		// The adjust strategy never sets an overshoot, so this call resets adjustDelta to 0 after
		// the first adjusting step.
		configTranslageData(translateStrategyAdjust, distanceDelta);
		draw();
	}

	private void configTranslageData(TranslateStrategy translateStrategy,
			int distanceDelta) {
		TranslateData tData = null;
		if (translateCurrentType == Flingable.TRANSLATE_TYPE_HORIZONTAL) {
			tData = translateStrategy.translate(translateX, getWidth(),
					getContentRealWidth(), distanceDelta);
			translateX = tData.getTranslate();
		} else if (translateCurrentType == Flingable.TRANSLATE_TYPE_VERTICAL) {
			tData = translateStrategy.translate(translateY, getHeight(),
					getContentRealHeight(), distanceDelta);
			translateY = tData.getTranslate();
		}
		// tData is read on every call, so translateCurrentType must already name one of the two
		// axes.
		adjustDelta = tData.getAdjustDelta();
	}

	public void setFlingListener(FlingListener flingListener) {
		this.flingListener = flingListener;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		draw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (flingRunnable != null) {
			flingRunnable.stop();
		}
		if (flingRunnableAdjust != null) {
			flingRunnableAdjust.stop();
		}
	}

	private class FingableOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Set on every touch-down, so each callback below reports the model under the gesture's
		 * first touch.
		 */
		private ViewModel viewModelSelected = null;

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i("onSingleTapConfirmed", "onSingleTapConfirmed");
			if (flingListener != null) {
				flingListener.onSingleTap(e, viewModelSelected);
				return true;
			}
			return false;
		};

		@Override
		public void onLongPress(MotionEvent e) {
			if (flingListener != null) {
				flingListener.onLongPress(e, viewModelSelected);
			}
			Log.i("onLongPress", "onLongPress");
			super.onLongPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("onSingleTapUp", "onSingleTapUp");
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Coordinates are truncated to whole pixels before the subclass looks up the model.
			viewModelSelected = getSelectedViewModel((int) e.getX(),
					(int) e.getY());
			draw();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.i("onDoubleTap", "onDoubleTap");
			if (flingListener != null) {
				flingListener.onDoubleTap(e, viewModelSelected);
				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.i("onDoubleTapEvent", "onDoubleTapEvent");
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only magnitudes are compared, and the signed velocity is passed on. For example, vX
			// 800 and vY 800 is a tie, which goes to the horizontal axis.
			int vX = (int) Math.abs(velocityX);
			int vY = (int) Math.abs(velocityY);
			if (vX >= flingDistance || vY >= flingDistance) {
				if (vX >= vY) {
					translateCurrentType = Flingable.TRANSLATE_TYPE_HORIZONTAL;
					flingRunnable.startUsingVelocity((int) velocityX);
				} else {
					translateCurrentType = Flingable.TRANSLATE_TYPE_VERTICAL;
					flingRunnable.startUsingVelocity((int) velocityY);
				}
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			int dX = (int) Math.abs(distanceX);
			int dY = (int) Math.abs(distanceY);
			// A move past the threshold on both axes at once counts as diagonal and is ignored.
			// Otherwise the larger component picks the axis.
			if (dX > flingDistance && dY > flingDistance) {
			} else {
				if (dX >= dY) {
					translateCurrentType = Flingable.TRANSLATE_TYPE_HORIZONTAL;
					// GestureDetector gives the previous position minus the current one, so the
					// value is negated: a finger moving right 10px gives distanceX -10 and delta
					// +10.
					trackMotionScroll((int) -distanceX);
				} else {
					translateCurrentType = Flingable.TRANSLATE_TYPE_VERTICAL;
					trackMotionScroll((int) -distanceY);
				}
			}
			return true;
		}

	}

	private class FlingableFling implements Flingable {

		@Override
		public void fling(int distanceDelta) {
			trackMotionScrollFling(distanceDelta);
		}

		@Override
		public void endFling() {
			// Starts a fresh runnable with the distance -adjustDelta, whose steps add up to
			// adjustDelta, e.g. overshoot 30 past the start gives adjustDelta -30 and moves 30 back.
			if (adjustDelta != 0 && !adjustingFlag) {
				// Set before starting the runnable so that a second endFling during the adjustment
				// does not start another one.
				adjustingFlag = true;
				flingRunnableAdjust = new FlingRunnable(FlingViewTemplate.this,
						new FlyableAjust());
				flingRunnableAdjust.startUsingDistance(-adjustDelta);
			}
		}

	}

	private class FlyableAjust implements Flingable {

		@Override
		public void fling(int distanceDelta) {
			trackMotionScrollAdjust(distanceDelta);
		}

		@Override
		public void endFling() {
			// Clearing both values lets the next out-of-range fling start its own adjustment.
			adjustDelta = 0;
			adjustingFlag = false;
		}

	}

}
