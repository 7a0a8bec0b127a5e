/*
 * Evaluates NEXTVAL and CURRVAL as an expression. The constructor resolves its argument to a
 * sequence file, requires that it exists and builds a cache key from it. readValue works on the
 * SequenceValue that SequenceHelper returns: NEXTVAL draws from its cache of numbers, refilling it
 * when empty, and CURRVAL returns the last number drawn. getSqlType and getSqlLength report the
 * sequence's type and byte width.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.KeyWrapper;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.data.DbValue;

import java.sql.SQLException;

/**
 * <p>
 * 这类用于调用序列函数 CURRVAL 和 NEXTVAL
 */
public class SequenceFunction implements com.dorlafen.expr.Expression
{
    int transactionId;

    /**
     * The sequence database file
     */
    DatabaseFile sequence = null;

    /**
     * Cache key of the sequence
     */
    String qualifiedName = null;

    /**
     * The function code: 149 for NEXTVAL, otherwise CURRVAL
     */
    int functionType;

    /**
     * A DbValue is unwrapped first. A two-part KeyWrapper or a dotted string gives schema and
     * name, split at the first dot, so "app.seq1" gives "app" and "seq1"; a string without a dot
     * or with a leading dot, or another KeyWrapper, is used whole. Other types are rejected.
     */
    protected SequenceFunction( AbstractConnection connection, int operation, Object dataSource ) throws SQLException
    {
        functionType = operation;
        if( dataSource instanceof DbValue )
        {
            dataSource = ( (DbValue) dataSource ).getSource();
        }

        ConnectionProperties properties;
        if( dataSource instanceof ConnectionProperties )
        {
            properties = (ConnectionProperties) dataSource;
        }
        else if( dataSource instanceof KeyWrapper )
        {
            KeyWrapper wrapper = (KeyWrapper) dataSource;
            if( wrapper.getComponentCount() == 2 )
            {
                properties = new ConnectionProperties( wrapper.getComponentString( 0 ), null, wrapper.getComponentString( 1 ), null );
            }
            else
            {
                properties = new ConnectionProperties( wrapper.asString() );
            }
        }
        else if( dataSource instanceof String )
        {
            String table = (String) dataSource;
            int separateIndex = table.indexOf( '.' );
            if( ( separateIndex > 0 ) && ( separateIndex < table.length() ) )
            {
                String schema = table.substring( 0, separateIndex );
                String ob = table.substring( separateIndex + 1 );
                properties = new ConnectionProperties( schema, null, ob, null );
            }
            else
            {
                properties = new ConnectionProperties( table );
            }
        }
        else
        {
            throw ErrorFactory.create( ( operation == 149 ? "NEXTVAL" : "CURRVAL" ) + " function" + " expects a string parameter but you used " + dataSource + ".", 270336
            );
        }

        transactionId = connection.getBufferSize();
        sequence = SequenceHelper.getSequenceFile( connection, properties );

        if( !sequence.exists() )
        {
            throw ErrorFactory.create( "Failed to get sequence " + sequence + " because it doesn't exist.", 212992
            );
        }
        qualifiedName = AbstractTable.buildCacheKey( sequence, transactionId );
    }

    /**
     * Works under the SequenceValue's lock so concurrent callers do not take the same number.
     * NEXTVAL removes the first cached number, refilling through readSequence when empty, and
     * stores it as current; CURRVAL only returns current.
     */
    public Object readValue( int index, String name )
            throws SQLException
    {
        SequenceValue sv = SequenceHelper.getSequence( this );
        synchronized( sv )
        {
            if( functionType == 149 )
            {
                if( sv.cache.size() == 0 )
                {
                    SequenceHelper.readSequence( this, sv );
                }

                sv.current = ( (Number) sv.cache.remove( 0 ) );
            }
            return sv.current;
        }
    }

    /**
     * 1 byte for java.sql.Types TINYINT (-6), 4 for INTEGER (4), 2 for SMALLINT (5), 8 for any
     * other type.
     */
    public int getSqlLength( int index )
            throws SQLException
    {
        switch( getSqlType() )
        {
            case -6:
                return 1;
            case 4:
                return 4;
            case 5:
                return 2;
            default:
                return 8;
        }
    }

    /**
     * Falls back to -5, BIGINT in java.sql.Types, when the sequence cannot be loaded, so
     * getSqlLength gives 8.
     */
    public int getSqlType()
    {
        try
        {
            return SequenceHelper.getSequence( this ).sqlType;
        }
        catch( SQLException e )
        {
            return -5;
        }
    }

    public StringBuffer appendTo( StringBuffer buffer )
    {
        return buffer;
    }

    /**
     * Returns this object, so a clone shares the sequence, cache key and function code.
     */
    public Object clone()
    {
        return this;
    }
}
