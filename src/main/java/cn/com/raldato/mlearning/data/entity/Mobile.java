/*
 * Describes the mobile device. Each instance gets its own random UUID and starts with launch set
 * to false. Type defaults to "0", while model, version and deep-link Uri stay null until they are
 * set.
 */
package cn.com.raldato.mlearning.data.entity;

import android.net.Uri;

import java.util.UUID;

/**
 * 移动设备
 */
public class Mobile {
    //UUID
    private UUID mId;
    /**
     * mType has a getter but no setter, so it always stays "0".
     */
    private String mType = "0";
    private String mMobileType;
    private String mMobileVersion;
    /**
     * Deep-link Uri for the device, null until setmDeeplinks is called.
     */
    private Uri mDeeplinks;
    private Boolean mLaunch;
    public UUID getmId() {
        return mId;
    }

    public String getmType() {
        return mType;
    }

    public String getmMobileType() {
        return mMobileType;
    }

    public Boolean getmLaunch() {
        return mLaunch;
    }

    public void setmLaunch(Boolean mLaunch) {
        this.mLaunch = mLaunch;
    }

    public void setmMobileType(String mMobileType) {
        this.mMobileType = mMobileType;
    }

    public String getmMobileVersion() {
        return mMobileVersion;
    }

    public void setmMobileVersion(String mMobileVersion) {
        this.mMobileVersion = mMobileVersion;
    }

    public Uri getmDeeplinks() {
        return mDeeplinks;
    }

    public void setmDeeplinks(Uri mDeeplinks) {
        this.mDeeplinks = mDeeplinks;
    }

    public Mobile(){
        // A new random id is made for every instance, unlike User, which uses a fixed key.
        mId = UUID.randomUUID();
        mLaunch=false;
    }
}
