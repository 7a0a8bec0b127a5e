/*
 * Enables a Spring bean only when features.search in system.json is true.
 */
package com.ellerel.meddream.md.auth.condition;

public class SearchControllerCondition extends BaseControllerCondition {

    public SearchControllerCondition() {
        super("search");
    }

}
