package com.garberex.dicom.scu;

import com.garberex.dicom.network.Response;

/**
 * Stand-in for the garberex DICOM toolkit's association result (that toolkit is served
 * nowhere): whether the peer accepted the association and a presentation context, and its
 * answer.
 */
public class AssociationResult {
    private final boolean accepted;
    private final Response response;

    public AssociationResult(boolean accepted, Response response) {
        this.accepted = accepted;
        this.response = response;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public Response getResponse() {
        return response;
    }
}
