/*
 * Builds, configures and shows a progress dialog in one call, then hands it back so the caller can
 * close it later.
 */
package com.k20.mp3studio.cutter.merger;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a song is written; callers dismiss() it.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
    }

    /**
     * Works like ProgressDialog.show but returns this subclass. The cancel listener is set before
     * show, and the dialog is already showing when it is returned.
     */
    public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
                                        boolean indeterminate, boolean cancelable,
                                        OnCancelListener cancelListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
