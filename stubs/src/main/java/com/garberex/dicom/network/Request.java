package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's A-ASSOCIATE-RQ (that toolkit is served nowhere): the
 * called and calling AE titles, the proposed presentation contexts and the requestor's maximum
 * PDU length.
 */
public class Request extends ULServiceMessage {
    private final String callingTitle;
    private final String calledTitle;
    private final List<PresentationContext> presentationContexts = new ArrayList<>();
    private int maxPduSize = 16384;

    public Request(String callingTitle, String calledTitle) {
        this.callingTitle = callingTitle;
        this.calledTitle = calledTitle;
    }

    @Override
    public int getMessageType() {
        return A_ASSOCIATE_RQ;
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

    /** The number of proposed presentation contexts. */
    public int getPresentationContexts() {
        return presentationContexts.size();
    }

    public PresentationContext getPresentationContext(int i) {
        return presentationContexts.get(i);
    }

    public UIDEntry getAbstractSyntax(int i) {
        return presentationContexts.get(i).getAbstractSyntax();
    }

    /** The number of transfer syntaxes proposed in context i. */
    public int getTransferSyntaxes(int i) {
        return presentationContexts.get(i).getTransferSyntaxes().size();
    }

    public UIDEntry getTransferSyntax(int i, int j) {
        return presentationContexts.get(i).getTransferSyntaxes().get(j);
    }

    public int getMaxPduSize() {
        return maxPduSize;
    }

    public void setMaxPduSize(int maxPduSize) {
        this.maxPduSize = maxPduSize;
    }
}
