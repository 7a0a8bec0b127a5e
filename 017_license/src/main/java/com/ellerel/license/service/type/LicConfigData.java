package com.ellerel.license.service.type;

import com.ellerel.license.DecodeConfig;
import com.ellerel.license.modules.config.BaseModuleConfigData;
import com.ellerel.license.modules.config.Module3dConfigData;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings an application supplies. Only the path, server URL, software name, version and release
 * date must be implemented; everything else has a default.
 */
public interface LicConfigData {
    /**
     * Path to license file for your software.<br/>
     *
     * @return path of file location.
     */
    Path getLicFilePath();

    /**
     * The License server address for your software.<br/>
     *
     * @return url of remote license server.
     */
    String getLicServerUrl();

    /**
     * The client expiration time in seconds.<br/>
     *
     * @return expiration time in seconds.
     */
    default int getClientExpireInSeconds() {
        // Default of 120 seconds, also passed into the module 256 entry below.
        return 120;
    }

    /**
     * Run instance lock check?<br/>
     *
     * @return true if instance lock should be executed.
     */
    default boolean runInstanceLock() {
        return true;
    }

    /**
     * Run periodic offline license validation?<br/>
     *
     * @return true if periodic validation should be executed.
     */
    default boolean runPeriodicValidation() {
        return true;
    }

    /**
     * Run periodic online license validation?<br/>
     *
     * @return true if online validation should be executed.
     */
    default boolean runPeriodicOnline() {
        return true;
    }

    /**
     * The modules config of software, keyed by module id.<br/>
     *
     * @return modules config.
     */
    default Map<Integer, BaseModuleConfigData> getModuleConfig() {
        // LinkedHashMap keeps the order 1, 14, 256. A new map is built on each call, so changes to
        // a returned map are not kept.
        Map<Integer, BaseModuleConfigData> modules = new LinkedHashMap<>();
        modules.put(1, new BaseModuleConfigData(true));
        modules.put(14, new BaseModuleConfigData(true));
        // Reads getReleaseDate and getClientExpireInSeconds, so overriding either also changes
        // this entry.
        modules.put(256, new Module3dConfigData(true, getReleaseDate(), getClientExpireInSeconds()));
        return modules;
    }

    /**
     * The decoder config.<br/>
     *
     * @return decoder config class
     */
    default DecodeConfig getDecoderConfig() {
        // Returns null unless overridden.
        return null;
    }

    /**
     * The main software name.<br/>
     *
     * @return software name.
     */
    String getSoftware();

    /**
     * The main software version.<br/>
     *
     * @return version.
     */
    String getVersion();

    /**
     * The main software release date.<br/>
     *
     * @return date.
     */
    String getReleaseDate();
}
