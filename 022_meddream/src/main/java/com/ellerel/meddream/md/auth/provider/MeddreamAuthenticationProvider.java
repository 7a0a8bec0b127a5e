/*
 * Database-backed provider that leaves the whole login flow to BaseDbAuthenticationProvider. It
 * supplies the inherited getPasswordEncoder as its encoder and replaces the startup checks with
 * none.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.BaseAuthenticationDatabaseProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.service.LicensingService;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Implementation of an {@link org.springframework.security.authentication.AuthenticationProvider} that is
 * intended to authenticate using username and password from provided database.
 *
 */
public class MeddreamAuthenticationProvider extends BaseDbAuthenticationProvider {

    public MeddreamAuthenticationProvider(BaseAuthenticationDatabaseProperties authDatabaseProperties,
                                          Authorization authorization, LicensingService licensingService,
                                          ApplicationEventPublisher publisher) {
        super(authDatabaseProperties, authorization, licensingService, publisher);
    }

    @Override
    protected PasswordEncoder passwordEncoder() {
        // Returns the encoder held by the base class, so password checks use whatever
        // getPasswordEncoder supplies.
        return getPasswordEncoder();
    }

    /**
     * Overrides the inherited startup validation, so this provider checks no properties when the
     * bean is initialised.
     */
    @Override
    public void afterPropertiesSet() {
        // nothing to do here.
    }
}
