/*
 * Accepts a TLS hostname only when it equals AddressConfig.pushHost or reportHost as they were
 * when this verifier was constructed. An empty or null hostname is rejected, and every hostname
 * that is checked is logged.
 */
package com.raldato.push.socket.ssl;

import android.text.TextUtils;

import com.raldato.push.socket.AddressConfig;
import com.raldato.push.util.LogUtils2;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class PushHostnameVerifier implements HostnameVerifier {
    public final String[] allowedHosts =
            new String[] { AddressConfig.pushHost, AddressConfig.reportHost };

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        if (TextUtils.isEmpty(hostname)) {
            return false;
        }
        LogUtils2.getInstance().error("hostname", "hostname = " + hostname);
        return Arrays.asList(allowedHosts).contains(hostname);
    }
}
