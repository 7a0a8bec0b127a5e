/*
 * Base for audit message factories: it holds the shared audit configuration and a date conversion
 * helper, while subclasses build the actual messages. Subclasses read the configuration, for
 * example its enabled flag, before building anything, and use getDateTime to stamp event times in
 * XML date form.
 */
package com.ellerel.meddream.audit.impl;

import com.ellerel.meddream.audit.AuditMessageFactory;
import com.ellerel.meddream.configuration.audit.AuditConfiguration;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public abstract class BaseAuditMessageFactoryImpl implements AuditMessageFactory {

    /**
     * Custom string values used in audit records
     */
    protected static final String MED_DREAM = "MedDream";
    protected static final String USER_ID = "login@domain";
    protected static final String STUDY_INSTANCE_UID = "Study Instance UID";
    protected static final String RFC_3881 = "RFC-3881";

    /**
     * Standard string values used in audit records
     */
    protected static final String PATIENT_NUMBER = "Patient Number";
    protected static final String SOURCE_ROLE_ID = "Source Role ID";
    protected static final String DESTINATION_ROLE_ID = "Destination Role ID";

    /**
     * Audit configuration object.
     * Set inside constructor method.
     */
    protected final AuditConfiguration auditConfiguration;

    /**
     * Stores the configuration given by the caller, which subclasses read on every message
     * request; no null check is made here, so a null value fails later, when a subclass first
     * reads it.
     */
    public BaseAuditMessageFactoryImpl(AuditConfiguration auditConfiguration) {
        this.auditConfiguration = auditConfiguration;
    }

    /**
     * Converts a Date via a GregorianCalendar in the default time zone and locale. It asks
     * DatatypeFactory for a fresh instance on each call, which throws
     * DatatypeConfigurationException if no implementation can be loaded.
     */
    static XMLGregorianCalendar getDateTime(Date date) throws DatatypeConfigurationException {
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar);
    }

}
