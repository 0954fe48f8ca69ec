package cn.com.raldato.mlearning;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cn.com.raldato.mlearning";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final boolean LOG_DEBUG = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 260328;
    public static final String VERSION_NAME = "4.0.3";
}
