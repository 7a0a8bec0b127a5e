package com.dorlafen.expr;

import com.dorlafen.global.ArrayValue;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.json.JsonObject;
import com.dorlafen.json.JsonValue;
import com.dorlafen.json.parse.JsonParser;
import com.dorlafen.parser.ParseItem;

import java.sql.SQLException;

/**
 * Reads the text of a value, as ValueConverter.parse gives an array its default: a number, a
 * string in double quotes, true, false, null, or an array of such values in brackets, nested to
 * any depth. The text is read by the JSON reader, json.parse.JsonParser; an array comes back as an
 * ArrayValue of its elements, and an object is refused.
 */
public class ValueParser {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    /** The value the text holds, as the parse item's value. */
    public ParseItem parseValue() throws SQLException {
        return new ParseItem(0, toValue(JsonParser.parse(text, true, false)));
    }

    private Object toValue(Object node) throws SQLException {
        if (node instanceof JsonObject) {
            throw ExceptionFactory.create("An object isn't a value: " + text, 0x42000);
        }
        if (!(node instanceof JsonValue)) {
            return node;
        }
        Object value = ((JsonValue) node).getValue();
        if (!(value instanceof ExprList)) {
            return value;
        }
        Object[] elements = ((ExprList) value).toArray();
        for (int i = 0; i < elements.length; i++) {
            elements[i] = toValue(elements[i]);
        }
        return new ArrayValue(elements, java.sql.Types.JAVA_OBJECT);
    }
}
