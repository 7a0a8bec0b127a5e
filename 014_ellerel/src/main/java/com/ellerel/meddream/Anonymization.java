/*
 * Replacement values for patient name and ID; the private constructor blocks instantiation.
 */
package com.ellerel.meddream;

public class Anonymization {

    private Anonymization() {
    }

    public static final String ANONYMIZE_PATIENT_NAME = "Anonymized";

    public static final String ANONYMIZE_PATIENT_ID = "0";
}
