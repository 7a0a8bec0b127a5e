package com.ellerel.meddream.audit.model.generated.dicom;

import javax.xml.bind.annotation.XmlType;

/**
 * EventID element of the audit message.
 */
@XmlType(name = "EventID")
public class EventID extends CodedValueType {
}
