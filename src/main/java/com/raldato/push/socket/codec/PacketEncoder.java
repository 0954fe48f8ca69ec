/*
 * Builds the wire frame for a request: a 2-byte length that counts the 4 header bytes plus the
 * body, the 2-byte command, then the body bytes. A null or empty body gives a 4-byte frame. For
 * example, body "abc" yields a length of 7.
 */
package com.raldato.push.socket.codec;

import android.text.TextUtils;

import com.raldato.push.model.PushRequest;
import com.raldato.push.util.ByteUtil;

/**
 * 编码器, 将请求对象打包成传输的字节数组
 */
public final class PacketEncoder {

    public static byte[] encode(PushRequest message) {
        String dataString = message.body;

        if (TextUtils.isEmpty(dataString)) {
            dataString = "";
        }

        byte[] lengthBytes = ByteUtil.toBytes((short) (4 + dataString.getBytes().length)); // 包长度
        byte[] commandBytes = ByteUtil.toBytes(message.command); // 请求指令
        byte[] bodyBytes = dataString.getBytes(); // 请求内容

        //包装成字节数组
        byte[] bytes = new byte[bodyBytes.length + 4];
        System.arraycopy(lengthBytes, 0, bytes, 0, lengthBytes.length);
        System.arraycopy(commandBytes, 0, bytes, 2, commandBytes.length);
        System.arraycopy(bodyBytes, 0, bytes, 4, bodyBytes.length);

        return bytes;
    }
}
