package com.raldato.push.socket;

/**
 * Mutable statics read at use time; PushHostnameVerifier captures both hosts when it is
 * constructed. The hosts are placeholders: the system properties push.host, push.port,
 * push.report.host and push.report.port point them at a server (e.g. the stand-in).
 */
public final class AddressConfig {
    /**主连接 域名*/
    public static String pushHost = System.getProperty("push.host", "main-host.example");

    /**主连接 端口*/
    public static int pushPort = Integer.getInteger("push.port", 8085);

    /**短连接 域名*/
    public static String reportHost = System.getProperty("push.report.host", "report-host.example");

    /**短连接 端口*/
    public static int reportPort = Integer.getInteger("push.report.port", 8081);

}
