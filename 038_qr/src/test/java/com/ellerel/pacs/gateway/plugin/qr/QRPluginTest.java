package com.ellerel.pacs.gateway.plugin.qr;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.meddream.dicom.store.Configuration;
import com.ellerel.meddream.dicom.store.DicomStoreServer;
import com.ellerel.pacs.gateway.osgi.OsgiPacsGateway;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.StorageAPI;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The QR bundle loaded by the gateway (030) on Felix from a plugin folder, its APIs set up as the
 * back end does, against a query/retrieve peer on loopback (Orthanc with orthanc-qr.json) that the
 * test fills with three studies through its REST API. Moved images reach the back end's store
 * receiver (025), which writes them as cache/peer AE/study/series/sop.dcm. Host, ports and AE
 * title come from system properties, with loopback defaults.
 */
class QRPluginTest {

    private static final String HOST = System.getProperty("qr.host", "127.0.0.1");
    private static final int PORT = Integer.getInteger("qr.port", 4243);
    private static final String PEER_AET = System.getProperty("qr.aet", "QRPACS");
    private static final String REST = "http://" + HOST + ":" + System.getProperty("qr.http.port", "8243");
    /** Our own AE, the peer's move destination at this port. */
    private static final String LOCAL_AET = "QRTEST";
    private static final int STORE_PORT = Integer.getInteger("qr.store.port", 11113);
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @TempDir
    static Path dir;

    private static OsgiPacsGateway gateway;
    private static DicomStoreServer receiver;

    @BeforeAll
    static void start() throws Exception {
        // Doe's first study holds a CT and an MR series, his second only MR; Roe's is CT.
        upload(dicom("1.2.38.1", "1.2.38.1.1", "1.2.38.1.1.1", "Doe^John", "CT", "20210304"));
        upload(dicom("1.2.38.1", "1.2.38.1.2", "1.2.38.1.2.1", "Doe^John", "MR", "20210304"));
        upload(dicom("1.2.38.2", "1.2.38.2.1", "1.2.38.2.1.1", "Doe^John", "MR", "20220506"));
        upload(dicom("1.2.38.3", "1.2.38.3.1", "1.2.38.3.1.1", "Roe^Jane", "CT", "20210305"));

        Path store = Files.createDirectories(dir.resolve("store"));
        receiver = new DicomStoreServer(receiving(store), Executors.newCachedThreadPool());
        new Thread(receiver).start();

        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Paths.get(System.getProperty("pluginJar")), plugins.resolve("qr.jar"));
        gateway = new OsgiPacsGateway(plugins);
        gateway.init();
        for (String id : List.of(PEER_AET, "NOBODY")) {
            Map<String, Object> settings = Map.of("id", id, "localAET", LOCAL_AET, "remoteAET", id,
                    "remoteHost", HOST, "remotePort", PORT, "cacheDir", store.resolve(id).toUri().toString());
            gateway.registerNewSearchAPI(id, configured(gateway.getApiClass("QR", SearchAPI.class), settings));
            gateway.registerNewImageAPI(id, configured(gateway.getApiClass("QR", ImageAPI.class), settings));
            gateway.registerNewStorageAPI(id, configured(gateway.getApiClass("QR", StorageAPI.class), settings));
        }
    }

    @AfterAll
    static void stop() {
        gateway.destroy();
        receiver.stop();
    }

    @Test
    void findsStudiesByPatientNameAndModality() {
        Query query = new Query.Builder().withFilter(Tags.PATIENT_NAME, "doe").withFilter(Tags.MODALITY, "CT")
                .withField(Tags.PATIENT_NAME).withField(Tags.STUDY_DATE).withField(Tags.MODALITY).build();
        List<Study> studies = List.copyOf(gateway.findStudies(PEER_AET, query));
        assertEquals(List.of("1.2.38.1"), studies.stream().map(Study::getUid).collect(Collectors.toList()));
        assertEquals("Doe John", studies.get(0).getAttribute(Tags.PATIENT_NAME));
        assertEquals("2021-03-04", studies.get(0).getAttribute(Tags.STUDY_DATE));
        assertEquals("CT, MR", studies.get(0).getAttribute(Tags.MODALITY));

        // One study's series and images, by an image-level query.
        Study study = gateway.findStudy(PEER_AET, "1.2.38.1", List.of(Tags.PATIENT_NAME, Tags.MODALITY)).orElseThrow();
        assertEquals("Doe John", study.getAttribute(Tags.PATIENT_NAME));
        assertEquals(List.of("1.2.38.1.1.1", "1.2.38.1.2.1"), study.getSeries().stream()
                .map(series -> series.getImages().get(0).getUid()).sorted().collect(Collectors.toList()));
        assertEquals("MR", study.getSeries("1.2.38.1.2").getAttribute(Tags.MODALITY));
    }

    @Test
    void retrievesAnImageIntoTheCacheFolder() throws Exception {
        Path path = gateway.getImagePath(PEER_AET, "1.2.38.1", "1.2.38.1.2", "1.2.38.1.2.1");
        assertEquals(dir.resolve("store").resolve(PEER_AET).resolve("1.2.38.1").resolve("1.2.38.1.2")
                .resolve("1.2.38.1.2.1.dcm"), path);
        // The receiver writes its own file meta information; the data set is the peer's.
        assertArrayEquals(dataSet(peerFile("1.2.38.1.2.1")), dataSet(Files.readAllBytes(path)));
    }

    @Test
    void storesAFileThatThePeerThenHolds() throws Exception {
        String uid = "1.2.38.9." + System.currentTimeMillis();
        byte[] file = dicom(uid, uid + ".1", uid + ".1.1", "Poe^Edgar", "OT", "20230101");
        gateway.store(PEER_AET, new ByteArrayInputStream(file));
        assertArrayEquals(dataSet(file), dataSet(peerFile(uid + ".1.1")));
    }

    @Test
    void patientRestrictionsHideOtherPatients() {
        ExtraParameters roeOnly = new ExtraParameters();
        roeOnly.addParameter(ExtraParameters.Parameter.RESTRICTIONS_PATIENTS, List.of("Roe"));
        Query query = new Query.Builder().withFilter(Tags.MODALITY, "CT").withField(Tags.PATIENT_ID).build();
        assertEquals(List.of("1.2.38.3"), gateway.findStudies(PEER_AET, query, roeOnly).stream()
                .map(Study::getUid).collect(Collectors.toList()));
        RuntimeException denied = assertThrows(RuntimeException.class,
                () -> gateway.getImagePath(PEER_AET, "1.2.38.1", "1.2.38.1.1", "1.2.38.1.1.1", roeOnly));
        assertEquals("Failed to get file", denied.getMessage());
        assertTrue(Files.exists(gateway.getImagePath(PEER_AET, "1.2.38.3", "1.2.38.3.1", "1.2.38.3.1.1", roeOnly)));
        // An allowed study is found without asking for its patient ID.
        assertEquals("1.2.38.3", gateway.findStudy(PEER_AET, "1.2.38.3", List.of(Tags.PATIENT_NAME), roeOnly).orElseThrow().getUid());
    }

    @Test
    void aRefusedAeTitleFailsEachJob() {
        // The exceptions are the bundle's classes, so they are told by their messages.
        Query query = new Query.Builder().withFilter(Tags.PATIENT_NAME, "doe").build();
        RuntimeException find = assertThrows(RuntimeException.class, () -> gateway.findStudies("NOBODY", query));
        assertEquals("Association not accepted", find.getCause().getMessage());
        RuntimeException move = assertThrows(RuntimeException.class,
                () -> gateway.getImagePath("NOBODY", "1.2.38.3", "1.2.38.3.1", "1.2.38.3.1.1"));
        assertEquals("Association not accepted", move.getCause().getMessage());
        RuntimeException store = assertThrows(RuntimeException.class, () -> gateway.store("NOBODY",
                new ByteArrayInputStream(dicom("1.2.38.8", "1.2.38.8.1", "1.2.38.8.1.1", "Poe^Edgar", "OT", ""))));
        assertEquals("Failed to store", store.getMessage());
    }

    /**
     * As the back end does: the no-argument constructor, then each declared field that has a
     * setting.
     */
    private static <T> T configured(Class<? extends T> apiClass, Map<String, Object> settings) throws Exception {
        T api = apiClass.getConstructor().newInstance();
        for (Field field : apiClass.getDeclaredFields()) {
            if (settings.containsKey(field.getName())) {
                field.setAccessible(true);
                field.set(api, settings.get(field.getName()));
            }
        }
        return api;
    }

    private static Configuration receiving(Path store) {
        return new Configuration() {
            public Integer getPort() {
                return STORE_PORT;
            }

            public String getLocalAETitle() {
                return LOCAL_AET;
            }

            public URI getSaveURI() {
                return store.toUri();
            }

            public String[] getCallingTitles() {
                return new String[] {PEER_AET};
            }

            public boolean isAvailable() {
                return true;
            }

            public int getMultiThreadCount() {
                return 2;
            }
        };
    }

    private static void upload(byte[] file) throws Exception {
        HTTP.send(HttpRequest.newBuilder(URI.create(REST + "/instances"))
                .POST(HttpRequest.BodyPublishers.ofByteArray(file)).build(), HttpResponse.BodyHandlers.discarding());
    }

    /**
     * The file the peer holds for a SOP instance UID, read through its REST API.
     */
    private static byte[] peerFile(String sopUid) throws Exception {
        String found = HTTP.send(HttpRequest.newBuilder(URI.create(REST + "/tools/lookup"))
                .POST(HttpRequest.BodyPublishers.ofString(sopUid)).build(), HttpResponse.BodyHandlers.ofString()).body();
        Matcher id = Pattern.compile("\"ID\"\\s*:\\s*\"([^\"]+)\"").matcher(found);
        assertEquals(true, id.find(), "the peer holds " + sopUid);
        return HTTP.send(HttpRequest.newBuilder(URI.create(REST + "/instances/" + id.group(1) + "/file")).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    /**
     * A Part 10 file without its preamble and file meta information group.
     */
    private static byte[] dataSet(byte[] file) {
        int metaLength = ByteBuffer.wrap(file, 140, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return Arrays.copyOfRange(file, 144 + metaLength, file.length);
    }

    /**
     * A Part 10 secondary capture file, explicit VR little endian.
     */
    private static byte[] dicom(String study, String series, String sop, String name, String modality, String date) {
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        element(meta, 0x0002, 0x0002, "UI", "1.2.840.10008.5.1.4.1.1.7");
        element(meta, 0x0002, 0x0003, "UI", sop);
        element(meta, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[128]);
        out.writeBytes("DICM".getBytes(US_ASCII));
        element(out, 0x0002, 0x0000, "UL", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(meta.size()).array());
        out.writeBytes(meta.toByteArray());
        element(out, 0x0008, 0x0016, "UI", "1.2.840.10008.5.1.4.1.1.7");
        element(out, 0x0008, 0x0018, "UI", sop);
        element(out, 0x0008, 0x0020, "DA", date);
        element(out, 0x0008, 0x0060, "CS", modality);
        element(out, 0x0010, 0x0010, "PN", name);
        element(out, 0x0010, 0x0020, "LO", name.substring(0, 3));
        element(out, 0x0020, 0x000D, "UI", study);
        element(out, 0x0020, 0x000E, "UI", series);
        element(out, 0x0020, 0x0011, "IS", "1");
        element(out, 0x0020, 0x0013, "IS", "1");
        return out.toByteArray();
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
