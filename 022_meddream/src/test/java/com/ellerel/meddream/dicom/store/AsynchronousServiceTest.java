package com.ellerel.meddream.dicom.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.meddream.api.controller.TestStudy;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The DICOM store receiver as the back end starts it from its settings, answering Debian's
 * dcmtk (echoscu, storescu) on loopback.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "com.ellerel.dicom-store-service.localAETitle=MEDDREAM",
        "com.ellerel.dicom-store-service.acceptAETitles=MODALITY"})
public class AsynchronousServiceTest {
    static final Path SAVE = Paths.get("run/store").toAbsolutePath();
    static int port;

    @DynamicPropertySource
    static void storeService(DynamicPropertyRegistry registry) throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        registry.add("com.ellerel.dicom-store-service.port", () -> port);
        registry.add("com.ellerel.dicom-store-service.saveURIDirectory", () -> SAVE.toUri().toString());
    }

    @BeforeAll
    static void writeStudy() throws Exception {
        FileSystemUtils.deleteRecursively(SAVE);
        TestStudy.write();
    }

    @Test
    void echoIsAnsweredForAKnownCallerOnly() throws Exception {
        assertEquals(0, dcmtk("echoscu", "-aet", "MODALITY", "-aec", "MEDDREAM", "127.0.0.1", "" + port));
        assertNotEquals(0, dcmtk("echoscu", "-aet", "STRANGER", "-aec", "MEDDREAM", "127.0.0.1", "" + port));
    }

    @Test
    void storedFilesLandUnderTheCallersFolderAndAnUnknownSopClassIsRefused() throws Exception {
        Path study = Paths.get("run/pacs", TestStudy.FOLDER);
        // a SOP class the product lists as unsupported, which the receiver's dictionary doesn't know
        DicomObject audio = new DicomObject();
        audio.set(0x00080016, "1.2.840.10008.5.1.4.1.1.9.4.1");
        audio.set(0x00080018, "1.2.826.0.1.3680043.9.7433.99.1");
        audio.set(0x0020000D, "1.2.826.0.1.3680043.9.7433.99");
        audio.set(0x0020000E, "1.2.826.0.1.3680043.9.7433.99.2");
        Path audioFile = Paths.get("run/audio.dcm");
        try (OutputStream out = Files.newOutputStream(audioFile)) {
            audio.write(out, true, UID.ExplicitVRLittleEndian, false, true);
        }

        String[] sent = {"mr1.dcm", "mr2.dcm", "pdf.dcm", "sr.dcm", "ecg.dcm"};
        List<String> command = new ArrayList<>(Arrays.asList("storescu", "-R", "-nh", "-aet", "MODALITY",
                "-aec", "MEDDREAM", "127.0.0.1", "" + port, audioFile.toString()));
        for (String file : sent) {
            command.add(study.resolve(file).toString());
        }
        dcmtk(command.toArray(new String[0]));

        Path received = SAVE.resolve("MODALITY").resolve(TestStudy.STUDY);
        try (Stream<Path> files = Files.walk(received)) {
            assertEquals(sent.length, files.filter(Files::isRegularFile).count());
        }
        assertEquals(0, dcmtk("dcmdump", received.resolve(TestStudy.MR_SERIES).resolve(TestStudy.MR_2 + ".dcm").toString()));
        assertFalse(Files.exists(SAVE.resolve("MODALITY").resolve("1.2.826.0.1.3680043.9.7433.99")));
    }

    /** Runs a dcmtk tool; its exit code. */
    public static int dcmtk(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
        System.out.println(String.join(" ", command) + "\n" + out);
        return p.exitValue();
    }
}
