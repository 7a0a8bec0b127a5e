/*
 * Runs a database connection whose tables are nodes of an XML document tree, addressed by
 * XPath-like table names under the document's root element. findTable hands the connection's
 * handle, the root and a lazily built ParserPool to the static lookupTable, which parses the name
 * into steps and selects the matching node. createTable uses that lookup to reject or skip
 * existing tables, then builds the table node and its column metadata, flushes the document and
 * runs any index SQL. closeResources tears down the XML reader, the thread pool and the cache, and
 * later table access needs a live xmlDocument because getXmlRoot reads it unchecked.
 */
package com.valsalia.sql;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.TextUtils;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.StringValue;
import com.valsalia.concurrent.AbstractRemoteResource;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.ExpressionEvaluator;
import com.valsalia.xml.QName;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.PredicatedExpr;
import com.valsalia.xml.xpath.UnaryExpr;
import com.valsalia.xml.xpath.XPathContext;
import com.valsalia.xml.xpath.XPathOptions;
import com.valsalia.xml.xpath.XPathUtils;

public abstract class AbstractDatabaseConnection extends AbstractRemoteResource {
    /**
     * Created together with tableCache in getTableCache and shut down in closeResources; null
     * before the first cache request and after close.
     */
    private ThreadPool bufferPool;

    /**
     * Shared by every lookup and by createTable's node selection; rebuilt on the next
     * getTableCache call after close has cleared it.
     */
    private ParserPool tableCache;

    /**
     * Reader for the backing XML document; closeResources attaches handle to it before closing and
     * then nulls both fields.
     */
    protected com.valsalia.xml.parse.XmlReader xmlDocument;

    protected String getTypeName() {
        return "database";
    }

    /**
     * On first use it builds a ThreadPool with arguments 0 and 16 and a ParserPool over it using
     * the resource path's storage options; later calls return that same cache.
     */
    protected ParserPool getTableCache() {
        if (tableCache == null) {
            StorageConfig config = getResourcePath().getOptions();
            bufferPool = new ThreadPool(0, 16);
            tableCache = new ParserPool(bufferPool, config);
        }
        return tableCache;
    }

    /**
     * The superclass receives options.delayedCloseMillis as its delayed-close time, and initialize
     * runs before useShared is cleared.
     */
    protected AbstractDatabaseConnection(String password, ResourcePath path,
                                         int mode, int timeout, StorageConfig options) throws
            SQLException {
        super(password, path, mode, timeout, options, options.delayedCloseMillis);
        initialize(mode, options);
        useShared = false;
    }

    public void close() throws SQLException {
        closeResources();
    }

    /**
     * state is set to 4 while releasing and reset to 1 in the outer finally, so it ends at 1 even
     * when a step throws.
     */
    private synchronized void closeResources() throws SQLException {
        try {
            state = 4;
            if (xmlDocument != null) {
                try {
                    // A SQLException from closing the document is only logged through
                    // DriverManager.println, and the finally still nulls handle and xmlDocument,
                    // so the pool and cache below are released either way.
                    xmlDocument.attach(handle);
                    xmlDocument.close();
                } catch (SQLException required) {
                    DriverManager.println(required.getMessage());
                } finally {
                    handle = null;
                    xmlDocument = null;
                }
            }
            // Each resource is nulled after release, so a repeated close skips it.
            if (bufferPool != null) {
                bufferPool.shutdown();
                bufferPool = null;
            }
            if (tableCache != null) {
                tableCache.release();
                tableCache = null;
            }
        }
        finally {
            state = 1;
        }
    }

    /**
     * Reads xmlDocument without a null check, so it throws NullPointerException once
     * closeResources has run.
     */
    protected XmlElement getXmlRoot() {
        return xmlDocument.getRootElement();
    }

    /**
     * Does nothing when no document is open; otherwise flushes with the argument true.
     */
    protected synchronized void flushXml() throws SQLException {
        if (xmlDocument != null) {
            xmlDocument.flush(true);
        }
    }

    /**
     * checkNotClosed runs first, so a closed connection fails before the capacity reaches the
     * document.
     */
    public synchronized void setCapacity(int recordCapacity) throws
            SQLException {
        checkNotClosed();
        if (xmlDocument != null) {
            xmlDocument.setCapacity(recordCapacity);
        }
    }


    /**
     * Returns 0 when the table already exists and existenceError is true, throws when it exists
     * and existenceError is false, and otherwise returns 1 plus the update count of the index SQL;
     * for example one index statement reporting 1 gives 2.
     */
    protected int createTable(boolean existenceError, QualifiedName tableName,
                              ObjectList columnsAndType, ObjectList[] indices,
                              StorageConfig options, DdlSupport now) throws
            SQLException {
        XPathContext ypos = findTable(tableName.getLabel(),
                                      now.getXpathOptions());
        // A table counts as existing only when the lookup found a node that is also non-empty.
        if (ypos.getRoot() != null && !ypos.getRoot().isEmpty()) {
            if (existenceError) {
                return 0;
            }
            throw SqlErrors.createSqlException(
                    "Failed to create table " + tableName + " because it exists.",
                    786710);
        }

        // An unnamed root whose text is "database" is renamed after the first path step, and an
        // unnamed root with empty text is accepted as is; in both cases the root-match check below
        // is skipped.
        boolean isPreparedRoot = false;
        if (getXmlRoot().getNameObject() == null) {
            final String kind = getXmlRoot().asText();
            if ("database".equals(kind)) {
                getXmlRoot().setNameObject(new QName(XPathUtils.toStringValue(ypos.expressions[0], true)));
                isPreparedRoot = true;
            } else if (kind.length() == 0) {
                isPreparedRoot = true;
            }
        }
        // Otherwise, a first step that matches the root itself means the root is already the
        // table, so creating a table under it fails.
        if (!isPreparedRoot && XPathUtils.matchesPredicate(getXmlRoot(),
                ypos.expressions[0],
                ypos.context)) {
            throw SqlErrors.createSqlException(
                    "Failed to create table " +
                    XPathContext.joinPath(ypos.expressions, ypos.expressions.length) +
                    " since there is a root table " +
                    getXmlRoot().asText(),
                    786710);
        }

        XmlElement columns_XmlElement = null;

        // For kind -94 no separate columns element is made and the columns are written later as
        // attributes of the table node itself; any other kind gets a new element to hold them.
        switch((ypos.getRoot() != null ? ypos.getRoot() : getXmlRoot()).get2()) {
            case -94:
                break;
            default:
                columns_XmlElement = new XmlElement((byte) 33);
            break;
        }

        // A one-step name makes the root the table node; a longer name first creates the path down
        // to its last step and then selects it again so ypos holds the created node.
        if (ypos.expressions.length == 1) {
            ypos.setRoot(getXmlRoot());
        } else {
            XPathUtils.setPathValue(getXmlRoot(),
                                    new LocationStep(ypos.expressions),
                                    columns_XmlElement,
                                    now.getXpathOptions(),
                                    ypos.expressions.length - 1
                    );

            ypos.setRoot(XPathUtils.selectNodes(getXmlRoot(),
                                              ypos.expressions,
                                              now.getXpathOptions(),
                                              getTableCache(), false));
        }

        // When a columns element was made, it is stored under "__columns__" next to an empty
        // "__rows__" element on the table node.
        if (columns_XmlElement == null) {
            columns_XmlElement = ypos.getRoot();
        }
        else {
            ypos.getRoot().addValue(new StringValue(
                    "__columns__", columns_XmlElement));
            XmlElement rows_XmlElement = new XmlElement((byte) 33);
            ypos.getRoot().addValue(new StringValue(
                    "__rows__", rows_XmlElement));
        }

        // The buffer is reused and cleared per column; for kind -94 each attribute holds
        // "type,size,radix", e.g. count 12, size 40, radix 0 gives "12,40,0", while other kinds
        // get one JSON object per column.
        CharBuilder buffer = new CharBuilder();
        for (int i = 0; i < columnsAndType.length(); i++) {
            DataType column = (DataType) columnsAndType.get(i);
            switch(ypos.getRoot().get2()) {
            case -94:
                buffer.setLength(0);
                buffer.appendString(column.count() + ",");
                buffer.appendString(column.getColumnSize() + ",");
                buffer.appendString(column.getRadix() + "");
                columns_XmlElement.setAttribute(column.getColumnLabel(), buffer.
                        toString(), now.getXpathOptions());
                break;
            default:
                ListJsonObject all = new ListJsonObject();

                all.putValue("name", column.getColumnLabel());
                all.putValue("type", new Integer(column.count()));
                all.putValue("display_size", new Integer(column.getColumnSize()));
                all.putValue("scale", new Integer(column.getRadix()));
                columns_XmlElement.add(all);
                break;
            }
        }
        // The document is flushed before the index SQL runs, so the column metadata is written
        // even if index creation then fails.
        flushXml();

        // The statement is closed in the finally, whether or not executeUpdate throws.
        int columnCount = 1;
        String indexSql = KeyDefinition.createIndexSql(tableName, indices);
        if (indexSql != null) {
            Statement now2 = now.createStatement();
            try {
                columnCount += now2.executeUpdate(indexSql);
            } finally {
                now2.close();
            }
        }
        return columnCount;
    }

    /**
     * Throws when the lookup finds no node; unlike createTable, an empty node is returned here as
     * a found table.
     */
    public final XmlElement getTable(DdlSupport now,
                                        String tableName) throws SQLException {
        XPathContext ypos = findTable(tableName,
                                      now.getXpathOptions());
        if (ypos.getRoot() == null) {
            throw SqlErrors.createSqlException(
                    "Failed to find table " + tableName +
                    " in database " + getName(),
                    212992);
        }
        return ypos.getRoot();
    }

    /**
     * Loads node values by passing loadValue true.
     */
    public XPathContext findTable(String tableName, XPathOptions
                                             options) throws SQLException {
        return findTable(tableName, options, true);
    }

    public XPathContext findTable(String tableName, XPathOptions
                                             options,
                                             boolean loadValue) throws
            SQLException {
        return lookupTable(handle,getXmlRoot(), tableName, options, getTableCache(), loadValue);
    }

    /**
     * Assumes parseXPath yields at least one step, since steps[0] is read unchecked; a predicate
     * and then a unary wrapper are stripped from the first step to reach its LocationStep.
     */
    public static XPathContext lookupTable(ResourcePath th, XmlElement root, String tableName, XPathOptions
                                             options ,ParserPool doc,boolean loadValue) throws
            SQLException {
        ExpressionEvaluator[] steps = XPathUtils.parseXPath(tableName);

        ExpressionEvaluator first = steps[0];
        if (first instanceof PredicatedExpr) {
            first = ( (PredicatedExpr) first).getBaseExpr();
        }
        if ((first instanceof UnaryExpr)) {
            first = ( (UnaryExpr) first ).operand;
        }
        Object asInCondition = null;
        if (first instanceof LocationStep) {
            LocationStep root_step = (LocationStep) first;

            // The first step is treated as naming the root when it matches the root element's name
            // or the full path of th, compared with TextUtils.equalsOptionalCase using
            // options.trimText.
            if (!root.matchesName(root_step.getJoined(),
                                    options)
                    && (th == null
                       || !TextUtils.equalsOptionalCase(th.getFullPath(), root_step.getJoined(), options.trimText))) {
                switch(root.get2()) {
                case -94:
                case 35:
                    {
                        Object column = null;
                        break;
                    }
                default:
                    break;
                }
            } else {
                // the first step names the root element itself
                root_step.setKind(100001);
            }
        }

        // The returned context bundles the parsed steps, the selected node and the options;
        // getTable treats a null node as a missing table.
        XmlElement loadedNode = XPathUtils.selectNodes(root, steps, options ,doc ,loadValue);

        return new XPathContext(steps, loadedNode, options);
    }
}
