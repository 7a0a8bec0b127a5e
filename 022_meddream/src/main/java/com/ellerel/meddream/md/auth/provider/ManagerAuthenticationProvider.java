/*
 * Authenticates one manager account set in configuration. A match returns a new token whose only
 * authority is the manager role.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.AuthenticationManagerProperties;
import com.ellerel.meddream.md.auth.Roles;

import java.util.Collections;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ManagerAuthenticationProvider implements AuthenticationProvider {

    private final AuthenticationManagerProperties authManagerProperties;

    public ManagerAuthenticationProvider(AuthenticationManagerProperties authManagerProperties) {
        this.authManagerProperties = authManagerProperties;
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        UsernamePasswordAuthenticationToken token = (UsernamePasswordAuthenticationToken) authentication;
        // Both configured values must be non-empty, so an unset username or password disables the
        // account instead of matching empty input. Name and password are compared with exact
        // equals.
        if (!StringUtils.isEmpty(authManagerProperties.getUsername()) && !StringUtils.isEmpty(authManagerProperties.getPassword()) &&
                authManagerProperties.getUsername().equals(token.getPrincipal()) &&
                authManagerProperties.getPassword().equals(token.getCredentials()))
            return new UsernamePasswordAuthenticationToken(token.getPrincipal(), token.getCredentials(),
                    Collections.singletonList(new SimpleGrantedAuthority(Roles.AppRole.ROLE_MANAGER.getSpringRole())));
        // Returning null tells Spring's ProviderManager that this provider made no decision, so
        // the other providers can still try.
        return null;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
