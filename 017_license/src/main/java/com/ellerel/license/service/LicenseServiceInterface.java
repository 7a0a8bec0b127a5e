/*
 * Declares the public license API: lifecycle, client connections, activation and reload, license
 * facts, an info snapshot, and per-client module access.
 */
package com.ellerel.license.service;

import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.type.LicenseActivationData;
import com.ellerel.license.service.type.LicenseChanges;
import com.ellerel.license.service.type.LicenseInfoData;

import java.nio.file.Path;
import java.util.List;

/**
 * Extends AutoCloseable so try-with-resources can close the service.
 */
public interface LicenseServiceInterface extends AutoCloseable {

	/**
	 * Redeclared without a throws clause, so callers need not handle a checked exception.
	 */
	public void close();

	public void setChangeCallback(LicenseChanges changeCallback);

	public void connect(String clientId);

	public boolean isConnected(String clientId);

	public void disconnect(String clientId);

	public void disconnect();

	public void refresh(String clientId);

	public void activateLicense(String jsonString);

	public void activateLicense(LicenseActivationData registerData);

	public void reloadLicense(String clientId);

	public boolean isDemo();

	public long getMaxConnection();

	public boolean isOnline();

	public Path getLicenseFilePath();

	public boolean isRebranded();

	public boolean isUsedAsModule();

	/**
	 * Refreshes the given client before building the snapshot.
	 */
	public LicenseInfoData getInfo(String clientId);

	public LicenseInfoData getInfo();

	public List<BaseModuleData> getModules(String clientId);

	public BaseModuleData getModule(int id, String clientId);

	public void connectModule(int id, String clientId);

	public boolean moduleIsConnected(int id, String clientId);

	/**
	 * Two overloads exist: one checks a module for a given client, the other checks it for the
	 * license as a whole.
	 */
	public boolean hasModule(int id, String clientId);

	public boolean hasModule(int id);

	public void disconnectModule(int id, String clientId);

	public void refreshModule(int id, String clientId);
}
