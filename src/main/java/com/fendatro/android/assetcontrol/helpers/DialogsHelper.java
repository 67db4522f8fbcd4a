/*
 * Builds ProgressDialog instances that are configured but not shown; the caller has to call show
 * and later dismiss them. The title argument is a string resource ID that is resolved here.
 */
package com.fendatro.android.assetcontrol.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.fendatro.android.assetcontrol.R;

public class DialogsHelper {

    public static ProgressDialog getDialog(Context context, int style, int title, int max)
    {
        // Not cancelable, so neither the back key nor an outside tap closes it; only the caller
        // can dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.SmartRetailProgressDialogStyle);
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage(context.getResources().getString(title));
        progressDialog.setMax(max);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * Passes a max of 0, for callers that set no progress range.
     */
    public static ProgressDialog getDialog(Context context, int style, int title)
    {
        return getDialog(context, style, title, 0);
    }

    /**
     * Uses the default dialog style, not the custom one. Only outside taps are blocked here, so
     * the back key can still cancel this dialog.
     */
    public static ProgressDialog getPleaseWaitDialog(Context context){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getResources().getString(R.string.wait_progress_title));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);

        return  progressDialog;
    }
}
