/*
 * Wires the license client, instance and monitor together and exposes them to callers. Loading
 * follows a fixed order: the client loads its license, the instance starts, the handler reviews
 * whether connections are allowed, and then the monitor starts its refresh, validation and online
 * threads. Activation and reload replace the license and then restart the instance, replan the
 * monitor threads, prune old clients and notify listeners. A flag rejects a second activation or
 * reload while one is marked running. Most other methods hand straight through to the client or
 * read its current license data.
 */
package com.ellerel.license.service;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.LicenseModules;
import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.config.LicConfigData;
import com.ellerel.license.service.type.DistributorData;
import com.ellerel.license.service.type.EndUserData;
import com.ellerel.license.service.type.LicenseActivationData;
import com.ellerel.license.service.type.LicenseBasicData;
import com.ellerel.license.service.type.LicenseChanges;
import com.ellerel.license.service.type.LicenseData;
import com.ellerel.license.service.type.LicenseInfoData;
import com.ellerel.license.util.CommonUtils;

import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseService implements LicenseServiceInterface {

	private static final Logger log = LoggerFactory.getLogger(LicenseService.class);

	private LicenseClient licClient;
	private LicenseMonitor licMonitor;
	private LicenseInstance licInstance;
	private boolean updateRunning;

	public LicenseService(LicConfigData licConfigData) {
		load(licConfigData, null);
	}

	public LicenseService(LicConfigData licConfigData, LicenseChanges changeCallback) {
		load(licConfigData, changeCallback);
	}

	private void load(LicConfigData licConfigData, LicenseChanges changeCallback) {

		// A null config fails here, before any client or thread is created.
		if (licConfigData == null) {
			throw new LicenseException("Missing license configuration");
		}
		licClient = new LicenseClient(licConfigData, changeCallback);
		licInstance = new LicenseInstance(licConfigData.runInstanceLock(), licClient);

		licClient.load();
		licInstance.start();
		licClient.getLicHandler().reviewAllowToConnect();

		licMonitor = new LicenseMonitor(licConfigData, licClient, licInstance);
		licMonitor.runRefresh();
		licMonitor.runNextValidation();
		licMonitor.runOnline();
	}

	public void close() {

		// Clients are disconnected before the instance and monitor threads are stopped.
		licClient.disconnect();
		licInstance.stop();
		licMonitor.close();
	}

	public void setChangeCallback(LicenseChanges changeCallback) {

		licClient.setChangeCallback(changeCallback);
	}

	public void connect(String clientId) {

		licClient.connect(clientId);
	}

	public boolean isConnected(String clientId) {

		return licClient.isConnected(clientId);
	}

	public void disconnect(String clientId) {

		licClient.disconnect(clientId);
	}

	public void disconnect() {

		licClient.disconnect();
	}

	/**
	 * Updates the client's state first, then its modules.
	 */
	public void refresh(String clientId) {

		licClient.refreshClient(clientId);
		licClient.refreshModules(clientId);
	}

	public void activateLicense(String jsonString) {

		log.info("Activation received:{}", jsonString);
		LicenseActivationData registerData = CommonUtils.parseJson(jsonString, LicenseActivationData.class);
		if (registerData == null) {
			throw new LicenseException("Bad json format");
		}
		activateLicense(registerData);
	}

	/**
	 * On a failed server request only the flag is cleared; on a failure to store the returned
	 * data, monitoring and clients are still refreshed before the error is rethrown.
	 */
	public void activateLicense(LicenseActivationData registerData) {

		if (updateRunning) {
			throw new LicenseException("License update in progress");
		}
		updateRunning = true;
		log.info("License activation data: {}", registerData);
		String xmlData;
		var licenseHandler = licClient.getLicHandler();
		try {
			xmlData = LicenseRequest.activateLicense(registerData, licenseHandler.getLicBasic());
		} catch (LicenseException e) {
			updateRunning = false;
			throw e;
		}
		try {
			licenseHandler.setLicenseData(xmlData);
		} catch (LicenseException e) {
			updateLicenseMonitoringClients(false);
			throw e;
		}
		updateLicenseMonitoringClients(true);
	}

	public void reloadLicense(String clientId) {

		if (updateRunning) {
			throw new LicenseException("License update in progress");
		}
		// Authorization is checked before the flag is set, so a rejected client leaves no update
		// marked running.
		licClient.testUserAuth(clientId);
		updateRunning = true;
		log.info("Reload license data by client: {}", clientId);
		try {
			licClient.loadLicenseData();
		} catch (LicenseException e) {
			updateLicenseMonitoringClients(false);
			throw e;
		}
		updateLicenseMonitoringClients(true);
	}

	/**
	 * When the restart fails, the flag is cleared and monitor threads are stopped; with true,
	 * listeners are told and the failure is rethrown as LicenseException, while with false the
	 * method goes on to replan the threads and notify as after a successful restart.
	 */
	private void updateLicenseMonitoringClients(boolean withError) {

		try {
			licInstance.restart();
		} catch (Exception e) {
			updateRunning = false;
			licMonitor.close();
			if (withError) {
				licClient.onLicenseUpdate();
				throw new LicenseException(e);
			}
		}
		updateRunning = false;
		// Online is replanned before validation, with the flag already cleared, so a new
		// activation may begin.
		licMonitor.reRunOnline();
		licMonitor.reRunValidation();
		licClient.removeOldLastClients();
		licClient.onLicenseUpdate();
	}

	public boolean isDemo() {

		return licClient.getData().isDemo();
	}

	public long getMaxConnection() {

		return licClient.getData().getMaxConnection();
	}

	public boolean isOnline() {

		return licClient.getData().isOnline();
	}

	public Path getLicenseFilePath() {

		return licClient.getLicHandler().getLicPath();
	}

	public boolean isRebranded() {

		return licClient.getData().isRebranded();
	}

	public boolean isUsedAsModule() {

		return licClient.getData().isUsedAsModule();
	}

	/**
	 * Refreshes the client and its modules first, so the snapshot reflects that client's latest
	 * state.
	 */
	public LicenseInfoData getInfo(String clientId) {

		refresh(clientId);
		return getInfo();
	}

	public LicenseInfoData getInfo() {

		var data = licClient.getData();
		var licHandler = licClient.getLicHandler();
		var licBasic = licHandler.getLicBasic();
		var result = new LicenseInfoData();
		result.setDemo(data.isDemo());
		result.setConnected(licClient.getActiveConnections());
		result.setDistributor(CommonUtils.mapData(data.getDistributor(), DistributorData.class));
		result.setEndUser(CommonUtils.mapData(data.getEndUser(), EndUserData.class));
		result.setDocker(data.isDocker());
		result.setMaxConnection(data.getMaxConnection());
		// The handler decides when the limit counts as unlimited; otherwise the number itself is
		// shown, such as "5".
		if (licHandler.isUnlimitedMaxConnections()) {
			result.setMaxConnectionName("Unlimited");
		} else {
			result.setMaxConnectionName(Integer.toString(data.getMaxConnection()));
		}
		result.setOnline(data.isOnline());
		result.setRebranded(data.isRebranded());
		result.setUsedAsModule(data.isUsedAsModule());
		result.setSerial(data.getSerial());
		result.setProductID(data.getProductID());
		result.setHost(data.getHost());
		result.setSoftware(licBasic.getSoftware());
		result.setReleaseDate(licBasic.getReleaseDate());
		result.setVersion(licBasic.getVersion());
		result.setValidTo(data.getValidTo());
		result.setUpdateTo(data.getUpdateTo());
		var modules = licHandler.getModules();
		result.setModuleNames(modules.getNames());
		// A copy of the module data is handed out, not the live module list.
		result.setModules(modules.getDataCopy());
		return result;
	}

	public List<BaseModuleData> getModules(String clientId) {

		return licClient.getModules(clientId);
	}

	public BaseModuleData getModule(int id, String clientId) {

		return licClient.getModule(id, clientId);
	}

	public void connectModule(int id, String clientId) {

		licClient.connectModule(id, clientId);
	}

	public boolean moduleIsConnected(int id, String clientId) {

		return licClient.moduleIsConnected(id, clientId);
	}

	public boolean hasModule(int id, String clientId) {

		return licClient.hasModule(id, clientId);
	}

	public boolean hasModule(int id) {

		return licClient.hasModule(id);
	}

	public void disconnectModule(int id, String clientId) {

		licClient.disconnectModule(id, clientId);
	}

	public void refreshModule(int id, String clientId) {

		licClient.refreshModule(id, clientId);
	}

}
