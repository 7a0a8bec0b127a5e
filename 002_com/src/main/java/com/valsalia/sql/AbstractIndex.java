/*
 * Builds fixed-size binary index keys from column values and holds the index file and key layout
 * shared by concrete index types. Key types are worked out lazily from the parsed expression on
 * first use, so parseIndexExpression must run before any key is packed. computeIndexValue hands
 * this index, its resolved type code and keyFlag to packKey, which writes each value into a
 * keySize-byte array. Subclasses supply the key storage, lookup and expression handling through
 * the abstract methods.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

import com.valsalia.aggregate.RecordPageBuffer;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.ResourceHandle;
import com.valsalia.sql.common.SqlTypes;

abstract class AbstractIndex extends AbstractRowCache {

	/**
	 * @return Returns the indexFile.
	 */
	public ChunkBuffer getIndexFile() {
		return indexFile;
	}

	/**
	 * Set by the constructor; lockIndex and getIndexFile use it as it stands.
	 */
	protected ChunkBuffer indexFile = null;

	/**
	 * Length in bytes of the region that lockIndex locks and the value getEntrySize returns.
	 */
	protected int keyLength;

	/** Bytes of a key; a compound key's parts are sized by ordinals. */
	public int keySize;

	/**
	 * @return Returns the keyLength.
	 */
	protected final int getEntrySize() {
		return keyLength;
	}

	// marks that the key types have not been resolved yet
	private int keyTypeCode = -80298029;

	private int[] keyTypes = null;

	/**
	 * Flag passed to every value write in packKey; updateKeyFlag sets it from the key type.
	 */
	protected byte keyFlag;

	/**
	 * Locks bytes 0 to keyLength of the index file, exclusively unless shared is true; any
	 * SQLException from the lock becomes a new exception with code 721152.
	 */
	public ResourceHandle lockIndex(boolean shared, int timeout) throws SQLException {
		try
		{
			return indexFile.lockRegion(null, 0, keyLength, !shared, timeout);
		} catch (SQLException sqlExeption)
		{
			throw ErrorFactory.createException("Index file " + indexFile + " has been locked by another process",
					721152);
		}
	}

	protected AbstractIndex(ChunkBuffer indexFile, boolean unique) {
		super(unique);
		this.indexFile = indexFile;
	}

	/**
	 * An ARRAY type gives one code per element, so a two-part key gives two entries; any other
	 * type gives a one-element array holding that same code.
	 */
	protected void setKeyTypes(Object keyType) {
		keyTypeCode = SqlTypes.getSqlType(keyType);
		if (keyTypeCode == Types.ARRAY)// as a array
		{
			Object[] type = (Object[]) keyType;
			keyTypes = new int[type.length];
			for (int i = 0; i < type.length; i++)
			{
				keyTypes[i] = SqlTypes.getSqlType(type[i]);
			}
		} else
		{
			keyTypes = new int[] { keyTypeCode };
		}
	}

	protected int getKeyTypeCode() {
		// First use resolves the types from expression, so parseIndexExpression must
		// have run.
		if (keyTypeCode == -80298029)
		{
			setKeyTypes(expression);
		}
		return keyTypeCode;
	}

	/**
	 * Resolves lazily in the same way as getKeyTypeCode, so both always reflect one setKeyTypes
	 * call.
	 */
	protected int[] getKeyTypes() {
		if (keyTypeCode == -80298029)
		{
			setKeyTypes(expression);
		}
		return keyTypes;
	}

	protected void updateKeyFlag() {
		keyFlag = flagForType(getKeyTypeCode());
	}

	/**
	 * Binary and character types map to 17 and every other type to 0.
	 */
	private final static byte flagForType(int columnType) {
		switch (columnType)
		{
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			return 17;
		}
		return 0;
	}

	/**
	 * @param onexpression
	 * @throws SQLException
	 */
	protected void parseIndexExpression(String onexpression) throws SQLException {
		int parseFlags = 32;

		try
		{
			// Either text may be null, in which case its target field is left unchanged.
			if (sqlText != null)
			{
				expression = SelectExpressionParser.parseSelectExpression(
						1, sqlText, parseFlags, onexpression);
			}
			if (collation != null)
			{
				defaultValue = SelectExpressionParser.parseSelectExpression(1,
						collation, parseFlags, onexpression);
			}
		} catch (SQLException sqle)
		{
			// The message names sqlText while expression is still null, otherwise collation; the
			// parser's exception is chained behind the new one.
			SQLException sqle2 = ErrorFactory
					.createException("Can't parse index expression "
							+ (expression == null ? sqlText : collation),
							270336);
			sqle2.setNextException(sqle);
			throw sqle2;
		}
	}

	/**
	 * Wraps computeIndexValue so that a failure is reported with the index expression text and
	 * code 393216, with the cause chained.
	 */
	public byte[] serialize(Object resolver, int resultTypeCode, String caseSensitive)
			throws SQLException {
		try
		{
			return computeIndexValue(resolver, resultTypeCode, caseSensitive);
		} catch (SQLException sqle)
		{
			SQLException sqle2 = ErrorFactory.createException(
					"Failed to calculate index value for index expression " + sqlText + ":"
							+ sqle.getMessage(), 393216);
			sqle2.setNextException(sqle);
			throw sqle2;
		}
	}

	/**
	 * @param resolver
	 * @param resultTypeCode
	 * @return
	 * @throws SQLException
	 */
	public byte[] computeIndexValue(Object resolver, int resultTypeCode, String caseSensitive)
			throws SQLException {
		return AbstractIndex.packKey(this, resolver, caseSensitive, getKeyTypeCode(), keyFlag);
	}

	/**
	 * @param index
	 * @param resolver
	 * @param caseSensitive
	 * @param keyTypeCode
	 * @param keyFlag
	 * @return
	 * @throws SQLException
	 */
	protected static byte[] packKey(AbstractIndex index, Object resolver, String caseSensitive,
			int keyTypeCode, byte keyFlag) throws SQLException {
		// Parts go at consecutive offsets: with ordinals 4 and 8, part 0 fills bytes 0-3 and
		// part 1 bytes 4-11. A null resolver writes null into every part.
		byte[] key = new byte[index.keySize];
		// Compound keys are written part by part using getKeyTypes and the matching ordinals
		// entry; a single key takes the whole keySize bytes from offset 0.
		if (keyTypeCode == Types.ARRAY)
		{
			int[] keyTypes = index.getKeyTypes();
			if (resolver instanceof Object[])
			{
				// keyValues must have at least as many elements as keyTypes, since one is read per
				// part.
				Object[] keyValues = (Object[]) resolver;
				int offset = 0;
				for (int i = 0; i < keyTypes.length; i++)
				{
					TypeConverter.writeObjectToBytes(keyTypes[i], keyValues[i], key, offset,
							index.ordinals[i], keyFlag, caseSensitive);
					offset += index.ordinals[i];
				}
			} else if (resolver == null)
			{
				int offset = 0;
				for (int i = 0; i < keyTypes.length; i++)
				{
					TypeConverter.writeObjectToBytes(keyTypes[i], null, key, offset, index.ordinals[i],
							keyFlag, caseSensitive);
					offset += index.ordinals[i];
				}
			}
		} else
		{
			TypeConverter.writeObjectToBytes(keyTypeCode, resolver, key, 0, index.keySize, keyFlag,
					caseSensitive);
		}
		return key;
	}

	protected abstract boolean removeKey(Object resolver, int resultTypeCode, int sqlTypeCode,
			String caseSensitive) throws SQLException;

	protected abstract boolean addKey(Object resolver, int resultTypeCode, int sqlTypeCode,
			String caseSensitive) throws SQLException;

	public abstract void bindRecordPages(RecordPageBuffer recordPages) throws SQLException;

	protected abstract void setIndexExpression(String expression) throws SQLException;

	public abstract IntList lookup(BinaryValue key, byte[][] resultRecords) throws SQLException;

	public abstract int locate(byte[] key) throws SQLException;

}
