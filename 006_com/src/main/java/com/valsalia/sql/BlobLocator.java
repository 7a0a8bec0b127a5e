/*
 * Holds a record's region lock, key bytes, values and position, and passes itself to the session's
 * engine to append or insert the record, or to release the lock.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.valsalia.concurrent.RegionHandle;

import java.sql.SQLException;

public class BlobLocator extends AbstractPairHolder {

		public byte[] bytes;
		public CachedTable session;

		/**
		 * The engine receives this object itself, so the fields set here are what it reads,
		 * including count, which is size plus 2000.
		 */
		public BlobLocator(CachedTable session, RegionHandle region, int blockPos, byte[] bytes,
				Object compValue1, Object compValue2, int recordNo, int size, String fieldName) {
			this.session = session;
			this.data = region;
			this.mode = blockPos;
			this.bytes = ByteArrayUtil.copy(bytes);
			this.primaryValue = compValue1;
			this.alternateValue = compValue2;
			this.index = recordNo;
			this.count = size + 2000;
			this.name = fieldName;
		}

		public void setActive(boolean discard) throws SQLException {
			session.getEngine().appendRecord(this,discard);
		}

		public void close() throws SQLException {
			session.getEngine().insertRecord(this);
		}

		/**
		 * Releases the row's lock (the region) at most once. Clearing region makes later calls do
		 * nothing.
		 */
		public void open() throws SQLException {
			if( this.data != null ) {
				session.getEngine().releaseLock(bytes, this.data);
				this.data = null;
			}

		}
	}
