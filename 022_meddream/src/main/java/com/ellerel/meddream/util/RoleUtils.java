package com.ellerel.meddream.util;

import com.ellerel.meddream.md.auth.Roles;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Role checks against the granted authorities of an authentication, by default the current one.
 */
public class RoleUtils {
    private RoleUtils() {
    }

    public static boolean hasRole(Roles.AppRole role) {
        return hasRole(role.getSpringRole());
    }

    public static boolean hasRole(String springRole) {
        return hasRole(SecurityContextHolder.getContext().getAuthentication(), springRole);
    }

    public static boolean hasRole(Authentication authentication, String springRole) {
        if (authentication == null) {
            return false;
        }
        for (GrantedAuthority authority : authentication.getAuthorities()) {
            if (springRole.equals(authority.getAuthority())) {
                return true;
            }
        }
        return false;
    }
}
