/*
 * Stores four side values that are fixed at construction, with no setters; the empty constructor
 * leaves them at 0.
 */
package fling.list.style;

/**
 * Inner spacing of a row or cell, in the Android setPadding order (left, top, right, bottom).
 * All sides are 0 by default.
 */
public class Padding {
	private int left;
	private int top;
	private int right;
	private int bottom;

	public Padding() {
	}

	/**
	 * Arguments go left, top, right, bottom, as in setPadding.
	 */
	public Padding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
