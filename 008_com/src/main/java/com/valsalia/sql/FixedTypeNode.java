/*
 * Type node whose getColumnKind always returns kind 1.
 */
package com.valsalia.sql;

public class FixedTypeNode extends BaseType {

    @Override
    public int getColumnKind() {
        return 1;
    }

}
