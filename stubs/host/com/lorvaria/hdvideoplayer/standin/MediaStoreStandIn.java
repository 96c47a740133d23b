/*
 * Stand-in for the device's media provider (the "media" authority), which Robolectric does not
 * have. It indexes the video files under one folder when it is queried, as a device's media
 * scanner would have: each file's real path, name, folder, size and date, and the duration and
 * resolution that the host's MediaMetadataRetriever reads. Hidden files and folders are left out,
 * as the device leaves them out. Used by the tests and the start.
 */
package com.lorvaria.hdvideoplayer.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
    private static final String[][] VIDEO_TYPES = {
            {"mp4", "video/mp4"}, {"m4v", "video/x-m4v"}, {"3gp", "video/3gpp"}, {"3g2", "video/3gpp2"},
            {"mkv", "video/x-matroska"}, {"webm", "video/webm"}, {"avi", "video/avi"},
            {"mov", "video/quicktime"}, {"wmv", "video/x-ms-wmv"}, {"vob", "video/dvd"}};

    private File root;
    private final Set<String> removed = new HashSet<>();

    /**
     * Registers the stand-in for the "media" authority, indexing the videos under root.
     */
    public static MediaStoreStandIn install(File root) {
        MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        provider.root = root;
        return provider;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike the device's media provider, this ignores the uri, selection, selectionArgs and
     * sortOrder. Every query returns all indexed videos sorted by file name, and a null projection
     * is not accepted here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        collect(root, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(file, projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private void collect(File directory, List<File> files) {
        File[] list = directory == null ? null : directory.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isHidden() || removed.contains(file.getAbsolutePath())) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, files);
            } else if (mimeType(file) != null) {
                files.add(file);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        for (String[] type : VIDEO_TYPES) {
            if (name.endsWith("." + type[0])) {
                return type[1];
            }
        }
        return null;
    }

    private static Object column(File file, String column) {
        String name = file.getName();
        switch (column) {
            case MediaStore.Video.Media.DATA:
                return file.getAbsolutePath();
            // The id is the path's hashCode, not a row id assigned by a database as on a device.
            case MediaStore.Video.Media._ID:
                return file.getAbsolutePath().hashCode();
            case MediaStore.Video.Media.BUCKET_ID:
                return file.getParentFile().getAbsolutePath().hashCode();
            case MediaStore.Video.Media.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            case MediaStore.Video.Media.DISPLAY_NAME:
                return name;
            case MediaStore.Video.Media.TITLE:
                return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
            case MediaStore.Video.Media.SIZE:
                return file.length();
            case MediaStore.Video.Media.DATE_TAKEN:
                return file.lastModified();
            case MediaStore.Video.Media.MIME_TYPE:
                return mimeType(file);
            case MediaStore.Video.Media.DURATION:
                return metadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION);
            case MediaStore.Video.Media.WIDTH:
                return metadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case MediaStore.Video.Media.HEIGHT:
                return metadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            case MediaStore.Video.Media.RESOLUTION:
                return metadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x"
                        + metadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            default:
                return null;
        }
    }

    /**
     * What the host reads of the file; 0 when it reads nothing.
     */
    private static long metadata(File file, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Drops the rows whose _data matches, as the app asks when it deletes a video.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike the device's provider, the uri and selection text are ignored: a row is dropped
        // when its path appears in selectionArgs, and the file stays on disk.
        List<File> files = new ArrayList<>();
        collect(root, files);
        int count = 0;
        for (File file : files) {
            if (Arrays.asList(selectionArgs).contains(file.getAbsolutePath())) {
                removed.add(file.getAbsolutePath());
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert and update store nothing here and return null and 0, where the device's provider
     * writes rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
