package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.valsalia.concurrent.RegionHandle;

import java.sql.SQLException;

public class BlobLocator extends AbstractPairHolder {

		public byte[] bytes;
		public CachedTable session;

		/**
		 * recordNo is stored in size, and size plus 2000 is stored in primary.
		 */
		public BlobLocator(CachedTable session, RegionHandle region, int blockPos, byte[] bytes,
				Object compValue1, Object compValue2, int recordNo, int size, String fieldName) {
			this.session = session;
			this.region = region;
			this.handleId = blockPos;
			this.bytes = ByteArrayUtil.copy(bytes);
			this.primaryValue = compValue1;
			this.alternateValue = compValue2;
			this.size = recordNo;
			this.primary = size + 2000;
			this.label = fieldName;
		}

		public void release(boolean discard) throws SQLException {
			session.getEngine().releaseLocator(this,discard);
		}

		public void release() throws SQLException {
			session.getEngine().releaseLocator(this);
		}

		/**
		 * Flushes the bytes to the region at most once. Clearing region makes later calls do
		 * nothing.
		 */
		public void open() throws SQLException {
			if( this.region != null ) {
				session.getEngine().flushBytes(bytes, this.region);
				this.region = null;
			}

		}
	}
