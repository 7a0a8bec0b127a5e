package com.valsalia.xml;

/**
 * Failure while reading, parsing or validating an XML document or schema. The level tells how
 * grave it is and the code names the rule that failed.
 */
public class SchemaException extends Exception {
    private final int level;
    private final String code;

    public SchemaException(int level, String code, String message) {
        super(message);
        this.level = level;
        this.code = code;
    }

    public SchemaException(int level, String code, String message, Throwable cause) {
        this(level, code, message);
        initCause(cause);
    }
}
