/*
 * Animates a fling or a fixed-distance scroll with a Scroller, stepping it on the view's message
 * queue and passing each frame's movement to a Flingable until the scroll ends or stop is called.
 * Each start first removes any pending frame, so only one loop runs at a time.
 */
package fling;

import android.view.View;
import android.widget.Scroller;

public class FlingRunnable implements Runnable {

	private Flingable flyable;
    private int mAnimationDuration = 400;
    private Scroller mScroller;
    private int mLastFlingX;
    private boolean stopFlag = false;
    private View view = null;
    
    public FlingRunnable(View view, Flingable flyable) {
    	this.view = view;
        this.flyable = flyable;
        mScroller = new Scroller(view.getContext());
    }
    
    private void startCommon() {
        // Remove any pending flings
    	
    	stopFlag = false;
    	
    	view.removeCallbacks(this);
    }

    public void startUsingVelocity(int initialVelocity) {
        if (initialVelocity == 0)
        	return;
        
        startCommon();
        
        // A negative velocity starts at the top of the 0 to MAX_VALUE range so the position can
        // fall; a positive one starts at 0.
        int initialX = initialVelocity < 0
                           ? Integer.MAX_VALUE : 0;
        mLastFlingX = initialX;
        mScroller.fling(initialX, 0, initialVelocity, 0, 
        					 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
        
        view.post(this);
    }


    
    public void startUsingDistance(int distance) {
        if (distance == 0) return;
        
        startCommon();

        mLastFlingX = 0;
        // Scrolling from 0 to -distance over 400 ms makes the values passed to fling add up to
        // -distance.
        mScroller.startScroll(0, 0, -distance, 0, mAnimationDuration);
        view.post(this);
    }

    public void stop() {
    	view.removeCallbacks(this);
        endFling();
    }

    private void endFling() {
    	stopFlag = true;
        mScroller.forceFinished(true);        
        flyable.endFling();
    }
    
    public boolean isStopFlag(){
    	return stopFlag;
    }
    
	@Override
	public void run() {
        final Scroller scroller = mScroller;
        boolean more = scroller.computeScrollOffset();
        final int x = scroller.getCurrX();
        int delta = mLastFlingX - x;
        int mPaddingLeft = 5;
        int mPaddingRight = 5;
        
        int width = view.getWidth();
        // Clamp the per-frame movement to the view width
        if (delta > 0) {
        	delta = Math.min(width - mPaddingLeft - mPaddingRight - 1, delta);

        } else {
        	delta = Math.max(-(width - mPaddingRight - mPaddingLeft - 1), delta);
        }
          
        if (more) {
        	// fling receives the current x minus the previous x, so its sign follows the
        	// scroller's direction.
        	if (delta != 0)
        		flyable.fling(-delta);
            mLastFlingX = x;

            view.post(this);
        }else{
        	// When the scroller finishes, endFling sets stopFlag and notifies the Flingable.
        	endFling();
        }
        
	}
}
