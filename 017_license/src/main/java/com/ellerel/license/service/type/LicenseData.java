/*
 * Models one license record that Jackson reads from or writes to JSON, mapping each field to a
 * short key such as a for the connection limit or mm for modules. Yes/no options are stored as
 * ints, and each isX method treats exactly 1 as true. The modules value is kept untyped so it can
 * hold either one map or a list of maps, and getModules turns both into a list. A record whose
 * signature hash getter returns an empty string counts as a demo.
 */
package com.ellerel.license.service.type;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.license.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LicenseData extends LicenseCommonData
{
    /**
     * Signature hash read from the lic key; isDemo depends on whether its getter returns an empty
     * string.
     */
    @JsonProperty("lic") private String publicDataHash;
    /**
     * Has no JsonProperty, so Jackson uses its default property name; it holds a locally computed
     * hash next to the signature hash.
     */
    private String calcPublicDataHash;
    /**
     * Defaults to 1, so a JSON document without the a key still reports one connection.
     */
    @JsonProperty("a") private int maxConnection = 1;
    @JsonProperty("s") private String software;
    @JsonProperty("p") private String productID;
    @JsonProperty("h") private String host;
    @JsonProperty("ss") private String serial;
    @JsonProperty("u") private String updateTo;
    @JsonProperty("v") private String validTo;
    @JsonProperty("i") private String instance;
    /**
     * This flag and the usedAsModule, docker, lockSerial and online flags read as true only at
     * exactly 1; values such as 2 or -1 read as false.
     */
    @JsonProperty("re") private int rebranded;
    @JsonProperty("rm") private int usedAsModule;
    @JsonProperty("dc") private int docker;
    @JsonProperty("lss") private int lockSerial;
    //lic validated online
    @JsonProperty("o") private int online;
    //lic can be updated from online license alias
    @JsonProperty("ou") private int onlineUpdate = 1;
    @JsonProperty("oe") private String onlineExpire;
    /**
     * Declared as Object because the mm key may hold a single JSON object or an array, which
     * Jackson stores here as a Map or a List.
     */
    @JsonProperty("mm") private Object modules;

    public String getPublicDataHash()
    {
        return CommonUtils.getString(publicDataHash);
    }

    /**
     * @param publicDataHash Signature hash, for comparing with calculated and decoded hash, if needed
     */
    public void setPublicDataHash(String publicDataHash)
    {
        this.publicDataHash = publicDataHash;
    }

    public String getCalcPublicDataHash()
    {
        return CommonUtils.getString(calcPublicDataHash);
    }

    public void setCalcPublicDataHash(String calcPublicDataHash)
    {
        this.calcPublicDataHash = calcPublicDataHash;
    }

    public int getMaxConnection()
    {
        return maxConnection;
    }

    /**
     * @param maxConnection Maximum number of concurrent connections.
     */
    public void setMaxConnection(int maxConnection)
    {
        this.maxConnection = maxConnection;
    }

    public String getSoftware()
    {
        return CommonUtils.getString(software);
    }

    public void setSoftware(String software)
    {
        this.software = software;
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

    /**
     * @param host hostname or other string concatenation limitation, if exists
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    public String getSerial()
    {
        return CommonUtils.getString(serial);
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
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
     * @param validTo expiration date of modules in format: yyyyMMdd
     */
    public void setValidTo(String validTo)
    {
        this.validTo = validTo;
    }

    public String getInstance()
    {
        return CommonUtils.getString(instance);
    }

    public void setInstance(String instance)
    {
        this.instance = instance;
    }

    public int getRebranded()
    {
        return rebranded;
    }

    public boolean isRebranded()
    {
        return rebranded == 1;
    }

    /**
     * @param rebranded Rebranding flag
     */
    public void setRebranded(int rebranded)
    {
        this.rebranded = rebranded;
    }

    public int getUsedAsModule()
    {
        return usedAsModule;
    }

    public boolean isUsedAsModule()
    {
        return usedAsModule == 1;
    }

    public void setUsedAsModule(int usedAsModule)
    {
        this.usedAsModule = usedAsModule;
    }

    public int getDocker()
    {
        return docker;
    }

    public boolean isDocker()
    {
        return docker == 1;
    }

    public void setDocker(int docker)
    {
        this.docker = docker;
    }

    public int getLockSerial()
    {
        return lockSerial;
    }

    public boolean isLockSerial()
    {
        return lockSerial == 1;
    }

    public void setLockSerial(int lockSerial)
    {
        this.lockSerial = lockSerial;
    }

    public int getOnline()
    {
        return online;
    }

    public boolean isOnline()
    {
        return online == 1;
    }

    public void setOnline(int online)
    {
        this.online = online;
    }

    public int getOnlineUpdate()
    {
        return onlineUpdate;
    }

    /**
     * @param onlineUpdate lic can be updated from online license alias
     */
    public void setOnlineUpdate(int onlineUpdate)
    {
        this.onlineUpdate = onlineUpdate;
    }

    public String getOnlineExpire()
    {
        return CommonUtils.getString(onlineExpire);
    }

    public void setOnlineExpire(String onlineExpire)
    {
        this.onlineExpire = onlineExpire;
    }

    /**
     * Returns the modules as a list, whichever shape was stored.
     */
    public List<Map> getModules()
    {
        if (modules == null)
        {
            // The new empty list is stored back, so items added to the returned list stay in the
            // record.
            modules = new ArrayList<Map>();
        }
        //if has single module only
        if (modules instanceof Map)
        {
            // A single map is wrapped in a fixed-size list that is not stored; adding to it throws
            // UnsupportedOperationException and the field keeps the bare map.
            return Arrays.asList((Map) modules);
        }
        // Any other non-null value is cast unchecked: a value that is not a List fails here with
        // ClassCastException, and a List of non-maps fails only when an element is read as a Map.
        return (List<Map>) modules;
    }

    public void setModules(Object modules)
    {
        this.modules = modules;
    }

    /**
     * Demo status is derived on each call from the hash getter, not stored, so setting a non-empty
     * hash turns a demo into a full license.
     */
    public boolean isDemo()
    {
        //demo don't have hash
        return getPublicDataHash().isEmpty();
    }

    @Override
    public String toString()
    {
        // Prints the raw fields, so unset strings appear as null. Both hash fields are left out
        // before the parent's distributor and end user are appended.
        return "{" +
                ", maxConnection=" + maxConnection +
                ", software='" + software + '\'' +
                ", productID='" + productID + '\'' +
                ", host='" + host + '\'' +
                ", serial='" + serial + '\'' +
                ", updateTo='" + updateTo + '\'' +
                ", validTo='" + validTo + '\'' +
                ", instance='" + instance + '\'' +
                ", rebranded=" + rebranded +
                ", usedAsModule=" + usedAsModule +
                ", docker=" + docker +
                ", lockSerial=" + lockSerial +
                ", online=" + online +
                ", onlineUpdate=" + onlineUpdate +
                ", onlineExpire='" + onlineExpire + '\'' +
                ", modules=" + modules +
                "} " + super.toString();
    }
}
