package com.ellerel.license.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.license.DecodeConfig;
import com.ellerel.license.LicenseDecoderException;
import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.service.config.LicConfigData;
import com.ellerel.license.service.type.LicenseActivationData;
import com.ellerel.license.service.type.LicenseInfoData;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence service with no licence file and no key: it runs on its DEMO path, and the licence
 * server is a stand-in on loopback that refuses every request.
 */
class LicenseServiceTest {

    @TempDir
    Path dir;

    private HttpServer licenseServer;
    private final List<String> requests = new ArrayList<>();

    @BeforeEach
    void startRefusingLicenseServer() throws IOException {
        licenseServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        licenseServer.createContext("/", exchange -> {
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                requests.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(body)) {
                out.write("{\"message\":\"Refused by the licence server stand-in\"}".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(403, body.size());
            exchange.getResponseBody().write(body.toByteArray());
            exchange.close();
        });
        licenseServer.start();
    }

    @AfterEach
    void stopLicenseServer() {
        licenseServer.stop(0);
    }

    private LicConfigData config(DecodeConfig decodeConfig) {
        String url = "http://127.0.0.1:" + licenseServer.getAddress().getPort() + "/";
        return new LicConfigData() {
            public String getLicServerUrl() {
                return url;
            }

            public Path getLicFilePath() {
                return dir.resolve("license.xml");
            }

            public String getSoftware() {
                return "MedDream";
            }

            public String getVersion() {
                return "1.0";
            }

            public String getReleaseDate() {
                return "2024-01-01";
            }

            public boolean runInstanceLock() {
                return false;
            }

            public DecodeConfig getDecoderConfig() {
                return decodeConfig;
            }
        };
    }

    /** Key parts that form no key: they decode nothing. */
    private static DecodeConfig noKey() {
        return new DecodeConfig("0", "0", "0", "0", "0", "0");
    }

    @Test
    void runsAsDemoWithOneConnectionWhenThereIsNoLicence() throws IOException {
        try (LicenseService service = new LicenseService(config(noKey()))) {
            String written = Files.readString(dir.resolve("license.xml"));
            assertTrue(written.contains("<software>MedDream</software>"), written);

            service.connect("first");
            LicenseInfoData info = service.getInfo("first");
            assertTrue(info.isDemo());
            assertEquals(1, info.getMaxConnection());
            assertEquals("1", info.getMaxConnectionName());
            assertEquals(1, info.getConnected());
            assertEquals("Report", info.getModuleNames());
            assertEquals("", info.getSerial());

            LicenseException refused = assertThrows(LicenseException.class, () -> service.connect("second"));
            assertTrue(refused.getMessage().startsWith("License is DEMO and 1 user already connected"));
            service.disconnect("first");
            service.connect("second");
        }
    }

    @Test
    void refusesARegistrationWithoutAValidSerialAndStaysDemo() {
        try (LicenseService service = new LicenseService(config(noKey()))) {
            LicenseActivationData activation = new LicenseActivationData();
            activation.setSerial("NOT-A-SERIAL");
            activation.getEndUser().setName("Clinic");
            for (int i = 0; i < 2; i++) {
                LicenseException e = assertThrows(LicenseException.class, () -> service.activateLicense(activation));
                assertEquals("Invalid registration serial: NOT-A-SERIAL", e.getMessage());
            }
            assertTrue(service.isDemo());
            assertTrue(requests.isEmpty());
        }
    }

    @Test
    void reportsAnUndecodableLicenceToTheServerWhichRefuses() {
        LicenseHandler handler = new LicenseHandler(config(noKey()));
        handler.loadLicenseData();
        String licence = "<license><data>" + "ab".repeat(64) + "</data></license>";
        LicenseException e = assertThrows(LicenseException.class, () -> handler.setLicenseData(licence));
        assertEquals("Failed to parse license xml", e.getMessage());
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).contains("\"st\":2"), requests.get(0));
        assertTrue(handler.getData().isDemo());
    }

    @Test
    void doesNotStartWithoutADecoderConfig() {
        assertThrows(LicenseDecoderException.class, () -> new LicenseService(config(null)));
    }
}
