/*
 * Adds the delta and clamps the offset at once, so no overshoot is reported; the result is logged
 * when content is longer than the view.
 */
package fling;

import android.util.Log;

/**
 * 平移式的平移
 * 
 * 
 */
public class TranslateStrategyScroll implements TranslateStrategy {

	@Override
	public TranslateData translate(int translateCurrent, int viewLength,
			int contentRealLength, int delta) {
		TranslateData data = new TranslateData();
		int tc = translateCurrent + delta;
		if (contentRealLength > viewLength) {
			if (tc > 0) {
				tc = 0;
			} else if (contentRealLength - Math.abs(tc) < viewLength) {
				tc = viewLength - contentRealLength;
			}
			Log.i("---------------", String.format(
					"tc:%s,vl:%s,cl:%s,delta", tc, viewLength,contentRealLength,delta));
		} else {
			// Short content is held between 0 and viewLength - contentRealLength; for example,
			// view 300, content 100, tc 250 becomes 200.
			if (tc < 0) {
				tc = 0;
			} else if ((tc + contentRealLength) > viewLength) {
				tc = viewLength - contentRealLength;
			}
		}
		data.setTranslate(tc);
		return data;
	}

}
