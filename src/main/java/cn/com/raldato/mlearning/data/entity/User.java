/*
 * Holds the login information for one user: id, name, header, token, touch flag, unlock password,
 * root URL and launch flag. UserCursorWrapper fills these from the t_user row. The constructor
 * sets the id to UserModel.USERKEY and keeps the device id steady across runs through shared
 * preferences.
 */
package cn.com.raldato.mlearning.data.entity;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.data.model.UserModel;
import cn.com.raldato.mlearning.util.prefs.SpPrefs;

import java.util.UUID;

/**
 * 登录信息
 */
public class User {

    private UUID mId;
    private String mUserId;
    private String mUserName;
    private String mHeader;
    //token
    private String mToken;
    private String mDeviceId;
    /**
     * This is a boxed Boolean, set to false by the constructor so it is not null until a setter
     * replaces it.
     */
    private Boolean mTouch;
    private String mUnlockPwd;
    private String mRootUrl;
    /**
     * This is a primitive boolean, so it starts false without any explicit assignment.
     */
    private boolean mLaunch;

    public UUID getmId() {
        return mId;
    }
    public String getmUserId() {
        return mUserId;
    }
    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }
    public String getmUserName() {
        return mUserName;
    }
    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }
    public String getmHeader() {
        return mHeader;
    }
    public void setmHeader(String mHeader) {
        this.mHeader = mHeader;
    }
    public String getmToken() {
        return mToken;
    }
    public void setmToken(String mToken) {
        this.mToken = mToken;
    }
    public Boolean getmTouch() {
        return mTouch;
    }
    public void setmTouch(Boolean mTouch) {
        this.mTouch = mTouch;
    }
    public String getmUnlockPwd() {
        return mUnlockPwd;
    }
    public void setmUnlockPwd(String mUnlockPwd) {
        this.mUnlockPwd = mUnlockPwd;
    }
    public String getmDeviceId() {
        return mDeviceId;
    }

    public String getmRootUrl() {
        return mRootUrl;
    }

    public void setmRootUrl(String mRootUrl) {
        this.mRootUrl = mRootUrl;
    }

    public boolean getmLaunch() {
        return mLaunch;
    }

    public void setmLaunch(boolean mLaunch) {
        this.mLaunch = mLaunch;
    }

    public User(){
        // Every User gets the same id from UserModel.USERKEY.
        mId = UserModel.USERKEY;
        // The random UUID with its dashes removed is 32 hex characters. It is only kept when no
        // device id has been stored yet.
        String uuid = UUID.randomUUID().toString().replace("-","");
        //设备ID只生成一次，之后从本地存储读取
        mDeviceId = SpPrefs.getString(MLearning.getAppContext(),"PYDX_DEVICE_ID",uuid);
        // On the first run this stores the new value. On later runs it writes back the same stored
        // value.
        SpPrefs.put(MLearning.getAppContext(),"PYDX_DEVICE_ID",mDeviceId);
        mTouch = false;
    }
}
