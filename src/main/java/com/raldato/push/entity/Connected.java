/*
 * Callback reporting whether a connection is up, as a single boolean.
 */
package com.raldato.push.entity;

public interface Connected {
    void isConnected(boolean connected);
}
