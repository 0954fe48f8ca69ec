package cn.com.raldato.mlearning.data.model;

/**
 * 离线包配置
 */
public class OfflineConfig {

    private String version;
    private String enabled;

    public String getEnabled() {
        return enabled;
    }

    /**
     * Never returns null; an unset version reads as an empty string.
     */
    public String getVersion() {
        return version == null ? "" : version;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setVersion(String version) {
        // Not kept; the stored version is written from FileUtils.getWebAppVersion() on save.
    }
}
