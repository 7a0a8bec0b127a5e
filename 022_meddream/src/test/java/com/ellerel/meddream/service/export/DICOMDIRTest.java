package com.ellerel.meddream.service.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.meddream.dcm.ExplicitVrLittleEndianWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DICOMDIR of an export volume links its patient, study, series and image records by byte
 * offsets, so a reader can walk from the root to every file.
 */
class DICOMDIRTest {

    @TempDir
    Path volume;

    @Test
    void recordsOfTwoSeriesAreLinkedFromTheRootDown() throws IOException {
        write(volume.resolve("PAT1/STU1/SER1/IMA1"), "1.2.3.1.1", "1");
        write(volume.resolve("PAT1/STU1/SER2/IMA1"), "1.2.3.2.1", "2");
        Files.write(volume.resolve("PAT1/README"), "not DICOM".getBytes(StandardCharsets.US_ASCII));
        Path dicomdir = volume.resolve("DICOMDIR");

        try (DICOMDIR writer = new DICOMDIR()) {
            writer.setProductVersion("1.0");
            writer.make(volume, dicomdir, "VOL1");
            assertTrue(writer.getMessages().contains("README"), writer.getMessages());
        }

        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(dicomdir)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("DICM", new String(file.array(), 128, 4, StandardCharsets.US_ASCII));
        Map<Integer, String> dataset = elements(file, 144 + file.getInt(140), file.capacity());
        assertEquals("VOL1", dataset.get(0x00041130).trim());

        Map<Integer, String> patient = record(file, Long.parseLong(dataset.get(0x00041200)));
        assertEquals(dataset.get(0x00041200), dataset.get(0x00041202));
        assertEquals("PATIENT", patient.get(0x00041430).trim());
        assertEquals("0", patient.get(0x00041400));
        Map<Integer, String> study = record(file, Long.parseLong(patient.get(0x00041420)));
        assertEquals("STUDY", study.get(0x00041430).trim());
        Map<Integer, String> series1 = record(file, Long.parseLong(study.get(0x00041420)));
        assertEquals("1.2.3.1", series1.get(0x0020000E).trim().replace("\0", ""));
        Map<Integer, String> series2 = record(file, Long.parseLong(series1.get(0x00041400)));
        assertEquals("1.2.3.2", series2.get(0x0020000E).trim().replace("\0", ""));
        assertEquals("0", series2.get(0x00041400));
        Map<Integer, String> image = record(file, Long.parseLong(series2.get(0x00041420)));
        assertEquals("IMAGE", image.get(0x00041430).trim());
        assertEquals("PAT1\\STU1\\SER2\\IMA1", image.get(0x00041500).trim());
        assertEquals("1.2.3.2.1", image.get(0x00041511).replace("\0", ""));
        assertEquals("0", image.get(0x00041420));
    }

    private static void write(Path file, String instanceUid, String seriesNumber) throws IOException {
        Files.createDirectories(file.getParent());
        String seriesUid = instanceUid.substring(0, instanceUid.lastIndexOf('.'));
        byte[] dataset = new ExplicitVrLittleEndianWriter()
                .string(0x00080016, "UI", "1.2.840.10008.5.1.4.1.1.7")
                .string(0x00080018, "UI", instanceUid)
                .string(0x00080060, "CS", "OT")
                .string(0x00100010, "PN", "Doe^John")
                .string(0x00100020, "LO", "P1")
                .string(0x0020000D, "UI", "1.2.3")
                .string(0x0020000E, "UI", seriesUid)
                .string(0x00200011, "IS", seriesNumber)
                .string(0x00200013, "IS", "1")
                .toByteArray();
        Files.write(file, new ExplicitVrLittleEndianWriter()
                .bytes(ExplicitVrLittleEndianWriter.fileHeader("1.2.840.10008.5.1.4.1.1.7", instanceUid,
                        ExplicitVrLittleEndianWriter.EXPLICIT_VR_LITTLE_ENDIAN, "TEST"))
                .bytes(dataset)
                .toByteArray());
    }

    /** The elements of the directory record whose item starts at offset. */
    private static Map<Integer, String> record(ByteBuffer file, long offset) {
        int start = (int) offset;
        assertEquals(0xE000FFFE, file.getInt(start));
        return elements(file, start + 8, start + 8 + file.getInt(start + 4));
    }

    /** Explicit VR little endian elements from start to end; a sequence's items are skipped. */
    private static Map<Integer, String> elements(ByteBuffer file, int start, int end) {
        Map<Integer, String> elements = new HashMap<>();
        int position = start;
        while (position < end) {
            int tag = (file.getShort(position) & 0xFFFF) << 16 | (file.getShort(position + 2) & 0xFFFF);
            String vr = new String(file.array(), position + 4, 2, StandardCharsets.US_ASCII);
            boolean longLength = "OB SQ UN UT".contains(vr);
            int length = longLength ? file.getInt(position + 8) : file.getShort(position + 6) & 0xFFFF;
            int value = position + (longLength ? 12 : 8);
            if ("UL".equals(vr)) {
                elements.put(tag, Long.toString(file.getInt(value) & 0xFFFFFFFFL));
            } else if ("US".equals(vr)) {
                elements.put(tag, Integer.toString(file.getShort(value) & 0xFFFF));
            } else if (!"SQ".equals(vr)) {
                elements.put(tag, new String(file.array(), value, length, StandardCharsets.ISO_8859_1));
            }
            position = "SQ".equals(vr) ? end : value + length;
        }
        return elements;
    }
}
