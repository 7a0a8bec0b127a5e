/*
 * Holds the connection and search settings of one query/retrieve plugin instance: the remote host,
 * port and AE title, the local AE title, the cache directory and the search options. validate
 * checks only the connection fields. The string getters for those fields map null to an empty
 * string, and the two Boolean options read through is-getters default to true when unset.
 */
package com.ellerel.pacs.gateway.plugin.qr;

/**
 * QR configuration data structure.
 */
public class Config {

    private String id;
    private String localAET;
    private String remoteAET;
    private String remoteHost;
    private int remotePort;
    /**
     * These three options are Boolean rather than boolean, so null can mean not configured.
     */
    private Boolean studyLevelRequest;
    private String defaultStartDate = "";
    private String defaultEndDate = "";
    private Boolean strictSearchIsEnabled;
    private Boolean multipleModalitySupport;
    private String cacheDir;

    public Config(String id, String localAET, String remoteAET, String remoteHost, int remotePort) {
        this.id = id;
        this.localAET = localAET;
        this.remoteAET = remoteAET;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    /**
     * Checks the fields in order and throws on the first bad one. Because the getters turn null
     * into "", an unset AE title or host fails as empty. The port must be 1 to 65535, so 0 (the
     * int default when never set) and 70000 are both rejected.
     */
    public void validate() {
        if (getLocalAET().isEmpty()) {
            throw new QRPluginException("Invalid parameter 'localAET'");
        } else if (getRemoteAET().isEmpty()) {
            throw new QRPluginException("Invalid parameter 'remoteAET'");
        } else if (getRemoteHost().isEmpty()) {
            throw new QRPluginException("Invalid parameter 'remoteHost'");
        } else if (remotePort <= 0 || remotePort > 65535) {
            throw new QRPluginException("Invalid parameter 'remotePort'");
        } else {
            return;
        }
    }


    public String getId() {
        return CommonUtil.getString(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalAET() {
        return CommonUtil.getString(localAET);
    }

    public void setLocalAET(String localAET) {
        this.localAET = localAET;
    }

    public String getRemoteAET() {
        return CommonUtil.getString(remoteAET);
    }

    public void setRemoteAET(String remoteAET) {
        this.remoteAET = remoteAET;
    }

    public String getRemoteHost() {
        return CommonUtil.getString(remoteHost);
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public boolean isStudyLevelRequest() {
        if (studyLevelRequest == null) {
            return true;
        }
        return studyLevelRequest;
    }

    public void setStudyLevelRequest(Boolean studyLevelRequest) {
        this.studyLevelRequest = studyLevelRequest;
    }

    /**
     * Unlike the string getters above, the date getters return the field as stored, so a null
     * passed to the setter stays null.
     */
    public String getDefaultStartDate() {
        return defaultStartDate;
    }

    public void setDefaultStartDate(String defaultStartDate) {
        this.defaultStartDate = defaultStartDate;
    }

    public String getDefaultEndDate() {
        return defaultEndDate;
    }

    public void setDefaultEndDate(String defaultEndDate) {
        this.defaultEndDate = defaultEndDate;
    }

    /**
     * Returned as stored, null included; with null, the search builder takes strictness from each
     * request's strict filters instead.
     */
    public Boolean getStrictSearchIsEnabled() {
        return strictSearchIsEnabled;
    }

    public void setStrictSearchIsEnabled(Boolean strictSearchIsEnabled) {
        this.strictSearchIsEnabled = strictSearchIsEnabled;
    }

    public boolean isMultipleModalitySupport() {
        if (multipleModalitySupport == null) {
            return true;
        }
        return multipleModalitySupport;
    }

    public void setMultipleModalitySupport(Boolean multipleModalitySupport) {
        this.multipleModalitySupport = multipleModalitySupport;
    }

    public String getCacheDir() {
        return CommonUtil.getString(cacheDir);
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public String toString() {
        // Prints raw fields, so unset strings show as null, while the two defaulting flags show
        // their effective value.
        return "{" +
                "id='" + id + '\'' +
                ", localAET='" + localAET + '\'' +
                ", remoteAET='" + remoteAET + '\'' +
                ", remoteHost='" + remoteHost + '\'' +
                ", remotePort=" + remotePort +
                ", studyLevelRequest=" + isStudyLevelRequest() +
                ", defaultStartDate='" + defaultStartDate + '\'' +
                ", defaultEndDate='" + defaultEndDate + '\'' +
                ", strictSearchIsEnabled=" + strictSearchIsEnabled +
                ", multipleModalitySupport=" + isMultipleModalitySupport() +
                ", cacheDir='" + cacheDir + '\'' +
                '}';
    }
}
