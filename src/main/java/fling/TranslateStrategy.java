/*
 * Turns current offset, view length, content length and delta into a new offset.
 */
package fling;

/**
 * 视图平移策略类
 *
 */
public interface TranslateStrategy {

	public TranslateData translate(int translateCurrent,int viewLength,int contentRealLength,int delta);
	
}
