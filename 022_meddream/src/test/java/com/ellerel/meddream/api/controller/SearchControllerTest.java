package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.ApplicationTest.logInSession;
import static com.ellerel.meddream.api.controller.TestStudy.get;
import static com.ellerel.meddream.api.controller.TestStudy.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import java.util.zip.ZipInputStream;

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
 * The study search, switched on by features.search, over the DICOMweb service of the Orthanc server
 * that .ci/run starts (host, port, user and password from system properties, with loopback
 * defaults) through the DICOMweb plugin's bundle. A second PACS entry points where nothing listens; a
 * third is the same server through the Orthanc plugin's bundle, whose found study is archived whole.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "com.ellerel.settings.fileLocation=${user.dir}/run/search-settings"})
class SearchControllerTest {
    static final String ORTHANC = "http://" + System.getProperty("orthanc.host", "127.0.0.1") + ":"
            + System.getProperty("orthanc.port", "8142");
    static final String USER = System.getProperty("orthanc.user", "orthanc");
    static final String PASSWORD = System.getProperty("orthanc.password", "orthanc");

    @Autowired
    TestRestTemplate http;

    static String session;

    @DynamicPropertySource
    static void pacs(DynamicPropertyRegistry registry) throws Exception {
        // Anna has a CT and an MR study, Ben an MR study.
        upload("1.2.22.8.1", "CT", "Routeanna^Search");
        upload("1.2.22.8.2", "MR", "Routeanna^Search");
        upload("1.2.22.8.3", "MR", "Routeben^Search");

        Path settings = Paths.get("run/search-settings");
        FileSystemUtils.deleteRecursively(settings);
        Files.createDirectories(settings);
        Files.write(settings.resolve("system.json"), "{\"features\":{\"search\":true,\"archive\":true}}".getBytes(StandardCharsets.UTF_8));
        Files.write(settings.resolve("global.json"), "{}".getBytes(StandardCharsets.UTF_8));
        Path plugins = Paths.get("run/search-plugins");
        FileSystemUtils.deleteRecursively(plugins);
        Files.createDirectories(plugins);
        Files.copy(Paths.get("../../035_dicomweb/target/035_dicomweb-1.0.jar"), plugins.resolve("dicomweb.jar"));
        Files.copy(Paths.get("../../036_orthancplugin/target/036_orthancplugin-1.0.jar"), plugins.resolve("orthanc.jar"));

        registry.add("com.ellerel.meddream.pacs.pluginDir", plugins::toAbsolutePath);
        String[][] pacs = {{"orthanc", ORTHANC + "/dicom-web"}, {"unreachable", "http://127.0.0.1:1"}};
        for (int i = 0; i < pacs.length; i++) {
            String entry = "com.ellerel.meddream.pacs.configurations[" + i + "].";
            String[] p = pacs[i];
            registry.add(entry + "type", () -> "DicomWeb");
            registry.add(entry + "id", () -> p[0]);
            registry.add(entry + "qidoRsUrl", () -> p[1]);
            registry.add(entry + "username", () -> USER);
            registry.add(entry + "password", () -> PASSWORD);
        }
        String entry = "com.ellerel.meddream.pacs.configurations[2].";
        registry.add(entry + "type", () -> "Orthanc");
        registry.add(entry + "id", () -> "orthancplugin");
        registry.add(entry + "baseUrl", () -> ORTHANC);
        registry.add(entry + "username", () -> USER);
        registry.add(entry + "password", () -> PASSWORD);
    }

    private static void upload(String study, String modality, String patient) throws Exception {
        DicomObject d = TestStudy.instance("1.2.840.10008.5.1.4.1.1.7", study + ".1", study + ".1.1", modality, 1, 1);
        d.set(0x0020000D, study);
        d.set(0x00100010, patient);
        d.set(0x00100020, patient.toUpperCase());
        Path file = Files.createTempFile("search", ".dcm");
        TestStudy.save(d, file, UID.ExplicitVRLittleEndian, null);
        HttpURLConnection connection = (HttpURLConnection) new URL(ORTHANC + "/instances").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8)));
        connection.getOutputStream().write(Files.readAllBytes(file));
        assertEquals(200, connection.getResponseCode());
        Files.delete(file);
    }

    @BeforeEach
    void logIn() {
        if (session == null) {
            session = logInSession(http, "user", "user");
        }
    }

    @Test
    void studiesAreFoundByPatientNameAndByModality() throws Exception {
        assertEquals(List.of("1.2.22.8.1", "1.2.22.8.2"), uids(search("?storageId=orthanc&patientName=Routeanna")));
        assertEquals(List.of("1.2.22.8.2", "1.2.22.8.3"), uids(search("?storageId=orthanc&patientName=Route&modality=MR")));
    }

    @Test
    void aPacsThatFailsIsReportedAndGivesNoStudies() throws Exception {
        JsonNode answer = search("?storageId=unreachable&patientName=Route");
        assertEquals(List.of(), uids(answer));
        JsonNode message = answer.get("messages").get(0);
        assertEquals("error", message.get("type").asText(), answer.toString());
        assertEquals("PACS with id='unreachable' failed to load studies. Please contact system administrator.",
                message.get("description").asText());
    }

    @Test
    void aFoundStudyArchivedWholeHoldsItsImage() throws Exception {
        assertEquals(List.of("1.2.22.8.3"), uids(search("?storageId=orthancplugin&patientName=Routeben")));
        ResponseEntity<String> begun = post(http, session, "/archive/studies",
                "{\"format\":\"dcm\",\"studies\":[{\"uid\":\"1.2.22.8.3\",\"storageId\":\"orthancplugin\"}]}", String.class);
        String job = ImageControllerTest.JSON.readTree(begun.getBody()).get("jobId").asText();
        String status = "";
        for (int i = 0; i < 100 && !status.contains("finished") && !status.contains("error"); i++) {
            Thread.sleep(200);
            status = get(http, session, "/archive/status/" + job, String.class).getBody();
        }
        assertTrue(status.contains("finished"), status);
        ResponseEntity<byte[]> zip = get(http, session, "/archive/download/" + job, byte[].class);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBody()))) {
            assertEquals("series-00000/image-00000.dcm", in.getNextEntry().getName());
            assertTrue(in.readAllBytes().length > 0);
            assertNull(in.getNextEntry());
        }
    }

    private JsonNode search(String query) throws Exception {
        ResponseEntity<String> answer = get(http, session, "/search" + query, String.class);
        assertEquals(HttpStatus.OK, answer.getStatusCode(), answer.getBody());
        return ImageControllerTest.JSON.readTree(answer.getBody());
    }

    private static List<String> uids(JsonNode answer) {
        return StreamSupport.stream(answer.get("studies").spliterator(), false)
                .map(study -> study.get("uid").asText()).sorted().collect(Collectors.toList());
    }
}
