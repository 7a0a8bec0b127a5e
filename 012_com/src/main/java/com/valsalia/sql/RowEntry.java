/*
 * Carries one statement binding. It holds the owner connection, SQL type, an optional storage
 * buffer, a value normalized by ValueConverter.toJavaObject, fixed primary and secondary payloads,
 * a mode, a message code and the SQL text. The accessors convert the value, or cast the payloads
 * to arrays or LobValue, in the form the caller expects. sendUpdate, submit and flushBuffer pass
 * the entry to the owner's manager.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RowEntry {
	public Connection owner;
	public int sqlType;
	public com.valsalia.storage.StorageRef buffer;
	public Object value;
	public final Object primary;
	public final Object secondary;
	public int mode;
	public int messageCode; // rsType + 2000
	public String text;
	
	public byte[] getBytes() {
		return ValueConverter.objectToBytes( value );
	}

	public long getLong() {
		return ValueConverter.toLong( value );
	}

	public String getString() {
		return ValueConverter.toText(value);
	}

	public boolean isTrue() {
		return ValueConverter.isNegative(getLong());
	}
      

	public Object[] getPrimaryArray() {
		// The cast throws ClassCastException when the payload holds another type, so the caller
		// must know which form was stored.
		return (Object[] )primary;
	}

	public Object[] getSecondaryArray() {
		return (Object[])secondary;
	}

	public LobValue getPrimaryLob() {
		return (LobValue)primary;
	}

	public LobValue getSecondaryLob() {
		return (LobValue)secondary;
	}


	public byte[] getPrimaryBytes() {
		return LobValue.toBytes( primary );
	}

	public byte[] getSecondaryBytes() {
		return LobValue.toBytes( secondary );
	}

	public RowEntry( 
	     Connection owner, 
	     com.valsalia.storage.StorageRef buffer,
	     int type, long value, 
	     Object primary, Object secondary, 
	     int mode, int rsType, String sql 
	 ) {
		// The long value is boxed and passed on, so both constructors normalize it through
		// toJavaObject.
		this( 
			owner, buffer, type,
			com.dorlafen.global.Equality.boxLong( value ),
			primary, secondary, mode, rsType, sql );
	}

	public RowEntry( 
	     Connection owner, 
	     com.valsalia.storage.StorageRef buffer,
	     int type, Object value, 
	     Object primary, Object secondary, 
	     int mode, int rsType, String sql 
	 ) {
		this.owner = owner;
		this.buffer = buffer;
		sqlType = type;
		this.value = ValueConverter.toJavaObject( value );
		this.primary = primary;
		this.secondary = secondary;
		this.mode = mode;
		// The result-set type is shifted by 2000, so rsType 3 gives messageCode 2003.
		messageCode = rsType + 2000;
		text = sql;
	}

	public void sendUpdate(boolean isWideString) throws SQLException
	{
		owner.getManager().setBinding( this, isWideString );
	}

	public void submit()
		throws SQLException
	{
		owner.getManager().bindStatement( this );
	}

	// Releases the buffer, if any
	public void flushBuffer()
		throws SQLException
	{
		if( buffer != null ) {
			owner.getManager().releaseLock( value, buffer );
			// The buffer is cleared after release, so later calls release nothing.
			buffer = null;
		}
	}
}
