/*
 * Shows a text message as a custom long-duration toast rather than a real dialog: show() inflates
 * the low-battery layout into the activity's toast root, writes the message into its text view and
 * hands that view to a Toast placed near the bottom centre. No view is kept between calls, so each
 * show() inflates anew.
 */
package com.fendatro.android.assetcontrol.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fendatro.android.assetcontrol.R;

public class BatteryLowDialog {
    private final Context context;
    private final String message;
    private final int toastLayout;
    public BatteryLowDialog(Context context, String message) {
        this.context = context;
        this.toastLayout = R.layout.dialog_low_battery;
        this.message = message;
    }

    public void show() {
        // The cast requires the context given to the constructor to be an Activity.
        ViewGroup customToastroot = ((Activity) context).findViewById(R.id.toast_layout_root);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        final View layout = inflater.inflate(toastLayout, customToastroot);

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        final Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,  0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
