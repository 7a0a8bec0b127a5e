package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.BasicAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.FormAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.NoAuthentication;

import org.junit.jupiter.api.Test;

class AuthenticationFactoryTest {

    private final ConnectionWrapper wrapper = new ConnectionWrapper(false);

    @Test
    void choosesTheAuthenticationBySettings() {
        assertEquals(NoAuthentication.class,
                AuthenticationFactory.getAuthentication("s", "user", "", null, "suid", wrapper).getClass());
        assertEquals(BasicAuthentication.class,
                AuthenticationFactory.getAuthentication("s", "user", "pass", "", "suid", wrapper).getClass());
        assertEquals(FormAuthentication.class,
                AuthenticationFactory.getAuthentication("s", "user", "pass", "http://127.0.0.1:1/login", "suid", wrapper).getClass());
        // A login form without both credentials is a configuration error.
        assertThrows(DicomWebPluginException.class,
                () -> AuthenticationFactory.getAuthentication("s", "", "pass", "http://127.0.0.1:1/login", "suid", wrapper));
    }
}
