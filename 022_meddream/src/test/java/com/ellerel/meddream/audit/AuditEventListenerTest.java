package com.ellerel.meddream.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.meddream.api.controller.TestStudy;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Audit messages over syslog (TCP) to a listener on loopback. A HIS token opens the test study;
 * its history query by patient finds nothing in the filesystem PACS, so the patient history
 * searches by the study's UID, and that search is audited.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "authorization.defaultHisPermissions=PATIENT_HISTORY",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings",
        "com.ellerel.audit.serverHostname=127.0.0.1"})
class AuditEventListenerTest {
    static final String TOKEN = "{\"items\":[{\"studies\":{\"file\":\"" + TestStudy.FOLDER
            + "\",\"storage\":\"filesystem\"},\"history\":[{\"patient\":\"PAT-4\",\"storage\":\"filesystem\"}]}]}";
    static ServerSocket syslog;
    static HttpServer tokenService;
    static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Autowired
    TestRestTemplate http;

    @DynamicPropertySource
    static void syslog(DynamicPropertyRegistry registry) throws IOException {
        syslog = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(() -> {
            while (!syslog.isClosed()) {
                try (Socket s = syslog.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        received.add(line);
                    }
                } catch (IOException closed) {
                    // the test closed the listener
                }
            }
        });
        listener.setDaemon(true);
        listener.start();
        registry.add("com.ellerel.audit.serverPort", () -> syslog.getLocalPort());

        tokenService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tokenService.createContext("/token", exchange -> {
            byte[] body = TOKEN.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tokenService.start();
        registry.add("authentication.his.tokenServiceAddress",
                () -> "http://127.0.0.1:" + tokenService.getAddress().getPort() + "/token");
    }

    @AfterAll
    static void stopTokenService() {
        tokenService.stop(0);
    }

    @BeforeAll
    static void writeStudy() throws Exception {
        TestStudy.write();
    }

    @Test
    void aSearchIsAuditedAndAnswersWhenTheAuditServerIsGone() throws Exception {
        String session = TestStudy.openByHisLink(http, "token=t5");
        String history = "/patients/history?studyUid=" + TestStudy.STUDY + "&patientId=PAT-4&storageId=filesystem";
        assertEquals(HttpStatus.OK, TestStudy.get(http, session, history, String.class).getStatusCode());

        String message = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(message);
        assertTrue(message.startsWith("<133>1 "), message);
        assertTrue(message.contains(" MedDream "), message);
        assertTrue(message.contains("<AuditMessage><EventIdentification EventActionCode=\"E\""), message);
        assertTrue(message.contains("csd-code=\"110112\""), message);
        assertTrue(message.contains("AlternativeUserID=\"filesystem\""), message);

        syslog.close();
        assertEquals(HttpStatus.OK, TestStudy.get(http, session, history, String.class).getStatusCode());
    }
}
