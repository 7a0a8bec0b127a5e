package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

/**
 * Stand-in for the garberex DICOM toolkit's association policy (that toolkit is served
 * nowhere): answers an association request with a Reject for an unknown called or calling AE
 * title, else with an Acknowledge that accepts each presentation context whose abstract syntax
 * is supported with the first proposed transfer syntax that is.
 */
public final class ResponsePolicy {

    private ResponsePolicy() {
    }

    /**
     * @param callingTitles    AE titles allowed to call; null or empty lets any call
     * @param checkCalledTitle reject a request whose called AE title isn't localTitle
     */
    public static Response prepareResponse(Request request, String localTitle, String[] callingTitles,
                                           int[] sopClasses, int[] transferSyntaxes, boolean checkCalledTitle) {
        if (checkCalledTitle && localTitle != null && !localTitle.trim().equals(request.getCalledTitle().trim())) {
            return new Reject(Reject.PERMANENT, Reject.SERVICE_USER, Reject.CALLED_AE_NOT_RECOGNIZED);
        }
        if (callingTitles != null && callingTitles.length > 0 && !contains(callingTitles, request.getCallingTitle())) {
            return new Reject(Reject.PERMANENT, Reject.SERVICE_USER, Reject.CALLING_AE_NOT_RECOGNIZED);
        }
        Acknowledge ac = new Acknowledge(request.getCallingTitle(), request.getCalledTitle());
        for (int i = 0; i < request.getPresentationContexts(); i++) {
            PresentationContext proposed = request.getPresentationContext(i);
            PresentationContext answer = new PresentationContext(proposed.getID(), null);
            UIDEntry as = proposed.getAbstractSyntax();
            if (as == null || !contains(sopClasses, as.getConstant())) {
                answer.setResult(PresentationContext.ABSTRACT_SYNTAX_NOT_SUPPORTED);
            } else {
                for (UIDEntry ts : proposed.getTransferSyntaxes()) {
                    if (contains(transferSyntaxes, ts.getConstant())) {
                        answer.addTransferSyntax(ts);
                        break;
                    }
                }
                if (answer.getTransferSyntaxes().isEmpty()) {
                    answer.setResult(PresentationContext.TRANSFER_SYNTAXES_NOT_SUPPORTED);
                }
            }
            if (answer.getTransferSyntaxes().isEmpty() && !proposed.getTransferSyntaxes().isEmpty()) {
                answer.addTransferSyntax(proposed.getTransferSyntaxes().get(0));
            }
            ac.addPresentationContext(answer);
        }
        return ac;
    }

    private static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (v != null && value != null && v.trim().equals(value.trim())) {
                return true;
            }
        }
        return false;
    }
}
