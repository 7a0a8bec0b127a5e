package com.syvilia.bridges.ea.core.internal.resource;

import com.syvilia.bridges.ea.core.internal.factories.IEAProxyCreator;

/**
 * The proxy creator used when no other is contributed.
 */
public class EAProxyCreator implements IEAProxyCreator {

	@Override
	public int getPriority() {
		return 0;
	}
}
