package com.valsalia.sql;

import com.valsalia.concurrent.AbstractByteStore;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.TextUtils;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.msg.EventTarget;
import com.valsalia.concurrent.AbstractRemoteResource;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.dorlafen.msg.ConnectionProperties;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.xml.QName;
import com.valsalia.xml.XmlUtils;
import com.valsalia.xml.xpath.XPathOptions;
import com.valsalia.xml.xpath.LocationStep;
import com.valsalia.xml.xpath.XPathContext;
import com.valsalia.xml.xpath.XPathUtils;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class DdlSupport extends JdbcConnection {
    private String[] extensions;

    protected String[] getSchemaNames() {
        return extensions;
    }

    public DdlSupport(StorageConfig config, EventTarget eventTarget, String[] extensions) throws SQLException {
        super(config, eventTarget);
        this.extensions = extensions;
        if (config.properties != null) {

            String extraExtensions = config.getProperty("otherExtension");
            if (extraExtensions != null) {
                ObjectList objectList = TextUtils.splitToList(extraExtensions, ',');
                objectList.addAllArray(this.extensions);
                this.extensions = new String[objectList.size()];
                objectList.setElements(this.extensions);
            }
        }
    }

    protected String getProductName() {
        return new StringBuffer().append("Version ").append(getMajorVersion()).append(".").append(getMinorVersion()).append(" For Evaluation Purpose").toString();
    }

    protected void collectTables(ObjectList objectList, ResourcePath path, String tableNamePattern, String[] types) throws SQLException {
        if (types == null || ArrayUtil.indexOfIgnoreCase(types, "TABLE") >= 0) {
            AbstractDatabaseConnection conn = null;
            if (getXpathOptions().useMetaTable) {
                if (matchesPattern(path.getParentPath(), tableNamePattern)) {
                    objectList.add(path.getParentPath());
                }
            } else {
                int capacity = 6;
                try {
                    conn = (AbstractDatabaseConnection) openStorage(path, capacity);
                    if (matchesPattern(conn.getXmlRoot().asText(), tableNamePattern)) {
                        objectList.add(conn.getXmlRoot().asText());
                    }
                } catch (SQLException e) {
                    // a file that cannot be opened is left out of the list
                    return;
                } finally {
                    releaseTable(conn, capacity, getStorageConfig().delayedCloseMillis);
                }
            }
        }
    }

    protected ObjectList getSchemasInternal() throws SQLException {
        ObjectList list = new ObjectList(14);
        Object[] row = new Object[18];
        list.add(row);
        row[0] = "BIT";
        row[1] = new Short((short) -7);
        row[2] = ValueConverter.integerObject(1);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Bit";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 0);
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "BOOLEAN";
        row[1] = new Short((short) 16);
        row[2] = ValueConverter.integerObject(1);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Boolean";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 0);
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "BLOB";
        row[1] = new Short((short) 2004);
        row[2] = ValueConverter.integerObject(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Blob";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "JAVA_OBJECT";
        row[1] = new Short((short) 2000);
        row[2] = ValueConverter.integerObject(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "JAVA_OBJECT";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "CLOB";
        row[1] = new Short((short) 2005);
        row[2] = ValueConverter.integerObject(Integer.MAX_VALUE);
        row[3] = "'";
        row[4] = "'";
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 3);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Clob";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "CHAR";
        row[1] = new Short((short) 1);
        row[2] = ValueConverter.integerObject(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "max length";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 3);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Character column with width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "VARCHAR";
        row[1] = new Short((short) 12);
        row[2] = ValueConverter.integerObject(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "max length";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 3);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Character column with width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "FLOAT";
        row[1] = new Short((short) 8);
        row[2] = ValueConverter.integerObject(15);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Double";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "NUMERIC";
        row[1] = new Short((short) 2);
        row[2] = ValueConverter.integerObject(18);
        row[3] = null;
        row[4] = null;
        row[5] = "precision,scale";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Numeric column of width n with d decimal places";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 18);
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "DECIMAL";
        row[1] = new Short((short) 3);
        row[2] = ValueConverter.integerObject(18);
        row[3] = null;
        row[4] = null;
        row[5] = "precision,scale";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Floating numeric column of  width n with d decimal places";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 18);
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "OTHER (Currency)";
        row[1] = new Short((short) 1112);
        row[2] = ValueConverter.integerObject(15);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.TRUE;
        row[11] = Boolean.FALSE;
        row[12] = "Currency";
        row[13] = new Short((short) 4);
        row[14] = new Short((short) 4);
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "INTEGER";
        row[1] = new Short((short) 4);
        row[2] = ValueConverter.integerObject(10);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.FALSE;
        row[11] = Boolean.FALSE;
        row[12] = "Integer";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 0);
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "DATE";
        row[1] = new Short((short) 91);
        row[2] = ValueConverter.integerObject(10);
        row[3] = "{";
        row[4] = "}";
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Date";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "TIMESTAMP";
        row[1] = new Short((short) 93);
        row[2] = ValueConverter.integerObject(19);
        row[3] = "{";
        row[4] = "}";
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Timestamp";
        row[13] = new Short((short) 0);
        row[14] = new Short((short) 0);
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "LONGVARBINARY";
        row[1] = new Short((short) -4);
        row[2] = ValueConverter.integerObject(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary Large Object";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "VARBINARY";
        row[1] = new Short((short) -3);
        row[2] = ValueConverter.integerObject(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "prefer length";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 3);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary column of width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "BINARY";
        row[1] = new Short((short) -2);
        row[2] = ValueConverter.integerObject(254);
        row[3] = "'";
        row[4] = "'";
        row[5] = "prefer length";
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 3);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary column of width n";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "OTHER (OLE,n)";
        row[1] = new Short((short) 1114);
        row[2] = ValueConverter.integerObject(15);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.FALSE;
        row[8] = new Short((short) 2);
        row[9] = Boolean.FALSE;
        row[10] = Boolean.TRUE;
        row[11] = Boolean.FALSE;
        row[12] = "OLE";
        row[13] = new Short((short) 4);
        row[14] = new Short((short) 4);
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "JSON";
        row[1] = new Short((short) 1132);
        row[2] = ValueConverter.integerObject(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Java Script Object Notation";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "JSONB";
        row[1] = new Short((short) 1133);
        row[2] = ValueConverter.integerObject(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "Binary Java Script Object Notation";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "ARRAY";
        row[1] = new Short((short) 2003);
        row[2] = ValueConverter.integerObject(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "ARRAY";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        row = new Object[18];
        list.add(row);
        row[0] = "XML";
        row[1] = new Short((short) 2009);
        row[2] = ValueConverter.integerObject(Integer.MAX_VALUE);
        row[3] = null;
        row[4] = null;
        row[5] = null;
        row[6] = ValueConverter.integerObject(1);
        row[7] = Boolean.TRUE;
        row[8] = new Short((short) 0);
        row[9] = null;
        row[10] = Boolean.FALSE;
        row[11] = null;
        row[12] = "XML";
        row[13] = null;
        row[14] = null;
        row[15] = null;
        row[16] = null;
        row[17] = null;
        return list;
    }

    protected AbstractMetaDataSet openTable(AbstractTransactionalConnection rowState, ResourcePath path, QualifiedName qualifiedName, int queryColumns, int scrollTypeVisible, boolean onlineUpdate) throws SQLException {
        return openTableResult(rowState, (RecordTable) this.openTableHandle(path, qualifiedName, queryColumns), qualifiedName, queryColumns, scrollTypeVisible, onlineUpdate);
    }

    protected int createTable(boolean notcreate, QualifiedName dataSetName, ObjectList metadata, ObjectList[] rows) throws SQLException {
        AbstractDatabaseConnection conn = null;
        int capacity = 3;
        try {
            ResourcePath filePath = this.resolveTablePath(dataSetName, false);
            if (!filePath.isNotLocked()) {
                this.ensureCreated(filePath, null, this.config);
            }

            conn = (AbstractDatabaseConnection) this.openStorage(filePath, capacity);
            return conn.createTable(notcreate, dataSetName, metadata, rows, this.getStorageConfig(), this);
        } finally {
            this.releaseTable(conn, capacity, this.getStorageConfig().delayedCloseMillis);
        }
    }

    protected int createTableFromStream(boolean notExists, QualifiedName tableName, InputStream is) throws SQLException {
        throw SqlErrors.createSqlException("Now HXTT XML doesn't support creat table from inputstream.", '\ua000');
    }

    protected int dropTable(boolean ifExist, QualifiedName tableName) throws SQLException {
        AbstractDatabaseConnection conn = null;
        ResourcePath incomingPath = null;
        int capacity = 0;
        int i = 3;
        try {
            incomingPath = this.resolveTablePath(tableName, !ifExist);
            if (ifExist && !incomingPath.isDirectoryLike()) {
                return 0;
            }

            conn = (AbstractDatabaseConnection) this.openStorage(incomingPath, i);
            capacity = this.dropTableInternal(conn, ifExist, tableName);
        } finally {
            int closeDelay = this.getStorageConfig().delayedCloseMillis;
            boolean tagExisted = false;

            try {
                if (capacity > 0 && conn.getXmlRoot().hasValue()) {
                    conn.setLevel(i, 1);
                    i = 1;
                    closeDelay = -1;
                    tagExisted = true;
                    conn.setCapacity(i);
                }
            } finally {
                this.releaseTable(conn, i, closeDelay);
                if (tagExisted) {
                    conn = null;
                    incomingPath.delete();
                }

            }
        }

        return capacity;
    }

    private int dropTableInternal(AbstractDatabaseConnection conn, boolean ifExist, QualifiedName tableName) throws SQLException {
        XPathContext context = conn.findTable(tableName.getLabel(), this.getXpathOptions());
        if (context.getRoot() == null) {
            if (ifExist) {
                return 0;
            } else {
                throw SqlErrors.createSqlException(new StringBuffer().append("Failed to drop table ").append(tableName).append(" because it doesn't exists.").toString(), 212992);
            }
        } else {
            RecordTable handle = (RecordTable) this.openTableHandle(conn.getResourcePath(), tableName, 1);
            if (handle != null) {
                handle.setLevel(1, -1);
                handle = null;
            }

            if (context.getRoot() == conn.getXmlRoot()) {
                conn.getXmlRoot().clearValue();
            } else {
                XPathUtils.getPathValue(conn.getXmlRoot(), new LocationStep(context.expressions), context.context, 1);
            }

            conn.flushXml();
            return 1;
        }
    }

    protected int alterTable(boolean ignoreException, QualifiedName tableName, IntHashMap alterations) throws SQLException {
        AbstractDatabaseConnection conn = null;
        ResourcePath incomingPath = null;
        int capacity = 0;
        int i = 3;
        try {
            incomingPath = this.resolveTablePath(tableName, true);
            conn = (AbstractDatabaseConnection) this.openStorage(incomingPath, i);
            capacity = this.alterTableInternal(conn, ignoreException, tableName, alterations);
        } finally {
            int closeDelay = this.getStorageConfig().delayedCloseMillis;
            boolean tagExisted = false;

            try {
                if (capacity > 0 && conn.getXmlRoot().hasValue()) {
                    conn.setLevel(i, 1);
                    i = 1;
                    closeDelay = -1;
                    tagExisted = true;
                    conn.setCapacity(i);
                }
            } finally {
                this.releaseTable(conn, i, closeDelay);
                if (tagExisted) {
                    conn = null;
                    incomingPath.delete();
                }

            }
        }

        return capacity;
    }

    private int alterTableInternal(AbstractDatabaseConnection conn, boolean ifNotExist, QualifiedName tableName, IntHashMap alterations) throws SQLException {
        RecordTable t = null;
        int modifiedRows = 0;

        try {
            t = (RecordTable) this.openTableHandle(conn.getResourcePath(), tableName, 1);
            if (t == null) {
                if (ifNotExist) {
                    return 0;
                } else {
                    throw SqlErrors.createSqlException(new StringBuffer().append("Failed to alter table ").append(tableName).append(" because it doesn't exist.").toString(), 212992);
                }
            }

            modifiedRows = t.alterTable(alterations, this);
            ObjectList changeTable = (ObjectList) alterations.get(15);
            if (changeTable != null) {
                String newTableName = (String) changeTable.get(changeTable.size() - 1);
                XPathContext edited = conn.findTable(newTableName, this.getXpathOptions());
                if (edited.getRoot() != null) {
                    throw SqlErrors.createSqlException(new StringBuffer().append("Failed to rename table ").append(tableName).append(" to an existent table ").append(newTableName).append('.').toString(), 245760);
                }

                QName qName = new QName(newTableName);
                t.table.getRoot().setNameObject(qName);
                modifiedRows = 1;
            }
        } finally {
            if (t != null) {
                t.setLevel(1, -1);
                t = null;
            }

        }

        conn.flushXml();
        return modifiedRows;
    }

    protected int createIndex(boolean caseSensitive, QualifiedName indexName, String tableName, boolean unique, AbstractByteStore[] records) throws SQLException {
        return 0;
    }

    protected int deleteIndex(boolean ignoreIfExist, QualifiedName name, String schema, ObjectList metadata) throws SQLException {
        return 0;
    }

    protected int reindex(QualifiedName catalogName, ObjectList metadata) throws SQLException {
        return 0;
    }

    protected long truncateTable(boolean check, QualifiedName tableName) throws SQLException {
        AbstractDatabaseConnection conn = null;
        int capacity = 3;

        try {
            conn = (AbstractDatabaseConnection) this.openStorage(this.resolveTablePath(tableName, true), capacity);
            return this.truncateTableInternal(conn, check, tableName);
        } finally {
            this.releaseTable(conn, capacity, this.getStorageConfig().delayedCloseMillis);
        }
    }

    private int truncateTableInternal(AbstractDatabaseConnection conn, boolean ignoreException, QualifiedName tableName) throws SQLException {
        XPathContext context = conn.findTable(tableName.getLabel(), this.getXpathOptions());
        if (context.getRoot() == null) {
            if (ignoreException) {
                return 0;
            } else {
                throw SqlErrors.createSqlException(new StringBuffer().append("Failed to truncate table ").append(tableName).append(" because it doesn't exists.").toString(), 212992);
            }
        } else {
            RecordTable handle = (RecordTable) this.openTableHandle(conn.getResourcePath(), tableName, 1);
            try {
                context.getNodeSource().clear();
                if (context.getColumns() == null && handle != null) {
                    handle.countRecords();
                }
            } finally {
                if (handle != null) {
                    handle.setLevel(1, -1);
                    handle = null;
                }
            }

            conn.flushXml();
            return 1;
        }
    }

    protected long packTable(boolean check, QualifiedName tableName) throws SQLException {
        long size = 0L;
        return size;
    }

    protected void updateRowValue(int columnIndex, AbstractRemoteResource target, ResourcePath location, ResourcePath value) throws SQLException {
        AbstractDatabaseConnection conn = (AbstractDatabaseConnection) target;
        conn.xmlDocument.attach(value);
    }

    /**
     * Opens the XML database file at path, held at the given lock level until releaseTable. The
     * XML connection that extends this class opens it through its pool.
     */
    protected abstract AbstractRemoteResource openStorage(ResourcePath path, int level) throws SQLException;

    /** Releases a database opened by openStorage; the last release closes it after delayMillis. */
    protected void releaseTable(AbstractRemoteResource conn, int level, int delayMillis) throws SQLException {
        if (conn != null) {
            conn.setLevel(level, delayMillis);
        }
    }

    /** Writes a new XML file holding only the declaration and an empty root element. */
    protected void ensureCreated(ResourcePath path, String rootName, ConnectionProperties options) throws SQLException {
        byte[] bytes = XmlUtils.toBytes(rootName == null ? XPathOptions.DATABASE_TAG : rootName, (StorageConfig) options);
        AbstractByteStore out = FileFactory.open(path, 1, 0, (StorageConfig) options);
        try {
            out.writeFully(0, bytes);
        } finally {
            out.close();
        }
    }
}
