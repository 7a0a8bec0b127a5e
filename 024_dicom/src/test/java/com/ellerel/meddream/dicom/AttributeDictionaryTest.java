package com.ellerel.meddream.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The shipped dictionary loads and passes its schema, and values are written by the VR and
 * multiplicity it gives.
 */
class AttributeDictionaryTest {

    @Test
    void namesAndValueRepresentationsComeFromTheShippedDictionary() {
        assertEquals("PatientName", AttributeDictionary.getName(0x00100010));
        assertEquals(org.dcm4che3.data.VR.PN, AttributeDictionary.getVR(0x00100010));
        assertEquals(org.dcm4che3.data.VR.US, AttributeDictionary.getVR(0x00280010));
        assertTrue(AttributeDictionary.isMultiple(0x00080008));
        assertFalse(AttributeDictionary.isMultiple(0x0020000D));
    }

    @Test
    void textIsQuotedIntegersAreBareAndMultipleValuesAreListed() {
        assertEquals("'Doe^John'", AttributeDictionary.convertToString(0x00100010, "Doe^John"));
        assertEquals("512", AttributeDictionary.convertToString(0x00280010, 512));
        assertEquals("[ORIGINAL, PRIMARY]", AttributeDictionary.convertToString(0x00080008, new Object[]{"ORIGINAL", "PRIMARY"}));
        assertEquals(null, AttributeDictionary.convertToString(0x00100010, null));
    }

    @Test
    void anUnknownTagIsASingleValuedPrivateText() {
        assertEquals("[private]", AttributeDictionary.getName(0x00091001));
        assertEquals(org.dcm4che3.data.VR.LO, AttributeDictionary.getVR(0x00091001));
        assertEquals("'x'", AttributeDictionary.convertToString(0x00091001, "x"));
    }
}
