/*
 * Stores service settings in a JSON object under the keys name, url, autoStart, logMessage and
 * logName. Configs are equal when their names match exactly and are ordered by name ignoring case.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ValueList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.JsonObject2;
import com.dorlafen.json.ListJsonObject;

public class ServiceConfig extends JsonObject2 implements Comparable {

    public ServiceConfig() {
        super();
    }

    /**
     * Builds from a clone of the given object's backing map.
     */
    public ServiceConfig(JsonObject2 json) {
        super((ObjectHashMap) ((ObjectHashMap) json.getValue2()).clone());
    }

    public ServiceConfig(ListJsonObject json) {
        super((ValueList) json.getValue2(), true);
    }

    /**
     * A missing name reads as "", so unnamed configs compare equal to one another.
     */
    public String getName() {
        String val = getText("name");
        return val == null ? "" : val;
    }

    public final void setName(String name) {
        putQuietly("name", name);
    }

    public String getUrl() {
        return getText("url");
    }

    public boolean isAutoStart() {
        return getBoolean("autoStart");
    }

    public final void setAutoStart(boolean value) {
        putQuietly("autoStart", value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * The match is case-sensitive while compareTo ignores case, so configs named "A" and "a"
     * compare as 0 yet are not equal.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof ServiceConfig)
            return getName().equals(((ServiceConfig) obj).getName());
        if (obj instanceof String)
            return getName().equals((String) obj);
        return false;
    }

    @Override
    public int compareTo(Object obj) {
        if (obj instanceof ServiceConfig)
            return getName().compareToIgnoreCase(((ServiceConfig) obj).getName());
        if (obj instanceof String)
            return getName().compareToIgnoreCase((String) obj);
        // Objects that are neither configs nor strings always sort before this config.
        return 1;
    }

    public boolean isLogMessage() {
        return getBoolean("logMessage");
    }

    public final void setLogMessage(boolean value) {
        putQuietly("logMessage", value ? Boolean.TRUE : Boolean.FALSE);
    }

    public String getLogName() {
        return getText("logName");
    }

    public final void setLogName(String logName) {
        putQuietly("logName", logName);
    }
}
