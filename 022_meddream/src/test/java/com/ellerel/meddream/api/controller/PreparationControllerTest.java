package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.meddream.service.preparation.PreparationCacheCleaner;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Cache preparation over /preparation with basic authentication, on the test study and the
 * patient's older study, which a HIS link session has opened (the filesystem PACS knows only the
 * images of studies searched before): single images and CSV lists are prepared into the content
 * cache; a failing image is restarted by Quartz until its retries are spent; jobs stopped while
 * preparation is disabled are restarted; the statistic counts the jobs as JSON and as HTML.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his,enable-preparation-controller",
        "authentication.his.valid-his-params=file",
        "authentication.his.useSameSession=true",
        "com.ellerel.preparation.username=admin",
        "com.ellerel.preparation.password=secret",
        "com.ellerel.preparation.maxRetriesOnFail=2",
        "com.ellerel.preparation.cacheFirstSeriesInstances=0",
        "com.ellerel.preparation.failedJobRestartIntervalSeconds=1",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PreparationControllerTest {
    @Autowired
    TestRestTemplate http;

    static TestRestTemplate admin;

    @BeforeAll
    static void writeStudies() throws Exception {
        TestStudy.write();
    }

    @BeforeEach
    void openStudies() {
        if (admin == null) {
            String session = openByHisLink(http, "file=" + FOLDER);
            get(http, session, "/his?file=" + PRIOR_FOLDER, String.class);
            admin = http.withBasicAuth("admin", "secret");
        }
    }

    @Test
    @Order(1)
    void imagesAndCsvListsArePreparedIntoTheCache() throws IOException {
        assertEquals(HttpStatus.NO_CONTENT, admin.getForEntity("/preparation?storageId=" + STORAGE + "&studyUid=" + STUDY
                + "&seriesUid=" + MR_SERIES + "&imageUid=" + MR_2, String.class).getStatusCode());
        assertEquals(1, cachedInstances());

        String csv = STORAGE + ";" + PRIOR_STUDY + ";" + PRIOR_STUDY + ".1;" + PRIOR_STUDY + ".1.1\r\n"
                + STORAGE + ";" + STUDY + ";" + RLE_SERIES + ";" + RLE + "\n";
        assertEquals(HttpStatus.NO_CONTENT, postCsv(csv).getStatusCode());
        assertEquals(3, cachedInstances());

        ResponseEntity<String> wrong = postCsv(csv + STORAGE + ";" + STUDY + "\n");
        assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, wrong.getStatusCode());
        assertEquals("Was not able to split line '" + STORAGE + ";" + STUDY + "' to study uids.\r\n", wrong.getBody());
        assertEquals(HttpStatus.UNAUTHORIZED, http.postForEntity("/preparation", new HttpEntity<>(csv, csvHeaders()), String.class).getStatusCode());
    }

    @Test
    @Order(2)
    void aFailingImageIsRestartedByQuartzUntilItsRetriesAreSpent() throws Exception {
        admin.getForEntity("/preparation?storageId=" + STORAGE + "&studyUid=" + STUDY + "&seriesUid=" + MR_SERIES
                + "&imageUid=1.2.3", String.class);
        JsonNode failed = null;
        for (int i = 0; i < 100 && (failed == null || failed.get("parameters").get("restartedTimes").asLong() < 2); i++) {
            Thread.sleep(200);
            JsonNode statistic = statistic();
            if (statistic.get("numberOfFailedJobs").asLong() == 1) { // else Quartz is restarting it
                failed = statistic.get("failedJobsExecutions").get(0);
            }
        }
        assertEquals(2, failed.get("parameters").get("restartedTimes").asLong(), failed.toString());
        assertEquals("1.2.3", failed.get("parameters").get("instanceUid").asText());

        String html = admin.exchange("/preparation/statistic", HttpMethod.GET, new HttpEntity<>(accept("text/html")), String.class).getBody();
        assertTrue(html.contains("<td id=\"failed\">1</td>"), html);
        JsonNode withoutLimit = admin.exchange("/preparation/statistic", HttpMethod.GET, new HttpEntity<>(accept("application/json")),
                JsonNode.class).getBody();
        assertEquals(1, withoutLimit.path("numberOfFailedJobs").asLong(), withoutLimit.toString());

        String instance = failed.get("jobInstanceId").asText();
        assertEquals(HttpStatus.OK, admin.postForEntity("/preparation/jobs/" + instance + "/restart", null, String.class).getStatusCode());
        assertEquals(3, statistic().get("failedJobsExecutions").get(0).get("parameters").get("restartedTimes").asLong());
        admin.delete("/preparation/jobs/" + instance);
        assertEquals(0, statistic().get("numberOfFailedJobs").asLong());
    }

    @Test
    @Order(3)
    void jobsStoppedWhilePreparationIsDisabledAreRestarted() throws Exception {
        setEnabled(false);
        admin.getForEntity("/preparation?storageId=" + STORAGE + "&studyUid=" + STUDY + "&seriesUid=" + PDF_SERIES
                + "&imageUid=" + PDF, String.class);
        assertEquals(1, statistic().get("numberOfStoppedJobs").asLong());
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, admin.postForEntity("/preparation/restartStoppedJobs", null, String.class).getStatusCode());

        setEnabled(true);
        assertEquals(HttpStatus.OK, admin.postForEntity("/preparation/restartStoppedJobs", null, String.class).getStatusCode());
        assertEquals(0, statistic().get("numberOfStoppedJobs").asLong());
        assertEquals(4, cachedInstances());
    }

    /** Under the ehcache profile the content index offers no files to trim: the cleaner only measures. */
    @Test
    @Order(4)
    void theCacheCleanerBelowTheLowWatermarkTrimsNothingFromTheEhcacheIndex(@Autowired PreparationCacheCleaner cleaner) throws IOException {
        setProperty("cacheFreeSpaceLowWatermarkMegabytes", Long.MAX_VALUE / 4);
        setProperty("cacheFreeSpaceHighWatermarkMegabytes", Long.MAX_VALUE / 2);
        setProperty("cacheFreeSpaceCleaningEnabled", true);
        cleaner.checkFreeSpaceAndClean();
        assertEquals(4, cachedInstances());
    }

    private void setEnabled(boolean enabled) {
        assertEquals(enabled, setProperty("enabled", enabled).get("enabled").asBoolean());
    }

    private JsonNode setProperty(String name, Object value) {
        ObjectNode properties = admin.getForObject("/preparation/properties", ObjectNode.class);
        properties.putPOJO(name, value);
        return admin.postForObject("/preparation/properties", properties, JsonNode.class);
    }

    private JsonNode statistic() {
        return admin.exchange("/preparation/statistic?limitRows=10", HttpMethod.GET, new HttpEntity<>(accept("application/json")),
                JsonNode.class).getBody();
    }

    private ResponseEntity<String> postCsv(String csv) {
        return admin.postForEntity("/preparation", new HttpEntity<>(csv, csvHeaders()), String.class);
    }

    private static HttpHeaders csvHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.CONTENT_TYPE, "text/csv");
        return headers;
    }

    private static HttpHeaders accept(String type) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.ACCEPT, type);
        return headers;
    }

    /** Instances whose metadata the content cache holds. */
    static long cachedInstances() throws IOException {
        if (!Files.exists(Paths.get("run/cache"))) {
            return 0;
        }
        try (Stream<java.nio.file.Path> files = Files.walk(Paths.get("run/cache"))) {
            return files.filter(f -> f.getFileName().toString().equals("meta")).count();
        }
    }
}
