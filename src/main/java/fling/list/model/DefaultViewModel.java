/*
 * Common state for model-tree nodes: parent link, a Style carrying visibility and selection, a
 * value, a type and a string flag that alone decides equality. Showing a node propagates upward,
 * hiding propagates downward, and selection propagates downward only. Subclasses supply the
 * children, and null from getChilds marks a leaf.
 */
package fling.list.model;

import fling.list.model.value.Value;
import fling.list.style.Style;

import java.util.List;

public abstract class DefaultViewModel implements ViewModel {
	/**
	 * 模型父节点
	 */
	private ViewModel parent = null;
	/**
	 * 模型样式
	 */
	private Style style = new Style();
	/**
	 * 模型值
	 */
	private Value<?> value = null;

	/**
	 * 模型类型
	 */
	protected ModelType modelType = null;

	/**
	 * 模型唯一标识
	 */
	private String flag = String.valueOf(hashCode());

	@Override
	public ViewModel getParent() {
		return parent;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public void setParent(ViewModel parentModel) {
		parent = parentModel;
	}

	@Override
	public Value<?> getValue() {
		return value;
	}

	@Override
	public void setValue(Value<?> value) {
		this.value = value;
	}

	@Override
	public void setStyle(Style style) {
		this.style = style;
	}

	@Override
	public void setVisiable(boolean isVisiable) {
		style.setVisiable(isVisiable);
		// Showing a node also shows every ancestor, up to the node with no parent. Hiding it hides
		// every descendant, so no visible node sits under a hidden one.
		if (isVisiable) {
			if (parent != null) {
				parent.setVisiable(true);
			}
		} else {
			List<ViewModel> childs = getChilds();
			if (childs != null) {
				for (ViewModel tmp : childs) {
					tmp.setVisiable(false);
				}
			}
		}
	}

	@Override
	public void setSelected(boolean isSelected) {
		style.setSelected(isSelected);
		List<ViewModel> childs = getChilds();
		if (childs != null) {
			for (ViewModel tmp : childs) {
				tmp.setSelected(isSelected);
			}
		}
	}

	@Override
	public ModelType getModelType() {
		return modelType;
	}

	@Override
	public void setModelType(ModelType modelType) {
		this.modelType = modelType;
	}

	@Override
	public void setFlag(String flag) {
		this.flag = flag;
	}

	@Override
	public String getFlag() {
		return flag;
	}

	@Override
	public boolean equals(Object obj) {
		// Only flags are compared, so a copy() with the same flag is equal to its source.
		if (obj instanceof ViewModel) {
			ViewModel tmp = (ViewModel) obj;
			return tmp.getFlag().equals(flag);
		}
		return false;
	}

}
