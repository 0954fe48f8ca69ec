/*
 * Holds base settings such as the offline flag and the org web URL parameter. The offline version
 * is not taken from its field; each call reads it from appinfo.json in the app's files directory.
 */
package cn.com.raldato.mlearning.data.entity;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.util.FileUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;

public class BaseInfo {


    private String offlineEnabled;
    private String offlineVersion;
    private String orgWebURLParam;
    private String defaultVersion = "5.0.9";

    public String getDefaultVersion() {
        return defaultVersion;
    }

    public String getOfflineVersion() {
        // This value is returned only when the parsed JSON has no webAppVersion.
        String webAppVersion = "5.0.9";
        String appHomePath = MLearning.getAppContext().getFilesDir().getPath();
        String appinfoPath = appHomePath + File.separator + "spdbassets" + File.separator
                + "static" + File.separator + "appinfo.json";
        String jsonString =  FileUtils.readTextFile(appinfoPath);
        // When readTextFile returns an empty string, a fixed JSON is used instead. In that case
        // the result is "3.0.0", not "5.0.9".
        if("".equals(jsonString)){
            jsonString = "{" +
                    "\"webAppVersion\": \"3.0.0\"," +
                    "\"buildVersion\": \"20210129\"" +
                    "}";;
        }
        String jsVersion = JSON.parseObject(jsonString).getString("webAppVersion");
        if(jsVersion!=null){
            webAppVersion = jsVersion;
        }
        return webAppVersion;
    }

    public void setOfflineVersion(String offlineVersion) {
        this.offlineVersion = offlineVersion;
    }

    public String getOfflineEnabled() {
        return offlineEnabled;
    }

    public void setOfflineEnabled(String offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }

    public String getOrgWebURLParam() {
        // A null parameter is returned as "", so callers can append it to a URL directly.
        if(orgWebURLParam == null)
            return "";
        else
            return orgWebURLParam;
    }

    public void setOrgWebURLParam(String orgWebURLParam) {
        this.orgWebURLParam = orgWebURLParam;
    }
}
