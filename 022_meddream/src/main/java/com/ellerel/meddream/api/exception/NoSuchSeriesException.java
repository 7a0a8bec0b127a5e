/*
 * Signals a missing series, either across all PACS or within one study on a named PACS node; each
 * constructor builds a NoSuchElementException naming the UIDs and passes it to the parent.
 */
package com.ellerel.meddream.api.exception;

import com.ellerel.meddream.MedDreamException;

import java.util.NoSuchElementException;

public class NoSuchSeriesException extends MedDreamException {

    public NoSuchSeriesException(String seriesUID) {
        super(new NoSuchElementException(
                "Could not find series with UID " + seriesUID + " in any PACS"));
    }

    public NoSuchSeriesException(String studyUID, String seriesUID, String nodeAlias) {
        super(new NoSuchElementException(
                "Could not find series with UID " + seriesUID + " in study with UID " + studyUID + " in PACS " + nodeAlias));
    }
}
