/*
 * Builds an in-memory browse tree once, at construction: a root holding three storage folders,
 * filled from the device's video, audio and image lists. Each entry gets a resource carrying its
 * MIME type, its size and a URL that `HttpServerService` builds from the server address and media
 * id. Duration and resolution are added to that resource where the category has them. When no
 * server address is known, the three folders stay empty with a count of 0. Later code reaches the
 * folders by positions 0, 1 and 2 in the root's list, so the folders must be added in the order
 * video, audio, image.
 */
package com.calravex.clingupnp.dms;

import android.content.Context;

import com.calravex.clingupnp.HttpServerService;
import com.calravex.clingupnp.model.MediaInfo;
import com.calravex.clingupnp.util.MediaScanner;

import i.c.a.j.d.d_2;
import i.c.a.j.d.p;
import i.c.a.j.d.v;
import i.c.a.j.d.x.e_2;

import java.util.List;

import kotlin.text.StringsKt;

public final class MediaLibraryDirectory extends i.c.a.j.b.a {
    /**
     * Root of the tree; the code below indexes its child list by position to reach each folder.
     */
    private final i.c.a.j.d.c_2 rootContainer;

    public MediaLibraryDirectory(Context context) {
        super();
        // 根目录：视频、音频、图片三个文件夹
        i.c.a.j.d.c_2 root = new i.c.a.j.d.c_2();
        // The folders get the strings "1", "2" and "3" through `g`, and each item later passes the
        // matching string to `h`.
        i.c.a.j.d.w.a videoFolder = new i.c.a.j.d.w.a();
        videoFolder.f(new d_2.a("object.container.storageFolder"));
        videoFolder.g("1");
        videoFolder.h("0");
        videoFolder.i("Video");
        videoFolder.j(v.NOT_WRITABLE);
        // Counts start at 0 and are overwritten with the real child count only when that category
        // has entries.
        Integer zero = 0;
        videoFolder.k(zero);
        root.a(videoFolder);
        i.c.a.j.d.w.a audioFolder = new i.c.a.j.d.w.a();
        audioFolder.f(new d_2.a("object.container.storageFolder"));
        audioFolder.g("2");
        audioFolder.h("0");
        audioFolder.i("Audio");
        audioFolder.k(zero);
        root.a(audioFolder);
        i.c.a.j.d.w.a imageFolder = new i.c.a.j.d.w.a();
        imageFolder.f(new d_2.a("object.container.storageFolder"));
        imageFolder.g("3");
        imageFolder.h("0");
        imageFolder.i("Image");
        imageFolder.k(zero);
        root.a(imageFolder);
        rootContainer = root;
        String serverAddress = HttpServerService.Companion.getServerAddress(context);
        // HTTP 服务未启动时只提供空目录
        if (serverAddress == null || serverAddress.length() == 0) {
            // Returning here skips every media scan and leaves all three folders empty.
            return;
        }
        List<MediaInfo> videos = MediaScanner.loadVideos(context);
        if (!videos.isEmpty()) {
            // Index 0 is the video folder because it was added to the root first.
            i.c.a.j.d.c_2 videoContainer = rootContainer.c().get(0);
            for (MediaInfo mediaInfo : videos) {
                e_2 item = new e_2();
                item.h("1");
                item.g(mediaInfo.getId());
                item.i(mediaInfo.getTitle());
                item.k(new i.c.a.j.d.h_2[]{new i.c.a.j.d.h_2(mediaInfo.getCreator())});
                String mime = mediaInfo.getMimeType();
                i.e.b.c_2 mimeType;
                if (mime != null) {
                    // The MIME type is split at "/" into two parts; for example, "video/mp4" gives
                    // "video" and "mp4".
                    List<String> strings = StringsKt.split(mime, new String[]{"/"}, false, 0);
                    mimeType = new i.e.b.c_2(strings.get(0), strings.get(1));
                } else {
                    mimeType = new i.e.b.c_2();
                }
                String url = HttpServerService.Companion.getVideoUrl(serverAddress, mediaInfo.getId());
                // The size is boxed to `Long`, and the URL points at this media id on the server;
                // duration and resolution are then attached to the same resource.
                p res = new p(mimeType, Long.valueOf(mediaInfo.getSize()), url);
                res.a(mediaInfo.getDuration());
                res.b(mediaInfo.getResolution());
                item.b(res);
                videoContainer.b(item);
            }
            ((i.c.a.j.d.w.a) rootContainer.c().get(0)).k(videoContainer.d().size());
        }
        List<MediaInfo> audios = MediaScanner.loadAudio(context);
        if (!audios.isEmpty()) {
            i.c.a.j.d.c_2 audioContainer = rootContainer.c().get(1);
            for (MediaInfo mediaInfo : audios) {
                // Audio entries mirror the video ones, but use the string "2", the audio URL, and
                // no resolution.
                i.c.a.j.d.x.d_2 item = new i.c.a.j.d.x.d_2();
                item.h("2");
                item.g(mediaInfo.getId());
                item.i(mediaInfo.getTitle());
                item.k(new i.c.a.j.d.h_2[]{new i.c.a.j.d.h_2(mediaInfo.getCreator())});
                String mime = mediaInfo.getMimeType();
                i.e.b.c_2 mimeType;
                if (mime != null) {
                    List<String> strings = StringsKt.split(mime, new String[]{"/"}, false, 0);
                    mimeType = new i.e.b.c_2(strings.get(0), strings.get(1));
                } else {
                    mimeType = new i.e.b.c_2();
                }
                String url = HttpServerService.Companion.getAudioUrl(serverAddress, mediaInfo.getId());
                p res = new p(mimeType, Long.valueOf(mediaInfo.getSize()), url);
                res.a(mediaInfo.getDuration());
                item.b(res);
                audioContainer.b(item);
            }
            ((i.c.a.j.d.w.a) rootContainer.c().get(1)).k(audioContainer.d().size());
        }
        List<MediaInfo> images = MediaScanner.loadImages(context);
        if (!images.isEmpty()) {
            i.c.a.j.d.c_2 imageContainer = rootContainer.c().get(2);
            for (MediaInfo mediaInfo : images) {
                // Image entries set no creator, and their resource gets no duration or resolution.
                i.c.a.j.d.x.b item = new i.c.a.j.d.x.b();
                item.h("3");
                item.g(mediaInfo.getId());
                item.i(mediaInfo.getTitle());
                String mime = mediaInfo.getMimeType();
                i.e.b.c_2 mimeType;
                if (mime != null) {
                    List<String> strings = StringsKt.split(mime, new String[]{"/"}, false, 0);
                    mimeType = new i.e.b.c_2(strings.get(0), strings.get(1));
                } else {
                    mimeType = new i.e.b.c_2();
                }
                String url = HttpServerService.Companion.getImageUrl(serverAddress, mediaInfo.getId());
                item.b(new p(mimeType, Long.valueOf(mediaInfo.getSize()), url));
                imageContainer.b(item);
            }
            ((i.c.a.j.d.w.a) rootContainer.c().get(2)).k(imageContainer.d().size());
        }
    }
}
