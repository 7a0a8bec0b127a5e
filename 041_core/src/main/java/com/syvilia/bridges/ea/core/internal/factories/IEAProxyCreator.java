package com.syvilia.bridges.ea.core.internal.factories;

import java.util.Comparator;

/**
 * Creates the proxies of objects in other resources; contributed through the 'proxyCreator'
 * extension point. The creator with the highest priority is used.
 */
public interface IEAProxyCreator {

	Comparator<IEAProxyCreator> COMPARATOR = Comparator.comparingInt(IEAProxyCreator::getPriority).reversed();

	int getPriority();
}
