/*
 * Builds JSON nodes from type codes, byte arrays or JDBC result sets, and turns nodes back into
 * bytes through ValueCodec. deserialize and serialize are inverses around one encoded value. toKey
 * and fromKey map column labels to member keys and back.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueCodec;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class NodeFactory {
	public static final AbstractJsonNode create(byte typeCode0, Object value) {
		AbstractJsonNode node;
		// Codes 31 to 34 each pick a node class; any other code returns null.
		switch (typeCode0) {
			case 31:
				node = new JsonList((AbstractObjectList) value);
			break;
			case 32:
				node = new JsonObject2((ObjectHashMap) value);
			break;
			case 33:
				node = new JsonArray((AbstractObjectList) value);
			break;
			case 34:
				node = new JsonTypedNode(value);
			break;
			default:
				node = null;
		}
		return node;
	}
	public static AbstractJsonNode deserialize(byte[] bytes, CustomCodec codec) throws SQLException {
		Object o = ValueCodec.readValue(bytes, new MutableInt(), codec);
		if (o instanceof AbstractJsonNode) {
			return (AbstractJsonNode)o;
		} else if (o != null) {
			// A decoded value that is not a node is wrapped, so callers get either a node or null.
			return new JsonTypedNode(o);
		}
		return null;
	}
	public static byte[] serialize(AbstractJsonNode val, CustomCodec codec) throws SQLException {
		BinaryBuffer bb = new BinaryBuffer();
		ValueCodec.writeValue(bb, val, codec);
		return bb.toByteArray();
	}
	public static String toKey(String text) {
		// Lowercases the text, then swaps spaces for underscores, so "Order Date" becomes
		// "order_date"; fromKey does not restore the case.
		return ByteFormatter.replace(text.toLowerCase(), " ", "_");
	}
	public static String fromKey(String key) {
		return ByteFormatter.replace(key, "_", " ");
	}
	public static JsonArray fromResultSet(ResultSet rs) throws SQLException {
		JsonArray rows = new JsonArray();
		ResultSetMetaData metaData = rs.getMetaData();
		int columnCount = metaData.getColumnCount();
		// One spare slot lets keys[col] use the 1-based JDBC column number directly.
		String[] keys = new String[columnCount+1];
		// 列的序号从 1 开始。
		for (int col = 1; col <= columnCount; col++)
        	keys[col] = toKey(metaData.getColumnLabel(col));
		while (rs.next()) {
			JsonList row = new JsonList();
			for (int col = 1; col <= columnCount; col++) {
				Object cell = rs.getObject(col);
				// Null cells are skipped, so that row simply lacks the key.
				if (cell != null)
					row.putObject(keys[col], new JsonTypedNode(cell));
			}
			rows.append(row);
		}
		return rows;
	}
}
