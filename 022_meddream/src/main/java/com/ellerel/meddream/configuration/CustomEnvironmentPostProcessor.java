/*
 * Adjusts the Spring environment before the application context is built. Each property source
 * loaded from a config file is swapped for a writable map copy, so values can be added or
 * overwritten. The copy whose name contains application.yaml gets a configRoot property pointing
 * at the working directory. When the auth-swisscom profile is active, SSL key store and trust
 * store settings written as ${NAME} are replaced by the first line of the file whose path is in
 * environment variable NAME. Any exception is logged and not rethrown, so startup goes on with
 * whatever was already changed.
 */
package com.ellerel.meddream.configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.boot.env.OriginTrackedMapPropertySource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

public class CustomEnvironmentPostProcessor implements EnvironmentPostProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomEnvironmentPostProcessor.class);

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        try {
            // The OS environment variables source is looked up once and passed to
            // replaceProperties to resolve placeholder names.
            PropertySource environmentPropertySource = environment.getPropertySources().get("systemEnvironment");
            boolean swisscomTokenAuthenticationEnabled = Arrays.asList(environment.getActiveProfiles()).contains("auth-swisscom");
            // Visits every source loaded from a config file. Those are read-only, so each is
            // replaced by a writable copy. Any failure throws, which the catch below only logs.
            environment.getPropertySources().forEach((p) -> {
                if(p instanceof OriginTrackedMapPropertySource) {
                    // The copy keeps the original name, so the replace call below swaps it in at
                    // the same position in the source list.
                    MapPropertySource source = new MapPropertySource(p.getName(), new LinkedHashMap<>(((MapPropertySource) p).getSource()));
                    environment.getPropertySources().replace(p.getName(), source);
                    // This is a substring match, so every source whose name includes
                    // application.yaml gets the property.
                    if(source.getName().contains("application.yaml")) {
                        // set config root to the working directory as a URI, without the trailing slash
                        String configRoot = new File("").getAbsoluteFile().toURI().toString();
                        // The URI of a directory ends in a slash, so a working directory of
                        // /opt/app gives file:/opt/app/ and this trims it to file:/opt/app.
                        configRoot = configRoot.substring(0, configRoot.length() - 1);
                        ((Map) source.getSource()).put("com.ellerel.meddream.configRoot", configRoot);
                        LOGGER.info("Property com.ellerel.meddream.configRoot={}", configRoot);
                    }
                    if(swisscomTokenAuthenticationEnabled) {
                        replaceProperties(source, environmentPropertySource, "server.ssl.key-store-type");
                        replaceProperties(source, environmentPropertySource, "server.ssl.key-store");
                        replaceProperties(source, environmentPropertySource, "server.ssl.key-store-password");
                        replaceProperties(source, environmentPropertySource, "server.ssl.trust-store-type");
                        replaceProperties(source, environmentPropertySource, "server.ssl.trust-store");
                        replaceProperties(source, environmentPropertySource, "server.ssl.trust-store-password");
                    }
                }
            });
        } catch(Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Acts only when the value starts with "${". Removing every "${" and "}" turns "${KS_FILE}"
     * into the key KS_FILE. That environment variable must hold a file path, and the file's first
     * line replaces the property. If the variable or file is missing, or the file is empty, the
     * placeholder stays.
     */
    void replaceProperties(MapPropertySource source, PropertySource environmentPropertySource, String property) {
        if(source.containsProperty(property) && source.getProperty(property).toString().startsWith("${")) {
            String key = source.getProperty(property).toString().replace("${", "").replace("}", "");
            if(environmentPropertySource.containsProperty(key)) {
                File file = Paths.get((String) environmentPropertySource.getProperty(key)).toFile();
                String value = getFileContent(file);
                if(value != null) {
                    ((Map) source.getSource()).put(property, value);
                }
            }
        }
    }

    /**
     * Returns only the first line, without its line terminator. Returns null for a missing file,
     * an empty file, or any read error, which is logged.
     */
    String getFileContent(File file) {
        try {
            if(!file.exists()) {
                return null;
            }
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                return bufferedReader.readLine();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }
}
