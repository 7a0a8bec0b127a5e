package com.valsalia.sql;

class ObjectValue extends BaseExpression {
    protected Object content;

    protected ObjectValue(Object object) {
        // Fixed kind code for this expression; content is stored as given and may be null.
        kind = 84;
        content = object;
    }
}
