/*
 * Loads plugins and exposes them as HTTP controllers registered as singletons in a Spring bean
 * factory. The plugin loader is created first, and only after it has been initialised and started
 * are the plugin's descriptors, submit actions and form actions read from it. Those reads feed the
 * controller factory, and each resulting controller is registered under a name beginning with the
 * root endpoint. The descriptor listing goes under the root itself. Calling init before destroy is
 * the expected lifecycle, since destroy only stops the loader.
 */
package com.ellerel.medcad;

import com.ellerel.medcad.controllers.ControllerFactory;
import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;
import com.ellerel.medcad.osgi.MedcadPluginLoader;
import com.ellerel.medcad.services.Services;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class MedcadService {
    private static final String ROOT_ENDPOINT = "/plugins";
    private static final Logger LOGGER = LoggerFactory.getLogger(MedcadService.class);

    private final ControllerFactory controllerFactory;
    private final MedcadPluginLoader pluginLoader;
    private final ConfigurableListableBeanFactory beanFactory;

    public MedcadService(ConfigurableListableBeanFactory beanFactory, Services services, DicomAttributeTreeBuilder dicomAttributeTreeBuilder) {
        // Passes null for loadById and ids, so the plugin loader receives no id selection.
        this(beanFactory, services, dicomAttributeTreeBuilder, null, null);
    }

    public MedcadService(ConfigurableListableBeanFactory beanFactory, Services services, DicomAttributeTreeBuilder dicomAttributeTreeBuilder, Boolean loadById, List<String> ids) {
        this.beanFactory = beanFactory;
        pluginLoader = new MedcadPluginLoader(services, loadById, ids);
        controllerFactory = new ControllerFactory(dicomAttributeTreeBuilder);
    }

    /**
     * Order matters: the loader must be initialised and started before registerServices reads
     * actions and descriptors from it.
     */
    public void init() {
        try {
            pluginLoader.init();
            pluginLoader.start();
            registerServices();
        } catch(Throwable ex) {
            LOGGER.error("Medcad service init fails with error", ex);
        }
    }

    public void registerServices() {
        // The descriptor listing is registered under exactly "/plugins".
        beanFactory.registerSingleton(ROOT_ENDPOINT, controllerFactory.create(getAllDescriptors()));

        getAllActions().forEach((endpoint, submitInstanceObj) -> {
            // The action's map key is appended to the root, so a key "/x" yields the bean name
            // "/plugins/x".
            beanFactory.registerSingleton(ROOT_ENDPOINT + endpoint, controllerFactory.create(submitInstanceObj));
        });

        // Form actions share the same name space as submit actions, both prefixed with "/plugins".
        getFormStructureActions().forEach((endpoint, getInstanceFormObj) -> {
            beanFactory.registerSingleton(ROOT_ENDPOINT + endpoint, controllerFactory.create(getInstanceFormObj));
        });
    }

    Map<String, PluginSubmit> getAllActions() { return pluginLoader.getAllActions(); }
    Map<String, GetForm> getFormStructureActions() { return pluginLoader.getFormStructureActions(); }
    BaseDescriptor[] getAllDescriptors() { return pluginLoader.getAllDescriptors(); }

    public void destroy() {
        pluginLoader.stop();
    }
}
