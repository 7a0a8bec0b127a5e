/*
 * Fills a new, empty definition with its name and autoStart; the log settings are written only
 * when trace is true.
 */
package com.dorlafen.msg;

public abstract class ServiceSpec extends ServiceDefinition {
	public ServiceSpec(String name, boolean started, boolean trace, String traceName) {
		super();
		setName(name);
		setAutoStart(started);
		if (trace) {
			setLogMessage(trace);
			setLogName(traceName);
		}
	}
}
