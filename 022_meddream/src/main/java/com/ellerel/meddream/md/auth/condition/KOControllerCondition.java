/*
 * Enables a Spring bean only when features.keyObjects in system.json is true.
 */
package com.ellerel.meddream.md.auth.condition;

public class KOControllerCondition extends BaseControllerCondition {

    public KOControllerCondition() {
        super("keyObjects");
    }

}
