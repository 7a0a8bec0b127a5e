/*
 * Embeds an OSGi framework and installs and starts each jar under a plugin directory as a bundle.
 * It answers API-class lookups through an Activator whose trackers record the classes those
 * bundles declare. The framework is created when the loader is constructed, from the first
 * FrameworkFactory that ServiceLoader finds. Calls go init, start, any number of getApi, then
 * stop. start creates the Activator before it installs plugins, so its trackers see each bundle
 * become active.
 */
package com.ellerel.pacs.gateway.osgi;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.HashMap;
import java.util.ServiceLoader;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginLoader.class);

    private static final PathMatcher JAR_PATH_MATCHER = FileSystems.getDefault().getPathMatcher("glob:*.jar");

    /**
     * Holds the framework's context so each plugin path can be installed and started from inside a
     * stream.
     */
    private static class PluginInitializer {

        private final BundleContext bundleContext;

        private PluginInitializer(BundleContext bundleContext) {
            this.bundleContext = bundleContext;
        }

        /**
         * The bundle location is the jar's file URI. Starting the bundle moves it to ACTIVE, and
         * that triggers the Activator's trackers. A BundleException during install or start is
         * rethrown unchecked and ends the surrounding walk, so jars visited after it are not
         * loaded.
         */
        private void installAndStartPlugin(Path plugin) {
            try {
                final String bundleLocation = plugin.toUri().toString();
                LOGGER.debug("Loading plugin {}", bundleLocation);
                final Bundle bundle = bundleContext.installBundle(bundleLocation);
                bundle.start();
                LOGGER.info("Loaded plugin {}", bundleLocation);
            } catch (BundleException e) {
                throw new PluginLoaderException(e);
            }
        }
    }

    /**
     * Throws IllegalStateException when no FrameworkFactory implementation is on the classpath.
     * The framework field is initialized from here, so that failure surfaces from the constructor.
     */
    private static Framework createFramework() {
        return StreamSupport
            .stream(ServiceLoader.load(FrameworkFactory.class).spliterator(), false)
            .findFirst()
            .map(PluginLoader::createFramework)
            .orElseThrow(() -> new IllegalStateException("Unable to load FrameworkFactory service."));
    }

    private static Framework createFramework(FrameworkFactory frameworkFactory) {
        // The framework's system bundle exports these extra packages. Plugins then import the SDK
        // and these library packages from the host class loader and share its StorageAPI,
        // SearchAPI and ImageAPI types, which the trackers' casts depend on.
        return frameworkFactory.newFramework(new HashMap<String, String>() {{
            put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
                "com.ellerel.pacs.gateway.sdk," +
                    "com.ellerel.pacs.gateway.sdk.model," +
                    "javax.net.ssl," +
                    "org.xml.sax," +
                    "org.xml.sax.helpers," +
                    "sun.misc," +
                    "org.w3c.dom," +
                    "org.w3c.dom.ls," +
                    "org.slf4j;version=\"1.7.25\"," +
                    "javax.activation," +
                    "javax.crypto," +
                    "javax.sql," +
                    "javax.management," +
                    "javax.naming," +
                    "javax.naming.event," +
                    "javax.validation," +
                    "javax.validation.groups," +
                    "javax.validation.metadata," +
                    "javax.xml.stream," +
                    "javax.xml.parsers," +
                    "javax.xml.transform," +
                    "javax.xml.transform.dom," +
                    "org.springframework.context.support, " +

                    "javax.xml.bind,javax.xml.bind.annotation," +
                    "javax.xml.bind.annotation.adapters," +
                    "javax.xml.bind.attachment," +
                    "javax.xml.bind.helpers," +
                    "javax.xml.bind.utils," +
                    "javax.security.auth," +
                    "javax.security.auth.callback," +
                    "javax.security.auth.x500," +
                    "javax.naming.directory," +
                    "javax.naming.ldap," +
                    "javax.xml.ws," +
                    "javax.xml.namespace," +
                    "javax.xml.soap," +
                    "javax.xml.ws.soap," +
                    "javax.xml.ws.spi," +
                    "javax.annotation," +
                    "javax.xml.ws.handler," +
                    "javax.xml.ws.handler.soap," +
                    "javax.xml.ws.handler" +
                    "org.xml.sax," +
                    "javax.xml.ws.wsaddressing," +
                    "javax.xml.transform.stream," +
                    "javax.xml.transform.stax," +
                    "javax.xml.transform.sax," +
                    "javax.xml.xpath," +
                    "javax.xml.ws.http," +
                    "javax.jws," +
                    "javax.jws.soap," +
                    "javax.xml.datatype," +
                    "com.sun.activation.registries," +
                    "com.sun.xml.internal.ws.api.message"
            );
            // Wipes the framework's bundle storage on its first init, so bundles installed in an
            // earlier run are not restored.
            put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);

        }});
    }

    private final Framework framework = createFramework();

    /**
     * Set only by loadPlugins, so it stays null until start has run.
     */
    private Activator activator;

    private final Path pluginDirectoryPath;

    public PluginLoader(Path pluginDirectoryPath) {
        this.pluginDirectoryPath = pluginDirectoryPath;
    }

    /**
     * Valid only after start, since it delegates to the activator created there.
     */
    public <T> Class<? extends T> getApi(String name, Class<T> baseClass) {
        return activator.getApi(name, baseClass);
    }

    public void init() {
        try {
            framework.init();
        } catch (BundleException e) {
            throw new PluginLoaderException(e);
        }
    }

    public void start() {
        try {
            framework.start();
            loadPlugins();
        } catch (BundleException e) {
            throw new PluginLoaderException(e);
        }
    }

    public void stop() {
        try {
            // The null check lets stop run even when start never got as far as creating the
            // activator. The trackers are closed before the framework itself stops.
            if (activator != null) {
                activator.stop(framework.getBundleContext());
            }
            framework.stop();
        } catch (BundleException e) {
            throw new PluginLoaderException(e);
        }
    }

    private void loadPlugins() {
        final BundleContext bundleContext = framework.getBundleContext();
        activator = new Activator();
        activator.start(bundleContext);
        final PluginInitializer pluginInitializer = new PluginInitializer(bundleContext);
        // Files.walk also descends into subdirectories, and try-with-resources closes the
        // directory handles it opens.
        try (Stream<Path> contents = Files.walk(pluginDirectoryPath)) {
            contents
                .filter(Files::isRegularFile)
                .filter(this::isJarPath)
                .forEach(pluginInitializer::installAndStartPlugin);
        } catch (IOException e) {
            throw new PluginLoaderException(e);
        }
    }

    /**
     * Matches the file name alone because the glob has no directory part: for
     * /plugins/a/search.jar the name search.jar matches, but the whole path would not.
     */
    private boolean isJarPath(Path path) {
        return JAR_PATH_MATCHER.matches(path.getFileName());
    }
}
