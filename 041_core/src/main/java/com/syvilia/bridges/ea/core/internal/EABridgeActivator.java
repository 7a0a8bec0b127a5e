package com.syvilia.bridges.ea.core.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the bundle and its log.
 */
public class EABridgeActivator extends Plugin {

	public static final String PLUGIN_ID = "com.syvilia.bridges.ea.core";

	/** Set by the debug option "com.syvilia.bridges.ea.core/debug" of a running platform. */
	public static final boolean DEBUG_MODE = Platform.isRunning() && "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug"));

	private static EABridgeActivator instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	/**
	 * @return the started activator, or <code>null</code> outside a running platform
	 */
	public static EABridgeActivator getInstance() {
		return instance;
	}

	/**
	 * Writes the message to the bundle's log; without a running bundle it goes to standard error.
	 * 
	 * @param severity        an {@link IStatus} severity
	 * @param printMessage    also print the message to standard error
	 * @param printStackTrace also print the exception's stack trace to standard error
	 */
	public static void log(String message, int severity, Throwable exception, boolean printMessage, boolean printStackTrace) {
		EABridgeActivator plugin = instance;
		if (plugin != null) {
			plugin.getLog().log(new Status(severity, PLUGIN_ID, message, exception));
		}
		if (printMessage || plugin == null) {
			System.err.println(PLUGIN_ID + " " + severityName(severity) + ": " + message
					+ (exception == null || printStackTrace ? "" : " (" + exception + ")"));
		}
		if (printStackTrace && exception != null) {
			exception.printStackTrace();
		}
	}

	private static String severityName(int severity) {
		switch (severity) {
		case IStatus.ERROR:
			return "ERROR";
		case IStatus.WARNING:
			return "WARNING";
		case IStatus.INFO:
			return "INFO";
		default:
			return "OK";
		}
	}
}
