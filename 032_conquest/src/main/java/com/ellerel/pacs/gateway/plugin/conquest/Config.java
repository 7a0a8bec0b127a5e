/*
 * Holds the plugin's database connection and file-name encoding settings as a mutable bean, filled
 * through the seven-argument constructor or the setters. validate() should run after filling it,
 * and rejects a configuration missing any of the four required connection values. encoding,
 * encodingTo and strictSearchIsEnabled stay optional. Only useModalityAggregation has a fallback
 * value, applied in its getter, and toString replaces the password with a presence flag.
 */
package com.ellerel.pacs.gateway.plugin.conquest;

import com.ellerel.pacs.gateway.plugin.conquest.utils.CommonUtils;
import com.ellerel.pacs.gateway.plugin.conquest.utils.ConquestPluginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents plugin configuration
 */
public class Config {

    private static final Logger log = LoggerFactory.getLogger(Config.class);

    /**
     * plugin id
     */
    private String id;
    /**
     * database connection address parameter.
     */
    private String url;
    /**
     * database connection user name.
     */
    private String userName;
    /**
     * database connection user password.
     */
    private String password;
    /**
     * source encoding of file names
     */
    private String encoding;
    /**
     * encoding to convert file names to
     */
    private String encodingTo;

    /**
     * Whether modality aggregation is used; defaults to true when not set
     */
    private Boolean useModalityAggregation;
    /**
     * Unlike useModalityAggregation this flag has no fallback, so its getter returns null when it
     * was never set.
     */
    private Boolean strictSearchIsEnabled;

    public Config() {
    }

    /**
     * Does not set useModalityAggregation, so objects built here report it as true until the
     * setter is called.
     */
    public Config(String id, String url, String userName, String password, String encoding, String encodingTo,
            Boolean strictSearchIsEnabled) {
        this.id = id;
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.encoding = encoding;
        this.encodingTo = encodingTo;
        this.strictSearchIsEnabled = strictSearchIsEnabled;
    }

    /**
     * Check for missing parameters
     */
    public void validate() {
        // Checks run in the order id, url, userName, password, and only the first missing value is
        // logged and thrown, so a config lacking several parameters reports them one at a time.
        if (CommonUtils.isEmpty(id)) {
            log.error("Invalid parameter 'id'");
            throw new ConquestPluginException("Missing plugin parameter 'id'");
        }
        if (CommonUtils.isEmpty(url)) {
            log.error("Invalid parameter 'url'");
            throw new ConquestPluginException("Missing database connection address parameter 'url'");
        }
        if (CommonUtils.isEmpty(userName)) {
            log.error("Invalid parameter 'username'");
            throw new ConquestPluginException("Missing database connection user name parameter 'username'");
        }
        if (CommonUtils.isEmpty(password)) {
            log.error("Invalid parameter 'password'");
            throw new ConquestPluginException("Missing database connection user password parameter 'password'");
        }
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncodingTo() {
        return encodingTo;
    }

    public void setEncodingTo(String encodingTo) {
        this.encodingTo = encodingTo;
    }

    public Boolean getUseModalityAggregation() {
        if (useModalityAggregation == null) {
            return true; // if nothing is configured - we use modality aggregation by default
        }
        return useModalityAggregation;
    }

    public void setUseModalityAggregation(Boolean useModalityAggregation) {
        this.useModalityAggregation = useModalityAggregation;
    }

    /**
     * Returns the stored Boolean as is, including null, so callers unboxing it to boolean need a
     * value set first.
     */
    public Boolean getStrictSearchIsEnabled() {
        return strictSearchIsEnabled;
    }

    public void setStrictSearchIsEnabled(Boolean strictSearchIsEnabled) {
        this.strictSearchIsEnabled = strictSearchIsEnabled;
    }

    @Override
    public String toString() {
        // The password is rendered as true or false for whether it is non-empty, so its value is
        // not printed. useModalityAggregation is printed raw, showing null rather than the
        // getter's default of true.
        return "{" + "id='" + id + '\'' + ", url='" + url + '\'' + ", userName='" + userName + '\'' + ", password='"
                + !CommonUtils.isEmpty(password) + '\'' + ", encoding='" + encoding + '\'' + ", encodingTo='" + encodingTo + '\''
                + ", useModalityAggregation=" + useModalityAggregation + ", strictSearchIsEnabled="
                + strictSearchIsEnabled + '}';
    }
}
