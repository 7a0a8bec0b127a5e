/*
 * Limits the software to a single running instance with an InstanceLock keyed on the MD5 of the
 * license handler's instance name. start takes the lock when locking is enabled and stop releases
 * it. restart takes the lock again whenever the instance name has changed since the last
 * successful restart. If that fails, it disconnects the client, forbids use and rethrows.
 */
package com.ellerel.license.service;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.pc.MyPCData;
import com.ellerel.license.util.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseInstance {

    private static final Logger log = LoggerFactory.getLogger(LicenseInstance.class);

    private InstanceLock locker;
    private String instanceName;

    private LicenseClient licenseClient;
    /** Allow only one running instance */
    private boolean lockInstance;


    public LicenseInstance(boolean lockInstance, LicenseClient licenseClient) {
        this.instanceName = "";
        this.licenseClient = licenseClient;
        this.lockInstance = lockInstance;
    }

    /**
     * A second call while the lock is held does nothing, and with lockInstance false no lock is
     * taken.
     */
    public synchronized void start() {
        if (lockInstance && locker == null) {
            locker = new InstanceLock();
            if (!locker.lock(CommonUtils.getMD5(getInstanceName()))) {
                log.error("Detected one instance already started");
                throw new LicenseException("License support only 1 " + getSoftware() + " instance");
            }
            if (log.isDebugEnabled()) {
                log.debug("Started one instance {}, {}", getSoftware(), MyPCData.osInfo());
            }
        }
    }

    /**
     * locker is cleared only after unlock returns; if unlock throws, the error is only logged and
     * the lock object is kept.
     */
    public synchronized void stop() {
        if (locker == null) { return; }
        try {
            locker.unlock();
            locker = null;
            log.debug("Instance closed");
        } catch (Exception e) {
            log.error("Fails close instance", e);
        }
    }

    /**
     * instanceName starts empty, so the first call restarts, and it is updated only after start
     * succeeds, so a failed restart is tried again on the next call.
     */
    public synchronized void restart() {
        String name = getInstanceName();
        if (!instanceName.equals(name)) {
            try {
                this.stop();
                this.start();
                this.instanceName = name;
            } catch (LicenseException e) {
                licenseClient.disconnect();
                licenseClient.informAndForbid(e.getMessage());
                throw e;
            }
        }
    }

    private String getInstanceName() {
        return licenseClient.getLicHandler().getInstanceName();
    }

    private String getSoftware() {
        return licenseClient.getData().getSoftware();
    }

}
