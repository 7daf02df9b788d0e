package com.talvifen.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** The loading dialog: a spinner and a text. */
public class FlippingLoadingDialog extends ProgressDialog {

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		setCancelable(false);
		setText(text);
	}

	public void setText(String text) {
		setMessage(text);
	}
}
