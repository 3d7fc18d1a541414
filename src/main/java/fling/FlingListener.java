/*
 * Callbacks for single-tap, long-press and double-tap gestures, each given the event and the
 * selected view model.
 */
package fling;

import android.view.MotionEvent;

import fling.list.model.ViewModel;

public interface FlingListener {

	public void onSingleTap(MotionEvent e, ViewModel selectedViewModel);

	public void onLongPress(MotionEvent e, ViewModel selectedViewModel);

	public void onDoubleTap(MotionEvent e, ViewModel selectedViewModel);

}
