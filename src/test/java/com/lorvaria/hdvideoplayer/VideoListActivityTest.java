/*
 * Starts the video list screen with its permissions granted and AsyncTask work run inline, then
 * checks that the no-videos view is visible once the main looper has drained.
 */
package com.lorvaria.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;


import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Test
    public void emptyMediaStoreShowsNoVideos() {
        // Both permissions are granted before the activity is built, so setup runs with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Any AsyncTask the activity starts runs its background step synchronously on the calling
        // thread, inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Runs the main-looper tasks posted during setup, such as AsyncTask result callbacks,
        // before the visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ddNoVideos).getVisibility());
    }
}
