package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.DbValue;

/**
 * Text of the ALTER TABLE statement the engine writes for columns it adds to a table itself, such
 * as the LOB-store columns after an ALTER.
 */
final class SqlBuilder {

    private SqlBuilder() {
    }

    /** " ADD name type" for each column, comma separated; keyword replaces ADD when given. */
    static String columnsClause(String keyword, ObjectList columns) throws java.sql.SQLException {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < columns.size(); i++) {
            DbValue column = (DbValue) columns.get(i);
            buffer.append(i == 0 ? " " : ", ").append(keyword == null ? "ADD" : keyword).append(' ')
                .append(column.getString()).append(' ').append(column.getTypeDeclaration());
        }
        return buffer.toString();
    }

    static String alterStatement(QualifiedName table, String clause) {
        return "ALTER TABLE " + QualifiedName.quoteQualifiedName(table, table.getLabel()) + clause + ";";
    }
}
