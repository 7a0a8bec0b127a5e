package com.ellerel.meddream.api.controller;

import static com.ellerel.meddream.api.controller.TestStudy.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The image endpoints over HTTP, in one session opened by a HIS link to the test study's folder,
 * through the PACS gateway and the filesystem plugin.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-his",
        "authentication.his.valid-his-params=file",
        "authorization.defaultHisPermissions=DOCUMENT_VIEW",
        "com.ellerel.settings.fileLocation=${user.dir}/test-classes/settings"})
public class ImageControllerTest {
    static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    TestRestTemplate http;

    static String session;

    @BeforeAll
    static void writeStudy() throws Exception {
        TestStudy.write();
    }

    @BeforeEach
    void openStudy() {
        if (session == null) {
            session = openByHisLink(http, "file=" + FOLDER);
        }
    }

    @Test
    void metadataHoldsTheImageTags() throws IOException {
        JsonNode meta = json(get(http, session, image(MR_SERIES, MR_2, "metadata"), String.class));
        assertEquals(MR_2, meta.get("sopInstanceUID").asText());
        assertEquals(2, meta.get("instanceNumber").asInt());
        assertEquals(ROWS, meta.get("rows").asInt());
        assertEquals(COLUMNS, meta.get("columns").asInt());
        assertEquals("PAT-4", meta.get("patientID").asText());
        assertEquals(mrPixel(2, COLUMNS - 1, ROWS - 1), meta.get("maxPixelValue").asInt());
    }

    @Test
    void pixelsAreTheStoredValuesOfUncompressedAndRleImages() {
        ResponseEntity<byte[]> mr = get(http, session, image(MR_SERIES, MR_1, "pixels"), byte[].class);
        ByteBuffer values = ByteBuffer.wrap(mr.getBody()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(ROWS * COLUMNS * 2, values.remaining());
        ResponseEntity<byte[]> rle = get(http, session, image(RLE_SERIES, RLE, "pixels"), byte[].class);
        assertEquals(ROWS * COLUMNS, rle.getBody().length);
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                assertEquals(mrPixel(1, x, y), values.getShort());
                assertEquals(rlePixel(x, y), rle.getBody()[y * COLUMNS + x] & 0xFF);
            }
        }
    }

    @Test
    void attributesAreTheTagsOfTheFile() throws IOException {
        JsonNode tags = json(get(http, session, image(MR_SERIES, MR_1, "attributes") + "&includeNames=true", String.class));
        assertEquals("PatientName", tags.get("00100010").get("name").asText());
        assertEquals("Doe^Jane", tags.get("00100010").get("value").asText());
        assertEquals(ROWS, tags.get("00280010").get("value").asInt());
        assertEquals(MR_1, tags.get("00080018").get("value").asText());
        assertEquals("binary data size 2", tags.get("00020001").get("value").asText());
        assertEquals("ACME", tags.get("00090010").get("value").get(0).asText());
        assertEquals("private value", tags.get("00091010").get("value").get(0).asText());
    }

    @Test
    void jpegOfTheRleImageHasItsSize() throws IOException {
        BufferedImage jpeg = decode(get(http, session, image(RLE_SERIES, RLE, "jpeg"), byte[].class));
        assertEquals(COLUMNS, jpeg.getWidth());
        assertEquals(ROWS, jpeg.getHeight());
    }

    @Test
    void thumbnailIsAJpegOfTheImageOrOfAVideoFrame() throws IOException {
        BufferedImage thumbnail = decode(get(http, session, image(MR_SERIES, MR_1, "thumbnail"), byte[].class));
        // an image of a series of several fits the settings' 50-pixel box, keeping its shape
        assertEquals(50, thumbnail.getWidth());
        assertEquals(38, thumbnail.getHeight());
        // a frame grabbed by the ffmpeg of the settings, 150 pixels wide
        assertEquals(150, decode(get(http, session, image(VIDEO_SERIES, VIDEO, "thumbnail"), byte[].class)).getWidth());
    }

    @Test
    void pdfIsTheEncapsulatedDocument() {
        ResponseEntity<byte[]> pdf = get(http, session, image(PDF_SERIES, PDF, "pdf"), byte[].class);
        assertEquals(MediaType.APPLICATION_PDF, pdf.getHeaders().getContentType());
        assertArrayEquals(PDF_BYTES, Arrays.copyOf(pdf.getBody(), PDF_BYTES.length));
    }

    @Test
    void srIsTheReportAsHtml() {
        String sr = get(http, session, image(SR_SERIES, SR, "sr"), String.class).getBody();
        assertTrue(sr.startsWith("<pre>\n<b>Radiology Report</b>"), sr);
        assertTrue(sr.contains("Patient's Name: Doe Jane\nPatient ID: PAT-4\n"), sr);
        assertTrue(sr.contains(" 1. Finding: No acute abnormality\n"), sr);
    }

    @Test
    void ecgHasTheLeadsAndSamples() throws IOException {
        JsonNode ecg = json(get(http, session, image(ECG_SERIES, ECG, "ecg") + "&filtered=false", String.class));
        assertEquals(2, ecg.get("meta").get("channelCount").asInt());
        assertEquals(ECG_SAMPLES, ecg.get("meta").get("sampleCount").asInt());
        assertEquals("Doe Jane", ecg.get("meta").get("patientName").asText());
        JsonNode lead = ecg.get("data").get(1);
        assertEquals("5.6.3-9-2", lead.get("id").asText());
        assertEquals("II", lead.get("attributes").get("label").asText());
        JsonNode samples = lead.get("attributes").get("samples");
        assertEquals(ECG_SAMPLES, samples.size());
        // microvolts, at sensitivity 1, in millivolts
        assertEquals(ecgSample(1, 7) / 1000.0, samples.get(7).asDouble(), 1e-6);
    }

    @Test
    void videoStreamsTheRequestedRange() {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, session);
        headers.add(HttpHeaders.RANGE, "bytes=4-11");
        ResponseEntity<byte[]> video = http.exchange(image(VIDEO_SERIES, VIDEO, "video"), HttpMethod.GET,
                new HttpEntity<>(headers), byte[].class);
        assertEquals(HttpStatus.PARTIAL_CONTENT, video.getStatusCode());
        assertTrue(video.getHeaders().getFirst(HttpHeaders.CONTENT_RANGE).startsWith("bytes 4-11/"));
        assertEquals("ftypisom", new String(video.getBody(), StandardCharsets.US_ASCII));
    }

    @Test
    void prepareCachesTheImage() {
        assertEquals(HttpStatus.NO_CONTENT, get(http, session, image(MR_SERIES, MR_2, "prepare"), String.class).getStatusCode());
    }

    @Test
    void prepareMpeg4ConvertsTheVideoWithFfmpeg() throws Exception {
        String status = image(VIDEO_SERIES, VIDEO, "prepareMpeg4");
        assertEquals("{\"status\":\"BUSY\"}", get(http, session, status, String.class).getBody());
        long end = System.currentTimeMillis() + 60_000;
        String answer;
        do {
            Thread.sleep(200);
            answer = get(http, session, status, String.class).getBody();
        } while (answer.contains("BUSY") && System.currentTimeMillis() < end);
        assertEquals("{\"status\":\"OK\"}", answer);
        byte[] converted = get(http, session, image(VIDEO_SERIES, VIDEO, "video"), byte[].class).getBody();
        assertEquals("ftyp", new String(converted, 4, 4, StandardCharsets.US_ASCII));
        assertTrue(!Arrays.equals(video, converted), "the stream stored in the DICOM file was served unconverted");
    }

    @Test
    void anImageThatIsNotThereIsUnprocessable() throws IOException {
        ResponseEntity<String> missing = get(http, session, image(MR_SERIES, MR_SERIES + ".99", "metadata"), String.class);
        assertEquals(HttpStatus.UNPROCESSABLE_ENTITY, missing.getStatusCode());
        assertTrue(JSON.readTree(missing.getBody()).get("message").asText().contains("instanceUid='" + MR_SERIES + ".99'"));
    }

    public static JsonNode json(ResponseEntity<String> response) throws IOException {
        assertEquals(HttpStatus.OK, response.getStatusCode(), response.getBody());
        return JSON.readTree(response.getBody());
    }

    static BufferedImage decode(ResponseEntity<byte[]> response) throws IOException {
        assertEquals(HttpStatus.OK, response.getStatusCode());
        assertEquals(MediaType.IMAGE_JPEG, response.getHeaders().getContentType());
        return ImageIO.read(new ByteArrayInputStream(response.getBody()));
    }
}
