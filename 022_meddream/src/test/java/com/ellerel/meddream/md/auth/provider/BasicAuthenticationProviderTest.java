package com.ellerel.meddream.md.auth.provider;

import static com.ellerel.meddream.ApplicationTest.assertRefused;
import static com.ellerel.meddream.ApplicationTest.logIn;
import static com.ellerel.meddream.ApplicationTest.logInSession;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The HTTP basic log-in: the back end passes the user name and password on to a web service
 * (here one on loopback that knows carol/carolpw) and lets in whom it answers with success.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-basic",
        "authorization.users[0].userName=carol", "authorization.users[0].role=SEARCH"})
class BasicAuthenticationProviderTest {
    static HttpServer service;

    @Autowired
    TestRestTemplate http;

    @DynamicPropertySource
    static void service(DynamicPropertyRegistry registry) throws IOException {
        String carol = "Basic " + Base64.getEncoder().encodeToString("carol:carolpw".getBytes(StandardCharsets.UTF_8));
        service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/auth", exchange -> {
            exchange.sendResponseHeaders(carol.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, -1);
            exchange.close();
        });
        service.start();
        registry.add("authentication.form.url", () -> "http://127.0.0.1:" + service.getAddress().getPort() + "/auth");
    }

    @AfterAll
    static void stop() {
        service.stop(0);
    }

    @Test
    void whomTheServiceAcceptsLogsIn() {
        assertRefused("Wrong user name or password.", logIn(http, "carol", "wrong"));
        logInSession(http, "carol", "carolpw");
    }
}
