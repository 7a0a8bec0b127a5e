/*
 * Reports a SOP class UID that is not acceptable, quoting it in single quotes within the formatted
 * message.
 */
package com.ellerel.meddream.api.exception;

import com.ellerel.meddream.MedDreamException;

public class NotAcceptableSopClassException extends MedDreamException {

    public NotAcceptableSopClassException(String sopClassUID) {
        super(String.format("Not acceptable SOP class '%s'", sopClassUID));
    }
}
