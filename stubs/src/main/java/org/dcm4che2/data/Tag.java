package org.dcm4che2.data;

/**
 * Stand-in for the dcm4che2 toolkit's tag constants (not served by the registries here): the
 * attributes the project's code names, with their tag numbers from the DICOM standard.
 */
public final class Tag {

    private Tag() {
    }

    public static final int AccessionNumber = 0x00080050;
    public static final int ModalitiesInStudy = 0x00080061;
    public static final int Modality = 0x00080060;
    public static final int PatientID = 0x00100020;
    public static final int PatientName = 0x00100010;
    public static final int QueryRetrieveLevel = 0x00080052;
    public static final int SOPInstanceUID = 0x00080018;
    public static final int SeriesInstanceUID = 0x0020000E;
    public static final int SourceApplicationEntityTitle = 0x00020016;
    public static final int StudyDate = 0x00080020;
    public static final int StudyDescription = 0x00081030;
    public static final int StudyInstanceUID = 0x0020000D;
}
