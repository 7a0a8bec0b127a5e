package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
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
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Sending the test study's images to the DICOM library, whose upload address is a listener on
 * loopback. The licence runs as DEMO, and the upload access control refuses DEMO licences: the
 * send is refused before any job starts, and nothing reaches the listener.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "authentication.his.valid-his-params=file",
        "authorization.defaultHisPermissions=UPLOAD_DICOM_LIBRARY",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings"})
class ShareControllerTest {
    static HttpServer library;
    static final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();

    @Autowired
    TestRestTemplate http;

    @DynamicPropertySource
    static void library(DynamicPropertyRegistry registry) throws IOException {
        library = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        library.createContext("/upload", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
            byte[] body = "{\"status\":0}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        library.start();
        registry.add("com.ellerel.dicom.library.upload.url",
                () -> "http://127.0.0.1:" + library.getAddress().getPort() + "/upload");
    }

    @BeforeAll
    static void writeStudy() throws Exception {
        TestStudy.write();
    }

    @AfterAll
    static void stopLibrary() {
        library.stop(0);
    }

    @Test
    void theDemoLicenceKeepsTheImagesFromTheLibrary() throws Exception {
        String session = openByHisLink(http, "file=" + FOLDER);
        ResponseEntity<String> license = get(http, session, "/license", String.class);
        assertTrue(license.getBody().contains("\"isDemo\":true"), license.getBody());

        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, session);
        headers.add("X-CSRF-TOKEN", license.getHeaders().getFirst("X-CSRF-TOKEN"));
        headers.setContentType(MediaType.APPLICATION_JSON);
        String body = "{\"images\":[" + image(MR_1) + "," + image(MR_2) + "],\"mailSendTo\":\"doctor@example.org\","
                + "\"mailReplyTo\":\"viewer@example.org\",\"subject\":\"MR\"}";
        ResponseEntity<String> sent = http.exchange("/share", HttpMethod.POST, new HttpEntity<>(body, headers), String.class);

        assertEquals(HttpStatus.FORBIDDEN, sent.getStatusCode(), sent.getBody());
        assertNull(uploads.poll(3, TimeUnit.SECONDS));
    }

    private static String image(String uid) {
        return "{\"studyUid\":\"" + STUDY + "\",\"seriesUid\":\"" + MR_SERIES + "\",\"instanceUid\":\"" + uid
                + "\",\"storageId\":\"" + STORAGE + "\"}";
    }
}
