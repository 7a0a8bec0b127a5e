package com.valsalia.sql;

import com.valsalia.sql.common.StringHolder;
import com.valsalia.storage.RangeLock;

public class RecordEntry
	implements StringHolder
{
	/**
	 * Keeps the lock's key. reset writes value back to the store under that key.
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
			 return store.getDisplayName();
		 }

		@Override
		public void reset()
		 {
			 store.restore( key, value );
		 }
}
