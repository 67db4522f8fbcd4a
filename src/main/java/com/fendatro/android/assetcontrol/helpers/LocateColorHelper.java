/*
 * Maps a value from 0 to 100 to a pair of colors that shade from red to green, and returns them as
 * a two-element array.
 */
package com.fendatro.android.assetcontrol.helpers;

import android.graphics.Color;

public class LocateColorHelper {

    /**
     * MAX_TARGET_COLOR is 255 - 110 = 145, so the red and green channels range from 110 to 255.
     */
    private static final int MAX_COLOR = 255;
    private static final int MIN_TARGET_COLOR = 110;
    private static final int MAX_TARGET_COLOR = MAX_COLOR - MIN_TARGET_COLOR;

    public static int[] getGraphicColors(double value){

        // Red falls and green rises with the value: 0 gives red 255 and green 110, 50 gives
        // ceil(182.5) = 183 for both, and 100 gives red 110 and green 255. Values outside 0 to 100
        // push a channel outside 0 to 255.
        int red = (int) Math.ceil(-1*value*MAX_TARGET_COLOR/100 + MAX_TARGET_COLOR + MIN_TARGET_COLOR);
        int green = (int) Math.ceil(value*MAX_TARGET_COLOR/100 + MIN_TARGET_COLOR);

        int colors[] = new int[2];
        // The two colors differ only in blue, 20 versus 70.
        colors[0] = Color.rgb(red, green, 20);
        colors[1] = Color.rgb(red, green, 70);

        return colors;
    }
}
