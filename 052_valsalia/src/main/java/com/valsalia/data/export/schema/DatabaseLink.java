/*
 * Builds, at construction, one DefaultLink for each pair of an enabled source entry and a required
 * target entry. It keeps the links in order in its own list and also registers each in the shared
 * linkMap under the link's text.
 */
package com.valsalia.data.export.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DatabaseLink extends LinkRegistry {
    private Database source = null;
    private Database target = null;

    private List links = new ArrayList();

    DatabaseLink(Database source, Database target) {
        // LinkRegistry's constructor ignores its argument.
        super(null);
        this.source = source;
        this.target = target;

        List sourceColumns = source.getColumns();
        List targetColumns = target.getColumns();

        ColumnInfo sourceColumn;
        ColumnInfo targetColumn;
        DefaultLink link;

        // link every enabled source column to every required target column
        for (Iterator it1 = sourceColumns.iterator(); it1.hasNext(); ) {
            if ((sourceColumn = (ColumnInfo) it1.next()).isEnabled()) {
                for (Iterator it2 = targetColumns.iterator(); it2.hasNext(); ) {
                    if ((targetColumn = (ColumnInfo) it2.next()).isRequired()) {
                        link = new DefaultLink(this, this.source, this.target,
                                sourceColumn, targetColumn);
                        // Keys are texts such as TEXT(CSV) to DB2. Two pairs with the same names
                        // therefore overwrite each other in the map, while both stay in links.
                        linkMap.put(link.toString(), link);
                        links.add(link);
                    }
                }
            }
        }
    }

    public List getLinks() {
        return links;
    }

    public Database getSource() {
        return source;
    }

    public Database getTarget() {
        return target;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Also the source of the hash code: it joins the two databases' type texts around a fixed
     * separator.
     */
    public String toString() {
        return new StringBuffer().append(this.source.toString()).append(
                "-Acme Vendor-").append(this.target.toString()).toString();
    }

}
