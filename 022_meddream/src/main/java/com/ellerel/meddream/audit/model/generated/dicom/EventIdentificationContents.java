package com.ellerel.meddream.audit.model.generated.dicom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * What happened, when, with which action and outcome.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventIdentificationContents", propOrder = {"eventID", "eventTypeCode", "purposeOfUse"})
public class EventIdentificationContents {

    @XmlElement(name = "EventID", required = true)
    protected EventID eventID;

    @XmlElement(name = "EventTypeCode")
    protected List<EventTypeCode> eventTypeCode;

    @XmlElement(name = "PurposeOfUse")
    protected List<PurposeOfUse> purposeOfUse;

    @XmlAttribute(name = "EventActionCode")
    protected String eventActionCode;

    @XmlAttribute(name = "EventDateTime", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar eventDateTime;

    @XmlAttribute(name = "EventOutcomeIndicator", required = true)
    protected String eventOutcomeIndicator;

    public EventID getEventID() {
        return eventID;
    }

    public void setEventID(EventID value) {
        this.eventID = value;
    }

    public List<EventTypeCode> getEventTypeCode() {
        if (eventTypeCode == null) {
            eventTypeCode = new ArrayList<>();
        }
        return this.eventTypeCode;
    }

    public List<PurposeOfUse> getPurposeOfUse() {
        if (purposeOfUse == null) {
            purposeOfUse = new ArrayList<>();
        }
        return this.purposeOfUse;
    }

    public String getEventActionCode() {
        return eventActionCode;
    }

    public void setEventActionCode(String value) {
        this.eventActionCode = value;
    }

    public XMLGregorianCalendar getEventDateTime() {
        return eventDateTime;
    }

    public void setEventDateTime(XMLGregorianCalendar value) {
        this.eventDateTime = value;
    }

    public String getEventOutcomeIndicator() {
        return eventOutcomeIndicator;
    }

    public void setEventOutcomeIndicator(String value) {
        this.eventOutcomeIndicator = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class PurposeOfUse extends CodedValueType {
    }
}
