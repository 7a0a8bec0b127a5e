/*
 * Registers the HIS endpoint only when the active Spring profiles include either of the two auth
 * profiles checked below, without reading any settings file.
 */
package com.ellerel.meddream.md.auth.condition;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class HisControllerCondition extends SpringBootCondition {

    private static final Logger LOGGER = LoggerFactory.getLogger(HisControllerCondition.class);

    @Override
    public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {

        List<String> profiles = Arrays.asList(context.getEnvironment().getActiveProfiles());
        // Only active profiles count here, not default profiles, so a profile that is only set as
        // a default does not enable the endpoint.
        boolean usesHisEndpoint = profiles.contains("auth-his") || profiles.contains("auth-swisscom");

        if (usesHisEndpoint) {
            LOGGER.info("His endpoint activated");
        } else {
            LOGGER.info("His endpoint deactivated");
        }
        return new ConditionOutcome(usesHisEndpoint, "His endpoint condition");
    }
}
