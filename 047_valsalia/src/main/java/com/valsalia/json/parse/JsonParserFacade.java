/*
 * Turns JSON text into values. parseArray runs the LALR grammar to get an Object[]. parse goes
 * through a shared instance that borrows a JsonTextParser from a pool, parses the text and then
 * returns the parser to the pool. Results that are not nodes are wrapped in ValueNode, and any
 * failure is rethrown as an SQLException built by ConversionErrors.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ConversionErrors;
import com.valsalia.global.JsonNode;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.json.ValueNode;

import java.sql.SQLException;

public class JsonParserFacade {

    /**
     * A new LalrParser is made on each call. Whatever it throws, runtime errors included, becomes
     * an SQLException that carries the parser's message.
     */
    public static Object[] parseArray(String txt) throws SQLException {
        LalrParser p = new LalrParser();
        p.setInput(txt);
        try {
            return (Object[]) p.parse().value;
        } catch (Throwable th) {
            throw ConversionErrors.createException(th.getMessage(), 270336);
        }
    }

    /**
     * The single instance behind the static parse method, so every caller shares one pool.
     */
    private static JsonParserFacade instance = new JsonParserFacade();

    /**
     * Parse the JSON string.
     *
     * @param json String containing a valid JSON string.
     * @return Parsed JSON tokens.
     * @throws SQLException on syntax error, or conversion error
     */
    public static JsonNode parse(String json, boolean customMode, boolean customFlag)
            throws SQLException {
        return instance.parseSource(json, customMode, customFlag);
    }

    // idle parsers kept for reuse, at most 30 of them
    private ObjectArrayList pool = new ObjectArrayList();

    /**
     * Adds the parser while holding the pool lock. Once 30 parsers are held, further ones are not
     * kept.
     */
    protected void releaseParser(JsonTextParser v) {
        if (pool == null) {
            return;
        }
        synchronized (pool) {
            if (pool.size() < 30) {
                pool.add(v);
            }
        }
    }

    /**
     * Takes the most recently released parser and removes it from the pool, so no two callers hold
     * the same one. When the pool is empty, a new parser is built.
     */
    private JsonTextParser acquireParser() {
        if (pool == null) {
            return new JsonTextParser();
        }
        synchronized (pool) {
            if (pool.size() > 0) {
                return (JsonTextParser) pool.removeAt(pool.size() - 1);
            }
        }
        return new JsonTextParser();
    }

    public JsonNode parseSource(String json, boolean customMode, boolean customFlag)
            throws SQLException {
        JsonTextParser p = acquireParser();
        p.setInput(json, customMode, customFlag);
        try {
            Object vu = p.parse().value;
            JsonNode ret;
            // Values that are not nodes, such as strings, numbers, booleans or null from the value
            // rules, are wrapped so that callers always get a JsonNode.
            if (vu instanceof JsonNode) {
                ret = (JsonNode) vu;
            } else {
                ret = new ValueNode(vu);
            }
            if (!customMode) {
                ret.setSource(json);
            }
            return ret;
        } catch (Throwable exc) {
            throw ConversionErrors.createException(
                    exc.getMessage(),
                    270336);
        } finally {
            // Runs on success and on failure alike, so a parser that threw is still returned to
            // the pool; the next setInput resets its input before reuse.
            if (p != null) {
                releaseParser(p);
            }
        }
    }

}
