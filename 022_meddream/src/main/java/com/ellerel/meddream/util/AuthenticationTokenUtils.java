/*
 * Reads the session details attached to the current thread's Spring Security authentication.
 */
package com.ellerel.meddream.util;

import com.ellerel.meddream.md.auth.token.SessionDetails;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class AuthenticationTokenUtils {

	private AuthenticationTokenUtils() {
		// do nothing
	}

	public static SessionDetails getSessionDetails() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Returns null when no one is authenticated, and details of another type throw
		// ClassCastException.
		return authentication != null ? (SessionDetails) authentication.getDetails() : null;
	}

}
