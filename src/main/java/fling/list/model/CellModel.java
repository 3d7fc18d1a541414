/*
 * Leaf node of the model tree: its child methods do nothing and it reports no children, and its
 * type defaults to cell_centent. copy makes a new cell that shares value, style, parent and flag
 * with this one.
 */
package fling.list.model;

import java.util.List;

public class CellModel extends DefaultViewModel {

	@Override
	public void addChild(ViewModel viewModel) {

	}

	@Override
	public void addChild(int index, ViewModel viewModel) {

	}

	@Override
	public List<ViewModel> getChilds() {
		// null, not an empty list; the visibility and selection loops in DefaultViewModel skip
		// null.
		return null;
	}

	@Override
	public ViewModel getChild(int index) {
		return null;
	}

	@Override
	public ModelType getModelType() {
		if (modelType == null) {
			modelType = ModelType.cell_centent;
		}
		return modelType;
	}

	@Override
	public ViewModel copy() {
		ViewModel model = new CellModel();
		model.setModelType(getModelType());
		model.setValue(getValue());
		model.setStyle(getStyle());
		model.setParent(getParent());
		model.setFlag(getFlag());
		// The copied flag makes the copy equal the original, and the Style object is shared, so
		// style changes show in both.
		return model;
	}
}
