package com.ellerel.meddream.md.auth;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Runs after the CSRF filter and hands the request's CSRF token to the client in response
 * headers, so a script client can send it back with its next request.
 */
public class CsrfTokenResponseHeaderBindingFilter extends OncePerRequestFilter {

    static final String REQUEST_ATTRIBUTE_NAME = "_csrf";
    static final String RESPONSE_HEADER_NAME = "X-CSRF-HEADER";
    static final String RESPONSE_PARAM_NAME = "X-CSRF-PARAM";
    static final String RESPONSE_TOKEN_NAME = "X-CSRF-TOKEN";

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                    FilterChain filterChain) throws ServletException, IOException {
        CsrfToken token = (CsrfToken) request.getAttribute(REQUEST_ATTRIBUTE_NAME);
        if (token != null) {
            response.setHeader(RESPONSE_HEADER_NAME, token.getHeaderName());
            response.setHeader(RESPONSE_PARAM_NAME, token.getParameterName());
            response.setHeader(RESPONSE_TOKEN_NAME, token.getToken());
        }
        filterChain.doFilter(request, response);
    }
}
