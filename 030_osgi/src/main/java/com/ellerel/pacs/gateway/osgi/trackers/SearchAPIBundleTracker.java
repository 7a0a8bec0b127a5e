/*
 * Watches bundles that reach the ACTIVE state and acts on those whose manifest names a class in
 * the Search-API-Class header. For each one it loads that class from the bundle, passes it to the
 * registration callback under the bundle's Bundle-Name, and tracks a new instance of it. Bundles
 * without the header get null and are left untracked.
 */
package com.ellerel.pacs.gateway.osgi.trackers;

import com.ellerel.pacs.gateway.sdk.SearchAPI;
import com.ellerel.pacs.gateway.sdk.model.PacsGatewayException;

import java.util.Dictionary;
import java.util.function.BiConsumer;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.Constants;
import org.osgi.util.tracker.BundleTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchAPIBundleTracker extends BundleTracker<SearchAPI> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SearchAPIBundleTracker.class);

    private final BiConsumer<String, Class<SearchAPI>> registerNewApi;

    public SearchAPIBundleTracker(BundleContext context, BiConsumer<String, Class<SearchAPI>> registerNewApi) {
        // A null customizer makes the tracker call its own addingBundle override.
        super(context, Bundle.ACTIVE, null);
        this.registerNewApi = registerNewApi;
    }

    @Override
    @SuppressWarnings("unchecked")
    public SearchAPI addingBundle(Bundle bundle, BundleEvent event) {
        Dictionary<String, String> headers = bundle.getHeaders();
        String extensionClassName = headers.get("Search-API-Class");
        if (extensionClassName != null) {
            String name = headers.get(Constants.BUNDLE_NAME);
            try {
                LOGGER.debug("Adding Search support through [{}] using [{}] implementation", name, extensionClassName);
                // Loaded through the plugin bundle's class loader; a ClassNotFoundException is
                // rethrown as PacsGatewayException.
                Class clazz = bundle.loadClass(extensionClassName);
                // The class is registered before it is instantiated, so a failing constructor
                // still leaves it in the map while the exception propagates.
                registerNewApi.accept(name, clazz);
                return buildNewInstance(clazz);
            } catch (ClassNotFoundException e) {
                throw new PacsGatewayException(e);
            }
        }
        return null;
    }

    /**
     * Needs an accessible no-argument constructor, and otherwise wraps the failure in
     * PacsGatewayException. A class that does not implement SearchAPI fails the cast with
     * ClassCastException.
     */
    private SearchAPI buildNewInstance(Class apiClass) {
        final SearchAPI api;
        try {
            api = (SearchAPI) apiClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new PacsGatewayException(e);
        }
        return api;
    }
}
