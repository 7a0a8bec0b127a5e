/*
 * CREATE VIEW command node that records the view table, its from-list and select builder, and
 * options taken from the parse node's kind and value.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.parser.ParseNode;

class CreateViewCommand extends BaseDdl {
    protected CreateViewCommand(ParseNode spec, com.valsalia.sql.ConnectionProperties table, ObjectArrayList from, SelectBuilder select) {
        // Kind 4 falls through into case 3, so it sets orReplace and type 3. Other kinds leave
        // type and orReplace untouched.
        switch(spec.kind) {
            case 4:
                orReplace = true;
            case 3:
                type = 3;
                break;

            default:
                break;
        }
        // The start keyword's node: a nonzero code as its value (OR REPLACE) counts as set.
        withOption = spec.value instanceof Number && ((Number) spec.value).intValue() != 0;
        view = table;
        sqlBuffer = from;
        viewOptions = select;
    }

    protected void writeTo(ObjectArrayList params) {
        params.add(new Object[]{"CREATE VIEW", "VIEW", view, name});
        super.writeTo(params);
    }

    protected com.valsalia.sql.ConnectionProperties view;
    protected boolean orReplace;
    protected boolean withOption;
    protected ObjectArrayList sqlBuffer;
    protected SelectBuilder viewOptions;
}
