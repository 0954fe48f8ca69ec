/*
 * Describes one media request: a required Uri, optional headers and a mutable read position, with
 * read-only cancelled and ended flags.
 */
package app.player.api;

import android.net.Uri;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class DataSpec {


    private final Uri uri;
    private long position;
    private Map<String, String> headers;
    private boolean cancelled;
    private boolean ended;

    /**
     * Headers are null when this constructor is used.
     */
    public DataSpec(Uri uri) {
        this(uri, null);
    }

    public DataSpec(Uri uri, Map<String, String> headers) {
        // A null uri throws here, so getUri never returns null.
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.uri = uri;
        this.headers = headers;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final long getPosition() {
        return this.position;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final boolean isEnded() {
        return this.ended;
    }

    /**
     * Any long is accepted; no range check is applied.
     */
    public final void setPosition(long position) {
        this.position = position;
    }

}
