/*
 * Serves media files over HTTP, using the request path and an "id" query parameter to find a
 * MediaStore row. The path picks the image, video or audio table, and the id selects the row. The
 * file at the row's path is then streamed back, either whole or from a requested byte offset. A
 * failed lookup, a missing path or an exception falls through to the base NanoHTTPD handler.
 * `releaseContext` drops the stored context, after which every request falls through.
 */
package com.calravex.clingupnp.server;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calravex.clingupnp.model.MediaInfo;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 媒体文件服务端
 */
public final class MediaFileHandler extends NanoHTTPD {

    private Context appContext;

    public MediaFileHandler(Context context, int serverPort) {
        super(serverPort);
        // Only the application context is kept, so the server does not hold the caller's context
        // for its lifetime.
        appContext = context.getApplicationContext();
    }

    public final void releaseContext() {
        appContext = null;
    }

    /**
     * Returns null for any path other than exactly "/image", "/video" or "/audio", or when no
     * context or resolver is available.
     */
    private MediaInfo queryMediaInfo(String uri, String id) {
        Uri tableUri;
        if (uri != null) {
            switch (uri) {
                case "/image":
                    tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "/video":
                    tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "/audio":
                    tableUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    return null;
            }
        } else {
            return null;
        }
        Context context = appContext;
        ContentResolver contentResolver;
        Cursor cursor;
        if (context != null && (contentResolver = context.getContentResolver()) != null) {
            // The id is bound as a selection argument, and rows are sorted newest `DATE_ADDED`
            // first; only the first row is read.
            cursor = contentResolver.query(tableUri, null, "(" + MediaStore.MediaColumns._ID + " = ?)", new String[]{id}, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        } else {
            cursor = null;
        }
        if (cursor != null) {
            if (cursor.moveToNext()) {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setId(id);
                mediaInfo.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
                mediaInfo.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                mediaInfo.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
                mediaInfo.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)));
                mediaInfo.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
                mediaInfo.setModifiedDate(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
                String mimeType = mediaInfo.getMimeType();
                // Duration and artist are read only when the MIME type contains "audio" or
                // "video", and resolution only when it contains "video"; image rows leave these
                // fields unset.
                if ((mimeType != null && mimeType.contains("audio")) || (mimeType != null && mimeType.contains("video"))) {
                    mediaInfo.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)));
                    mediaInfo.setCreator(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.ARTIST)));
                    mimeType = mediaInfo.getMimeType();
                    if (mimeType != null && mimeType.contains("video")) {
                        mediaInfo.setResolution(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION)));
                    }
                }
                // The cursor is closed on both the found and the not-found path before returning.
                cursor.close();
                return mediaInfo;
            }
            cursor.close();
        }
        return null;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // 提供文件下载
            Map<String, List<String>> parameters = session.getParameters();
            List<String> ids = parameters != null ? parameters.get("id") : null;
            String id;
            // With no id parameter, the id defaults to "0".
            if (ids == null || ids.isEmpty()) {
                id = "0";
            } else {
                id = ids.get(0);
            }
            MediaInfo mediaInfo = queryMediaInfo(session.getUri(), id);
            if (mediaInfo == null) {
                return super.serve(session);
            }
            String filePath = mediaInfo.getPath();
            if (filePath == null) {
                return super.serve(session);
            }
            // 断点续传的关键, rangeOffset 传参进去
            FileInputStream fis = new FileInputStream(new File(filePath));
            // The response type comes from the file extension through NanoHTTPD, not from the
            // stored MediaStore MIME value.
            String mime = getMimeTypeForFile(filePath);
            long fileLen = new File(filePath).length();
            String rangeValue = session.getHeaders().get("range");
            Response response;
            if (rangeValue == null) {
                // Without a Range header, the whole file goes out with status 200 and its full
                // length.
                response = newFixedLengthResponse(Response.Status.OK, mime, fis, fileLen);
            } else {
                // Only the start of the range is used, and the reply always runs to the last byte.
                // For example, "bytes=100-" on a 1000-byte file skips 100 bytes, sends 900 and
                // sets Content-Range to "bytes 100-999/1000".
                Matcher requestedRanges = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(rangeValue);
                requestedRanges.find();
                String rangeStart = requestedRanges.group(1);
                long rangeOffset;
                if (rangeStart != null) {
                    rangeOffset = Long.parseLong(rangeStart);
                } else {
                    rangeOffset = 0L;
                }
                fis.skip(rangeOffset);
                // 表 [rangeStart~rangeStart + rangeCount)
                long rangeCount = fileLen - rangeOffset;
                response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, fis, rangeCount);
                response.addHeader("Content-Range", "bytes " + rangeOffset + "-" + (fileLen - 1) + "/" + fileLen);
            }
            return response;
        } catch (Exception e) {
            // Errors are logged and the base handler answers. These include an unreadable file,
            // and a Range header that does not match, since `group` then throws.
            e.printStackTrace();
        }
        return super.serve(session);
    }
}
