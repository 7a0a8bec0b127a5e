/*
 * Checks a username/password token against the users listed in configuration. The first user whose
 * name and password both equal the supplied values wins. Authorization.grantCustomAuthorities then
 * assigns that user's authorities, keyed by the session id. The result must carry roles before
 * afterSuccess runs. Any exception, and the case where no user matches, ends in
 * throwAuthException.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.AuthenticationInMemoryProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.md.auth.token.CustomUsernamePasswordAuthenticationToken;
import com.ellerel.meddream.service.LicensingService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * Implementation of an {@link org.springframework.security.authentication.AuthenticationProvider} that is
 * intended to authenticate users using username and password from server configuration file.
 *
 */
public class InMemoryAuthenticationProvider extends BaseAuthenticationProvider {

    private final AuthenticationInMemoryProperties authInMemoryProperties;
    private final Authorization authorization;

    public InMemoryAuthenticationProvider(AuthenticationInMemoryProperties authInMemoryProperties,
                                          Authorization authorization, LicensingService licensingService,
                                          ApplicationEventPublisher publisher) {
        super(publisher, licensingService);
        this.authInMemoryProperties = authInMemoryProperties;
        this.authorization = authorization;
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        try {
            HttpSession httpSession = getHttpSession(authentication);

            // Uses equals against the principal and credentials objects, so a principal or
            // credential that is not an equal String never matches.
            for (AuthenticationInMemoryProperties.AuthenticationUser user : authInMemoryProperties.getUsers()) {
                if (user.getUserName().equals(authentication.getPrincipal()) &&
                        user.getPassword().equals(authentication.getCredentials())) {
                    // The list starts empty and is shared by the User and the token. Every
                    // authority comes from grantCustomAuthorities.
                    List<GrantedAuthority> grantedAuthorities = new ArrayList<>();
                    Authentication ret = authorization.grantCustomAuthorities(
                            new CustomUsernamePasswordAuthenticationToken(
                                    new User(user.getUserName(), user.getPassword(), grantedAuthorities),
                                    authentication.getCredentials(), grantedAuthorities, null, authentication.getDetails()),
                            httpSession.getId());
                    // Runs before afterSuccess, so a user left without roles never reaches
                    // afterSuccess.
                    throwIfRolesAreMissing(ret);
                    afterSuccess(httpSession);

                    return ret;
                }
            }
        } catch (Exception e) {
            throw throwAuthException(e);
        }

        // Reached when no configured user matched, including when the user list is empty. The
        // message names the attempted username but not the password.
        throw throwAuthException(new BadCredentialsException("Bad credentials: username '" +
                authentication.getPrincipal() + "'."));
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
