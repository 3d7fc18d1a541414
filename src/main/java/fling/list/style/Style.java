/*
 * Layout and look of one model: position, sizes, padding, colours, text alignment, allowed
 * movement and the visible and selected flags. It holds two points: point is the shown position
 * and _point the base position. setX and setY write to both, while translate moves point relative
 * to _point. Padding, dimension, point and content dimension are created on first get.
 */
package fling.list.style;

import android.graphics.Color;
import android.graphics.Paint;

public class Style implements Cloneable {
	private Dimension dimension;
	private Move move = Move.all;
	private Padding padding = null;
	private int background = Color.BLACK;
	private int selectedBackGround = Color.GREEN;
	private int foreground = Color.WHITE;
	private Paint.Align align = Paint.Align.LEFT;
	private Point point = null;
	private Point _point = null;
	private Dimension contentDimension = null;
	private boolean isVisiable = true;
	private boolean isSelected = false;

	public Style() {
		// Every new style starts with a content height of 18 and a width of 0.
		getContentDimension().setHeight(18);
	}

	public Move getMove() {
		return move;
	}

	public void setMove(Move move) {
		this.move = move;
	}

	public Padding getPadding() {
		if (padding == null) {
			padding = new Padding();
		}
		return padding;
	}

	public void setPadding(Padding padding) {
		this.padding = padding;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getForeground() {
		return foreground;
	}

	public void setForeground(int foreground) {
		this.foreground = foreground;
	}

	public Paint.Align getAlign() {
		return align;
	}

	public void setAlign(Paint.Align align) {
		this.align = align;
	}

	public Dimension getDimension() {
		if (dimension == null) {
			dimension = new Dimension();
		}
		return dimension;
	}

	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	public Point getPoint() {
		if (point == null) {
			point = new Point();
			// _point is created only here, together with point. setX, setY and translate therefore
			// call getPoint before touching _point; in translate the getPoint receiver is
			// evaluated before the argument that reads _point.
			_point = point.clone();
		}
		return point;
	}

	public void setPoint(int x, int y) {
		setX(x);
		setY(y);
	}

	public void setPoint(Int x, Int y) {
		setX(x);
		setY(y);
	}

	public void setX(Int x) {
		getPoint().setX(x);
		// The Int overload puts the same object into both points, so they share it until translate
		// replaces point's coordinate with a new Int.
		_point.setX(x);
	}

	public void setX(int x) {
		getPoint().setX(x);
		_point.setX(x);
	}

	public void setY(Int y) {
		getPoint().setY(y);
		_point.setY(y);
	}

	public void setY(int y) {
		getPoint().setY(y);
		_point.setY(y);
	}

	/**
	 * Offsets are added to _point, not to point, so calls do not accumulate. Example: with _point
	 * (100,50) and Move.horizontal, translate(20,30) gives (120,50) and then translate(25,30)
	 * gives (125,50). y is left unchanged because vertical moves are not allowed.
	 */
	public void translate(int x, int y) {
		if (move == Move.all || move == Move.horizontal) {
			getPoint().setX(new Int(_point.getX() + x));
		}
		if (move == Move.all || move == Move.vertical) {
			getPoint().setY(new Int(_point.getY() + y));
		}
	}

	public Dimension getContentDimension() {
		if (contentDimension == null) {
			contentDimension = new Dimension();
		}
		return contentDimension;
	}

	public void setContentDimension(Dimension contentDimension) {
		this.contentDimension = contentDimension;
	}

	/**
	 * Sets both content width and height on the content dimension.
	 */
	public void setContentDimentsion(int width, int height) {
		getContentDimension().setWidth(width);
		getContentDimension().setHeight(height);
	}

	public boolean isVisiable() {
		return isVisiable;
	}

	public void setVisiable(boolean isVisiable) {
		this.isVisiable = isVisiable;
	}

	public int getSelectedBackGround() {
		return selectedBackGround;
	}

	public void setSelectedBackGround(int selectedBackGround) {
		this.selectedBackGround = selectedBackGround;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
