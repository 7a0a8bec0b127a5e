/*
 * Creates a request of type 75. Its writeTo adds one SET VARIABLE item per entry of variables,
 * built from that entry's first element and this request's name, ahead of the parent's own output.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class SetVariableRequest extends BaseDdl {

    protected ObjectArrayList variables;

    protected SetVariableRequest( ObjectArrayList variables ) {
        type = 75;
        this.variables = variables;
    }

    protected void writeTo( ObjectArrayList query ) {
        for( int i = 0; i < variables.size(); i++ ) {
            Object[] var = (Object[])variables.get( i );
            query.add( new Object[] { "SET", "VARIABLE", var[0], name } );
        }
        super.writeTo( query );
    }
}
