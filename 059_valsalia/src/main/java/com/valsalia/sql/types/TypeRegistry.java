/*
 * Base for the type registries: keeps registered SqlTypes in insertion order plus a map from a
 * stripped name to type, and resolves type strings against that map. forDatabase picks and caches
 * one registry per product name.
 */
package com.valsalia.sql.types;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TypeRegistry implements TypeFinder{
    private List types = new ArrayList();
    /**
     * Keyed by the stripped name; a later type with the same key replaces the earlier one here,
     * though both stay in the list.
     */
    protected HashMap typesByName = new HashMap();
    private static HashMap instances = new HashMap();

    protected void addType(SqlType sqlType) {
        this.types.add(sqlType);
        // For example VARCHAR2(? CHAR) is keyed as VARCHAR2CHAR, and findType turns VARCHAR2(20
        // CHAR) into the same key.
        String sqlTypename = sqlType.name.replaceAll("[\\(\\?\\)\\s]", "");
        this.typesByName.put(sqlTypename, sqlType);
    }

    public SqlType findType(String nativeTypeFormat) {

        // Drops digits and commas inside parentheses, then parentheses and all whitespace, as addType does. The lookup is case-sensitive.
        String sqlTypeName = nativeTypeFormat.replaceAll("[0-9,]+(?=[^()]*\\))", "").replaceAll("[\\(\\?\\)\\s]", "");
              
        if (sqlTypeName.equals("OLE")) {
            //special non-SQL names used by Access
            String dummy=null;
            return StandardTypes.OTHER_OLE;
        }
        
        if (sqlTypeName.equals("CURRENCY")) {
            String dummy=null;
            return StandardTypes.OTHER_CURRENCY;
        }

        // Unmatched names give the shared SqlType.UNKNOWN rather than null.
        SqlType retVal = (SqlType) this.typesByName.get(sqlTypeName);
        if(retVal==null){
            return SqlType.UNKNOWN;
        }else{
            return retVal;
        }
    }

    public List getTypes() {
        return this.types;
    }


    /**
     * Cached by exact product name; the substring tests are case-sensitive, and a name matching
     * none of them yields null. A null productName throws NullPointerException at indexOf.
     */
    public static TypeRegistry forDatabase(String productName, DatabaseMetaData meta) {

        String productKey = productName;
        Object result = instances.get(productKey);
        if (result != null) {
            return (TypeRegistry) result;
        }

        result = null;
        if (productKey.indexOf("ORACLE") >= 0) {
            result = OracleTypes.getInstance();
        } else if (productKey.indexOf("HXTT") >= 0 &&
                productKey.indexOf("TEXT") >= 0 || 
                productKey.indexOf("HXTT") >= 0 &&
                productKey.indexOf("CSV") >= 0) {
            result = StandardTypes.getInstance();
        }

        instances.put(productKey, result);

        return (TypeRegistry) result;

    }
}
