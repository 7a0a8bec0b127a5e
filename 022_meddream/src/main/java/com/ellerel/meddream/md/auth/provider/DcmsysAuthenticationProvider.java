/*
 * Authenticates by posting the username and password as a URL-encoded form to a configured login
 * URL. If the post completes, it builds a token whose credentials are the response's Set-Cookie
 * values. The token then goes through Authorization.grantCustomAuthorities with the session id,
 * the role check and afterSuccess. afterPropertiesSet requires the URL and both form field names
 * at startup. supports accepts UsernamePasswordAuthenticationToken and its subclasses.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.AuthenticationFormProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.service.LicensingService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.util.Assert;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class DcmsysAuthenticationProvider extends BaseAuthenticationProvider
        implements InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(DcmsysAuthenticationProvider.class);

    /**
     * Supplies the login URL, the two form field names and the flag read before posting to an
     * https URL.
     */
    protected final AuthenticationFormProperties authFormProperties;
    protected final Authorization authorization;

    public DcmsysAuthenticationProvider(
            AuthenticationFormProperties authFormProperties,
            Authorization authorization,
            LicensingService licensingService, ApplicationEventPublisher publisher) {
        super(publisher, licensingService);
        this.authFormProperties = authFormProperties;
        this.authorization = authorization;
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        // These run outside the try, so a missing session or a non-String principal or credential
        // escapes without going through throwAuthException.
        HttpSession httpSession = getHttpSession(authentication);
        String username = (String) authentication.getPrincipal();
        String password = (String) authentication.getCredentials();
        try {

            // A new template is made for each login, so the request factory chosen below applies
            // to this request alone.
            RestTemplate restTemplate = new RestTemplate();
            if (authFormProperties.getUrl().startsWith("https") && authFormProperties.isDisableSslVerification()) {
                restTemplate.setRequestFactory(unverifiedRequestFactory());
            }

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

            // Field names come from configuration. For example, parameters "j_username" and
            // "j_password" give the body j_username=user1&j_password=secret.
            MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
            map.add(authFormProperties.getUsernameParameter(), username);
            map.add(authFormProperties.getPasswordParameter(), password);

            HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(map, headers);
            // RestTemplate's default error handler throws on 4xx and 5xx statuses, so those end in
            // throwAuthException. A 2xx or 3xx reply counts as a successful login whatever its
            // body.
            ResponseEntity<String> response = restTemplate.postForEntity(authFormProperties.getUrl(), request, String.class);

            // The cookies returned by the login form are kept as the token's credentials
            User user = new User((String) authentication.getPrincipal(),
                    (String) authentication.getCredentials(),
                    new ArrayList<>());
            // The principal is a User with the submitted name and password and no authorities. The
            // credentials are null when the reply sets no cookies, because HttpHeaders.get returns
            // null for an absent header.
            Authentication authenticationToken = new UsernamePasswordAuthenticationToken(user,
                    response.getHeaders().get("Set-Cookie"), new ArrayList<>());

            Authentication ret = authorization.grantCustomAuthorities(authenticationToken, httpSession.getId());
            // The token is built with an empty authority list, so only roles granted by
            // Authorization can pass this check.
            throwIfRolesAreMissing(ret);
            afterSuccess(httpSession);
            return ret;
        } catch (Exception e) {
            // Logs the URL and username at debug level, but neither the password nor the
            // exception.
            LOGGER.debug("Dcmsys authentication: url={},  username={}", authFormProperties.getUrl(), username);
            throw throwAuthException(e);
        }
    }

    private static SimpleClientHttpRequestFactory unverifiedRequestFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLSocketFactory socketFactory = trustAllContext().getSocketFactory();
        return new SimpleClientHttpRequestFactory() {
            @Override
            protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
                if (connection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                    httpsConnection.setSSLSocketFactory(socketFactory);
                    httpsConnection.setHostnameVerifier((hostname, session) -> true);
                }
                super.prepareConnection(connection, httpMethod);
            }
        };
    }

    private static SSLContext trustAllContext() throws NoSuchAlgorithmException, KeyManagementException {
        TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
                }
        };

        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new SecureRandom());
        return sc;
    }

    static void disableSslVerification() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc = trustAllContext();
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        HostnameVerifier allHostsValid = (hostname, session) -> true;
        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Checked at startup; an empty value stops bean initialisation with
        // IllegalArgumentException.
        Assert.hasLength(authFormProperties.getUrl(), "Missing property 'authentication.form.url'.");
        Assert.hasLength(authFormProperties.getUsernameParameter(), "Missing property 'authentication.form.username-parameter'.");
        Assert.hasLength(authFormProperties.getPasswordParameter(), "Missing property 'authentication.form.password-parameter'.");
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Decided by token type alone, unlike the LDAP provider, which asks its delegate.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }
}
