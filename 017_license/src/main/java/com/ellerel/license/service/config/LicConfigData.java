package com.ellerel.license.service.config;

import com.ellerel.license.DecodeConfig;
import com.ellerel.license.modules.config.BaseModuleConfigData;
import com.ellerel.license.modules.config.Module3dConfigData;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-application license settings. Subclasses supply the abstract identity values and may
 * override any of the defaults below.
 */
public abstract class LicConfigData
{
    //license online server url
    public abstract String getLicServerUrl();

    public abstract Path getLicFilePath();

    public abstract String getSoftware();

    public abstract String getVersion();

    public abstract String getReleaseDate();

    /**
     * How long the client number of connection will be kept since last request.
     * If new request reconnect will be updated
     * @return seconds
     */
    public int getClientExpireInSeconds()
    {
        // Default of 120 seconds, so a client is kept for two minutes after its last request
        // unless a subclass overrides this.
        return 120;
    }

    /**
     * application is unique and cannot run if another application is already running.
     */
    public boolean runInstanceLock()
    {
        return true;
    }

    /**
     * Validates application when needed on all operations.
     */
    public boolean runPeriodicValidation()
    {
        return true;
    }

    /**
     * @return false to set isOnline in lic-info false
     */
    public boolean runPeriodicOnline()
    {
        return true;
    }

    /**
     * @return modules versions, date
     */
    public Map<Integer, BaseModuleConfigData> getModuleConfig()
    {
        // A LinkedHashMap keeps modules in insertion order, keyed by module number. The 3d entry
        // reads getReleaseDate and getClientExpireInSeconds, so overriding those getters changes
        // it too.
        Map<Integer, BaseModuleConfigData> mo = new LinkedHashMap<>();

        mo.put(1, new BaseModuleConfigData(true));

        mo.put(14, new BaseModuleConfigData(true));

        //3d
        mo.put(256, new Module3dConfigData(true, getReleaseDate(), getClientExpireInSeconds()));

        return mo;
    }

    public DecodeConfig getDecoderConfig()
    {
        // Null by default, so subclasses that need a decoder must override this.
        return null;
    }
}
