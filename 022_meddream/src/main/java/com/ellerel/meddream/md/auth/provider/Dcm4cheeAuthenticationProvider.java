/*
 * A database-backed provider whose only change to the base flow is the encoder used to match
 * submitted passwords against stored ones.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.BaseAuthenticationDatabaseProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.service.LicensingService;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.crypto.password.MessageDigestPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

public class Dcm4cheeAuthenticationProvider extends BaseDbAuthenticationProvider {
    public Dcm4cheeAuthenticationProvider(
            BaseAuthenticationDatabaseProperties authDatabaseProperties,
            Authorization authorization, LicensingService licensingService, ApplicationEventPublisher publisher) {
        super(authDatabaseProperties, authorization, licensingService, publisher);
    }

    @Override
    protected PasswordEncoder passwordEncoder() {
        // Stored values are expected as the Base64 form of a SHA-1 digest rather than hex. The
        // submitted password is digested and encoded the same way before comparison.
        MessageDigestPasswordEncoder passwordEncoder = new MessageDigestPasswordEncoder("SHA-1");
        passwordEncoder.setEncodeHashAsBase64(true);
        return passwordEncoder;
    }
}
