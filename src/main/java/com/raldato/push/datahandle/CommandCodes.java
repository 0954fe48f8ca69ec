/*
 * Defines the short command codes of the push protocol, each request paired with its reply (2001
 * auth and 2002 its reply, 2003 and 2004 heartbeat, 2005 message and 2006 its acknowledgement). It
 * also builds validCommands, the set of codes that MessageHandler.handleCommand accepts on an
 * incoming frame.
 */
package com.raldato.push.datahandle;

import java.util.ArrayList;

/**
 * 指令码定义
 */
public final class CommandCodes {

    //指令码

    /**
     * 应用认证指令
     */
    public static final short CMD_AUTH = 2001;

    /**
     * 应用认证返回指令
     */
    public static final short CMD_AUTH_RESPONSE = 2002;

    /**
     * 心跳指令
     */
    public static final short CMD_HEARTBEAT = 2003;

    /**
     * 心跳返回指令
     */
    public static final short CMD_HEARTBEAT_RESPONSE = 2004;

    /**
     * 消息指令
     */
    public static final short CMD_MESSAGE = 2005;

    /**
     * 消息回调指令
     */
    public static final short CMD_MESSAGE_RESPONSE = 2006;

    /**
     * Filled once by the static block below: the auth and heartbeat replies, CMD_MESSAGE, and the
     * listed numeric codes. handleCommand reports any code outside this list as invalid.
     */
    public static final ArrayList<Short> validCommands;

    static {
        ArrayList<Short> requestCommands = new ArrayList<>();
        validCommands = new ArrayList<>();
        validCommands.add(CommandCodes.CMD_AUTH_RESPONSE);
        validCommands.add(CommandCodes.CMD_HEARTBEAT_RESPONSE);
        validCommands.add(CommandCodes.CMD_MESSAGE);
        validCommands.add((short) 1002);
        validCommands.add((short) 1004);
        validCommands.add((short) 1006);
        validCommands.add((short) 1008);
        validCommands.add((short) 1010);
        requestCommands.add(CommandCodes.CMD_AUTH);
        requestCommands.add(CommandCodes.CMD_HEARTBEAT);
        requestCommands.add(CommandCodes.CMD_MESSAGE_RESPONSE);
        requestCommands.add((short) 1001);
        requestCommands.add((short) 1003);
        requestCommands.add((short) 1005);
        requestCommands.add((short) 1007);
        requestCommands.add((short) 1009);
    }
}
