/*
 * Contract for a node of the list's model tree: parent and child links, a typed value, a Style, a
 * ModelType and a string flag. CellModel returns null from getChilds and getChild, while RowModel
 * keeps a real list. setVisiable and setSelected are expected to spread through the tree.
 */
package fling.list.model;

import fling.list.model.value.Value;
import fling.list.style.Style;

import java.util.List;

public interface ViewModel {

	public ViewModel getParent();

	public Style getStyle();

	public Value<?> getValue();

	public void setValue(Value<?> value);

	public void setStyle(Style style);

	public void setParent(ViewModel parentModel);

	public void addChild(ViewModel viewModel);

	public void addChild(int index, ViewModel viewModel);

	public List<ViewModel> getChilds();

	public ViewModel getChild(int index);

	public void setVisiable(boolean isVisiable);

	public ModelType getModelType();

	public void setModelType(ModelType type);

	public void setSelected(boolean isSelected);

	public ViewModel copy();

	public void setFlag(String flag);

	public String getFlag();

}
