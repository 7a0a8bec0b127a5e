/*
 * Contract for objects that blank out their own patient-identifying values in place.
 */
package com.ellerel.meddream;

public interface Anonymizable {

    void anonymize();
}
