/*
 * Shows a circle whose size and colour follow how strongly a searched tag is being read. handleEpc
 * passes each read through LocateManager, which raises qualityPercent. A 30 ms loop decays that
 * value, and a 100 ms loop redraws the circle from it. An optional 100 ms sound loop plays a
 * located cue after fresh reads. setManager must be called before the first handleEpc.
 */
package com.fendatro.android.assetcontrol.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.fendatro.android.assetcontrol.R;
import com.fendatro.android.assetcontrol.helpers.LocateColorHelper;
import com.fendatro.android.assetcontrol.managers.LocateManager;
import com.fendatro.android.assetcontrol.services.AudioService;

public class LocateItemDialog extends Dialog {

    private final Activity activity;
    private ViewGroup layout;
    private double qualityPercent = 0.0;
    private double removePercent = 0.0;
    private boolean newTagFound = false;
    private LocateItemView locateItemView;
    private boolean canActivateSound;
    private LocateManager locateManager;
    /**
     * Created with the dialog, so the redraw and decay loops run on the looper of the thread that
     * built it.
     */
    private final Handler handler = new Handler();

    public LocateItemDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0.2f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_locate_item);
        layout = findViewById(R.id.layout_dialog);
        locateItemView = new LocateItemView(activity);
        layout.addView(locateItemView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both loops reschedule themselves on this thread's looper while the dialog shows: redraw
        // every 100 ms and decay every 30 ms.
        updatePercentBar();
        decreasePercentBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears only this handler's redraw and decay loops; the sound loop posts on its own
        // Handler and keeps running while sound is enabled.
        handler.removeCallbacksAndMessages(null);
    }

    public void setManager(LocateManager locateManager){
        this.locateManager = locateManager;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Key events go to the activity first, so its key handling still runs while the dialog has
        // focus.
        activity.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        activity.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    public void handleEpc(String epc, String rssi) {
        locateManager.getPercentForEpc(epc, rssi, (percent) -> {
            // A new reading can only raise the value. Resetting removePercent restarts the decay
            // at its slowest step.
            qualityPercent =  Math.max(qualityPercent,percent);
            removePercent = 0;
            newTagFound = true;
        });
    }

    private void updatePercentBar() {
        handler.postDelayed(() -> {
            double tempPercent = qualityPercent;
            int[] color = LocateColorHelper.getGraphicColors(tempPercent);
            locateItemView.setColors(color);
            locateItemView.setSize(tempPercent, layout.getWidth(), layout.getHeight());
            locateItemView.invalidate();
            updatePercentBar();
        }, 100);
    }

    private void decreasePercentBar() {
        handler.postDelayed(() -> {
            if(qualityPercent > 0){
                // Decay speeds up: each tick removes 0.5 more than the one before, clamped so the
                // value stops at zero. Starting from 50 with no new reads, ticks remove 0, 0.5,
                // 1.0 and so on, and the 15th tick, about 450 ms later, reaches 0.
                qualityPercent -= Math.min(removePercent, qualityPercent);
                removePercent += 0.50;
            }
            decreasePercentBar();
        }, 30);
    }

    public void enableSound() {
        canActivateSound = true;
    }

    public void disableSound() {
        canActivateSound = false;
    }

    public void activateSoundForLocated() {
        if(!canActivateSound){
            return;
        }

        Handler h = new Handler();
        h.postDelayed(() -> {
            // newTagFound makes the cue play at most once per tick and only after a fresh read.
            if(qualityPercent > 0 && newTagFound){
                newTagFound = false;
                AudioService.playTagLocatedAction(getContext(), qualityPercent);
            }
            // Reschedules itself every time; disableSound ends the loop because the next call
            // returns at the guard.
            activateSoundForLocated();
        }, 100);
    }

    private static class LocateItemView extends View {
        private Paint paint;
        private int x;
        private int y;
        private double size;
        private int color;
        private int colorInner;

        public LocateItemView(Context context) {
            super(context);
            setFocusable(true);

            paint = new Paint();
            paint.setAntiAlias(true);

            //color canvas
            this.color = Color.rgb(200, 55, 20);
            this.colorInner = Color.rgb(200, 55, 50);
            this.size = 10;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The gradient is rebuilt on every draw so it runs from the inner colour at the centre
            // to the outer colour at the current radius.
            RadialGradient gradient = new RadialGradient(x, y, (int) size, colorInner, color, Shader.TileMode.MIRROR);
            paint.setShader(gradient);
            canvas.drawCircle(x, y, (int) size, paint);
        }

        public void setColors(int[] colors) {
            this.color = colors[0];
            this.colorInner = colors[1];
        }

        public void setSize(double size, int width, int height){
            // Readings of 10 or less get 10 added, so the circle never vanishes: 0 becomes 10 and
            // 5 becomes 15, while 11 stays 11.
            size += (size > 10 ? 0 : 10);
            // The radius is half of that percentage of 90% of the width. At 50 on a layout 1000 px
            // wide it is 0.5 × 900 / 2 = 225 px, centred in the layout.
            this.size = ((size/100) * (width * 0.9)) / 2;
            this.x = width/2;
            this.y = height/2;
        }
    }
}
