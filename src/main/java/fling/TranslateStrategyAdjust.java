/*
 * Adds the delta with no clamping and leaves the overshoot at 0, for moving back.
 */
package fling;

/**
 * 校正用的平移,直接加上增量
 *
 */
public class TranslateStrategyAdjust implements TranslateStrategy{

	@Override
	public TranslateData translate(int translateCurrent, int viewLength,
			int contentRealLength,int delta) {
		TranslateData data = new TranslateData();
		int tc = translateCurrent + delta;
		data.setTranslate(tc);
		return data;
	}

}
