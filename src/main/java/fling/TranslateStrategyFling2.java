/*
 * Handles long content like the other fling strategy, but gives shorter content an overshoot that
 * always brings the offset back to 0.
 */
package fling;

/**
 * 滑动式的平移
 */
public class TranslateStrategyFling2 implements TranslateStrategy {

	@Override
	public TranslateData translate(int translateCurrent, int viewLength,
			int contentRealLength, int delta) {

		TranslateData data = new TranslateData();

		int tc = translateCurrent + delta;
		int adjustDelta = 0;

		if (contentRealLength > viewLength) {
			if (tc > 0) {
				adjustDelta = -tc;
			} else if (contentRealLength - Math.abs(tc) < viewLength) {
				adjustDelta = viewLength
						- (contentRealLength - Math.abs(tc));
			}
		} else {
			// For example, short content flung to tc 40 gets adjustDelta -40.
			adjustDelta = -tc;
		}

		data.setAdjustDelta(adjustDelta);
		data.setTranslate(tc);

		return data;
	}

}
