package com.syvilia.bridges.ea.core.internal.utils;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reaches the progress monitor a caller handed in with the option "PROGRESS_MONITOR".
 */
public final class ProgressMonitorHelper {

	private ProgressMonitorHelper() {
	}

	/**
	 * @return the monitor of the context, or <code>null</code>
	 */
	public static IProgressMonitor getProgressMonitor(EAFactoryContext context) {
		Object monitor = context == null ? null : context.getData("PROGRESS_MONITOR");
		return monitor instanceof IProgressMonitor ? (IProgressMonitor) monitor : null;
	}

	/**
	 * Shows the joined text as the monitor's sub task; does nothing without a monitor.
	 */
	public static void reportProgress(EAFactoryContext context, IProgressMonitor monitor, String... text) {
		if (monitor != null) {
			monitor.subTask(String.join("", text));
		}
	}
}
