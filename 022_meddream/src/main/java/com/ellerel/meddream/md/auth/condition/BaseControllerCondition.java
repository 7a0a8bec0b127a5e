/*
 * Decides whether an annotated Spring component is registered by reading one boolean flag, named
 * by the subclass, from the features object of a JSON system settings file. The file is found
 * through two environment properties and parsed into a raw Map. When the file does not exist, a
 * default SystemFileSettingsResource is serialized and read back, so the same Map lookups still
 * work. Subclasses either pass a feature name or override getMatchOutcome and reuse
 * getSystemFileSettingsResource for other keys. Any exception during loading or lookup gives a
 * non-matching outcome that carries the exception message.
 */
package com.ellerel.meddream.md.auth.condition;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.resource.SystemFileSettingsResource;
import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionOutcome;
import org.springframework.boot.autoconfigure.condition.SpringBootCondition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public abstract class BaseControllerCondition extends SpringBootCondition {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseControllerCondition.class);

    /**
     * Key looked up inside the features object; subclasses that override getMatchOutcome pass null
     * here.
     */
    private final String feature;

    public BaseControllerCondition(String feature) {
        this.feature = feature;
    }

    @Override
    public ConditionOutcome getMatchOutcome(ConditionContext context, AnnotatedTypeMetadata metadata) {

        ConditionOutcome ret;

        try {
            Map systemFileSettingsResource = getSystemFileSettingsResource(context);

            Map features = (Map) systemFileSettingsResource.get("features");

            if (features == null || !features.containsKey(feature)) {
                LOGGER.debug("Field 'features.{}' is missing in system.json", feature);

                ret = new ConditionOutcome(
                    false,
                    "Field 'features." + feature + "' is missing in system.json");
            }
            else {
                LOGGER.debug("features.{}={} from system.json", feature, features.get(feature));

                // A value that is not a Boolean, such as a string, fails the cast, and a JSON null
                // fails when it is unboxed to the boolean match flag; both reach the catch as a
                // non-match.
                ret = new ConditionOutcome(
                        (Boolean) features.get(feature),
                        "features." + feature + "=" + features.get(feature) + " from system.json");
            }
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

    protected Map getSystemFileSettingsResource(ConditionContext context) throws URISyntaxException, IOException {

        ObjectMapper objectMapper = new ObjectMapper();

        String fileLocation = context.getEnvironment().getProperty("com.ellerel.settings.fileLocation");
        String systemFileName = context.getEnvironment().getProperty("com.ellerel.settings.systemFileName");

        File file = PathUtils.getPath(fileLocation).resolve(systemFileName).toFile();

        if (file.exists()) {
            LOGGER.debug("{}, {}", BaseControllerCondition.class.getName(), file.getAbsolutePath());

            return objectMapper.readValue(file, Map.class);
        }
        else {
            LOGGER.debug("{}, file '{}' is missing, using default settings", BaseControllerCondition.class.getName(), file.getAbsolutePath());

            // Round-tripping the defaults through JSON gives the same nested Map and List shape as
            // a parsed file, so callers never branch on the source.
            String json = objectMapper.writeValueAsString(new SystemFileSettingsResource());

            return objectMapper.readValue(json, Map.class);
        }
    }

}
