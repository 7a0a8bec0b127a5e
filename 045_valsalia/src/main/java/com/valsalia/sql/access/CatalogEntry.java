/*
 * Holds one catalog row for a database object: its name, kind codes, flags, path, file name, page
 * count, raw bytes and table definition. The name is kept as a String or byte array, with char
 * arrays converted when set, and getName decodes bytes with the caller's encoding. getTypeName
 * reports a system table for object type 1 when either mask bit is set, and otherwise asks
 * AccessPage for the name.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ValueParser;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.TextCodec;

import java.sql.SQLException;

/**
 * A catalog entry describing a database object.
 */
class CatalogEntry {
    
    /**
     * Only ever a String or byte[]; setName rejects any other type with error code 139264.
     */
    private Object catalogName;
    int type;
    int objectType;
    int flags;
    String path;
    String parentName;
    String fileName;
    
    int pageCount;
    
    byte[] rawData;
    
    AccessTable tableDef;
    public String getName(String encoding) {
        if (catalogName instanceof String) {
            return (String) catalogName;
        } else {
            // Byte names are decoded again on each call, so the result depends on the encoding
            // passed in.
            return TextCodec.decode( (byte[]) catalogName,encoding);
        }
    }
    public void setName(Object catalogName) throws SQLException {
        if (catalogName instanceof String || catalogName instanceof byte[]) {
            this.catalogName = catalogName;
        } else if( catalogName instanceof char[]) {
            this.catalogName=ValueParser.fromChars((char[])  catalogName);
            }
            else {
            throw SqlException.create("Inner error: unexpected catalog name object type " + ValueParser.toText(catalogName,null),
                139264);
        }
    }
   boolean stale;
    
    /// Gets the name of the table type.
    protected String getTypeName() {
        
        // The mask tests two separate bits: flags 2 or 0x80000000 each make a type-1 object a
        // system table.
        if (this.objectType == 1 &&
          (this.flags & 0x80000002) != 0) {
            return "SYSTEM TABLE";
        }
        
        return AccessPage.objectTypeName(objectType);
    }
    
}
