package com.ellerel.meddream.service.export;

import com.ellerel.meddream.dcm.ExplicitVrLittleEndianWriter;
import com.ellerel.uid.Product;
import com.ellerel.uid.UIDGeneratorUtil;
import com.ellerel.uid.UIDLevel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.io.DicomInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the DICOMDIR of one export volume: a patient, study, series and image record for every
 * DICOM file under the volume folder, linked by byte offsets as the media storage standard asks.
 */
public class DICOMDIR implements AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger(DICOMDIR.class);

    private static final String MEDIA_STORAGE_DIRECTORY_STORAGE = "1.2.840.10008.1.3.10";
    private static final String IMPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2";

    private static final int FILE_SET_ID = 0x00041130;
    private static final int FIRST_ROOT_RECORD = 0x00041200;
    private static final int LAST_ROOT_RECORD = 0x00041202;
    private static final int CONSISTENCY_FLAG = 0x00041212;
    private static final int DIRECTORY_RECORD_SEQUENCE = 0x00041220;
    private static final int NEXT_RECORD = 0x00041400;
    private static final int IN_USE_FLAG = 0x00041410;
    private static final int LOWER_LEVEL_RECORD = 0x00041420;
    private static final int RECORD_TYPE = 0x00041430;
    private static final int REFERENCED_FILE_ID = 0x00041500;
    private static final int REFERENCED_SOP_CLASS = 0x00041510;
    private static final int REFERENCED_SOP_INSTANCE = 0x00041511;
    private static final int REFERENCED_TRANSFER_SYNTAX = 0x00041512;
    private static final int ITEM = 0xFFFEE000;

    /**
     * Offset, in-use flag and lower-level offset elements plus the item header.
     */
    private static final int RECORD_LINKS_SIZE = 12 + 10 + 12 + 8;

    private String productVersion = "";
    private final StringBuilder messages = new StringBuilder();

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion == null ? "" : productVersion;
    }

    /**
     * Messages about files of the last volume that could not be listed.
     */
    public String getMessages() {
        return messages.toString();
    }

    /**
     * Lists every DICOM file under the volume folder, grouped by patient, study and series in the
     * order found, and writes the directory to dicomdirFile.
     */
    public void make(Path volumeDirectory, Path dicomdirFile, String fileSetId) {
        try {
            write(volumeDirectory, dicomdirFile, fileSetId);
        } catch (IOException e) {
            throw new ExportException("Failed to create DICOMDIR", e);
        }
    }

    private void write(Path volumeDirectory, Path dicomdirFile, String fileSetId) throws IOException {
        messages.setLength(0);
        Record root = new Record(null);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(volumeDirectory)) {
            files = walk.filter(Files::isRegularFile)
                    .filter(file -> !file.equals(dicomdirFile))
                    .sorted()
                    .collect(Collectors.toList());
        }
        for (Path file : files) {
            addImage(root, volumeDirectory, file);
        }

        List<Record> records = new ArrayList<>();
        root.children.values().forEach(patient -> patient.flatten(records));

        byte[] header = ExplicitVrLittleEndianWriter.fileHeader(MEDIA_STORAGE_DIRECTORY_STORAGE,
                UIDGeneratorUtil.generateUID(Product.MEDDREAM_WEB_DICOM_VIEWER, productVersion, UIDLevel.IMAGE, 1),
                ExplicitVrLittleEndianWriter.EXPLICIT_VR_LITTLE_ENDIAN, implementationVersionName());
        String fileSet = fileSetId.length() > 16 ? fileSetId.substring(0, 16) : fileSetId;
        int datasetBeforeRecords = new ExplicitVrLittleEndianWriter()
                .string(FILE_SET_ID, "CS", fileSet)
                .unsignedLong(FIRST_ROOT_RECORD, 0)
                .unsignedLong(LAST_ROOT_RECORD, 0)
                .unsignedShort(CONSISTENCY_FLAG, 0)
                .header(DIRECTORY_RECORD_SEQUENCE, "SQ", 0)
                .size();

        long offset = header.length + datasetBeforeRecords;
        long sequenceLength = 0;
        for (Record record : records) {
            record.offset = offset;
            offset += record.size();
            sequenceLength += record.size();
        }

        List<Record> patients = new ArrayList<>(root.children.values());
        ExplicitVrLittleEndianWriter dataset = new ExplicitVrLittleEndianWriter()
                .string(FILE_SET_ID, "CS", fileSet)
                .unsignedLong(FIRST_ROOT_RECORD, patients.isEmpty() ? 0 : patients.get(0).offset)
                .unsignedLong(LAST_ROOT_RECORD, patients.isEmpty() ? 0 : patients.get(patients.size() - 1).offset)
                .unsignedShort(CONSISTENCY_FLAG, 0)
                .header(DIRECTORY_RECORD_SEQUENCE, "SQ", sequenceLength);
        for (Record record : records) {
            dataset.item(ITEM, record.size() - 8)
                    .unsignedLong(NEXT_RECORD, record.next == null ? 0 : record.next.offset)
                    .unsignedShort(IN_USE_FLAG, 0xFFFF)
                    .unsignedLong(LOWER_LEVEL_RECORD, record.children.isEmpty() ? 0 : record.children.values().iterator().next().offset)
                    .bytes(record.keys);
        }

        Files.write(dicomdirFile, new ExplicitVrLittleEndianWriter().bytes(header).bytes(dataset.toByteArray()).toByteArray());
    }

    private String implementationVersionName() {
        String name = "MEDDREAM_" + productVersion;
        return name.length() > 16 ? name.substring(0, 16) : name;
    }

    private void addImage(Record root, Path volumeDirectory, Path file) {
        Attributes meta;
        Attributes dataset;
        try (InputStream in = Files.newInputStream(file); DicomInputStream dicom = new DicomInputStream(in)) {
            meta = dicom.readFileMetaInformation();
            dataset = dicom.readDataset(-1, 0x7FE00010);
        } catch (Exception e) {
            log.warn("Not listed in DICOMDIR: {}", file, e);
            messages.append("Not listed in DICOMDIR: ").append(volumeDirectory.relativize(file)).append('\n');
            return;
        }
        String patientId = dataset.getString(0x00100020, "");
        String studyUid = dataset.getString(0x0020000D, "");
        String seriesUid = dataset.getString(0x0020000E, "");

        Record patient = root.child(patientId + '\\' + dataset.getString(0x00100010, ""), () -> new ExplicitVrLittleEndianWriter()
                .string(RECORD_TYPE, "CS", "PATIENT")
                .string(0x00100010, "PN", dataset.getString(0x00100010, ""))
                .string(0x00100020, "LO", patientId));
        Record study = patient.child(studyUid, () -> new ExplicitVrLittleEndianWriter()
                .string(RECORD_TYPE, "CS", "STUDY")
                .string(0x00080020, "DA", dataset.getString(0x00080020, ""))
                .string(0x00080030, "TM", dataset.getString(0x00080030, ""))
                .string(0x00080050, "SH", dataset.getString(0x00080050, ""))
                .string(0x00081030, "LO", dataset.getString(0x00081030, ""))
                .string(0x0020000D, "UI", studyUid)
                .string(0x00200010, "SH", dataset.getString(0x00200010, "")));
        Record series = study.child(seriesUid, () -> new ExplicitVrLittleEndianWriter()
                .string(RECORD_TYPE, "CS", "SERIES")
                .string(0x00080060, "CS", dataset.getString(0x00080060, ""))
                .string(0x0020000E, "UI", seriesUid)
                .string(0x00200011, "IS", dataset.getString(0x00200011, "")));

        List<String> fileId = new ArrayList<>();
        volumeDirectory.relativize(file).forEach(part -> fileId.add(part.toString()));
        String transferSyntax = meta == null ? IMPLICIT_VR_LITTLE_ENDIAN : meta.getString(0x00020010, IMPLICIT_VR_LITTLE_ENDIAN);
        series.child(file.toString(), () -> new ExplicitVrLittleEndianWriter()
                .string(RECORD_TYPE, "CS", "IMAGE")
                .string(REFERENCED_FILE_ID, "CS", fileId.toArray(new String[0]))
                .string(REFERENCED_SOP_CLASS, "UI", dataset.getString(0x00080016, ""))
                .string(REFERENCED_SOP_INSTANCE, "UI", dataset.getString(0x00080018, ""))
                .string(REFERENCED_TRANSFER_SYNTAX, "UI", transferSyntax)
                .string(0x00200013, "IS", dataset.getString(0x00200013, "")));
    }

    @Override
    public void close() {
        messages.setLength(0);
    }

    /**
     * One directory record: its own key elements, its lower-level records and the next record on
     * its level.
     */
    private static class Record {
        final byte[] keys;
        final Map<String, Record> children = new LinkedHashMap<>();
        Record next;
        long offset;

        Record(ExplicitVrLittleEndianWriter keys) {
            this.keys = keys == null ? new byte[0] : keys.toByteArray();
        }

        Record child(String key, Supplier<ExplicitVrLittleEndianWriter> keys) {
            Record child = children.get(key);
            if (child == null) {
                child = new Record(keys.get());
                if (!children.isEmpty()) {
                    Record last = null;
                    for (Record record : children.values()) {
                        last = record;
                    }
                    last.next = child;
                }
                children.put(key, child);
            }
            return child;
        }

        long size() {
            return RECORD_LINKS_SIZE + keys.length;
        }

        void flatten(List<Record> records) {
            records.add(this);
            children.values().forEach(child -> child.flatten(records));
        }
    }
}
