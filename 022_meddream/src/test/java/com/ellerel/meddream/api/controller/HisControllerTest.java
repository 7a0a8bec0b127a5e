package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * HIS deep links answered by a HIS token service on loopback: a second link in the session adds
 * its study to the first one's, and a token the service refuses opens nothing.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings"})
class HisControllerTest {
    static HttpServer tokenService;

    @Autowired
    TestRestTemplate http;

    @DynamicPropertySource
    static void tokenService(DynamicPropertyRegistry registry) throws IOException {
        tokenService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tokenService.createContext("/token", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String folder = query.equals("token=a") ? FOLDER : query.equals("token=b") ? PRIOR_FOLDER : null;
            byte[] body = (folder == null ? "unknown token" : "{\"items\":[{\"studies\":{\"file\":\"" + folder + "\",\"storage\":\""
                    + STORAGE + "\"}}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(folder == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tokenService.start();
        registry.add("authentication.his.tokenServiceAddress",
                () -> "http://127.0.0.1:" + tokenService.getAddress().getPort() + "/token");
    }

    @BeforeAll
    static void writeStudies() throws Exception {
        TestStudy.write();
    }

    @AfterAll
    static void stopTokenService() {
        tokenService.stop(0);
    }

    @Test
    void aSecondLinkAddsItsStudyAndAnUnknownTokenOpensNothing() {
        String session = openByHisLink(http, "token=a");
        String second = get(http, session, "/his?token=b", String.class).getBody();
        assertEquals("[{\"studyUid\":\"" + PRIOR_STUDY + "\",\"storageId\":\"" + STORAGE + "\"}]", second);
        assertEquals(HttpStatus.OK, get(http, session, image(MR_SERIES, MR_2, "metadata"), String.class).getStatusCode());
        assertEquals(HttpStatus.OK, get(http, session, "/studies/" + PRIOR_STUDY + "/series/" + PRIOR_STUDY + ".1/images/"
                + PRIOR_STUDY + ".1.1/metadata?storageId=" + STORAGE, String.class).getStatusCode());

        ResponseEntity<String> refused = get(http, session, "/his?token=c", String.class);
        assertEquals("{\"code\":null,\"description\":\"Access denied\",\"type\":\"error\"}", refused.getBody());
    }
}
