package com.garberex.dicom.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's A-ASSOCIATE-AC (that toolkit is served nowhere): the
 * AE titles echoed, the result of each presentation context and the acceptor's maximum PDU
 * length.
 */
public class Acknowledge extends Response {
    private final String callingTitle;
    private final String calledTitle;
    private final List<PresentationContext> presentationContexts = new ArrayList<>();
    private int maxPduSize = 16384;

    public Acknowledge(String callingTitle, String calledTitle) {
        this.callingTitle = callingTitle;
        this.calledTitle = calledTitle;
    }

    @Override
    public int getMessageType() {
        return A_ASSOCIATE_AC;
    }

    public String getCallingTitle() {
        return callingTitle;
    }

    public String getCalledTitle() {
        return calledTitle;
    }

    public void addPresentationContext(PresentationContext presentationContext) {
        presentationContexts.add(presentationContext);
    }

    public List<PresentationContext> getPresentationContexts() {
        return presentationContexts;
    }

    public PresentationContext findPresentationContext(int id) {
        for (PresentationContext pc : presentationContexts) {
            if (pc.getID() == id) {
                return pc;
            }
        }
        return null;
    }

    public int getMaxPduSize() {
        return maxPduSize;
    }

    public void setMaxPduSize(int maxPduSize) {
        this.maxPduSize = maxPduSize;
    }
}
