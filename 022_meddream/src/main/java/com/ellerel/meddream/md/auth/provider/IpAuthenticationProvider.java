package com.ellerel.meddream.md.auth.provider;

import java.util.Collections;
import java.util.List;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AnonymousAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class IpAuthenticationProvider extends AnonymousAuthenticationProvider {

    /**
     * Matching is exact on strings, so another loopback form such as "::1" is not accepted.
     */
    List<String> validIps = Collections.singletonList("127.0.0.1");

    public IpAuthenticationProvider() {
        super("IpAuthentication");
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        // The details must be WebAuthenticationDetails, or this cast throws.
        WebAuthenticationDetails details = (WebAuthenticationDetails) authentication.getDetails();
        String remoteAddress = details.getRemoteAddress();
        if(validIps.contains(remoteAddress)) {
            // The parent provider then applies its own check with the key given in the
            // constructor.
            return super.authenticate(authentication);
        }
        throw new AccessDeniedException("Access denied [" + authentication.getDetails().toString() + "]");
    }
}
