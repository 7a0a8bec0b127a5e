/*
 * A username/password token that can also carry ExtraParameters through ExtraParametersHolder. The
 * two-argument constructor makes an unauthenticated login token with no extras. The five-argument
 * one makes an authenticated token with authorities, extras and details.
 */
package com.ellerel.meddream.md.auth.token;

import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class CustomUsernamePasswordAuthenticationToken extends UsernamePasswordAuthenticationToken implements ExtraParametersHolder {
	
	private static final long serialVersionUID = -6329215754872501634L;
	/**
	 * Because it is transient, this field is skipped during serialization and reads back as null
	 * after deserialization.
	 */
	private final transient ExtraParameters extraParameters;
	
	/**
	 * Constructor used on login, without extra parameters.
	 */
	public CustomUsernamePasswordAuthenticationToken(Object principal, Object credentials) {
		// Spring's two-argument constructor leaves the token marked unauthenticated.
		super(principal, credentials);
	    this.extraParameters = null;
	}
	
	/**
	 * Constructor for an authenticated token carrying extra parameters.
	 */
	public CustomUsernamePasswordAuthenticationToken(Object principal, Object credentials,
			Collection<? extends GrantedAuthority> authorities, ExtraParameters extraParameters, Object details) {
		// Spring's three-argument constructor marks the token as authenticated.
		super(principal, credentials, authorities);
		this.extraParameters = extraParameters;
		setDetails(details);
	}
	
	@Override
	public ExtraParameters getExtraParameters() {
		return this.extraParameters;
	}
}
