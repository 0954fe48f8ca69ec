package com.raldato.push.socket;

/**
 * Mutable statics read at use time; PushHostnameVerifier captures both hosts when it is
 * constructed.
 */
public final class AddressConfig {
    /**主连接 域名*/
    public static String pushHost = "main-host.example";

    /**主连接 端口*/
    public static int pushPort = 8085;

    /**短连接 域名*/
    public static String reportHost = "report-host.example";

    /**短连接 端口*/
    public static int reportPort = 8081;

}
