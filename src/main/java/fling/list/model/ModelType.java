/*
 * Node kinds: a row, a row title, a cell title and a cell content entry.
 */
package fling.list.model;

public enum ModelType {
	row, row_title, cell_title, cell_centent;
}
