/*
 * Lazily creates one thin Ignite client and reuses it for every later call. The service is active
 * unless the "ehcache" profile is set.
 */
package com.ellerel.meddream.service;

import org.apache.ignite.Ignition;
import org.apache.ignite.client.IgniteClient;
import org.apache.ignite.configuration.ClientConfiguration;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile("!ehcache")
@Service
public class IgniteService {

    private IgniteClient igniteClient;

    /**
     * Synchronized so that concurrent first calls start only one client. If startClient throws,
     * the field stays null and the next call tries again.
     */
    public synchronized IgniteClient getIgniteClient() {
        if (igniteClient == null) {
            // The address is fixed in code rather than taken from configuration.
            ClientConfiguration cfg = new ClientConfiguration().setAddresses("127.0.0.1:10800");
            igniteClient = Ignition.startClient(cfg);
        }
        return igniteClient;
    }
}
