/*
 * Reports the full pixel width and height of the device's default display as a (width, height)
 * pair. getDisplaySize chooses a strategy by API level. From 17 upward it reads the real metrics,
 * and below that it calls hidden raw-size methods through reflection. If reflection fails, it
 * falls back to the resource display metrics.
 */
package com;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

public class DisplaySizes {

    /**
     * Width always comes first and height second. Each branch builds a new pair rather than
     * returning null, unless the fallback itself throws.
     */
    public static Pair<Integer, Integer> getDisplaySize(Context context) {
        Pair<Integer, Integer> realDisplaySize;
        if (Build.VERSION.SDK_INT >= 17) {
            realDisplaySize = getRealDisplaySize(context);
        } else {
            realDisplaySize = getRawDisplaySize(context);
        }
        return realDisplaySize;
    }

    // Older platforms expose the raw size only through hidden Display methods
    private static Pair<Integer, Integer> getRawDisplaySize(Context context) {
        Pair pair = null;
        try {
            Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Any failure lands in the catch, including a missing method, a failed invoke, or
            // unboxing a null result. The fallback metrics can leave out system decoration areas,
            // so the size may be smaller there.
            pair = new Pair(Integer.valueOf(((Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue()), Integer.valueOf(((Integer) Display.class.getMethod("getRawHeight", new Class[0]).invoke(defaultDisplay, new Object[0])).intValue()));
        } catch (Exception e) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            pair = new Pair(Integer.valueOf(displayMetrics.widthPixels), Integer.valueOf(displayMetrics.heightPixels));
        }
        return pair;
    }

    @TargetApi(17)
    private static Pair<Integer, Integer> getRealDisplaySize(Context context) {
        // Unlike the resource metrics, the real metrics are filled in place by getRealMetrics and
        // cover the whole display surface.
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        return new Pair(Integer.valueOf(displayMetrics.widthPixels), Integer.valueOf(displayMetrics.heightPixels));
    }
}
