/*
 * Enables a Spring bean only when features.patientHistory in system.json is true.
 */
package com.ellerel.meddream.md.auth.condition;

public class PatientControllerCondition extends BaseControllerCondition {

    public PatientControllerCondition() {
        super("patientHistory");
    }

}
