/*
 * Signals that a SOP instance UID was found in no PACS; the UID goes into a NoSuchElementException
 * handed to the parent constructor.
 */
package com.ellerel.meddream.api.exception;

import com.ellerel.meddream.MedDreamException;

import java.util.NoSuchElementException;

public class NoSuchInstanceException extends MedDreamException {

    public NoSuchInstanceException(String sopInstanceUID) {
        super(new NoSuchElementException(
                "Could not find instance with UID " + sopInstanceUID + " in any PACS"));
    }
}
