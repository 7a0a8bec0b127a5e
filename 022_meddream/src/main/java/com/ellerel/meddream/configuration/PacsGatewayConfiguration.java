/*
 * Creates the application's PacsGateway from PacsGatewayProperties. An OSGi gateway is built over
 * the configured plugin directory; when at least one PACS entry is listed, it is started and given
 * API instances for each entry. For every entry, the storage, search and image APIs are registered
 * under the entry's id as its tri-state flags decide. Each instance is created reflectively from
 * the plugin class that matches the entry's type, then filled from environment properties under
 * that entry's indexed prefix. A failure while registering stops the gateway and aborts the bean,
 * and an entry that registers none of the three APIs fails startup.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.util.pacs.PacsConfigurationException;
import com.ellerel.pacs.gateway.PacsGateway;
import com.ellerel.pacs.gateway.osgi.OsgiPacsGateway;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.StorageAPI;

import java.util.List;
import java.util.stream.Stream;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@EnableConfigurationProperties(PacsGatewayProperties.class)
public class PacsGatewayConfiguration {

    private final PacsGatewayProperties pacsProperties;

    private final Environment environment;

    public PacsGatewayConfiguration(final PacsGatewayProperties pacsProperties, final Environment environment) {
        this.pacsProperties = pacsProperties;
        this.environment = environment;
    }

    /**
     * When no configurations are listed, the gateway is returned without init and without any
     * registered API. The context's shutdown, or a failed start, destroys it: the OSGi framework stops.
     */
    @Bean(destroyMethod = "destroy")
    public PacsGateway pacsGateway() throws InstantiationException {
        final OsgiPacsGateway pacsGateway = getPacsGateway();
        try {
            return registerApis(pacsGateway);
        } catch (RuntimeException | InstantiationException e) {
            // A bean that fails is never destroyed, so the OSGi framework the gateway started is stopped here.
            pacsGateway.destroy();
            throw e;
        }
    }

    /**
     * Entries are handled in list order, and init runs once, before the first lookup. If a later
     * entry fails, the APIs already registered for earlier entries stay on the gateway until
     * pacsGateway destroys it.
     */
    private PacsGateway registerApis(final OsgiPacsGateway pacsGateway) throws InstantiationException {
        final List<PacsGatewayProperties.PacsProperties> pacsList = pacsProperties.getConfigurations();

        if (!pacsList.isEmpty()) {
            pacsGateway.init();

            for (int i = 0; i < pacsList.size(); i++) {
                final PacsGatewayProperties.PacsProperties pacs = pacsList.get(i);
                // The prefix follows the list index. For example, entry 2 injects each API field
                // from "com.ellerel.meddream.pacs.configurations[2].<fieldName>".
                final String propertyPrefix = "com.ellerel.meddream.pacs.configurations["
                        + i + "].";

                int numOfRegisteredAPIs = 0;
                // Because && binds tighter than ||, the rule is: an unset flag (null) registers
                // the API only when the plugin type provides the class, true always registers it,
                // and false skips it. For example, storageApiEnabled true with no StorageAPI class
                // for the type reaches buildApiInstance with null and fails there.
                if (pacs.getStorageApiEnabled() == null && pacsGateway.getApiClass(pacs.getType(), StorageAPI.class) != null ||
                        pacs.getStorageApiEnabled() != null && pacs.getStorageApiEnabled()) {
                    pacsGateway.registerNewStorageAPI(pacs.getId(), buildApiInstance(pacsGateway.getApiClass(pacs.getType(), StorageAPI.class), "StorageAPI", propertyPrefix));
                    numOfRegisteredAPIs++;
                }
                // Same tri-state rule, applied to SearchAPI.
                if (pacs.getSearchApiEnabled() == null && pacsGateway.getApiClass(pacs.getType(), SearchAPI.class) != null ||
                        pacs.getSearchApiEnabled() != null && pacs.getSearchApiEnabled()) {
                    pacsGateway.registerNewSearchAPI(pacs.getId(), buildApiInstance(pacsGateway.getApiClass(pacs.getType(), SearchAPI.class), "SearchAPI", propertyPrefix));
                    numOfRegisteredAPIs++;
                }
                // Same tri-state rule, applied to ImageAPI.
                if (pacs.getImageApiEnabled() == null && pacsGateway.getApiClass(pacs.getType(), ImageAPI.class) != null ||
                        pacs.getImageApiEnabled() != null && pacs.getImageApiEnabled()) {
                    pacsGateway.registerNewImageAPI(pacs.getId(), buildApiInstance(pacsGateway.getApiClass(pacs.getType(), ImageAPI.class), "ImageAPI", propertyPrefix));
                    numOfRegisteredAPIs++;
                }
                // Reached when all three flags are false, or when they are unset and the type
                // provides none of the classes; one such entry fails the whole bean.
                if (numOfRegisteredAPIs == 0) {
                    throw new PacsConfigurationException("No plugin found for " + propertyPrefix + " " +
                            "Either the plugin is missing or its .type is different than configured.");
                }
            }
        }
        return pacsGateway;
    }

    /**
     * Creates a new gateway on each call. pacsGateway calls it once per bean creation and passes
     * pluginDir as bound, which is null when not configured.
     */
    OsgiPacsGateway getPacsGateway() {
        return new OsgiPacsGateway(pacsProperties.getPluginDir());
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor. An InstantiationException,
     * such as for an abstract class, goes to the caller, and pacsGateway then stops the gateway.
     */
    private <T> T buildApiInstance(Class<T> apiClass, String apiName, String propertyPrefix) throws InstantiationException {
        if (apiClass == null) {
            throw new PacsConfigurationException(
                    "Can not find implementation of " + apiName + " for " + propertyPrefix + " " +
                            "Either the plugin is missing or doesn't provide this API.");
        }
        try {
            final T instance = apiClass.newInstance();
            // Only fields declared on the API class itself are considered, not inherited ones.
            // Each field reads the property named after it, converted to the field's type; for a
            // String field named url in entry 0, the key is
            // com.ellerel.meddream.pacs.configurations[0].url. A field with no such property keeps
            // the value the constructor gave it.
            Stream.of(apiClass.getDeclaredFields()).forEach(field -> {
                Object value = environment.getProperty(propertyPrefix + field.getName(), field.getType());
                if (value != null) {
                    try {
                        // The earlier accessibility is restored in finally, so the field is left
                        // as it was found even when set throws.
                        final boolean accessible = field.isAccessible();
                        try {
                            field.setAccessible(true);
                            field.set(instance, value);
                        } finally {
                            field.setAccessible(accessible);
                        }
                    } catch (IllegalAccessException e) {
                        // Wrapped in an unchecked exception because the lambda in forEach cannot
                        // throw a checked one; this also stops the remaining fields.
                        throw new PacsConfigurationException("Error injecting plugin properties", e);
                    }
                }
            });
            return instance;
        } catch (IllegalAccessException e) {
            throw new PacsConfigurationException("Error creating plugin API class", e);
        }
    }

}
