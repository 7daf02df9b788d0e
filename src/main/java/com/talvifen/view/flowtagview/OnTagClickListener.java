package com.talvifen.view.flowtagview;

import android.view.View;

/** Told which tag of a FlowTagLayout was tapped. */
public interface OnTagClickListener {
	void onItemClick(FlowTagLayout parent, View view, int position);
}
