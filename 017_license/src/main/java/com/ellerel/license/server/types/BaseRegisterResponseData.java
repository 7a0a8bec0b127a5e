/*
 * Holds the message and license data of a register response. Both fields start empty rather than
 * null, toString prints the raw values, and getLicenseData passes the stored value through
 * CommonUtils.getString.
 */
package com.ellerel.license.server.types;

import com.ellerel.license.util.CommonUtils;

public class BaseRegisterResponseData {
    private String message = "";
    private String licenseData = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLicenseData() {
        return CommonUtils.getString(licenseData);
    }

    public void setLicenseData(String licenseData) {
        this.licenseData = licenseData;
    }

    @Override
    public String toString() {
        return "{" +
                "message='" + message + '\'' +
                ", licenseData='" + licenseData + '\'' +
                '}';
    }
}
