package com.ellerel.meddream.audit.model.generated.dicom;

import javax.xml.bind.annotation.XmlType;

/**
 * RoleIDCode element of the audit message.
 */
@XmlType(name = "RoleIDCode")
public class RoleIDCode extends CodedValueType {
}
