/*
 * Builds Spring Security authentication tokens from incoming HTTP requests and exposes two
 * factories as beans: one for HIS logins and one for username/password logins. The HIS factory
 * only acts on request URIs that begin with the context path plus "/his". It takes the first of
 * three sources that applies: a token already stored in the session, a "token" query parameter
 * resolved through a remote token service, or whitelisted request parameter groups. The
 * username/password factory needs both parameters to be non-empty and also puts its token into the
 * security context.
 */
package com.ellerel.meddream.md.auth.token;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.exception.InvalidHisParameterException;
import com.ellerel.meddream.api.exception.TokenServiceException;
import com.ellerel.meddream.configuration.authentication.AuthenticationHisProperties;
import com.ellerel.meddream.md.auth.action.JsonTokenRequest;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Factory for creating Authentication tokens based on the HttpServletRequest
 */
@Configuration
public class AuthenticationTokenFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationTokenFactory.class);

    public static final String ACCESS_DENIED = "Access denied";
    static final String PARAMETER_USERNAME = "username";
    static final String PARAMETER_PASSWORD = "password";

    /**
     * Creates {@link HisAuthenticationTokenFactory} when configuration profile is "auth-swisscom" or "auth-his"
     * 
     * @param servletContext the servlet context
     * @param authenticationHisProperties the HIS configuration
     * @return a new instance of {@link HisAuthenticationTokenFactory}
     */
    @Bean
    @Profile({"auth-swisscom", "auth-his"})
    public HisAuthenticationTokenFactory hisAuthenticationTokenFactory(ServletContext servletContext,
        AuthenticationHisProperties authenticationHisProperties) {

        // The context path is read once, when the bean is created, and fixed into the HIS URI
        // prefix.
        return new HisAuthenticationTokenFactory(servletContext.getContextPath(), authenticationHisProperties);
    }

    @Bean
    public UsernamePasswordAuthenticationTokenFactory usernamePasswordAuthenticationTokenFactory() {
        // Unlike the HIS factory, this bean has no profile restriction, so it is registered in
        // every configuration.
        return new UsernamePasswordAuthenticationTokenFactory();
    }

    /**
     * Factory for creating HisAuthenticationTokens from HttpRequests
     */
    public static class HisAuthenticationTokenFactory {

        final String hisAction;
        final AuthenticationHisProperties authenticationHisProperties;

        public HisAuthenticationTokenFactory(String contextPath, AuthenticationHisProperties authenticationHisProperties) {
            this.hisAction = contextPath + "/his";
            this.authenticationHisProperties = authenticationHisProperties;
        }

        /**
         * Creates {@link HisAuthenticationToken} based on the given request
         * 
         * @param request the http request
         * @return the new {@link HisAuthenticationToken} or null if token was not built
         */
        public HisAuthenticationToken create(HttpServletRequest request) {

            // Stays null when the URI is outside the HIS prefix, so callers get null for non-HIS
            // requests.
            HisAuthenticationToken token = null;
            // getSession() creates a session if none exists, so every HIS attempt leaves a session
            // behind.
            HttpSession session = request.getSession();
            String postToken = (String) session.getAttribute("postToken");
            String getToken = request.getParameter("token");

            if (request.getRequestURI().startsWith(hisAction)) {

                // A token already in the session wins over a "token" request parameter, even when
                // both are present.
                if (postToken != null) {
                    token = new HisAuthenticationToken(postToken);
                    token.setDetails(new SessionDetails(request.getSession(), request.getRemoteAddr()));

                } else if (getToken != null) {

                    // Assert.hasLength throws IllegalArgumentException when the address is null or
                    // empty.
                    Assert.hasLength(authenticationHisProperties.getTokenServiceAddress(), "Token authentication is not configured.");
                    // The token is URL-encoded before being appended, so characters such as "&" or
                    // "+" cannot alter the query string.
                    String url = authenticationHisProperties.getTokenServiceAddress() + "?token=";
                    JsonTokenRequest jsonTokenRequest;
                    try {
                        // A fresh RestTemplate is built per call. Network errors, HTTP error
                        // statuses and unreadable bodies all land in the catch below.
                        jsonTokenRequest = new RestTemplate().getForObject(
                            URI.create(url + URLEncoder.encode(getToken, "UTF-8")), JsonTokenRequest.class);
                    } catch (Exception e) {
                        // the token itself is kept out of the log
                        LOGGER.error("Failure from token validator {}: {}",
                            authenticationHisProperties.getTokenServiceAddress(), e.getMessage());
                        // Callers see only the fixed "Access denied" message, and the original
                        // failure is kept as the cause.
                        throw new TokenServiceException(ACCESS_DENIED, e);
                    }

                    token = new HisAuthenticationToken(getToken, jsonTokenRequest);
                    token.setDetails(new SessionDetails(request.getSession(), request.getRemoteAddr()));

                } else {
                    // Only parameter groups that are completely present in the request survive
                    // this filtering.
                    Map<String, List<String>> map = transformToList(request.getParameterMap());
                    // An empty map means no group matched fully, and that case throws, so this
                    // branch never returns null.
                    if (map.size() > 0) {
                        token = new HisAuthenticationToken(getTokenKey(map), map);
                        token.setDetails(new SessionDetails(request.getSession(), request.getRemoteAddr()));
                    } else {
                        throwTokenServiceException(request);
                    }
                }
            }

            return token;
        }

        /**
         * Each configured entry is a comma-separated group that is kept only if every name in it
         * is a request parameter. For example, with groups "a,b" and "c" and a request holding a
         * and c, only c is kept, giving {c=[value]}. Names are not trimmed, so "a, b" looks for "
         * b".
         */
        Map<String, List<String>> transformToList(Map<String, String[]> httpRequestParams) {
            Map<String, List<String>> ret = new HashMap<>();
            for (String validHisParam : authenticationHisProperties.getValidHisParams()) {
                String[] hisParam = validHisParam.split(",");
                boolean matches = true;
                for (String p : hisParam) {
                    matches &= httpRequestParams.containsKey(p);
                }

                if (matches) {
                    for (String p : hisParam) {
                        ret.put(p, Arrays.asList(httpRequestParams.get(p)));
                    }
                }
            }
            return ret;
        }

        String getTokenKey(Map<String, List<String>> map) {
            StringBuilder builder = new StringBuilder();
            // Flattens every group into one list in configuration order. A name that appears in
            // two groups is therefore appended twice.
            List<String> hisParams = authenticationHisProperties.getValidHisParams().stream().map(s -> Arrays.asList(s.split(",")))
                    .flatMap(Collection::stream).collect(Collectors.toList());
            for (String hisParam : hisParams) {
                if (map.containsKey(hisParam)) {
                    // The value part is the List's toString, and entries are joined with no
                    // separator. For example, a=["1"] and c=["5"] yield "a=[1]c=[5]".
                    builder.append(hisParam).append("=").append(map.get(hisParam));
                }
            }

            return builder.toString();
        }

        /**
         * The whole parameter map is logged as JSON. If serialization fails, that error is logged
         * instead, and InvalidHisParameterException is thrown in both cases.
         */
        private void throwTokenServiceException(HttpServletRequest request) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                String json = objectMapper.writeValueAsString(request.getParameterMap());
                LOGGER.error("Invalid parameters: '{}'", json);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            throw new InvalidHisParameterException();
        }
    }

    /**
     * Factory for creating UsernamePasswordAuthenticationTokens from HttpRequests
     */
    public static class UsernamePasswordAuthenticationTokenFactory {
        public UsernamePasswordAuthenticationToken create(HttpServletRequest request) {
            CustomUsernamePasswordAuthenticationToken token = null;

            // StringUtils.isEmpty treats both null and "" as empty, so a blank username or
            // password yields null and leaves the context untouched.
            if (!StringUtils.isEmpty(request.getParameter(PARAMETER_USERNAME))
                && !StringUtils.isEmpty(request.getParameter(PARAMETER_PASSWORD))) {
                token = new CustomUsernamePasswordAuthenticationToken(request.getParameter(PARAMETER_USERNAME),
                    request.getParameter(PARAMETER_PASSWORD));

                token.setDetails(new SessionDetails(request.getSession(), request.getRemoteAddr()));

                // Puts the still-unauthenticated token into the current thread's security context
                // as a side effect of creating it.
                SecurityContextHolder.getContext().setAuthentication(token);
            }

            return token;
        }
    }
}
