/*
 * Pairs an authentication state, one of NONE, APP or HIS, with whether login is enabled; both are
 * set in the constructor and read through getters.
 */
package com.ellerel.meddream.api.resource;

public class IsAuthenticatedResource {

    public enum AuthenticatedStatus {NONE, APP, HIS};

    AuthenticatedStatus authenticated;
    boolean loginEnabled;

    public IsAuthenticatedResource(AuthenticatedStatus isAuthenticated, boolean loginEnabled) {
        this.authenticated = isAuthenticated;
        this.loginEnabled = loginEnabled;
    }

    public AuthenticatedStatus getAuthenticated() {
        return authenticated;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }
}
