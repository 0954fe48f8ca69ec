package com.raldato.push.util;

/**
 * Frame header fields: 2-byte shorts in network (big-endian) order.
 */
public final class ByteUtil {

    public static byte[] toBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static short readShort(byte[] bytes) {
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }
}
