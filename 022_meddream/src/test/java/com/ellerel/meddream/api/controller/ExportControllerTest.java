package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.meddream.configuration.ScheduleConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.github.stephenc.javaisotools.loopfs.iso9660.Iso9660FileEntry;
import com.github.stephenc.javaisotools.loopfs.iso9660.Iso9660FileSystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The ISO and zip exports of the test study and the patient's older study, both opened in one
 * session by two HIS links: the ISO volume holds every file of both studies and a DICOMDIR, the
 * zip every file of both studies.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "authentication.his.valid-his-params=file",
        "authentication.his.useSameSession=true",
        "com.ellerel.export.tmpCleanAfterMilliSec=3000",
        "authorization.defaultHisPermissions=EXPORT_ISO,EXPORT_ARCH",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings"})
class ExportControllerTest {
    @Autowired
    TestRestTemplate http;

    static String session;

    @BeforeAll
    static void writeStudies() throws Exception {
        TestStudy.write();
    }

    @BeforeEach
    void openStudies() {
        if (session == null) {
            session = openByHisLink(http, "file=" + FOLDER);
            get(http, session, "/his?file=" + PRIOR_FOLDER, String.class);
        }
    }

    @Test
    void anIsoVolumeHoldsBothStudiesAndADicomdir() throws Exception {
        assertTrue(get(http, session, "/export/sizes", String.class).getBody().contains("\"id\":\"cd\""));
        JsonNode status = export("/export", "/begin", "{\"media\":\"cd\",\"studies\":[" + study(STUDY) + "," + study(PRIOR_STUDY) + "]}", HttpStatus.OK);
        assertEquals("finished", status.get("status").asText());
        assertEquals("1", status.get("details").asText());

        ResponseEntity<byte[]> volume = get(http, session, "/export/download/" + jobId + "/volume/1?extension=iso", byte[].class);
        assertEquals(HttpStatus.OK, volume.getStatusCode());
        Path iso = Files.createTempFile("export", ".iso");
        Files.write(iso, volume.getBody());
        Set<String> files = new TreeSet<>();
        Set<Long> sizes = new TreeSet<>();
        Iso9660FileSystem fs = new Iso9660FileSystem(iso.toFile(), true);
        for (Iso9660FileEntry entry : fs) {
            if (!entry.isDirectory()) {
                files.add(entry.getPath().replaceAll("\\.$", "")); // ISO 9660 names end in a period
                sizes.add(entry.getSize());
            }
        }
        fs.close();
        assertTrue(files.contains("DICOMDIR"), files.toString());
        assertEquals(9, files.size(), files.toString());
        assertTrue(files.contains("PAT1/STU2/SER1/IMA1"), files.toString());
        assertTrue(sizes.containsAll(sourceSizes()), sizes.toString());

        assertEquals(HttpStatus.NO_CONTENT, post(http, session, "/export/clean/" + jobId, "", String.class).getStatusCode());
        assertEquals(HttpStatus.NOT_FOUND, get(http, session, "/export/status/" + jobId, String.class).getStatusCode());
    }

    @Test
    void anUnknownStudyFailsTheJob() throws Exception {
        JsonNode status = export("/export", "/begin", "{\"studies\":[" + study("1.2.3.4") + "]}", HttpStatus.UNPROCESSABLE_ENTITY);
        assertEquals("Failed to collect study", status.get("description").asText());
    }

    @Test
    void aZipArchiveHoldsEveryFileOfBothStudies() throws Exception {
        String body = "{\"format\":\"dcm\",\"studies\":[" + study(STUDY) + "," + study(PRIOR_STUDY) + "]}";
        assertEquals("finished", export("/archive", "/studies", body, HttpStatus.OK).get("status").asText());
        ResponseEntity<byte[]> zip = get(http, session, "/archive/download/" + jobId, byte[].class);
        assertTrue(zip.getHeaders().getContentDisposition().getFilename().startsWith("DoeJane"));
        Set<String> files = new TreeSet<>();
        Set<Long> sizes = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBody()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                files.add(entry.getName());
                sizes.add((long) in.readAllBytes().length);
            }
        }
        assertEquals(8, files.size(), files.toString());
        assertTrue(files.contains("study-00001/series-00000/image-00000.dcm"), files.toString());
        assertEquals(sourceSizes(), sizes);
    }

    @Test
    void anInstanceAskedForAsAnImageComesAsThePdfItHolds() throws Exception {
        String query = "?storageId=" + STORAGE + "&studyUid=" + STUDY + "&seriesUid=" + PDF_SERIES + "&imageUid=" + PDF + "&format=jpg";
        assertEquals("finished", export("/archive", "/instance" + query, "", HttpStatus.OK).get("status").asText());
        ResponseEntity<byte[]> pdf = get(http, session, "/archive/download/" + jobId, byte[].class);
        assertTrue(pdf.getHeaders().getContentDisposition().getFilename().endsWith(".pdf"));
        assertEquals(new String(PDF_BYTES).trim(), new String(pdf.getBody()).trim());
    }

    @Test
    void theCleanerRemovesExportsOnlyOnceTheyAreOld(@Autowired ScheduleConfiguration.ExportTempCleanJob cleaner) throws Exception {
        export("/export", "/begin", "{\"studies\":[" + study(PRIOR_STUDY) + "]}", HttpStatus.OK);
        cleaner.cleaExportTemp();
        assertEquals(HttpStatus.OK, get(http, session, "/export/status/" + jobId, String.class).getStatusCode());

        Thread.sleep(3100);
        cleaner.cleaExportTemp();
        assertEquals(HttpStatus.NOT_FOUND, get(http, session, "/export/status/" + jobId, String.class).getStatusCode());
        try (Stream<Path> left = Files.list(Paths.get("run/temp"))) {
            assertEquals(0, left.filter(p -> p.toString().endsWith("_export")).count());
        }
    }

    long jobId;

    private JsonNode export(String route, String begin, String body, HttpStatus expected) throws Exception {
        ResponseEntity<String> begun = post(http, session, route + begin, body, String.class);
        assertEquals(HttpStatus.ACCEPTED, begun.getStatusCode(), begun.getBody());
        jobId = ImageControllerTest.JSON.readTree(begun.getBody()).get("jobId").asLong();
        for (int i = 0; i < 100; i++) {
            ResponseEntity<String> status = get(http, session, route + "/status/" + jobId, String.class);
            if (!status.getBody().contains("preparing") && !status.getBody().contains("processing")) {
                assertEquals(expected, status.getStatusCode(), status.getBody());
                return ImageControllerTest.JSON.readTree(status.getBody());
            }
            Thread.sleep(200);
        }
        throw new AssertionError("the export did not end");
    }

    private static String study(String uid) {
        return "{\"uid\":\"" + uid + "\",\"storageId\":\"" + STORAGE + "\"}";
    }

    private static Set<Long> sourceSizes() throws IOException {
        try (Stream<Path> files = Stream.concat(Files.list(Paths.get("run/pacs", FOLDER)), Files.list(Paths.get("run/pacs", PRIOR_FOLDER)))) {
            return files.map(f -> f.toFile().length()).collect(Collectors.toSet());
        }
    }
}
