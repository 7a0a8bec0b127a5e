package com.valsalia.msg.channel;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.Constants;
import com.valsalia.msg.support.RegistryFactory;
import com.valsalia.security.DES;
import com.valsalia.security.DesKey;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** Looking up the services of a registry. */
class ServiceRegistryTest {
    @Test
    void findsNoServiceForAnUnknownConnection() throws Exception {
        ServiceRegistry registry = RegistryFactory.create(0, null, null, null, null, null, null);
        try {
            registry.addService(0, 0, 0, "sales", "jdbc:text://localhost:8029/sales", false, false, null);
            assertNull(registry.findServiceContaining(12345));
        } finally {
            registry.shutdown();
        }
    }

    /** A remote-control token: a time and the time less 80298029, encrypted with the key. */
    private static ByteBuilder controlRequest(byte[] key) throws SQLException {
        byte[] token = new byte[8];
        ByteCodec.write(1234, token, 0, 4);
        ByteCodec.write(1234 - 80298029, token, 4, 4);
        ByteBuilder request = new ByteBuilder();
        request.writeObject(new DES(new DesKey(key, 0, key.length, false)).encrypt(token, 0, 8));
        return request;
    }

    /** Remote control takes the password the registry was started with; a registry without one refuses it. */
    @Test
    void remoteControlNeedsTheRegistrysPassword() throws Exception {
        ServiceRegistry keyed = RegistryFactory.create(0, null, null, "secret", null, null, null);
        ServiceRegistry keyless = RegistryFactory.create(0, null, null, null, null, null, null);
        try {
            assertNotNull(keyed.handleControlRequest(0x10000001, controlRequest("secret".getBytes())));
            SQLException e = assertThrows(SQLException.class,
                    () -> keyless.handleControlRequest(0x10000001, controlRequest(Constants.DEFAULT_KEY)));
            assertTrue(e.getMessage().contains("No right to use remote control"), e.getMessage());
        } finally {
            keyed.shutdown();
            keyless.shutdown();
        }
    }
}
