/*
 * Builds the app's stored list of video files by walking the chosen storage folders on a
 * background task. onReceive keeps the Context and starts ScanTask. ScanTask first calls
 * listMountPoints, which sets the static sdCardPath. It then loads or seeds the extension list and
 * the folder list from preferences. Next it runs scanDirectory on each folder marked included.
 * scanDirectory recurses through subfolders, matches file names against the extensions, and reads
 * duration, size and a thumbnail for each match. The collected VideoItem list is written back to
 * preferences as JSON, and the scan depends on the context and extensions fields being set before
 * scanDirectory runs.
 */
package com.lorvaria.hdvideoplayer.Extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.PrefsUtils;
import com.VideoItem;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;
import com.lorvaria.hdvideoplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Every video found holds a Base64 PNG thumbnail, so the JSON saved at the end grows with each
 * file.
 */
public class VideoData_Broadcast extends BroadcastReceiver {

    /**
     * Static, so a value found by one receiver instance stays for later ones in the same process;
     * it remains null until a matching mount line is parsed.
     */
    private static String sdCardPath = null;
    /**
     * Set in onReceive and read by scanDirectory and ScanTask for every preference lookup, so it
     * must be assigned before the task starts.
     */
    Context context;
    /**
     * Seeds the extension preference the first time. The leading "All" entry is stored with the
     * others, and scanDirectory reads the same key through getStringPref4 as the switch that
     * accepts every listed extension.
     */
    String[] defaultExtensions = new String[]{
            "All",
            "M1V", "MP2", "MPE", "MPG", "MPEG", "MP4", "M4V", "3GP", "3GPP", "3G2", "3GPP2",
            "MKV", "WEBM", "MTS", "TS", "TP", "WMV", "ASF", "ASX", "FLV", "F4V",
            "HLV", "MOV", "QT", "RM", "RMVB", "VOB", "DAT", "AVI", "OGV", "OGG",
            "VIV", "VIVO", "WTV", "AVS", "SWF", "YUV"

    };

    /**
     * Grows across all scanned folders and is passed to scanDirectory as scannedFiles, so files
     * found under an earlier folder are not added a second time.
     */
    ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
    Type videoListType = new TypeToken<List<VideoItem>>() {}.getType();
    Gson gson = new Gson();

    /**
     * Root folders to scan, replaced in doInBackground by the saved list or by the default built
     * from external storage and sdCardPath.
     */
    ArrayList<String> folderPaths = new ArrayList<String>();

    /**
     * Replaced in doInBackground before any scan; an empty list means no file can match.
     */
    ArrayList<String> extensions = new ArrayList<String>();
    Type stringListType = new TypeToken<List<String>>() {
    }.getType();

    /**
     * Parses the output of "mount" for writable removable volumes and remembers
     * the last one found as the SD card path under /storage.
     */
    public static HashSet<String> listMountPoints() {

        // Collects every space-separated token of each matching mount line, not only the paths;
        // the set is returned, while sdCardPath is the main effect.
        HashSet<String> systemMounts = new HashSet<String>();
        String mountString = "";

        try {
            Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // The output is read to its end before waiting for the exit, so a long output cannot
            // fill the pipe and stall the command. If the command fails, the exception is
            // swallowed, mountString stays empty, no lines match and sdCardPath keeps its previous
            // value.
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Each 1024-byte chunk is decoded as it arrives and appended, so a multi-byte
                // character split across two reads may decode wrongly.
                mountString = mountString + new String(buffer, 0, read);
            }
            is.close();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without output the split gives one empty line, which matches nothing below.
        String[] allMountLines = mountString.split("\n");
        for (String mountLine : allMountLines) {
            // A line is kept only if it names vold, a listed filesystem and rw,
            // case-insensitively, and does not mention asec, e.g. "/dev/block/vold/public:179,65
            // /mnt/media_rw/sdcard1 vfat rw,dirsync 0 0" passes.
            if (!mountLine.toLowerCase(Locale.US).contains("asec") && mountLine.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                String[] lineElements = mountLine.split(" ");
                for (String element : lineElements) {
                    // From the example line, "/dev/block/vold/public:179,65" is skipped for
                    // containing vold and "/mnt/media_rw/sdcard1" is taken. Its last segment gives
                    // "/storage/sdcard1", and a later matching path overwrites it.
                    if (element.startsWith("/") && !element.toLowerCase(Locale.US).contains("vold")) {
                        Log.e("sdcarddata", element);
                        String[] elemData = element.split("/");
                        String separator = "/";

                        String idStr = elemData[elemData.length - 1];
                        sdCardPath = separator + "storage" + separator + idStr;
                    }
                    // Sits outside the path check, so tokens such as "vfat" and the option string
                    // are added too.
                    systemMounts.add(element);
                }
            }
        }
        return systemMounts;
    }

    /**
     * Walks one folder recursively and returns only new items; the caller merges them into
     * scannedFiles. A file is kept only when its extension is enabled, a retriever can open it,
     * and duration, width and height all parse as integers.
     */
    public ArrayList<VideoItem> scanDirectory(File directory, ArrayList<VideoItem> scannedFiles) {

        ArrayList<VideoItem> foundFiles = new ArrayList<VideoItem>();

        // listFiles returns null for unreadable paths or non-directories, so such a folder yields
        // an empty list.
        File[] fileList = directory.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                // With SHOW_HIDDEN_FOLDER at "0", hidden entries (names starting with a dot) are
                // skipped, files and folders alike. Any value other than "0" or "1" skips every
                // entry.
                if (PrefsUtils.getStringPref2(context, "SHOW_HIDDEN_FOLDER").equals("0") && !file.isHidden()) {
                    if (file.isDirectory()) {
                        // Recursion passes the same scannedFiles down, so the duplicate check
                        // covers the whole walk from this root.
                        foundFiles.addAll(scanDirectory(file, scannedFiles));
                    } else {
                        // Each file is tested against every extension in turn; the work below runs
                        // inside this loop for the one that matches its name.
                        for (int i = 0; i < extensions.size(); i++) {

                            // When the "All" key is "1", every listed extension is accepted
                            // regardless of its own switch.
                            if (PrefsUtils.getStringPref4(context, "All").equalsIgnoreCase("1") && !file.isHidden()) {

                                // The name is compared case-sensitively against the lowercased
                                // extension, e.g. "clip.mp4" matches MP4 while "CLIP.MP4" does
                                // not.
                                if (file.getName().endsWith("." + extensions.get(i).toLowerCase())) {

                                    Log.e("file123All", file.getAbsolutePath());

                                    VideoItem videoItem = new VideoItem();
                                    videoItem.path = file.getAbsolutePath();
                                    videoItem.title = file.getName();
                                    videoItem.folderName = file.getParent();
                                    // folderPath is the grandparent directory, e.g.
                                    // "/storage/emulated" for "/storage/emulated/0/clip.mp4".
                                    videoItem.folderPath = new File(file.getParent()).getParent();
                                    videoItem.extension = extensions.get(i).toLowerCase();

                                    String[] pathParts = file.getAbsolutePath().split("/");
                                    // Replaces the full parent path set above with its last
                                    // segment, e.g. "/storage/emulated/0/clip.mp4" splits into
                                    // ["", "storage", "emulated", "0", "clip.mp4"] and gives "0".
                                    videoItem.folderName = pathParts[pathParts.length - 2];

                                    // The root of primary storage shows as "0", so it is renamed
                                    // for display.
                                    if (videoItem.folderName.equalsIgnoreCase("0")) {
                                        videoItem.folderName = "Internal Memory";
                                    }


                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(file.getAbsolutePath());
                                    } catch (RuntimeException e) {
                                        // An unreadable or corrupt file is skipped, and its reader released.
                                        try { retriever.release(); } catch (IOException e1) { }
                                        // continue moves on to the next extension of the inner
                                        // loop, not the next file, so this file adds nothing for
                                        // this extension.
                                        continue;
                                    }
                                    String time = retriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                                    String height = retriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    String width = retriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);


                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);


                                    // A negative time lets the retriever choose a representative
                                    // frame; when none can be decoded, the bundled blank image
                                    // stands in.
                                    if ((retriever.getFrameAtTime(-1)) != null) {

                                        Bitmap bitmap = retriever.getFrameAtTime(-1);

                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality argument 10 has no
                                        // effect on the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                                        videoItem.thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                    } else {

                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blankscreen);
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                                        videoItem.thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                    }

                                    // Released once the metadata and frame are read, since each
                                    // retriever holds native resources.
                                    try { retriever.release(); } catch (IOException e) { }

                                    // Stored as the byte count in decimal text, e.g. "1048576" for
                                    // a 1 MiB file.
                                    videoItem.size = String.valueOf(file.length());

                                    File fileinfo = new File(file.getAbsolutePath());

                                    Date date = new Date(fileinfo.lastModified());
                                    // Gives a short month name and two-digit day in the device
                                    // locale, while dateModified keeps the raw milliseconds for
                                    // sorting.
                                    videoItem.date = android.text.format.DateFormat.format("MMM dd", new Date(fileinfo.lastModified())).toString();
                                    videoItem.dateModified = fileinfo.lastModified();

                                    // No duration usually means the retriever did not treat the
                                    // file as playable media, so the item is dropped.
                                    if (time != null) {

                                        try {
                                            videoItem.duration = Integer.parseInt(time);
                                            // An audio-only file has no width or height;
                                            // parseInt(null) throws, the catch below swallows it,
                                            // and the item is not added.
                                            videoItem.width = Integer.parseInt(width);
                                            videoItem.height = Integer.parseInt(height);

                                            // Duplicate detection relies on VideoItem's equality,
                                            // so it only spots repeats if that class compares
                                            // fields such as path.
                                            if (!scannedFiles.contains(videoItem)) {
                                                foundFiles.add(videoItem);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } else {

                                // Without the "All" switch, each extension needs its own
                                // getStringPref4 flag set to "1".
                                if (!file.isHidden() && file.getName().endsWith("." + extensions.get(i).toLowerCase())) {

                                    if (PrefsUtils.getStringPref4(context, extensions.get(i)).equalsIgnoreCase("1")) {

                                        VideoItem videoItem = new VideoItem();
                                        videoItem.path = file.getAbsolutePath();
                                        videoItem.title = file.getName();
                                        videoItem.folderName = file.getParent();
                                        videoItem.folderPath = new File(file.getParent()).getParent();
                                        videoItem.extension = extensions.get(i).toLowerCase();

                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        try {
                                            retriever.setDataSource(file.getAbsolutePath());
                                        } catch (RuntimeException e) {
                                            // An unreadable or corrupt file is skipped, and its reader released.
                                            try { retriever.release(); } catch (IOException e1) { }
                                            continue;
                                        }
                                        String time = retriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                                        String height = retriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                        String width = retriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                                        // The same folder-name rule as above applies, e.g.
                                        // "/storage/emulated/0/a.mkv" becomes "Internal Memory".
                                        String[] pathParts = file.getAbsolutePath().split("/");
                                        videoItem.folderName = pathParts[pathParts.length - 2];

                                        if (videoItem.folderName.equalsIgnoreCase("0")) {
                                            videoItem.folderName = "Internal Memory";
                                        }

                                        videoItem.size = String.valueOf(file.length());

                                        File fileinfo = new File(file.getAbsolutePath());

                                        Date date = new Date(fileinfo.lastModified());
                                        videoItem.date = android.text.format.DateFormat.format("MMM dd", new Date(fileinfo.lastModified())).toString();
                                        videoItem.dateModified = fileinfo.lastModified();

                                        if ((retriever.getFrameAtTime(-1)) != null) {

                                            Bitmap bitmap = retriever.getFrameAtTime(-1);

                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                                            videoItem.thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                        } else {

                                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blankscreen);
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                                            videoItem.thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                        }

                                        try { retriever.release(); } catch (IOException e) { }

                                        // Same acceptance rule as the "All" branch: duration,
                                        // width and height must all parse.
                                        if (time != null) {

                                            try {
                                                videoItem.duration = Integer.parseInt(time);
                                                videoItem.width = Integer.parseInt(width);
                                                videoItem.height = Integer.parseInt(height);

                                                if (!scannedFiles.contains(videoItem)) {
                                                    foundFiles.add(videoItem);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }

                } else if (PrefsUtils.getStringPref2(context, "SHOW_HIDDEN_FOLDER").equals("1")) {

                    // Reached only when SHOW_HIDDEN_FOLDER is "1"; hidden folders are entered and
                    // hidden files are matched like any others.
                    if (file.isDirectory()) {

                        foundFiles.addAll(scanDirectory(file, scannedFiles));
                    } else {

                        for (int i = 0; i < extensions.size(); i++) {

                            // Unlike the non-hidden branch, no isHidden test is made here, so
                            // dot-files are accepted too.
                            if (PrefsUtils.getStringPref4(context, "All").equalsIgnoreCase("1")) {

                                if (file.getName().endsWith("." + extensions.get(i).toLowerCase())) {

                                    VideoItem videoItem = new VideoItem();
                                    videoItem.path = file.getAbsolutePath();
                                    videoItem.title = file.getName();
                                    videoItem.folderName = file.getParent();
                                    videoItem.folderPath = new File(file.getParent()).getParent();
                                    videoItem.extension = extensions.get(i).toLowerCase();

                                    String[] pathParts = file.getAbsolutePath().split("/");

                                    // Hidden folders are shown without their leading dots
                                    if (pathParts[pathParts.length - 2].startsWith(".")) {

                                        String folderName = pathParts[pathParts.length - 2];
                                        // replace removes every dot, not just the first, e.g.
                                        // ".my.clips" becomes "myclips".
                                        String cleanFolderName = folderName.replace(".", "");
                                        videoItem.folderName = cleanFolderName;

                                    } else {
                                        videoItem.folderName = pathParts[pathParts.length - 2];
                                    }

                                    if (videoItem.folderName.equalsIgnoreCase("0")) {
                                        videoItem.folderName = "Internal Memory";
                                    }

                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(file.getAbsolutePath());
                                    } catch (RuntimeException e) {
                                        // An unreadable or corrupt file is skipped, and its reader released.
                                        try { retriever.release(); } catch (IOException e1) { }
                                        continue;
                                    }

                                    String time = retriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                                    String height = retriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    String width = retriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);


                                    if ((retriever.getFrameAtTime(-1)) != null) {

                                        Bitmap bitmap = retriever.getFrameAtTime(-1);

                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                                        videoItem.thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                    } else {

                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blankscreen);
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                                        videoItem.thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                    }

                                    try { retriever.release(); } catch (IOException e) { }

                                    videoItem.size = String.valueOf(file.length());

                                    File fileinfo = new File(file.getAbsolutePath());

                                    Date date = new Date(fileinfo.lastModified());
                                    videoItem.date = android.text.format.DateFormat.format("MMM dd", new Date(fileinfo.lastModified())).toString();
                                    videoItem.dateModified = fileinfo.lastModified();

                                    if (time != null) {
                                        try {
                                            videoItem.duration = Integer.parseInt(time);
                                            videoItem.width = Integer.parseInt(width);
                                            videoItem.height = Integer.parseInt(height);

                                            if (!scannedFiles.contains(videoItem)) {
                                                foundFiles.add(videoItem);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } else {

                                // Here the retriever is opened before the folder name and size are
                                // set, but a skipped file is dropped either way.
                                if (file.getName().endsWith("." + extensions.get(i).toLowerCase())) {
                                    if (PrefsUtils.getStringPref4(context, extensions.get(i)).equalsIgnoreCase("1")) {

                                        VideoItem videoItem = new VideoItem();
                                        videoItem.path = file.getAbsolutePath();
                                        videoItem.title = file.getName();
                                        videoItem.folderName = file.getParent();
                                        videoItem.folderPath = new File(file.getParent()).getParent();
                                        videoItem.extension = extensions.get(i).toLowerCase();


                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        try {
                                            retriever.setDataSource(file.getAbsolutePath());
                                        } catch (RuntimeException e) {
                                            // An unreadable or corrupt file is skipped, and its reader released.
                                            try { retriever.release(); } catch (IOException e1) { }
                                            continue;
                                        }

                                        String[] pathParts = file.getAbsolutePath().split("/");

                                        // Hidden parent folders get the same dot removal as in the
                                        // "All" branch above.
                                        if (pathParts[pathParts.length - 2].startsWith(".")) {

                                            String folderName = pathParts[pathParts.length - 2];
                                            String cleanFolderName = folderName.replace(".", "");
                                            videoItem.folderName = cleanFolderName;

                                        } else {
                                            videoItem.folderName = pathParts[pathParts.length - 2];
                                        }


                                        if (videoItem.folderName.equalsIgnoreCase("0")) {
                                            videoItem.folderName = "Internal Memory";
                                        }

                                        String time = retriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                                        String height = retriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                        String width = retriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                                        videoItem.size = String.valueOf(file.length());

                                        File fileinfo = new File(file.getAbsolutePath());

                                        Date date = new Date(fileinfo.lastModified());
                                        videoItem.date = android.text.format.DateFormat.format("MMM dd", new Date(fileinfo.lastModified())).toString();
                                        videoItem.dateModified = fileinfo.lastModified();


                                        if ((retriever.getFrameAtTime(-1)) != null) {

                                            Bitmap bitmap = retriever.getFrameAtTime(-1);

                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                                            videoItem.thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                        } else {

                                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blankscreen);
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
                                            videoItem.thumbnail = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                                        }

                                        try { retriever.release(); } catch (IOException e) { }

                                        if (time != null) {

                                            try {
                                                videoItem.duration = Integer.parseInt(time);
                                                videoItem.width = Integer.parseInt(width);
                                                videoItem.height = Integer.parseInt(height);

                                                if (!scannedFiles.contains(videoItem)) {
                                                    foundFiles.add(videoItem);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Holds only items from this call and its recursion that were not already in scannedFiles.
        return foundFiles;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be set before the task starts, because doInBackground and scanDirectory read
        // preferences through this field.
        this.context = context;
        Log.d(VideoListActivity.logTag, "onReceive: receiver");
        // The scan runs off the main thread, since walking storage and decoding frames would block
        // onReceive.
        new ScanTask().execute();
    }

    /**
     * Inner class, so it reads and replaces the receiver's extensions, folderPaths and videoList
     * fields directly.
     */
    public class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Called so that sdCardPath is set before the default folder list below reads it; the
            // returned set itself goes unused here.
            HashSet<String> availableMounts = listMountPoints();

            // An empty stored value means first run: the defaults are saved as a JSON array;
            // otherwise the saved array is parsed with stringListType.
            if ((PrefsUtils.getExtensionPref(context)).equals("")) {

                extensions = new ArrayList<String>();
                for (String extension : defaultExtensions) {
                    extensions.add(extension);
                }
                PrefsUtils.setExtensionPref(context, gson.toJson(extensions));
            } else {
                extensions = gson.fromJson(PrefsUtils.getExtensionPref(context), stringListType);
            }

            // An empty saved path list is seeded with primary external storage at index 0 and,
            // when found, sdCardPath at index 1.
            if ((PrefsUtils.getPrefPaths(context).equals(""))) {

                folderPaths = new ArrayList<String>();
                folderPaths.add(0, Environment.getExternalStorageDirectory().getAbsolutePath().toString());

                if (sdCardPath != null) {
                    folderPaths.add(1, sdCardPath);
                }

                if (sdCardPath != null) {
                    // The value "0" marks a folder as included, matching the check in the scan
                    // loop below.
                    PrefsUtils.putStringPref3(context, sdCardPath, "0");
                }
                PrefsUtils.putStringPref3(context, Environment.getExternalStorageDirectory().toString(), "0");
                PrefsUtils.setPrefPaths(context, gson.toJson(folderPaths));
            } else {
                // A saved list overrides the defaults, so a card found later is only scanned if it
                // was added to the list by other code.
                folderPaths = gson.fromJson(PrefsUtils.getPrefPaths(context), stringListType);
            }

            for (int i = 0; i < folderPaths.size(); i++) {
                String folderPath = folderPaths.get(i);
                // Only folders whose flag reads "0" are scanned; others stay in the list but are
                // skipped.
                boolean included = PrefsUtils.getStringPref3(context, folderPath).equalsIgnoreCase("0");

                if (included) {
                    // videoList serves as both scannedFiles and target, so items already found
                    // under earlier roots are filtered out of later ones.
                    videoList.addAll(scanDirectory(new File(folderPaths.get(i)), videoList));
                }
            }

            // The full result replaces the stored list in one write, including the Base64
            // thumbnails.
            PrefsUtils.setAllVideoPref(context, gson.toJson(videoList));

            return null;

        }
    }
}
