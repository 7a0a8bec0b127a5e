/*
 * Keeps every built link in one static map that findLink searches, and holds DEFAULT, the
 * text-to-DB2 DatabaseLink.
 */
package com.valsalia.data.export.schema;

import java.util.HashMap;
import java.util.List;

public abstract class LinkRegistry {

    /**
     * Declared before DEFAULT, so the map exists when that DatabaseLink's constructor puts its
     * links in.
     */
    static HashMap linkMap = new HashMap();
    public static LinkRegistry DEFAULT = new DatabaseLink(
            TextDatabase.getInstance(), Db2Database.getInstance());

    LinkRegistry(DatabaseLink link) {
    }

    public abstract List getLinks();

    public static Link findLink(String name) {
        if (name == null) {
            return null;
        } else {
            return (Link) linkMap.get(name);
        }
    }

    public abstract Database getSource();

    public abstract Database getTarget();

}
