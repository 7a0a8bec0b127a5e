package com.ellerel.medcad;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;
import com.ellerel.medcad.definitions.behavior.GetDescriptors;
import com.ellerel.medcad.definitions.behavior.GetForm;
import com.ellerel.medcad.definitions.behavior.PluginSetup;
import com.ellerel.medcad.definitions.behavior.PluginSubmit;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * This class provides a simple way to register MedCad plugin services to OSGI registry service.
 */
public class MedCadServicesRegister {
    /**
     * Keyed by the registered object itself, so lookup and removal depend on that object's equals
     * and hashCode.
     */
    protected Map<Object, List<ServiceRegistration<?>>> instanceRegistrations = new HashMap<>();
    protected final Class[] registerInterfaces;

    /**
     * Default interfaces to register.
     */
    public MedCadServicesRegister() {
        // An instance is registered only under those of these interfaces it actually implements;
        // the rest are skipped.
        this(new Class[] {
                GetDescriptor.class,
                GetDescriptors.class,
                GetForm.class,
                PluginSetup.class,
                PluginSubmit.class
        });
    }

    /**
     *
     * @param registerInterfaces Interfaces that will be used for OSGI registration when method registerServicesForInstance called
     */
    protected MedCadServicesRegister(Class[] registerInterfaces) {
        this.registerInterfaces = registerInterfaces;
    }

    /**
     * @return Map of object and their list of registration entries
     */
    public Map<Object, List<ServiceRegistration<?>>> getRegistrations() {
        // Returns the live map, so changes made through it affect this register.
        return instanceRegistrations;
    }

    /**
     *
     * @param instance Object whose ServiceRegistration item list shall be received
     * @return List of ServiceRegistration objects
     */
    public List<ServiceRegistration<?>> getRegistrationsInstanceRegistrations(Object instance) {
        // Returns null for an instance that was never registered here.
        return instanceRegistrations.get(instance);
    }

    /**
     * Register input object to defined interfaces
     * @param context BundleContext context
     * @param instance Object instance to be registered
     */
    public void registerServicesForInstance(BundleContext context, Object instance) {
        // Registers with no extra service properties.
        registerServicesForInstance(context, instance, new Hashtable());
    }

    /**
     * Register instance with custom property/value pairs.
     * @param context BundleContext context
     * @param instance Object instance to be registered
     * @param properties Optional service properties
     */
    public void registerServicesForInstance(BundleContext context, Object instance, Dictionary<String,?> properties) {
        // An instance implementing none of the interfaces still gets an entry, holding an empty
        // list.
        final List<ServiceRegistration<?>> registrations = new LinkedList();
        Arrays.stream(registerInterfaces).forEach(clazz -> {
            if (clazz.isInstance(instance)) {
                registrations.add(context.registerService(clazz, instance, properties));
            }
        });

        // Replaces any list already stored for this instance.
        instanceRegistrations.put(instance, registrations);
    }

    /**
     * Unregister all registered objects.
     */
    public void unregisterAllServices() {
        // Unregisters every tracked service first, then empties the map so no registration is
        // unregistered twice.
        instanceRegistrations.forEach((instance, registrations) -> registrations.forEach(ServiceRegistration::unregister));
        instanceRegistrations.clear();
    }

    /**
     * Unregister for object instance and remove from Map.
     * @param instance Object instance to be unregistered
     */
    public void unregisterServicesForInstance(Object instance) {
        // The instance must have been registered here; otherwise get returns null and this throws
        // NullPointerException.
        instanceRegistrations.get(instance).forEach(ServiceRegistration::unregister);
        instanceRegistrations.remove(instance);
    }
}
