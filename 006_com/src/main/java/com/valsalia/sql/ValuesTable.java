/*
 * Read-only ColumnFactory over a value-list expression, registered under the name _values_ with
 * the list's column count. readValue delegates to the target expression with the same component
 * and create arguments.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ValuesTable
    extends ColumnFactory {
    public ValuesTable(AbstractExpression valueList) throws SQLException {
        super(valueList, valueList, -16777219,
              "_values_", 2003, 1, valueList.getColumnCount(), 0, 0, null);

        setReadOnly(true);
    }


    public Object readValue(int component, String create)
        throws SQLException {
        return ( (AbstractExpression) getTarget()).readValue(component, create);
    }

    public StringBuffer appendTo(StringBuffer buff) {
        return buff.append("_values_");
    }

}
