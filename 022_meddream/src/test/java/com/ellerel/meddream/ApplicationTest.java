package com.ellerel.meddream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Starts the back end as the README does (its settings, the ehcache and in-memory log-in
 * profiles, the filesystem PACS plugin) and logs in over HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class ApplicationTest {

    @Autowired
    TestRestTemplate http;

    @Test
    void theConfiguredUserLogsInAndKeepsTheSession() {
        ResponseEntity<String> login = logIn(http, "user", "user");
        assertEquals(HttpStatus.OK, login.getStatusCode());
        assertTrue(login.getBody().contains("\"authenticated\":\"APP\""), login.getBody());
        String session = login.getHeaders().getFirst(HttpHeaders.SET_COOKIE);
        assertNotNull(session);

        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, session.split(";")[0]);
        ResponseEntity<String> license = http.exchange("/license", HttpMethod.GET, new HttpEntity<>(headers), String.class);
        assertEquals(HttpStatus.OK, license.getStatusCode());
        assertTrue(license.getBody().contains("\"isDemo\":true"), license.getBody());
    }

    @Test
    void aWrongPasswordIsRefusedAndGivesNoSession() {
        assertEquals(HttpStatus.FORBIDDEN, logIn(http, "user", "wrong").getStatusCode());
        assertEquals(HttpStatus.FORBIDDEN, http.getForEntity("/isAuthenticated", String.class).getStatusCode());
    }

    /** Logs in as an application user; the session cookie. */
    public static String logInSession(TestRestTemplate http, String username, String password) {
        ResponseEntity<String> login = logIn(http, username, password);
        assertEquals(HttpStatus.OK, login.getStatusCode(), login.getBody());
        assertTrue(login.getBody().contains("\"authenticated\":\"APP\""), login.getBody());
        return login.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
    }

    /** A log-in the provider refuses: 403 with the provider's message. */
    public static void assertRefused(String message, ResponseEntity<String> login) {
        assertEquals(HttpStatus.FORBIDDEN, login.getStatusCode());
        assertTrue(login.getBody().contains("\"description\":\"" + message + "\""), login.getBody());
    }

    /** Logs in with the form fields the front end sends; the answer's Set-Cookie holds the session. */
    public static ResponseEntity<String> logIn(TestRestTemplate http, String username, String password) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", username);
        form.add("password", password);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return http.postForEntity("/login", new HttpEntity<>(form, headers), String.class);
    }
}
