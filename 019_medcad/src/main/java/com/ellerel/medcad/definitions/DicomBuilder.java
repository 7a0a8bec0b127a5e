package com.ellerel.medcad.definitions;

import com.ellerel.medcad.DicomAttributeResource;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.ElementDictionary;

/**
 * Class that creates the DicomAttribute object
 */
public class DicomBuilder {
    /**
     * Map of DICOM elements for current instance
     */
    private Map<String, DicomAttributeResource> dicom = new HashMap<>();
    /**
     * Shared by all builders; a null private creator selects the standard element dictionary.
     */
    private static final ElementDictionary el = ElementDictionary.getElementDictionary(null);

    /**
     * @param tag integer value of DICOM tag. Check {@link org.dcm4che3.data.Tag} class for available DICOM tags
     * @param value Value of the desired tag
     * @return DicomBuilder object
     */
    public DicomBuilder addTagWithValue(int tag, Object value) {
        // Key is the tag as eight uppercase hex digits, e.g. 0x0020000D becomes "0020000D"; adding
        // the same tag again overwrites it.
        dicom.put(getTagAsString(tag), getDicomAttributeResource(tag, value));
        return this;
    }

    /**
     * @param tag String value of DICOM tag. Check {@link org.dcm4che3.data.Tag} class for available DICOM tags
     * @param value Value of the desired tag
     * @return DicomBuilder object
     */
    public DicomBuilder addTagWithValue(String tag, Object value) {
        // The string is used as the key unchanged, so "0020000d" and "0020000D" become separate
        // entries for one tag.
        dicom.put(tag, getDicomAttributeResource(getTagAsInteger(tag), value));
        return this;
    }

    /**
     * @return Built Map of DICOM elements for current instance
     */
    public Map<String, DicomAttributeResource> build() {
        // Returns the live map, so later addTagWithValue calls still change a result already
        // built.
        return dicom;
    }

    /**
     * Creates the object of DicomAttributeResource class
     * @param tag DICOM tag (integer format)
     * @param value Value of the desired tag
     * @return attribute resource with the VR looked up from the element dictionary
     */
    private DicomAttributeResource getDicomAttributeResource(int tag, Object value) {
        // The VR comes from the dictionary, never from the caller.
        return new DicomAttributeResourceImp(tag, el.vrOf(tag).name(), value);
    }

    /**
     * @param tag DICOM tag (integer format)
     * @return DICOM tag value in string format
     */
    private String getTagAsString(int tag) {
        // Zero-padded so leading zeros survive, e.g. 0x00100010 becomes "00100010".
        return String.format("%08X", tag);
    }

    /**
     * @param tag DICOM tag (hexadecimal string format)
     * @return DICOM tag value in integer format
     */
    private int getTagAsInteger(String tag) {
        // Non-hex text, or a value above 7FFFFFFF such as "FFFFFFFF", throws
        // NumberFormatException.
        return Integer.parseInt(tag, 16);
    }
}
