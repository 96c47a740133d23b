/*
 * Shows the device's videos either as one flat list or grouped into folders, and lets the user
 * open, search, sort, multi-select, share, delete and inspect them. Once storage and phone-state
 * permissions are granted, LoadMediaTask queries the videos through VideoFetcher off the main
 * thread, sorts them, groups them by folder name, saves them as JSON in preferences and hands the
 * lists to the adapters. A second pass, RefreshMediaTask, rereads that JSON and adds hidden files
 * found under the enabled storage roots. The handlers share the fields videos, folders, allVideos,
 * inFolder and currentGroupIndex, the static adapters, the 'view' preference (1 folder list, 2
 * flat list, 3 inside one folder) and the AdManager.isSearchActive flag, and branch on them to
 * decide which list a selected position indexes.
 */
package com.lorvaria.hdvideoplayer.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.VideoFileAdapter;
import com.FolderAdapter;
import com.SearchAdapter;
import com.ButtonType;
import com.ListDialog;
import com.AdManager;
import com.PrefsUtils;
import com.VideoFetcher;
import com.VideoItem;
import com.VideoFolder;
import com.BaseActivity;
import com.lorvaria.hdvideoplayer.MediaCache.ClearableAutoCompleteTextView;
import com.lorvaria.hdvideoplayer.R;
import com.lorvaria.hdvideoplayer.SplashData.DataGetFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class VideoListActivity extends BaseActivity {


    /**
     * Extensions saved as the video extension list the first time loadStorageSettings finds none
     * in preferences; after that the saved list is used instead. scanHiddenVideos matches a file
     * name against a dot plus each entry in lower case, so "mp4" matches "clip.mp4" but not
     * "clip.MP4".
     */
    String[] defaultExtensions = {"avi", "3gp", "3g2", "mp4", "mkv", "mov", "m4v", "webm", "vob", "wmv"};
    /**
     * Static, so other classes can reach the two lists and their adapters without a reference to
     * this activity. The adapter fields are reassigned whenever a load task finishes, the view
     * mode changes, a search result is picked or a delete rebuilds the list, so a reference taken
     * earlier can point at an adapter the list no longer uses.
     */
    public static ListView fileListView;
    public static ListView folderListView;
    public static FolderAdapter folderAdapter;
    public static VideoFileAdapter fileAdapter;
    ImageView selectAllButton;
    /**
     * The flat library list. Each load task replaces it, and the Files menu, the sort dialog, the
     * delete button and the search exit path reparse it from the saved JSON. The flat list adapter
     * is built on it, and the share, delete, info and play handlers index it with positions taken
     * from that adapter.
     */
    ArrayList<VideoItem> videos;
    SearchAdapter searchAdapter;
    ClearableAutoCompleteTextView searchView;
    RelativeLayout selectedLayout;
    TextView selectedCountText;
    ImageButton backButton;
    VideoFetcher mediaProvider;
    Toolbar toolbar;
    private DataGetFragment drawerFragment;
    TextView fileNameText;
    TextView locationText;
    TextView sizeText;
    TextView dateText;
    TextView resolutionText;
    TextView lengthText;
    private View positiveButton;
    ImageButton infoButton;
    ImageButton playButton;
    ImageView shareButton;
    ImageView deleteButton;
    TextView titleText;
    RelativeLayout contentLayout;
    RelativeLayout noVideosLayout;
    RelativeLayout selectedBottomBar;
    ProgressBar progressBar;
    /**
     * Gson loses generic element types at run time, so this token carries List<VideoItem> for
     * turning the saved library JSON back into VideoItem objects rather than untyped maps.
     */
    Type videoListType = new TypeToken<List<VideoItem>>() {
    }.getType();
    ArrayList<Bitmap> thumbnails = new ArrayList<>();
    long lastUpdate = 0;
    /**
     * Folder groups built from videos by folder name. A position in this list is what
     * currentGroupIndex, the folder adapter's selected ids and the "group" extra for the player
     * refer to, so a re-sort or regroup changes which folder those numbers mean.
     */
    ArrayList<VideoFolder> folders = new ArrayList<>();
    Gson gson = new Gson();
    ImageView searchIcon;
    public static String logTag = "ListviewActivith";
    ArrayList<String> pathList = new ArrayList<>();
    /**
     * True while the file list shows the videos of one folder. A folder click sets it, and Back
     * from that folder or the Files menu clears it. Share, delete, info, select-all and play read
     * it to use the open folder's list instead of videos.
     */
    boolean inFolder = false;
    /**
     * Set to true only by the Select menu while the file list is showing. While true, the toggle
     * methods clear the adapter's selection right after toggling, so the selection bar opens
     * reading "0 selected" with its buttons disabled instead of with the first row ticked.
     */
    boolean selectionMode = false;
    /**
     * Static and filled by getMountedVolumes with "/storage/" plus the last segment of a matching
     * mount path. It stays null when no mount line matches, and loadStorageSettings checks for
     * null before adding it to storagePaths.
     */
    private static String sdCardPath = null;
    /**
     * Storage roots that RefreshMediaTask scans for hidden videos. Saved in preferences as a JSON
     * string list and read back with stringListType.
     */
    ArrayList<String> storagePaths = new ArrayList<>();
    int position = 0;
    /**
     * Extensions that scanHiddenVideos accepts. loadStorageSettings fills it from preferences or
     * from defaultExtensions; until it has run, the list is empty and no hidden file matches.
     */
    ArrayList<String> videoExtensions = new ArrayList<>();
    /**
     * Position of the open folder in folders, held as text and parsed with Integer.parseInt at
     * each use. It starts at "0", a folder click sets it, the sort dialog moves it to the open
     * folder's new place, and play passes it to the player as "group" or "pos".
     */
    String currentGroupIndex = "0";
    /**
     * Orders folders by their parent directory path, ignoring case, rather than by title.
     * sortFolders uses it for sort choice 6, the folder counterpart of fileFolderComparator for
     * videos.
     */
    public static Comparator<VideoFolder> folderTitleComparator = new Comparator<VideoFolder>() {
        @Override
        public int compare(VideoFolder folder1, VideoFolder folder2) {
            Log.d(logTag, "compare: " + folder1.getPath() + "   " + folder2.getPath());
            return folder1.getPath().compareToIgnoreCase(folder2.getPath());
        }
    };

    /**
     * Orders videos alphabetically by folder name, ignoring case, so videos of one folder sit
     * together; sortVideos uses it for sort choice 6.
     */
    public static Comparator<VideoItem> fileFolderComparator = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem videoItem, VideoItem videoItem2) {
            return videoItem.folderName.compareToIgnoreCase(videoItem2.folderName);
        }
    };

    /**
     * Longest first: comparing a 5000 ms video with a 3000 ms one returns 3000 − 5000 = −2000, so
     * the 5000 ms video comes first. sortVideos uses it for sort choice 1.
     */
    public static Comparator<VideoItem> durationComparator = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem videoItem, VideoItem videoItem2) {
            return videoItem2.duration - videoItem.duration;
        }
    };

    /**
     * Orders folders by the byte totals stored in getSize, largest first. The totals are parsed as
     * long, as they may exceed the int range, and if a parse throws, the sizes keep whatever was
     * read before the failure, starting at 0.
     */
    public static Comparator<VideoFolder> folderCountComparator = new Comparator<VideoFolder>() {
        @Override
        public int compare(VideoFolder folder1, VideoFolder folder2) {
            long size1 = 0;
            long size2 = 0;
            try {
                Log.d(logTag, "compare: numderformate   " + folder1.getSize() + "    " + folder2.getSize());
                size1 = Long.parseLong(folder1.getSize());
                size2 = Long.parseLong(folder2.getSize());
            } catch (Exception e) {

            }

            return Long.compare(size2, size1);
        }
    };

    /**
     * Alphabetical by folder title, ignoring case. sortFolders uses it for choice 0, and each
     * grouping pass applies it when the saved choice is 0.
     */
    public static Comparator<VideoFolder> folderNameComparator = new Comparator<VideoFolder>() {
        @Override
        public int compare(VideoFolder folder1, VideoFolder folder2) {
            return folder1.getTitle().compareToIgnoreCase(folder2.getTitle());
        }
    };

    public static Comparator<VideoItem> fileSizeComparator = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem videoItem, VideoItem videoItem2) {
            // Sizes are byte counts and may exceed the int range.
            long size1 = Long.parseLong(videoItem.size);
            long size2 = Long.parseLong(videoItem2.size);
            // Largest first: sizes 100 and 300 return 1, so the 300-byte file goes ahead. A size
            // that is not a decimal number makes parseLong throw, and that exception passes out of
            // Collections.sort to the caller of sortVideos.
            return size2 > size1 ? 1 : size2 < size1 ? -1 : 0;
        }
    };

    /**
     * Alphabetical by video title, ignoring case; sortVideos uses it for sort choice 0.
     */
    public static Comparator<VideoItem> fileTitleComparator = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem videoItem, VideoItem videoItem2) {
            return videoItem.title.compareToIgnoreCase(videoItem2.title);
        }
    };

    /**
     * The arguments are swapped, so extensions sort in reverse alphabetical order: "webm" comes
     * before "mp4", which comes before "avi". sortVideos uses it for sort choice 5.
     */
    public static Comparator<VideoItem> fileFormatComparator = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem videoItem, VideoItem videoItem2) {
            return videoItem2.extension.compareToIgnoreCase(videoItem.extension);
        }
    };

    /**
     * Newest first by modification time in milliseconds. Equal times return 0, and since
     * Collections.sort is stable those videos keep their previous relative order. sortVideos uses
     * it for sort choice 3.
     */
    public static Comparator<VideoItem> fileDateComparator = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem videoItem, VideoItem videoItem2) {
            if (videoItem.dateModified > videoItem2.dateModified) {
                return -1;
            } else if (videoItem.dateModified < videoItem2.dateModified) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Most pixels first: 1920×1080 gives 2,073,600 and 1280×720 gives 921,600, so the larger frame
     * comes first. sortVideos uses it for sort choice 4.
     */
    public static Comparator<VideoItem> resolutionComparator = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem videoItem, VideoItem videoItem2) {
            Log.e("sortingresolution", String.valueOf(videoItem2.width * videoItem2.height - videoItem.width * videoItem.height));
            return videoItem2.width * videoItem2.height - videoItem.width * videoItem.height;
        }
    };

    /**
     * Deletes the external video rows whose "_data" column equals the given path, so the entry no
     * longer appears in later MediaStore queries. Any exception is printed rather than thrown, and
     * every caller goes on to delete the file itself whether or not this step worked.
     */
    public static void removeFromMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the permission to the list when it is not granted yet. Returns false only when it is
     * missing and no rationale should be shown; a granted permission, or a missing one with a
     * rationale due, returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermissionIfMissing(List<String> permissionList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Turns milliseconds into clock text by integer division: 3,725,000 ms is 3725 s, giving 1
     * hour, 2 minutes and 5 seconds, shown as "1:02:05". 65,000 ms has no hours and gives "01:05",
     * since minutes are padded only when there are no hours. Digits follow the default locale.
     */
    public static String formatDuration(int time) {
        int totalSeconds = time / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        stringBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Toggles one row of the file adapter, then brings the selection bar and the bottom action bar
     * in line with the new count: both appear when the first row is picked and both disappear when
     * the count falls to zero.
     */
    private void toggleFileSelection(int index) {
        fileAdapter.toggleSelection(index);
        int noOfSelections = fileAdapter.getSelectedCount();
        boolean actionModeVisible = noOfSelections > 0;
        if (actionModeVisible && selectedLayout.getVisibility() == View.GONE) {
            selectedLayout.setVisibility(View.VISIBLE);
            selectedBottomBar.setVisibility(View.VISIBLE);
        } else if (!actionModeVisible && selectedLayout.getVisibility() == View.VISIBLE) {
            selectedLayout.setVisibility(View.GONE);
            selectedBottomBar.setVisibility(View.GONE);
        }
        Log.d(logTag, "onListItemCheck_list: " + selectionMode);
        if (selectionMode) {

            fileAdapter.clearSelection();
        }

        // While the selection bar is showing, the toolbar is made invisible rather than gone, so
        // it keeps its space in the layout and the bar can take its place.
        if (selectedLayout.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.INVISIBLE);

            selectedCountText.setText(String.valueOf(fileAdapter.getSelectedCount()) + " selected");
            // Play, share, delete and info are enabled with their normal icons only while at least
            // one row is selected; with zero selected they get the disabled icons and stop
            // reacting to taps.
            if (fileAdapter.getSelectedCount() != 0) {
                playButton.setBackgroundResource(R.drawable.ic_videoplay);
                shareButton.setImageResource(R.drawable.ic_share);
                deleteButton.setImageResource(R.drawable.ic_videodelete);
                infoButton.setBackgroundResource(R.drawable.ic_videoabout);

                playButton.setEnabled(true);
                shareButton.setEnabled(true);
                deleteButton.setEnabled(true);
                infoButton.setEnabled(true);
            } else {
                playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                shareButton.setImageResource(R.drawable.ic_share_disble);
                deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                playButton.setEnabled(false);
                shareButton.setEnabled(false);
                deleteButton.setEnabled(false);
                infoButton.setEnabled(false);
            }
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        Log.d(logTag, "onListItemCheck: " + fileAdapter.getSelectedCount());
    }

    /**
     * Same steps as toggleFileSelection but against the folder adapter. Here the selected
     * positions are indexes into folders, and the "selected" count counts folders, not the videos
     * inside them.
     */
    private void toggleFolderSelection(int index) {
        folderAdapter.toggleSelection(index);
        int noOfSelections = folderAdapter.getSelectedCount();
        boolean actionModeVisible = noOfSelections > 0;
        if (actionModeVisible && selectedLayout.getVisibility() == View.GONE) {
            selectedLayout.setVisibility(View.VISIBLE);
            selectedBottomBar.setVisibility(View.VISIBLE);
        } else if (!actionModeVisible && selectedLayout.getVisibility() == View.VISIBLE) {
            selectedLayout.setVisibility(View.GONE);
            selectedBottomBar.setVisibility(View.GONE);
        }
        Log.d(logTag, "onListItemCheck_list: " + selectionMode);
        if (selectionMode) {
            folderAdapter.clearSelection();
        }

        if (selectedLayout.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.INVISIBLE);

            selectedCountText.setText(String.valueOf(folderAdapter.getSelectedCount()) + " selected");
            if (folderAdapter.getSelectedCount() != 0) {
                playButton.setBackgroundResource(R.drawable.ic_videoplay);
                shareButton.setImageResource(R.drawable.ic_share);
                deleteButton.setImageResource(R.drawable.ic_videodelete);
                infoButton.setBackgroundResource(R.drawable.ic_videoabout);

                playButton.setEnabled(true);
                shareButton.setEnabled(true);
                deleteButton.setEnabled(true);
                infoButton.setEnabled(true);
            } else {
                playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                shareButton.setImageResource(R.drawable.ic_share_disble);
                deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                playButton.setEnabled(false);
                shareButton.setEnabled(false);
                deleteButton.setEnabled(false);
                infoButton.setEnabled(false);
            }
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        Log.d(logTag, "onListItemCheck: " + folderAdapter.getSelectedCount());
    }

    // Parses the output of "mount" and remembers the last external volume found as the SD card path.
    public static HashSet<String> getMountedVolumes() {
        String mountOutput = "";
        HashSet<String> volumes = new HashSet<String>();

        try {
            // Runs the shell "mount" command with its error output merged into standard output, so
            // everything the command writes arrives through the one stream read below.
            Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();

            // The output is read to its end before waiting for the exit, so a long output cannot
            // fill the pipe and stall the command. Only the bytes each read returns are kept.
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                mountOutput = mountOutput + new String(buffer, 0, read);
            }

            is.close();
            process.waitFor();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // One mount per line. When the command could not be run, the text is empty, the single
        // empty line matches nothing, and sdCardPath keeps whatever value it had.
        String[] mountLines = mountOutput.split("\n");

        for (String line : mountLines) {
            // A line counts only if it does not mention "asec" and contains, in this order,
            // "vold", one of the listed file system types and "rw", all ignoring case.
            if (!line.toLowerCase(Locale.US).contains("asec")
                    && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                // Every space-separated token of a matching line goes into the returned set, not
                // only paths. LoadMediaTask calls this method without using the set and relies on
                // the sdCardPath it sets.
                for (String part : line.split(" ")) {
                    if (part.startsWith("/")) {
                        if (!part.toLowerCase(Locale.US).contains("vold")) {
                            Log.e("sdcarddata", part);
                            String[] fileSplit = part.split("/");
                            // A token such as "/mnt/media_rw/ABCD-1234" gives
                            // "/storage/ABCD-1234". When several lines match, each overwrites the
                            // last, so the final match processed decides the value.
                            sdCardPath = "/storage/" + fileSplit[fileSplit.length - 1];
                        }
                    }
                    volumes.add(part);
                }
            }
        }
        return volumes;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        Log.e("enterout", "enter");
        Log.e("enterin", "enter");
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read Storage");
        if (!addPermissionIfMissing(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Phone state");
        // Both branches send the same request; whether a rationale was due only changes what is
        // logged.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    Log.e("forloop0", "forloop");
                }
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1);
                return;
            }

            Log.e("outsiceforloop0", "forloop");
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1);
            return;
        }
    }

    // Recursively collects hidden video files that are not yet in the library.
    public ArrayList<VideoItem> scanHiddenVideos(File sdRoot, ArrayList<VideoItem> videosInLibrary) {

        ArrayList<VideoItem> hiddenList = new ArrayList<VideoItem>();
        // listFiles returns null for a path that is not a readable directory, and then the method
        // returns an empty list.
        File[] files = sdRoot.listFiles();

        if (files != null) {
            for (File f : files) {
                // The preference is read again for every entry; unless "SHOW_HIDDEN_FOLDER" is
                // "1", nothing is collected at any depth. Every subdirectory is descended into,
                // hidden or not, but only files carrying the hidden flag are considered.
                if (PrefsUtils.getStringPref2(getApplicationContext(), "SHOW_HIDDEN_FOLDER").equals("1")) {
                    if (f.isDirectory()) {
                        hiddenList.addAll(scanHiddenVideos(f, videosInLibrary));
                    } else if (f.isHidden()) {
                        // Each configured extension is tried in turn. The file name itself is not
                        // lowercased, so the match is case-sensitive on the file side.
                        for (int i = 0; i < videoExtensions.size(); i++) {
                            if (f.getName().endsWith("." + videoExtensions.get(i).toLowerCase())) {
                                VideoItem item = new VideoItem();
                                item.path = f.getAbsolutePath();
                                String fileName = f.getName();
                                // replaceFirst takes a regular expression in which "." matches any
                                // character; the name is known to start with a dot, so that dot is
                                // what goes: ".clip.mp4" becomes "clip.mp4".
                                if (fileName.startsWith(".")) fileName = fileName.replaceFirst(".", "");
                                item.title = fileName;
                                item.folderName = f.getParent();
                                // folderPath holds the grandparent directory, the one that
                                // contains the video's own folder.
                                item.folderPath = new File(f.getParent()).getParent();
                                item.extension = videoExtensions.get(i).toLowerCase();
                                // Split on "/": for "/storage/emulated/0/.hidden/.clip.mp4" the
                                // second-to-last part is ".hidden", the name of the directory
                                // holding the file.
                                String pathParts[] = f.getAbsolutePath().split("\\/");
                                Log.d(logTag, "getListFiles: hiddenfile" + item.path + "  ---  " + item.extension + " ---- " + item.title);
                                // pathParts[length - 2] is the parent directory name. replace removes
                                // every dot, not just a leading one: ".my.videos" becomes
                                // "myvideos".
                                if (pathParts[pathParts.length - 2].startsWith(".")) {
                                    item.folderName = pathParts[pathParts.length - 2].replace(".", "");
                                } else {
                                    item.folderName = pathParts[pathParts.length - 2];
                                }
                                // A hidden file sitting directly in a storage root named "0" would
                                // get the folder name "0"; it is labelled "Internal Memory"
                                // instead, the same label the folder click uses for a folder
                                // titled "0".
                                if (item.folderName.equalsIgnoreCase("0")) {
                                    item.folderName = "Internal Memory";
                                }
                                String duration = null;
                                String width = null;
                                String height = null;
                                // Metadata that cannot be read leaves duration, width or height
                                // null; the exception is swallowed and the file is judged by the
                                // duration check below.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(f.getAbsolutePath());
                                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                                } catch (Exception e) {

                                }
                                try { retriever.release(); } catch (IOException e) { }
                                // size is the byte length as decimal text, the form the size
                                // comparators, folder totals and info dialogs parse back with
                                // Long.parseLong.
                                item.size = String.valueOf(f.length());
                                File file = new File(f.getAbsolutePath());
                                Date lastModDate = new Date(file.lastModified());
                                // date holds month-and-day display text only, while dateModified
                                // keeps the milliseconds that fileDateComparator sorts on.
                                item.date = DateFormat.format("MMM dd", new Date(file.lastModified())).toString();
                                item.dateModified = file.lastModified();
                                // A file is kept only when its duration parses; a missing width or
                                // height makes parseInt throw and drops the file as well. contains
                                // goes through VideoItem.equals, so whether a file already in the
                                // library is skipped depends on how that method compares items.
                                if (duration != null) {
                                    try {
                                        item.duration = Integer.parseInt(duration);
                                        item.width = Integer.parseInt(width);
                                        item.height = Integer.parseInt(height);
                                        if (!videosInLibrary.contains(item)) hiddenList.add(item);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return hiddenList;
    }

    /**
     * Sorts the given list in place by the saved 'selected_index': 0 title, 1 duration, 2 size, 3
     * date, 4 resolution, 5 extension, 6 folder name; any other value leaves the order untouched.
     * Callers pass videos, a folder's list or a task's own list, so everyone holding that list
     * object sees the new order.
     */
    public void sortVideos(ArrayList<VideoItem> videoItems) {
        if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 0) {
            Collections.sort(videoItems, fileTitleComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 1) {
            Collections.sort(videoItems, durationComparator);

        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 2) {

            Collections.sort(videoItems, fileSizeComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 3) {
            Collections.sort(videoItems, fileDateComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 4) {
            Collections.sort(videoItems, resolutionComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 5) {
            Collections.sort(videoItems, fileFormatComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 6) {
            Collections.sort(videoItems, fileFolderComparator);
        }
    }

    /**
     * Despite the parameter name, true closes the search field and shows the title, and false
     * opens it: the field takes focus and the keyboard is asked for. Closing also clears the typed
     * text and hides the keyboard through the field's window token.
     */
    protected void setSearchMode(boolean isInSearchMode) {
        if (isInSearchMode) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            searchView.setText("");
            titleText.setText(R.string.app_name);
            titleText.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            titleText.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Runtime permission checks exist only from Android M, so older versions return true.
     * Otherwise both storage write and phone state must be granted; if either is missing, the
     * request starts and false tells onCreate to skip loading, which then happens from
     * onRequestPermissionsResult.
     */
    public boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v("sdcard", "Permission is granted");
            return true;
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.v("sdcard", "Permission is granted");
            return true;
        } else {
            Log.v("sdcard", "Permission is revoked");
            requestStoragePermissions();
            return false;
        }
    }

    /**
     * From Android M on, opens the system screen where the user allows this package to modify
     * system settings, but only when it is not allowed yet. It returns under request code 200, the
     * code the player also uses, so coming back resets the bars and asks for portrait.
     */
    public void requestWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * The progress bar is looked up before loadVideos because LoadMediaTask.onPreExecute sets its
     * visibility straight away. Listeners are attached only here, after permissions pass, so until
     * then taps on the lists and buttons have no handlers.
     */
    public void loadContent() {
        progressBar = findViewById(R.id.ddProgressLoading);
        loadVideos();
        setupListeners();
    }

    /**
     * Finds the views, sets up the toolbar and drawer, and attaches both adapters to empty lists
     * that LoadMediaTask later replaces. It has to run before loadContent, whose task and
     * listeners use these fields.
     */
    public void initViews() {
        mediaProvider = new VideoFetcher(getApplicationContext());
        contentLayout = findViewById(R.id.ddRelativeLayout);
        noVideosLayout = findViewById(R.id.ddNoVideos);
        videos = new ArrayList<>();
        // Created here so the load tasks can call allVideos.clear() before their first assignment
        // to it.
        allVideos = new ArrayList<>();
        backButton = findViewById(R.id.ddSelectedBack);
        selectedLayout = findViewById(R.id.ddSelectedLayout);
        selectedCountText = findViewById(R.id.ddSelectedText);
        infoButton = findViewById(R.id.ddSelectedInfo);
        playButton = findViewById(R.id.ddSelectedPlay);
        // From Lollipop on, the window draws the status bar background itself and colours it with
        // the app's dark primary colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.ddToolbar);
        setSupportActionBar(toolbar);
        titleText = toolbar.findViewById(R.id.ddToolbarTitle);
        titleText.setText(R.string.app_name);
        selectedBottomBar = findViewById(R.id.ddToolbarBottom);
        selectedBottomBar.setVisibility(View.GONE);
        setupDrawer();
        // The folder list is the view with id ddVideoList and the file list the one with id
        // ddFolderVideoList; the ids do not follow the field names.
        folderListView = findViewById(R.id.ddVideoList);
        fileListView = findViewById(R.id.ddFolderVideoList);
        searchIcon = toolbar.findViewById(R.id.ddSearchIcon);
        searchView = toolbar.findViewById(R.id.ddSearch);
        searchView.setDropDownBackgroundResource(R.color.card_background);
        searchView.setVisibility(View.GONE);
        shareButton = findViewById(R.id.ddShare);
        deleteButton = findViewById(R.id.ddDelete);
        selectAllButton = findViewById(R.id.ddAllSelect);

        // 'view' 1 (folder list) and 3 (inside a folder) start on the folder list; any other value
        // starts on the flat list. inFolder starts false, so a saved 3 opens the folder list
        // rather than the folder that was open.
        if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1 || PrefsUtils.getIntPref(getApplicationContext(), "view") == 3) {
            folderListView.setVisibility(View.VISIBLE);
            fileListView.setVisibility(View.GONE);
        } else {
            folderListView.setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);
        }
        fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);

        fileListView.setAdapter(fileAdapter);
        folderAdapter = new FolderAdapter(getApplicationContext(), folders);
        folderListView.setAdapter(folderAdapter);
        // The More button opens the drawer when it is closed and closes it when open, reading the
        // static drawerLayout that DataGetFragment holds.
        findViewById(R.id.ddMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (DataGetFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerFragment.closeDrawer();
                } else {
                    drawerFragment.openDrawer();
                }
            }
        });
    }

    /**
     * Finds the drawer fragment declared in the layout, connects it to the drawer layout and
     * closes it, so the screen starts with the list uncovered.
     */
    void setupDrawer() {
        drawerFragment = (DataGetFragment)
                getSupportFragmentManager().findFragmentById(R.id.ddAppDrawer);
        drawerFragment.setUp(R.id.ddAppDrawer, findViewById(R.id.ddDrawerLayout));
        drawerFragment.closeDrawer();
    }

    /**
     * Request 100 is the settings screen: the list reloads only when it returns the boolean extra
     * "a" set to true. Request 200 covers the player and the write-settings screen; either way the
     * toolbar comes back, both selection bars hide and portrait orientation is requested.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (intent.getExtras().getBoolean("a")) {
                Log.d(logTag, "onActivityResult: " + intent.getExtras().getBoolean("a"));
                loadVideos();
            }
        } else if (requestCode == 200) {
            toolbar.setVisibility(View.VISIBLE);
            selectedLayout.setVisibility(View.GONE);
            selectedBottomBar.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    /**
     * Armed by the first Back press on the main list; a second press within 2000 ms finishes the
     * activity, and a Handler disarms it when that time runs out.
     */
    boolean exitPressed = false;

    /**
     * Back is handled by the first case that applies, in this order: open drawer, open search
     * field, shown search result, open folder, open selection bar, hidden toolbar, and finally the
     * two-press exit.
     */
    @Override
    public void onBackPressed() {
        // Errors from the drawer check are printed and Back handling continues with the cases
        // below.
        try {
            if (drawerFragment.isDrawerOpen()) {
                drawerFragment.closeDrawer();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title is gone only while the search field is open, so this closes the field, clears
        // the selection of the current view and rebuilds the file adapter over the open folder's
        // videos or over videos.
        if (titleText.getVisibility() == View.GONE) {
            Log.d(logTag, "onBackPressed: toolbartitlw");
            toolbar.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            setSearchMode(true);
            if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {
                folderAdapter.clearSelection();

            } else {
                fileAdapter.clearSelection();
            }

            if (fileListView.getVisibility() == View.VISIBLE && inFolder) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                titleText.setText(folders.get(Integer.parseInt(currentGroupIndex)).getTitle());
                // The adapter's third argument is true when it shows one folder's list and false
                // for the flat list or a search result, the same pairing used at every
                // construction in this class.
                fileAdapter = new VideoFileAdapter(getApplicationContext(), folders.get(Integer.parseInt(currentGroupIndex)).getVideos(), true);
                fileListView.setAdapter(fileAdapter);
            } else {
                fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);
                fileListView.setAdapter(fileAdapter);
            }


            selectedLayout.setVisibility(View.GONE);
            selectedBottomBar.setVisibility(View.GONE);

        } else if (AdManager.isSearchActive) {
            titleText.setVisibility(View.VISIBLE);
            AdManager.isSearchActive = false;
            setSearchMode(true);
            if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals("")) {
                videos = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), videoListType);
            }
            Log.d(logTag, "onBackPressed: allfiledata  " + PrefsUtils.getIntPref(getApplicationContext(), "view"));
            if (inFolder) {
                try {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    // updateItems swaps the adapter's contents in place instead of building a new
                    // adapter; the surrounding try swallows a currentGroupIndex that no longer
                    // fits folders.
                    fileAdapter.updateItems(folders.get(Integer.parseInt(currentGroupIndex)).getVideos(), true);
                    titleText.setText(folders.get(Integer.parseInt(currentGroupIndex)).getTitle());

                    selectedLayout.setVisibility(View.GONE);
                    selectedBottomBar.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    fileAdapter.clearSelection();
                } catch (Exception e) {

                }
            } else if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {

                folderListView.setVisibility(View.VISIBLE);
                fileListView.setVisibility(View.GONE);

                folderAdapter = new FolderAdapter(getApplicationContext(), folders);
                folderListView.setAdapter(folderAdapter);

                selectedLayout.setVisibility(View.GONE);
                selectedBottomBar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            } else if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 3) {
                folderListView.setVisibility(View.VISIBLE);
                fileListView.setVisibility(View.GONE);

                folderAdapter = new FolderAdapter(getApplicationContext(), folders);
                folderListView.setAdapter(folderAdapter);

                selectedLayout.setVisibility(View.GONE);
                selectedBottomBar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            } else {
                folderListView.setVisibility(View.GONE);
                fileListView.setVisibility(View.VISIBLE);
                fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);
                fileListView.setAdapter(fileAdapter);
                selectedLayout.setVisibility(View.GONE);
                selectedBottomBar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }

        } else if (fileListView.getVisibility() == View.VISIBLE && inFolder) {
            titleText.setVisibility(View.VISIBLE);
            Log.d(logTag, "onBackPressed: filevisible");
            if (selectedLayout.getVisibility() == View.VISIBLE) {
                Log.d(logTag, "onBackPressed12: filevisible");
                selectedLayout.setVisibility(View.GONE);
                selectedBottomBar.setVisibility(View.GONE);
                fileAdapter.clearSelection();
                toolbar.setVisibility(View.VISIBLE);
            } else {
                Log.d(logTag, "onBackPressed23: filevisible");
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                folderListView.setVisibility(View.VISIBLE);
                fileListView.setVisibility(View.GONE);
                fileAdapter.clearSelection();
                titleText.setText(R.string.app_name);
                inFolder = false;
                PrefsUtils.putIntPref(getApplicationContext(), "view", 1);

            }

        } else if (selectedLayout.getVisibility() == View.VISIBLE) {
            Log.d(logTag, "onBackPressed: multiselect");
            titleText.setVisibility(View.VISIBLE);
            selectedLayout.setVisibility(View.GONE);
            selectedBottomBar.setVisibility(View.GONE);
            if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {
                folderAdapter.clearSelection();

            } else {
                fileAdapter.clearSelection();
            }
            toolbar.setVisibility(View.VISIBLE);
        } else if (toolbar.getVisibility() == View.GONE) {
            Log.d(logTag, "onBackPressed: toolbar");
            toolbar.setVisibility(View.VISIBLE);
        } else if (exitPressed) {
            super.onBackPressed();
        } else {
            exitPressed = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 2000);
        }
    }

    /**
     * Order matters: the layout must exist before initViews looks views up, and content loads only
     * after the permission check passes; when it fails here, onRequestPermissionsResult loads
     * later. showInterstitialAd may try to show an ad before any of this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        showInterstitialAd();
        initViews();
        if (hasStoragePermissions()) {
            requestWriteSettingsPermission();
            loadContent();
        }
    }

    /**
     * "All folders" is checked only when 'view' is 1; 2 and 3 both check "Files", so inside a
     * folder the menu marks Files. The version item shows the package's versionName, and a failed
     * lookup leaves the item's title as the menu defines it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {
            MenuItem menuItem = menu.findItem(R.id.all_folders);
            menuItem.setChecked(true);
        } else {
            MenuItem menuItem = menu.findItem(R.id.files);
            menuItem.setChecked(true);
        }
        try {
            MenuItem menuItem = menu.findItem(R.id.version);
            menuItem.setTitle("Version (V " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName +")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Starts Video_service after the activity's own teardown, each time this screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        startService(new Intent(this, com.lorvaria.hdvideoplayer.Extra.Video_service.class));
    }

    /**
     * Switching views resets search and selection, saves 'view' and calls invalidateOptionsMenu,
     * so onCreateOptionsMenu runs again and moves the check mark.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Showing folders resorts the current folders list in place by the saved choice and puts
        // the app name back in the title.
        if (id == R.id.all_folders) {
            titleText.setVisibility(View.VISIBLE);
            AdManager.isSearchActive = false;
            setSearchMode(true);
            folderListView.setVisibility(View.VISIBLE);
            folderAdapter.clearSelection();
            try {

                fileListView.setVisibility(View.GONE);
            } catch (Exception e) {

            }
            sortFolders();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            titleText.setText(R.string.app_name);
            PrefsUtils.putIntPref(getApplicationContext(), "view", 1);
            invalidateOptionsMenu();
            return true;
        } else if (id == R.id.files) {
            titleText.setVisibility(View.VISIBLE);
            AdManager.isSearchActive = false;
            setSearchMode(true);
            inFolder = false;
            folderListView.setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);
            try {
                fileAdapter.clearSelection();
            } catch (Exception e) {

            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            titleText.setText(R.string.app_name);
            if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals("")) {
                videos = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), videoListType);
            }
            sortVideos(videos);
            fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);
            fileListView.setAdapter(fileAdapter);
            PrefsUtils.putIntPref(getApplicationContext(), "view", 2);
            invalidateOptionsMenu();
        } else if (id == R.id.sort_by) {
            // The dialog opens with the saved choice ticked; picking an item saves it and re-sorts
            // the saved library, the open folder's list, the flat list and the folders.
            new ListDialog.Builder(this)
                    .setTitle("Sort by")
                    .setItems(R.array.sort_by)
                    .setSingleChoice(PrefsUtils.getIntPref2(getApplicationContext(), "selected_index"), new ListDialog.SingleChoiceListener() {
                        @Override
                        public boolean onItemSelected(ListDialog dialog, View itemView, int which, CharSequence text) {
                            // Saved first, because sortVideos and sortFolders read the choice back
                            // from preferences instead of taking it as an argument.
                            PrefsUtils.putIntPref2(getApplicationContext(), "selected_index", which);

                            if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals("")) {
                                videos = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), videoListType);
                            }
                            sortVideos(videos);
                            // The player reads the "list" indexes of Play selected from the saved
                            // library, so it is saved in the order the list now shows.
                            PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(videos));
                            try {
                                // A currentGroupIndex that no longer fits folders throws inside
                                // the try and leaves the file list as it was.
                                if (inFolder) {
                                    sortVideos(folders.get(Integer.parseInt(currentGroupIndex)).getVideos());
                                    fileAdapter = new VideoFileAdapter(getApplicationContext(), folders.get(Integer.parseInt(currentGroupIndex)).getVideos(), true);
                                    fileListView.setAdapter(fileAdapter);
                                }
                            } catch (Exception e) {

                            }
                            if (!inFolder) {
                                fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);
                                fileListView.setAdapter(fileAdapter);
                            }

                            // currentGroupIndex follows the open folder to its new place in the
                            // re-sorted folder list.
                            VideoFolder openFolder = inFolder ? folders.get(Integer.parseInt(currentGroupIndex)) : null;
                            sortFolders();
                            if (inFolder) currentGroupIndex = String.valueOf(folders.indexOf(openFolder));
                            folderAdapter.notifyDataSetChanged();
                            return true;
                        }
                    })
                    .show();
        } else if (id == R.id.fields) {
            // The six flags go false before the dialog, so ApplyFieldsTask starts from "all fields
            // off" and switches on only what the saved selection lists.
            thumbnailApplied = false;
            lengthApplied = false;
            fileExtensionApplied = false;
            resolutionApplied = false;
            locationApplied = false;
            sizeApplied = false;
            // The saved selection looks like "0:2:5:"; split drops the trailing empty piece and
            // yields "0", "2", "5", which preselect those rows in the dialog.
            String[] startSelection = PrefsUtils.getStringPref(getApplicationContext(), "multiselected_index").split(":");
            Integer[] selectedFields = new Integer[startSelection.length];
            for (int i = 0; i < startSelection.length; i++) {
                if (startSelection[i] != null) {
                    selectedFields[i] = Integer.parseInt(startSelection[i]);
                }
            }
            new ListDialog.Builder(this)
                    .setTitle("Fields")
                    .setItems(R.array.fields)
                    .setMultiChoice(selectedFields,
                            new ListDialog.MultiChoiceListener() {
                                @Override
                                public boolean onMultiSelected(ListDialog dialog, Integer[] which, CharSequence[] text) {
                                    // Each chosen index is appended with a colon and the whole
                                    // text saved after each append, so the last write holds every
                                    // index: rows 1 and 3 give "1:3:". With nothing chosen "100"
                                    // is saved, which matches no field, so ApplyFieldsTask
                                    // switches all six off.
                                    StringBuilder selection = new StringBuilder();
                                    if (which.length > 0) {
                                        for (Integer i : which) {

                                            selection.append(i);
                                            selection.append(":");

                                            PrefsUtils.putStringPref(getApplicationContext(), "multiselected_index", selection.toString());
                                        }
                                    } else {
                                        PrefsUtils.putStringPref(getApplicationContext(), "multiselected_index", "100");
                                    }

                                    return true;
                                }
                            }
                    )
                    .setPositiveCallback(new ListDialog.ButtonListener() {
                        @Override
                        public void onButtonClick(ListDialog dialog, ButtonType buttonType) {
                            // The selection callback has already saved the choice, so the task
                            // only has to apply it before the dialog closes.
                            new ApplyFieldsTask().execute();
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    })
                    .setCancelable()
                    .setPositiveText("Ok")

                    .setNegativeText("Cancel")
                    .show();
        } else if (id == R.id.select) {
            // Nothing can be selected when videos is empty. On the file list selectionMode is
            // true, so toggling row 0 opens the bar with nothing ticked; on the folder list it is
            // false and folder 0 stays selected.
            if (videos.size() == 0) {
                Toast.makeText(getApplicationContext(), "No Videos", Toast.LENGTH_SHORT).show();
            } else {
                if (fileListView.getVisibility() == View.VISIBLE) {
                    selectionMode = true;
                    toggleFileSelection(0);

                } else {
                    selectionMode = false;
                    toggleFolderSelection(0);
                }

            }
        } else if (id == R.id.settings) {
            // Request 100, so returning from settings can trigger a reload in onActivityResult.
            Intent intent = new Intent(this, VideoSettingActivity.class);
            startActivityForResult(intent, 100);
        } else if (id == R.id.rate_us) {
            showRateDialog();
        }

        // Every item except "All folders", which returns true early, falls through to the
        // superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestcode", String.valueOf(grantResults));
        // An empty result, as a cancelled request gives, counts as denied, and so does any single
        // denial; loading starts here only when every requested permission was granted.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            requestWriteSettingsPermission();
            loadContent();
        }

    }

    /**
     * The list the search adapter searches and, after a search pick, the one-item list the file
     * list shows; in search mode selected positions index it. Each load task makes it the same
     * list object as videos, so while that holds, clearing it clears videos too.
     */
    ArrayList<VideoItem> allVideos;

    /**
     * Attaches the click handlers. Each handler reads 'view', AdManager.isSearchActive and
     * inFolder when tapped, not when registered, so the current mode decides which list a tap
     * works on.
     */
    public void setupListeners() {
        // Select-all toggles: when everything in the current list is already selected it clears
        // the selection and disables the action buttons, otherwise it marks every position and
        // enables them.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(logTag, "onClick: allll");
                if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {
                    if (AdManager.isSearchActive) {
                        // In folder view a search result is shown in the file list, so the count
                        // is compared with allVideos, which holds the one picked video.
                        if (fileAdapter.getSelectedCount() == allVideos.size()) {
                            fileAdapter.clearSelection();


                            if (selectedLayout.getVisibility() == View.VISIBLE) {
                                selectedCountText.setText(String.valueOf(fileAdapter.getSelectedCount()) + " selected");
                            }
                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                            shareButton.setImageResource(R.drawable.ic_share_disble);
                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                            playButton.setEnabled(false);
                            shareButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            infoButton.setEnabled(false);
                        } else {
                            playButton.setBackgroundResource(R.drawable.ic_videoplay);
                            shareButton.setImageResource(R.drawable.ic_share);
                            deleteButton.setImageResource(R.drawable.ic_videodelete);
                            infoButton.setBackgroundResource(R.drawable.ic_videoabout);

                            playButton.setEnabled(true);
                            shareButton.setEnabled(true);
                            deleteButton.setEnabled(true);
                            infoButton.setEnabled(true);
                            // Bar visibility and count text are updated on every pass; after the
                            // first pass the bar is showing and later passes only change the
                            // count.
                            for (int i = 0; i < allVideos.size(); i++) {
                                fileAdapter.setSelected(i, true);
                                int noOfSelections = fileAdapter.getSelectedCount();
                                boolean actionModeVisible = noOfSelections > 0;
                                if (actionModeVisible && selectedLayout.getVisibility() == View.GONE) {
                                    selectedLayout.setVisibility(View.VISIBLE);
                                    selectedBottomBar.setVisibility(View.VISIBLE);
                                } else if (!actionModeVisible && selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedLayout.setVisibility(View.GONE);
                                    selectedBottomBar.setVisibility(View.GONE);
                                }
                                if (selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedCountText.setText(String.valueOf(fileAdapter.getSelectedCount()) + " selected");
                                }
                            }
                        }
                    } else {
                        // Folder view without search compares with the number of folders and marks
                        // each folder position through selectView.
                        if (folderAdapter.getSelectedCount() == folders.size()) {
                            folderAdapter.clearSelection();


                            if (selectedLayout.getVisibility() == View.VISIBLE) {
                                selectedCountText.setText(String.valueOf(folderAdapter.getSelectedCount()) + " selected");
                            }
                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                            shareButton.setImageResource(R.drawable.ic_share_disble);
                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                            playButton.setEnabled(false);
                            shareButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            infoButton.setEnabled(false);
                        } else {
                            playButton.setBackgroundResource(R.drawable.ic_videoplay);
                            shareButton.setImageResource(R.drawable.ic_share);
                            deleteButton.setImageResource(R.drawable.ic_videodelete);
                            infoButton.setBackgroundResource(R.drawable.ic_videoabout);

                            playButton.setEnabled(true);
                            shareButton.setEnabled(true);
                            deleteButton.setEnabled(true);
                            infoButton.setEnabled(true);
                            for (int i = 0; i < folders.size(); i++) {
                                folderAdapter.selectView(i, true);
                                int noOfSelections = folderAdapter.getSelectedCount();
                                boolean actionModeVisible = noOfSelections > 0;
                                if (actionModeVisible && selectedLayout.getVisibility() == View.GONE) {
                                    selectedLayout.setVisibility(View.VISIBLE);
                                    selectedBottomBar.setVisibility(View.VISIBLE);
                                } else if (!actionModeVisible && selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedLayout.setVisibility(View.GONE);
                                    selectedBottomBar.setVisibility(View.GONE);
                                }
                                if (selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedCountText.setText(String.valueOf(folderAdapter.getSelectedCount()) + " selected");
                                }
                            }
                        }
                    }
                } else {
                    // Flat list or open folder: the adapter's own count decides. When not all are
                    // selected, the loop bound comes from the list the adapter shows, chosen by
                    // search mode, inFolder or the flat list.
                    if (fileAdapter.getSelectedCount() == fileAdapter.getCount()) {
                        fileAdapter.clearSelection();

                        if (selectedLayout.getVisibility() == View.VISIBLE) {
                            selectedCountText.setText(String.valueOf(fileAdapter.getSelectedCount()) + " selected");
                        }
                        playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                        shareButton.setImageResource(R.drawable.ic_share_disble);
                        deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                        infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                        playButton.setEnabled(false);
                        shareButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                        infoButton.setEnabled(false);
                    } else {
                        playButton.setBackgroundResource(R.drawable.ic_videoplay);
                        shareButton.setImageResource(R.drawable.ic_share);
                        deleteButton.setImageResource(R.drawable.ic_videodelete);
                        infoButton.setBackgroundResource(R.drawable.ic_videoabout);

                        playButton.setEnabled(true);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                        infoButton.setEnabled(true);
                        if (AdManager.isSearchActive) {
                            Log.d(logTag, "onClick: safsadfsafsafsafsaf");
                            for (int i = 0; i < allVideos.size(); i++) {
                                fileAdapter.setSelected(i, true);
                                int noOfSelections = fileAdapter.getSelectedCount();
                                boolean actionModeVisible = noOfSelections > 0;
                                if (actionModeVisible && selectedLayout.getVisibility() == View.GONE) {
                                    selectedLayout.setVisibility(View.VISIBLE);
                                    selectedBottomBar.setVisibility(View.VISIBLE);
                                } else if (!actionModeVisible && selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedLayout.setVisibility(View.GONE);
                                    selectedBottomBar.setVisibility(View.GONE);
                                }
                                if (selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedCountText.setText(String.valueOf(fileAdapter.getSelectedCount()) + " selected");
                                }
                            }
                        } else if (inFolder) {
                            for (int i = 0; i < folders.get(Integer.parseInt(currentGroupIndex)).getVideos().size(); i++) {
                                fileAdapter.setSelected(i, true);
                                int noOfSelections = fileAdapter.getSelectedCount();
                                boolean actionModeVisible = noOfSelections > 0;
                                if (actionModeVisible && selectedLayout.getVisibility() == View.GONE) {
                                    selectedLayout.setVisibility(View.VISIBLE);
                                    selectedBottomBar.setVisibility(View.VISIBLE);
                                } else if (!actionModeVisible && selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedLayout.setVisibility(View.GONE);
                                    selectedBottomBar.setVisibility(View.GONE);
                                }
                                if (selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedCountText.setText(String.valueOf(fileAdapter.getSelectedCount()) + " selected");
                                }
                            }
                        } else {
                            for (int i = 0; i < videos.size(); i++) {
                                fileAdapter.setSelected(i, true);
                                int noOfSelections = fileAdapter.getSelectedCount();
                                boolean actionModeVisible = noOfSelections > 0;
                                if (actionModeVisible && selectedLayout.getVisibility() == View.GONE) {
                                    selectedLayout.setVisibility(View.VISIBLE);
                                    selectedBottomBar.setVisibility(View.VISIBLE);
                                } else if (!actionModeVisible && selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedLayout.setVisibility(View.GONE);
                                    selectedBottomBar.setVisibility(View.GONE);
                                }
                                if (selectedLayout.getVisibility() == View.VISIBLE) {
                                    selectedCountText.setText(String.valueOf(fileAdapter.getSelectedCount()) + " selected");
                                }
                            }
                        }
                    }
                }
            }
        });
        // Builds one ACTION_SEND_MULTIPLE intent of file Uris for the selection and hands it to
        // the system chooser; the paths come from the list the selected positions belong to.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {
                    if (AdManager.isSearchActive) {
                        if (fileAdapter.getSelectedCount() != 0) {
                            SparseBooleanArray selected = fileAdapter.getSelection();
                            int[] selectedKeys = new int[selected.size()];
                            ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < selected.size(); i++) {
                                if (selected.valueAt(i)) {
                                    selectedKeys[i] = selected.keyAt(i);
                                    stringBuilder.append(selected.keyAt(i));
                                    stringBuilder.append(":");
                                    selectedVideos.add(videos.get(selectedKeys[i]));
                                }
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("video/*");
                            ArrayList<Uri> uris = new ArrayList<>();
                            for (int key : selectedKeys) {
                                String filePath = allVideos.get(key).path;
                                Log.e("path", filePath);
                                File media = new File(filePath);
                                Uri uri = Uri.fromFile(media);
                                uris.add(uri);
                                Log.e("usi path", String.valueOf(uri));
                                // The same Uri list object is put again after each add, so the
                                // extra ends up holding every path.
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            }
                            startActivity(Intent.createChooser(shareIntent, "ic_share Video!"));
                            fileAdapter.clearSelection();
                        } else {
                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                            shareButton.setImageResource(R.drawable.ic_share_disble);
                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                            playButton.setEnabled(false);
                            shareButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            infoButton.setEnabled(false);
                        }
                    } else {
                        // Folder view shares every video of each selected folder, folder by folder
                        // in selection order, then video by video.
                        if (folderAdapter.getSelectedCount() != 0) {
                            SparseBooleanArray selected = folderAdapter.getSelectedIds();
                            int[] selectedKeys = new int[selected.size()];
                            ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < selected.size(); i++) {
                                if (selected.valueAt(i)) {
                                    selectedKeys[i] = selected.keyAt(i);
                                    stringBuilder.append(selected.keyAt(i));
                                    stringBuilder.append(":");
                                    selectedVideos.add(videos.get(selectedKeys[i]));
                                }
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.setType("video/*");
                            ArrayList<Uri> uris = new ArrayList<>();
                            for (int i = 0; i < selectedKeys.length; i++) {
                                for (int j = 0; j < folders.get(selectedKeys[i]).getVideos().size(); j++) {
                                    uris.add(Uri.fromFile(new File(folders.get(selectedKeys[i]).getVideos().get(j).path)));
                                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                }
                            }
                            startActivity(Intent.createChooser(shareIntent, "ic_share Video!"));
                            folderAdapter.clearSelection();
                            selectedLayout.setVisibility(View.GONE);
                            selectedBottomBar.setVisibility(View.GONE);
                            toolbar.setVisibility(View.VISIBLE);
                        } else {
                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                            shareButton.setImageResource(R.drawable.ic_share_disble);
                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                            playButton.setEnabled(false);
                            shareButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            infoButton.setEnabled(false);
                        }
                    }
                } else {
                    // Positions are gathered before checking the count so the three branches below
                    // can share them; with nothing selected the buttons are only disabled.
                    SparseBooleanArray selected = fileAdapter.getSelection();
                    int[] selectedKeys = new int[selected.size()];
                    ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.valueAt(i)) {
                            selectedKeys[i] = selected.keyAt(i);
                            stringBuilder.append(selected.keyAt(i));
                            stringBuilder.append(":");
                            selectedVideos.add(videos.get(selectedKeys[i]));
                        }
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("video/*");
                    ArrayList<Uri> uris = new ArrayList<>();
                    if (fileAdapter.getSelectedCount() != 0) {
                        // Search mode reads allVideos, folder mode the open folder's videos and
                        // the flat list videos, matching the list the file adapter was built on.
                        if (AdManager.isSearchActive) {
                            for (int key : selectedKeys) {
                                String filePath = allVideos.get(key).path;
                                Log.e("path", filePath);
                                File media = new File(filePath);
                                Uri uri = Uri.fromFile(media);
                                uris.add(uri);
                                Log.e("usi path", String.valueOf(uri));
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            }
                        } else if (inFolder) {
                            for (int key : selectedKeys) {
                                String filePath = folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(key).path;
                                Log.e("path", filePath);
                                File media = new File(filePath);
                                Uri uri = Uri.fromFile(media);
                                uris.add(uri);
                                Log.e("usi path", String.valueOf(uri));
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            }
                        } else {
                            for (int key : selectedKeys) {
                                String filePath = videos.get(key).path;
                                Log.e("path", filePath);
                                File media = new File(filePath);
                                Uri uri = Uri.fromFile(media);
                                uris.add(uri);
                                Log.e("usi path", String.valueOf(uri));
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            }
                        }
                        startActivity(Intent.createChooser(shareIntent, "ic_share Video!"));
                        fileAdapter.clearSelection();
                        selectedLayout.setVisibility(View.GONE);
                        selectedBottomBar.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                        shareButton.setImageResource(R.drawable.ic_share_disble);
                        deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                        infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                        playButton.setEnabled(false);
                        shareButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                        infoButton.setEnabled(false);
                    }
                }
            }
        });
        // Shows a Yes/No confirmation and deletes only on Yes. Each deletion removes the
        // MediaStore row before the file, then drops the item from the in-memory lists, saves the
        // library JSON and regroups the folders.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alertDialogBuilder = new AlertDialog.Builder(VideoListActivity.this);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(VideoListActivity.this);
                }
                alertDialogBuilder.setTitle(" Delete ");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Are you sure?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {
                                    if (AdManager.isSearchActive) {
                                        if (fileAdapter.getSelectedCount() != 0) {
                                            SparseBooleanArray selected = fileAdapter.getSelection();
                                            int[] selectedKeys = new int[selected.size()];
                                            ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                                            StringBuilder stringBuilder = new StringBuilder();
                                            for (int i = 0; i < selected.size(); i++) {
                                                if (selected.valueAt(i)) {
                                                    selectedKeys[i] = selected.keyAt(i);
                                                    stringBuilder.append(selected.keyAt(i));
                                                    stringBuilder.append(":");
                                                    selectedVideos.add(videos.get(selectedKeys[i]));
                                                    Log.e("selecteditem", String.valueOf(videos.get(selectedKeys[i]).path));
                                                }
                                            }

                                            // The probe item carries only the path, so finding and
                                            // removing it in videos and allVideos goes through
                                            // VideoItem.equals. Each file's exception is
                                            // swallowed, so one failure does not stop the rest.
                                            for (int i = 0; i < selectedKeys.length; i++) {
                                                try {
                                                    String path = allVideos.get(selectedKeys[i]).path;
                                                    File file = new File(path);
                                                    if (file.exists()) {
                                                        if (file.isFile()) {
                                                            removeFromMediaStore(VideoListActivity.this, allVideos.get(selectedKeys[i]).path);
                                                            boolean deleted = file.delete();
                                                            Log.d(logTag, "onAction1234: " + deleted);
                                                            VideoItem videoitem = new VideoItem();
                                                            videoitem.path = allVideos.get(selectedKeys[i]).path;
                                                            videos.remove(videoitem);
                                                            if (allVideos.contains(videoitem)) {
                                                                allVideos.remove(allVideos.get(selectedKeys[i]));
                                                                if (allVideos.size() == 0) {
                                                                    fileAdapter.notifyDataSetChanged();
                                                                } else {

                                                                    fileAdapter = new VideoFileAdapter(getApplicationContext(), allVideos, false);
                                                                    fileListView.setAdapter(fileAdapter);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                            // The folders and the saved library lose the deleted videos too.
                                            PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(videos));
                                            groupVideosByFolder();

                                            selectedLayout.setVisibility(View.GONE);
                                            selectedBottomBar.setVisibility(View.GONE);
                                            toolbar.setVisibility(View.VISIBLE);
                                        } else {
                                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                                            shareButton.setImageResource(R.drawable.ic_share_disble);
                                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                                            playButton.setEnabled(false);
                                            shareButton.setEnabled(false);
                                            deleteButton.setEnabled(false);
                                            infoButton.setEnabled(false);
                                        }

                                    } else {
                                        // Folder view deletes every video of every selected
                                        // folder, but only when an item with its path is found in
                                        // videos; a video not found there stays on disk.
                                        if (folderAdapter.getSelectedCount() != 0) {
                                            SparseBooleanArray selected = folderAdapter.getSelectedIds();
                                            int[] selectedKeys = new int[selected.size()];
                                            ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                                            StringBuilder stringBuilder = new StringBuilder();
                                            for (int i = 0; i < selected.size(); i++) {
                                                if (selected.valueAt(i)) {
                                                    selectedKeys[i] = selected.keyAt(i);
                                                    stringBuilder.append(selected.keyAt(i));
                                                    stringBuilder.append(":");
                                                    Log.e("selecteditem", String.valueOf(selected.keyAt(i)) + selectedKeys[i]);
                                                }
                                            }
                                            for (int i = 0; i < selectedKeys.length; i++) {
                                                for (int j = 0; j < folders.get(selectedKeys[i]).getVideos().size(); j++) {
                                                    Log.d(logTag, "onClick: " + folders.get(selectedKeys[i]).getVideos().get(j).path);
                                                    File file = new File(folders.get(selectedKeys[i]).getVideos().get(j).path);
                                                    if (file.exists()) {
                                                        if (file.isFile()) {
                                                            try {

                                                                VideoItem videoItem = new VideoItem();
                                                                videoItem.path = folders.get(selectedKeys[i]).getVideos().get(j).path;
                                                                if (videos.contains(videoItem)) {
                                                                    removeFromMediaStore(VideoListActivity.this, folders.get(selectedKeys[i]).getVideos().get(j).path);
                                                                    file.delete();
                                                                    videos.remove(videoItem);
                                                                    Log.d(logTag, "onClick: " + folders.get(selectedKeys[i]).getVideos().get(j).path + selectedKeys.length);
                                                                }
                                                            } catch (Exception e) {

                                                            }

                                                        }
                                                    }
                                                }
                                            }

                                            // The reduced videos list is saved before regrouping,
                                            // so later reparses of the saved JSON no longer
                                            // include the deleted files.
                                            PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(videos));
                                            selectedLayout.setVisibility(View.GONE);
                                            selectedBottomBar.setVisibility(View.GONE);
                                            toolbar.setVisibility(View.VISIBLE);

                                            // Regrouping rebuilds folders from the reduced videos,
                                            // so folders left without videos disappear; errors in
                                            // this step are swallowed.
                                            try {
                                                groupVideosByFolder();
                                                folderAdapter.notifyDataSetChanged();
                                                folderAdapter.clearSelection();

                                            } catch (Exception e) {

                                            }
                                        } else {
                                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                                            shareButton.setImageResource(R.drawable.ic_share_disble);
                                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                                            playButton.setEnabled(false);
                                            shareButton.setEnabled(false);
                                            deleteButton.setEnabled(false);
                                            infoButton.setEnabled(false);
                                        }
                                    }
                                } else {
                                    if (fileAdapter.getSelectedCount() != 0) {
                                        SparseBooleanArray selected = fileAdapter.getSelection();
                                        int[] selectedKeys = new int[selected.size()];
                                        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                                        StringBuilder stringBuilder = new StringBuilder();
                                        for (int i = 0; i < selected.size(); i++) {
                                            if (selected.valueAt(i)) {
                                                selectedKeys[i] = selected.keyAt(i);
                                                stringBuilder.append(selected.keyAt(i));
                                                stringBuilder.append(":");
                                                selectedVideos.add(videos.get(selectedKeys[i]));
                                                Log.e("selecteditem", String.valueOf(videos.get(selectedKeys[i]).path));
                                            }
                                        }
                                        // Search mode runs the same per-file steps as above;
                                        // afterwards allVideos points at videos, so the next
                                        // lookups and the rebuilt adapter use the reduced library.
                                        if (AdManager.isSearchActive) {
                                            for (int i = 0; i < selectedKeys.length; i++) {
                                                try {
                                                    String path = allVideos.get(selectedKeys[i]).path;
                                                    File file = new File(path);
                                                    if (file.exists()) {
                                                        if (file.isFile()) {
                                                            removeFromMediaStore(VideoListActivity.this, allVideos.get(selectedKeys[i]).path);
                                                            boolean deleted = file.delete();
                                                            Log.d(logTag, "onAction1234: " + deleted);
                                                            VideoItem videoitem = new VideoItem();
                                                            videoitem.path = allVideos.get(selectedKeys[i]).path;
                                                            try {

                                                                if (videos.contains(videoitem)) {
                                                                    videos.remove(videoitem);
                                                                    folders.remove(videoitem);
                                                                }
                                                            } catch (Exception e) {

                                                            }
                                                            allVideos = videos;
                                                            if (allVideos.contains(videoitem)) {
                                                                allVideos.remove(allVideos.get(selectedKeys[i]));
                                                                if (allVideos.size() == 0) {
                                                                    fileAdapter.notifyDataSetChanged();
                                                                } else {

                                                                    fileAdapter = new VideoFileAdapter(getApplicationContext(), allVideos, false);
                                                                    fileListView.setAdapter(fileAdapter);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                            PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(videos));

                                            selectedLayout.setVisibility(View.GONE);
                                            selectedBottomBar.setVisibility(View.GONE);
                                            toolbar.setVisibility(View.VISIBLE);
                                            // After saving, search mode ends and the screen
                                            // returns to the open folder, the folder list or the
                                            // flat list, the same choice onBackPressed makes when
                                            // leaving a search result.
                                            try {
                                                fileAdapter.clearSelection();

                                                groupVideosByFolder();

                                                titleText.setVisibility(View.VISIBLE);
                                                AdManager.isSearchActive = false;
                                                setSearchMode(true);
                                                if (inFolder) {
                                                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                                                    fileAdapter.updateItems(folders.get(Integer.parseInt(currentGroupIndex)).getVideos(), true);
                                                    titleText.setText(folders.get(Integer.parseInt(currentGroupIndex)).getTitle());

                                                    selectedLayout.setVisibility(View.GONE);
                                                    selectedBottomBar.setVisibility(View.GONE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                    fileAdapter.clearSelection();
                                                } else if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {

                                                    folderListView.setVisibility(View.VISIBLE);
                                                    fileListView.setVisibility(View.GONE);

                                                    folderAdapter = new FolderAdapter(getApplicationContext(), folders);
                                                    folderListView.setAdapter(folderAdapter);

                                                    selectedLayout.setVisibility(View.GONE);
                                                    selectedBottomBar.setVisibility(View.GONE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                } else if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 3) {
                                                    folderListView.setVisibility(View.VISIBLE);
                                                    fileListView.setVisibility(View.GONE);

                                                    folderAdapter = new FolderAdapter(getApplicationContext(), folders);
                                                    folderListView.setAdapter(folderAdapter);

                                                    selectedLayout.setVisibility(View.GONE);
                                                    selectedBottomBar.setVisibility(View.GONE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                } else {
                                                    folderListView.setVisibility(View.GONE);
                                                    fileListView.setVisibility(View.VISIBLE);
                                                    fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);
                                                    fileListView.setAdapter(fileAdapter);
                                                    selectedLayout.setVisibility(View.GONE);
                                                    selectedBottomBar.setVisibility(View.GONE);
                                                    toolbar.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e) {

                                            }

                                        } else if (inFolder) {
                                            // Deletes by position in the open folder's list and
                                            // removes each matching item from videos, so the
                                            // regroup below no longer sees it.
                                            for (int i = 0; i < selectedKeys.length; i++) {
                                                try {
                                                    File file = new File(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[i]).path);
                                                    if (file.exists()) {
                                                        if (file.isFile()) {
                                                            removeFromMediaStore(VideoListActivity.this, folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[i]).path);
                                                            Log.d(logTag, "onClick: sfdasfsaf " + file.delete());
                                                            if (videos.contains(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[i]))) {
                                                                videos.remove(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[i]));
                                                                folders.remove(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[i]));
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                            PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(videos));
                                            selectedLayout.setVisibility(View.GONE);
                                            selectedBottomBar.setVisibility(View.GONE);
                                            toolbar.setVisibility(View.VISIBLE);
                                            // The title is read before regrouping so the code can
                                            // tell afterwards whether currentGroupIndex still
                                            // names the same folder.
                                            String previousTitle = folders.get(Integer.parseInt(currentGroupIndex)).getTitle();
                                            fileAdapter.clearSelection();
                                            groupVideosByFolder();
                                            try {
                                                Log.d(logTag, "onClick: groupsize   " + folders.get(Integer.parseInt(currentGroupIndex)).getVideos().size());
                                                // Regrouping drops emptied folders and shifts later
                                                // ones down. With A, B, C and B open at index 1,
                                                // deleting all of B leaves A, C; index 1 now names
                                                // C, the titles differ, and the folder list returns.
                                                // With C open at index 2, A, B has no index 2, get
                                                // throws, and the catch does the same.
                                                if (folders.get(Integer.parseInt(currentGroupIndex)).getVideos().size() == 0) {
                                                    fileAdapter.notifyDataSetChanged();
                                                } else {
                                                    if (previousTitle.equalsIgnoreCase(folders.get(Integer.parseInt(currentGroupIndex)).getTitle())) {
                                                        fileAdapter = new VideoFileAdapter(getApplicationContext(), folders.get(Integer.parseInt(currentGroupIndex)).getVideos(), true);
                                                        fileListView.setAdapter(fileAdapter);
                                                    } else {
                                                        Log.d(logTag, "onClick: groupsize12323   " + folders.get(Integer.parseInt(currentGroupIndex)).getVideos().size());
                                                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                                        getSupportActionBar().setDisplayShowHomeEnabled(false);
                                                        folderListView.setVisibility(View.VISIBLE);
                                                        fileListView.setVisibility(View.GONE);
                                                        fileAdapter.clearSelection();
                                                        titleText.setText(R.string.app_name);
                                                        PrefsUtils.putIntPref(getApplicationContext(), "view", 1);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                                getSupportActionBar().setDisplayShowHomeEnabled(false);
                                                folderListView.setVisibility(View.VISIBLE);
                                                fileListView.setVisibility(View.GONE);
                                                fileAdapter.clearSelection();
                                                titleText.setText(R.string.app_name);
                                                PrefsUtils.putIntPref(getApplicationContext(), "view", 1);
                                            }


                                        } else {
                                            // Flat list: files are deleted by position in videos,
                                            // which was reparsed from the saved JSON and re-sorted
                                            // when the dialog was set up.
                                            for (int i = 0; i < selectedKeys.length; i++) {
                                                File file = new File(videos.get(selectedKeys[i]).path);
                                                if (file.exists()) {
                                                    if (file.isFile()) {
                                                        Log.d(logTag, "onClick: positionlengtn   " + selectedKeys.length + "   " + selected);
                                                        removeFromMediaStore(VideoListActivity.this, videos.get(selectedKeys[i]).path);
                                                        Log.d(logTag, "onClick: nsadxAN  " + file.delete());
                                                        Log.d(logTag, "onClick: gkjrjdfk " + videos.get(selectedKeys[i]).path);
                                                    }
                                                }
                                            }

                                            // The reload queries the MediaStore again in the
                                            // background and replaces videos, folders and the
                                            // adapters in its onPostExecute. The lines below run
                                            // first, against the current list, which loses the
                                            // deleted videos here.
                                            videos.removeAll(selectedVideos);
                                            new LoadMediaTask().execute();
                                            Log.d(logTag, "onClick: isnotfile   " + videos.size());

                                            if (videos.size() == 0) {
                                                fileAdapter.notifyDataSetChanged();

                                            } else {
                                                fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);
                                                fileListView.setAdapter(fileAdapter);
                                            }
                                            // The shortened list is saved at once; the
                                            // LoadMediaTask started above later replaces videos
                                            // and folders when its fresh query finishes.
                                            PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(videos));
                                            selectedLayout.setVisibility(View.GONE);
                                            selectedBottomBar.setVisibility(View.GONE);
                                            toolbar.setVisibility(View.VISIBLE);
                                            try {
                                                fileAdapter.clearSelection();

                                                groupVideosByFolder();
                                            } catch (Exception e) {

                                            }
                                        }
                                    } else {
                                        playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                                        shareButton.setImageResource(R.drawable.ic_share_disble);
                                        deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                                        infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                                        playButton.setEnabled(false);
                                        shareButton.setEnabled(false);
                                        deleteButton.setEnabled(false);
                                        infoButton.setEnabled(false);
                                    }
                                }
                            }
                        });
                // Runs when Delete is tapped, before the dialog appears: videos is reparsed from
                // the saved JSON and sorted, so the handlers above index the saved library in the
                // current sort order.
                if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals("")) {
                    videos = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), videoListType);
                }
                sortVideos(videos);

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        // The search icon opens the search field; the field's clear button closes it again through
        // setSearchMode(true).
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSearchMode(false);
            }
        });


        searchView.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                setSearchMode(true);
            }
        });

        // Picking a suggestion shows only that video in the file list, switching away from the
        // folder list if needed, and sets AdManager.isSearchActive so play, share, delete and info
        // work on allVideos.
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("positionofsearch", String.valueOf(videos));

                VideoItem videoItem = searchAdapter.items.get(position);
                // When allVideos is the same list object as videos, as it is after a load, this
                // also leaves videos holding just the picked item; the Files menu and leaving
                // search reparse videos from the saved JSON.
                allVideos.clear();
                allVideos.add(videoItem);
                if (fileListView.getVisibility() == View.GONE) {
                    folderListView.setVisibility(View.GONE);
                    fileListView.setVisibility(View.VISIBLE);
                }

                fileAdapter = new VideoFileAdapter(getApplicationContext(), allVideos, false);
                fileListView.setAdapter(fileAdapter);

                AdManager.isSearchActive = true;

                titleText.setText(searchAdapter.items.get(position).title);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                searchView.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                searchView.setText("");
            }
        });

        // The toolbar's up arrow and the selection bar's back button both go through onBackPressed
        // and so follow its order of cases.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        // Play opens VideoActivity under request code 200: "list" holds selected positions as text
        // such as "0:2:", "group" holds folder positions in the same form, and "type" tells the
        // player which list they refer to.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {
                    if (AdManager.isSearchActive) {
                        if (fileAdapter.getSelectedCount() != 0) {
                            SparseBooleanArray selected = fileAdapter.getSelection();
                            int[] selectedKeys = new int[selected.size()];
                            ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                            StringBuilder stringBuilder = new StringBuilder();
                            String selectedIndexes = null;
                            for (int i = 0; i < selected.size(); i++) {
                                if (selected.valueAt(i)) {
                                    selectedKeys[i] = selected.keyAt(i);
                                    stringBuilder.append(selected.keyAt(i));
                                    stringBuilder.append(":");
                                    // Rewritten after each true entry, so it ends as the full
                                    // text; it stays null when no entry is true.
                                    selectedIndexes = String.valueOf(stringBuilder);
                                    selectedVideos.add(videos.get(selectedKeys[i]));
                                }
                            }
                            Log.d(logTag, "onClick: selected    " + selectedIndexes);
                            Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("type", "search_selected");
                            Bundle args = new Bundle();
                            // Search mode serializes allVideos into the intent, the list whose
                            // positions "list" carries.
                            args.putSerializable("array", allVideos);
                            intent.putExtras(args);
                            intent.putExtra("list", selectedIndexes);
                            startActivityForResult(intent, 200);
                            fileAdapter.clearSelection();
                        } else {
                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                            shareButton.setImageResource(R.drawable.ic_share_disble);
                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                            playButton.setEnabled(false);
                            shareButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            infoButton.setEnabled(false);
                        }

                    } else {
                        if (folderAdapter.getSelectedCount() != 0) {
                            SparseBooleanArray selected = folderAdapter.getSelectedIds();
                            int[] selectedKeys = new int[selected.size()];
                            ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                            StringBuilder stringBuilder = new StringBuilder();
                            String selectedIndexes = null;
                            for (int i = 0; i < selected.size(); i++) {
                                if (selected.valueAt(i)) {
                                    selectedKeys[i] = selected.keyAt(i);
                                    stringBuilder.append(selected.keyAt(i));
                                    stringBuilder.append(":");
                                    selectedIndexes = String.valueOf(stringBuilder);
                                    selectedVideos.addAll(folders.get(selectedKeys[i]).getVideos());

                                }
                            }
                            Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("group", selectedIndexes);
                            intent.putExtra("type", "ic_folderdesign");
                            startActivityForResult(intent, 200);
                            folderAdapter.clearSelection();
                        } else {
                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                            shareButton.setImageResource(R.drawable.ic_share_disble);
                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                            playButton.setEnabled(false);
                            shareButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            infoButton.setEnabled(false);
                        }

                    }
                    // In folder view both bars close and the toolbar returns, whichever branch ran
                    // above.
                    selectedLayout.setVisibility(View.GONE);
                    selectedBottomBar.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    if (fileAdapter.getSelectedCount() != 0) {
                        SparseBooleanArray selected = fileAdapter.getSelection();
                        int[] selectedKeys = new int[selected.size()];
                        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                        StringBuilder stringBuilder = new StringBuilder();
                        String selectedIndexes = null;
                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i)) {
                                selectedKeys[i] = selected.keyAt(i);
                                stringBuilder.append(selected.keyAt(i));
                                stringBuilder.append(":");
                                selectedIndexes = String.valueOf(stringBuilder);
                                selectedVideos.add(videos.get(selectedKeys[i]));
                            }
                        }
                        Log.d(logTag, "onClick: selected    " + selectedIndexes);
                        Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
                        intent.putExtra("position", 0);
                        // Search results send allVideos as "array", an open folder sends its index
                        // as "pos", and the flat list sends only the positions and the type.
                        if (AdManager.isSearchActive) {
                            intent.putExtra("type", "search_selected");
                            Bundle args = new Bundle();
                            args.putSerializable("array", allVideos);
                            intent.putExtras(args);
                        } else {
                            if (inFolder) {
                                intent.putExtra("type", "group_file_selected");
                                intent.putExtra("pos", currentGroupIndex);
                            } else {
                                intent.putExtra("type", "file_selected");
                            }
                        }
                        intent.putExtra("list", selectedIndexes);
                        startActivityForResult(intent, 200);
                        fileAdapter.clearSelection();
                        selectedLayout.setVisibility(View.GONE);
                        selectedBottomBar.setVisibility(View.GONE);
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                        shareButton.setImageResource(R.drawable.ic_share_disble);
                        deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                        infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                        playButton.setEnabled(false);
                        shareButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                        infoButton.setEnabled(false);
                    }
                }
            }
        });
        // A single selection shows one file's title, path, byte size, date, resolution and length;
        // several show the count and the summed byte size.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logTag, "onClick: " + PrefsUtils.getIntPref(getApplicationContext(), "view"));
                if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1) {
                    if (AdManager.isSearchActive) {
                        if (fileAdapter.getSelectedCount() != 0) {
                            SparseBooleanArray selected = fileAdapter.getSelection();
                            int[] selectedKeys = new int[selected.size()];
                            ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < selected.size(); i++) {
                                if (selected.valueAt(i)) {
                                    selectedKeys[i] = selected.keyAt(i);
                                    stringBuilder.append(selected.keyAt(i));
                                    stringBuilder.append(":");
                                    selectedVideos.add(videos.get(selectedKeys[i]));
                                }
                            }
                            long totalSize = 0;

                            if (selectedKeys.length == 1) {
                                ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                        .setTitle(allVideos.get(selectedKeys[0]).title)
                                        .setLayout(R.layout.dialog_fileinfo, true)
                                        .setPositiveText("Ok")
                                        .setPositiveCallback(new ListDialog.ButtonListener() {
                                            @Override
                                            public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                            }
                                        }).build();
                                positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                fileNameText = listDialog.findViewById(R.id.file_name);
                                locationText = listDialog.findViewById(R.id.location_name);
                                sizeText = listDialog.findViewById(R.id.size_name);
                                dateText = listDialog.findViewById(R.id.date_name);
                                resolutionText = listDialog.findViewById(R.id.resolution_name);
                                lengthText = listDialog.findViewById(R.id.length_name);
                                fileNameText.setText(allVideos.get(selectedKeys[0]).title);
                                locationText.setText(allVideos.get(selectedKeys[0]).path);
                                // Sizes are grouped with US separators: "1234567" shows as
                                // "1,234,567 bytes".
                                sizeText.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(allVideos.get(selectedKeys[0]).size)) + " bytes");
                                dateText.setText(allVideos.get(selectedKeys[0]).date);
                                resolutionText.setText(allVideos.get(selectedKeys[0]).width + "*" + allVideos.get(selectedKeys[0]).height);
                                lengthText.setText(formatDuration(allVideos.get(selectedKeys[0]).duration));
                                listDialog.show();
                            } else {

                                for (int i : selectedKeys) {
                                    // Summed as long, so totals above 2,147,483,647 bytes do not
                                    // wrap as an int would.
                                    totalSize = Long.parseLong(allVideos.get(i).size) + totalSize;
                                }
                                ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                        .setTitle("Properties")
                                        .setLayout(R.layout.multiselectitem_detail_dialog, true)
                                        .setPositiveText("Ok")
                                        .setPositiveCallback(new ListDialog.ButtonListener() {
                                            @Override
                                            public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                            }
                                        }).build();
                                positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                TextView containName = listDialog.findViewById(R.id.contain_name);
                                TextView totalsizeName = listDialog.findViewById(R.id.totalsize_name);
                                DecimalFormat df1 = new DecimalFormat("###,###,###");
                                String convertedsize = df1.format(totalSize);
                                containName.setText(String.valueOf(selectedKeys.length));
                                totalsizeName.setText(NumberFormat.getNumberInstance(Locale.US).format(totalSize) + " bytes");
                                listDialog.show();
                            }
                        } else {
                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                            shareButton.setImageResource(R.drawable.ic_share_disble);
                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                            playButton.setEnabled(false);
                            shareButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            infoButton.setEnabled(false);
                        }
                    } else {
                        if (folderAdapter.getSelectedCount() != 0) {
                            SparseBooleanArray selected = folderAdapter.getSelectedIds();
                            int[] selectedKeys = new int[selected.size()];
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < selected.size(); i++) {
                                if (selected.valueAt(i)) {
                                    selectedKeys[i] = selected.keyAt(i);
                                    stringBuilder.append(selected.keyAt(i));
                                    stringBuilder.append(":");

                                }
                            }
                            Log.d(logTag, "onClick: allfilesize::  " + videos.size());
                            if (selectedKeys.length == 1) {
                                // One folder: each group is created with its first video, so
                                // get(0) has an item, and its folderName gives the dialog title.
                                String groupname = folders.get(selectedKeys[0]).getVideos().get(0).folderName;
                                ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                        .setTitle(groupname)
                                        .setLayout(R.layout.dialog_singlefileinfo, true)
                                        .setPositiveText("Ok")
                                        .setPositiveCallback(new ListDialog.ButtonListener() {
                                            @Override
                                            public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                            }
                                        }).build();
                                positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                locationText = listDialog.findViewById(R.id.Location_name1);
                                sizeText = listDialog.findViewById(R.id.size_name1);
                                dateText = listDialog.findViewById(R.id.date_name1);
                                lengthText = listDialog.findViewById(R.id.contain_name);

                                String firstVideoPath = folders.get(selectedKeys[0]).getVideos().get(0).path;
                                String folderName = folders.get(selectedKeys[0]).getVideos().get(0).folderName;
                                // Pattern.quote makes the folder name literal, so dots in it are
                                // not wildcards. "/storage/emulated/0/Movies/clip.mp4" with folder
                                // "Movies" splits into "/storage/emulated/0/" and "/clip.mp4"; the
                                // trailing slash is stripped, and the date shown is the
                                // last-modified time of "/storage/emulated/0".
                                String pathParts[] = firstVideoPath.split(Pattern.quote(folderName));

                                if (pathParts[0] != null && pathParts[0].length() > 0 && pathParts[0].charAt(pathParts[0].length() - 1) == '/') {
                                    pathParts[0] = pathParts[0].substring(0, pathParts[0].length() - 1);
                                }
                                DecimalFormat df1 = new DecimalFormat("###,###,###");
                                String convertedsize = df1.format(Double.parseDouble(folders.get(selectedKeys[0]).getVideos().get(0).size));

                                locationText.setText(folders.get(selectedKeys[0]).getTitle());
                                long containSize = 0;
                                // The folder's byte size is the sum of its videos' sizes.
                                for (int i = 0; i < folders.get(selectedKeys[0]).getVideos().size(); i++) {
                                    containSize = containSize + Long.parseLong(folders.get(selectedKeys[0]).getVideos().get(i).size);
                                }
                                sizeText.setText(NumberFormat.getNumberInstance(Locale.US).format(containSize) + " bytes");
                                dateText.setText(DateFormat.format("MMM d,yyyy,hh:mm a", new Date(new File(pathParts[0]).lastModified())).toString());
                                lengthText.setText(folders.get(selectedKeys[0]).getVideos().size() + " Video");
                                listDialog.show();
                            } else {
                                // Several folders: the dialog shows the total number of videos and
                                // the total bytes across all of them.
                                long totalSize = 0;
                                int totalvideos = 0;

                                for (int i = 0; i < selectedKeys.length; i++) {
                                    for (int j = 0; j < folders.get(selectedKeys[i]).getVideos().size(); j++) {


                                        totalSize = Long.parseLong(folders.get(selectedKeys[i]).getVideos().get(j).size) + totalSize;
                                    }

                                    totalvideos = folders.get(selectedKeys[i]).getVideos().size() + totalvideos;
                                }
                                ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                        .setTitle("Properties")
                                        .setLayout(R.layout.multiselectitem_detail_dialog, true)
                                        .setPositiveText("Ok")
                                        .setPositiveCallback(new ListDialog.ButtonListener() {
                                            @Override
                                            public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                            }
                                        }).build();
                                positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                TextView containName = listDialog.findViewById(R.id.contain_name);
                                TextView totalsizeName = listDialog.findViewById(R.id.totalsize_name);
                                DecimalFormat df1 = new DecimalFormat("###,###,###");
                                String convertedsize = df1.format(totalSize);
                                containName.setText(String.valueOf(totalvideos) + " videos");
                                totalsizeName.setText(NumberFormat.getNumberInstance(Locale.US).format(totalSize) + " bytes");
                                listDialog.show();
                            }
                        } else {
                            playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                            shareButton.setImageResource(R.drawable.ic_share_disble);
                            deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                            infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                            playButton.setEnabled(false);
                            shareButton.setEnabled(false);
                            deleteButton.setEnabled(false);
                            infoButton.setEnabled(false);
                        }

                    }
                } else {
                    // File list: positions index allVideos in search mode, the open folder's
                    // videos inside a folder, and videos otherwise.
                    if (fileAdapter.getSelectedCount() != 0) {
                        SparseBooleanArray selected = fileAdapter.getSelection();
                        int[] selectedKeys = new int[selected.size()];
                        ArrayList<VideoItem> selectedVideos = new ArrayList<>();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i)) {
                                selectedKeys[i] = selected.keyAt(i);
                                stringBuilder.append(selected.keyAt(i));
                                stringBuilder.append(":");
                                selectedVideos.add(videos.get(selectedKeys[i]));
                            }
                        }
                        long totalSize = 0;
                        if (AdManager.isSearchActive) {
                            if (selectedKeys.length == 1) {
                                ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                        .setTitle(allVideos.get(selectedKeys[0]).title)
                                        .setLayout(R.layout.dialog_fileinfo, true)
                                        .setPositiveText("Ok")
                                        .setPositiveCallback(new ListDialog.ButtonListener() {
                                            @Override
                                            public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                            }
                                        }).build();
                                positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                fileNameText = listDialog.findViewById(R.id.file_name);
                                locationText = listDialog.findViewById(R.id.location_name);
                                sizeText = listDialog.findViewById(R.id.size_name);
                                dateText = listDialog.findViewById(R.id.date_name);
                                resolutionText = listDialog.findViewById(R.id.resolution_name);
                                lengthText = listDialog.findViewById(R.id.length_name);
                                fileNameText.setText(allVideos.get(selectedKeys[0]).title);
                                locationText.setText(allVideos.get(selectedKeys[0]).path);
                                sizeText.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(allVideos.get(selectedKeys[0]).size)) + " bytes");
                                dateText.setText(allVideos.get(selectedKeys[0]).date);
                                resolutionText.setText(allVideos.get(selectedKeys[0]).width + "*" + allVideos.get(selectedKeys[0]).height);
                                lengthText.setText(formatDuration(allVideos.get(selectedKeys[0]).duration));
                                listDialog.show();
                            } else {
                                for (int i : selectedKeys) {
                                    totalSize = Long.parseLong(allVideos.get(i).size) + totalSize;
                                }
                                ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                        .setTitle("Properties")
                                        .setLayout(R.layout.multiselectitem_detail_dialog, true)
                                        .setPositiveText("Ok")
                                        .setPositiveCallback(new ListDialog.ButtonListener() {
                                            @Override
                                            public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                            }
                                        }).build();
                                positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                TextView containName = listDialog.findViewById(R.id.contain_name);
                                TextView totalsizeName = listDialog.findViewById(R.id.totalsize_name);
                                DecimalFormat df1 = new DecimalFormat("###,###,###");
                                String convertedsize = df1.format(totalSize);
                                containName.setText(String.valueOf(selectedKeys.length));
                                totalsizeName.setText(NumberFormat.getNumberInstance(Locale.US).format(totalSize) + " bytes");
                                listDialog.show();
                            }
                        } else {
                            if (inFolder) {
                                if (selectedKeys.length == 1) {
                                    ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                            .setTitle(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).title)
                                            .setLayout(R.layout.dialog_fileinfo, true)
                                            .setPositiveText("Ok")
                                            .setPositiveCallback(new ListDialog.ButtonListener() {
                                                @Override
                                                public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                                }
                                            }).build();
                                    positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                    fileNameText = listDialog.findViewById(R.id.file_name);
                                    locationText = listDialog.findViewById(R.id.location_name);
                                    sizeText = listDialog.findViewById(R.id.size_name);
                                    dateText = listDialog.findViewById(R.id.date_name);
                                    resolutionText = listDialog.findViewById(R.id.resolution_name);
                                    lengthText = listDialog.findViewById(R.id.length_name);
                                    Log.d(logTag, "onClick: groupposition:" + folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).title);
                                    fileNameText.setText(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).title);
                                    locationText.setText(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).path);
                                    sizeText.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).size)) + " bytes");
                                    dateText.setText(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).date);
                                    resolutionText.setText(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).width + "*" + folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).height);
                                    lengthText.setText(formatDuration(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[0]).duration));
                                    listDialog.show();
                                } else {
                                    for (int i = 0; i < selectedKeys.length; i++) {
                                        totalSize = Long.parseLong(folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[i]).size) + totalSize;
                                        Log.d(logTag, "onClick: groupsize: " + folders.get(Integer.parseInt(currentGroupIndex)).getVideos().get(selectedKeys[i]).size);
                                    }
                                    ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                            .setTitle("Properties")
                                            .setLayout(R.layout.multiselectitem_detail_dialog, true)
                                            .setPositiveText("Ok")
                                            .setPositiveCallback(new ListDialog.ButtonListener() {
                                                @Override
                                                public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                                }
                                            }).build();
                                    positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                    TextView containName = listDialog.findViewById(R.id.contain_name);
                                    TextView totalsizeName = listDialog.findViewById(R.id.totalsize_name);
                                    DecimalFormat df1 = new DecimalFormat("###,###,###");
                                    String convertedsize = df1.format(totalSize);
                                    containName.setText(String.valueOf(selectedKeys.length));
                                    totalsizeName.setText(NumberFormat.getNumberInstance(Locale.US).format(totalSize) + " bytes");
                                    listDialog.show();
                                }
                            } else {
                                if (selectedKeys.length == 1) {
                                    ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                            .setTitle(videos.get(selectedKeys[0]).title)
                                            .setLayout(R.layout.dialog_fileinfo, true)
                                            .setPositiveText("Ok")
                                            .setPositiveCallback(new ListDialog.ButtonListener() {
                                                @Override
                                                public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                                }
                                            }).build();
                                    positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                    fileNameText = listDialog.findViewById(R.id.file_name);
                                    locationText = listDialog.findViewById(R.id.location_name);
                                    sizeText = listDialog.findViewById(R.id.size_name);
                                    dateText = listDialog.findViewById(R.id.date_name);
                                    resolutionText = listDialog.findViewById(R.id.resolution_name);
                                    lengthText = listDialog.findViewById(R.id.length_name);
                                    fileNameText.setText(videos.get(selectedKeys[0]).title);
                                    locationText.setText(videos.get(selectedKeys[0]).path);
                                    sizeText.setText(NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(videos.get(selectedKeys[0]).size)) + " bytes");
                                    dateText.setText(videos.get(selectedKeys[0]).date);
                                    resolutionText.setText(videos.get(selectedKeys[0]).width + "*" + videos.get(selectedKeys[0]).height);
                                    lengthText.setText(formatDuration(videos.get(selectedKeys[0]).duration));
                                    listDialog.show();
                                } else {
                                    for (int i : selectedKeys) {
                                        totalSize = Long.parseLong(videos.get(i).size) + totalSize;
                                    }
                                    ListDialog listDialog = new ListDialog.Builder(VideoListActivity.this)
                                            .setTitle("Properties")
                                            .setLayout(R.layout.multiselectitem_detail_dialog, true)
                                            .setPositiveText("Ok")
                                            .setPositiveCallback(new ListDialog.ButtonListener() {
                                                @Override
                                                public void onButtonClick(ListDialog dialog, ButtonType buttonType) {

                                                }
                                            }).build();
                                    positiveButton = listDialog.getButton(ButtonType.POSITIVE);
                                    TextView containName = listDialog.findViewById(R.id.contain_name);
                                    TextView totalsizeName = listDialog.findViewById(R.id.totalsize_name);
                                    DecimalFormat df1 = new DecimalFormat("###,###,###");
                                    String convertedsize = df1.format(totalSize);
                                    containName.setText(String.valueOf(selectedKeys.length));
                                    totalsizeName.setText(NumberFormat.getNumberInstance(Locale.US).format(totalSize) + " bytes");
                                    listDialog.show();
                                }
                            }
                        }
                    } else {
                        playButton.setBackgroundResource(R.drawable.ic_videoplaydisable);
                        shareButton.setImageResource(R.drawable.ic_share_disble);
                        deleteButton.setImageResource(R.drawable.ic_videodeletedisable);
                        infoButton.setBackgroundResource(R.drawable.ic_videoaboutdisble);

                        playButton.setEnabled(false);
                        shareButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                        infoButton.setEnabled(false);
                    }
                }
            }
        });

        // With no selection bar, a tap opens the folder: 'view' becomes 3, inFolder turns true,
        // and the file list shows that folder's videos sorted by the saved choice. With the bar
        // open, the tap toggles the folder instead.
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (selectedLayout.getVisibility() == View.GONE) {


                    setSearchMode(true);
                    currentGroupIndex = String.valueOf(position);
                    inFolder = true;
                    PrefsUtils.putIntPref(getApplicationContext(), "view", 3);


                    folderListView.setVisibility(View.GONE);
                    fileListView.setVisibility(View.VISIBLE);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    String title = folders.get(Integer.parseInt(currentGroupIndex)).getTitle();
                    // A folder titled "0" is shown as "Internal Memory", the same label
                    // scanHiddenVideos gives such a folder.
                    if (title.equalsIgnoreCase("0")) {
                        titleText.setText("Internal Memory");
                    } else {
                        titleText.setText(title);
                    }
                    sortVideos(folders.get(Integer.parseInt(currentGroupIndex)).getVideos());
                    fileAdapter = new VideoFileAdapter(getApplicationContext(), folders.get(Integer.parseInt(currentGroupIndex)).getVideos(), true);
                    fileListView.setAdapter(fileAdapter);

                } else {
                    selectionMode = false;
                    toggleFolderSelection(position);
                }
            }
        });
        // A long press selects or deselects the folder, opening the bar on the first one;
        // returning true keeps the press from also counting as a click.
        folderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectionMode = false;
                toggleFolderSelection(position);

                return true;
            }
        });
        // Same as the folder long press, applied to a row of the file list.
        fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectionMode = false;
                toggleFileSelection(position);

                return true;
            }
        });
        // With no selection bar, a tap starts VideoActivity at that position: search mode sends
        // allVideos as "array", an open folder sends its index as "group", and the flat list sends
        // only the position. With the bar open, the tap toggles the row.
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.d(logTag, "onItemClick: " + ((VideoItem) adapterView.getAdapter().getItem(position)).path);
                if (selectedLayout.getVisibility() == View.GONE) {
                    if (!inFolder) {
                        setSearchMode(true);
                    }
                    if (AdManager.isSearchActive) {
                        Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
                        intent.putExtra("position", position);
                        Bundle args = new Bundle();
                        args.putSerializable("array", allVideos);
                        intent.putExtras(args);
                        intent.putExtra("type", "search");
                        startActivityForResult(intent, 200);
                    } else if (inFolder) {
                        Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("group", currentGroupIndex);
                        intent.putExtra("type", "ic_folderdesign");
                        startActivityForResult(intent, 200);
                    } else {
                        Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("type", "file");
                        startActivityForResult(intent, 200);
                    }
                } else {
                    selectionMode = false;
                    toggleFileSelection(position);
                }
            }
        });
    }

    /**
     * Runs on LoadMediaTask's background thread after getMountedVolumes. The first run saves the
     * default extensions and the storage roots; later runs read both back from their JSON.
     */
    public void loadStorageSettings() {

        if (PrefsUtils.getExtensionPref(getApplicationContext()).equals("")) {
            videoExtensions = new ArrayList<String>();
            for (String extension : defaultExtensions) {
                videoExtensions.add(extension);
            }
            PrefsUtils.setExtensionPref(getApplicationContext(), gson.toJson(videoExtensions));
        } else {
            videoExtensions = gson.fromJson(PrefsUtils.getExtensionPref(getApplicationContext()), stringListType);
        }
        if (PrefsUtils.getPrefPaths(getApplicationContext()).equals("")) {
            storagePaths = new ArrayList<String>();
            storagePaths.add(Environment.getExternalStorageDirectory().getAbsolutePath().toString());
            // If the detected card path equals the internal root, "/storage/sdcard1" is added in
            // its place; otherwise a non-null card path is added. contains(null) is false, so a
            // null card path reaches the else branch and is skipped.
            if (storagePaths.contains(sdCardPath)) {
                if (sdCardPath != null) {
                    sdCardPath = "/storage/sdcard1";
                    storagePaths.add(sdCardPath);
                }
            } else {
                if (sdCardPath != null) {
                    storagePaths.add(sdCardPath);
                }
            }


            if (sdCardPath != null) {
                // Each root is stored with "0", the value RefreshMediaTask checks before scanning
                // a root for hidden videos.
                PrefsUtils.putStringPref3(getApplicationContext(), sdCardPath, "0");
            }
            PrefsUtils.putStringPref3(getApplicationContext(), Environment.getExternalStorageDirectory().toString(), "0");


            PrefsUtils.setPrefPaths(getApplicationContext(), gson.toJson(storagePaths));
        } else {
            storagePaths = gson.fromJson(PrefsUtils.getPrefPaths(getApplicationContext()), stringListType);
            // With no card found on this run, remove(null) takes a null entry out of the saved
            // list if one is there.
            if (sdCardPath == null) {
                storagePaths.remove(sdCardPath);
            }

        }

        // The first time "extention" reads "0", both it and "All" become "1".
        if (PrefsUtils.getStringPref4(getApplicationContext(),"extention").equals("0")) {
            PrefsUtils.putStringPref4(getApplicationContext(),"extention", "1");
            PrefsUtils.putStringPref4(getApplicationContext(),"All", "1");
        }

    }

    /**
     * videos is reset before the task starts; the task builds its own lists and swaps them in on
     * the main thread when done. AsyncTask.execute has to be called from the main thread.
     */
    public void loadVideos() {
        try {
            videos = new ArrayList<VideoItem>();
            new LoadMediaTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds folders from videos on the calling thread after a delete. videos is sorted first so
     * each group's list follows the sort choice, and each group's size is the sum of its videos'
     * byte sizes.
     */
    public void groupVideosByFolder() {
        sortVideos(videos);
        folders = new ArrayList<VideoFolder>();
        int i = 0;
        while (true) {
            if (i < videos.size()) {
                ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();

                VideoFolder videoFolder = new VideoFolder();
                videoFolder.setTitle(videos.get(i).folderName);
                // The probe folder has only its title set, so whether it matches an existing group
                // depends on VideoFolder.equals; a match makes indexOf find the group to append
                // to.
                if (!folders.contains(videoFolder)) {
                    videoFolder.setPath(new File(videos.get(i).path).getParent());
                    videoItems.add(videos.get(i));
                    videoFolder.setVideos(videoItems);
                    folders.add(videoFolder);
                } else {
                    int index = folders.indexOf(videoFolder);
                    if (index != -1) {
                        folders.get(index).getVideos().add(videos.get(i));
                    }
                }
                i++;
            } else {
                break;
            }
        }

        for (int i1 = 0; i1 < folders.size(); i1++) {
            long folderSpace = 0;
            for (int i2 = 0; i2 < folders.get(i1).getVideos().size(); i2++) {
                folderSpace = folderSpace + Long.parseLong(folders.get(i1).getVideos().get(i2).size);
            }
            folders.get(i1).setSize(String.valueOf(folderSpace));
        }

        // Only choice 0 reorders the folders; for other choices they stay in first-appearance
        // order, which follows the video sort.
        if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 0) {
            Collections.sort(folders, folderNameComparator);
        }
        // The new list is handed to the existing folder adapter through setItems instead of
        // building a new adapter.
        folderAdapter.setItems(folders);


    }

    /**
     * Shows the rating prompt with the app name in its title; "Rate 5 star" opens this package's
     * store details page and Cancel closes the dialog.
     */
    public void showRateDialog() {
        View rateView = LayoutInflater.from(this).inflate(R.layout.view_rate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoListActivity.this);
        builder.setView(rateView);

        TextView textView = rateView.findViewById(R.id.title1);
        textView.setText("Love " + getResources().getString(R.string.app_name) + "?");
        builder.setPositiveButton("Rate 5 star", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The address ends with this package's name, so it follows the installed
                        // package id.
                        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                        dialog.cancel();
                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Button colours are set after show, because AlertDialog creates its buttons only then and
        // getButton returns null before.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dark_gray));
    }

    // Stores which list fields are shown, using 10..60 for fields that are switched off.
    public class ApplyFieldsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * For each saved index 0–5 the matching preference stores that index and its flag goes
         * true; afterwards each flag still false stores its off value. "0:3:" stores thumbnail 0
         * and resolution 3, then length 20, file_extention 30, location 50 and size 60.
         */
        @Override
        protected Void doInBackground(Void... voids) {


            String[] startSelection = PrefsUtils.getStringPref(getApplicationContext(), "multiselected_index").split(":");
            Integer[] selectedFields = new Integer[startSelection.length];
            for (int i = 0; i < startSelection.length; i++) {
                if (startSelection[i] != null) {
                    selectedFields[i] = Integer.parseInt(startSelection[i]);
                    if (selectedFields[i] == 0) {
                        PrefsUtils.putIntPref3(getApplicationContext(), "thumbnail", selectedFields[i]);
                        thumbnailApplied = true;
                    } else if (selectedFields[i] == 1) {
                        lengthApplied = true;
                        PrefsUtils.putIntPref4(getApplicationContext(), "length", selectedFields[i]);
                    } else if (selectedFields[i] == 2) {
                        fileExtensionApplied = true;
                        PrefsUtils.putIntPref5(getApplicationContext(), "file_extention", selectedFields[i]);
                    } else if (selectedFields[i] == 3) {
                        resolutionApplied = true;
                        PrefsUtils.putIntPref6(getApplicationContext(), "resolution", selectedFields[i]);
                    } else if (selectedFields[i] == 4) {
                        locationApplied = true;
                        PrefsUtils.putIntPref7(getApplicationContext(), "location", selectedFields[i]);
                    } else if (selectedFields[i] == 5) {
                        sizeApplied = true;
                        PrefsUtils.putIntPref8(getApplicationContext(), "size", selectedFields[i]);
                    }
                }
            }
            if (!thumbnailApplied) {
                PrefsUtils.putIntPref3(getApplicationContext(), "thumbnail", 10);
            }
            if (!lengthApplied) {
                PrefsUtils.putIntPref4(getApplicationContext(), "length", 20);
            }
            if (!fileExtensionApplied) {
                PrefsUtils.putIntPref5(getApplicationContext(), "file_extention", 30);

            }
            if (!resolutionApplied) {
                PrefsUtils.putIntPref6(getApplicationContext(), "resolution", 40);
            }
            if (!locationApplied) {
                PrefsUtils.putIntPref7(getApplicationContext(), "location", 50);
            }
            if (!sizeApplied) {
                PrefsUtils.putIntPref8(getApplicationContext(), "size", 60);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only the adapter of the list on screen is refreshed, so its rows redraw with the new
            // field settings.
            if (fileListView.getVisibility() == View.VISIBLE) {
                fileAdapter.notifyDataSetChanged();
            } else {
                folderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared between the Fields menu, which resets them before the dialog, and ApplyFieldsTask,
     * which sets them on its background thread.
     */
    boolean thumbnailApplied;
    boolean lengthApplied;
    boolean fileExtensionApplied;
    boolean resolutionApplied;
    boolean locationApplied;
    boolean sizeApplied = false;

    /**
     * Sorts folders in place: choice 0 by title, 2 by total bytes largest first, 6 by path;
     * choices 1, 3, 4 and 5 leave the folder order as it was.
     */
    public void sortFolders() {
        if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 0) {
            Collections.sort(folders, folderNameComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 2) {
            Collections.sort(folders, folderCountComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 6) {
            Log.d(logTag, "shortFolderList: " + folders);
            Collections.sort(folders, folderTitleComparator);
        }
    }

    /**
     * Loads the library off the main thread: onPreExecute shows the spinner only when no library
     * has been saved yet, doInBackground queries, sorts, groups and saves, and onPostExecute
     * publishes the lists and adapters and, when videos exist, starts RefreshMediaTask a second
     * later.
     */
    public class LoadMediaTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built off the main thread and handed to the screen in onPostExecute, so the lists that
         * the screen's handlers index are never swapped or filled while they use them.
         */
        ArrayList<VideoItem> videos;
        ArrayList<VideoFolder> folders;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fetcher is created on the main thread before the background query uses it.
            mediaProvider = new VideoFetcher(getApplicationContext());
            if (PrefsUtils.getAllVideoPref(getApplicationContext()).equals("")) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Called for its side effect: it sets sdCardPath, which loadStorageSettings reads
            // next, so the two calls have to stay in this order.
            getMountedVolumes();
            loadStorageSettings();

            // The query result is sorted by the saved choice before grouping, so each folder's
            // videos come out in that order too.
            videos = mediaProvider.getAllVideos();
            Log.d(logTag, "getData: mediadata" + videos.size());
            sortVideos(videos);

            folders = new ArrayList<VideoFolder>();

            int i = 0;
            while (true) {
                if (i < videos.size()) {
                    ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();


                    VideoFolder videoFolder = new VideoFolder();
                    videoFolder.setTitle(videos.get(i).folderName);
                    // A group is created at the first video with a new folder name, and later
                    // videos with that name are appended to it.
                    if (!folders.contains(videoFolder)) {
                        videoFolder.setPath(new File(videos.get(i).path).getParent());
                        videoItems.add(videos.get(i));
                        videoFolder.setVideos(videoItems);
                        Log.d(logTag, "doInBackground1231564: " + videoFolder.getPath());
                        folders.add(videoFolder);
                    } else {
                        int index = folders.indexOf(videoFolder);
                        if (index != -1) {
                            folders.get(index).getVideos().add(videos.get(i));
                        }
                    }
                    i++;
                } else {
                    break;
                }
            }

            // Each folder's size is the sum of its videos' byte sizes, kept as text for
            // folderCountComparator to parse.
            for (int i1 = 0; i1 < folders.size(); i1++) {
                long folderSpace = 0;
                for (int i2 = 0; i2 < folders.get(i1).getVideos().size(); i2++) {
                    folderSpace = folderSpace + Long.parseLong(folders.get(i1).getVideos().get(i2).size);
                }
                folders.get(i1).setSize(String.valueOf(folderSpace));
            }
            // The saved JSON is the sorted flat list that the Files menu, the sort dialog, the
            // delete button and RefreshMediaTask reparse.
            PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(videos));
            if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 0) {
                Collections.sort(folders, folderNameComparator);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            VideoListActivity.this.videos = videos;
            VideoListActivity.this.folders = folders;
            // AdManager.folderGroups receives the same folder list object that this activity now
            // uses.
            AdManager.folderGroups = folders;
            progressBar.setVisibility(View.GONE);
            // With no videos, the empty-state layout replaces the content and RefreshMediaTask is
            // not started, so hidden videos are not looked for on that load.
            if (videos.size() == 0) {
                noVideosLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
            } else {
                noVideosLayout.setVisibility(View.INVISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1 || PrefsUtils.getIntPref(getApplicationContext(), "view") == 3) {
                    folderListView.setVisibility(View.VISIBLE);
                    fileListView.setVisibility(View.GONE);
                } else {
                    folderListView.setVisibility(View.GONE);
                    fileListView.setVisibility(View.VISIBLE);
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);

                // The previous list is cleared before allVideos becomes the new videos list, so
                // from here the two names refer to one list.
                allVideos.clear();
                allVideos = videos;
                searchAdapter = new SearchAdapter(getApplicationContext(), allVideos);
                searchView.setAdapter(searchAdapter);


                fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);
                fileListView.setAdapter(fileAdapter);
                folderAdapter = new FolderAdapter(getApplicationContext(), folders);
                folderListView.setAdapter(folderAdapter);

                // RefreshMediaTask is posted to start one second later on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new RefreshMediaTask().execute();
                    }
                }, 1000);

            }
        }
    }

    /**
     * Element type for the extension and storage path lists, which Gson parses from their saved
     * JSON.
     */
    Type stringListType = new TypeToken<List<String>>() {
    }.getType();

    // Reloads the saved library and adds hidden videos found on the enabled storage paths.
    public class RefreshMediaTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built off the main thread and handed to the screen in onPostExecute, as in LoadMediaTask.
         */
        ArrayList<VideoItem> videos;
        ArrayList<VideoFolder> folders;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Starts from the saved library rather than a new query: for each storage root whose
            // preference is "0", hidden videos not already in the list are appended, giving the
            // library plus hidden files. With no saved library the list stays empty.
            videos = new ArrayList<VideoItem>();
            if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals("")) {
                ArrayList<VideoItem> hiddenVideos = new ArrayList<>();
                videos = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), videoListType);
                for (int i = 0; i < storagePaths.size(); i++) {
                    if (PrefsUtils.getStringPref3(getApplicationContext(), storagePaths.get(i)).equalsIgnoreCase("0")) {
                        // An exception from one root's scan is swallowed and the next root is
                        // tried.
                        try {
                            hiddenVideos = scanHiddenVideos(new File(storagePaths.get(i)), videos);
                            videos.addAll(hiddenVideos);
                        } catch (Exception e) {

                        }
                    }
                }
                if (videos.size() != hiddenVideos.size()) {
                    PrefsUtils.setAllVideoPref(getApplicationContext(), "");
                    PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(hiddenVideos));
                }
            }
            sortVideos(videos);
            // This write stores the sorted list with hidden videos included, so later reparses of
            // the saved JSON include them.
            PrefsUtils.setAllVideoPref(getApplicationContext(), gson.toJson(videos));
            Log.d(logTag, "getData: mediadata" + videos.size());

            folders = new ArrayList<VideoFolder>();
            // Grouped and sized the same way as in LoadMediaTask, with folders sorted by name only
            // for choice 0.
            for (int i = 0; i < videos.size(); i++) {
                ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
                VideoFolder videoFolder = new VideoFolder();
                videoFolder.setTitle(videos.get(i).folderName);
                if (!folders.contains(videoFolder)) {
                    videoFolder.setPath(new File(videos.get(i).path).getParent());
                    videoItems.add(videos.get(i));
                    videoFolder.setVideos(videoItems);
                    folders.add(videoFolder);
                } else {
                    int index = folders.indexOf(videoFolder);
                    if (index != -1) {
                        folders.get(index).getVideos().add(videos.get(i));
                    }
                }
            }
            for (int i = 0; i < folders.size(); i++) {
                long folderSpace = 0;
                for (int j = 0; j < folders.get(i).getVideos().size(); j++) {
                    folderSpace = folderSpace + Long.parseLong(folders.get(i).getVideos().get(j).size);
                }
                folders.get(i).setSize(String.valueOf(folderSpace));
            }
            Log.d(logTag, "doInBackgroundallgroup: " + folders);
            if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 0) {
                Collections.sort(folders, folderNameComparator);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Unlike LoadMediaTask, this swaps lists and adapters without an empty-state check,
            // and it sorts videos again here before handing them to the adapters.
            VideoListActivity.this.videos = videos;
            VideoListActivity.this.folders = folders;
            AdManager.folderGroups = folders;
            progressBar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            if (PrefsUtils.getIntPref(getApplicationContext(), "view") == 1 || PrefsUtils.getIntPref(getApplicationContext(), "view") == 3) {
                folderListView.setVisibility(View.VISIBLE);
                fileListView.setVisibility(View.GONE);
            } else {
                folderListView.setVisibility(View.GONE);
                fileListView.setVisibility(View.VISIBLE);
            }
            sortVideos(videos);
            allVideos.clear();
            allVideos = videos;

            searchAdapter = new SearchAdapter(getApplicationContext(), allVideos);
            searchView.setAdapter(searchAdapter);
            fileAdapter = new VideoFileAdapter(getApplicationContext(), videos, false);
            fileListView.setAdapter(fileAdapter);
            folderAdapter = new FolderAdapter(getApplicationContext(), folders);
            folderListView.setAdapter(folderAdapter);
        }
    }

    private void showInterstitialAd() {
        Random random = new Random();
        int roll = random.nextInt(3);

        // nextInt(3) gives 0, 1 or 2, and an ad is requested on 0 or 2, so about two out of every
        // three creations of this screen try to show one.
        if (roll == 0) {
            AdManager.showInterstitial(this);
        }
        if (roll == 2) {
            AdManager.showInterstitial(this);
        }
    }
}
