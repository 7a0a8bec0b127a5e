/*
 * Holds the plugin's database connection and search settings, and uses validate to check that the
 * four required values are present and to pick which study entity class queries should name.
 * Values arrive through the seven-argument constructor or the setters. validate must run before
 * getStudyClass is relied on, because only validate switches studyClass from the MySQL default to
 * the PostgreSQL entity. Image builds one of these lazily and calls validate every time it reads
 * it. toString reports whether a password is set, not its text.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyMySqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyPostgreSqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static final Logger log = LoggerFactory.getLogger(Config.class);
    private String id;
    private String url;
    private String userName;
    private String password;
    private String encoding;
    private String encodingTo;
    /**
     * Left null unless set; getUseModalityAggregation then reports true, while toString shows the
     * raw null.
     */
    private Boolean useModalityAggregation;
    private Boolean strictSearchIsEnabled;
    /**
     * Both default dates start as empty strings rather than null, so readers get a non-null value
     * unless a setter stores null.
     */
    private String defaultStartDate = "";
    private String defaultEndDate = "";
    /**
     * The MySQL entity is the default; validate replaces it only when the url contains the
     * PostgreSQL JDBC prefix.
     */
    private Class<?> studyClass = StudyMySqlEntity.class;

    public Config() {
    }

    /**
     * useModalityAggregation and the two default dates are not taken here and must be set
     * separately.
     */
    public Config(String id, String url, String userName, String password, String encoding, String encodingTo, Boolean strictSearchIsEnabled) {
        this.id = id;
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.encoding = encoding;
        this.encodingTo = encodingTo;
        this.strictSearchIsEnabled = strictSearchIsEnabled;
    }


    /**
     * Checks run in the fixed order id, url, userName, password, so only the first missing value
     * is logged and thrown. Nothing is thrown once all four pass.
     */
    public void validate() {
        if (CommonUtil.isEmpty(id)) {
            log.error("Invalid parameter 'id'");
            throw new PacsOnePluginException("Missing plugin parameter 'id'");
        }
        if (CommonUtil.isEmpty(url)) {
            log.error("Invalid parameter 'url'");
            throw new PacsOnePluginException("Missing database connection address parameter 'url'");
        }
        if (CommonUtil.isEmpty(userName)) {
            log.error("Invalid parameter 'username'");
            throw new PacsOnePluginException("Missing database connection user name parameter 'username'");
        }
        if (CommonUtil.isEmpty(password)) {
            log.error("Invalid parameter 'password'");
            throw new PacsOnePluginException("Missing database connection user passwrd parameter 'password'");
        }
        if (url.contains("jdbc:postgresql")) {
            studyClass = StudyPostgreSqlEntity.class;
        }
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Class<?> getStudyClass() {
        return studyClass;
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
        // A null setting means not configured, and it is read as enabled.
        if (useModalityAggregation == null) {
            return Boolean.TRUE;
        }
        return useModalityAggregation;
    }

    public void setUseModalityAggregation(Boolean useModalityAggregation) {
        this.useModalityAggregation = useModalityAggregation;
    }

    public Boolean getStrictSearchIsEnabled() {
        return strictSearchIsEnabled;
    }

    public void setStrictSearchIsEnabled(Boolean strictSearchIsEnabled) {
        this.strictSearchIsEnabled = strictSearchIsEnabled;
    }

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

    @Override
    public String toString() {
        return "{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", userName='" + userName + '\'' +
                ", password=" + !CommonUtil.isEmpty(password) +
                ", encoding='" + encoding + '\'' +
                ", encodingTo='" + encodingTo + '\'' +
                ", useModalityAggregation=" + useModalityAggregation +
                ", strictSearchIsEnabled=" + strictSearchIsEnabled +
                ", defaultStartDate='" + defaultStartDate + '\'' +
                ", defaultEndDate='" + defaultEndDate + '\'' +
                '}';
    }
}
