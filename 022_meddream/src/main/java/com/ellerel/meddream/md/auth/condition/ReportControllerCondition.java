/*
 * Enables a Spring bean only when features.reports in system.json is true.
 */
package com.ellerel.meddream.md.auth.condition;

public class ReportControllerCondition extends BaseControllerCondition {

    public ReportControllerCondition() {
        super("reports");
    }

}
