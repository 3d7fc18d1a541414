/*
 * An x and y coordinate pair stored as Int objects, each read as 0 while unset. The int setters
 * create an Int on first use and afterwards update it through setInt. clone builds a new Point
 * from x.clone() and y.clone(), leaving unset coordinates unset.
 */
package fling.list.style;

public class Point implements Cloneable {
	private Int x;
	private Int y;

	public int getX() {
		return x != null ? x.getInt() : 0;
	}

	public void setX(Int x) {
		this.x = x;
	}

	public void setX(int x) {
		if (this.x == null) {
			this.x = new Int();
		}
		this.x.setInt(x);
	}

	public int getY() {
		return y != null ? y.getInt() : 0;
	}

	public void setY(Int y) {
		this.y = y;
	}

	public void setY(int y) {
		if (this.y == null) {
			this.y = new Int();
		}
		this.y.setInt(y);
	}

	@Override
	protected Point clone() {
		Point point = new Point();
		if (x != null) {
			point.setX(x.clone());
		}
		if (y != null) {
			point.setY(y.clone());
		}
		return point;
	}
}
