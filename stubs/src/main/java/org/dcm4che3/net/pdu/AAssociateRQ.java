package org.dcm4che3.net.pdu;

/**
 * Stand-in for the dcm4che3 toolkit's association request settings (not served by the registries
 * here): the called AE title.
 */
public class AAssociateRQ {
    private String calledAET;

    public String getCalledAET() {
        return calledAET;
    }

    public void setCalledAET(String calledAET) {
        this.calledAET = calledAET;
    }
}
