/*
 * Carries a serial and an activation code together with the inherited distributor and end-user
 * parts. Both getters pass the stored field through CommonUtils.getString.
 */
package com.ellerel.license.service.type;

import com.ellerel.license.util.CommonUtils;

public class LicenseActivationData extends LicenseCommonData
{
    private String serial;
    private String activationCode;

    public String getSerial()
    {
        return CommonUtils.getString(serial);
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getActivationCode()
    {
        return CommonUtils.getString(activationCode);
    }

    public void setActivationCode(String activationCode)
    {
        this.activationCode = activationCode;
    }

    @Override
    public String toString()
    {
        // Prints the raw fields rather than the getter results, then appends the parent's
        // distributor and end user.
        return "{" + "serial='" + serial + '\'' + ", activationCode='" + activationCode + '\'' + "} " + super.toString();
    }
}
