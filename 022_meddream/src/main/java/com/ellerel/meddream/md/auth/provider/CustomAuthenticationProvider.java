/*
 * Marks the application's authentication providers and gives them one shared way to reach the HTTP
 * session stored in an authentication's details.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.md.auth.token.SessionDetails;

import javax.servlet.http.HttpSession;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;

public interface CustomAuthenticationProvider extends AuthenticationProvider {

    /**
     * Casts the details to SessionDetails; other detail types throw ClassCastException, and null
     * details throw NullPointerException.
     */
    default HttpSession getHttpSession(Authentication authentication) {
        return ((SessionDetails)authentication.getDetails()).getHttpSession();
    }
}
