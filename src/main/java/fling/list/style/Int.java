/*
 * Wraps one int, 0 by default. Everyone holding the same Int object reads a value set through any
 * of them, and clone gives a separate holder.
 */
package fling.list.style;

/**
 * A mutable int holder. Styles share one Int by reference, so a change made through one owner
 * (for example a stretched column width) is seen by all of them.
 */
public class Int implements Cloneable {
	private int value;

	public Int() {
	}

	public Int(int value) {
		this.value = value;
	}

	public int getInt() {
		return value;
	}

	public void setInt(int value) {
		this.value = value;
	}

	/**
	 * A new, unshared Int with the same value.
	 */
	@Override
	public Int clone() {
		return new Int(value);
	}
}
