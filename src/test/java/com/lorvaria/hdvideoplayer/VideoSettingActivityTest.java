/*
 * Exercises the settings screen as it is reached from the list screen. settings() clicks the
 * Settings menu item, takes the recorded start-for-result intent with request code 100 and builds
 * VideoSettingActivity from it; back() presses back and passes the result to the list through
 * receiveResult. The result's boolean extra "a" is true after a change and false otherwise, and
 * tests see the list's reload through the static VideoListActivity.fileAdapter and the no-videos
 * view. The folder, resume and ad cases drive dialogs and the DirectoryChooser fragment by
 * clicking laid-out rows. The last test builds ListDialog on its own to check its choice modes.
 */
package com.lorvaria.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ButtonType;
import com.DirectoryChooser;
import com.google.gson.Gson;
import com.ListDialog;
import com.PrefsUtils;
import com.VideoItem;
import com.facebook.ads.AdSettings;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;
import com.lorvaria.hdvideoplayer.Activities.VideoSettingActivity;
import com.lorvaria.hdvideoplayer.standin.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The settings screen as a user reaches it: Settings in the list screen's menu, result back to it. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingActivityTest {
    /**
     * Set by startList(); settings() and back() both use it, so startList() must run first.
     */
    VideoListActivity list;
    /**
     * Intent of the latest settings launch, kept so that back() can pair the result with it in
     * receiveResult.
     */
    Intent settingsIntent;
    final File storage = Environment.getExternalStorageDirectory();
    final String root = storage.getAbsolutePath();

    /**
     * Creates an empty file and registers duration 5000, width 640 and height 360 for its path in
     * the shadow retriever.
     */
    File video(String relative) throws IOException {
        File f = new File(storage, relative);
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        DataSource ds = DataSource.toDataSource(f.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return f;
    }

    /**
     * Same start-up as in the rescan test: permissions, inline AsyncTask, MediaStoreStandIn, then
     * one second of main-looper time.
     */
    void startList() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaStoreStandIn.install(storage);
        list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /** Settings from the list screen's menu. */
    VideoSettingActivity settings() {
        // The menu click only records the launch in the shadow activity; the recorded intent is
        // then used to build the real settings activity.
        shadowOf(list).clickMenuItem(R.id.settings);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        settingsIntent = started.intent;
        VideoSettingActivity s = Robolectric.buildActivity(VideoSettingActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    VideoSettingActivity openSettings() {
        startList();
        return settings();
    }

    /** Back on the settings screen; its result goes to the list screen, whose reload runs. */
    Intent back(VideoSettingActivity s) {
        // onBackPressed must finish the screen with RESULT_OK. The result is then delivered to the
        // list, and the two idles let its reload and any delayed posts of up to 1 s finish before
        // listed() is read.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        Intent result = shadowOf(s).getResultIntent();
        shadowOf(list).receiveResult(settingsIntent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return result;
    }

    /**
     * Titles in adapter order, read from the static fileAdapter, so they reflect the list screen's
     * latest load.
     */
    static List<String> listed() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < VideoListActivity.fileAdapter.getCount(); i++) {
            titles.add(((VideoItem) VideoListActivity.fileAdapter.getItem(i)).title);
        }
        return titles;
    }

    boolean noVideosShown() {
        return list.findViewById(R.id.ddNoVideos).getVisibility() == View.VISIBLE;
    }

    /**
     * The getStringPref2 store holds SHOW_HIDDEN_FOLDER, last_played and SHOW_RESUME in these
     * tests.
     */
    static String pref(String key) {
        return PrefsUtils.getStringPref2(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * The getStringPref3 store, keyed by folder path: "1" after hide, and "0" after show or add.
     */
    static String hidden(String path) {
        return PrefsUtils.getStringPref3(RuntimeEnvironment.getApplication(), path);
    }

    /**
     * JSON array of the saved folder paths.
     */
    static String saved() {
        return PrefsUtils.getPrefPaths(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks the folder row and returns the newest AlertDialog, which is the folder dialog that
     * just opened.
     */
    static AlertDialog folderDialog(VideoSettingActivity s) {
        s.findViewById(R.id.folder_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Lays the dialog's list out at 800 by 1600 so that child i exists. i counts laid-out
     * children, which matches the adapter position while the list is unscrolled.
     */
    static View row(Dialog d, int listId, int i) {
        ListView l = d.findViewById(listId);
        l.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 800, 1600);
        return l.getChildAt(i);
    }

    static TextView path(AlertDialog d, int i) {
        return row(d, R.id.dialog_list, i).findViewById(R.id.path);
    }

    /**
     * Idles first so pending fragment transactions commit. It returns the added DirectoryChooser,
     * or null once that fragment has been removed.
     */
    static DirectoryChooser chooser(VideoSettingActivity s) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : s.getSupportFragmentManager().getFragments()) {
            if (f instanceof DirectoryChooser && f.isAdded()) return (DirectoryChooser) f;
        }
        return null;
    }

    static void tap(View chooserView, int id) {
        chooserView.findViewById(id).performClick();
    }

    @Test
    public void upArrowReturnsOkWithoutChange() throws IOException {
        VideoSettingActivity s = openSettings();
        assertEquals("Settings", s.getSupportActionBar().getTitle());
        Toolbar toolbar = s.findViewById(R.id.setting_toolbar);
        // late.mp4 is created after the list has loaded; because the result reports no change, the
        // list does not reload and late.mp4 never appears.
        video("Movies/late.mp4");
        // The toolbar's ImageButton child is its navigation button; clicking it finishes the
        // screen with RESULT_OK and "a" false.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertFalse(shadowOf(s).getResultIntent().getBooleanExtra("a", true));
        shadowOf(list).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noVideosShown()); // no reload without a change
    }

    @Test
    public void lastPlayedCheckboxAndRowFlipThePref() {
        VideoSettingActivity s = openSettings();
        // Counts onChanged calls on the list's adapter; the checkbox click and the row click each
        // add one, for 2 in all.
        final int[] refreshed = {0};
        VideoListActivity.fileAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        // last_played starts on; the checkbox and the whole row each flip it.
        CheckBox check = s.findViewById(R.id.last_check);
        assertTrue(check.isChecked());
        check.performClick();
        assertEquals("0", pref("last_played"));
        assertFalse(check.isChecked());
        s.findViewById(R.id.last_play).performClick();
        assertEquals("1", pref("last_played"));
        assertTrue(check.isChecked());
        assertEquals(2, refreshed[0]);
    }

    @Test
    public void showingHiddenFoldersReloadsWithHiddenVideos() throws IOException {
        // The dot-file is left out while SHOW_HIDDEN_FOLDER is "0". After the toggles leave it on,
        // back reloads the list and the file is listed as "secret.mp4", without its leading dot.
        video("Movies/clip.mp4");
        video("Movies/.secret.mp4");
        PrefsUtils.putStringPref2(RuntimeEnvironment.getApplication(), "SHOW_HIDDEN_FOLDER", "0");
        VideoSettingActivity s = openSettings();
        assertEquals(Arrays.asList("clip.mp4"), listed());
        CheckBox check = s.findViewById(R.id.show_hidden_exte12);
        // The checkbox click turns the setting on, then each row click flips it: on, off, on.
        check.performClick();
        assertEquals("1", pref("SHOW_HIDDEN_FOLDER"));
        s.findViewById(R.id.show_hiden_layout).performClick();
        assertEquals("0", pref("SHOW_HIDDEN_FOLDER"));
        assertFalse(check.isChecked());
        s.findViewById(R.id.show_hiden_layout).performClick();
        assertTrue(check.isChecked());
        assertTrue(back(s).getBooleanExtra("a", false));
        assertTrue(listed().toString(), listed().contains("secret.mp4"));
    }

    @Test
    public void hidingAPathEmptiesTheListAndShowBringsItBack() throws IOException {
        video("Movies/clip.mp4");
        startList();
        VideoSettingActivity s = settings();
        AlertDialog d = folderDialog(s);
        assertEquals(root, path(d, 0).getText().toString());
        // Clicking a row selects it, and the hide button's label follows the selected path's
        // state: "hide" now, "show" once the path is hidden.
        row(d, R.id.dialog_list, 0).performClick();
        Button hide = d.findViewById(R.id.dialog_hide);
        assertEquals("hide", hide.getText().toString());
        hide.performClick();
        assertEquals("1", hidden(root));
        assertEquals("", PrefsUtils.getAllVideoPref(s));
        assertFalse(d.isShowing());
        assertTrue(back(s).getBooleanExtra("a", false));
        assertTrue(noVideosShown());

        s = settings();
        d = folderDialog(s);
        // On reopening, the hidden root is drawn struck through.
        assertTrue((path(d, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        row(d, R.id.dialog_list, 0).performClick();
        hide = d.findViewById(R.id.dialog_hide);
        assertEquals("show", hide.getText().toString());
        hide.performClick();
        assertEquals("0", hidden(root));
        assertTrue(back(s).getBooleanExtra("a", false));
        assertEquals(Arrays.asList("clip.mp4"), listed());
    }

    @Test
    public void removingAPathDropsItByValueAndItsVideos() throws IOException {
        // Saved paths are the root and root/Movies. top.mp4 sits directly in the root, so only
        // clip.mp4 is left after the root is removed.
        video("top.mp4");
        video("Movies/clip.mp4");
        PrefsUtils.setPrefPaths(RuntimeEnvironment.getApplication(),
                new Gson().toJson(Arrays.asList(root, root + "/Movies")));
        VideoSettingActivity s = openSettings();
        assertEquals(2, listed().size());
        AlertDialog d = folderDialog(s);
        View first = row(d, R.id.dialog_list, 0);
        ((CheckBox) first.findViewById(R.id.dialog_check)).performClick();
        // Scrolling hands the checked row's view to the other path and back; the selection stays.
        ListView paths = d.findViewById(R.id.dialog_list);
        // getView is called with the checked row's view as convertView: binding it to position 1
        // clears the check and binding it back to 0 restores it, so the selection follows the
        // position, not the view.
        assertFalse(((CheckBox) paths.getAdapter().getView(1, first, paths).findViewById(R.id.dialog_check)).isChecked());
        assertTrue(((CheckBox) paths.getAdapter().getView(0, first, paths).findViewById(R.id.dialog_check)).isChecked());
        d.findViewById(R.id.dialog_remove).performClick();
        // Removal goes by path value: only root/Movies remains, and the stored library is cleared
        // to "" until the list reloads.
        assertEquals(new Gson().toJson(Arrays.asList(root + "/Movies")), saved());
        assertEquals("", PrefsUtils.getAllVideoPref(s));
        assertTrue(back(s).getBooleanExtra("a", false));
        assertEquals(Arrays.asList("clip.mp4"), listed());
    }

    @Test
    public void changeFlagRules() {
        VideoSettingActivity s = openSettings();
        s.findViewById(R.id.show_hiden_layout).performClick(); // turning it off is no change
        assertEquals("0", pref("SHOW_HIDDEN_FOLDER"));
        AlertDialog d = folderDialog(s);
        // Selecting a row and then unselecting it with its checkbox leaves nothing to remove, so
        // the saved paths stay as they were.
        String before = saved();
        View r = row(d, R.id.dialog_list, 0);
        r.performClick();
        ((CheckBox) r.findViewById(R.id.dialog_check)).performClick(); // selected, then unselected
        d.findViewById(R.id.dialog_remove).performClick();
        assertEquals(before, saved());
        // A fresh folder dialog, in which nothing has been selected before hide is clicked.
        d = folderDialog(s);
        d.findViewById(R.id.dialog_hide).performClick(); // nothing selected
        assertEquals("0", hidden(root));
        assertFalse(back(s).getBooleanExtra("a", true));
    }

    @Test
    public void addingAFolderThroughTheChooser() throws IOException {
        // Movies/Trips is created so that the chooser has a subfolder to list after it enters
        // Movies.
        new File(storage, "Movies/Trips").mkdirs();
        VideoSettingActivity s = openSettings();
        AlertDialog d = folderDialog(s);
        d.findViewById(R.id.dialog_add).performClick();
        View v = chooser(s).getView();
        TextView at = v.findViewById(R.id.ddChooserPath);
        ListView folders = v.findViewById(R.id.ddChooserList);
        assertEquals(root, at.getText().toString());
        shadowOf(folders).performItemClick(folders.getAdapter().getCount() - 1); // "Movies"
        assertEquals(root + "/Movies", at.getText().toString());
        // Inside Movies, Trips is the first folder in the chooser's adapter.
        assertEquals("Trips", folders.getAdapter().getItem(0));
        tap(v, R.id.ddChooserUp);
        assertEquals(root, at.getText().toString());
        // New folder creates VideoPlayer under the chooser's current path, which is the root after
        // going up.
        tap(v, R.id.ddChooserNewFolder);
        assertTrue(new File(storage, "VideoPlayer").isDirectory());
        shadowOf(folders).clickFirstItemContainingText("VideoPlayer");
        // Confirm removes the chooser, appends the folder to the saved-path JSON with hidden flag
        // "0", and the open dialog shows it as the second row.
        tap(v, R.id.ddChooserConfirm);
        assertNull(chooser(s));
        assertTrue(saved(), saved().endsWith(",\"" + root + "/VideoPlayer\"]"));
        assertEquals("0", hidden(root + "/VideoPlayer"));
        assertEquals(root + "/VideoPlayer", path(d, 1).getText().toString());

        d.findViewById(R.id.dialog_add).performClick();
        String before = saved();
        // Cancel removes the chooser without touching the saved paths.
        tap(chooser(s).getView(), R.id.ddChooserCancel);
        assertNull(chooser(s));
        assertEquals(before, saved());

        // The added folder counts as a change: back reloads the list with its videos.
        video("VideoPlayer/trip.mp4");
        assertTrue(back(s).getBooleanExtra("a", false));
        assertTrue(listed().toString(), listed().contains("trip.mp4"));
    }

    @Test
    public void resumeChoiceIsStored() {
        VideoSettingActivity s = openSettings();
        s.findViewById(R.id.resume_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListDialog d = (ListDialog) ShadowDialog.getLatestDialog();
        assertEquals("Resume", ((TextView) d.findViewById(R.id.ddDialogTitle)).getText().toString());
        assertTrue(((CompoundButton) row(d, R.id.ddDialogList, 1).findViewById(R.id.control)).isChecked());
        assertEquals(View.GONE, d.getButton(ButtonType.POSITIVE).getVisibility());
        shadowOf((ListView) d.findViewById(R.id.ddDialogList)).performItemClick(0);
        assertEquals("0", pref("SHOW_RESUME"));
        assertFalse(d.isShowing());
    }

    @Test
    public void evenOpeningsCallTheAdsAndNoFillDoesNotBlock() {
        startList();
        VideoSettingActivity.launchCount = 1;
        AdSettings.setTestFill(true);
        // The finally block turns test fill off even if the assertion fails, so the next opening
        // runs without it.
        try {
            settings();
            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the placeholder ad
        } finally {
            AdSettings.setTestFill(false);
        }
        // Clears the recorded latest dialog so the null check below sees only dialogs from the
        // second opening.
        ShadowDialog.reset();
        VideoSettingActivity.launchCount = 1;
        VideoSettingActivity s = settings();
        assertNull(ShadowDialog.getLatestDialog());
        s.findViewById(R.id.last_play).performClick();
        assertEquals("0", pref("last_played"));
    }

    static boolean checked(Dialog d, int i) {
        return ((CompoundButton) row(d, R.id.ddDialogList, i).findViewById(R.id.control)).isChecked();
    }

    @Test
    public void listDialogChoicesAndButtons() {
        // Built directly, without the list screen, as a host activity for the dialogs.
        Activity a = Robolectric.buildActivity(VideoSettingActivity.class).setup().get();
        final List<String> got = new ArrayList<>();
        // Rows 0 and 2 start checked, and index 100 matches no row. Clicking 1 and then 0 leaves
        // rows 1 and 2 checked, and the callback runs only on the positive button, with [1, 2] and
        // their texts.
        ListDialog multi = new ListDialog.Builder(a).setItems(R.array.fields)
                .setMultiChoice(new Integer[]{0, 2, 100}, (dialog, which, text) ->
                        got.add(Arrays.toString(which) + Arrays.toString(text)))
                .setPositiveText("Ok").setNegativeText("Cancel")
                .setPositiveCallback((dialog, type) -> got.add(type.name()))
                .show();
        assertTrue(checked(multi, 2));
        ListView rows = multi.findViewById(R.id.ddDialogList);
        shadowOf(rows).performItemClick(1);
        shadowOf(rows).performItemClick(0);
        assertTrue(got.isEmpty());
        assertTrue(checked(multi, 1));
        assertFalse(checked(multi, 0));
        assertTrue(multi.isShowing());
        multi.getButton(ButtonType.POSITIVE).performClick();
        assertEquals(Arrays.asList("[1, 2][Length, File extension]", "POSITIVE"), got);
        assertFalse(multi.isShowing());

        // Single choice starts at row 3. The listener returns false for row 5, so that click
        // leaves 3 checked, while row 1 is accepted and moves the check. The negative button
        // dismisses the dialog without the positive callback, so got keeps its two entries.
        ListDialog single = new ListDialog.Builder(a).setItems(R.array.sort_by)
                .setSingleChoice(3, (dialog, view, which, text) -> which != 5)
                .setPositiveText("Ok").setNegativeText("Cancel")
                .setPositiveCallback((dialog, type) -> got.add(type.name()))
                .show();
        rows = single.findViewById(R.id.ddDialogList);
        shadowOf(rows).performItemClick(5); // refused by the listener
        assertTrue(checked(single, 3));
        shadowOf(rows).performItemClick(1);
        assertTrue(checked(single, 1));
        assertFalse(checked(single, 3));
        assertTrue(single.isShowing());
        single.getButton(ButtonType.NEGATIVE).performClick();
        assertFalse(single.isShowing());
        assertEquals(2, got.size());
    }
}
