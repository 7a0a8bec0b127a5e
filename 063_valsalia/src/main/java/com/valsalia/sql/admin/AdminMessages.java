package com.valsalia.sql.admin;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.sql.common.ArgumentCodec;

import java.sql.SQLException;

/**
 * The replies of the admin protocol.
 */
public final class AdminMessages {
    private AdminMessages() {
    }

    /** The reply that opens an admin session: the request code and the protocol version. */
    public static byte[] encodeReply(int code, ByteArrayBuilder request) throws SQLException {
        ByteArrayBuilder b = new ByteArrayBuilder(64);
        ArgumentCodec.encode(b, new Object[] {new int[] {code}, new String(ProtocolConstants.versionBytes)});
        return b.toByteArray();
    }
}
