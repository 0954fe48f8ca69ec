/*
 * Mutable holder for a deep link, a logged-in flag and the device's type and version strings;
 * SystemInfo fills in the two mobile fields. deviceType starts as "0" and has no setter, so it
 * always reads "0".
 */
package cn.com.raldato.mlearning.data.model;

import android.net.Uri;

import java.util.UUID;

public class MediaState {
    /**
     * Null until setDeepLink is called.
     */
    private Uri deepLink;
    /**
     * Boxed Boolean that starts as false, so getLoggedIn() returns false until it is set;
     * setLoggedIn(null) makes it null.
     */
    private Boolean loggedIn = false;
    private String mobileType;
    private String mobileVersion;
    private String deviceType = "0";

    public MediaState() {
        UUID.randomUUID();
    }

    public Uri getDeepLink() {
        return deepLink;
    }

    public Boolean getLoggedIn() {
        return loggedIn;
    }

    public String getMobileType() {
        return mobileType;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }


    public void setDeepLink(Uri deepLink) {
        this.deepLink = deepLink;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }
}
