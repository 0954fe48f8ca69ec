/*
 * Checked exception that wraps the cause of an SSL socket setup failure.
 */
package com.raldato.push.socket.ssl;

public final class SslSetupException extends Exception {

    public SslSetupException(Throwable throwable) {
        super(throwable);
    }

}
