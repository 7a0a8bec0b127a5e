package com.valsalia.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * The RMI side of a remote result set hands a column's streams to the client as byte arrays.
 */
class HxttResultSetServerTest {
    @Test
    void binaryStreamReachesTheClientUnchanged() throws Exception {
        byte[] stored = {0, (byte) 0xFF, (byte) 0xC3, 0x28, (byte) 0x80, 'A'};
        ResultSet local = (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class[] {ResultSet.class},
                (proxy, method, args) -> method.getName().equals("getBinaryStream") ? new ByteArrayInputStream(stored) : null);
        HxttResultSetServer server = new HxttResultSetServer(local);
        try {
            assertArrayEquals(stored, server.getBinaryStream(1));
        } finally {
            UnicastRemoteObject.unexportObject(server, true);
        }
    }
}
