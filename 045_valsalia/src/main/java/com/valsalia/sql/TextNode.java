package com.valsalia.sql;

/**
 * A statement that names a savepoint: SAVEPOINT name, RELEASE name, ROLLBACK [TO name] (its type
 * tells which); the name is null for a plain ROLLBACK.
 */
public class TextNode extends SqlStatement {
    public String savepointName;

    public TextNode(int type, String savepointName) {
        this.type = type;
        this.savepointName = savepointName;
    }
}
