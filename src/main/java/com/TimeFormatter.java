package com;

import com.lorvaria.hdvideoplayer.Activities.VideoActivity;

/**
 * Milliseconds to the clock text the players show: 65,000 gives "01:05" and 3,725,000 gives
 * "1:02:05".
 */
public class TimeFormatter {

    public static String formatTime(int ms) {
        return VideoActivity.formatTime(ms);
    }
}
