package com.valsalia.msg.channel;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.valsalia.msg.support.RegistryFactory;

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
}
