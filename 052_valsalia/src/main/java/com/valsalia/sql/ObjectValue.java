package com.valsalia.sql;

class ObjectValue extends CursorBase {
    protected Object content;

    protected ObjectValue(Object object) {
        // Fixed type code for this expression; content is stored as given and may be null.
        type = 84;
        content = object;
    }
}
