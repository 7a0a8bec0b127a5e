package com.ellerel.meddream.md.auth;

import static com.ellerel.meddream.ApplicationTest.assertRefused;
import static com.ellerel.meddream.ApplicationTest.logIn;
import static com.ellerel.meddream.ApplicationTest.logInSession;
import static com.ellerel.meddream.api.controller.TestStudy.get;
import static com.ellerel.meddream.api.controller.TestStudy.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * What the roles of a log-in allow (in-memory users: "user" with ADMIN, "viewer" with SEARCH
 * only), the management pages of the one manager account, and the DEMO licence's single session,
 * which a log-out frees.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "authentication.inmemory.users[0].userName=user", "authentication.inmemory.users[0].password=user",
        "authentication.inmemory.users[1].userName=viewer", "authentication.inmemory.users[1].password=viewer",
        "authorization.users[0].userName=user", "authorization.users[0].role=SEARCH,ADMIN",
        "authorization.users[1].userName=viewer", "authorization.users[1].role=SEARCH",
        "authentication.manager.username=manager", "authentication.manager.password=managerpw"})
class AuthorizationTest {

    @Autowired
    TestRestTemplate http;

    @Test
    void theRolesOfTheLogInDecideWhatARouteAllows() {
        String viewer = logInSession(http, "viewer", "viewer");
        assertEquals(HttpStatus.OK, get(http, viewer, "/refresh", String.class).getStatusCode());
        assertRefused("Access is denied", post(http, viewer, "/license/register?organization=Clinic&serial=X", "", String.class));
        assertEquals(HttpStatus.FORBIDDEN, get(http, viewer, "/manage/info", String.class).getStatusCode());

        assertEquals(HttpStatus.OK, get(http, viewer, "/logout", String.class).getStatusCode());
        assertEquals(HttpStatus.FORBIDDEN, get(http, viewer, "/isAuthenticated", String.class).getStatusCode());
        assertEquals(HttpStatus.FORBIDDEN, http.getForEntity("/refresh", String.class).getStatusCode());
    }

    @Test
    void aLogOutFreesTheDemoLicenceForTheNextUser() {
        String user = logInSession(http, "user", "user");
        assertRefused("Connection limit reached.", logIn(http, "viewer", "viewer"));
        assertEquals(HttpStatus.OK, get(http, user, "/logout", String.class).getStatusCode());
        get(http, logInSession(http, "viewer", "viewer"), "/logout", String.class);
    }

    @Test
    void theManagementPagesTakeOnlyTheManager() {
        assertEquals(HttpStatus.UNAUTHORIZED, http.getForEntity("/manage/info", String.class).getStatusCode());
        assertEquals(HttpStatus.UNAUTHORIZED,
                http.withBasicAuth("manager", "wrong").getForEntity("/manage/info", String.class).getStatusCode());
        ResponseEntity<String> info = http.withBasicAuth("manager", "managerpw").getForEntity("/manage/info", String.class);
        assertEquals(HttpStatus.OK, info.getStatusCode());
        assertTrue(info.getBody().contains("\"artifact\":\"022_meddream\""), info.getBody());
    }

    @Test
    void theMetricsPathTakesOnlyTheListedAddress() throws Exception {
        // 127.0.0.1 is let through (no metrics endpoint here, so 404); another address is refused
        assertEquals(HttpStatus.NOT_FOUND, http.getForEntity("/manage/prometheus", String.class).getStatusCode());
        int port = URI.create(http.getRootUri()).getPort();
        try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0)) {
            socket.getOutputStream().write("GET /manage/prometheus HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            assertTrue(status.startsWith("HTTP/1.1 403"), status);
        }
    }
}
