/*
 * Mutable model of the user's fields, which UserStorage loads and saves. Only the device id is set
 * up here: each construction reads a stored id from shared preferences and writes it back, so once
 * an id is stored, every UserInfo reports that same id.
 */
package cn.com.raldato.mlearning.data.model;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.util.prefs.SpPrefs;

import java.util.UUID;

public class UserInfo {

    private String userId;
    private String userName;
    private String unlock;
    private String token;
    private String header;
    private Boolean touch;
    private String deviceId;
    /**
     * Primitive, so it is false until setLaunch is called.
     */
    private boolean launch;

    public UserInfo() {
        UUID uuid = UserManager.appUuid;
        // A fresh 32-character hex id, a random UUID with its four dashes removed, is built on
        // every construction but used only when the preference key is absent.
        String tempDeviceId = UUID.randomUUID().toString().replace("-", "");
        deviceId = SpPrefs.getString(MLearning.getAppContext(), "PYDX_DEVICE_ID", tempDeviceId);
        // Writing the value back stores the first generated id, so later constructions read that
        // one instead of their own new id.
        SpPrefs.putString(MLearning.getAppContext(), "PYDX_DEVICE_ID", deviceId);
        // touch starts as false rather than null; UserStorage.load sets it again from preferences.
        touch = false;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHeader() {
        return header;
    }

    public boolean getLaunch() {
        return launch;
    }

    public String getToken() {
        return token;
    }

    public Boolean getTouch() {
        return touch;
    }

    public String getUnlock() {
        return unlock;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setLaunch(boolean launch) {
        this.launch = launch;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTouch(Boolean touch) {
        this.touch = touch;
    }

    public void setUnlock(String unlock) {
        this.unlock = unlock;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
