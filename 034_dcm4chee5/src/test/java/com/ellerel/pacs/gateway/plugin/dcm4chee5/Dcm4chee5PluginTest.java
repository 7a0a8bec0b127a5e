package com.ellerel.pacs.gateway.plugin.dcm4chee5;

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
 * test fills from dcm4chee5.sql, with the image files under a temporary folder. The database is
 * read from the system properties db.host, db.port, db.user and db.password.
 */
class Dcm4chee5PluginTest {

    @TempDir
    static Path dir;

    static OsgiPacsGateway gateway;

    @BeforeAll
    static void loadPlugin() throws Exception {
        String url = "jdbc:postgresql://" + System.getProperty("db.host", "127.0.0.1") + ":"
                + System.getProperty("db.port", "5432") + "/dcm4chee5";
        String user = System.getProperty("db.user", "dcm4chee");
        String password = System.getProperty("db.password", "dcm4chee");
        try (Connection connection = DriverManager.getConnection(url, user, password);
             Statement statement = connection.createStatement();
             InputStream sql = Dcm4chee5PluginTest.class.getResourceAsStream("/dcm4chee5.sql")) {
            statement.execute(new String(sql.readAllBytes(), UTF_8));
        }
        for (String file : List.of("fs1/2020/1/1.dcm", "fs1/2020/1/2.dcm", "fs1/2020/1/3.dcm", "fs2/2021/6/4.dcm")) {
            Files.createDirectories(dir.resolve(file).getParent());
            Files.write(dir.resolve(file), file.getBytes(UTF_8));
        }
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Paths.get(System.getProperty("pluginJar")), plugins.resolve("dcm4chee5.jar"));

        gateway = new OsgiPacsGateway(plugins);
        gateway.init();
        Map<String, Object> settings = Map.of("id", "dcm5", "url", url, "username", user, "password", password,
                "storage", "fs1=" + dir.resolve("fs1") + ";fs2=" + dir.resolve("fs2"));
        gateway.registerNewSearchAPI("dcm5", configure(gateway.getApiClass("Dcm4chee5", SearchAPI.class), settings));
        gateway.registerNewImageAPI("dcm5", configure(gateway.getApiClass("Dcm4chee5", ImageAPI.class), settings));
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
        // The fields that the back end's study search asks for.
        Query.Builder query = new Query.Builder().withField(Tags.STUDY_INSTANCE_UID).withField(Tags.PATIENT_ID)
                .withField(Tags.PATIENT_NAME).withField(Tags.MODALITY).withField(Tags.STUDY_DATE).withField(Tags.STUDY_TIME)
                .withField(Tags.STUDY_DESCRIPTION).withField(Tags.ACCESSION_NUMBER).withField(Tags.STUDY_RECEIVED_DATE)
                .withField(Tags.SOURCE_AE_TITLE);
        if (value != null) {
            query.withFilter(tag, value);
        }
        return List.copyOf(gateway.findStudies("dcm5", query.build()));
    }

    static List<String> uids(int tag, String value) {
        return find(tag, value).stream().map(Study::getUid).collect(Collectors.toList());
    }

    @Test
    void findsStudiesByPatientNameDateAndModality() {
        assertEquals(List.of("1.2.2", "1.2.1"), uids(0, null));
        assertEquals(List.of("1.2.1"), uids(Tags.PATIENT_NAME, "john doe"));
        assertEquals(List.of("1.2.2"), uids(Tags.STUDY_DATE, "20210101-20211231"));
        assertEquals(List.of("1.2.1"), uids(Tags.MODALITY, "MR"));

        Study study = find(Tags.PATIENT_ID, "p1").get(0);
        assertEquals("1.2.1", study.getAttribute(Tags.STUDY_INSTANCE_UID));
        assertEquals("Doe John", study.getAttribute(Tags.PATIENT_NAME));
        assertEquals("20200115", study.getAttribute(Tags.STUDY_DATE));
        assertEquals("CT, MR", study.getAttribute(Tags.MODALITY));
        assertEquals("2020-01-16 08:00:00", study.getAttribute(Tags.STUDY_RECEIVED_DATE));
    }

    @Test
    void findsNothingWithAFilterThatMatchesNothing() {
        assertEquals(List.of(), uids(Tags.PATIENT_NAME, "nobody"));
    }

    @Test
    void findsOneStudyWithSeriesAndImagesInNumberOrder() {
        Study study = gateway.findStudy("dcm5", "1.2.1", List.of(Tags.PATIENT_NAME, Tags.MODALITIES_IN_STUDY,
                Tags.TRANSFER_SYNTAX_UID, Tags.NUMBER_OF_FRAMES)).orElseThrow();

        assertEquals("Doe John", study.getAttribute(Tags.PATIENT_NAME));
        assertEquals("MR, CT", study.getAttribute(Tags.MODALITIES_IN_STUDY));
        List<Series> series = study.getSeries();
        assertEquals(List.of("1.2.1.2", "1.2.1.1"), series.stream().map(Series::getUid).collect(Collectors.toList()));
        assertEquals(List.of("1.2.1.1.1", "1.2.1.1.2"), series.get(1).getImages().stream().map(Image::getUid).collect(Collectors.toList()));
        Image image = series.get(0).getImages().get(0);
        assertEquals("1.2.840.10008.1.2", image.getAttribute(Tags.TRANSFER_SYNTAX_UID));
        assertEquals(3, image.getAttribute(Tags.NUMBER_OF_FRAMES));
    }

    @Test
    void anUnknownStudyIsNotFound() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> gateway.findStudy("dcm5", "9.9", List.of()));
        assertEquals("Study not found", e.getMessage());
    }

    @Test
    void givesAnImageStreamAndPath() throws Exception {
        assertEquals(dir.resolve("fs1/2020/1/2.dcm"), gateway.getImagePath("dcm5", "1.2.1", "1.2.1.1", "1.2.1.1.2"));
        // On the second storage of the list.
        try (InputStream in = gateway.getImageInputStream("dcm5", "1.2.2", "1.2.2.1", "1.2.2.1.1")) {
            assertArrayEquals(Files.readAllBytes(dir.resolve("fs2/2021/6/4.dcm")), in.readAllBytes());
        }
    }
}
