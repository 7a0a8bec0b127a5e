/*
 * Maps generic source column types to candidate DB2 column types for the TEXT-to-DB2 link that
 * TypeMappingFactory accepts. The constructor registers one array per source type, and the first
 * element becomes the primary type. For example, INTEGER yields Db2Types.INTEGER from
 * getPrimaryType, while getTypes also offers BIGINT and DECIMAL. No lengths are registered, so
 * getLength returns -1 for every type, and a source type missing here gets UNKNOWN_TYPE.
 * getInstance builds one instance on first use and returns it on each later call.
 */
package com.valsalia.data.export.typemapping;

import com.valsalia.data.export.jdbc.types.ColumnType;
import com.valsalia.data.export.jdbc.types.DefaultTypes;
import com.valsalia.data.export.jdbc.types.Db2Types;

public class DefaultTypeMapping extends BaseTypeMapping {

    private static BaseTypeMapping instance = null;

    private DefaultTypeMapping() {
        super();
        // Key:ColumnType, value:ColumnType[]
        putTypes(DefaultTypes.BINARY,           new ColumnType[] {Db2Types.GRAPHIC, Db2Types.VARGRAPHIC, Db2Types.LONG_VARGRAPHIC, Db2Types.BLOB});
        // BIT and BOOLEAN share the same candidates, with SMALLINT as primary.
        putTypes(DefaultTypes.BIT,              new ColumnType[] {Db2Types.SMALLINT, Db2Types.CHAR_FOR_BIT_DATA});
        putTypes(DefaultTypes.BLOB,             new ColumnType[] {Db2Types.BLOB});
        putTypes(DefaultTypes.BOOLEAN,          new ColumnType[] {Db2Types.SMALLINT, Db2Types.CHAR_FOR_BIT_DATA});
        // CHAR comes before CHAR_FOR_BIT_DATA here, so it is the primary type for CHAR.
        putTypes(DefaultTypes.CHAR,             new ColumnType[] {Db2Types.CHAR, Db2Types.CHAR_FOR_BIT_DATA});
        putTypes(DefaultTypes.CLOB,             new ColumnType[] {Db2Types.CLOB});
        putTypes(DefaultTypes.DATE,             new ColumnType[] {Db2Types.DATE});
        putTypes(DefaultTypes.DECIMAL,          new ColumnType[] {Db2Types.DECIMAL});
        // DOUBLE and FLOAT map to the same array order, so both get DOUBLE as primary and FLOAT as
        // the alternative.
        putTypes(DefaultTypes.DOUBLE,           new ColumnType[] {Db2Types.DOUBLE,Db2Types.FLOAT});
        putTypes(DefaultTypes.FLOAT,            new ColumnType[] {Db2Types.DOUBLE,Db2Types.FLOAT});
        putTypes(DefaultTypes.INTEGER,          new ColumnType[] {Db2Types.INTEGER, Db2Types.BIGINT, Db2Types.DECIMAL});
        putTypes(DefaultTypes.JAVA_OBJECT,      new ColumnType[] {Db2Types.BLOB});
        putTypes(DefaultTypes.LONGVARBINARY,    new ColumnType[] {Db2Types.VARGRAPHIC, Db2Types.LONG_VARGRAPHIC, Db2Types.BLOB});
        putTypes(DefaultTypes.LONGVARCHAR,      new ColumnType[] {Db2Types.LONG_VARCHAR, Db2Types.LONG_VARCHAR_FOR_BIT_DATA});
        putTypes(DefaultTypes.NUMERIC,          new ColumnType[] {Db2Types.DECIMAL});
        // Currency columns get DECIMAL as primary and DOUBLE as the alternative.
        putTypes(DefaultTypes.OTHER_CURRENCY,   new ColumnType[] {Db2Types.DECIMAL, Db2Types.DOUBLE});
        putTypes(DefaultTypes.OTHER_GRAPHICS,   new ColumnType[] {Db2Types.GRAPHIC, Db2Types.VARGRAPHIC, Db2Types.LONG_VARGRAPHIC});
        putTypes(DefaultTypes.OTHER_OLE,        new ColumnType[] {Db2Types.GRAPHIC, Db2Types.VARGRAPHIC, Db2Types.LONG_VARGRAPHIC, Db2Types.BLOB});
        // REAL keeps REAL as primary, then widens to FLOAT and DOUBLE.
        putTypes(DefaultTypes.REAL,             new ColumnType[] {Db2Types.REAL, Db2Types.FLOAT, Db2Types.DOUBLE});
        putTypes(DefaultTypes.TIME,             new ColumnType[] {Db2Types.TIME});
        putTypes(DefaultTypes.TIMESTAMP,        new ColumnType[] {Db2Types.TIMESTAMP});
        putTypes(DefaultTypes.VARBINARY,        new ColumnType[] {Db2Types.GRAPHIC, Db2Types.VARGRAPHIC, Db2Types.LONG_VARGRAPHIC});
        // VARCHAR has four candidates; getPrimaryType picks Db2Types.VARCHAR, and the LONG and
        // FOR_BIT_DATA variants are only reachable through getTypes.
        putTypes(DefaultTypes.VARCHAR,          new ColumnType[] {Db2Types.VARCHAR, Db2Types.VARCHAR_FOR_BIT_DATA, Db2Types.LONG_VARCHAR, Db2Types.LONG_VARCHAR_FOR_BIT_DATA});
    }

    /**
     * Only classes in this package can call this, such as TypeMappingFactory; the first call runs
     * the constructor that fills the tables.
     */
    protected static BaseTypeMapping getInstance() {
        if (instance == null) {
            instance =  new DefaultTypeMapping();
        }
       return instance;
    }

}
