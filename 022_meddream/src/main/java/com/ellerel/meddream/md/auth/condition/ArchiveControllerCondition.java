/*
 * Enables a Spring bean only when features.archive in system.json is true.
 */
package com.ellerel.meddream.md.auth.condition;

public class ArchiveControllerCondition extends BaseControllerCondition {

    public ArchiveControllerCondition() {
        super("archive");
    }

}
