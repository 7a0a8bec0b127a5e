/*
 * A JSON-backed record whose name, url, autoStart, logMessage and logName are entries in the
 * underlying map. Equality and ordering use only the name: equals is case-sensitive, compareTo
 * ignores case, and both also accept a plain String.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.JsonListObject;
import com.dorlafen.json.JsonObject;

public class Profile extends JsonObject implements Comparable {
    public Profile() {
    }

    public Profile(JsonObject profile) {
        super((ObjectHashMap) profile.getMap().clone());
    }

    public Profile(JsonListObject array) {
        super(array.getEntries(), true);
    }

    public String getName() {
        String ret = getString("name");
        // A missing name reads as empty, so equals and compareTo never get null from here.
        return ret == null ? "" : ret;
    }

    public final void setName(String str) {
        put("name", str);
    }

    public String getUrl() {
        return getString("url");
    }

    public boolean isAutoStart() {
        return getBoolean("autoStart");
    }

    public final void setAutoStart(boolean as) {
        put("autoStart", as);
    }

    public final boolean equals(Object o) {
        if (o instanceof Profile) {
            // Case matters here: profiles named "Main" and "main" are not equal, yet compareTo
            // gives 0 for them.
            return getName().equals(((Profile) o).getName());
        } else if (o instanceof String) {
            return getName().equals((String) o);
        } else {
            return false;
        }
    }

    /**
     * 按名称排序，忽略大小写
     *
     * @param object -- 目标对象
     * @return
     */
    public int compareTo(Object object) {
        if (object instanceof Profile) {
            return getName().compareToIgnoreCase(((Profile) object).getName());
        } else if (object instanceof String) {
            return getName().compareToIgnoreCase((String) object);
        } else
            return 1;
    }

    public boolean isLogMessage() {
        return getBoolean("logMessage");
    }

    public final void setLogMessage(boolean logReply) {
        put("logMessage", logReply);
    }

    public String getLogName() {
        return getString("logName");
    }

    public final void setLogName(String log) {
        put("logName", log);
    }
}
