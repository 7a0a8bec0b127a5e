package org.dcm4che3.data;

/**
 * Stand-in for the dcm4che3 toolkit's tag constants (not served by the registries here): the
 * attributes the project's code names, with their tag numbers from the DICOM standard.
 */
public final class Tag {

    private Tag() {
    }

    public static final int ChannelBaseline = 0x003A0213;
    public static final int ChannelSensitivity = 0x003A0210;
    public static final int ChannelSensitivityCorrectionFactor = 0x003A0212;
    public static final int ChannelSensitivityUnitsSequence = 0x003A0211;
    public static final int ChannelSourceSequence = 0x003A0208;
    public static final int CodeMeaning = 0x00080104;
    public static final int CodeValue = 0x00080100;
    public static final int ContentCreatorName = 0x00700084;
    public static final int ContentDescription = 0x00700081;
    public static final int ContentLabel = 0x00700080;
    public static final int ContentSequence = 0x0040A730;
    public static final int CurrentRequestedProcedureEvidenceSequence = 0x0040A375;
    public static final int FilterHighFrequency = 0x003A0221;
    public static final int FilterLowFrequency = 0x003A0220;
    public static final int NotchFilterFrequency = 0x003A0222;
    public static final int NumberOfWaveformChannels = 0x003A0005;
    public static final int NumberOfWaveformSamples = 0x003A0010;
    public static final int PatientID = 0x00100020;
    public static final int PatientName = 0x00100010;
    public static final int PresentationCreationDate = 0x00700082;
    public static final int PresentationCreationTime = 0x00700083;
    public static final int ReferencedImageSequence = 0x00081140;
    public static final int ReferencedSOPInstanceUID = 0x00081155;
    public static final int ReferencedSOPSequence = 0x00081199;
    public static final int ReferencedSeriesSequence = 0x00081115;
    public static final int SOPInstanceUID = 0x00080018;
    public static final int SamplingFrequency = 0x003A001A;
    public static final int SeriesInstanceUID = 0x0020000E;
    public static final int SpecificCharacterSet = 0x00080005;
    public static final int StudyDate = 0x00080020;
    public static final int StudyID = 0x00200010;
    public static final int StudyInstanceUID = 0x0020000D;
    public static final int StudyTime = 0x00080030;
    public static final int TextValue = 0x0040A160;
    public static final int WaveformBitsAllocated = 0x54001004;
    public static final int WaveformChannelDefinitionSequence = 0x003A0200;
    public static final int WaveformData = 0x54001010;
    public static final int WaveformOriginality = 0x003A0004;
}
