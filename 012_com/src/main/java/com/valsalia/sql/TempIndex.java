/*
 * Provides a temporary index that is built on its first cursor request and keeps its data in a
 * temporary store. An IndexDef holds the fixed name, the mode, the expression text and the keys.
 * initTempIndex computes key lengths, creates a block or simple index in the temporary store, and
 * copies the definition fields and a matching accessor into the delegate. Inserts and updates
 * reach the delegate only while active. closeDelegate closes the delegate's store and clears
 * active. The mutating methods synchronize on the instance.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExpressionHelper;

import java.sql.SQLException;

class TempIndex extends IndexBase
{
	// Provide index information for the content
	protected IndexDef indexDef;
	protected com.valsalia.storage.ExecContext context;

        // False: Simple index
        // True: Block index
	protected boolean useBlock;

	protected IndexImpl delegate;

	// Mode flags for this index
	@Override
	public int getOpenFlags() {
		// With mode 3, an active index reports 259 and an inactive one 131.
		return indexDef.getMode()
			| ( active ? 256 : 128 );
  }

	@Override
	protected Object getKeyValues() {
		return indexDef.getKeys();
	}

	@Override
	protected Object getKeyLengths() {
		return indexDef.getKeyTypes();
	}

	protected TempIndex( 
	     CursorHandler parent, 
	     boolean isBlock,
	     int mode, 
	     String keyValues, 
	     Object keyLengths,
	     com.valsalia.storage.ExecContext c
        ) throws SQLException
	{
		super( parent );
		this .useBlock = isBlock;

		indexDef = new IndexDef();
		indexDef.setName( (Object) "TEMP_INDEX" );
		indexDef.setMode( mode );
		// The constructor's keyValues string becomes the expression, and keyLengths becomes the
		// keys.
		indexDef.expression = keyValues;
		indexDef.setKeys( keyLengths );
		context = c;
	}

	@Override
	protected synchronized void closeDelegate()
	{
		// Because of the active check, a second close does nothing; a store close error is
		// dropped, and the index still counts as closed.
		if( active ) {
			active = false;
			try {
				delegate.getStore().close();
			}
			catch( SQLException e ) {}
		}
	}

	@Override
	protected synchronized void insertValue(
		Object key, long value, int recordNo, String tableName )
		throws SQLException
	{
		// While the index is inactive, inserts are discarded, not queued.
		if( active )
			delegate.insert( key, value, recordNo, tableName );
	}

	@Override
	protected synchronized void updateValue(
		Object key, long value, int recordNo, String tableName )
		throws SQLException
	{
		// Updates are discarded in the same way while the index is inactive.
		if( active )
			delegate.update( key, value, recordNo, tableName );
	}

	@Override
	public Cursor createCursor(
  		QueryContext answer,
  		FieldInfo fieldInfo,
  		Object keyValues,
  		String objectName,
  		int condType,
  		com.valsalia.storage.ExecContext c,
                  String label
  	)
		throws SQLException
	{
		// Build the index on first use
		if( !active )
		synchronized( this ) {
			handler.initEntry( this, c, label );
		}

		return delegate.createCursor(
      		answer,
			fieldInfo,
			keyValues,
			objectName,
			condType,
			c,
			label
		);
	}

	@Override
	protected long computeIndex(Object value,int key, String tableName)
		throws SQLException
	{
		// The accessor cast must match the type that initTempIndex assigned for the same useBlock
		// value.
		if( useBlock )
			return ((BlockAccessor)
							((BlockIndex)delegate).getAccessor())
								.locate( delegate.buildKey( value, key, tableName ) );
		else
			return ((SimpleAccessor)
							((SimpleIndex)delegate).getAccessor())
								.locate( delegate.buildKey( value, key, tableName ) );
	}

	protected void initTempIndex(
		String objectName ) throws SQLException
	{
		// Only the first call builds the store; later calls go straight to refreshing the delegate
		// below.
		if( delegate == null ) { // Initialize index contents
			Object keyLengths = getKeyValues();
			// Each key in an array gets its own length, and the lengths are summed; lengths 4 and
			// 8 give a total of 12. The descending flags default to false.
			if( keyLengths instanceof Object[] ) {
				Object[] tmp = (Object[]) keyLengths;

				indexDef.descending = new boolean[ tmp.length ];
				indexDef.keyLengths = new int[ tmp.length ];
				indexDef.totalKeyLength = 0;

				for( int k = 0; k < tmp.length; k++ ) {
					indexDef.keyLengths[k] = 
						ExpressionHelper.keyLength(
									tmp[k], context.encoding );
					indexDef.totalKeyLength += indexDef.keyLengths[k];
				}
			}
			else {
				indexDef.descending = new boolean[] { false };
				indexDef.keyLengths = new int[] {
					ExpressionHelper.keyLength(
									keyLengths, context.encoding ) };
				indexDef.totalKeyLength = indexDef.keyLengths[0];
			}

			com.valsalia.storage.StoreFile inner =
				com.valsalia.storage.StoreFactory
					.createTemp( "TIDX", context );
			String keyValues = indexDef.expression;
			// The expression is set to "1" while the index is created, and the finally block
			// restores it even when creation fails.
			indexDef.expression = "1";
			try {
				if( useBlock ) {
					int blockRows = BlockIndex.computeBlockRows(
										indexDef.totalKeyLength );

					// 1024 is kept when blockRows divides it; otherwise capacity is rounded up
					// to the next multiple of blockRows, e.g. blockRows 10 gives 1020 + 10 = 1030.
					int c_capacity = 1024;
					if(c_capacity % blockRows != 0)
        	  	c_capacity = c_capacity/blockRows*blockRows + blockRows;

					BlockIndex.create(
						0, 0L, inner, c_capacity, false, indexDef, false,
						blockRows, 1, objectName );

					delegate = new BlockIndex(
						new com.valsalia.storage.StoreFile[] { inner },
						0, 0L, 
						null,
						com.dorlafen.global.JdbcTypes.DEFAULT_OPTIONS,
						1 , context, objectName );
				}
	      else {
          SimpleIndex.create( false, inner,
            false, indexDef, objectName );

          delegate = new SimpleIndex(
            new com.valsalia.storage.StoreFile[] { inner },
            0, 0,
            com.dorlafen.global.JdbcTypes.DEFAULT_OPTIONS,
            1 , (short)48,
            context, objectName );
        }
			} catch( SQLException e ) {
				try {
					// The temporary store is closed on failure, and its own close error is ignored
					// so that the original exception propagates.
					inner.close();
				}
				catch( Exception ignored ) {}
				throw e;
			} finally {
				indexDef.expression = keyValues;
			}
		}
		

		// This runs on every call, even when the delegate already exists, copying the definition
		// again and replacing the accessor.
		delegate.initialize();
		delegate.expression = indexDef.expression;
		delegate.setKeys( indexDef.getKeys() );
		delegate.descending = indexDef.descending;
		delegate.keyLengths = indexDef.keyLengths;
		delegate.totalKeyLength = indexDef.totalKeyLength;

		// The accessor type follows useBlock, matching the casts in computeIndex.
		if( useBlock )
			((BlockIndex)delegate).accessor = new BlockAccessor(
									(BlockIndex)delegate);
		else
			((SimpleIndex)delegate).accessor = new SimpleAccessor(
									(SimpleIndex)delegate);
	}
}
