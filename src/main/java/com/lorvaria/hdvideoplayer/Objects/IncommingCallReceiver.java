/*
 * Pauses the static player held by VideoActivity when a phone-state broadcast reports ringing or
 * idle, then refreshes that activity's play button; the off-hook state does nothing. A broadcast
 * without the state extra leaves state null, and the resulting NullPointerException is caught, so
 * such broadcasts are ignored.
 */
package com.lorvaria.hdvideoplayer.Objects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorvaria.hdvideoplayer.Activities.VideoActivity;

public class IncommingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Logs the received state next to the three state constants for comparison.
            Log.e("callerstate", state + "-------" + TelephonyManager.EXTRA_STATE_RINGING + "-----" + TelephonyManager.EXTRA_STATE_OFFHOOK + "--------" + TelephonyManager.EXTRA_STATE_IDLE);
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                //Incoming call: Pause media if playing...

                if(VideoActivity.mediaPlayer != null && VideoActivity.mediaPlayer.isPlaying()) {
                    VideoActivity.mediaPlayer.pause();
                    VideoActivity.updatePlayButton();
                }
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

            }
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                //Not in call: Pause media if it is playing...
                    if(VideoActivity.mediaPlayer != null && VideoActivity.mediaPlayer.isPlaying()) {
                        VideoActivity.mediaPlayer.pause();
                        VideoActivity.updatePlayButton();
                    }
            }
        } catch (NullPointerException npe) {
            //Blank On-Purpose...
        }
    }
}
