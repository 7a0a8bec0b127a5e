package com.ellerel.meddream.audit.model.generated.dicom;

import javax.xml.bind.annotation.XmlType;

/**
 * AuditSourceTypeCode element of the audit message.
 */
@XmlType(name = "AuditSourceTypeCode")
public class AuditSourceTypeCode extends CodedValueType {
}
