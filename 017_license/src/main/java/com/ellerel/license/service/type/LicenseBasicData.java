package com.ellerel.license.service.type;

import com.ellerel.license.util.CommonUtils;

/**
 * The application's own license settings, with host, product ID and serial lock taken from the
 * loaded license.
 */
public class LicenseBasicData
{
    private String software;
    private String version;
    private String releaseDate;
    private String url;
    private String host;
    private String productID;
    private boolean lockSerial;

    public String getSoftware()
    {
        return CommonUtils.getString(software);
    }

    public void setSoftware(String software)
    {
        this.software = software;
    }

    public String getVersion()
    {
        return CommonUtils.getString(version);
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getReleaseDate()
    {
        return CommonUtils.getString(releaseDate);
    }

    public void setReleaseDate(String releaseDate)
    {
        this.releaseDate = releaseDate;
    }

    public String getUrl()
    {
        return CommonUtils.getString(url);
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getHost()
    {
        return CommonUtils.getString(host);
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getProductID()
    {
        return CommonUtils.getString(productID);
    }

    public void setProductID(String productID)
    {
        this.productID = productID;
    }

    public boolean isLockSerial()
    {
        return lockSerial;
    }

    public void setLockSerial(boolean lockSerial)
    {
        this.lockSerial = lockSerial;
    }
}
