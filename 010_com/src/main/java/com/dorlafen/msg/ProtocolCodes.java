package com.dorlafen.msg;

/**
 * Codes of the message protocol. A command's high 16 bits tell its kind: 1 a control call, 2
 * a connection call, 4 a statement call, 5 a result set call, 7 a cursor call, 256 an admin call.
 */
public class ProtocolCodes {
    /** The key of the admin channel's cipher when none is set. */
    public static final byte[] DEFAULT_KEY = "admin-channel-16".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

    /**
     * Whether a command must be answered in order, by the dispatcher's own thread: control calls
     * and the calls that open or close objects.
     */
    public static boolean isSynchronous(int command) {
        int kind = command >>> 8;
        return command < 4096 || kind == 0x20 || (command & 0xFF) == 1;
    }
}
