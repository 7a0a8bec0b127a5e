/*
 * Connects the plugin framework's bundle context to a TrackersController it owns, passing on
 * lifecycle calls and the queries for descriptors and plugin actions. start must run before any
 * query, because the service trackers are only built and opened there.
 */
package com.ellerel.medcad.osgi;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.services.Services;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private TrackersController trackersController;

    Activator(Services services) {
        trackersController = new TrackersController(services);
    }

    @Override
    public void start(BundleContext context) {
        trackersController.create(context);
        trackersController.open();
    }

    void initServices() {
        trackersController.initServices();
    }

    @Override
    public void stop(BundleContext context) {
        trackersController.close();
    }

    BaseDescriptor[] getDescriptors() {
        // Copies the collected descriptors into an array, which is empty when no plugin offers
        // any.
        List<BaseDescriptor> result = trackersController.getDescriptors();
        return result.toArray(new BaseDescriptor[result.size()]);
    }

    Map<String, PluginSubmit> getEndpointActions() {
        return trackersController.getEndpointActions();
    }

    Map<String, GetForm> getFormStructureActions() {
        return trackersController.getFormStructureActions();
    }
}
