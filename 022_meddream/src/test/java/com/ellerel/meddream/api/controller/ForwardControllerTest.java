package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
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
import org.springframework.util.FileSystemUtils;

/**
 * Forwarding the test study to the DICOM node named in system.json's forwardPacs: Debian's dcmtk
 * storescp on loopback, which accepts every transfer syntax it knows.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "authentication.his.valid-his-params=file",
        "authorization.defaultHisPermissions=FORWARD",
        "com.ellerel.settings.fileLocation=${user.dir}/run/forward-settings"})
class ForwardControllerTest {
    static final Path RECEIVED = Paths.get("run/forwarded");
    static Process storescp;

    @Autowired
    TestRestTemplate http;

    static String session;

    @DynamicPropertySource
    static void storeScp(DynamicPropertyRegistry registry) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FileSystemUtils.deleteRecursively(RECEIVED);
        Files.createDirectories(RECEIVED);
        storescp = new ProcessBuilder("storescp", "+xa", "-aet", "ARCHIVE", "-od", RECEIVED.toString(), "" + port)
                .inheritIO().start();
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        Path settings = Files.createDirectories(Paths.get("run/forward-settings"));
        Files.copy(Paths.get("test-classes/settings/global.json"), settings.resolve("global.json"),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.write(settings.resolve("system.json"), ("{\"forwardPacs\":[{\"storeScpIp\":\"127.0.0.1\",\"storeScpPort\":"
                + port + ",\"storeScpAet\":\"ARCHIVE\",\"description\":\"Archive\"}]}").getBytes(StandardCharsets.UTF_8));
    }

    @BeforeAll
    static void writeStudy() throws Exception {
        TestStudy.write();
    }

    @AfterAll
    static void stopStoreScp() {
        storescp.destroy();
    }

    @BeforeEach
    void openStudy() {
        if (session == null) {
            session = openByHisLink(http, "file=" + FOLDER);
        }
    }

    @Test
    void theStudysFilesReachTheRecipient() throws Exception {
        JsonNode recipients = ImageControllerTest.json(get(http, session, "/forward/recipients", String.class));
        assertEquals("ARCHIVE", recipients.get(0).get("title").asText());

        ResponseEntity<String> sent = send("ARCHIVE");
        assertEquals(HttpStatus.ACCEPTED, sent.getStatusCode(), sent.getBody());
        String status = "/forward/status/" + ImageControllerTest.JSON.readTree(sent.getBody()).get("jobId").asText();
        JsonNode job = null;
        for (int i = 0; i < 100; i++) {
            job = ImageControllerTest.json(get(http, session, status, String.class));
            if (!"processing".equals(job.get("status").asText()) && !"preparing".equals(job.get("status").asText())) {
                break;
            }
            Thread.sleep(200);
        }
        assertEquals("finished", job.get("status").asText(), job.toString());
        long study;
        try (Stream<Path> files = Files.list(Paths.get("run/pacs", FOLDER))) {
            study = files.count();
        }
        assertEquals(study, received());
        assertTrue(Files.exists(RECEIVED.resolve("MR." + MR_2)));
    }

    @Test
    void aRecipientNotInTheSettingsIsRefused() throws IOException {
        long before = received();
        ResponseEntity<String> sent = send("NOWHERE");
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, sent.getStatusCode());
        assertTrue(sent.getBody().contains("MedDreamException"), sent.getBody());
        assertEquals(before, received());
    }

    private static long received() throws IOException {
        try (Stream<Path> files = Files.list(RECEIVED)) {
            return files.count();
        }
    }

    private ResponseEntity<String> send(String recipient) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, session);
        headers.add("X-CSRF-TOKEN", get(http, session, "/forward/recipients", String.class).getHeaders().getFirst("X-CSRF-TOKEN"));
        headers.setContentType(MediaType.APPLICATION_JSON);
        String body = "{\"studies\":[{\"uid\":\"" + STUDY + "\",\"storageId\":\"" + STORAGE + "\"}],\"pacsAet\":[\"" + recipient + "\"]}";
        return http.exchange("/forward/send", HttpMethod.POST, new HttpEntity<>(body, headers), String.class);
    }
}
