/*
 * Enables a Spring bean only when features.presentationState in system.json is true.
 */
package com.ellerel.meddream.md.auth.condition;

public class PRControllerCondition extends BaseControllerCondition {

    public PRControllerCondition() {
        super("presentationState");
    }

}
