/*
 * An expression node of type 'O' that holds a record-set context, a change-tracking flag, insert
 * and delete buffers and a source object, all stored as given by the constructor.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.RecordSetContext;

class TableInfo extends ExpressionBase {

    protected RecordSetContext context;

    protected Boolean trackChanges;

    protected com.valsalia.global.ObjectList insertBuffer;

    protected com.valsalia.global.ObjectList deleteBuffer;

    protected Object source;

    protected TableInfo(RecordSetContext context, Boolean trackChanges, com.valsalia.global.ObjectList insertBuffer,
                        com.valsalia.global.ObjectList deleteBuffer, Object source) {
        type = 'O';
        this.context = context;
        this.trackChanges = trackChanges;
        this.insertBuffer = insertBuffer;
        this.deleteBuffer = deleteBuffer;
        this.source = source;
    }

}
