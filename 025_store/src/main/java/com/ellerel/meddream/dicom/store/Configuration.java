/*
 * Supplies the listening port, AE titles, save location and other store-server settings.
 */
package com.ellerel.meddream.dicom.store;

import java.net.URI;

public interface Configuration
{
	public Integer getPort();
	public String getLocalAETitle();
	public URI getSaveURI();
	public String[] getCallingTitles();
	public boolean isAvailable();
	public int getMultiThreadCount();
}
