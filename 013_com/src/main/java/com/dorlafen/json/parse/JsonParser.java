package com.dorlafen.json.parse;

import com.dorlafen.global.JsonValue;
import com.dorlafen.global.SqlErrors;
import com.fasterxml.jackson.core.JsonParser.Feature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Reads JSON text into a JsonValue.
 */
public final class JsonParser {
    private static final ObjectMapper STRICT = new ObjectMapper();
    private static final ObjectMapper LENIENT = new ObjectMapper()
            .configure(Feature.ALLOW_SINGLE_QUOTES, true)
            .configure(Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
            .configure(Feature.ALLOW_COMMENTS, true);

    private JsonParser() {
    }

    /**
     * @param lenient also reads single quotes, unquoted names and comments
     * @param keepNull a null text gives a JSON null rather than null
     */
    public static JsonValue parse(String text, boolean lenient, boolean keepNull) throws SQLException {
        if (text == null) {
            return keepNull ? new JsonValue(STRICT.nullNode()) : null;
        }
        try {
            return new JsonValue((lenient ? LENIENT : STRICT).readTree(text));
        } catch (IOException e) {
            throw SqlErrors.create("Invalid JSON: " + e.getMessage(), 139264);
        }
    }
}
