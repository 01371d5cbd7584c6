/*
 * Progress dialog with the li_progress_dialog style whose body is an inflated layout showing a
 * message. The shorter static show overloads fill in defaults (indeterminate false, cancelable
 * false, no cancel listener, no typeface) and forward to the seven-argument overload, which
 * builds, shows and returns the dialog.
 */
package com.dormedor.aam.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormedor.aam.R;

public class LIProgressDialog extends Dialog {

	public LIProgressDialog(Context context) {
		super(context, R.style.li_progress_dialog);
	}

	public static LIProgressDialog show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	public static LIProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static LIProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static LIProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return show(context, title, message, indeterminate, cancelable, cancelListener, null);
	}

	public static LIProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener, Typeface tf) {
		LIProgressDialog dialog = new LIProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		// A null listener is accepted and leaves the dialog without a cancel callback.
		dialog.setOnCancelListener(cancelListener);
		RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.li_progress_view, null);
		((TextView) rl.findViewById(R.id.message)).setText(message);
		// The typeface is applied only when LIUtils.hasValue accepts it; otherwise the message
		// keeps the layout's font.
		if(LIUtils.hasValue(tf)) {
			((TextView) rl.findViewById(R.id.message)).setTypeface(tf);
		}
		// Added with wrap-content width and height, so the dialog is sized by its message.
		dialog.addContentView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The dialog is already visible when returned, and the caller must dismiss it.
		dialog.show();
		return dialog;
	}
	
}
