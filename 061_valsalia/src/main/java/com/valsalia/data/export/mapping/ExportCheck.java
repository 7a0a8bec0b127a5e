/*
 * Contract with two yes/no queries: readiness and whether enabled.
 */
package com.valsalia.data.export.mapping;

public interface ExportCheck {
	
	public boolean isReady();
		
	public boolean isEnabled();
}
