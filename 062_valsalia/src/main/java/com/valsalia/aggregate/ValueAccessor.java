package com.valsalia.aggregate;

import com.valsalia.global.Markers;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.json.JsonMap;
import com.valsalia.json.JsonObject;

import java.sql.SQLException;

/**
 * A property set inside a structured value by its path (missing from the first commit, written
 * from BaseConnection, which sets a nested property of a bound variable through it): the names
 * from index on lead from the root through JSON objects and maps, a missing one made on the way
 * where create is set, and the last takes the value, read under the flags and charset. The root
 * is given back, or Markers.UNDEFINED where the path leads through a value that holds no
 * properties.
 */
public final class ValueAccessor {
	private ValueAccessor() {
	}

	public static Object resolvePath(Object root, Object value, String[] path, int index, boolean create, int flags,
			String charset) throws SQLException {
		Object target = root;
		for (int i = index; i < path.length - 1; i++) {
			Object next;
			if (target instanceof JsonObject)
				next = ((JsonObject) target).getValue(path[i], false);
			else if (target instanceof JsonMap)
				next = ((JsonMap) target).get(path[i]);
			else
				return Markers.UNDEFINED;
			if (next == null) {
				if (!create)
					return Markers.UNDEFINED;
				next = new JsonObject(new ObjectArrayList());
				put(target, path[i], next);
			}
			target = next;
		}
		if (!(target instanceof JsonObject || target instanceof JsonMap))
			return Markers.UNDEFINED;
		put(target, path[path.length - 1], Converter.convert(value, flags, charset));
		return root;
	}

	private static void put(Object target, String name, Object value) {
		if (target instanceof JsonObject)
			((JsonObject) target).putValue(name, value, false);
		else
			((JsonMap) target).put(name, value);
	}
}
