/*
 * Builds a one-column index in a temporary file and serves key lookups, counts and scans from it.
 * The constructor fills an index definition, creates the index file through IndexBuilder and opens
 * it as an IndexFile. It then calls initIndex, which loads the header and a fresh tree. Every
 * other method works on that index, and row updates are ignored once close has run.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.concurrent.AccessFactory;
import com.valsalia.concurrent.ConnectionInfo;
import java.sql.SQLException;

class TempIndexCursor extends IndexCursor {

    protected IndexFile index;

    @Override
    protected Object getConstant() {
        return index.constant;
    }

    @Override
    public byte[][] lookup(Object v, String charset) throws SQLException {
        return index.computeKey( v , charset );
    }

    private IndexDefinition tempState = new IndexDefinition();

	protected TempIndexCursor(String hc, Object constant, int type, int keyByte, ConnectionInfo l , String charset) throws SQLException {
        tempState.setName( (Object) "TEMP_INDEX" );
        tempState.keyByte = keyByte;
		tempState.mode = 1;
        tempState.expression = hc;
        tempState.constant = constant;
        tempState.descending = new boolean[] { false };
        final AbstractFileAccess[] f = new AbstractFileAccess[] { AccessFactory.openTempFile( "TIDX" , l) };
        // IndexBuilder.create runs with the expression set to "1". The finally block puts hc back
        // even if creation fails, so initIndex later copies hc into the index.
        tempState.expression = "1";
        try {
    		IndexBuilder.create( 0 , f[ 0 ] , false , tempState , false , 1024 , charset );
        } finally {
            tempState.expression = hc;
        }
		index = new IndexFile( f , 0 , 0 , null , com.valsalia.global.Constants.DEFAULT_ORDER , 1024 , charset );
        index.setSqlType(type);
		initIndex( charset );
    }

	@Override
	protected synchronized void close() {
		if ( open ) {
			open = false;
            // The open flag makes repeated close calls no-ops. A failed close is ignored, and the
            // file slot is still cleared.
            if ( index.files[ 0 ] != null ) {
    			try {
                    index.files[ 0 ].close();
                } catch ( SQLException e ) { }
    			index.files[ 0 ] = null;
            }
		}
	}

	protected void initIndex(String charset) throws SQLException {
		index.readHeader( charset );
        index.expression = tempState.expression;
        index.constant = tempState.constant;
		index.updateNullByte();
		index.tree = new IndexNode( index );
	}

	@Override
	protected synchronized void insertRow(Object constant, int recordNo, String charset) throws SQLException {
		if ( open ) {
			index.deleteKey( constant , recordNo , charset );
		}
	}

	@Override
	protected synchronized void deleteRow(Object constant, int recordNo, String charset) throws SQLException {
		if ( open ) {
			index.insertKey( constant , recordNo , charset );
		}
	}

    @Override
    protected synchronized void bindRow(final com.valsalia.global.ResultTable tf, final com.valsalia.expression.Expression oexpr, Object[] list, int size) throws SQLException {
        IndexNode node = index.getTree();
		// The list must hold byte[][] data, or the cast throws ClassCastException.
		node.scan( tf , oexpr , ( byte[][] ) list );
	}

	@Override
	protected int countRows(Object constant, String charset) throws SQLException {
		IndexNode node = index.getTree();
		// The constant is turned into key bytes with the same computeKey that lookup uses, and the
		// tree lookup then gives the returned count.
		return node.lookup( index.computeKey( constant , charset ) );
	}

}
