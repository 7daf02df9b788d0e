/*
 * Each wider getDialog overload calls the next narrower one and then adds a single button, so all
 * three share one setup path. The first button always takes the positive slot and the second
 * always takes the negative slot.
 */
package com.talvifen.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The app's confirm dialog: a title, a message and up to two buttons. */
public class BaseDialog extends AlertDialog {

	protected BaseDialog(Context context) {
		super(context);
	}

	public static BaseDialog getDialog(Context context, String title, String message) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public static BaseDialog getDialog(Context context, String title, String message, String button1,
			DialogInterface.OnClickListener listener1) {
		BaseDialog dialog = getDialog(context, title, message);
		dialog.setButton1(button1, listener1);
		return dialog;
	}

	public static BaseDialog getDialog(Context context, String title, String message, String button1,
			DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2) {
		// Reuses the one-button overload, so the positive button is set before the negative one is
		// added.
		BaseDialog dialog = getDialog(context, title, message, button1, listener1);
		dialog.setButton2(button2, listener2);
		return dialog;
	}

	public void setButton1(String text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
	}

	public void setButton2(String text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, text, listener);
	}
}
