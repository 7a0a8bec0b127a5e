package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the garberex DICOM toolkit's presentation context (that toolkit is served
 * nowhere): its id, abstract syntax and proposed transfer syntaxes, or, in an acknowledge, its
 * result and accepted transfer syntax.
 */
public class PresentationContext {
    public static final int ACCEPTANCE = 0;
    public static final int USER_REJECTION = 1;
    public static final int NO_REASON = 2;
    public static final int ABSTRACT_SYNTAX_NOT_SUPPORTED = 3;
    public static final int TRANSFER_SYNTAXES_NOT_SUPPORTED = 4;

    private final int id;
    private final UIDEntry abstractSyntax;
    private final List<UIDEntry> transferSyntaxes = new ArrayList<>();
    private int result = ACCEPTANCE;

    public PresentationContext(int id, UIDEntry abstractSyntax) {
        this.id = id;
        this.abstractSyntax = abstractSyntax;
    }

    public int getID() {
        return id;
    }

    /** The abstract syntax; null in an acknowledge. */
    public UIDEntry getAbstractSyntax() {
        return abstractSyntax;
    }

    public List<UIDEntry> getTransferSyntaxes() {
        return transferSyntaxes;
    }

    public void addTransferSyntax(UIDEntry transferSyntax) {
        transferSyntaxes.add(transferSyntax);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /** The transfer syntax an acknowledge accepted, or null when the context was refused. */
    public UIDEntry getAcceptedTS() {
        return result == ACCEPTANCE && !transferSyntaxes.isEmpty() ? transferSyntaxes.get(0) : null;
    }
}
