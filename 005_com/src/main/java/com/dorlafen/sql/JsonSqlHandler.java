/*
 * Serializes the JSON value objects (list and hash objects, arrays, scalars, string and indexed
 * values) to and from the shared byte format, using a one-byte type tag followed by each object's
 * own encoding. A single instance is created at class load and registered as serializer 1. An
 * optional SchemaIndex, set through setTypeRegistry, maps type names to indices. Without it,
 * createValue always falls back to a StringValue. With it, unknown names are rejected, and
 * tryWriteCustom upgrades or re-binds values to this registry before writing, while readCustom
 * builds empty shells bound to this handler and lets each fill itself from the bytes.
 */
package com.dorlafen.sql;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SerializerRegistry;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlRecordSource;
import com.dorlafen.json.IndexedValue;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.HashJsonObject;
import com.dorlafen.json.JsonScalar;
import com.dorlafen.json.ListJsonObject;
import com.dorlafen.json.Schema;
import com.dorlafen.json.SchemaIndex;
import com.dorlafen.json.StringValue;

import java.sql.SQLException;

public class JsonSqlHandler implements CustomTypeHandler, Schema {
	/**
	 * Declared before the static block, so it is already assigned when the block below calls
	 * getInstance().
	 */
	private static JsonSqlHandler INSTANCE = new JsonSqlHandler();
	static {
		SerializerRegistry.setSerializer(1, getInstance());
	}

	public static JsonSqlHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Null until setTypeRegistry is called; typeNameOf requires it to be set, while the other
	 * lookups check for it first.
	 */
	private SchemaIndex typeRegistry;

	private JsonSqlHandler() {}

	public void setTypeRegistry(SchemaIndex schema) {
		typeRegistry = schema;
	}

	public boolean hasTypeRegistry() {
		return typeRegistry != null;
	}

	public String typeNameOf(int typeIndex) {
		return typeRegistry.nameAt(typeIndex);
	}

	public int typeIndexOf(String typeName) {
		// Returns -1 both when no registry is set and when the registry returns -1, so createValue
		// tells the two apart with hasTypeRegistry.
		return hasTypeRegistry() ? typeRegistry.indexOf(typeName) : -1;
	}

	public JsonObject createValue(String typeName, Object content) throws SQLException {
		// Without a registry every name becomes a StringValue. With one, a name the registry does
		// not know throws vendor code 213249 and a known name becomes an IndexedValue bound to
		// this handler.
		int n = typeIndexOf(typeName);
		if (n < 0) {
			if (hasTypeRegistry()) {
				throw SqlErrors.createSqlException(new StringBuffer().append("JSON doesn't accept ").append(typeName).toString(), 213249);
			}
			return new StringValue(typeName, content);
		}
		return new IndexedValue(this, n, content);
	}

	/**
	 * Returns false for anything that is not an SqlRecordSource, leaving the caller to encode it
	 * another way.
	 */
	public boolean tryWriteCustom(ByteBuilder buffer, Object[] caches, Object src) throws SQLException {
		if (src instanceof SqlRecordSource) {
			SqlRecordSource jsonObject = (SqlRecordSource)src;
			switch (jsonObject.get2()) {
				case 32:
					if (hasTypeRegistry()) {

					}
					break;
				// A string value whose text names a registered type is replaced by an indexed
				// value, so the tag written below comes from the replacement, not the original.
				case 35: {
					StringValue stringValue = (StringValue)jsonObject;
					if (hasTypeRegistry()) {
						int n = typeIndexOf(stringValue.asText());
						if (n >= 0) {
							jsonObject = new IndexedValue(this, n, stringValue.getValue());
						}
					}
				} break;
				// An indexed value owned by another handler is rebuilt against this registry by
				// its type name, which throws if this registry does not know that name.
				case 36: {
					IndexedValue indexedValue = (IndexedValue)jsonObject;
					if (indexedValue.getOwner() != this) {
						jsonObject = createValue(indexedValue.asText(), indexedValue.getValue());
					}
				} break;
			}
			// The tag byte must come before the body, since readCustom reads exactly one tag and
			// then hands the rest to the matching object.
			buffer.writeRawByte(jsonObject.get2());
			jsonObject.readRow(buffer, this);
			return true;
		}
		return false;
	}

	public Object readCustom(byte[] src, int[] offset) throws SQLException {
		SqlRecordSource jsonObject;
		// The tag is consumed by the post-increment, so fromBytes starts at the first body byte.
		switch (src[offset[0]++]) {
			case 31:
				jsonObject = new ListJsonObject(null);
				((ListJsonObject)jsonObject).setSchema(this);
				break;
			case 32:
				jsonObject = new HashJsonObject(null);
				((HashJsonObject)jsonObject).setSchema(this);
				break;
			case 33:
				jsonObject = new JsonArray((ObjectList)null);
				break;
			case 34:
				jsonObject = new JsonScalar(null);
				break;
			case 35:
				jsonObject = new StringValue(null, null);
				break;
			case 36:
				jsonObject = new IndexedValue(this, -1, null);
				break;
			default:
				// An unknown tag is given back by rewinding offset, and the LOCK sentinel tells
				// the caller that this handler did not decode anything.
				--offset[0];
				return ByteBuilder.LOCK;
		}
		return jsonObject.fromBytes(src, offset, this);
	}
}
