package com.syvilia.bridges.ea.core.guid;

import com.syvilia.bridges.ea.core.IGuidProvider;

/**
 * The GUID provider used when no other is contributed.
 */
public class DefaultGuidProvider implements IGuidProvider {

	@Override
	public String getLabel() {
		return "Default";
	}

	@Override
	public int getPriority() {
		return 0;
	}
}
