/*
 * Flattens a LicenseInfoData into four serializable values, read once in the constructor.
 */
package com.ellerel.meddream.api.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.license.service.type.LicenseInfoData;

public class LicenseResource {
    String updatesToDate;
    String serialNumber;
    String organization;
    /**
     * Jackson writes this field under the name isDemo instead of demo.
     */
    @JsonProperty("isDemo")
    boolean demo;

    public LicenseResource(LicenseInfoData licenseInfoData) {
        this.updatesToDate = licenseInfoData.getUpdateTo();
        this.serialNumber = licenseInfoData.getSerial();
        // Calls getName on the end user directly, so a null end user makes construction throw a
        // NullPointerException.
        this.organization = licenseInfoData.getEndUser().getName();
        this.demo = licenseInfoData.isDemo();
    }

    public String getUpdatesToDate() {
        return updatesToDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getOrganization() {
        return organization;
    }

    public boolean isDemo() {
        return demo;
    }
}
