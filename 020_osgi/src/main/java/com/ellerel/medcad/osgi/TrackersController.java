/*
 * Keeps one OSGi ServiceTracker for each plugin behavior interface and builds views from the
 * services they currently track. These views are setup calls, a merged descriptor list, a map from
 * submit endpoint to handler, and a map from form route to form provider. create must run before
 * open, and open before any query; close releases the trackers. Every query reads the trackers
 * afresh, so results follow bundles as they come and go.
 */
package com.ellerel.medcad.osgi;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.action.ActionAPI;
import com.ellerel.medcad.definitions.action.ActionDescriptor;
import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.GetDescriptors;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.definitions.modal.ModalAPI;
import com.ellerel.medcad.definitions.modal.ModalDescriptor;
import com.ellerel.medcad.services.Services;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TrackersController {

    private Services services;
    /**
     * Keyed by interface class; filled by create and read by every query, so a query before create
     * finds no tracker.
     */
    private Map<Class, ServiceTracker> trackers;
    private static final Logger LOGGER = LoggerFactory.getLogger(Activator.class);

    /**
     * Last path segment of the routes built for modal form structure requests.
     */
    private static final String MODAL_FORM_ENDPOINT = "formGroups";

    TrackersController(Services services) {
        this.services = services;
        trackers = new HashMap<>();
    }

    /**
     * Creating trackers does not start tracking; open must follow.
     */
    void create(BundleContext context) {
        addNewTracker(context, PluginSetup.class);
        addNewTracker(context, PluginSubmit.class);
        addNewTracker(context, GetForm.class);
        addNewTracker(context, GetDescriptor.class);
        addNewTracker(context, GetDescriptors.class);
    }

    private void addNewTracker(BundleContext context, Class clazz) {
        // Tracks services by interface name with no customizer, so the tracker holds the
        // registered service objects as they are.
        trackers.put(clazz, new ServiceTracker(context, clazz.getName(), null));
    }

    void open() {
        trackers.forEach((key, value) -> value.open());
        LOGGER.info("Open all service trackers");
    }

    void close() {
        trackers.forEach((key, value) -> value.close());
        LOGGER.info("Close all service trackers");
    }

    /**
     * Errors from one plugin, including Errors, are caught and logged so the remaining plugins are
     * still initialised.
     */
    void initServices() {
        Arrays.stream(getPluginSetupServices())
                .forEach(item -> {
                    try {
                        item.init(services);
                    } catch (Throwable ex) {
                        LOGGER.error("Plugin {} init failed, with error", item.getClass(),
                                new MedcadPluginLoaderException(ex));
                    }
                });
    }

    PluginSetup[] getPluginSetupServices() {
        Object[] services = getServices(trackers.get(PluginSetup.class));
        // Copies the untyped tracker result into a typed array. This works because the tracker
        // holds only services registered under PluginSetup.
        return Arrays.copyOf(services, services.length, PluginSetup[].class);
    }

    /**
     * Single-descriptor providers come first, followed by every descriptor from the
     * multi-descriptor providers, in the order the trackers return them.
     */
    List<BaseDescriptor> getDescriptors() {
        List<BaseDescriptor> results = Arrays.stream(getGetDescriptorServices())
                .map(GetDescriptor::getDescriptor)
                .collect(Collectors.toList());

        Arrays.stream(getGetDescriptorsServices())
                .forEach(item -> results.addAll(Arrays.asList(item.getDescriptors())));

        return results;
    }

    private GetDescriptor[] getGetDescriptorServices() {
        Object[] services = getServices(trackers.get(GetDescriptor.class));
        return Arrays.copyOf(services, services.length, GetDescriptor[].class);
    }

    private GetDescriptors[] getGetDescriptorsServices() {
        Object[] services = getServices(trackers.get(GetDescriptors.class));
        return Arrays.copyOf(services, services.length, GetDescriptors[].class);
    }

    Map<String, PluginSubmit> getEndpointActions() {
        // PluginSubmit services that are neither ActionAPI nor ModalAPI get no endpoint and are
        // left out.
        Map<String, PluginSubmit> result = new HashMap<>();
        Object[] services = getServices(trackers.get(PluginSubmit.class));

        for (Object item : services) {
            if (item instanceof ActionAPI) {
                ActionDescriptor descriptor = ((ActionAPI) item).getDescriptor();
                // When two plugins share a submitEndpoint, the one iterated later replaces the
                // earlier entry.
                result.put(descriptor.submitEndpoint, (PluginSubmit) item);
            } else if (item instanceof ModalAPI) {
                ModalDescriptor descriptor = ((ModalAPI) item).getDescriptor();
                result.put(descriptor.submitEndpoint, (PluginSubmit) item);
            }
        }
        return result;
    }

    Map<String, GetForm> getFormStructureActions() {
        Map<String, GetForm> result = new HashMap<>();
        Object[] services = getServices(trackers.get(GetForm.class));

        for (Object item : services) {
            if (item instanceof ModalAPI) {
                ModalDescriptor descriptor = ((ModalAPI) item).getDescriptor();
                // Example: a modal named "notes" is served at "/notes/formGroups". Modals with the
                // same name overwrite each other.
                result.put("/" + descriptor.name + "/" + MODAL_FORM_ENDPOINT, (GetForm) item);
            }
        }
        return result;
    }

    Object[] getServices(ServiceTracker tracker) {
        // ServiceTracker returns null rather than an empty array when it tracks nothing. That null
        // is mapped to an empty array so that callers can stream the result directly.
        Object[] result = tracker.getServices();
        if (result == null)
            return new Object[0];
        else
            return result;
    }
}
