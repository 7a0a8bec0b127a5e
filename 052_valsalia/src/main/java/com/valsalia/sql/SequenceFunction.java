/*
 * Evaluates NEXTVAL or CURRVAL for a sequence. The constructor turns the argument into a
 * QualifiedName, resolves it to a FilePath with SequenceOps.sequenceFile, and builds a key from
 * that path and the connection's transaction flags. evaluate gets the SequenceGenerator for this
 * expression and, for NEXTVAL, takes its next value under the generator's lock.
 */
package com.valsalia.sql;

import com.valsalia.expr.ColumnName;
import com.valsalia.expr.Expression;
import com.valsalia.global.SQLState;
import com.valsalia.storage.FilePath;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;
import java.sql.Types;

public class SequenceFunction implements Expression {
    /***********************************************************************************************
     * Nextval/Currval function
     **********************************************************************************************/
    int sequenceId;
    FilePath sequence;
    String sequenceName;
    int functionCode;

    protected SequenceFunction( SqlConnection connection, int functionCode, Object oross )
            throws SQLException {
        this.functionCode = functionCode;
        if ( oross instanceof ColumnName )
            oross = ( (ColumnName) oross ).getName( );
        QualifiedName qsequence;
        if ( oross instanceof QualifiedName ) {
            qsequence = (QualifiedName) oross;
        } else
            if ( oross instanceof String ) {
                String sequenceName = (String) oross;
                // Only the first dot splits the name: "a.b" gives database a and sequence b, and
                // "a.b.c" gives sequence b.c. With no dot, or a dot at the start, the whole text
                // is one name.
                int cursor = sequenceName.indexOf( '.' );
                if ( cursor <= 0 || cursor >= sequenceName.length( ) ) {
                    qsequence = new QualifiedName( sequenceName );
                } else {
                    String db = sequenceName.substring( 0, cursor );
                    String sequence = sequenceName.substring( cursor + 1 );
                    qsequence = new QualifiedName( db, null, sequence, null );
                }
            } else
                throw SQLState.SQLException( ( functionCode == 149 ? "NEXTVAL" : "CURRVAL" ) + " function expects a string parameter but you used "
                        + oross + ".", 270336 );

        sequenceId = connection.getTransactionFlags( );
        this.sequence = SequenceOps.sequenceFile( connection, qsequence );
        this.sequenceName = AbstractTableStatement.buildCacheKeyPrefix( this.sequence, sequenceId );
    }

    public Object evaluate( int position, String label ) throws SQLException {
        SequenceGenerator gen = SequenceOps.acquireSequence( this );
        // Holding the generator's lock makes the refill and the removal of a value one step for
        // concurrent callers.
        synchronized ( gen ) {
            // Code 149 is NEXTVAL: when the loaded values are used up, loadSequence refills them
            // before the first one is removed as current. Any other code returns current
            // unchanged.
            if ( functionCode == 149 ) {
                if ( gen.values.size( ) == 0 )
                    SequenceOps.loadSequence( this, gen );
                gen.current = (Number) gen.values.remove( 0 );
            }
            return gen.current;
        }
    }

    public int estimateSize( int recno ) throws SQLException {
        // The byte size follows the sequence's JDBC type: 1 for TINYINT, 2 for SMALLINT, 4 for
        // INTEGER and 8 for any other type.
        switch ( getJdbcType( ) ) {
        case Types.TINYINT:
            return 1;
        case Types.INTEGER:
            return 4;
        case Types.SMALLINT:
            return 2;
        }
        return 8;
    }

    public int getJdbcType( ) {
        try {
            // The generator's count field is used as the JDBC type; if the generator cannot be
            // acquired, BIGINT is assumed.
            return SequenceOps.acquireSequence( this ).count;
        } catch ( SQLException e ) {
            return Types.BIGINT;
        }
    }

    public StringBuffer appendTo( StringBuffer buff ) {
        return buff;
    }
}
