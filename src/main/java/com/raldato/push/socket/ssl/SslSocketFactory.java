package com.raldato.push.socket.ssl;

import com.raldato.push.common.constant.Constants;

import java.net.InetSocketAddress;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * TLS sockets for the push connections (meta-data PUSH_SSL absent or "1"): the platform's trusted
 * certificates, and the host checked by PushHostnameVerifier and against the certificate.
 */
public final class SslSocketFactory {

    /** An unconnected TLS socket. */
    public static SSLSocket createSocket() throws SslSetupException {
        try {
            return (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
        } catch (Exception e) {
            throw new SslSetupException(e);
        }
    }

    /** Connects (30 s timeout), shakes hands and checks the host; on a mismatch the socket is closed. */
    public static void connect(SSLSocket socket, InetSocketAddress address, String host) throws Exception {
        socket.connect(address, Constants.PUSH_CONNECT_TIMEOUT);
        socket.startHandshake();
        if (!new PushHostnameVerifier().verify(host, socket.getSession())
                || !HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("host not verified: " + host);
        }
    }
}
