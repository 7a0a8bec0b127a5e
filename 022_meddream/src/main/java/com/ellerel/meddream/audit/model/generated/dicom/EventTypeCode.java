package com.ellerel.meddream.audit.model.generated.dicom;

import javax.xml.bind.annotation.XmlType;

/**
 * EventTypeCode element of the audit message.
 */
@XmlType(name = "EventTypeCode")
public class EventTypeCode extends CodedValueType {
}
