/*
 * Keeps the pin of the latest bind request until its 1004 reply is handled.
 */
package com.raldato.push.datahandle.session;

/**
 * @Description: 绑定
 */
public final class BindState {
    public String clientId;

}
