/*
 * Axes along which Style.translate may shift a point.
 */
package fling.list.style;

/**
 * 移动
 */
public enum Move {
	horizontal, vertical, all, none;
}
