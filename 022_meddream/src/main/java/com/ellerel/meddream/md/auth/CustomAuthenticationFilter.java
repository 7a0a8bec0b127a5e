/*
 * Runs once per request, before the rest of the filter chain, and may replace the authentication
 * in the security context with a token built from the request. The optional HIS factory runs first
 * and stores its result, even a null one, in the session as the active HIS token. It then decides
 * whether that token replaces the current authentication. The username/password factory runs
 * second, and any token it returns overwrites whatever is in the context, including a HIS token
 * just set.
 */
package com.ellerel.meddream.md.auth;

import com.ellerel.meddream.configuration.authentication.AuthenticationHisProperties;
import com.ellerel.meddream.md.auth.action.JsonTokenRequest;
import com.ellerel.meddream.md.auth.token.AuthenticationTokenFactory;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class CustomAuthenticationFilter extends OncePerRequestFilter {

	public final static String ACTIVE_HIS_AUTHENTICATION_TOKEN = "ACTIVE-HIS-AUTHENTICATION-TOKEN";

	/**
	 * The HIS factory is optional, so the HIS step is skipped completely when no such bean exists.
	 */
	@Autowired(required = false)
	AuthenticationTokenFactory.HisAuthenticationTokenFactory hisAuthenticationTokenFactory;
	final AuthenticationTokenFactory.UsernamePasswordAuthenticationTokenFactory loginAuthenticationTokenFactory;
	final AuthenticationHisProperties hisProperties;

	public CustomAuthenticationFilter(AuthenticationTokenFactory.UsernamePasswordAuthenticationTokenFactory loginAuthenticationTokenFactory,
									  AuthenticationHisProperties hisProperties) {
		this.loginAuthenticationTokenFactory = loginAuthenticationTokenFactory;
		this.hisProperties = hisProperties;
	}

	protected void doFilterInternal(
			HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {

		// The current authentication is read before either token is added, so the HIS rules
		// compare against the state the request arrived with.
		Authentication currentAuth = SecurityContextHolder.getContext().getAuthentication();
		addHisAuthenticationTokenIfPossible(request, currentAuth);
		addCustomUsernamePasswordAuthenticationTokenIfPossible(request);

		filterChain.doFilter(request, response);
	}

	private void addHisAuthenticationTokenIfPossible(HttpServletRequest request, Authentication currentAuth) {
		if(hisAuthenticationTokenFactory == null) {
			return;
		}
		HisAuthenticationToken token = hisAuthenticationTokenFactory.create(request);
		// getSession creates a session if there is none. Storing a null token clears any active
		// HIS token left by an earlier request.
		request.getSession().setAttribute(ACTIVE_HIS_AUTHENTICATION_TOKEN, token);

		if (token == null) {
			return;
		}

		// The new HIS token is used when there is no authentication yet, when the current one is a
		// different kind, or when the current HIS token is not authenticated. Only an
		// authenticated HIS token may be kept.
		if (currentAuth == null) {
			SecurityContextHolder.getContext().setAuthentication(token);
		} else if (!(currentAuth instanceof HisAuthenticationToken)) {
			SecurityContextHolder.getContext().setAuthentication(token);
		} else if (!currentAuth.isAuthenticated()) {
			SecurityContextHolder.getContext().setAuthentication(token);
		} else {
			JsonTokenRequest currentJsonToken = ((HisAuthenticationToken) currentAuth).getHisAction().getJsonTokenRequest();
			// With no token service address, an authenticated HIS session is replaced unless the
			// same session is set to be reused. With an address, it is replaced only when the
			// roles or restrictions in the JSON token request differ.
			if (StringUtils.isEmpty(hisProperties.getTokenServiceAddress())) {
				if (!hisProperties.isUseSameSession()) {
					SecurityContextHolder.getContext().setAuthentication(token);
				}
			} else {
				if (!currentJsonToken.isRolesEqual(token.getJsonTokenRequest()) ||
						!currentJsonToken.isRestrictionEqual(token.getJsonTokenRequest())) {
					SecurityContextHolder.getContext().setAuthentication(token);
				}
			}

		}
	}

	private void addCustomUsernamePasswordAuthenticationTokenIfPossible(HttpServletRequest request) {
		
		// A null result leaves the context as the HIS step left it.
		UsernamePasswordAuthenticationToken token = loginAuthenticationTokenFactory.create(request);
		
		if(token != null) {
			SecurityContextHolder.getContext().setAuthentication(token);
		}
	}
}
