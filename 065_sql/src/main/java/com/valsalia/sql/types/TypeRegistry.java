/*
 * Base for per-product type registries, which keep an ordered list of kinds and a map from the
 * name with parentheses, '?' and whitespace removed to each kind. getType normalizes a declared
 * type the same way, with two fixed names answered from HxttDbfTypes and TypeKind.DEFAULT for
 * anything unknown. forProduct caches one registry per exact product name and picks it by
 * substrings of that name.
 */
package com.valsalia.sql.types;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TypeRegistry implements TypeLookup {
	
	/**
	 * Every registered kind in registration order, duplicates included; getTypes returns this list
	 * itself.
	 */
	private List types = new ArrayList();
    protected HashMap typesByName = new HashMap();
   
    /**
     * Static cache of registries per product name, shared by every caller.
     */
    private static HashMap instances = new HashMap();


    /**
     * Example: "INTERVAL  YEAR(?) TO MONTH" is stored under "INTERVALYEARTOMONTH"; a later kind
     * with the same key replaces the earlier one in the map.
     */
    protected void register(TypeKind types) {
        this.types.add(types);
        String namekey = types.name.replaceAll("[\\(\\?\\)\\s]", "");
        this.typesByName.put(namekey, types);
    }

    public TypeKind getType(String string) {
        // Drops digits and commas inside parentheses, then parentheses, '?' and whitespace, as
        // register does: "INTERVAL DAY(2) TO SECOND(6)" becomes "INTERVALDAYTOSECOND" and
        // "VARCHAR2(30 CHAR)" becomes "VARCHAR2CHAR". Matching is case-sensitive.
        String upnameWithoutPara = string.replaceAll("[0-9,]+(?=[^()]*\\))", "").replaceAll("[\\(\\?\\)\\s]", "");
        if ("OLE".equals(upnameWithoutPara)) {
            Object noValue = null;
            return HxttDbfTypes.OTHER_GRAPHICS;
        } 
        if ("CURRENCY".equals(upnameWithoutPara)) {
            Object noValue = null;
            return HxttDbfTypes.OTHER_CURRENCY;
        } 
        
        TypeKind kind = (TypeKind)this.typesByName.get(upnameWithoutPara);
        if (kind == null)
            return TypeKind.DEFAULT;
         else
            return kind;
    }
    public List getTypes() { return this.types; }

    /**
     * Matching is case-sensitive: "ORACLE" picks OracleTypes, and a name containing both "HXTT"
     * and "DBF" picks HxttDbfTypes. Any other name yields null, and because a null entry is
     * cached, the next call for that name looks it up again.
     */
    public static TypeRegistry forProduct(String productName, DatabaseMetaData tryConfirmDbfProduct) {
        String productNameMapKey = productName;
        Object registry = instances.get(productNameMapKey);
        if (registry != null)
            return (TypeRegistry)registry;

        if (productNameMapKey.indexOf("ORACLE") >= 0)
             registry = OracleTypes.getInstance();
        else if (productNameMapKey.indexOf("HXTT") >= 0 && productNameMapKey.indexOf("DBF") >= 0)
			registry = HxttDbfTypes.getInstance();
       
        instances.put(productNameMapKey, registry);
        return (TypeRegistry)registry;
    }
}
