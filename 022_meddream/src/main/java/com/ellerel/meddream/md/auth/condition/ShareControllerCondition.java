/*
 * Matches only when the system settings contain a dicomLibraryConfiguration object whose
 * dicomLibrarySender entry is non-null. It reuses the base class file loading but not its features
 * lookup.
 */
package com.ellerel.meddream.md.auth.condition;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class ShareControllerCondition extends BaseControllerCondition {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShareControllerCondition.class);

    public ShareControllerCondition() {
        // The null feature name is never read because getMatchOutcome is overridden.
        super(null);
    }

    @Override
    public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {

        ConditionOutcome ret;

        try {
            Map systemFileSettingsResource = getSystemFileSettingsResource(context);

            Map dicomLibraryConfiguration = (Map) systemFileSettingsResource.get("dicomLibraryConfiguration");

            // A missing configuration object gives a plain non-match rather than an exception, and
            // only a value that is not a Map reaches the catch. Any non-null sender value, even an
            // empty object, counts as configured.
            boolean configured = dicomLibraryConfiguration != null && dicomLibraryConfiguration.get("dicomLibrarySender") != null;

            String message = "Send to dicom library is " + (configured ? "configured" : "not configured");

            LOGGER.debug(message);

            ret = new ConditionOutcome(
                configured,
                message
            );
        }
        catch (Exception e) {
            LOGGER.debug("{}, {}", getClass().getName(), e.getMessage());
            LOGGER.debug(e.getMessage(), e);

            ret = new ConditionOutcome(
                    false,
                    e.getMessage()
                );
        }

        return ret;
    }

}
