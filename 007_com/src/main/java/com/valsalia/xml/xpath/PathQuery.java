/*
 * Holds a query's location steps together with the PathIndex built from them. setQuery replaces
 * the steps and rebuilds the index. addStep appends one step and inserts it into the existing
 * index, so setQuery or buildIndex must run before addStep.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExprList;
import com.valsalia.xml.XmlNode;

import java.sql.SQLException;

public class PathQuery {
    public LocationStep root;
    public XmlNode source;
    public XPathOptions context;
    public String name;
    public LocationStep[] steps;
    protected PathIndex index;

    public void buildIndex() {
        this.index = PathIndex.build(this.steps, this.context.ignoreCase);
    }

    public PathQuery(LocationStep src, XmlNode defaultXmlNode, XPathOptions ctx) {
        this.root = src;
        this.source = defaultXmlNode;
        this.context = ctx;
    }

    public void setQuery(String name, ExprList ops, XPathOptions ctx) {
        this.name = name;
        this.steps = new LocationStep[ops.size()];
        ops.copyInto(this.steps);
        this.context = ctx;
        this.buildIndex();
    }

    /**
     * Compares the full path text as a string prefix, lower-cased on both sides when ignoreCase is
     * set. A deeper child is rejected before any text is read.
     */
    public static boolean isPrefix(LocationStep child, LocationStep sub, boolean ignoreCase) {
        if (child == sub) {
            return true;
        }
        if (child.getDepth() > sub.getDepth()) {
            return false;
        }
        if (ignoreCase) {
            return sub.getFullPath().toLowerCase().startsWith(child.getFullPath().toLowerCase());
        }
        return sub.getFullPath().startsWith(child.getFullPath());
    }

    public LocationStep addStep(int rNo, String path) throws SQLException {
        LocationStep step = new LocationStep(path);
        this.steps = (LocationStep[])ArgumentUtil.append(this.steps, step);
        // The caller supplies rNo here, while build numbers the steps by their array position.
        PathIndex.addPath(this.index, step, rNo, 0, this.context.ignoreCase);
        return step;
    }
}
