package com.ellerel.pacs.gateway.plugin.clearcanvas;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellerel.pacs.gateway.osgi.OsgiPacsGateway;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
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
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ClearCanvas bundle loaded by the gateway (030) on Felix from a plugin folder, its Search and
 * Image set up as the back end does. The plugin names SQL Server's driver and dialect, and no SQL
 * Server runs here: its stand-in is H2 in SQL Server mode, in this JVM, that the test fills, and
 * Hibernate's global setting hibernate.hikari.driverClassName, a system property, hands the pool
 * H2's driver instead. The study search cannot run there: its SELECT DISTINCT TOP is SQL Server's
 * order, which H2 does not take (nor PostgreSQL or MariaDB any TOP).
 */
class ClearCanvasPluginTest {

    private static final String URL = "jdbc:h2:mem:clearcanvas;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    @TempDir
    static Path dir;

    private static OsgiPacsGateway gateway;

    @BeforeAll
    static void start() throws Exception {
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Paths.get(System.getProperty("pluginJar")), plugins.resolve("clearcanvas.jar"));
        System.setProperty("hibernate.hikari.driverClassName", "org.h2.Driver");
        fill();
        gateway = new OsgiPacsGateway(plugins);
        gateway.init();
        gateway.registerNewSearchAPI("cc", configured(gateway.getApiClass("ClearCanvas", SearchAPI.class)));
        gateway.registerNewImageAPI("cc", configured(gateway.getApiClass("ClearCanvas", ImageAPI.class)));
    }

    @AfterAll
    static void stop() {
        gateway.destroy();
        System.clearProperty("hibernate.hikari.driverClassName");
    }

    @Test
    void findsOneStudyWithTheFieldsAsked() {
        Study study = gateway.findStudy("cc", "1.2.1", List.of(Tags.STUDY_DATE, Tags.PATIENT_NAME, Tags.MODALITY,
                Tags.SOP_CLASS_UID)).orElseThrow();
        assertEquals("Doe^John", study.getAttribute(Tags.PATIENT_NAME));
        assertEquals("2021-03-04", study.getAttribute(Tags.STUDY_DATE));
        assertFalse(study.hasAttribute(Tags.ACCESSION_NUMBER));
        // Series come from the database in their number order, images from the study's XML file
        // in theirs, both here the reverse of UID order.
        assertEquals(List.of("1.2.1.2", "1.2.1.1"),
                study.getSeries().stream().map(Series::getUid).collect(Collectors.toList()));
        Series mr = study.getSeries().get(0);
        assertEquals("MR", mr.getAttribute(Tags.MODALITY));
        assertEquals(List.of("1.2.1.2.2", "1.2.1.2.1"),
                mr.getImages().stream().map(Image::getUid).collect(Collectors.toList()));
        assertEquals("1.2.840.10008.5.1.4.1.1.4", mr.getImages().get(0).getAttribute(Tags.SOP_CLASS_UID));

        // The plugin's own exception, whose class the test does not see.
        assertEquals("Study not found",
                assertThrows(RuntimeException.class, () -> gateway.findStudy("cc", "9.9", List.of())).getMessage());
    }

    @Test
    void givesAnImagesPathAndStream() throws Exception {
        Path path = gateway.getImagePath("cc", "1.2.1", "1.2.1.2", "1.2.1.2.2");
        assertEquals(dir.resolve("fs/partition/20210304/1.2.1/1.2.1.2/1.2.1.2.2.dcm"), path);
        try (InputStream in = gateway.getImageInputStream("cc", "1.2.1", "1.2.1.2", "1.2.1.2.2")) {
            assertArrayEquals("1.2.1.2.2".getBytes(US_ASCII), in.readAllBytes());
        }
    }

    /**
     * As the back end does: the no-argument constructor, then each declared field that has a
     * setting.
     */
    private static <T> T configured(Class<? extends T> apiClass) throws Exception {
        Map<String, String> settings = Map.of("id", "cc", "url", URL, "username", "sa", "password", "sa");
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
     * Four studies of two patients on one filesystem and partition, each series with two image
     * files that hold their UID, and each study's XML file that lists its images.
     */
    private static void fill() throws Exception {
        try (Connection db = DriverManager.getConnection(URL, "sa", "sa")) {
            try (Statement statement = db.createStatement()) {
                String schema = new String(ClearCanvasPluginTest.class.getResourceAsStream("/clearcanvas.sql").readAllBytes(),
                        US_ASCII);
                for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                    statement.execute(sql);
                }
            }
            Path partition = dir.resolve("fs").resolve("partition");
            insert(db, "INSERT INTO Filesystem (GUID, FilesystemPath) VALUES (?, ?)", "F1", dir.resolve("fs").toString());
            insert(db, "INSERT INTO ServerPartition (GUID, PartitionFolder) VALUES (?, ?)", "SP1", "partition");
            insert(db, "INSERT INTO Patient (GUID, PatientsName, PatientId) VALUES (?, ?, ?)",
                    "P1", "Doe^John", "ID1", "P2", "Roe^Jane", "ID2");
            String[][] studies = {{"1.2.1", "P1", "20210304"}, {"1.2.2", "P1", "20220506"}, {"1.2.3", "P2", "20210305"},
                    {"1.2.4", "P1", "20210310"}};
            for (String[] study : studies) {
                insert(db, "INSERT INTO StudyStorage (GUID, ServerPartitionGUID) VALUES (?, 'SP1')", "SS" + study[0]);
                insert(db, "INSERT INTO FileSystemStudyStorage (GUID, StudyStorageGUID, FilesystemGUID, StudyFolder)"
                        + " VALUES (?, ?, 'F1', ?)", "FSS" + study[0], "SS" + study[0], study[2]);
                insert(db, "INSERT INTO Study (GUID, StudyStorageGUID, PatientGUID, StudyInstanceUid, StudyDate, StudyTime)"
                        + " VALUES (?, ?, ?, ?, ?, '101500')", "S" + study[0], "SS" + study[0], study[1], study[0], study[2]);
            }
            String[][] series = {{"1.2.1.1", "1.2.1", "CT", "2"}, {"1.2.1.2", "1.2.1", "MR", "1"},
                    {"1.2.2.1", "1.2.2", "MR", "1"}, {"1.2.3.1", "1.2.3", "MR", "1"}, {"1.2.4.1", "1.2.4", "CT", "1"}};
            for (String[] item : series) {
                insert(db, "INSERT INTO Series (GUID, StudyGUID, SeriesInstanceUid, Modality, SeriesNumber) VALUES (?, ?, ?, ?, ?)",
                        "SR" + item[0], "S" + item[1], item[0], item[2], item[3]);
            }
            for (String[] study : studies) {
                Path folder = Files.createDirectories(partition.resolve(study[2]).resolve(study[0]));
                StringBuilder xml = new StringBuilder("<StudyXml><Study UID=\"" + study[0] + "\">");
                for (String[] item : series) {
                    if (item[1].equals(study[0])) {
                        xml.append("<Series UID=\"").append(item[0]).append("\">");
                        Path seriesFolder = Files.createDirectories(folder.resolve(item[0]));
                        for (int number = 1; number <= 2; number++) {
                            String uid = item[0] + "." + number;
                            Files.write(seriesFolder.resolve(uid + ".dcm"), uid.getBytes(US_ASCII));
                            xml.append("<Instance UID=\"").append(uid).append("\" SopClassUID=\"1.2.840.10008.5.1.4.1.1.4\"")
                                    .append(" TransferSyntaxUID=\"1.2.840.10008.1.2.1\"><Attribute Tag=\"00200013\">")
                                    .append(3 - number).append("</Attribute></Instance>");
                        }
                        xml.append("</Series>");
                    }
                }
                Files.writeString(folder.resolve(study[0] + ".xml"), xml.append("</Study></StudyXml>"));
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
