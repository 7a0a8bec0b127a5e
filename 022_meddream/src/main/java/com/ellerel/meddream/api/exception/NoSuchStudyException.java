/*
 * Signals a missing study, either on one named PACS node or across all PACS; the two-argument
 * constructor takes the node alias first, then the study UID.
 */
package com.ellerel.meddream.api.exception;

import com.ellerel.meddream.MedDreamException;

import java.util.NoSuchElementException;

public class NoSuchStudyException extends MedDreamException {

    public NoSuchStudyException(String nodeAlias, String studyUID) {
        super(new NoSuchElementException(
                "Could not find study with UID " + studyUID + " in PACS " + nodeAlias));
    }

    public NoSuchStudyException(String studyUID) {
        super(new NoSuchElementException(
                "Could not find study with UID " + studyUID + " in any PACS"));
    }
}
