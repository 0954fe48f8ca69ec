/*
 * Reads the device's audio, video and image entries from MediaStore's external tables into
 * MediaInfo lists, newest first by date added. Each load method runs one query, copies one row
 * into one new MediaInfo, and closes the cursor after the last row. A null cursor yields an empty
 * list. For audio and video rows whose stored duration is zero or negative, extractDuration opens
 * the file itself and reads the duration from its metadata. The shared INSTANCE holds no state, so
 * the load calls may run in any order.
 */
package com.calravex.clingupnp.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.calravex.clingupnp.model.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public final class MediaScanner {
    public static final MediaScanner INSTANCE = new MediaScanner();

    private MediaScanner() {}

    /**
     * 使用 MediaMetadataRetriever 从文件中提取时长
     */
    private final long extractDuration(String path) {
        if (path == null || path.length() == 0) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return durationStr != null ? Long.parseLong(durationStr) : 0L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final List<MediaInfo> loadAudio(Context context) {
        ArrayList<MediaInfo> itemList = new ArrayList<>();
        // A null projection returns every column, and sorting by DATE_ADDED descending puts the
        // most recently added files first in the list.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaInfo item = new MediaInfo();
                item.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                item.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
                item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                item.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                item.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                item.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)));
                long durationLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                // A stored duration of zero or less counts as unknown and falls back to reading
                // the file. This costs one file open per such row, on the calling thread.
                if (durationLong <= 0) {
                    durationLong = extractDuration(item.getPath());
                }
                item.setDuration(durationLong);
                item.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                itemList.add(item);
            }
            cursor.close();
        }
        return itemList;
    }

    public final List<MediaInfo> loadVideos(Context context) {
        ArrayList<MediaInfo> itemList = new ArrayList<>();
        // This is the same flow as loadAudio against the video table, with the video resolution
        // string added to each item.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaInfo item = new MediaInfo();
                item.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                item.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                item.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
                item.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                item.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
                long durationLong = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                if (durationLong <= 0) {
                    durationLong = extractDuration(item.getPath());
                }
                item.setDuration(durationLong);
                // Resolution is stored as the provider's text value and is not parsed into width
                // and height here.
                item.setResolution(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION)));
                item.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST)));
                itemList.add(item);
            }
            cursor.close();
        }
        return itemList;
    }

    public final List<MediaInfo> loadImages(Context context) {
        ArrayList<MediaInfo> itemList = new ArrayList<>();
        // Image rows get no duration or artist; only the shared identity, name, size and date
        // fields are copied.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaInfo item = new MediaInfo();
                item.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                item.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                item.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
                item.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
                item.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                itemList.add(item);
            }
            cursor.close();
        }
        return itemList;
    }
}
