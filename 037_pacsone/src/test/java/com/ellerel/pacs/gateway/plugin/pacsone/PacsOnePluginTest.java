package com.ellerel.pacs.gateway.plugin.pacsone;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.pacs.gateway.osgi.OsgiPacsGateway;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Series;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The PacsOne bundle loaded by the gateway (030) on Felix from a plugin folder, its Search and
 * Image set up as the back end does, once over MariaDB and once over PostgreSQL. The servers'
 * host, port, user and password come from system properties, with loopback defaults.
 */
class PacsOnePluginTest {

    private static final String USER = System.getProperty("pacs.db.user", "pacs");
    private static final String PASSWORD = System.getProperty("pacs.db.password", "pacs");
    private static final Map<String, String> URLS = Map.of(
            "mariadb", "jdbc:mysql://" + System.getProperty("mariadb.host", "127.0.0.1") + ":"
                    + System.getProperty("mariadb.port", "3306") + "/pacsone",
            "postgresql", "jdbc:postgresql://" + System.getProperty("postgresql.host", "127.0.0.1") + ":"
                    + System.getProperty("postgresql.port", "5432") + "/pacsone");

    @TempDir
    static Path dir;

    private static OsgiPacsGateway gateway;

    @BeforeAll
    static void start() throws Exception {
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Paths.get(System.getProperty("pluginJar")), plugins.resolve("pacsone.jar"));
        gateway = new OsgiPacsGateway(plugins);
        gateway.init();
        for (String id : URLS.keySet()) {
            fill(id);
            gateway.registerNewSearchAPI(id, configured(gateway.getApiClass("PacsOne", SearchAPI.class), id, URLS.get(id)));
            gateway.registerNewImageAPI(id, configured(gateway.getApiClass("PacsOne", ImageAPI.class), id, URLS.get(id)));
        }
    }

    @AfterAll
    static void stop() {
        gateway.destroy();
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void findsStudiesByPatientNameDateAndModality(String id) {
        // Each filter alone lets through a study that the other two keep out.
        Query query = new Query.Builder().withFilter(Tags.PATIENT_NAME, "doe")
                .withFilter(Tags.STUDY_DATE, "20210301-20210331").withFilter(Tags.MODALITY, "MR")
                .withField(Tags.PATIENT_NAME).withField(Tags.MODALITY).build();
        List<Study> studies = List.copyOf(gateway.findStudies(id, query));
        assertEquals(List.of("1.2.1"), studies.stream().map(Study::getUid).collect(Collectors.toList()));
        assertEquals("Doe John", studies.get(0).getAttribute(Tags.PATIENT_NAME));
        assertEquals("2021-03-04", studies.get(0).getAttribute(Tags.STUDY_DATE));
        assertEquals("MR", studies.get(0).getAttribute(Tags.MODALITY));

        Query nothing = new Query.Builder().withFilter(Tags.PATIENT_NAME, "nobody").build();
        assertTrue(gateway.findStudies(id, nothing).isEmpty());
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void findsOneStudyWithTheFieldsAsked(String id) {
        Study study = gateway.findStudy(id, "1.2.1", List.of(Tags.PATIENT_NAME, Tags.MODALITY, Tags.SOP_CLASS_UID))
                .orElseThrow();
        assertEquals("Doe John", study.getAttribute(Tags.PATIENT_NAME));
        assertFalse(study.hasAttribute(Tags.ACCESSION_NUMBER));
        assertEquals(List.of("1.2.1.1", "1.2.1.2"),
                study.getSeries().stream().map(Series::getUid).sorted().collect(Collectors.toList()));
        Series mr = study.getSeries("1.2.1.2");
        assertEquals("MR", mr.getAttribute(Tags.MODALITY));
        assertEquals(List.of("1.2.1.2.1", "1.2.1.2.2"),
                mr.getImages().stream().map(Image::getUid).collect(Collectors.toList()));
        assertEquals("1.2.840.10008.5.1.4.1.1.4", mr.getImages().get(0).getAttribute(Tags.SOP_CLASS_UID));
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void givesAnImagesPathAndStream(String id) throws Exception {
        Path path = gateway.getImagePath(id, "1.2.1", "1.2.1.2", "1.2.1.2.2");
        assertEquals(dir.resolve("1.2.1.2.2.dcm"), path);
        try (InputStream in = gateway.getImageInputStream(id, "1.2.1", "1.2.1.2", "1.2.1.2.2")) {
            assertArrayEquals("1.2.1.2.2".getBytes(US_ASCII), in.readAllBytes());
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void showsAPrivateStudyOnlyToItsPhysicianOrWhoMayViewPrivate(String id) {
        Query query = new Query.Builder().withFilter(Tags.PATIENT_NAME, "doe").build();
        assertEquals(List.of("1.2.2", "1.2.4", "1.2.1"), uids(gateway.findStudies(id, query, user(false, "Ann", "Lee"))));
        assertEquals(List.of("1.2.2", "1.2.4", "1.2.1"), uids(gateway.findStudies(id, query, user(true, "Bob", "Ray"))));
        assertEquals(List.of("1.2.4", "1.2.1"), uids(gateway.findStudies(id, query, user(false, "Bob", "Ray"))));
        assertTrue(gateway.findStudy(id, "1.2.2", List.of(), user(false, "Ann", "Lee")).isPresent());
        // The plugin's own exceptions, whose class the test does not see.
        assertEquals("Study not found", assertThrows(RuntimeException.class,
                () -> gateway.findStudy(id, "1.2.2", List.of(), user(false, "Bob", "Ray"))).getMessage());
        assertEquals("SOP instance not found", assertThrows(RuntimeException.class,
                () -> gateway.getImagePath(id, "1.2.2", "1.2.2.1", "1.2.2.1.1", user(false, "Bob", "Ray"))).getMessage());
    }

    /**
     * In the back end the request thread's context class loader holds another copy of ANTLR, and
     * the plugin builds its session factory there: it must still parse with the bundle's own.
     */
    @Test
    void findsStudiesWhenTheThreadsContextClassLoaderHoldsAnotherAntlr() throws Exception {
        Path antlr = dir.resolve("antlr.jar");
        try (FileSystem bundle = FileSystems.newFileSystem(Paths.get(System.getProperty("pluginJar")))) {
            Files.copy(bundle.getPath("antlr-2.7.7.jar"), antlr);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader backEnd = new URLClassLoader(new URL[] {antlr.toUri().toURL()}, loader)) {
            Thread.currentThread().setContextClassLoader(backEnd);
            gateway.registerNewSearchAPI("back-end",
                    configured(gateway.getApiClass("PacsOne", SearchAPI.class), "back-end", URLS.get("postgresql")));
            Query query = new Query.Builder().withFilter(Tags.PATIENT_NAME, "roe").withField(Tags.PATIENT_NAME).build();
            assertEquals(List.of("1.2.3"), uids(gateway.findStudies("back-end", query)));
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    private static List<String> uids(Collection<Study> studies) {
        return studies.stream().map(Study::getUid).collect(Collectors.toList());
    }

    /**
     * The user's rights and name, as the back end hands them to the plugin.
     */
    private static ExtraParameters user(boolean viewPrivate, String firstName, String lastName) {
        ExtraParameters user = new ExtraParameters();
        user.addParameter(ExtraParameters.Parameter.PACSONE_VIEW_PRIVATE, viewPrivate);
        user.addParameter(ExtraParameters.Parameter.PACSONE_USER_FIRST_NAME, firstName);
        user.addParameter(ExtraParameters.Parameter.PACSONE_USER_LAST_NAME, lastName);
        return user;
    }

    /**
     * As the back end does: the no-argument constructor, then each declared field that has a
     * setting.
     */
    private static <T> T configured(Class<? extends T> apiClass, String id, String url) throws Exception {
        Map<String, String> settings = Map.of("id", id, "url", url, "username", USER, "password", PASSWORD);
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
     * Four studies of two patients, one of them private, each series with two images whose files hold their UID.
     */
    private static void fill(String id) throws Exception {
        try (Connection db = DriverManager.getConnection(URLS.get(id), USER, PASSWORD)) {
            try (Statement statement = db.createStatement()) {
                String schema = new String(PacsOnePluginTest.class.getResourceAsStream("/" + id + ".sql").readAllBytes(),
                        US_ASCII);
                for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                    statement.execute(sql);
                }
            }
            insert(db, "INSERT INTO patient (origid, lastname, firstname) VALUES (?, ?, ?)",
                    "P1", "Doe", "John", "P2", "Roe", "Jane");
            insert(db, "INSERT INTO study (uuid, patientid, studydate, studytime) VALUES (?, ?, ?, '101500')",
                    "1.2.1", "P1", java.sql.Date.valueOf("2021-03-04"),
                    "1.2.2", "P1", java.sql.Date.valueOf("2022-05-06"),
                    "1.2.3", "P2", java.sql.Date.valueOf("2021-03-05"),
                    "1.2.4", "P1", java.sql.Date.valueOf("2021-03-10"));
            insert(db, "UPDATE study SET private = 1, referringphysician = ? WHERE uuid = ?", "Lee^Ann", "1.2.2");
            insert(db, "INSERT INTO series (uuid, studyuid, modality, seriesnumber) VALUES (?, ?, ?, ?)",
                    "1.2.1.1", "1.2.1", "CT", "1", "1.2.1.2", "1.2.1", "MR", "2", "1.2.2.1", "1.2.2", "MR", "1",
                    "1.2.3.1", "1.2.3", "MR", "1", "1.2.4.1", "1.2.4", "CT", "1");
            try (PreparedStatement statement = db.prepareStatement(
                    "INSERT INTO image (uuid, seriesuid, sopclass, path, instance) VALUES (?, ?, ?, ?, ?)")) {
                for (String series : List.of("1.2.1.1", "1.2.1.2", "1.2.2.1", "1.2.3.1", "1.2.4.1")) {
                    for (int number = 1; number <= 2; number++) {
                        String uid = series + "." + number;
                        Path file = Files.write(dir.resolve(uid + ".dcm"), uid.getBytes(US_ASCII));
                        statement.setString(1, uid);
                        statement.setString(2, series);
                        statement.setString(3, "1.2.840.10008.5.1.4.1.1.4");
                        statement.setString(4, file.toString());
                        statement.setString(5, String.valueOf(number));
                        statement.executeUpdate();
                    }
                }
            }
        }
    }

    private static void insert(Connection db, String sql, Object... rows) throws Exception {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            int columns = statement.getParameterMetaData().getParameterCount();
            for (int row = 0; row < rows.length; row += columns) {
                for (int column = 0; column < columns; column++) {
                    statement.setObject(column + 1, rows[row + column]);
                }
                statement.executeUpdate();
            }
        }
    }
}
