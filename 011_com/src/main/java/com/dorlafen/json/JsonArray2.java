/*
 * Wraps an ObjectList as a JSON array node whose getType returns 33, and exposes list-style reads,
 * writes and typed getters over it. Mutators change the list and then call invalidateCache(null),
 * so the text that JsonNode.toString memoizes is rebuilt on its next call. The paths that replace
 * the list (the list and array constructors, clone, copy, deserialization and readBinary) go
 * through setItems, which restamps the list with this node's type. Equality runs through matches
 * and JsonQuery.deepEquals, and JsonNode.equals routes element comparisons in indexOf and remove
 * there for node elements.
 */
package com.dorlafen.json;

import com.dorlafen.global.BinaryReadable;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ByteReader;
import com.dorlafen.global.CharArrayBuffer;
import com.dorlafen.global.JsonWriter;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCodec;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.Output;
import com.dorlafen.global.TypeErrors;
import com.dorlafen.global.TypeHandler;
import com.dorlafen.global.ValueConverter;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Json数组
 * @see com.dorlafen.json.JsonObject2
 * @see JsonValue
 */
public class JsonArray2 extends JsonNode implements Serializable {

    private ObjectList items;

    public Object getValue() {
        return items;
    }

    public Object[] toArray() {
        return items.toArray();
    }

    public Object getAt(long i) {
        return ((ObjectList) getValue()).getAt(i);
    }

    public void add(Object value) {
        ((ObjectList) getValue()).add(value);
        invalidateCache(null);
    }

    public void addAll(JsonArray2 values) {
        ((ObjectList) getValue()).addAll((ObjectList) values.getValue());
        invalidateCache(null);
    }

    public void clear() {
        ((ObjectList) getValue()).clear();
        invalidateCache(null);
    }

    /**
     * Removes only the first element that indexOf finds and returns its former index, or -1 when
     * nothing matched and the list is untouched.
     */
    public int remove(Object value) {
        int index = (this).indexOf(value);
        if (index >= 0) removeAt(index);
        return index;
    }

    /**
     * Stamps the list with getType(), so lists read from serialization, binary input or copies
     * carry this node's code; a null list is stored without stamping.
     */
    protected void setItems(ObjectList values) {
        this.items = values;
        if (values != null) values.setType(getType());
    }

    /**
     * 获取指定位置的值
     * @param index 非负为索引值，负数－1表示最后1个项目
     */
    public Object get(int index) {
        // A negative index counts from the end: with 3 elements, get(-1) becomes index 2 and
        // get(-3) index 0; anything still out of range is left to getChecked.
        if (index < 0) index += ((ObjectList) getValue()).size();
        return ((ObjectList) getValue()).getChecked(index);
    }

    /**
     * 设置指定位置的值。完全模拟用数组下标赋值
     * @param index 索引值，基于0。
     * @param value 新值
     */
    public Object set(int index, Object value) {
        // Pads with nulls until the index exists, mimicking array assignment: with 2 elements,
        // set(4, x) appends three nulls to reach size 5, then replaces slot 4 and returns the old
        // null. Negative indices skip the padding and go straight to replace.
        while (size() <= index) {
            add(null);
        }
        invalidateCache(null);
        return ((ObjectList) getValue()).replace(index, value);
    }

    /**
     * Pads exactly like set but writes through ObjectList.set rather than replace and returns
     * nothing; addAt below calls ObjectList.insert and does no padding.
     */
    public void insert(int index, Object elem) {
        while (size() <= index) {
            add(null);
        }
        invalidateCache(null);
        ((ObjectList) getValue()).set(index, elem);
    }

    public void addAt(int index, Object value) {
        ((ObjectList) getValue()).insert(index, value);
        invalidateCache(null);
    }

    public Object removeAt(int index) {
        Object r = ((ObjectList) getValue()).removeAt(index);
        invalidateCache(null);
        return r;
    }

    /**
     * Identity is checked first, so a null element matches null; then the element's equals, which
     * for JsonNode elements is matches(value, false), a case-sensitive deep comparison.
     */
    public int indexOf(Object value) {
        ObjectList items = (ObjectList) getValue();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.getChecked(i);
            if (item == value || (item != null && item.equals(value))) return i;
        }
        return -1;
    }

    /**
     * Finds the first JsonObject2 element whose string under key equals value, with ignoreCase
     * applied to both the key lookup and the comparison; other element types are skipped.
     */
    public int indexOfName(String key, String value, boolean ignoreCase) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.getChecked(i);
            if ((item instanceof JsonObject2)) {
                if (ValueConverter.valuesEqual(((JsonObject2) item).getStringOrDefault(key, null, ignoreCase), value, ignoreCase)) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * JsonNode.clone supplies the field copy, then the list is replaced by ValueConverter.deepCopy
     * of it, whereas clone below uses shallowCopy; both restamp through setItems.
     */
    public Object copy() {
        JsonArray2 rs = (JsonArray2) super.clone();
        rs.setItems((ObjectList) ValueConverter.deepCopy(getValue()));
        return rs;
    }

    public Object clone() {
        JsonArray2 rs = (JsonArray2) super.clone();
        rs.setItems((ObjectList) ValueConverter.shallowCopy(getValue()));
        return rs;
    }

    /**
     * Creates an empty ObjectArrayList and stamps it directly with the same code 33 that getType
     * returns.
     */
    public JsonArray2() {
        items = new ObjectArrayList();
        items.setType((byte) 33);
    }

    public JsonArray2(ObjectList values) {
        this.setItems(values);
    }

    public JsonArray2(Object[] values) {
        this.setItems(new ObjectArrayList(values));
    }

    /**
     * JsonNode.toString calls this with a null out and its own buffer as controller.
     */
    public final void appendJson(Output out, CharArrayBuffer controller, String key) throws SQLException {
        JsonWriter.writeNode(getType(), out, controller, this, key);
        CharArrayBuffer.appendTo(out, controller, key);
    }

    private static final long serialVersionUID = 1L;

    /**
     * Only the list is written, so the transient cache and extras in JsonNode are not carried;
     * readObject restores the list through setItems.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.writeObject(getValue());
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        setItems((ObjectList) in.readObject());
    }

    public byte getType() {
        return 33;
    }

    public void writeBinary(BinaryWriter writer, TypeHandler context) throws SQLException {
        ObjectCodec.writeValue(writer, getValue(), context);
    }

    /**
     * The decoded value must be an ObjectList or the cast throws ClassCastException; returning
     * this lets the caller use the filled node directly.
     */
    public BinaryReadable readBinary(byte[] memo, ByteReader reader, TypeHandler context) throws SQLException {
        setItems((ObjectList) ObjectCodec.readValue(memo, reader, context));
        return this;
    }

    /**
     * A null element is rejected with TypeErrors.typeError; any other value goes to
     * ValueConverter, whose SQLException also reaches the caller. The float, double, boolean and
     * string getters below follow the same pattern.
     */
    public int getInt(int index) throws SQLException {
        Object value = get(index);
        if (value != null) return ValueConverter.toInt(value, null);
        throw TypeErrors.typeError(value, "an int value");
    }

    public float getFloat(int index) throws SQLException {
        Object value = get(index);
        if (value != null) return ValueConverter.toFloat(value, null);
        throw TypeErrors.typeError(value, "a float value");
    }

    public double getDouble(int index) throws SQLException {
        Object value = get(index);
        if (value != null) return ValueConverter.toDouble(value, null, null);
        throw TypeErrors.typeError(value, "a double value");
    }

    public boolean getBoolean(int index) throws SQLException {
        Object value = get(index);
        if (value != null) return ValueConverter.toBoolean(value, null);
        throw TypeErrors.typeError(value, "a boolean value");
    }

    /**
     * Returns defaultValue for a null element or when conversion throws SQLException; only the
     * conversion sits inside the try, not the call to get.
     */
    public int getIntOr(int index, int defaultValue){
        Object value = get(index);
        try {
            return value != null ? ValueConverter.toInt(value, null) : defaultValue;
        } catch (SQLException e) {
            return defaultValue;
        }
    }

    public double getDoubleOr(int index, double defaultValue) {
        Object value = get(index);
        try {
            return value != null ? ValueConverter.toDouble(value, null, null) : defaultValue;
        } catch (SQLException e) {
            return defaultValue;
        }
    }

    public JsonArray2 getArray(int index) {
        Object value = get(index);
        return value instanceof JsonArray2 ? (JsonArray2) value : null;
    }

    /**
     * Only JsonValue elements are returned; a nested JsonArray2 extends JsonNode, not JsonValue,
     * so it yields null here and must be read with getArray.
     */
    public JsonValue getObject(int index) {
        Object value = get(index);
        return value instanceof JsonValue ? (JsonValue) value : null;
    }
        
    /**
     * Unlike getString this never throws on null: strings come back as is, numbers and booleans
     * via toString, and null or any other element type gives null.
     */
    public String optString(int index) {
        Object v = get(index);
        if (v instanceof String) {
            return (String) v;
        } else if (v instanceof Number) {
            return v.toString();
        } else if (v instanceof Boolean) {
            return v.toString();
        }
        return null;
    }
    public String getString(int index) throws SQLException {
        Object value = get(index);
        if (value != null) return ValueConverter.toStringValue(value, null);
        throw TypeErrors.typeError(value, "a string value");
    }
    /**
     * Apart from identity, a rule that is not a TypedValue never matches, since deepEquals has no
     * case for code 33 against plain values.
     */
    public boolean matches(Object rule,boolean ignoreCase) {
        return JsonQuery.deepEquals(this, rule, ignoreCase);
    }
}
