/*
 * Abstract base for keyed JSON nodes. Subclasses supply the lookup (getValue, containsKey,
 * getObject), the storage (putRaw, clear) and key listing, and this class builds typed accessors
 * on top of getValue. Lenient getters return a default when a value is missing or of the wrong
 * type. Strict getters throw through Platform.newFailure on null and let converter errors
 * propagate. The range and allowed-set forms add checks that throw SqlErrors with code 139264.
 * Writes go through putRaw: put and putValue drop its SQLException, while putObject and putAll
 * pass it on.
 */
package com.dorlafen.json;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.JsonXmlWriter;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Platform;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringBinder;
import com.dorlafen.global.ValueConverter;

import java.sql.SQLException;

public abstract class JsonObject extends AbstractJsonNode {

	/**
	 * Because the field is transient, a deserialized object starts with no delegate, and wrap
	 * falls back to KeyedValue.
	 */
	private transient StringTable delegate;

	public StringTable getDelegate() {
		return this.delegate;
	}

	public void setDelegate(StringTable delegate) {
		this.delegate = delegate;
	}

	/**
	 * Builds a named value node: a plain KeyedValue when no delegate is set, otherwise whatever
	 * the delegate's createValue returns.
	 */
	public JsonScalarNode wrap(String key, Object value) throws SQLException {
		return this.getDelegate() == null
				? new KeyedValue(key, value)
				: this.getDelegate().createValue(key, value);
	}

	@Override
	public boolean matches(Object other, boolean ignoreCase) {
		// Compares the content with other rather than the node itself, unlike JsonArray.matches.
		return Finder.valuesEqual(this.getContent(), other, ignoreCase);
	}

	public abstract boolean containsKey(String key, boolean ignoreCase);

	public boolean hasEitherKey(String key, String otherKey) {
		// otherKey is checked only when key is absent. Both lookups ignore case through hasKey.
		boolean found = this.hasKey(key);
		if (!found) {
			found = this.hasKey(otherKey);
		}

		return found;
	}

	public abstract Object getValue(String key, boolean ignoreCase);

	public String findKey(String key, String otherKey) throws SQLException {
		String found;
		// key wins when both are present. The error names both keys when neither is found.
		if (this.hasKey(key)) {
			found = key;
		} else {
			if (!this.hasKey(otherKey)) {
				throw SqlErrors.create("Failed to find key " + key + " or " + otherKey, 139264);
			}

			found = otherKey;
		}

		return found;
	}

	public abstract Object[] getKeys();

	public abstract String valueToString(Object value);

	@Override
	public abstract void clear();

	public void put(String key, Object value) {
		this.putValue(key, value, true);
	}

	public void putValue(String key, Object value, boolean ignoreCase) {
		// A SQLException from putRaw is dropped here, so put and putValue give the caller no sign
		// of a failed store. putRaw and putObject let it through.
		try {
			this.putRaw(key, value, ignoreCase);
		} catch (SQLException e) {
		}

	}

	public abstract void putRaw(String key, Object value, boolean ignoreCase) throws SQLException;

	public final void putObject(String key, Object value) throws SQLException {
		// An ObjectList whose nextByte is 35 is not stored directly; it becomes the single element
		// of a new JsonList.
		if (value instanceof ObjectList && ((ObjectList) value).nextByte() == 35) {
			JsonList list = new JsonList();
			list.append(value);
			value = list;
		}

		this.putRaw(key, value, true);
	}

	public Object getObject(String key) {
		return this.getObject(key, true);
	}

	public abstract Object getObject(String key, boolean ignoreCase);

	public Object getRaw(String key) {
		return this.getValue(key, true);
	}

	@Override
	public final void execute(StringBinder binder, CharStringBuilder builder, String name) throws SQLException {
		JsonXmlWriter.writeValue(this.nextByte(), binder, builder, this, name);
		CharStringBuilder.writeTo(binder, builder, name);
	}

	public boolean hasKey(String key) {
		return this.containsKey(key, true);
	}

	public String getString(String key) {
		return this.getStringOrDefault(key, null, true);
	}

	public String getStringOr(String key, String defaultValue) {
		return this.getStringOrDefault(key, defaultValue, true);
	}

	public String getStringOrDefault(String key, String defaultValue, boolean ignoreCase) {
		Object value = this.getValue(key, ignoreCase);
		// String and StringBuffer come back through toString, and Numbers and Booleans are
		// rendered as text. Anything else, including a missing key or a nested array, gives
		// defaultValue. For example, 5 gives "5".
		if (!(value instanceof String) && !(value instanceof StringBuffer)) {
			if (value instanceof Number) {
				return ((Number) value).toString();
			} else {
				return value instanceof Boolean ? ((Boolean) value).toString() : defaultValue;
			}
		} else {
			return value.toString();
		}
	}

	public int getInt(String key) {
		return this.getIntOrDefault(key, 0, true);
	}

	public int getIntOr(String key, int defaultValue) {
		return this.getIntOrDefault(key, defaultValue, true);
	}

	public int getIntInRange(String key, int defaultValue, int min, int max) throws SQLException {
		int value = this.getIntOr(key, defaultValue);
		// The range check is skipped when the value equals defaultValue, so a default outside min
		// to max is still returned. With default -1 and range 0 to 10, a missing key returns -1
		// while a stored 11 throws. getDoubleInRange and getFloatInRange behave the same way.
		if (value != defaultValue && (value < min || value > max)) {
			throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
		} else {
			return value;
		}
	}

	public int[] getIntArray(String key) throws SQLException {
		// A missing or non-array value gives null rather than an empty array. A null or
		// unconvertible element throws from JsonArray.getInt.
		JsonArray array = this.getArrayOrNull(key);
		int[] result = null;
		if (array != null) {
			result = new int[array.size()];

			for (int i = 0; i < result.length; ++i) {
				result[i] = array.getInt(i);
			}
		}

		return result;
	}

	public int[] getIntArrayInRange(String key, int min, int max) throws SQLException {
		int[] values = this.getIntArray(key);
		if (values != null) {
			for (int i = 0; i < values.length; ++i) {
				// Each element is checked, and the first one out of range throws, so no partial
				// result is returned.
				if (values[i] < min || values[i] > max) {
					throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
				}
			}
		}

		return values;
	}

	public double[] getDoubleArray(String key) throws SQLException {
		JsonArray array = this.getArrayOrNull(key);
		double[] result = null;
		if (array != null) {
			result = new double[array.size()];

			for (int i = 0; i < result.length; ++i) {
				result[i] = array.getDouble(i);
			}
		}

		return result;
	}

	public double[] getDoubleArrayInRange(String key, double min, double max) throws SQLException {
		double[] values = this.getDoubleArray(key);
		if (values != null) {
			for (int i = 0; i < values.length; ++i) {
				if (values[i] < min || values[i] > max) {
					throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
				}
			}
		}

		return values;
	}

	public boolean[] getBooleanArray(String key) throws SQLException {
		JsonArray array = this.getArrayOrNull(key);
		boolean[] result = null;
		if (array != null) {
			result = new boolean[array.size()];

			for (int i = 0; i < result.length; ++i) {
				result[i] = array.getBoolean(i);
			}
		}

		return result;
	}

	public String[] getStringArray(String key) {
		JsonArray array = this.getArrayOrNull(key);
		String[] result = null;
		int count = 0;
		if (array != null) {
			result = new String[array.size()];

			// trimmed non-empty entries are packed to the front
			for (int i = 0; i < result.length; ++i) {
				// Each entry is written at slot count and kept only if it is non-empty after
				// trimming, so later entries overwrite rejected ones. [" a ", "", null, 5] leaves
				// "a" and "5" in slots 0 and 1, with count 2. Nested nodes read as null and are
				// dropped.
				result[count] = array.getString(i);
				if (result[count] != null) {
					result[count] = result[count].trim();
					if (result[count].length() > 0) {
						++count;
					}
				}
			}

			if (count == 0) {
				result = null;
			}
		}

		// count is 0 whenever result is null, so the length test never dereferences null. An empty
		// or all-blank array gives null, and a partly filled one is cut to its first count slots.
		if (count != 0 && count != result.length) {
			return (String[]) ArrayUtil.copyArrayHeadObject(result, count);
		} else {
			return result;
		}
	}

	public String[] getNonEmptyStringArray(String key) {
		JsonArray array = this.getArrayOrNull(key);
		String[] result = null;
		int count = 0;
		if (array != null) {
			result = new String[array.size()];

			// non-empty entries are packed to the front
			for (int i = 0; i < result.length; ++i) {
				// Same packing as getStringArray but without trimming, so " " is kept while "" and
				// null are dropped.
				result[count] = array.getString(i);
				if (result[count] != null && result[count].length() > 0) {
					++count;
				}
			}

			if (count == 0) {
				result = null;
			}
		}

		if (count != 0 && count != result.length) {
			return (String[]) ArrayUtil.copyArrayHeadObject(result, count);
		} else {
			return result;
		}
	}

	public String[] getStringArrayOf(String key, String[] allowed) throws SQLException {
		String[] values = this.getStringArray(key);
		if (values != null) {
			for (int i = 0; i < values.length; ++i) {
				// Each element must be found in allowed, or the whole call fails. When
				// getStringArray returns null, the check is skipped and null is returned.
				if (ArrayUtil.indexOfElement((Object[]) allowed, (Object) values[i], true) < 0) {
					throw SqlErrors.create(key + " must be in " + ValueConverter.toStringValue(allowed, null), 139264);
				}
			}
		}

		return values;
	}

	public int getIntOrDefault(String key, int defaultValue, boolean ignoreCase) {
		Object value = this.getValue(key, ignoreCase);
		// A String is parsed by ValueConverter.toInt. If parsing fails, the Number test below
		// still fails for a String, so the result is defaultValue. Numbers are truncated by
		// intValue, so 3.9 gives 3, and Booleans give defaultValue. The long form works the same
		// way.
		if (value instanceof String) {
			try {
				return ValueConverter.toInt(value, null);
			} catch (SQLException e) {
			}
		}

		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	public long getLong(String key) {
		return this.getLongOrDefault(key, 0L, true);
	}

	public long getLongOr(String key, long defaultValue) {
		return this.getLongOrDefault(key, defaultValue, true);
	}

	public long getLongOrDefault(String key, long defaultValue, boolean ignoreCase) {
		Object value = this.getValue(key, ignoreCase);
		if (value instanceof String) {
			try {
				return ValueConverter.toLong(value, null);
			} catch (SQLException e) {
			}
		}

		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	public float getFloatOr(String key, float defaultValue) {
		return this.getFloatOrDefault(key, defaultValue, true);
	}

	public float getFloatOrDefault(String key, float defaultValue, boolean ignoreCase) {
		Object value = this.getValue(key, ignoreCase);
		// Unlike the int and long forms, strings are not parsed here, so "2.5" gives defaultValue;
		// the double form is the same.
		return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
	}

	public boolean getBoolean(String key) {
		return this.getBooleanOrDefault(key, false, true);
	}

	public boolean getBooleanOr(String key, boolean defaultValue) {
		return this.getBooleanOrDefault(key, defaultValue, true);
	}

	public boolean getBooleanOrDefault(String key, boolean defaultValue, boolean ignoreCase) {
		Object value = this.getValue(key, ignoreCase);
		// Only a Boolean or the text true or false, in any case, converts. "1", "yes" and numbers
		// give defaultValue.
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else {
			if (value instanceof String || value instanceof StringBuffer) {
				String text = value.toString();
				if ("true".equalsIgnoreCase(text)) {
					return true;
				}

				if ("false".equalsIgnoreCase(text)) {
					return false;
				}
			}

			return defaultValue;
		}
	}

	public double getDoubleOr(String key, double defaultValue) {
		return this.getDoubleOrDefault(key, defaultValue, true);
	}

	public double getDoubleOrDefault(String key, double defaultValue, boolean ignoreCase) {
		Object value = this.getValue(key, ignoreCase);
		return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
	}

	public double getDoubleInRange(String key, double defaultValue, double min, double max) throws SQLException {
		double value = this.getDoubleOr(key, defaultValue);
		if (value != defaultValue && (value < min || value > max)) {
			throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
		} else {
			return value;
		}
	}

	public float getFloatInRange(String key, float defaultValue, float min, float max) throws SQLException {
		float value = this.getFloatOr(key, defaultValue);
		if (value != defaultValue && (value < min || value > max)) {
			throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
		} else {
			return value;
		}
	}

	public JsonArray getArrayOrNull(String key, boolean ignoreCase) {
		Object value = this.getValue(key, ignoreCase);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	public JsonArray getArrayOrNull(String key) {
		return this.getArrayOrNull(key, true);
	}

	public JsonArray getArray(String key) throws SQLException {
		return this.getArrayStrict(key, true);
	}

	public JsonArray getArrayStrict(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		// Any non-array value, including null for a missing key, throws through
		// Platform.newFailure.
		if (value instanceof JsonArray) {
			return (JsonArray) value;
		} else {
			throw Platform.newFailure(value, "a json array");
		}
	}

	public JsonObject getObjectOrNull(String key, boolean ignoreCase) {
		Object value = this.getValue(key, ignoreCase);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	public JsonObject getObjectOrNull(String key) {
		return this.getObjectOrNull(key, true);
	}

	public JsonObject getJsonObject(String key) throws SQLException {
		return this.getObjectStrict(key, true);
	}

	public JsonObject getObjectStrict(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		if (value instanceof JsonObject) {
			return (JsonObject) value;
		} else {
			throw Platform.newFailure(value, "a json object");
		}
	}

	public String getStringStrict(String key) throws SQLException {
		return this.getStringStrict(key, true);
	}

	public String getStringIn(String key, String[] allowed) throws SQLException {
		// A missing key throws from getStringStrict before allowed is consulted.
		String value = this.getStringStrict(key, true);
		if (ArrayUtil.indexOfElement((Object[]) allowed, (Object) value, true) < 0) {
			throw SqlErrors.create(key + " must be must be one of " + ValueConverter.toStringValue(allowed, null), 139264);
		} else {
			return value;
		}
	}

	public String getStringStrict(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		if (value != null) {
			return ValueConverter.toStringValue(value, null);
		} else {
			throw Platform.newFailure(value, "a string value");
		}
	}

	public boolean getBooleanStrict(String key) throws SQLException {
		return this.getBooleanStrict(key, true);
	}

	public boolean getBooleanStrict(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		if (value != null) {
			return ValueConverter.toBoolean(value, null);
		} else {
			throw Platform.newFailure(value, "a boolean value");
		}
	}

	public Boolean getBooleanObject(String key) throws SQLException {
		return this.getBooleanObject(key, true);
	}

	public Boolean getBooleanObject(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		// Returns null for a missing key instead of throwing, so callers can tell true, false and
		// absent apart.
		return value != null ? ValueConverter.toBooleanObject(value, null) : null;
	}

	public int getIntStrict(String key) throws SQLException {
		return this.getIntStrict(key, true);
	}

	public int getIntStrictInRange(String key, int min, int max) throws SQLException {
		int value = this.getIntStrict(key, true);
		// Unlike getIntInRange, there is no default exemption: a missing key throws before the
		// range test.
		if (value >= min && value <= max) {
			return value;
		} else {
			throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
		}
	}

	public int getIntStrict(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		if (value != null) {
			return ValueConverter.toInt(value, null);
		} else {
			throw Platform.newFailure(value, "an int value");
		}
	}

	public long getLongStrict(String key) throws SQLException {
		return this.getLongStrict(key, true);
	}

	public long getLongStrictInRange(String key, long min, long max) throws SQLException {
		long value = this.getLongStrict(key, true);
		if (value >= min && value <= max) {
			return value;
		} else {
			throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
		}
	}

	public long getLongStrict(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		if (value != null) {
			return ValueConverter.toLong(value, null);
		} else {
			throw Platform.newFailure(value, "an long value");
		}
	}

	public double getDoubleStrict(String key) throws SQLException {
		return this.getDoubleStrict(key, true);
	}

	public double getDoubleStrict(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		if (value != null) {
			return ValueConverter.toDoubleWithFormats(value, null, null);
		} else {
			throw Platform.newFailure(value, "an int value");
		}
	}

	public double getDoubleStrictInRange(String key, double min, double max) throws SQLException {
		double value = this.getDoubleStrict(key, true);
		// NaN must be rejected first because every comparison with NaN is false, so the range test
		// below would let it through.
		if (Double.isNaN(value)) {
			throw SqlErrors.create(key + " can not be NaN", 139264);
		} else if (!(value < min) && !(value > max)) {
			return value;
		} else {
			throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
		}
	}

	public float getFloatStrict(String key) throws SQLException {
		return this.getFloatStrict(key, true);
	}

	public float getFloatStrict(String key, boolean ignoreCase) throws SQLException {
		Object value = this.getValue(key, ignoreCase);
		if (value != null) {
			return ValueConverter.toFloat(value, null);
		} else {
			throw Platform.newFailure(value, "an int value");
		}
	}

	public float getFloatStrictInRange(String key, float min, float max) throws SQLException {
		float value = this.getFloatStrict(key, true);
		// Same NaN guard as getDoubleStrictInRange, for the same reason.
		if (Float.isNaN(value)) {
			throw SqlErrors.create(key + " can not be NaN", 139264);
		} else if (!(value < min) && !(value > max)) {
			return value;
		} else {
			throw SqlErrors.create(key + " must be in the range " + min + " to " + max, 139264);
		}
	}

	public void putAll(JsonObject source) throws SQLException {
		// Copies only JsonScalarNode elements, by name and content, through putObject, so the
		// ObjectList wrapping applies. A SQLException stops the copy part way, leaving earlier
		// entries already stored.
		for (int i = 0; i < source.size(); ++i) {
			Object element = source.get2(i);
			if (element instanceof JsonScalarNode) {
				JsonScalarNode entry = (JsonScalarNode) element;
				this.putObject(entry.getName(), entry.getContent());
			}
		}

	}
}
