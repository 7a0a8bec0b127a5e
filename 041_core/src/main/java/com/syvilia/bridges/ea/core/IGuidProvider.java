package com.syvilia.bridges.ea.core;

import java.util.Comparator;

/**
 * Provides the GUIDs of new model elements; contributed through the 'guidProvider' extension
 * point and chosen by its label in the preferences, else the one with the highest priority.
 * 
 * @see com.syvilia.bridges.ea.core.guid.DefaultGuidProvider
 */
public interface IGuidProvider {

	Comparator<IGuidProvider> COMPARATOR = Comparator.comparingInt(IGuidProvider::getPriority).reversed();

	/**
	 * @return the name under which the provider is chosen in the preferences
	 */
	String getLabel();

	int getPriority();
}
