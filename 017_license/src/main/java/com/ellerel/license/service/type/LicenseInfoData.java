/*
 * Summarises the license state for reporting. It combines the application's software, version and
 * release date with the connection limit, the current connection count and ready-to-use module
 * objects. Unlike LicenseData it has no JSON key mappings and keeps its options as booleans.
 * Fields start in a defensive state: demo is true, the limit is 0 with the name "0", and the
 * module list is created on first read. An object that was never filled therefore reads as a demo
 * with no modules.
 */
package com.ellerel.license.service.type;

import com.ellerel.license.modules.types.BaseModuleData;
import com.ellerel.license.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class LicenseInfoData extends LicenseCommonData
{
    //summary of all valid licenses
    private int maxConnection;
    /**
     * Starts as "0", the same figure as the initial maxConnection of 0, rather than null.
     */
    private String maxConnectionName = "0";
    /**
     * Current connection count, stored as given; nothing here checks it against maxConnection, so
     * a value above the limit is kept as is.
     */
    private int connected;

    private String software;
    private String version;
    private String releaseDate;
    private String serial;
    private String productID;
    private String host;
    private String updateTo;
    private String validTo;
    /**
     * This flag and the usedAsModule, docker and online flags are booleans here, unlike the int
     * flags of LicenseData, so they have no int getter.
     */
    private boolean rebranded;
    private boolean usedAsModule;
    private boolean docker;
    private boolean online;
    /**
     * Defaults to true, so the summary reads as a demo until setDemo(false) is called.
     */
    private boolean demo = true;
    /**
     * Held as one string with no link to the modules list, so the two can disagree if only one is
     * updated.
     */
    private String moduleNames;
    /**
     * Holds BaseModuleData objects rather than the raw maps that LicenseData.getModules returns.
     */
    private List<BaseModuleData> modules;

    public int getMaxConnection()
    {
        return maxConnection;
    }

    public void setMaxConnection(int maxConnection)
    {
        this.maxConnection = maxConnection;
    }

    /**
     * @return active license name
     */
    public String getMaxConnectionName()
    {
        // Passes the name through CommonUtils.getString, as every string getter in this class
        // does.
        return CommonUtils.getString(maxConnectionName);
    }

    public void setMaxConnectionName(String maxConnectionName)
    {
        this.maxConnectionName = maxConnectionName;
    }

    public int getConnected()
    {
        return connected;
    }

    public void setConnected(int connected)
    {
        this.connected = connected;
    }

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

    /**
     * @param releaseDate application release date in format: yyyyMMdd
     */
    public void setReleaseDate(String releaseDate)
    {
        this.releaseDate = releaseDate;
    }

    public String getSerial()
    {
        return CommonUtils.getString(serial);
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public String getProductID()
    {
        return CommonUtils.getString(productID);
    }

    public void setProductID(String productID)
    {
        this.productID = productID;
    }

    public String getHost()
    {
        return CommonUtils.getString(host);
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getUpdateTo()
    {
        return CommonUtils.getString(updateTo);
    }

    /**
     * @param updateTo expiration date of updates in format: yyyyMMdd
     */
    public void setUpdateTo(String updateTo)
    {
        this.updateTo = updateTo;
    }

    public String getValidTo()
    {
        return CommonUtils.getString(validTo);
    }

    /**
     * @param validTo expiration date of Application in format: yyyyMMdd
     */
    public void setValidTo(String validTo)
    {
        this.validTo = validTo;
    }

    public boolean isRebranded()
    {
        return rebranded;
    }

    /**
     * @param rebranded Rebranding flag
     */
    public void setRebranded(boolean rebranded)
    {
        this.rebranded = rebranded;
    }

    public boolean isUsedAsModule()
    {
        return usedAsModule;
    }

    public void setUsedAsModule(boolean usedAsModule)
    {
        this.usedAsModule = usedAsModule;
    }

    public boolean isDocker()
    {
        return docker;
    }

    public void setDocker(boolean docker)
    {
        this.docker = docker;
    }

    public boolean isOnline()
    {
        return online;
    }

    public void setOnline(boolean online)
    {
        this.online = online;
    }

    public boolean isDemo()
    {
        return demo;
    }

    /**
     * @param demo Summary of all licenses is demo only
     */
    public void setDemo(boolean demo)
    {
        this.demo = demo;
    }

    public String getModuleNames()
    {
        return CommonUtils.getString(moduleNames);
    }

    public void setModuleNames(String moduleNames)
    {
        this.moduleNames = moduleNames;
    }

    /**
     * @return all ready-to-use module classes
     */
    public List<BaseModuleData> getModules()
    {
        // Created and stored on first read, so additions through the returned list persist; after
        // setModules(null) the next read again supplies a new empty list.
        if (modules == null)
        {
            modules = new ArrayList<>();
        }
        return modules;
    }

    public void setModules(List<BaseModuleData> modules)
    {
        // Stores the caller's list itself, so later changes made through either reference are seen
        // by both.
        this.modules = modules;
    }

    @Override
    public String toString()
    {
        // Uses raw fields, so unset strings print as null even though their getters go through
        // CommonUtils.getString, and modules prints null until first read.
        return "{" +
                "maxConnection=" + maxConnection +
                ", maxConnectionName='" + maxConnectionName + '\'' +
                ", connected=" + connected +
                ", software='" + software + '\'' +
                ", version='" + version + '\'' +
                ", releaseDate='" + releaseDate + '\'' +
                ", serial='" + serial + '\'' +
                ", updateTo='" + updateTo + '\'' +
                ", validTo='" + validTo + '\'' +
                ", rebranded=" + rebranded +
                ", usedAsModule=" + usedAsModule +
                ", docker=" + docker +
                ", online=" + online +
                ", demo=" + demo +
                ", moduleNames='" + moduleNames + '\'' +
                ", modules=" + modules +
                "} " + super.toString();
    }
}
