/*
 * Collects SET TRANSACTION options. setOption stores each option in a ParamMap at most once, and
 * parse turns the map into a readOnly flag (option 167) and an isolation level (option 158).
 */
package com.valsalia.sql;

import com.valsalia.global.ParamMap;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class TransactionOptions {

	Boolean readOnly;
	int isolationLevel;

    TransactionOptions( ) {
        this.readOnly = null;
        // A null readOnly and this isolationLevel value both mean the option was not given.
        this.isolationLevel = -80298029;
    }

    protected static void setOption( ParamMap options, int option, Object value )
        throws SQLException {
        // Giving the same option twice fails with code 270336.
        if ( options.containsKey( option ) )
            throw SQLState.SQLException( "Syntax Error: SET TRANSACTION "+
            						optionName(option)+
            						"properity more than one time.", 270336 );
        options.put( option, value );
    }

    private static String optionName( int nameSymbol ) {
        switch ( nameSymbol ) {
        	case 158:
        		return "isolation level";
        	case 167:
            return "transaction access mode";
        }
        // Any symbol other than 158 and 167 is named by its number.
        return "UNKNOWN OPTION " + nameSymbol;
    }

    protected static TransactionOptions parse( ParamMap options ) throws SQLException {
	    TransactionOptions transactionOptions = new TransactionOptions( );
        if ( options.containsKey( 167 ) )
        	transactionOptions.readOnly = (Boolean) options.get( 167 );
	    if ( options.containsKey( 158 ) )
	    	transactionOptions.isolationLevel = ( (Number) options.get( 158 ) ).intValue( );
        return transactionOptions;
    }
}
