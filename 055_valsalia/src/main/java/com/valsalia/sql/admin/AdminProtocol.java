package com.valsalia.sql.admin;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.RemoteConstants;
import com.valsalia.security.DES;
import com.valsalia.security.DESKey;
import com.valsalia.sql.common.ObjectSerializer;

import java.sql.SQLException;

/**
 * Server side of the remote admin handshake (call 0x10000001, RemoteAdminClient.exchange): the
 * client's 8 bytes, DES-encrypted with the admin key, must hold t and t - 80298029; the reply is
 * the pools' descriptions (ConnectionRegistry.describeAll), encrypted with the same key.
 */
public class AdminProtocol {
    public static byte[] createHandleData(int code, ByteArrayBuilder args) throws SQLException {
        byte[] key = AdminState.remoteKeyBytes;
        if (key == null)
            key = RemoteConstants.PROTOCOL_HEADER;
        DES des = new DES(new DESKey(key, 0, key.length, false));
        byte[] bytes = (byte[]) ObjectSerializer.readValue(args);
        bytes = des.decryptPadded(bytes, 0, bytes.length);
        if (bytes.length < 8
                || ByteUtils.readIntAt(bytes, 4, 4) != ByteUtils.readIntAt(bytes, 0, 4) - 80298029)
            throw new SQLException("Remote admin refused: wrong key");
        ByteArrayBuilder out = new ByteArrayBuilder();
        ObjectSerializer.writeValue(out, AdminState.server.describeAll());
        return des.encryptPadded(out.getBuffer(), 0, out.getCount());
    }
}
