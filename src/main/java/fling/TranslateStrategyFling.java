/*
 * Adds the delta without clamping and reports in adjustDelta how far the result lies outside the
 * allowed range.
 */
package fling;

/**
 * 滑动式的平移
 * 
 */
public class TranslateStrategyFling implements TranslateStrategy {

	@Override
	public TranslateData translate(int translateCurrent, int viewLength,
			int contentRealLength, int delta) {

		TranslateData data = new TranslateData();

		int tc = translateCurrent + delta;
		int adjustDelta = 0;
		// Long content may range from viewLength - contentRealLength to 0; for example, view 100,
		// content 300, tc -250 gives adjustDelta 50, landing at -200.
		if (contentRealLength > viewLength) {
			if (tc > 0) {
				adjustDelta = -tc;
			} else if (contentRealLength - Math.abs(tc) < viewLength) {
				adjustDelta = viewLength
						- (contentRealLength - Math.abs(tc));
			}
		} else {
			// Short content must stay between 0 and viewLength - contentRealLength.
			if (tc < 0) {
				adjustDelta = -tc;
			} else if ((tc + contentRealLength) > viewLength) {
				adjustDelta = -(contentRealLength - (viewLength - tc));
			}
		}
		data.setAdjustDelta(adjustDelta);
		data.setTranslate(tc);

		return data;
	}

}
