package com.garberex.dicom;

/**
 * Stand-in for the garberex DICOM toolkit's SOP class constants (that toolkit is served
 * nowhere): the services and storage classes the project's network code names or accepts.
 */
public final class SOPClass {

    public static final int Verification = 4097;
    public static final int PatientRootQueryRetrieveInformationModelFINDUID = 4098;
    public static final int PatientRootQueryRetrieveInformationModelMOVEUID = 4099;
    public static final int StudyRootQueryRetrieveInformationModelFINDUID = 4100;
    public static final int StudyRootQueryRetrieveInformationModelMOVEUID = 4101;

    static final Object[][] ALL = {
            {Verification, "1.2.840.10008.1.1", "Verification SOP Class"},
            {PatientRootQueryRetrieveInformationModelFINDUID, "1.2.840.10008.5.1.4.1.2.1.1", "Patient Root Query/Retrieve Information Model - FIND"},
            {PatientRootQueryRetrieveInformationModelMOVEUID, "1.2.840.10008.5.1.4.1.2.1.2", "Patient Root Query/Retrieve Information Model - MOVE"},
            {StudyRootQueryRetrieveInformationModelFINDUID, "1.2.840.10008.5.1.4.1.2.2.1", "Study Root Query/Retrieve Information Model - FIND"},
            {StudyRootQueryRetrieveInformationModelMOVEUID, "1.2.840.10008.5.1.4.1.2.2.2", "Study Root Query/Retrieve Information Model - MOVE"},
            {4128, "1.2.840.10008.5.1.4.1.1.1", "Computed Radiography Image Storage"},
            {4129, "1.2.840.10008.5.1.4.1.1.1.1", "Digital X-Ray Image Storage - For Presentation"},
            {4130, "1.2.840.10008.5.1.4.1.1.1.1.1", "Digital X-Ray Image Storage - For Processing"},
            {4131, "1.2.840.10008.5.1.4.1.1.1.2", "Digital Mammography X-Ray Image Storage - For Presentation"},
            {4132, "1.2.840.10008.5.1.4.1.1.1.2.1", "Digital Mammography X-Ray Image Storage - For Processing"},
            {4133, "1.2.840.10008.5.1.4.1.1.2", "CT Image Storage"},
            {4134, "1.2.840.10008.5.1.4.1.1.2.1", "Enhanced CT Image Storage"},
            {4135, "1.2.840.10008.5.1.4.1.1.3.1", "Ultrasound Multi-frame Image Storage"},
            {4136, "1.2.840.10008.5.1.4.1.1.4", "MR Image Storage"},
            {4137, "1.2.840.10008.5.1.4.1.1.4.1", "Enhanced MR Image Storage"},
            {4138, "1.2.840.10008.5.1.4.1.1.6.1", "Ultrasound Image Storage"},
            {4139, "1.2.840.10008.5.1.4.1.1.7", "Secondary Capture Image Storage"},
            {4140, "1.2.840.10008.5.1.4.1.1.7.1", "Multi-frame Single Bit Secondary Capture Image Storage"},
            {4141, "1.2.840.10008.5.1.4.1.1.7.2", "Multi-frame Grayscale Byte Secondary Capture Image Storage"},
            {4142, "1.2.840.10008.5.1.4.1.1.7.3", "Multi-frame Grayscale Word Secondary Capture Image Storage"},
            {4143, "1.2.840.10008.5.1.4.1.1.7.4", "Multi-frame True Color Secondary Capture Image Storage"},
            {4144, "1.2.840.10008.5.1.4.1.1.9.1.1", "12-lead ECG Waveform Storage"},
            {4145, "1.2.840.10008.5.1.4.1.1.9.1.2", "General ECG Waveform Storage"},
            {4146, "1.2.840.10008.5.1.4.1.1.9.1.3", "Ambulatory ECG Waveform Storage"},
            {4147, "1.2.840.10008.5.1.4.1.1.9.2.1", "Hemodynamic Waveform Storage"},
            {4148, "1.2.840.10008.5.1.4.1.1.9.3.1", "Cardiac Electrophysiology Waveform Storage"},
            {4149, "1.2.840.10008.5.1.4.1.1.11.1", "Grayscale Softcopy Presentation State Storage"},
            {4150, "1.2.840.10008.5.1.4.1.1.12.1", "X-Ray Angiographic Image Storage"},
            {4151, "1.2.840.10008.5.1.4.1.1.12.2", "X-Ray Radiofluoroscopic Image Storage"},
            {4152, "1.2.840.10008.5.1.4.1.1.13.1.3", "Breast Tomosynthesis Image Storage"},
            {4153, "1.2.840.10008.5.1.4.1.1.20", "Nuclear Medicine Image Storage"},
            {4154, "1.2.840.10008.5.1.4.1.1.66", "Raw Data Storage"},
            {4155, "1.2.840.10008.5.1.4.1.1.66.4", "Segmentation Storage"},
            {4156, "1.2.840.10008.5.1.4.1.1.77.1.1", "VL Endoscopic Image Storage"},
            {4157, "1.2.840.10008.5.1.4.1.1.77.1.1.1", "Video Endoscopic Image Storage"},
            {4158, "1.2.840.10008.5.1.4.1.1.77.1.2", "VL Microscopic Image Storage"},
            {4159, "1.2.840.10008.5.1.4.1.1.77.1.4", "VL Photographic Image Storage"},
            {4160, "1.2.840.10008.5.1.4.1.1.77.1.4.1", "Video Photographic Image Storage"},
            {4161, "1.2.840.10008.5.1.4.1.1.88.11", "Basic Text SR Storage"},
            {4162, "1.2.840.10008.5.1.4.1.1.88.22", "Enhanced SR Storage"},
            {4163, "1.2.840.10008.5.1.4.1.1.88.33", "Comprehensive SR Storage"},
            {4164, "1.2.840.10008.5.1.4.1.1.88.59", "Key Object Selection Document Storage"},
            {4165, "1.2.840.10008.5.1.4.1.1.88.67", "X-Ray Radiation Dose SR Storage"},
            {4166, "1.2.840.10008.5.1.4.1.1.104.1", "Encapsulated PDF Storage"},
            {4167, "1.2.840.10008.5.1.4.1.1.104.2", "Encapsulated CDA Storage"},
            {4168, "1.2.840.10008.5.1.4.1.1.128", "Positron Emission Tomography Image Storage"},
            {4169, "1.2.840.10008.5.1.4.1.1.481.1", "RT Image Storage"},
            {4170, "1.2.840.10008.5.1.4.1.1.481.2", "RT Dose Storage"},
            {4171, "1.2.840.10008.5.1.4.1.1.481.3", "RT Structure Set Storage"},
            {4172, "1.2.840.10008.5.1.4.1.1.481.5", "RT Plan Storage"},
    };

    private SOPClass() {
    }
}
