package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.ApplicationTest.logInSession;
import static com.ellerel.meddream.api.controller.TestStudy.get;
import static com.ellerel.meddream.api.controller.TestStudy.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The global settings read from and stored to the test's settings folder, and the system settings
 * the back end started with.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "com.ellerel.settings.fileLocation=${user.dir}/run/settings-test",
        "server.servlet.session.timeout=20m"})
class SettingsControllerTest {
    static final Path SETTINGS = Paths.get("run/settings-test");

    @Autowired
    TestRestTemplate http;

    static String session;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws Exception {
        FileSystemUtils.deleteRecursively(SETTINGS);
        Files.createDirectories(SETTINGS);
        Files.write(SETTINGS.resolve("global.json"), "{\"general\":{\"logoutTime\":15,\"dateFormat\":\"dd.MM.yyyy\"}}"
                .getBytes(StandardCharsets.UTF_8));
        Files.write(SETTINGS.resolve("system.json"), ("{\"asynchronousStudyLoading\":true,\"languages\":[\"en\",\"lt\"],"
                + "\"features\":{\"search\":false}}").getBytes(StandardCharsets.UTF_8));
    }

    @BeforeEach
    void logIn() {
        if (session == null) {
            session = logInSession(http, "user", "user");
        }
    }

    @Test
    void theSettingsAreReadBackAsStored() throws Exception {
        JsonNode settings = settings();
        assertEquals("dd.MM.yyyy", settings.get("general").get("dateFormat").asText());
        assertEquals(15, settings.get("general").get("logoutTime").asInt());
        // the sections the file leaves out come from the defaults
        assertEquals(20, settings.get("search").get("studiesRecordsPerPage").asInt());

        ((ObjectNode) settings.get("general")).put("logoutTime", 30);
        ResponseEntity<String> stored = post(http, session, "/settings", settings.toString(), String.class);
        assertEquals(HttpStatus.OK, stored.getStatusCode(), stored.getBody());
        assertEquals(30, settings().get("general").get("logoutTime").asInt());
        assertEquals(30, ImageControllerTest.JSON.readTree(SETTINGS.resolve("global.json").toFile())
                .get("general").get("logoutTime").asInt());
    }

    @Test
    void anInvalidStructureIsNotStored() throws Exception {
        byte[] before = Files.readAllBytes(SETTINGS.resolve("global.json"));
        ResponseEntity<String> stored = post(http, session, "/settings", "{\"general\":null}", String.class);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, stored.getStatusCode());
        assertTrue(stored.getBody().contains("Invalid global settings structure"), stored.getBody());
        assertEquals(new String(before, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(SETTINGS.resolve("global.json")), StandardCharsets.UTF_8));
    }

    @Test
    void theSystemSettingsAreTheFilesWithTheBackEndsOwn() throws Exception {
        JsonNode system = ImageControllerTest.json(get(http, session, "/system", String.class));
        assertTrue(system.get("asynchronousStudyLoading").asBoolean(), system.toString());
        assertEquals("[\"filesystem\"]", system.get("storages").toString());
        assertEquals(1200, system.get("serverSessionTimeout").asLong());
        // features, languages, forward PACS and blacklisted SOP classes stay on the server
        assertFalse(system.has("features") || system.has("languages") || system.has("forwardPacs"), system.toString());
    }

    private JsonNode settings() throws Exception {
        return ImageControllerTest.json(get(http, session, "/settings", String.class));
    }
}
