package com.ellerel.medcad.definitions;

import com.ellerel.medcad.DicomAttributeResource;

/**
 * Implementation class for DicomAttributeResource interface
 */

public class DicomAttributeResourceImp implements DicomAttributeResource {
    /**
     * Represents the tag of a DICOM element
     */
    private final int tag;
    /**
     * Represents the value representation of the DICOM element in String format
     */
    private final String vr;
    /**
     * Represents the name of a DICOM element
     */
    private final String name;
    /**
     * Represents the value of a DICOM element
     */
    private final Object value;

    /**
     * Creates an attribute without a name.
     * @param tag DICOM tag in integer format
     * @param vr VR in String format
     * @param value Value of the desired tag
     */
    public DicomAttributeResourceImp(int tag, String vr, Object value) {
        // Name stays null, so getName returns null for attributes built this way, including every
        // one made by DicomBuilder.
        this(tag,vr,null,value);
    }

    /**
     * @param tag DICOM tag in integer format
     * @param vr VR in String format
     * @param name DICOM tag name in String format
     * @param value Value of the desired tag
     */
    public DicomAttributeResourceImp(int tag, String vr, String name, Object value) {
        // The tag packs group and element in one int, group in the upper 16 bits, e.g. 0x00080018
        // is group 0x0008, element 0x0018.
        this.tag = tag;
        this.vr = vr;
        this.name = name;
        this.value = value;
    }

    /**
     * Get the tag (DICOM) in integer format
     * @return the tag in integer format
     */
    public int getTag() {
        // Not part of DicomAttributeResource; code holding the interface must cast to reach it.
        return tag;
    }

    /**
     * Get the VR of the DICOM tag
     * @return the VR of the DICOM tag
     */
    @Override
    public String getVr() {
        return vr;
    }

    /**
     * Get the name of the DICOM tag
     * @return the name of the DICOM tag
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Get the value of the DICOM tag
     * @return the value of the DICOM tag
     */
    @Override
    public Object getValue() {
        // Stored as given, with no conversion to match the VR.
        return value;
    }
}
