package com.ellerel.medcad.definitions.links;

/**
 * Current list of available search values to be passed as a parameter to link plugins.
 */
public enum SearchType {
    /**
     * Sent as name() text through SearchParam, so renaming a constant changes the value sent.
     */
    INSTANCE,
    SERIES,
    STUDY,
    STORAGE,
    ACCESSION_NO,
    PATIENT_ID,
    EXAM_DATE
}
