package com.valsalia.data;

import java.sql.SQLException;

import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.Equality;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonNode;
import com.dorlafen.json.JsonObject;

/**
 * Sets a member of a JSON value by the names of its path, as a connection variable's dotted name
 * is assigned (AbstractConnection.setVariableValue): each step from the given one is a JSON
 * object's field (case ignored) or a JSON array's element by index; a missing object field on the
 * way is made an empty JSON object when create is set. The last step is set to the value, which is
 * given back; DefaultKeyHolder.NOT_FOUND when a step is no JSON object or array.
 */
public final class PropertyAccessor {
	private PropertyAccessor() {
	}

	public static Object assign(Object root, Object value, String[] path, int from, boolean create, int flags,
			String charset) throws SQLException {
		String name = path[from];
		if (from < path.length - 1) {
			Object child = RowUtil.evaluate(1101, root, name, flags, charset);
			if (child == null && create && root instanceof JsonNode) {
				child = new JsonObject();
				((JsonNode) root).putValue(name, child, true);
			}
			if (!(child instanceof JsonNode || child instanceof JsonArray))
				return DefaultKeyHolder.NOT_FOUND;
			Object result = assign(child, value, path, from + 1, create, flags, charset);
			return result == DefaultKeyHolder.NOT_FOUND ? result : value;
		}
		if (root instanceof JsonNode)
			((JsonNode) root).putValue(name, value, true);
		else if (root instanceof JsonArray)
			((JsonArray) root).set(Equality.toInt(name, charset), value);
		else
			return DefaultKeyHolder.NOT_FOUND;
		return value;
	}
}
