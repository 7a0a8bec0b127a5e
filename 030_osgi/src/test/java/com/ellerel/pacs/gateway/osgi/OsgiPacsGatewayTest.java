package com.ellerel.pacs.gateway.osgi;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI.Query;
import com.ellerel.pacs.gateway.sdk.model.Image;
import com.ellerel.pacs.gateway.sdk.model.Study;
import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gateway on Felix with a plugin folder holding 015's filesystem bundle, over a folder of
 * DICOM files the test writes.
 */
class OsgiPacsGatewayTest {

    @TempDir
    Path dir;

    @Test
    void searchesAndReadsImagesThroughTheFileSystemPlugin() throws Exception {
        Path jar = Paths.get(System.getProperty("fileSystemPluginJar"));
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        Files.copy(jar, plugins.resolve("filesystem.jar"));
        Path root = Files.createDirectories(dir.resolve("dicom"));
        writeDicom(root.resolve("a.dcm"), "1.2.3.4.2", 2);
        writeDicom(root.resolve("b.dcm"), "1.2.3.4.1", 1);

        OsgiPacsGateway gateway = new OsgiPacsGateway(plugins);
        gateway.init();
        try {
            // As the back end does: the plugin type is the bundle's name, the API classes come
            // from its trackers and are registered under a PACS id.
            gateway.registerNewSearchAPI("fs", gateway.getApiClass("FileSystem", SearchAPI.class)
                    .getConstructor(String.class, int.class).newInstance(root.toString(), 1));
            gateway.registerNewImageAPI("fs", gateway.getApiClass("FileSystem", ImageAPI.class)
                    .getConstructor().newInstance());

            Query query = new Query.Builder().withFilter(Tags.PATH_TO_STUDY, ".")
                    .withField(Tags.STUDY_INSTANCE_UID).withField(Tags.PATIENT_NAME)
                    .withField(Tags.SERIES_INSTANCE_UID).withField(Tags.SOP_INSTANCE_UID).build();
            Collection<Study> studies = gateway.findStudies("fs", query);
            assertEquals(1, studies.size());
            Study study = studies.iterator().next();
            assertEquals("1.2.3", study.getUid());
            assertEquals("Doe John", study.getAttribute(Tags.PATIENT_NAME));
            // Images come in instance number order, not file order.
            List<String> images = study.getSeries().get(0).getImages().stream().map(Image::getUid)
                    .collect(Collectors.toList());
            assertEquals(List.of("1.2.3.4.1", "1.2.3.4.2"), images);

            try (InputStream in = gateway.getImageInputStream("fs", "1.2.3", "1.2.3.4", "1.2.3.4.2")) {
                assertArrayEquals(Files.readAllBytes(root.resolve("a.dcm")), in.readAllBytes());
            }
        } finally {
            gateway.destroy();
        }
    }

    /**
     * A Part 10 file, explicit VR little endian, of study 1.2.3 and series 1.2.3.4.
     */
    private static void writeDicom(Path file, String imageUid, int instanceNumber) throws IOException {
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        element(meta, 0x0002, 0x0010, "UI", "1.2.840.10008.1.2.1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[128]);
        out.write("DICM".getBytes(US_ASCII));
        element(out, 0x0002, 0x0000, "UL", new byte[] {(byte) meta.size(), 0, 0, 0});
        meta.writeTo(out);
        element(out, 0x0008, 0x0016, "UI", "1.2.840.10008.5.1.4.1.1.7");
        element(out, 0x0008, 0x0018, "UI", imageUid);
        element(out, 0x0008, 0x0060, "CS", "OT");
        element(out, 0x0010, 0x0010, "PN", "Doe^John");
        element(out, 0x0020, 0x000D, "UI", "1.2.3");
        element(out, 0x0020, 0x000E, "UI", "1.2.3.4");
        element(out, 0x0020, 0x0013, "IS", String.valueOf(instanceNumber));
        Files.write(file, out.toByteArray());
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
