/*
 * Authenticates by forwarding the entered name and password as an HTTP Basic header in a GET to a
 * configured URL. Any successful response counts as a valid login, and the body is ignored. The
 * user then gets a token with no authorities of its own, custom authorities are added for the
 * session, and the login is recorded. No role check runs here, unlike the database providers.
 * Failures, including non-2xx responses, become AccessDeniedException messages via the base class.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.Constants;
import com.ellerel.meddream.configuration.authentication.AuthenticationFormProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.md.auth.token.SessionDetails;
import com.ellerel.meddream.service.LicensingService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.util.Assert;
import org.springframework.web.client.RestTemplate;

public class BasicAuthenticationProvider extends BaseAuthenticationProvider implements InitializingBean {

    protected final AuthenticationFormProperties authFormProperties;
    protected final Authorization authorization;

    public BasicAuthenticationProvider(AuthenticationFormProperties authFormProperties, Authorization authorization, LicensingService licensingService, ApplicationEventPublisher publisher) {
        super(publisher, licensingService);
        this.authFormProperties = authFormProperties;
        this.authorization = authorization;
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        try {
            // Reads the session directly rather than through getHttpSession; a cast failure is
            // caught and reported as a system error.
            HttpSession httpSession = ((SessionDetails)authentication.getDetails()).getHttpSession();

            // A new RestTemplate per login, using the default error handler, which throws for 4xx
            // and 5xx responses.
            RestTemplate restTemplate = new RestTemplate();

            String username = (String) authentication.getPrincipal();
            String password = (String) authentication.getCredentials();

            HttpHeaders headers = new HttpHeaders();
            headers.set(HttpHeaders.AUTHORIZATION, getBasicAuthorization(username, password));

            RequestEntity<String> requestEntity = new RequestEntity<>(headers, HttpMethod.GET, URI.create(authFormProperties.getUrl()));
            // A 401 becomes HttpClientErrorException and the bad-credentials message; other 4xx
            // and 5xx statuses give the generic system error.
            restTemplate.exchange(requestEntity, String.class);

            User user = new User((String) authentication.getPrincipal(), (String) authentication.getCredentials(), new ArrayList<>());
            UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(user, authentication.getCredentials(), new ArrayList<>());
            // Details are copied so the new token carries the same SessionDetails as the incoming
            // request.
            authenticationToken.setDetails(authentication.getDetails());
            Authentication ret = authorization.grantCustomAuthorities(authenticationToken, httpSession.getId());

            afterSuccess(httpSession);
            return ret;
        } catch (Exception e) {
            throw throwAuthException(e);
        }
    }

    private String getBasicAuthorization(String username, String password) {
        // For example, alice and secret give "Basic YWxpY2U6c2VjcmV0".
        String userPassword = username + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(Constants.DEFAULT_CHARSET));
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // An empty or missing URL stops start-up instead of failing at the first login.
        Assert.hasLength(authFormProperties.getUrl(), "Missing property 'authentication.form.url'.");
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
