/*
 * Holds the plugin's database connection, storage and encoding settings, filled through the
 * six-argument constructor or the setters. validate checks that url, user name, password and
 * storage are non-empty; for the first one missing it logs an error and throws
 * Dcm4chee5PluginException. Several accessors apply defaults and write them back into the field: a
 * null id becomes an empty string, an empty PACS version becomes 5.7, and a null aggregation flag
 * becomes true. The encoding pair feeds ResultBuilder's text re-encoding, and toString reports
 * every setting but shows the password only as a boolean.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.config;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger log = LoggerFactory.getLogger(Config.class);

    private String id;
    private String pacsVersion;
    private String url;
    private String userName;
    private String password;
    private String storage;
    private String encoding;
    private String encodingTo;

    /**
     * Defaults to true, and setAggregateDataByDatabase maps a null argument back to true.
     */
    private boolean aggregateDataByDatabase = true;
//constructor that takes 6 parameters or empty constructor
    public Config() {

    }

    public Config(String id, String version, String url, String userName, String password, String storage) {
        this.id = id;
        this.pacsVersion = version;
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.storage = storage;
    }
    //function check if required parameters "url", "userName", "password", and "storage" are not empty
    public void validate() {
        // The checks run in a fixed order, so when several settings are missing only the first
        // one, starting with url, is reported; encoding, encodingTo and id are not checked.
        if (CommonUtil.isEmpty(url)) {
            log.error("Missing database connection address parameter 'url'");
            throw new Dcm4chee5PluginException("Missing database connection address parameter " + "'url'");
        }
        if (CommonUtil.isEmpty(userName)) {
            log.error("Missing database connection user name parameter 'username'");
            throw new Dcm4chee5PluginException(
                    "Missing database connection user name parameter " + "'username'");
        }
        if (CommonUtil.isEmpty(password)) {
            log.error("Missing database connection user password parameter 'password'");
            throw new Dcm4chee5PluginException(
                    "Missing database connection user password parameter " + "'password'");
        }
        if (CommonUtil.isEmpty(storage)) {
            log.error("Missing archive path list parameter 'storage'");
            throw new Dcm4chee5PluginException("Missing archive path list parameter " + "'storage'");
        }
    }
    //setters and getters 
    public String getId() {
        // Replaces null with an empty string on first read and stores it, so later reads of the
        // field see an empty string instead of null.
        if (id == null) {
            id = "";
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    //setters and getters 
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    //setters and getters 
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    //setters and getters 
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    //setters and getters 
    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }
    //setters and getters 
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    //setters and getters 
    public String getEncodingTo() {
        return encodingTo;
    }

    public void setEncodingTo(String encodingTo) {
        this.encodingTo = encodingTo;
    }
    //setters and getters 
    public boolean isAggregateDataByDatabase() {
        return aggregateDataByDatabase;
    }

    /**
     * Takes a boxed Boolean so that a missing configuration value can arrive as null; null is
     * treated as true instead of failing on unboxing.
     */
    public void setAggregateDataByDatabase(Boolean aggregateDataByDatabase) {
        if (aggregateDataByDatabase != null) {
            this.aggregateDataByDatabase = aggregateDataByDatabase;
        } else {
            this.aggregateDataByDatabase = true;
        }
    }
    //setters and getters 
    public String getPacsVersion() {
        // An unset or empty version falls back to 5.7, and the default is written into the field,
        // so calling this getter changes the stored state.
        if (CommonUtil.isEmpty(pacsVersion)) {
            pacsVersion = "5.7";
        }
        return pacsVersion;
    }

    public void setPacsVersion(String pacsVersion) {
        this.pacsVersion = pacsVersion;
    }
    
@Override
//Overriding the default toString() method to return a string representation of the Config object with id, PACS version, database connection settings (the password only as whether it is set), storage and encoding.
    public String toString() {
        // Calls getPacsVersion, so printing the config also stores the 5.7 default; the password
        // appears only as true or false for whether it is non-empty, and id is printed as stored,
        // possibly as null.
        return "{" + "id='" + id + '\'' + ", pacsVersion='" + getPacsVersion() + '\'' + ", url='" + url + '\''
                + ", userName='" + userName + '\'' + ", password=" + !CommonUtil.getStringVal(password).isEmpty()
                + ", storage='" + storage + '\'' + ", encoding='" + encoding + '\'' + ", encodingTo='"
                + encodingTo + '\'' + ", aggregateDataByDatabase=" + aggregateDataByDatabase + '}';
    }
}
