package cn.com.raldato.mlearning.data.model;

import android.net.Uri;

import java.util.UUID;

public class MediaState {
    private Uri uri;
    /**
     * Boxed Boolean that starts as false, so getPlaying() returns false until it is set;
     * setPlaying(null) makes it null.
     */
    private Boolean playing = false;
    private String title;
    private String subtitle;
    /**
     * Kept as text and starts at "0"; this class has no setter for it.
     */
    private String position = "0";

    public MediaState() {
        UUID.randomUUID();
    }

    public Uri getUri() {
        return uri;
    }

    public Boolean getPlaying() {
        return playing;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPosition() {
        return position;
    }


    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPlaying(Boolean playing) {
        this.playing = playing;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
