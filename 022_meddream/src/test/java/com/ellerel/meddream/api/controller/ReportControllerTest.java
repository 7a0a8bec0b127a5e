package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.ApplicationTest.logInSession;
import static com.ellerel.meddream.api.controller.TestStudy.get;
import static com.ellerel.meddream.api.controller.TestStudy.post;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The back end started with the report feature on (features.reports in system.json, the report
 * store on H2, built by Flyway): a study's report, templates and attachments through the /report
 * routes, the print templates beside them, and a user with REPORT_VIEW alone refused a save.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "com.ellerel.settings.fileLocation=${user.dir}/run/settings-report",
        "report.datasource.url=jdbc:h2:mem:report;DB_CLOSE_DELAY=-1",
        "report.datasource.username=sa",
        "report.datasource.password=",
        "authentication.inmemory.users[0].userName=user", "authentication.inmemory.users[0].password=user",
        "authentication.inmemory.users[1].userName=viewer", "authentication.inmemory.users[1].password=viewer",
        "authorization.users[0].userName=user", "authorization.users[0].role=REPORT_VIEW,REPORT_UPLOAD",
        "authorization.users[1].userName=viewer", "authorization.users[1].role=REPORT_VIEW"})
class ReportControllerTest {
    static final Path SETTINGS = Paths.get("run/settings-report");

    @Autowired
    TestRestTemplate http;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws Exception {
        FileSystemUtils.deleteRecursively(SETTINGS);
        Files.createDirectories(SETTINGS);
        Files.write(SETTINGS.resolve("system.json"), "{\"features\":{\"reports\":true}}".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(Paths.get("run/report"));
        Files.write(Paths.get("run/report/print.html"), "<html>print</html>".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void reportsTemplatesAndAttachmentsGoThroughTheRoutes() {
        String user = logInSession(http, "user", "user");
        post(http, user, "/report?studyUid=1.2.5.1&storageId=filesystem", "<p>chest</p>", Map.class);
        Map<?, ?> report = get(http, user, "/report?studyUid=1.2.5.1&storageId=filesystem", Map.class).getBody();
        assertEquals("<p>chest</p>", report.get("content"));
        assertEquals("user", report.get("user"));

        Long chest = post(http, user, "/report/templates?group=CT&name=chest", "chest text", Long.class).getBody();
        Long knee = post(http, user, "/report/templates?group=MR&name=knee", "knee text", Long.class).getBody();
        assertEquals("chest text", get(http, user, "/report/templates/" + chest, String.class).getBody());
        send(HttpMethod.DELETE, user, "/report/templates/" + knee, null);
        assertEquals("{\"CT\":[{\"id\":" + chest + ",\"group\":\"CT\",\"name\":\"chest\"}]}",
                get(http, user, "/report/templates", String.class).getBody());

        String attachments = "/report/" + report.get("id") + "/attachments";
        String scan = "[{\"fileName\":\"scan.png\",\"mimeType\":\"image/png\",\"size\":3,\"data\":\""
                + Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}) + "\"}]";
        Integer attachment = (Integer) ((Map<?, ?>) post(http, user, attachments, scan, List.class).getBody().get(0)).get("id");
        assertEquals("[{\"id\":" + attachment + ",\"fileName\":\"scan.png\"}]", get(http, user, attachments, String.class).getBody());
        ResponseEntity<byte[]> download = get(http, user, "/report/attachments/" + attachment, byte[].class);
        assertEquals("image/png", download.getHeaders().getContentType().toString());
        assertArrayEquals(new byte[] {1, 2, 3}, download.getBody());
        send(HttpMethod.DELETE, user, attachments + "/" + attachment, null);
        assertEquals("[]", get(http, user, attachments, String.class).getBody());

        ResponseEntity<String> unknown = post(http, user, "/report/987654/attachments", scan, String.class);
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, unknown.getStatusCode());
        assertTrue(unknown.getBody().contains("\"message\":\"Failed to add attachments\""), unknown.getBody());
        assertEquals("<html>print</html>", get(http, user, "/report/print.html", String.class).getBody());

        get(http, user, "/logout", String.class);
        String viewer = logInSession(http, "viewer", "viewer");
        assertEquals(HttpStatus.FORBIDDEN, post(http, viewer, "/report?studyUid=1.2.5.1&storageId=filesystem", "x", String.class).getStatusCode());
        assertEquals("<p>chest</p>", get(http, viewer, "/report?studyUid=1.2.5.1&storageId=filesystem", Map.class).getBody().get("content"));
    }

    private void send(HttpMethod method, String session, String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, session);
        headers.add("X-CSRF-TOKEN", get(http, session, "/license", String.class).getHeaders().getFirst("X-CSRF-TOKEN"));
        assertEquals(HttpStatus.OK, http.exchange(path, method, new HttpEntity<>(body, headers), String.class).getStatusCode());
    }

    /** The batch job repository keeps its own database beside the report store. */
    @Test
    void theBatchJobsKeepTheirOwnDatabase(@Autowired JobExplorer jobs, @Autowired @Qualifier("reportDataSource") DataSource report)
            throws Exception {
        assertEquals(List.of(), jobs.getJobInstances("preparationJob", 0, 1));
        try (Connection connection = report.getConnection()) {
            assertEquals(false, connection.getMetaData().getTables(null, null, "BATCH_JOB_INSTANCE", null).next());
        }
    }
}
