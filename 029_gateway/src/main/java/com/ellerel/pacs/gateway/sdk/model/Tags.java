package com.ellerel.pacs.gateway.sdk.model;

/**
 * Keys of query filters, query fields and model attributes: the DICOM tag number,
 * (group << 16) | element. The last five are keys of this API only, outside the DICOM dictionary.
 */
public final class Tags
{
    public static final int TRANSFER_SYNTAX_UID = 0x00020010;
    public static final int SOURCE_AE_TITLE = 0x00020016;
    public static final int SOP_CLASS_UID = 0x00080016;
    public static final int SOP_INSTANCE_UID = 0x00080018;
    public static final int STUDY_DATE = 0x00080020;
    public static final int STUDY_TIME = 0x00080030;
    public static final int ACCESSION_NUMBER = 0x00080050;
    public static final int MODALITY = 0x00080060;
    public static final int MODALITIES_IN_STUDY = 0x00080061;
    public static final int REFERRING_PHYSICIAN_NAME = 0x00080090;
    public static final int STUDY_DESCRIPTION = 0x00081030;
    public static final int SERIES_DESCRIPTION = 0x0008103E;
    public static final int PATIENT_NAME = 0x00100010;
    public static final int PATIENT_ID = 0x00100020;
    public static final int STUDY_INSTANCE_UID = 0x0020000D;
    public static final int SERIES_INSTANCE_UID = 0x0020000E;
    public static final int STUDY_ID = 0x00200010;
    public static final int SERIES_NUMBER = 0x00200011;
    public static final int INSTANCE_NUMBER = 0x00200013;
    public static final int NUMBER_OF_FRAMES = 0x00280008;
    public static final int BITS_STORED = 0x00280101;

    /** Date and time the PACS received the study. */
    public static final int STUDY_RECEIVED_DATE = 0xFFFF0001;
    /** Filter flag: match PATIENT_ID exactly. */
    public static final int STRICT_PATIENT_ID = 0xFFFF0002;
    /** Filter flag: match ACCESSION_NUMBER exactly. */
    public static final int STRICT_ACCESSION_NUMBER = 0xFFFF0003;
    /** Filter: path of a study file or folder, for plugins that read files. */
    public static final int PATH_TO_STUDY = 0xFFFF0004;
    /** Session details a plugin hands back with a study, as JSON. */
    public static final int SESSION_INFO = 0xFFFF0005;

    private Tags()
    {
    }
}
