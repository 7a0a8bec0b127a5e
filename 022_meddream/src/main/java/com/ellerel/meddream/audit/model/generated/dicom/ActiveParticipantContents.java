package com.ellerel.meddream.audit.model.generated.dicom;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A user or process taking part in the event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActiveParticipantContents", propOrder = {"roleIDCode"})
public class ActiveParticipantContents {

    @XmlElement(name = "RoleIDCode")
    protected List<RoleIDCode> roleIDCode;

    @XmlAttribute(name = "UserID", required = true)
    protected String userID;

    @XmlAttribute(name = "AlternativeUserID")
    protected String alternativeUserID;

    @XmlAttribute(name = "UserName")
    protected String userName;

    @XmlAttribute(name = "UserIsRequestor", required = true)
    protected boolean userIsRequestor;

    @XmlAttribute(name = "NetworkAccessPointID")
    protected String networkAccessPointID;

    @XmlAttribute(name = "NetworkAccessPointTypeCode")
    protected String networkAccessPointTypeCode;

    public List<RoleIDCode> getRoleIDCode() {
        if (roleIDCode == null) {
            roleIDCode = new ArrayList<>();
        }
        return this.roleIDCode;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String value) {
        this.userID = value;
    }

    public String getAlternativeUserID() {
        return alternativeUserID;
    }

    public void setAlternativeUserID(String value) {
        this.alternativeUserID = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public boolean isUserIsRequestor() {
        return userIsRequestor;
    }

    public void setUserIsRequestor(boolean value) {
        this.userIsRequestor = value;
    }

    public String getNetworkAccessPointID() {
        return networkAccessPointID;
    }

    public void setNetworkAccessPointID(String value) {
        this.networkAccessPointID = value;
    }

    public String getNetworkAccessPointTypeCode() {
        return networkAccessPointTypeCode;
    }

    public void setNetworkAccessPointTypeCode(String value) {
        this.networkAccessPointTypeCode = value;
    }
}
