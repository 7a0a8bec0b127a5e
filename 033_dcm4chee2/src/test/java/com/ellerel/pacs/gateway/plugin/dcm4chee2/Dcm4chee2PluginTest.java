package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellerel.pacs.gateway.osgi.OsgiPacsGateway;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin bundle loaded by the gateway on Felix, over a PostgreSQL archive database that the
 * test fills from dcm4chee2.sql, with the image files under a temporary folder. The database is
 * read from the system properties db.host, db.port, db.user and db.password.
 */
class Dcm4chee2PluginTest {

    @TempDir
    static Path dir;

    static OsgiPacsGateway gateway;

    @BeforeAll
    static void loadPlugin() throws Exception {
        String url = "jdbc:postgresql://" + System.getProperty("db.host", "127.0.0.1") + ":"
                + System.getProperty("db.port", "5432") + "/dcm4chee2";
        String user = System.getProperty("db.user", "dcm4chee");
        String password = System.getProperty("db.password", "dcm4chee");
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement();
             InputStream sql = Dcm4chee2PluginTest.class.getResourceAsStream("/dcm4chee2.sql")) {
            statement.execute(new String(sql.readAllBytes(), UTF_8));
        }
        for (String file : List.of("archive/2020/1/1.dcm", "archive/2020/1/2.dcm", "archive/2020/1/3.dcm", "mnt/2021/6/4.dcm")) {
            Files.createDirectories(dir.resolve(file).getParent());
            Files.write(dir.resolve(file), file.getBytes(UTF_8));
        }
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Paths.get(System.getProperty("pluginJar")), plugins.resolve("dcm4chee2.jar"));

        gateway = new OsgiPacsGateway(plugins);
        gateway.init();
        Map<String, Object> settings = Map.of("id", "dcm2", "url", url, "username", user, "password", password,
                "defaultStoragePath", dir.toString(), "mappedStorageLocations", "/mnt/pacs=" + dir.resolve("mnt"));
        gateway.registerNewSearchAPI("dcm2", configure(gateway.getApiClass("Dcm4chee2", SearchAPI.class), settings));
        gateway.registerNewImageAPI("dcm2", configure(gateway.getApiClass("Dcm4chee2", ImageAPI.class), settings));
    }

    @AfterAll
    static void stop() {
        gateway.destroy();
    }

    /**
     * As the back end does: the no-argument constructor, then each declared field from the settings.
     */
    static <T> T configure(Class<T> api, Map<String, Object> settings) throws Exception {
        T instance = api.getConstructor().newInstance();
        for (Field field : api.getDeclaredFields()) {
            if (settings.containsKey(field.getName())) {
                field.setAccessible(true);
                field.set(instance, settings.get(field.getName()));
            }
        }
        return instance;
    }

    static List<Study> find(int tag, String value) {
        Query.Builder query = new Query.Builder();
        if (value != null) {
            query.withFilter(tag, value);
        }
        return List.copyOf(gateway.findStudies("dcm2", query.build()));
    }

    static List<String> uids(int tag, String value) {
        return find(tag, value).stream().map(Study::getUid).collect(Collectors.toList());
    }

    @Test
    void findsStudiesByPatientNameDateAndModality() {
        assertEquals(List.of("1.2.2", "1.2.1"), uids(0, null));
        assertEquals(List.of("1.2.1"), uids(Tags.PATIENT_NAME, "john doe"));
        assertEquals(List.of("1.2.2"), uids(Tags.STUDY_DATE, "20210101-20211231"));
        assertEquals(List.of("1.2.1"), uids(Tags.STUDY_DATE, "20200115"));
        assertEquals(List.of("1.2.1"), uids(Tags.MODALITY, "MR"));

        Study study = find(Tags.MODALITY, "MR").get(0);
        assertEquals("Doe John", study.getAttribute(Tags.PATIENT_NAME));
        assertEquals("2020-01-15", study.getAttribute(Tags.STUDY_DATE));
        assertEquals("CT, MR", study.getAttribute(Tags.MODALITIES_IN_STUDY));
    }

    @Test
    void findsNothingWithAFilterThatMatchesNothing() {
        assertEquals(List.of(), uids(Tags.PATIENT_NAME, "nobody"));
    }

    @Test
    void findsOneStudyWithSeriesAndImagesInNumberOrder() {
        Study study = gateway.findStudy("dcm2", "1.2.1", List.of()).orElseThrow();

        assertEquals("Doe John", study.getAttribute(Tags.PATIENT_NAME));
        List<Series> series = study.getSeries();
        assertEquals(List.of("1.2.1.2", "1.2.1.1"), series.stream().map(Series::getUid).collect(Collectors.toList()));
        assertEquals(List.of("1.2.1.1.1", "1.2.1.1.2"), series.get(1).getImages().stream().map(Image::getUid).collect(Collectors.toList()));
        assertEquals("1.2.840.10008.1.2", series.get(0).getImages().get(0).getAttribute(Tags.TRANSFER_SYNTAX_UID));
    }

    @Test
    void anUnknownStudyIsNotFound() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> gateway.findStudy("dcm2", "9.9", List.of()));
        assertEquals("Object not found", e.getMessage());
    }

    @Test
    void givesAnImageStreamAndPath() throws Exception {
        assertEquals(dir.resolve("archive/2020/1/2.dcm"), gateway.getImagePath("dcm2", "1.2.1", "1.2.1.1", "1.2.1.1.2"));
        // Stored under /mnt/pacs, which the settings map to the test's folder.
        try (InputStream in = gateway.getImageInputStream("dcm2", "1.2.2", "1.2.2.1", "1.2.2.1.1")) {
            assertArrayEquals(Files.readAllBytes(dir.resolve("mnt/2021/6/4.dcm")), in.readAllBytes());
        }
    }
}
