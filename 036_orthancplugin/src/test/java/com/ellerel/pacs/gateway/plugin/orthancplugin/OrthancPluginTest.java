package com.ellerel.pacs.gateway.plugin.orthancplugin;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.pacs.gateway.osgi.OsgiPacsGateway;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Orthanc bundle loaded by the gateway (030) on Felix from a plugin folder, its SearchImp and
 * ImageImp set up as the back end does, over the Orthanc server that .ci/run starts with
 * orthanc.json. The test uploads its studies over the server's REST API; the server's host, port,
 * user and password come from system properties, with loopback defaults.
 */
class OrthancPluginTest {

    private static final String URL = "http://" + System.getProperty("orthanc.host", "127.0.0.1") + ":"
            + System.getProperty("orthanc.port", "8142");
    private static final String USER = System.getProperty("orthanc.user", "orthanc");
    private static final String PASSWORD = System.getProperty("orthanc.password", "orthanc");

    @TempDir
    static Path dir;

    private static OsgiPacsGateway gateway;

    private static final Map<String, byte[]> uploaded = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        // Study 1.2.36.1 alone is Doe's and holds MR; 1.2.36.2 is Doe's CT, 1.2.36.3 Roe's MR.
        upload("1.2.36.1", "1.2.36.1.2", 2, 2, "MR", "Doe^Ann");
        upload("1.2.36.1", "1.2.36.1.2", 2, 1, "MR", "Doe^Ann");
        upload("1.2.36.1", "1.2.36.1.1", 1, 1, "CT", "Doe^Ann");
        upload("1.2.36.2", "1.2.36.2.1", 1, 1, "CT", "Doe^Ann");
        upload("1.2.36.3", "1.2.36.3.1", 1, 1, "MR", "Roe^Bob");

        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Paths.get(System.getProperty("pluginJar")), plugins.resolve("orthanc.jar"));
        gateway = new OsgiPacsGateway(plugins);
        gateway.init();
        gateway.registerNewSearchAPI("orthanc", configured(gateway.getApiClass("Orthanc", SearchAPI.class), URL));
        gateway.registerNewImageAPI("orthanc", configured(gateway.getApiClass("Orthanc", ImageAPI.class), URL));
        // Nothing listens on port 1.
        gateway.registerNewSearchAPI("wrong", configured(gateway.getApiClass("Orthanc", SearchAPI.class),
                "http://127.0.0.1:1"));
    }

    @AfterAll
    static void stop() {
        gateway.destroy();
    }

    @Test
    void findsStudiesByPatientNameAndModality() {
        Query query = new Query.Builder().withFilter(Tags.PATIENT_NAME, "Doe").withFilter(Tags.MODALITY, "MR")
                .withField(Tags.PATIENT_NAME).withField(Tags.STUDY_DATE).build();
        List<Study> studies = List.copyOf(gateway.findStudies("orthanc", query));
        assertEquals(List.of("1.2.36.1"), studies.stream().map(Study::getUid).collect(Collectors.toList()));
        assertEquals("Doe Ann", studies.get(0).getAttribute(Tags.PATIENT_NAME));
        assertEquals("20210304", studies.get(0).getAttribute(Tags.STUDY_DATE));
    }

    @Test
    void findsNothingForAnUnknownPatient() {
        Query query = new Query.Builder().withFilter(Tags.PATIENT_NAME, "Nobody").withField(Tags.PATIENT_NAME).build();
        assertTrue(gateway.findStudies("orthanc", query).isEmpty());
    }

    @Test
    void findsOneStudyByUidWithItsSeriesAndImagesInOrder() {
        Study study = gateway.findStudy("orthanc", "1.2.36.1",
                List.of(Tags.PATIENT_NAME, Tags.MODALITY, Tags.SOP_CLASS_UID)).orElseThrow();
        assertEquals("Doe Ann", study.getAttribute(Tags.PATIENT_NAME));
        assertEquals(List.of("1.2.36.1.1", "1.2.36.1.2"),
                study.getSeries().stream().map(Series::getUid).collect(Collectors.toList()));
        Series mr = study.getSeries("1.2.36.1.2");
        assertEquals("MR", mr.getAttribute(Tags.MODALITY));
        assertEquals(List.of("1.2.36.1.2.1", "1.2.36.1.2.2"),
                mr.getImages().stream().map(Image::getUid).collect(Collectors.toList()));
        assertEquals("1.2.840.10008.5.1.4.1.1.7", mr.getImages().get(0).getAttribute(Tags.SOP_CLASS_UID));
    }

    @Test
    void streamsTheUploadedImage() throws Exception {
        try (InputStream in = gateway.getImageInputStream("orthanc", "1.2.36.1", "1.2.36.1.2", "1.2.36.1.2.2")) {
            assertArrayEquals(uploaded.get("1.2.36.1.2.2"), in.readAllBytes());
        }
    }

    @Test
    void failsToSearchAWrongAddress() {
        Query query = new Query.Builder().withFilter(Tags.PATIENT_NAME, "Doe").build();
        RuntimeException e = assertThrows(RuntimeException.class, () -> gateway.findStudies("wrong", query));
        assertEquals("OrthancPluginException", e.getClass().getSimpleName());
        assertEquals("Failed to find studies", e.getMessage());
    }

    @Test
    void sendsNoSearchWithAFilterItDoesNotKnow() {
        // Nothing is asked of the server, so even the wrong address gives an empty answer.
        Query query = new Query.Builder().withFilter(Tags.PATH_TO_STUDY, ".").build();
        assertTrue(gateway.findStudies("wrong", query).isEmpty());
    }

    /**
     * As the back end does: the no-argument constructor, then each declared field that has a
     * setting.
     */
    private static <T> T configured(Class<? extends T> apiClass, String baseUrl) throws Exception {
        Map<String, String> settings = Map.of("id", "orthanc", "baseUrl", baseUrl, "username", USER, "password", PASSWORD);
        T api = apiClass.getConstructor().newInstance();
        for (Field field : apiClass.getDeclaredFields()) {
            if (settings.containsKey(field.getName())) {
                field.setAccessible(true);
                field.set(api, settings.get(field.getName()));
            }
        }
        return api;
    }

    /**
     * Writes a Part 10 file, explicit VR little endian, of image number n in the series, and
     * posts it to the server.
     */
    private static void upload(String study, String series, int seriesNumber, int n, String modality, String name)
            throws Exception {
        String uid = series + "." + n;
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        element(meta, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[128]);
        out.write("DICM".getBytes(US_ASCII));
        element(out, 0x0002, 0x0000, "UL", new byte[] {(byte) meta.size(), 0, 0, 0});
        meta.writeTo(out);
        element(out, 0x0008, 0x0016, "UI", "1.2.840.10008.5.1.4.1.1.7");
        element(out, 0x0008, 0x0018, "UI", uid);
        element(out, 0x0008, 0x0020, "DA", "20210304");
        element(out, 0x0008, 0x0060, "CS", modality);
        element(out, 0x0010, 0x0010, "PN", name);
        element(out, 0x0010, 0x0020, "LO", name.substring(0, 3));
        element(out, 0x0020, 0x000D, "UI", study);
        element(out, 0x0020, 0x000E, "UI", series);
        element(out, 0x0020, 0x0011, "IS", String.valueOf(seriesNumber));
        element(out, 0x0020, 0x0013, "IS", String.valueOf(n));
        uploaded.put(uid, out.toByteArray());

        HttpURLConnection connection = (HttpURLConnection) new URL(URL + "/instances").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(US_ASCII)));
        try (OutputStream body = connection.getOutputStream()) {
            out.writeTo(body);
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static void element(ByteArrayOutputStream out, int group, int element, String vr, String value) {
        String padded = value.length() % 2 == 0 ? value : value + ("UI".equals(vr) ? "\0" : " ");
        element(out, group, element, vr, padded.getBytes(US_ASCII));
    }

    private static void element(ByteArrayOutputStream out, int group, int element, String vr, byte[] value) {
        out.writeBytes(new byte[] {(byte) group, (byte) (group >> 8), (byte) element, (byte) (element >> 8)});
        out.writeBytes(vr.getBytes(US_ASCII));
        out.writeBytes(new byte[] {(byte) value.length, (byte) (value.length >> 8)});
        out.writeBytes(value);
    }
}
