package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The patient endpoints over HTTP, switched on by features.patientHistory in the test settings'
 * system.json, in one session opened by a HIS token link. A HIS token service on loopback answers
 * the token with the test study and, as its history, the patient's older study.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "authorization.defaultHisPermissions=PATIENT_HISTORY",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings",
        "com.ellerel.meddream.patientStudyCountEnabled=true"})
class PatientControllerTest {
    static final String TOKEN = "{\"items\":[{\"studies\":{\"file\":\"" + FOLDER + "\",\"storage\":\"" + STORAGE + "\"},"
            + "\"history\":[{\"file\":\"" + PRIOR_FOLDER + "\",\"storage\":\"" + STORAGE + "\"}]}]}";

    static HttpServer tokenService;

    @Autowired
    TestRestTemplate http;

    static String session;

    @DynamicPropertySource
    static void tokenService(DynamicPropertyRegistry registry) throws IOException {
        tokenService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tokenService.createContext("/token", exchange -> {
            byte[] body = (exchange.getRequestURI().getQuery().equals("token=t4") ? TOKEN : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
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

    @BeforeEach
    void openStudy() {
        if (session == null) {
            session = openByHisLink(http, "token=t4");
        }
    }

    @Test
    void studyCountIsThePatientsStudiesOfAModality() {
        String count = "/patients/studies/count?studyUid=" + STUDY + "&patientId=PAT-4&storageId=" + STORAGE;
        assertEquals("2", get(http, session, count, String.class).getBody());
        assertEquals("1", get(http, session, count + "&modality=CT", String.class).getBody());
    }

    @Test
    void historyListsThePatientsStudiesOldestFirst() throws IOException {
        JsonNode history = ImageControllerTest.json(get(http, session,
                "/patients/history?studyUid=" + STUDY + "&patientId=PAT-4&storageId=" + STORAGE, String.class));
        assertEquals(2, history.get("studies").size());
        assertEquals(PRIOR_STUDY, history.get("studies").get(0).get("uid").asText());
        assertEquals(STUDY, history.get("studies").get(1).get("uid").asText());
    }

    @Test
    void historyWithoutAPatientIdOnlyWarns() throws IOException {
        JsonNode history = ImageControllerTest.json(get(http, session,
                "/patients/history?studyUid=" + STUDY + "&storageId=" + STORAGE, String.class));
        assertEquals(0, history.get("studies").size());
        assertEquals("warning", history.get("messages").get(0).get("type").asText());
    }
}
