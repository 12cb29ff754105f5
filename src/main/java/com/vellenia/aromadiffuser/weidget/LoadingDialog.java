/*
 * A dialog in the loading_dialog style whose only content is a ProgressBar. It cannot be
 * cancelled, so the back key does not close it and callers must dismiss it themselves.
 */
package com.vellenia.aromadiffuser.weidget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.vellenia.aromadiffuser.R;

/**
 * A spinner shown while a device connects.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
