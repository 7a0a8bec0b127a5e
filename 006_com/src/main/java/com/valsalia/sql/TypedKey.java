/*
 * A key whose identity is only its code; count() also returns the code, and keys and values hold
 * what ByteArrayUtil.copy returns for the arguments.
 */
package com.valsalia.sql;

public class TypedKey extends Countable {


    public int count() {
        return this.code;
    }


    public int code;
    public final Object[] keys;
    public Object[] values;


    public TypedKey(int code, Object[] param, Object[] paramType) {
        this.code = code;
        this.keys = com.dorlafen.global.ByteArrayUtil.copy(param);
        this.values = com.dorlafen.global.ByteArrayUtil.copy(paramType);
    }

    /**
     * Keys and values are ignored here, so two keys with the same code are equal.
     */
    public boolean equals(Object a) {
        if (a instanceof TypedKey) {
            TypedKey ut = (TypedKey) a;
            return this.code == ut.code;
        }
        return false;
    }

}
