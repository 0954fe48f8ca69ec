package com.raldato.push.model;

/**
 * One frame of the push protocol: the command code and its JSON body (null or empty = header only).
 * Used for the long connection (ConnectionManager) and the short requests (ShortSocketClient).
 */
public final class PushRequest {
    /** 指令码, e.g. 2001 or 1003 */
    public short command;

    /** JSON 内容 */
    public String body;
}
