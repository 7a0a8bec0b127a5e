package com.ellerel.medcad.definitions.measurement;

import com.ellerel.medcad.definitions.behavior.GetDescriptor;

/**
 * Measurement plugins only expose a descriptor, and getDescriptor narrows it to
 * MeasurementDescriptor.
 */
public interface MeasurementAPI extends GetDescriptor {
	
	/*
	 * Return back important data about the plugin
	 */
	@Override
	MeasurementDescriptor getDescriptor();
}
