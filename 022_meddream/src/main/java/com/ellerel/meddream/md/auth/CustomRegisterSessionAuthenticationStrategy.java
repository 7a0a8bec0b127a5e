/*
 * Registers each new authentication in its own SessionRegistryImpl. Before doing so, it stores the
 * request's HttpSession as the token details. The onAuthentication cast assumes the token extends
 * AbstractAuthenticationToken, and the session is created if the request has none.
 */
package com.ellerel.meddream.md.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.web.authentication.session.RegisterSessionAuthenticationStrategy;

public class CustomRegisterSessionAuthenticationStrategy extends RegisterSessionAuthenticationStrategy {
    public CustomRegisterSessionAuthenticationStrategy() {
        super(new SessionRegistryImpl());
    }

    @Override
    public void onAuthentication(Authentication authentication, HttpServletRequest request, HttpServletResponse response) {
        ((AbstractAuthenticationToken) authentication).setDetails(request.getSession());
        super.onAuthentication(authentication, request, response);
    }
}
