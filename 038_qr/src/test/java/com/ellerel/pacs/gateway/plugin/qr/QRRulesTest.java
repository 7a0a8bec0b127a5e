package com.ellerel.pacs.gateway.plugin.qr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerel.pacs.gateway.sdk.model.Tags;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.dcm4che2.data.Tag;
import org.junit.jupiter.api.Test;

/**
 * The rules the search, image and configuration paths rest on.
 */
class QRRulesTest {

    private static Map<Integer, Object> params(Level level, Config config, Map<Integer, Object> filters) {
        StudiesSearchParametersBuilder builder = new StudiesSearchParametersBuilder(level, config);
        builder.setFilters(filters);
        return builder.setStrict().addModality().addDate().addPatientID().getParams();
    }

    @Test
    void searchFiltersFollowTheRequestAndTheConfig() {
        Config config = new Config("qr", "A", "B", "localhost", 104);
        Map<Integer, Object> loose = params(Level.STUDY, config,
                Map.of(Tags.PATIENT_ID, "12 34", Tags.MODALITY, "CT", Tags.STUDY_DATE, "20200101"));
        assertEquals("*12*34*", loose.get(Tag.PatientID));
        assertEquals("CT", loose.get(Tag.ModalitiesInStudy));
        assertEquals("20200101-", loose.get(Tag.StudyDate));
        // A strict flag in the request, unless the config decides.
        Map<Integer, Object> strict = Map.of(Tags.PATIENT_ID, "12 34", Tags.STRICT_PATIENT_ID, "false", Tags.MODALITY, "CT");
        assertEquals("12 34", params(Level.SERIES, config, strict).get(Tag.PatientID));
        assertEquals("CT", params(Level.SERIES, config, strict).get(Tag.Modality));
        config.setStrictSearchIsEnabled(false);
        assertEquals("*12*34*", params(Level.SERIES, config, strict).get(Tag.PatientID));

        config.setMultipleModalitySupport(false);
        assertThrows(QRPluginException.class, () -> params(Level.STUDY, config, Map.of(Tags.MODALITY, "CT\\MR")));
        StudiesSearchParametersBuilder unsupported = new StudiesSearchParametersBuilder(Level.STUDY, config);
        unsupported.setFilters(Map.of(Tags.PATH_TO_STUDY, "."));
        assertTrue(unsupported.hasNotImplemented());
    }

    @Test
    void datesBecomeRanges() {
        assertEquals("20200101-20201231", CommonUtil.getFormattedDate("20200101 - 20201231", "", ""));
        assertEquals("-20201231", CommonUtil.getFormattedDate("-20201231", "20000101", ""));
        assertEquals("20200101-", CommonUtil.getFormattedDate(" ", "20200101", ""));
        assertNull(CommonUtil.getFormattedDate("", "", ""));
    }

    @Test
    void cachedFilesStayInsideTheCacheFolder() {
        Path cache = Paths.get("/tmp/cache");
        assertEquals(cache.resolve("1/2/3.dcm"), CMove.getFilePath("qr", "1", "2", "3", "/tmp/cache"));
        assertEquals(cache.resolve("1/2/3.dcm"), CMove.getFilePath("qr", "1", "2", "3", "file:///tmp/cache"));
        assertThrows(QRPluginException.class, () -> CMove.getFilePath("qr", "..", "..", "etc", "/tmp/cache"));
    }

    @Test
    void configNamesTheFirstInvalidSetting() {
        QRPluginException e = assertThrows(QRPluginException.class,
                () -> new Config("qr", "", "B", "", 0).validate());
        assertEquals("Invalid parameter 'localAET'", e.getMessage());
        e = assertThrows(QRPluginException.class, () -> new Config("qr", "A", "B", "h", 65536).validate());
        assertEquals("Invalid parameter 'remotePort'", e.getMessage());
    }
}
