package com.ellerel.meddream.api.controller;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;

/**
 * One study written as DICOM files into the filesystem PACS folder (run/pacs/endpoints under the
 * tests' working directory): two uncompressed 16-bit MR images, an RLE-compressed 8-bit image, an
 * encapsulated PDF, a text SR, a two-lead ECG waveform and an MPEG-4 video made by ffmpeg; and
 * an older CT study of the same patient. A session opens them by a HIS deep link, as the front
 * end's links do.
 */
public class TestStudy {
    public static final String FOLDER = "endpoints";
    public static final String STUDY = "1.2.826.0.1.3680043.9.7433.1";
    public static final String MR_SERIES = STUDY + ".1";
    static final String MR_1 = MR_SERIES + ".1";
    public static final String MR_2 = MR_SERIES + ".2";
    static final String RLE_SERIES = STUDY + ".2";
    static final String RLE = RLE_SERIES + ".1";
    static final String PDF_SERIES = STUDY + ".3";
    static final String PDF = PDF_SERIES + ".1";
    static final String SR_SERIES = STUDY + ".4";
    static final String SR = SR_SERIES + ".1";
    static final String ECG_SERIES = STUDY + ".5";
    static final String ECG = ECG_SERIES + ".1";
    static final String VIDEO_SERIES = STUDY + ".6";
    static final String VIDEO = VIDEO_SERIES + ".1";
    static final String PRIOR_FOLDER = "endpoints-prior";
    static final String PRIOR_STUDY = "1.2.826.0.1.3680043.9.7433.2";
    public static final String STORAGE = "filesystem";
    static final int ROWS = 24;
    static final int COLUMNS = 32;
    static final int ECG_SAMPLES = 200;
    static final byte[] PDF_BYTES = ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
            .getBytes(StandardCharsets.US_ASCII);

    static byte[] video;

    /** MR pixel value of image 1 or 2 at column x, row y. */
    static int mrPixel(int image, int x, int y) {
        return 1000 * image + 40 * y + x;
    }

    static int rlePixel(int x, int y) {
        return (7 * x + 3 * y) & 0xFF;
    }

    /** ECG sample of lead 0 or 1, in microvolts. */
    static int ecgSample(int lead, int i) {
        return (lead + 1) * (i % 50 - 25);
    }

    /** Writes the study, and an older one of the same patient, and empties the content caches. */
    public static void write() throws Exception {
        for (String cache : new String[]{"run/cache", "run/video"}) {
            FileSystemUtils.deleteRecursively(Paths.get(cache));
        }
        Path prior = Paths.get("run/pacs", PRIOR_FOLDER);
        Files.createDirectories(prior);
        DicomObject ct = instance("1.2.840.10008.5.1.4.1.1.2", PRIOR_STUDY + ".1", PRIOR_STUDY + ".1.1", "CT", 1, 1);
        ct.set(0x0020000D, PRIOR_STUDY);
        ct.set(0x00080020, "20190110");
        pixelModule(ct, 8);
        ct.set(0x7FE00010, new byte[ROWS * COLUMNS]);
        save(ct, prior.resolve("ct.dcm"), UID.ExplicitVRLittleEndian, null);

        Path dir = Paths.get("run/pacs", FOLDER);
        Files.createDirectories(dir);
        for (int image = 1; image <= 2; image++) {
            DicomObject mr = instance("1.2.840.10008.5.1.4.1.1.4", MR_SERIES, image == 1 ? MR_1 : MR_2, "MR", 1, image);
            pixelModule(mr, 16);
            mr.set(0x00281050, "1000");
            mr.set(0x00281051, "2000");
            // a private block: its creator (0009,0010) and one of its elements (0009,1010)
            mr.setStrings(0x00090010, DDictBase.LO, new String[]{"ACME"});
            mr.setStrings(0x00091010, DDictBase.LO, new String[]{"private value"});
            ByteBuffer pixels = ByteBuffer.allocate(ROWS * COLUMNS * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int y = 0; y < ROWS; y++) {
                for (int x = 0; x < COLUMNS; x++) {
                    pixels.putShort((short) mrPixel(image, x, y));
                }
            }
            mr.set(0x7FE00010, pixels.array());
            save(mr, dir.resolve("mr" + image + ".dcm"), UID.ExplicitVRLittleEndian, null);
        }

        DicomObject rle = instance("1.2.840.10008.5.1.4.1.1.7", RLE_SERIES, RLE, "OT", 2, 1);
        pixelModule(rle, 8);
        save(rle, dir.resolve("rle.dcm"), UID.RLELossless, rleFrame());

        DicomObject pdf = instance("1.2.840.10008.5.1.4.1.1.104.1", PDF_SERIES, PDF, "DOC", 3, 1);
        pdf.set(0x00420010, "Discharge letter");
        pdf.set(0x00420012, "application/pdf");
        pdf.set(0x00420011, PDF_BYTES);
        save(pdf, dir.resolve("pdf.dcm"), UID.ExplicitVRLittleEndian, null);

        DicomObject sr = instance("1.2.840.10008.5.1.4.1.1.88.11", SR_SERIES, SR, "SR", 4, 1);
        sr.set(0x0040A040, "CONTAINER");
        sr.set(0x0040A043, code("11528-7", "LN", "Radiology Report"));
        sr.set(0x0040A050, "SEPARATE");
        DicomObject finding = new DicomObject();
        finding.set(0x0040A010, "CONTAINS");
        finding.set(0x0040A040, "TEXT");
        finding.set(0x0040A043, code("121071", "DCM", "Finding"));
        finding.set(0x0040A160, "No acute abnormality");
        sr.set(0x0040A730, finding);
        save(sr, dir.resolve("sr.dcm"), UID.ExplicitVRLittleEndian, null);

        save(ecg(), dir.resolve("ecg.dcm"), UID.ExplicitVRLittleEndian, null);

        Path mp4 = Files.createTempFile("endpoints", ".mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=1:size=" + COLUMNS * 2 + "x" + ROWS * 2 + ":rate=10", "-c:v", "libx264",
                "-pix_fmt", "yuv420p", "-f", "mp4", mp4.toString()).inheritIO().start();
        if (ffmpeg.waitFor() != 0) {
            throw new IOException("ffmpeg could not make the test video");
        }
        video = Files.readAllBytes(mp4);
        Files.delete(mp4);
        DicomObject mpeg = instance("1.2.840.10008.5.1.4.1.1.77.1.4.1", VIDEO_SERIES, VIDEO, "XC", 6, 1);
        mpeg.set(0x00280002, "3");
        mpeg.set(0x00280004, "YBR_PARTIAL_420");
        mpeg.set(0x00280006, "0");
        mpeg.set(0x00280008, "10");
        mpeg.set(0x00280010, Integer.toString(ROWS * 2));
        mpeg.set(0x00280011, Integer.toString(COLUMNS * 2));
        mpeg.set(0x00280100, "8");
        mpeg.set(0x00280101, "8");
        mpeg.set(0x00280102, "7");
        mpeg.set(0x00280103, "0");
        save(mpeg, dir.resolve("video.dcm"), UID.MPEG4, video);
    }

    static DicomObject instance(String sopClass, String series, String sop, String modality,
                                        int seriesNumber, int instanceNumber) throws Exception {
        DicomObject d = new DicomObject();
        d.set(0x00080016, sopClass);
        d.set(0x00080018, sop);
        d.set(0x00080020, "20240305");
        d.set(0x00080030, "081530");
        d.set(0x00080050, "ACC4");
        d.set(0x00080060, modality);
        d.set(0x00081030, "Endpoint study");
        d.set(0x00100010, "Doe^Jane");
        d.set(0x00100020, "PAT-4");
        d.set(0x00100030, "19700101");
        d.set(0x0020000D, STUDY);
        d.set(0x0020000E, series);
        d.set(0x00200010, "S4");
        d.set(0x00200011, Integer.toString(seriesNumber));
        d.set(0x00200013, Integer.toString(instanceNumber));
        return d;
    }

    private static void pixelModule(DicomObject d, int bits) throws Exception {
        d.set(0x00280002, "1");
        d.set(0x00280004, "MONOCHROME2");
        d.set(0x00280010, Integer.toString(ROWS));
        d.set(0x00280011, Integer.toString(COLUMNS));
        d.set(0x00280100, Integer.toString(bits));
        d.set(0x00280101, Integer.toString(bits));
        d.set(0x00280102, Integer.toString(bits - 1));
        d.set(0x00280103, "0");
        d.set(0x00280030, new String[]{"0.5", "0.5"});
    }

    private static DicomObject code(String value, String scheme, String meaning) throws Exception {
        DicomObject c = new DicomObject();
        c.set(0x00080100, value);
        c.set(0x00080102, scheme);
        c.set(0x00080104, meaning);
        return c;
    }

    private static DicomObject ecg() throws Exception {
        DicomObject ecg = instance("1.2.840.10008.5.1.4.1.1.9.1.1", ECG_SERIES, ECG, "ECG", 5, 1);
        DicomObject waveform = new DicomObject();
        waveform.set(0x003A0004, "ORIGINAL");
        waveform.set(0x003A0005, "2");
        waveform.set(0x003A0010, Integer.toString(ECG_SAMPLES));
        waveform.set(0x003A001A, "500");
        waveform.set(0x003A0200, channel("5.6.3-9-1", "Lead I"));
        waveform.getDataElement(0x003A0200).getItems().add(channel("5.6.3-9-2", "Lead II"));
        waveform.set(0x54001004, "16");
        waveform.set(0x54001006, "SS");
        ByteBuffer samples = ByteBuffer.allocate(ECG_SAMPLES * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < ECG_SAMPLES; i++) {
            samples.putShort((short) ecgSample(0, i)).putShort((short) ecgSample(1, i));
        }
        waveform.set(0x54001010, samples.array());
        ecg.set(0x54000100, waveform);
        return ecg;
    }

    private static DicomObject channel(String code, String lead) throws Exception {
        DicomObject channel = new DicomObject();
        channel.set(0x003A0208, code(code, "SCPECG", lead));
        channel.set(0x003A0210, "1");
        channel.set(0x003A0211, code("uV", "UCUM", "microvolt"));
        return channel;
    }

    /** An RLE frame: the 64-byte header, then one segment of literal runs, one run per row. */
    private static byte[] rleFrame() {
        ByteArrayOutputStream segment = new ByteArrayOutputStream();
        for (int y = 0; y < ROWS; y++) {
            segment.write(COLUMNS - 1);
            for (int x = 0; x < COLUMNS; x++) {
                segment.write(rlePixel(x, y));
            }
        }
        ByteBuffer frame = ByteBuffer.allocate(64 + segment.size()).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(1).putInt(64).position(64);
        frame.put(segment.toByteArray());
        return frame.array();
    }

    /**
     * Writes a DICOM file; an encapsulated frame (RLE, MPEG-4) follows the data set as the last
     * element, pixel data of undefined length: an empty offset table, then the frame as one
     * fragment.
     */
    static void save(DicomObject d, Path file, int transferSyntax, byte[] encapsulated) throws Exception {
        try (OutputStream out = Files.newOutputStream(file)) {
            d.write(out, true, transferSyntax, false, true);
            if (encapsulated != null) {
                int padded = encapsulated.length + (encapsulated.length & 1);
                ByteBuffer b = ByteBuffer.allocate(12 + 8 + 8 + padded + 8).order(ByteOrder.LITTLE_ENDIAN);
                b.putShort((short) 0x7FE0).putShort((short) 0x0010).put("OB".getBytes(StandardCharsets.US_ASCII))
                        .putShort((short) 0).putInt(-1);
                b.putShort((short) 0xFFFE).putShort((short) 0xE000).putInt(0);
                b.putShort((short) 0xFFFE).putShort((short) 0xE000).putInt(padded).put(encapsulated);
                b.position(b.position() + (padded - encapsulated.length));
                b.putShort((short) 0xFFFE).putShort((short) 0xE0DD).putInt(0);
                out.write(b.array());
            }
        }
    }

    /** Opens the study by a HIS deep link with these parameters; the session cookie it gives. */
    public static String openByHisLink(TestRestTemplate http, String parameters) {
        ResponseEntity<String> his = http.getForEntity("/his?" + parameters, String.class);
        if (his.getStatusCode() != HttpStatus.OK || !his.getBody().contains(STUDY)) {
            throw new IllegalStateException("HIS link refused: " + his.getStatusCode() + " " + his.getBody());
        }
        return his.getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
    }

    public static <T> ResponseEntity<T> get(TestRestTemplate http, String session, String path, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, session);
        return http.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), type);
    }

    /** A POST in the session, with the CSRF token the session's last answer gave. */
    public static <T> ResponseEntity<T> post(TestRestTemplate http, String session, String path, String json, Class<T> type) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, session);
        headers.add("X-CSRF-TOKEN", get(http, session, "/license", String.class).getHeaders().getFirst("X-CSRF-TOKEN"));
        headers.add(HttpHeaders.CONTENT_TYPE, "application/json");
        return http.exchange(path, HttpMethod.POST, new HttpEntity<>(json, headers), type);
    }

    static String image(String series, String image, String endpoint) {
        return "/studies/" + STUDY + "/series/" + series + "/images/" + image + "/" + endpoint + "?storageId=" + STORAGE;
    }
}
