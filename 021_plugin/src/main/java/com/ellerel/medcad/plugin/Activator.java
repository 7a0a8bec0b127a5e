/*
 * Starts and stops the plug-in bundle: on start it creates a Plugin and hands it, with the bundle
 * context, to a services register, and on stop it asks that same register to unregister
 * everything.
 */
package com.ellerel.medcad.plugin;

import com.ellerel.medcad.MedCadServicesRegister;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Activator controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	/**
	 * Kept as a field so that stop works on the same register instance that start used.
	 */
	private MedCadServicesRegister servicesRegister = new MedCadServicesRegister();

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) {

		// A fresh Plugin is built on each start.
		Plugin plugin = new Plugin();
		servicesRegister.registerServicesForInstance(context, plugin);
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) {
		// Relies on start having registered through this register earlier.
		servicesRegister.unregisterAllServices();
	}

}
