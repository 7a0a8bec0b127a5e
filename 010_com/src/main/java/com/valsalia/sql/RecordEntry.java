package com.valsalia.sql;

import com.valsalia.sql.common.StringHolder;
import com.valsalia.storage.RangeLock;

public class RecordEntry
	implements StringHolder
{
	/**
	 * Keeps the lock's key (its owner) and the record's key; reset releases the owner's lock on
	 * the record.
	 */
	protected RecordEntry( RangeLock node, BaseTable dbf, Object value, long position )
	 {
		 this.key = node.getKey();
		 this.store = dbf;
		 this.value = value;
		 this.position = position;
	 }
		long position;
		BaseTable store;
		Object key;
		Object value;

		@Override
		public String toString()
		 {
			 // Renders as "RECORD <position> <display name>".
			 return getValue() + " " + getLabel();
		 }

		@Override
		public String getValue()
		 {
			 return "RECORD " + position;
		 }

		@Override
		public String getLabel()
		 {
			 return store.getTableName();
		 }

		@Override
		public void reset()
		 {
			 store.tryReleaseLock( key, value );
		 }
}
