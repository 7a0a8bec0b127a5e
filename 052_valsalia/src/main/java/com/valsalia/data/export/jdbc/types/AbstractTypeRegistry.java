/*
 * Keeps a map of DataType objects keyed by a normalized type name, plus a list of them in
 * registration order. Subclasses fill both through register. getType normalizes the caller's name
 * the same way before the map lookup, so spacing and brackets in either spelling do not affect
 * matching.
 */
package com.valsalia.data.export.jdbc.types;

import com.valsalia.data.export.util2.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class AbstractTypeRegistry implements TypeRegistry {
    protected HashMap typesByName = new HashMap();
    private List types = new ArrayList();
    private static HashMap registry = new HashMap();

    /**
     * The type goes into the list on every call, but the map keeps only the last type per
     * normalized name, so a repeated register leaves the list longer than the map.
     */
    protected void register(DataType typ) {
        types.add(typ);
        String normalized = normalize(typ.getTypeName());
        typesByName.put(normalized, typ);
    }

    /**
     * Strips whitespace, '(', ')' and '?'. For example, "OTHER (Currency)" becomes
     * "OTHERCurrency".
     */
    private String normalize(String type) {
        type = StringUtil.removeWhitespace(type);
        type = StringUtil.removeChars(type, '(');
        type = StringUtil.removeChars(type, ')');
        type = StringUtil.removeChars(type, '?');
        return type;
    }

    public ColumnType getType(String typeName) {
        typeName = normalize(typeName);
        DataType type;
        // "OLE" and "CURRENCY" are answered from DefaultTypes before the map is consulted. A name
        // with no entry yields ColumnType.UNKNOWN_TYPE, never null.
        if (typeName.equals("OLE"))
            return DefaultTypes.OTHER_OLE;
        if (typeName.equals("CURRENCY"))
            return DefaultTypes.OTHER_CURRENCY;
        type = (DataType)typesByName.get(typeName);
        if (type == null)
            return ColumnType.UNKNOWN_TYPE;
        return type;
    }

    public List getSupportedTypes() {
        // Filters a copy, so the registration list itself is left untouched.
        List l = new ArrayList(types);
        for (int i = 0; i < l.size(); i++) {
            AbstractColumnType type = (AbstractColumnType) l.get(i);
            if (!type.isSearchable()) {
                l.remove(i);
                // Steps back after a removal, because the next element has shifted into slot i and
                // must still be checked.
                i--;
            }
        }
        return l;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List getTypeNames() {
        return types;
    }
}
