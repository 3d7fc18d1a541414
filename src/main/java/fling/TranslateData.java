/*
 * One strategy result: the new offset and the overshoot to undo, which stays 0 unless the strategy
 * sets it.
 */
package fling;

public class TranslateData {

	private int translate;
	
	private int adjustDelta;

	public int getTranslate() {
		return translate;
	}

	public void setTranslate(int translate) {
		this.translate = translate;
	}

	public int getAdjustDelta() {
		return adjustDelta;
	}

	public void setAdjustDelta(int adjustDelta) {
		this.adjustDelta = adjustDelta;
	}
	
}
