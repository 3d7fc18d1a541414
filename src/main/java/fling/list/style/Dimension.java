/*
 * Width and height stored as Int objects, each read as 0 while unset. The int setters create an
 * Int on first use and otherwise write through setInt into the object already held, including one
 * passed to the Int setter.
 */
package fling.list.style;

public class Dimension {
	private Int width;
	private Int height;

	public int getWidth() {
		return width != null ? width.getInt() : 0;
	}

	public void setWidth(int width) {
		if (this.width == null) {
			this.width = new Int();
		}
		this.width.setInt(width);
	}

	public void setWidth(Int width) {
		this.width = width;
	}

	public int getHeight() {
		return height != null ? height.getInt() : 0;
	}

	public void setHeight(int height) {
		if (this.height == null) {
			this.height = new Int();
		}
		this.height.setInt(height);
	}

	public void setHeight(Int height) {
		this.height = height;
	}

}
