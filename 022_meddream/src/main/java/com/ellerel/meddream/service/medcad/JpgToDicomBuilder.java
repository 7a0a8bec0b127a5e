package com.ellerel.meddream.service.medcad;

import com.ellerel.meddream.dcm.ExplicitVrLittleEndianWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Wraps a JPEG file, unchanged, as the encapsulated pixel data of a Secondary Capture image with
 * the given study, series and instance UIDs.
 */
class JpgToDicomBuilder {

    private static final String SECONDARY_CAPTURE_IMAGE_STORAGE = "1.2.840.10008.5.1.4.1.1.7";
    private static final String JPEG_BASELINE = "1.2.840.10008.1.2.4.50";

    private final String studyUid;
    private final String seriesUid;
    private final String instanceUid;

    JpgToDicomBuilder(String studyUid, String seriesUid, String instanceUid) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
    }

    void convert(File jpgFile, File dicomFile) throws IOException {
        byte[] jpeg = Files.readAllBytes(jpgFile.toPath());
        int rows;
        int columns;
        int components;
        try (ImageInputStream in = ImageIO.createImageInputStream(jpgFile)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                throw new IOException("Not a JPEG image: " + jpgFile);
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                rows = reader.getHeight(0);
                columns = reader.getWidth(0);
                components = reader.getRawImageType(0).getNumBands();
            } finally {
                reader.dispose();
            }
        }
        boolean color = components > 1;
        LocalDateTime now = LocalDateTime.now();
        String date = now.format(DateTimeFormatter.BASIC_ISO_DATE);
        String time = now.format(DateTimeFormatter.ofPattern("HHmmss"));

        ExplicitVrLittleEndianWriter dataset = new ExplicitVrLittleEndianWriter()
                .string(0x00080016, "UI", SECONDARY_CAPTURE_IMAGE_STORAGE)
                .string(0x00080018, "UI", instanceUid)
                .string(0x00080020, "DA", date)
                .string(0x00080023, "DA", date)
                .string(0x00080030, "TM", time)
                .string(0x00080033, "TM", time)
                .string(0x00080050, "SH")
                .string(0x00080060, "CS", "OT")
                .string(0x00080064, "CS", "WSD")
                .string(0x00080090, "PN")
                .string(0x00100010, "PN")
                .string(0x00100020, "LO")
                .string(0x00100030, "DA")
                .string(0x00100040, "CS")
                .string(0x0020000D, "UI", studyUid)
                .string(0x0020000E, "UI", seriesUid)
                .string(0x00200010, "SH")
                .string(0x00200011, "IS", "1")
                .string(0x00200013, "IS", "1")
                .string(0x00200020, "CS")
                .unsignedShort(0x00280002, color ? 3 : 1)
                .string(0x00280004, "CS", color ? "YBR_FULL_422" : "MONOCHROME2");
        if (color) {
            dataset.unsignedShort(0x00280006, 0);
        }
        dataset.unsignedShort(0x00280010, rows)
                .unsignedShort(0x00280011, columns)
                .unsignedShort(0x00280100, 8)
                .unsignedShort(0x00280101, 8)
                .unsignedShort(0x00280102, 7)
                .unsignedShort(0x00280103, 0)
                .string(0x00282110, "CS", "01")
                .header(0x7FE00010, "OB", ExplicitVrLittleEndianWriter.UNDEFINED_LENGTH)
                .item(0xFFFEE000, 0)
                .item(0xFFFEE000, jpeg.length + (jpeg.length % 2))
                .bytes(jpeg);
        if (jpeg.length % 2 != 0) {
            dataset.bytes(new byte[1]);
        }
        dataset.item(0xFFFEE0DD, 0);

        Files.write(dicomFile.toPath(), new ExplicitVrLittleEndianWriter()
                .bytes(ExplicitVrLittleEndianWriter.fileHeader(SECONDARY_CAPTURE_IMAGE_STORAGE, instanceUid, JPEG_BASELINE, "MEDDREAM"))
                .bytes(dataset.toByteArray())
                .toByteArray());
    }
}
