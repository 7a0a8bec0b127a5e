package com.ellerel.uid;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UIDGeneratorUtilTest
{
    @Test
    void uidsAreUnderTheRootAndNeverEqual()
    {
        String study = UIDGeneratorUtil.generateStudyUID(Product.DICOMLIBRARY, "7.4.1");
        String again = UIDGeneratorUtil.generateStudyUID(Product.DICOMLIBRARY, "7.4.1");
        String image = UIDGeneratorUtil.generateUID(Product.DICOMLIBRARY, "7.4.1", UIDLevel.IMAGE, 5);

        assertTrue(study.startsWith("1.3.6.1.4.1.44316.6.741.1."), study);
        assertTrue(image.matches("1\\.3\\.6\\.1\\.4\\.1\\.44316\\.6\\.741\\.3\\.\\d{14}\\.5\\.[1-9]\\d*"), image);
        assertEquals(64, study.length());
        assertEquals(64, image.length());
        assertNotEquals(study, again);
    }

    @Test
    void studyLevelTakesNoNumberAndVersionNeedsDigits()
    {
        assertThrows(UIDGenerator.UIDGeneratorException.class,
                () -> UIDGeneratorUtil.generateUID(Product.MEDDREAM_PACS, "1", UIDLevel.STUDY, 1));
        assertThrows(UIDGenerator.UIDGeneratorException.class,
                () -> UIDGeneratorUtil.generateStudyUID(Product.MEDDREAM_PACS, "beta"));
    }
}
