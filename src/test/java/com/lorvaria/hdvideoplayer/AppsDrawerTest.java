/*
 * Runs VideoListActivity under Robolectric against a local apps server that is started before each
 * test. WebService.baseUrl points at that server during the test and is restored afterwards. start
 * grants permissions, makes AsyncTasks run inline and drains the main looper, so the fetch has
 * finished before any assertion. The tests cover the drawer button, the fetched and saved app
 * lists, row taps, and failed fetches. DataGetFragment's lists are static, so they are cleared
 * before and after each test to keep one test's fetch out of the next.
 */
package com.lorvaria.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.WebService;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;
import com.lorvaria.hdvideoplayer.SplashData.DataGetFragment;
import com.lorvaria.hdvideoplayer.standin.AppsServerStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The apps drawer of the list screen against the apps-list stand-in (stubs/apps-server).
 */
@RunWith(RobolectricTestRunner.class)
public class AppsDrawerTest {
    /**
     * Read once when the class loads, so stopServer can restore it even after a test pointed it at
     * another path.
     */
    private static final String DEFAULT_BASE_URL = WebService.baseUrl;
    private AppsServerStandIn server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = AppsServerStandIn.start();
        WebService.baseUrl = server.baseUrl();
        // Clears before each test too, in case an earlier test in the same process left entries.
        clearFetchedList();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        WebService.baseUrl = DEFAULT_BASE_URL;
        clearFetchedList();
    }

    // The fetched list is static and outlives an activity, as in one app process.
    private static void clearFetchedList() {
        DataGetFragment.apps.clear();
        DataGetFragment.shuffledApps.clear();
    }

    private VideoListActivity start() {
        // Grants both permissions before the activity is built, so it runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Runs AsyncTask work on the calling thread, so the apps fetch happens inside setup
        // instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Runs the work posted to the main thread during setup, such as AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityManager reports the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static List<String> rowNames(VideoListActivity activity) {
        ListView list = activity.findViewById(R.id.listapps);
        List<String> names = new ArrayList<>();
        // Reads only the rows the ListView has laid out, which covers every row in these short
        // lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.ddAppName)).getText().toString());
        }
        return names;
    }

    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms, about one second. computeScroll moves the drawer's slide on each
        // frame, so isDrawerOpen shows where it ends.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void ddMoreOpensAndClosesTheDrawerAndOpeningIsLearned() {
        VideoListActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.ddDrawerLayout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(prefs.getBoolean("drawer_learned", false));

        activity.findViewById(R.id.ddMore).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first open stores drawer_learned.
        assertTrue(prefs.getBoolean("drawer_learned", false));

        activity.findViewById(R.id.ddMore).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void onlineTheFetchedAppsShowWithTheirIconsAndAreSaved() throws Exception {
        VideoListActivity activity = start();
        ListView list = activity.findViewById(R.id.listapps);
        Map<String, Integer> colours = new HashMap<>();
        // The center pixel color each app's icon from the server is expected to have.
        colours.put("Pocket Notes", 0xFFE53935);
        colours.put("Square Camera", 0xFF1E88E5);
        colours.put("Trail Maps", 0xFF43A047);

        // Glide loads the icons from the stand-in on its own threads; wait for all three.
        long end = System.currentTimeMillis() + 20000;
        boolean loaded = false;
        while (!loaded && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            loaded = list.getChildCount() == 3;
            for (int i = 0; i < list.getChildCount(); i++) {
                Drawable icon = ((ImageView) list.getChildAt(i).findViewById(R.id.appicon)).getDrawable();
                loaded &= icon != null && icon.getCurrent() instanceof GlideBitmapDrawable;
            }
        }
        assertTrue("icons loaded", loaded);

        // The app's own entry is left out.
        List<String> names = rowNames(activity);
        // The rows are compared as a set, so their order is not checked here.
        assertEquals(colours.keySet(), new java.util.HashSet<>(names));
        for (int i = 0; i < 3; i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.appicon);
            Bitmap bitmap = ((GlideBitmapDrawable) icon.getDrawable().getCurrent()).getBitmap();
            // Checking the center pixel shows that each row got its own app's icon and not another
            // row's.
            assertEquals(names.get(i), (int) colours.get(names.get(i)),
                    bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }

        JSONArray saved = new JSONArray(prefs.getString("applistmain", null));
        List<String> savedNames = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            savedNames.add(saved.getJSONObject(i).getString("title"));
        }
        // The saved JSON list must follow the same order as the rows on screen.
        assertEquals(names, savedNames);
    }

    @Test
    public void offlineTheSavedCopyShowsElseTheBottomPanel() {
        offline();
        prefs.edit().putString("applistmain", "[{\"title\":\"Saved App\",\"uri\":\"market://details?id=com.example.saved\"}]").commit();
        VideoListActivity activity = start();
        assertEquals(Arrays.asList("Saved App"), rowNames(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnTop).getVisibility());
        // A saved copy fills the drawer while offline, showing lnTop and hiding lnBottom.
        assertEquals(View.GONE, activity.findViewById(R.id.lnBottom).getVisibility());

        // An empty saved array and a missing value both hide lnTop and show lnBottom; putString
        // with null removes the key.
        for (String saved : new String[]{"[]", null}) {
            prefs.edit().putString("applistmain", saved).commit();
            activity = start();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.lnBottom).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.lnTop).getVisibility());
        }
    }

    @Test
    public void tappingARowOpensItsUrlAndARowWithoutOneDoesNothing() {
        offline();
        prefs.edit().putString("applistmain", "[{\"title\":\"Saved App\",\"uri\":\"market://details?id=com.example.saved\"},"
                + "{\"title\":\"No Url\"}]").commit();
        VideoListActivity activity = start();
        ListView list = activity.findViewById(R.id.listapps);
        // Drains the activities started during setup, so the next call returns only the intent
        // from the tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.saved", intent.getDataString());

        list.getChildAt(1).performClick();
        // A row without a uri starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anErrorStatusOrNoServerLeavesTheListEmpty() {
        // The stand-in answers 404 under any other path.
        WebService.baseUrl = server.baseUrl() + "missing/";
        VideoListActivity activity = start();
        // An error status shows an empty list but still shows lnTop.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listapps)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnTop).getVisibility());

        WebService.baseUrl = server.baseUrl();
        // With the server stopped the connection fails, which WebService reports as status -1.
        server.stop();
        activity = start();
        assertEquals(0, ((ListView) activity.findViewById(R.id.listapps)).getAdapter().getCount());
        // A failed fetch saves nothing, and no list was saved beforehand.
        assertNull(prefs.getString("applistmain", null));
    }
}
