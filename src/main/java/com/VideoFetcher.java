/*
 * Queries the media store for every external video and turns each row into a VideoItem. Only items
 * whose file path starts with a storage path that is enabled in preferences are kept. The list is
 * then sorted by name. getAllVideos reloads the stored path list before reading rows, because the
 * filter depends on it. The static comparators let callers re-sort the result by other properties.
 */
package com;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoFetcher {

    Context context;
    /**
     * The item being filled for the current row. A fresh object is assigned each row, so the
     * returned list never holds the same item twice.
     */
    VideoItem currentVideo;
    Gson jsonConverter = new Gson();
    /**
     * Starts empty. If the stored paths are empty and no list was loaded before, no video passes
     * the filter and getAllVideos returns an empty list.
     */
    ArrayList<String> sdcardPaths = new ArrayList();
    ArrayList<String> folderPaths = new ArrayList();
    /**
     * Captures the generic List of String type so Gson can decode the stored path array.
     */
    Type stringListType = new TypeToken<List<String>>() {
    }.getType();
    String[] videoProjection = {android.provider.MediaStore.Video.Media.BUCKET_ID,
            android.provider.MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            android.provider.MediaStore.Video.Media.DATA,
            android.provider.MediaStore.Video.Media.SIZE,
            android.provider.MediaStore.Video.Media.MIME_TYPE,
            android.provider.MediaStore.Video.Media.ARTIST,
            android.provider.MediaStore.Video.Media.TITLE,
            android.provider.MediaStore.Video.Media.DURATION,
            android.provider.MediaStore.Video.Media.DATE_TAKEN
    };
    private final String[] bucketProjection = {
            android.provider.MediaStore.Video.Media.BUCKET_ID,
            android.provider.MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            android.provider.MediaStore.Video.Media.DATA,
    };


    public VideoFetcher( Context context) {
        this.context = context;
    }

    /**
     * Longest first. For example, durations 30000 and 90000 give 90000 - 30000 = 60000, which is
     * positive, so the 30000 item sorts after.
     */
    public static Comparator<VideoItem> DURATION_COMPARATOR = new Comparator<VideoItem>() {

        public int compareItems(VideoItem item1, VideoItem item2) {
            return item2.duration - item1.duration;
        }

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return compareItems(item1, item2);
        }
    };

    /**
     * Largest file first. Parsing compares numerically, so "2048" comes before "512" even though
     * "512" is greater as text.
     */
    public static Comparator<VideoItem> SIZE_COMPARATOR = new Comparator<VideoItem>() {

        public int compareItems(VideoItem item1, VideoItem item2) {
            // size is held as a string and is parsed on every comparison, so a non-numeric size
            // throws NumberFormatException out of the sort. Byte counts may pass the int range.
            return Long.compare(Long.parseLong(item2.size), Long.parseLong(item1.size));
        }

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return compareItems(item1, item2);
        }
    };

    /**
     * A-to-Z by title, ignoring case. A null title on the left item throws NullPointerException
     * during the sort.
     */
    public static Comparator<VideoItem> NAME_COMPARATOR = new Comparator<VideoItem>() {

        public int compareItems(VideoItem item1, VideoItem item2) {
            return item1.title.compareToIgnoreCase(item2.title);
        }

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return compareItems(item1, item2);
        }
    };

    /**
     * Reverse alphabetical by MIME type, ignoring case, so "video/webm" sorts before "video/mp4".
     */
    public static Comparator<VideoItem> MIME_TYPE_COMPARATOR = new Comparator<VideoItem>() {

        public int compareItems(VideoItem item1, VideoItem item2) {
            return item2.mimeType.compareToIgnoreCase(item1.mimeType);
        }

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return compareItems(item1, item2);
        }
    };

    /**
     * Newest modification time first. It uses explicit comparisons because the difference of two
     * long values would not fit the int that compare returns.
     */
    public static Comparator<VideoItem> DATE_COMPARATOR = new Comparator<VideoItem>() {

        public int compareItems(VideoItem item1, VideoItem item2) {
            return (item1.dateModified > item2.dateModified) ? -1 : (item1.dateModified < item2.dateModified ) ? 1 : 0;
        }

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return compareItems(item1, item2);
        }
    };
    /**
     * A-to-Z by folder name, ignoring case. getAllVideos renames the bucket "0" to "Internal
     * Memory", so that label sorts under I.
     */
    public static Comparator<VideoItem> BUCKET_COMPARATOR = new Comparator<VideoItem>() {

        public int compareItems(VideoItem item1, VideoItem item2) {
            return item1.folderName.compareToIgnoreCase(item2.folderName);
        }

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return compareItems(item1, item2);
        }
    };

    /**
     * Largest pixel area first. For example, 1920x1080 (2073600) against 1280x720 (921600) gives a
     * positive result when the smaller item is first, so it moves after. A width or height of 0
     * gives area 0, which sorts last.
     */
    public static Comparator<VideoItem> RESOLUTION_COMPARATOR = new Comparator<VideoItem>() {

        public int compareItems(VideoItem item1, VideoItem item2) {
            Log.e("sortingresolution", String.valueOf(item2.width * item2.height - item1.width * item1.height));
            return  item2.width * item2.height - item1.width * item1.height ;
        }

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return compareItems(item1, item2);
        }
    };


    /**
     * Replaces sdcardPaths with the decoded JSON list. An empty preference leaves the current list
     * unchanged. Malformed JSON throws out of this method, and also out of getAllVideos, which
     * calls it outside its per-row try.
     */
    public void loadSdcardPaths() {
        if (!PrefsUtils.getPrefPaths(context).equals("")) {
            sdcardPaths = jsonConverter.fromJson(PrefsUtils.getPrefPaths(context), stringListType);
        }
    }

    /**
     * Builds the filtered list and returns it sorted by display name, ignoring case. Each call
     * reloads the stored paths and queries the media store again.
     */
    public ArrayList<VideoItem> getAllVideos() {
        ArrayList<VideoItem> allVideos = new ArrayList<VideoItem>();
        // Asks for every external video ordered by DISPLAY_NAME in SQL. The final sort re-orders
        // the list case-insensitively anyway.
        Cursor cursor=context.getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        android.provider.MediaStore.Video.Media.DATA,
                        android.provider.MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        android.provider.MediaStore.Video.Media.BUCKET_ID,
                        android.provider.MediaStore.Video.Media._ID,
                        android.provider.MediaStore.Video.Media.SIZE,
                        android.provider.MediaStore.Video.Media.DATE_TAKEN,
                        android.provider.MediaStore.Video.VideoColumns.RESOLUTION,
                        android.provider.MediaStore.Video.VideoColumns.HEIGHT,
                        android.provider.MediaStore.Video.VideoColumns.WIDTH,
                        android.provider.MediaStore.Video.VideoColumns.TITLE,
                        android.provider.MediaStore.Video.Media.DURATION,
                        android.provider.MediaStore.Video.Media.TITLE,
                        android.provider.MediaStore.Video.Media.MIME_TYPE,
                        android.provider.MediaStore.Video.Media.DISPLAY_NAME,
                },null, null,
                android.provider.MediaStore.Video.Media.DISPLAY_NAME + " ASC");
        new ArrayList();
        // The paths must be loaded before the loop, because the per-row filter reads them.
        loadSdcardPaths();
        // A null cursor or an empty result skips the loop and yields an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Any exception inside a row drops only that row; the loop moves on to the next.
                // Examples are a column missing from the cursor or a null bucket name.
                try {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Video.Media.TITLE));
                    int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    String folderid = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Video.Media.BUCKET_ID));
                    String name = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    String mimetype = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Video.Media.MIME_TYPE));
                    String displayname = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Video.Media.DISPLAY_NAME));
                    cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Video.Media._ID));
                    String size = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Video.Media.SIZE));
                    cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Video.Media.DATE_TAKEN));

                    // These values can be 0 when the media store has not recorded them. That gives
                    // the item area 0 for RESOLUTION_COMPARATOR.
                    int height = cursor.getInt(cursor.getColumnIndex( android.provider.MediaStore.Video.Media.HEIGHT));
                    int width = cursor.getInt(cursor.getColumnIndex( android.provider.MediaStore.Video.Media.WIDTH));

                    currentVideo = new VideoItem();
                    currentVideo.path = filePath;
                    currentVideo.title = displayname;
                    // The media store may not know the duration yet, so ask the player
                    if (duration == 0) {
                        android.media.MediaPlayer mp = null;
                        try {
                            // create returns null when the file cannot be opened. getDuration then
                            // throws, the catch swallows it, and duration stays 0.
                            mp = android.media.MediaPlayer.create(context, Uri.parse(filePath));
                            duration = mp.getDuration();
                            mp.release();
                        } catch (Exception e) {
                        }
                    }
                    currentVideo.duration = duration;
                    currentVideo.bucketId = folderid;
                    currentVideo.path = filePath;
                    currentVideo.size =size;
                    currentVideo.mimeType = mimetype;
                    currentVideo.height = height;
                    currentVideo.width = width;

                    // The folder directly at a storage root such as /storage/emulated/0 has the
                    // bucket name "0", so it gets a readable label instead.
                    if (name.equalsIgnoreCase("0")) {
                        name = "Internal Memory";
                    }
                    currentVideo.folderName = name;
                    // File.lastModified returns 0 for a missing or unreadable file, so its date
                    // would show the epoch.
                    File file = new File(filePath);
                    Date lastModified = new Date(file.lastModified());
                    // Produces day, short month and two-digit year for display. The month-first
                    // form below is only logged.
                    CharSequence fdate =
                            DateFormat.format("dd MMM yy",
                                    lastModified);
                    CharSequence fmonth =
                            DateFormat.format("MMM dd",
                                    lastModified);
                    Log.e("File last modified : ", fmonth.toString());
                    Log.d("TAG", "getAllVideo: pathname   "+filePath);
                    currentVideo.date = String.valueOf(fdate);
                    // The sort time comes from the file itself, not from DATE_TAKEN in the cursor.
                    currentVideo.dateModified = file.lastModified();
                    // Takes the text after the last dot. "clip.mp4" gives "mp4", while a name with
                    // no dot gives lastIndexOf -1 + 1 = 0, which is the whole name.
                    currentVideo.extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                    // Keep only videos under an enabled storage path
                    for (int i = 0; i < sdcardPaths.size(); i++) {
                        Log.d("TAG", "getAllVideo: sdcardpath  "+sdcardPaths.get(i));
                        // A path counts as enabled when its preference is "0" or was never
                        // written. The break adds a video only once, even if several stored paths
                        // match its prefix.
                        if (PrefsUtils.getStringPref3(context, sdcardPaths.get(i)).equalsIgnoreCase("0") && filePath.startsWith(sdcardPaths.get(i))) {
                            allVideos.add(currentVideo);
                            break;
                        }
                    }

                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
            Log.d(VideoListActivity.logTag, "getAllVideo: " + allVideos.size());
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }

        // Re-sorts by the display name stored in title, ignoring case, so upper and lower case
        // names interleave.
        Collections.sort(allVideos, NAME_COMPARATOR);

        return allVideos;
    }




}
