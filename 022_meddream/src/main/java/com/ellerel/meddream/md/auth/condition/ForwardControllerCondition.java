/*
 * Matches only when the forwardPacs list in the system settings has at least one entry, ignoring
 * the features map used by the base class.
 */
package com.ellerel.meddream.md.auth.condition;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class ForwardControllerCondition extends BaseControllerCondition {

    private static final Logger LOGGER = LoggerFactory.getLogger(ForwardControllerCondition.class);

    public ForwardControllerCondition() {
        // No feature name is needed because getMatchOutcome is overridden.
        super(null);
    }

    @Override
    public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {

        ConditionOutcome ret;

        try {
            Map systemFileSettingsResource = getSystemFileSettingsResource(context);

            List forwardPacs = (List) systemFileSettingsResource.get("forwardPacs");

            // A missing forwardPacs key leaves forwardPacs null, so size() throws
            // NullPointerException and the catch returns a non-match; a value that is not a List
            // fails the cast the same way.
            LOGGER.debug("forwardPacs size is {} from system.json", forwardPacs.size());

            ret = new ConditionOutcome(
                    !forwardPacs.isEmpty(),
                    "forwardPacs size is " + forwardPacs.size());
        }
        catch (Exception e) {
            LOGGER.debug("{}, {}", getClass().getName(), e.getMessage(), e);

            ret = new ConditionOutcome(
                    false,
                    e.getMessage()
            );
        }

        return ret;
    }

}
