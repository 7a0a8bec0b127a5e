/*
 * Enables a Spring bean only when features.export in system.json is true.
 */
package com.ellerel.meddream.md.auth.condition;

public class ExportControllerCondition extends BaseControllerCondition {

    public ExportControllerCondition() {
        super("export");
    }

}
