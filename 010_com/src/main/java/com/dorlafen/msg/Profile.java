/*
 * Named configuration entry stored in a JSON-style map, with typed accessors for the name, url,
 * auto-start and logging keys. Identity and ordering use only the name. equals is case-sensitive
 * while compareTo ignores case, and both also accept a plain String in place of a Profile.
 */
package com.dorlafen.msg;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.json.MapJsonObject2;
import com.dorlafen.json.PairJsonObject;

/**
 * 配置信息
 */
public class Profile extends MapJsonObject2 implements Comparable{
    public Profile() {
    }

    /**
     * Wraps a clone of the source's table rather than the table itself.
     */
    public Profile(MapJsonObject2 source) {
        super((EncodingMap)source.getTable().clone());
    }

    public Profile(PairJsonObject source) {
        super(source.getItems(), true);
    }

    public String getName() {
        String name = this.optString("name");
        // Never returns null, so equals and compareTo can use the name without a null check.
        return name == null?"":name;
    }

    public final void setName(String name) {
        this.put("name", name);
    }

    public String getUrl() {
        return this.optString("url");
    }

    public boolean isAutoStart() {
        return this.optBoolean("autoStart");
    }

    public final void setAutoStart(boolean autoStart) {
        this.put("autoStart", autoStart);
    }

    @Override
    public final boolean equals(Object other) {
        if(other instanceof Profile) {
            return this.getName().equals(((Profile)other).getName());
        } else {
            return other instanceof String?this.getName().equals((String)other):false;
        }
    }

    @Override
    public int compareTo(Object other) {
        if(other instanceof Profile) {
            return this.getName().compareToIgnoreCase(((Profile)other).getName());
        } else {
            // Any object that is neither a Profile nor a String makes this profile compare
            // greater.
            return other instanceof String?this.getName().compareToIgnoreCase((String)other):1;
        }
    }

    public boolean isLogMessage() {
        return this.optBoolean("logMessage");
    }

    public final void setLogMessage(boolean logMessage) {
        this.put("logMessage", logMessage);
    }

    public String getLogName() {
        return this.optString("logName");
    }

    public final void setLogName(String logName) {
        this.put("logName", logName);
    }
}
