/*
 * Keeps three name-to-class registries, one each for storage, search and image implementations,
 * and bundle trackers fill them as plugin bundles become active. start opens the trackers and
 * passes each map's put as the callback, and stop closes them. getApi picks the map by the
 * requested base type and looks the class up by bundle name. It is not registered as a bundle
 * activator: PluginLoader calls start and stop on it directly with the framework's bundle context.
 */
package com.ellerel.pacs.gateway.osgi;

import com.ellerel.pacs.gateway.osgi.trackers.ImageAPIBundleTracker;
import com.ellerel.pacs.gateway.osgi.trackers.SearchAPIBundleTracker;
import com.ellerel.pacs.gateway.osgi.trackers.StorageAPIBundleTracker;
import com.ellerel.pacs.gateway.sdk.ImageAPI;
import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.StorageAPI;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.BundleTracker;

class Activator implements BundleActivator {

    private BundleTracker<StorageAPI> storageAPIBundleTracker;
    private BundleTracker<SearchAPI> searchAPIBundleTracker;
    private BundleTracker<ImageAPI> imageAPIBundleTracker;

    /**
     * Keyed by the plugin's Bundle-Name header; a later bundle with the same name replaces the
     * class stored earlier, as HashMap.put does.
     */
    private Map<String, Class<StorageAPI>> storageApis = new HashMap<>();
    private Map<String, Class<SearchAPI>> searchApis = new HashMap<>();
    private Map<String, Class<ImageAPI>> imageApis = new HashMap<>();

    @Override
    public void start(BundleContext bundleContext) {
        storageAPIBundleTracker = new StorageAPIBundleTracker(bundleContext, storageApis::put);
        storageAPIBundleTracker.open();
        searchAPIBundleTracker = new SearchAPIBundleTracker(bundleContext, searchApis::put);
        searchAPIBundleTracker.open();
        imageAPIBundleTracker = new ImageAPIBundleTracker(bundleContext, imageApis::put);
        imageAPIBundleTracker.open();
    }

    @Override
    public void stop(BundleContext bundleContext) {
        storageAPIBundleTracker.close();
        searchAPIBundleTracker.close();
        imageAPIBundleTracker.close();
    }

    /**
     * Chooses the map by comparing the exact Class object, so a subtype of one of the three
     * interfaces passed as baseClass falls through to the exception. Returns null when no bundle
     * registered that name.
     */
    @SuppressWarnings("unchecked")
    public <T> Class<? extends T> getApi(String name, Class<T> baseClass) {
        if (baseClass == StorageAPI.class) {
            return (Class<? extends T>) storageApis.get(name);
        } else if (baseClass == SearchAPI.class) {
            return (Class<? extends T>) searchApis.get(name);
        } else if (baseClass == ImageAPI.class) {
            return (Class<? extends T>) imageApis.get(name);
        }
        throw new PacsGatewayException("No such API class: " + baseClass);
    }
}
