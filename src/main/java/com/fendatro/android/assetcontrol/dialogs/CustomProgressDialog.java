/*
 * Progress dialog with no title that the user cannot cancel, showing the given message or, when it
 * is null, a fixed saving-settings text.
 */
package com.fendatro.android.assetcontrol.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {
	private static final String MESSAGE = "Saving Settings....";
	public CustomProgressDialog(Context context, String msg) {
		super(context, 0);
		setTitle(null);
		if (msg != null)
			setMessage( msg);
		else
			setMessage(MESSAGE);
		setCancelable(false);
	}
}
