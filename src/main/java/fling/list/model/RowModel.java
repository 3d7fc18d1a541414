/*
 * Container node keeping an ordered list of child models. Adding a child sets its parent to this
 * row only when it has none. Lookup by index returns null outside the list, and the type defaults
 * to row.
 */
package fling.list.model;

import java.util.ArrayList;
import java.util.List;

public class RowModel extends DefaultViewModel {

	/**
	 * 子节点
	 */
	private List<ViewModel> childs = new ArrayList<ViewModel>();

	@Override
	public void addChild(ViewModel viewModel) {
		// A child already owned by another node keeps that parent even though it is listed here
		// too.
		if (viewModel.getParent() == null) {
			viewModel.setParent(this);
		}
		childs.add(viewModel);
	}

	@Override
	public void addChild(int index, ViewModel viewModel) {
		if (viewModel.getParent() == null) {
			viewModel.setParent(this);
		}
		// List.add throws IndexOutOfBoundsException when index is negative or greater than the
		// size.
		childs.add(index, viewModel);
	}

	@Override
	public List<ViewModel> getChilds() {
		return childs;
	}

	@Override
	public ViewModel getChild(int index) {
		// Example: with 3 children, index 3 or -1 returns null instead of throwing.
		return (index >= 0 && index < childs.size()) ? childs.get(index) : null;
	}

	@Override
	public ModelType getModelType() {
		if (modelType == null) {
			modelType = ModelType.row;
		}
		return modelType;
	}

	@Override
	public ViewModel copy() {
		// The copy starts with an empty child list, so children are not carried over.
		ViewModel model = new RowModel();
		model.setModelType(getModelType());
		model.setValue(getValue());
		model.setStyle(getStyle());
		model.setParent(getParent());
		model.setFlag(getFlag());
		return model;
	}
}
