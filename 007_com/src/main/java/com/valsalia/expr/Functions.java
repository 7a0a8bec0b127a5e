package com.valsalia.expr;

import com.dorlafen.global.Sentinels;
import com.dorlafen.json.JsonObject;

/**
 * Sets a member of a JSON value by its path, as SET of a connection variable's property does
 * (BaseConnection.setVariableValue): a.b.c names member c of member b of the object a holds.
 */
public final class Functions {
    private Functions() {
    }

    /**
     * Sets the member that attrs names from index from on, in value, to dataValue; a missing
     * object on the way is made when create is set. Gives the value that now stands in value's
     * place (dataValue itself once the path is used up), or Sentinels.NOT_FOUND when a name on the
     * path is missing or names into something that is not an object.
     */
    public static Object setPath(Object value, Object dataValue, String[] attrs, int from, boolean create,
            int mode, String encoding) {
        if (from >= attrs.length) {
            return dataValue;
        }
        if (!(value instanceof JsonObject)) {
            return Sentinels.NOT_FOUND;
        }
        JsonObject object = (JsonObject) value;
        Object member = object.get(attrs[from]);
        if (member == null) {
            if (!create) {
                return Sentinels.NOT_FOUND;
            }
            member = from + 1 < attrs.length ? new JsonObject() : null;
        }
        Object result = setPath(member, dataValue, attrs, from + 1, create, mode, encoding);
        if (result == Sentinels.NOT_FOUND) {
            return result;
        }
        object.put(attrs[from], result);
        return value;
    }
}
