/*
 * Wraps one LicenseService, built from the LicConfiguration, and forwards license activation,
 * session connection, module and info queries to it. Most calls pass a session id, but
 * getLicense(), hasModule(int) and getConnected read license state with no session. connect only
 * connects a session that is not yet connected, and disconnectModule only acts on a module that is
 * connected. The constructor may end the whole process before the bean is ready.
 */
package com.ellerel.meddream.service;

import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.service.LicenseService;
import com.ellerel.license.service.type.LicenseActivationData;
import com.ellerel.license.service.type.LicenseInfoData;
import com.ellerel.meddream.configuration.LicConfiguration;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LicensingService
{
    private final LicenseService licenseService;

    /**
     * licenseService must be assigned before the module check, because hasModule(int) reads it;
     * System.exit(100) stops the JVM during bean creation, so the application never finishes
     * starting.
     */
    public LicensingService(LicConfiguration licConfiguration)
    {
        licenseService = new LicenseService(licConfiguration);

        // Quit if the license has module 14 (veterinary) but this is not a veterinary build.
        if(!licConfiguration.isVeterinaryBuild()) {
            if(hasModule(14))
                System.exit(100);
        }
    }

    public void activate(LicenseActivationData licenseActivationData) {
        licenseService.activateLicense(licenseActivationData);
    }

    /**
     * The isConnected guard lets repeated calls for the same session leave an existing connection
     * untouched.
     */
    public void connect(String sessionId) {
        if(!licenseService.isConnected(sessionId))
            licenseService.connect(sessionId);
    }

    public void disconnect(String sessionId) {
        licenseService.disconnect(sessionId);
    }

    public List<BaseModuleData> getModules(String sessionId) {
        return licenseService.getModules(sessionId);
    }

    public LicenseInfoData getLicense(String sessionId) {
        return licenseService.getInfo(sessionId);
    }

    public LicenseInfoData getLicense() {
        return licenseService.getInfo();
    }

    public boolean isReBranded() {
        return licenseService.isRebranded();
    }

    /**
     * Unlike disconnectModule, this has no connection check, so duplicate calls go straight to
     * LicenseService.
     */
    public void connectModule(String sessionId, int moduleId) {
        licenseService.connectModule(moduleId, sessionId);
    }

    public void disconnectModule(String sessionId, int moduleId) {
        if(licenseService.moduleIsConnected(moduleId, sessionId))
            licenseService.disconnectModule(moduleId, sessionId);
    }

    public boolean isDemo() {
        return licenseService.isDemo();
    }

    public void refresh(String sessionId) {
        licenseService.refresh(sessionId);
    }

    public boolean hasModule(String sessionId, int moduleId) {
        return licenseService.hasModule(moduleId, sessionId);
    }

    public boolean hasModule(int moduleId) {
        return licenseService.hasModule(moduleId);
    }

    public boolean isConnected(String sessionId) {
        return licenseService.isConnected(sessionId);
    }

    /**
     * A per-session check of module 14, while the constructor checks the same module with no
     * session.
     */
    public boolean isVetLicense(String sessionId)
    {
        return hasModule(sessionId, 14);
    }

    /**
     * Reads the connected count from the session-less license info.
     */
    public int getConnected() {
        return licenseService.getInfo().getConnected();
    }
}
