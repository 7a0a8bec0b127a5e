package com.valsalia.sql.access;

import com.valsalia.global.Convert;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;

import java.sql.SQLException;

/**
 * Catalog entry describing a table.
 */
class CatalogEntry
{
    private Object rawName;
    int ordinal;
    int type;
    int flags;
    String schemaName;
    String tableName;
    String catalogName;
    int number;
    byte[]data;
    AccessTable database;
    /**
     * Decodes the name with the specified charset encoding.
     * @param encoding String Charset encoding.
     * @return String name
     */
    public String decodeName(String encoding )
    {
        // setName keeps only a String or byte[] here. A name that was never set reaches the decode
        // branch as null.
        return
                (rawName instanceof String)?
                (String)rawName:
                StringUtil.decode((byte[]) rawName,encoding);
    }

    /**
     * Name setter
     * @param catalog Object String | byte[] | char[]
     * @throws SQLException
     */
    public void setName(Object catalog) throws SQLException
    {
        // A char[] is converted on entry, so rawName only ever holds a String or byte[]. Any other
        // type, including null, is rejected.
        if(
        (catalog instanceof String) ||
                (catalog instanceof byte[])
        )
            this.rawName=catalog;
        else if(catalog instanceof char[])
            this.rawName=Convert.fromChars((char[])catalog);
        else
            throw SQLState.SQLException("Inner error: unexpected catalog name object type "+Convert.toDisplayString(catalog,null), 139264);
    }
    
    /**
     * Returns the table type, "SYSTEM TABLE" for flagged system tables.
     * @return String
     */
    protected String getTableType()
    {
    	// Only type 1 entries with either bit of 0x80000002 set count as system tables. Every
    	// other entry is named by tableTypeName.
    	if(this.type==1 && (this.flags&0x80000002)!=0)
    	    return "SYSTEM TABLE";
    	else
    	    return AccessBase.tableTypeName(this.type);
    }
}
