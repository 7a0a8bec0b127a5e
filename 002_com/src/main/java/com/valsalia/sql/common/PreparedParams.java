package com.valsalia.sql.common;

/** A request of the registry: its function, with the ids it is about and its data. */
public class PreparedParams extends Parameters {
    public PreparedParams(int function, int[] ids, Object data) {
        super(new int[] {function}, new Object[] {new Object[] {ids, data}}, 1);
    }
}
