package com.talvifen.view.flowtagview;

import java.util.List;

/** Told the positions selected in a FlowTagLayout after each change. */
public interface OnTagSelectListener {
	void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
