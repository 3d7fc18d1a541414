/*
 * Clamps long content like the other scroll strategy, but pins shorter content at offset 0.
 */
package fling;

/**
 * 平移式的平移
 */
public class TranslateStrategyScroll2 implements TranslateStrategy {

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
		} else {
			tc = 0;
		}
		data.setTranslate(tc);
		return data;
	}

}
