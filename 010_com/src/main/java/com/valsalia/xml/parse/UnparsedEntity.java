package com.valsalia.xml.parse;

import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;
import com.valsalia.xml.XQueryException;

import java.sql.SQLException;

/**
 * Object to reference unparsed entity.
 */
class UnparsedEntity extends ParseContext {
	protected String type = null;

	protected String value;

	String ndataType;

	/**
	 * @return reference type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return uri value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            uri value of the entity
	 * @param type
	 *            reference type
	 * @param props
	 */
	UnparsedEntity(String value, String type, String notation,
			VfsEntry files, StorageConfig props) {
		super(files, props);
		this.type = type;
		this.value = value;
		this.ndataType = notation;
	}

	/**
	 * close the entity.
	 * 
	 * @throws XQueryException
	 */
	@Override
	public void close() throws XQueryException {
		// Closes the reader and resets the open flag, so open can run again afterwards.
		opened = false;
		if (this.reader != null) {
			this.reader.close();
			this.reader = null;
		}
	}

	/**
	 * open the entity for reading.
	 */
	@Override
	public void open() throws XQueryException {
		// Any entity declared with a notation is refused before the open-state check, so such an
		// entity never opens.
		if (ndataType != null) {
			throw new XQueryException(2,
					"3", "Unknown NDATA type '" + ndataType + "'");
		}
		// A second open without close throws.
		if (opened) {
			throw new XQueryException(2,
					"2", null);
		}

		try {
			// Each open creates a new storage on the entity's file, and the reader detects the
			// encoding itself.
			PositionedStorage storage = StorageFactory.openWithDefaultBuffer(
					this.entry, 6, 4096, this.config);
			this.reader = new EncodingAwareReader(true, storage, null);
		} catch (SQLException e) {
			throw new XQueryException(2, "8",
					e.getMessage());
		}
		this.opened = true;
	}
}
