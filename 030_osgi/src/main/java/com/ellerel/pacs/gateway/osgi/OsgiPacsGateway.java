/*
 * Gateway that resolves API implementation classes from OSGi plugin bundles and hands both
 * lifecycle and lookup to a PluginLoader. init must run before getApiClass, because the loader's
 * registry only exists once its plugins have been started.
 */
package com.ellerel.pacs.gateway.osgi;

import com.ellerel.pacs.gateway.DefaultPacsGateway;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsgiPacsGateway extends DefaultPacsGateway {

    private static final Logger LOGGER = LoggerFactory.getLogger(OsgiPacsGateway.class);

    private final PluginLoader pluginLoader;

    /**
     * Lets a caller supply an already built loader instead of one made from a directory.
     */
    OsgiPacsGateway(PluginLoader pluginLoader) {
        this.pluginLoader = pluginLoader;
    }

    public OsgiPacsGateway(Path pluginDirectory) {
        this(new PluginLoader(pluginDirectory));
    }

    /**
     * Initializes and then starts the framework, and starting also installs and starts every
     * plugin jar.
     */
    public void init() {
        LOGGER.info("Initializing OSGi PACS gateway");
        pluginLoader.init();
        pluginLoader.start();
    }

    @Override
    public void destroy() {
        LOGGER.info("Destroying OSGi PACS gateway");
        pluginLoader.stop();
    }

    @Override
    public <T> Class<? extends T> getApiClass(String name, Class<T> baseClass) {
        return pluginLoader.getApi(name, baseClass);
    }
}
