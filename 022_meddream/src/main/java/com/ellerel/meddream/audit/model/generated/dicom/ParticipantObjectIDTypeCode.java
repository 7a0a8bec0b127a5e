package com.ellerel.meddream.audit.model.generated.dicom;

import javax.xml.bind.annotation.XmlType;

/**
 * ParticipantObjectIDTypeCode element of the audit message.
 */
@XmlType(name = "ParticipantObjectIDTypeCode")
public class ParticipantObjectIDTypeCode extends CodedValueType {
}
