/*
 * The start: it plays the host's part for the app under Robolectric and no more. It starts the
 * apps-list stand-in and points WebService at it, makes the storage root the given folder
 * (-Dstart.folder, default the samples in stubs/media) with the media-store stand-in indexing it,
 * grants the storage and phone permissions as a user tapping Allow would, starts the launcher
 * activity, lets its tasks finish, prints the folder rows, the file rows and the drawer rows as the
 * screen shows them, and writes a picture of the list screen under target/.
 * Run: mvn -B -ntp test -Dtest=AppStart [-Dstart.folder=/some/videos]
 */
package com.lorvaria.hdvideoplayer.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.WebService;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;
import com.lorvaria.hdvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("start.folder", "stubs/media")).getAbsoluteFile();
        AppsServerStandIn server = AppsServerStandIn.start();
        WebService.baseUrl = server.baseUrl();
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        MediaStoreStandIn.install(folder);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().visible().get();
        settle();
        System.out.println("Videos in " + folder);
        System.out.println("Folders:");
        print((ListView) activity.findViewById(R.id.ddVideoList));
        View screen = activity.getWindow().getDecorView();
        String picture = picture(screen, "target/start-list-screen.png");

        shadowOf(activity).clickMenuItem(R.id.files);
        settle();
        System.out.println("Files:");
        print((ListView) activity.findViewById(R.id.ddFolderVideoList));

        activity.findViewById(R.id.ddMore).performClick();
        settle();
        System.out.println("Drawer:");
        print((ListView) activity.findViewById(R.id.listapps));
        System.out.println("Picture of the list screen: " + picture);
        server.stop();
    }

    /**
     * Runs what the main thread has queued, the delayed tasks included, and gives the drawer's
     * network fetch time to answer.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * One line per row: the texts of its shown TextViews, in layout order.
     */
    private static void print(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getAdapter().getView(i, null, list), texts);
            System.out.println("  " + String.join(" | ", texts));
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String picture(View root, String path) throws Exception {
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
