/*
 * Turns JSON text from a String, Reader or InputStream into a JsonValue, and the static entry
 * points delegate to one shared instance. A parse borrows a JsonParser2 from a pool that is
 * guarded by synchronizing on the pool list. It runs the parser, wraps a non-JsonValue root in
 * JsonScalar, and hands the collected side values to the root through attachStack. The parser goes
 * back to the pool in finally. Any failure, including lexer or grammar errors, surfaces as an
 * SQLException built from the underlying message with the fixed code 270336. parseToArray takes a
 * separate path through a new JsonParserBase per call and skips the pool.
 */
package com.dorlafen.json.parse;

import com.dorlafen.global.CircularLinkedList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.json.JsonScalar;
import com.dorlafen.json.JsonValue;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

public class JsonParser {

    /**
     * All static parse calls use this instance, so threads calling them share its pool.
     */
    private static JsonParser SHARED = new JsonParser();

    private CircularLinkedList parserPool = new CircularLinkedList();


    /**
     * No pooling here: each call builds its own parser, so concurrent calls share no parser state.
     * The cast assumes the grammar's result is an Object[].
     */
    public static Object[] parseToArray(String source) throws SQLException {
        JsonParserBase p = new JsonParserBase();
        p.setInput(source);
        try {
            return (Object[]) p.parse().value;
        } catch (Throwable t) {

            throw SqlErrors.createSqlException(
                    t.getMessage(), 270336);
        }
    }

    public static JsonValue parse(String jsonpCode, boolean preserveOrder, boolean preserveKeyCase) throws SQLException {
        return SHARED.parseString(jsonpCode, preserveOrder, preserveKeyCase);
    }

    public static JsonValue parse(InputStream stream, boolean preserveOrder, boolean preserveKeyCase) throws SQLException {
        return SHARED.parseStream(stream, preserveOrder, preserveKeyCase);
    }

    // Returns a parser to the pool, which keeps at most 30.
    protected void releaseParser(JsonParser2 parser) {
        final CircularLinkedList pool = parserPool;
        if (pool != null) {
            synchronized (pool) {
                if (pool.size() < 30) {
                    pool.add(parser);
                }
            }
        }
    }

    /**
     * Takes the first pooled parser, or builds a new one when the pool is empty. The cap of 30 in
     * releaseParser therefore bounds idle parsers, not how many parses run at once.
     */
    private JsonParser2 acquireParser() {
        final CircularLinkedList pool = parserPool;
        if (pool != null) {
            synchronized (pool) {
                if (pool.size() > 0) {
                    return (JsonParser2) pool.removeFirst();
                }
            }
        }
        return new JsonParser2();
    }

    public JsonValue parseString(String jsonpCode, boolean preserveOrder, boolean preserveKeyCase) throws SQLException {
        JsonValue jsonValue = parseReader(new StringReader(jsonpCode), preserveOrder, preserveKeyCase);
        // The source text is cached on the result only when order is not preserved; with
        // preserveOrder true, no cached text is set.
        if (!preserveOrder) {
            jsonValue.setCachedText(jsonpCode);
        }
        return jsonValue;
    }

    public JsonValue parseReader(Reader inputSource, boolean preserveOrder, boolean preserveKeyCase) throws SQLException {
        JsonValue jval;
        JsonParser2 md4jsonParser = acquireParser();

        // beginParse points the reused parser's lexer at the new input and sets the two flags that
        // the object reduce action reads.
        md4jsonParser.beginParse(inputSource, preserveOrder, preserveKeyCase);
        try {
            Object obj = md4jsonParser.parse().value;
            if (obj instanceof JsonValue) {
                jval = (JsonValue) obj;
            } else {
                // A root that is a scalar, such as 42, "x", true or null, comes back from the
                // grammar as a plain value and is wrapped here.
                jval = new JsonScalar(obj);
            }

            // Any values set aside since the last attachment are attached to the root, and the
            // parser then starts a fresh collection.
            md4jsonParser.attachStack(jval);

            return jval;
        } catch (Throwable t) {

            throw SqlErrors.createSqlException(
                    t.getMessage(), 270336);
        } finally {
            // Runs on success and on failure alike, so a parser that failed mid-parse also returns
            // to the pool and is reset by beginParse on its next use.
            if (md4jsonParser != null) {
                releaseParser(md4jsonParser);
            }
        }
    }

    public JsonValue parseStream(InputStream inputStreamSource, boolean preserveOrder, boolean preserveKeyCase) throws SQLException {
        JsonValue jval;
        JsonParser2 md4jsonParser = acquireParser();

        md4jsonParser.beginParse(inputStreamSource, preserveOrder, preserveKeyCase);
        try {
            Object obj = md4jsonParser.parse().value;
            if (obj instanceof JsonValue) {
                jval = (JsonValue) obj;
            } else {
                jval = new JsonScalar(obj);
            }

            md4jsonParser.attachStack(jval);

            return jval;
        } catch (Throwable t) {

            throw SqlErrors.createSqlException(
                    t.getMessage(), 270336);
        } finally {
            if (md4jsonParser != null) {
                releaseParser(md4jsonParser);
            }
        }
    }

}
