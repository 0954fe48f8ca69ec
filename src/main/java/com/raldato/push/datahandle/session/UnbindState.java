/*
 * Keeps the pin of the latest unbind request so the 1006 reply can log it.
 */
package com.raldato.push.datahandle.session;

/**
 * @Description: 解绑
 */
public final class UnbindState {
    public  String clientId;
}
