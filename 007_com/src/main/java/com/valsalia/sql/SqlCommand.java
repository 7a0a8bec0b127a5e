/*
 * Base for parsed SQL commands, which describe themselves as Object-array rows appended to an
 * ExprList. The numeric type picks both the keyword and the object type, and subclasses name the
 * target through getTarget. appendSql writes one row per target, followed by the rows of nested
 * sub-statements. appendTarget chooses the row shape from the target's runtime class, and
 * appendWhere adds one WHERE row per condition.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;

/**
 * sql语句的基本管理类，所有操作sql语句的管理类都继承与它.
 * <p>
 * <br><b>功能</b>: sql语句的管理 <br>
 * <br>*
 */
public abstract class SqlCommand {

    /**
     * sql命令类型
     */
    protected int type;
    /**
     * 为一条sql内部嵌套的子语句，如：select * from (select * from t1){a}
     */
    protected TreeNode[] subStatements;
    /**
     * type指定命令的结果集定义，如：select * from t1{a}
     */
    protected ExprList output;
    /**
     * 为一条sql语句的形参表
     */
    protected SubqueryValue[] expressions;

    /**
     * 所使用的变量
     */
    protected Object value;
    protected String catalogName;
    /**
     * schemaName ends the row appendSql builds for a single target and each appendWhere row, and
     * it is passed as the alias for each element of a target list.
     */
    protected String schemaName;
    /** The SQL text of the command. */
    protected String text;
    /** The command's result when it is known without running it (Boolean.TRUE: explain it). */
    protected Object constantResult;

    /**
     * 初始化sql输出数据
     *
     * @param linkedValues
     */
    protected void setOutput(ExprList linkedValues) {
        // Keeps the list as given, without copying it.
        output = linkedValues;
    }

    protected void appendSql(ExprList result) {
        // An ExprList target stands for several targets, each described by appendTarget with
        // schemaName as alias and no object name. Any other target yields one row of keyword,
        // object type, target and schemaName.
        Object tableName = getTarget();
        if (tableName instanceof ExprList) {
            ExprList col = (ExprList) tableName;
            for (int i = 0; i < col.size(); ++i) {
                Object o1 = col.get(i);
                appendTarget(result, this, getKeyword(), o1, schemaName, null);
            }
        } else {
            result.add(new Object[]{getKeyword(), getObjectType(), tableName, schemaName});
        }
        // Sub-statement rows follow the target rows, in array order.
        if (subStatements != null) { // 追加子语句
            for (int i = 0; i < subStatements.length; ++i) {
                subStatements[i].writeTo(result);
            }
        }
    }

    protected String getKeyword() {
        // Looks up keywordOf with this command's own type.
        return keywordOf(type);
    }

    /**
     * The codes match those used by getObjectType, e.g. 71 gives UPDATE here and TABLE there,
     * while 1, 4 and 15 appear in neither and give null.
     */
    public static String keywordOf(int type1) {
        switch (type1) {
            // if the type is unrecognized or there is no type, a null is returned
            case 2:
                return "CREATE TABLE";
            case 3:
                return "CREATE VIEW";
            case 5:
                return "CREATE INDEX";
            case 6:
                return "CREATE SEQUENCE";
            case 7:
                return "CREATE CATALOG";

            case 8:
                return "CREATE DATABASE";

            case 9:
                return "CLONE DATABASE";

            case 10:
                return "COPY DATABASE";

            case 11:
                return "CLONE TABLE";

            case 12:
                return "COPY TABLE";

            case 13:
                return "ALTER SEQUENCE";
            case 14:
                return "ALTER TABLE";

            case 16:
                return "LOCK TABLE";

            case 17:
                return "UNLOCK TABLE";

            case 18:
                return "PACK DATABASE";

            case 19:
                return "PACK TABLE";

            case 20:
                return "TRUNCATE DATABASE";
            case 21:
                return "TRUNCATE TABLE";

            case 22:
                return "FLUSH DATABASE";
            case 23:
                return "DROP DATABASE";

            case 24:
                return "DROP INDEX";

            case 25:
                return "DROP VIEW";

            case 26:
                return "DROP SEQUENCE";
            case 27:
                return "DROP TABLE";

            case 68:
                return "INSERT";
            case 69:
                return "SELECT";
            case 71:
                return "UPDATE";
            case 72:
                return "DELETE";

            case 79:
                return "SET";

            case 141:
                return "SET TRANSACTION";
            case 142:
                return "START TRANSACTION";

            case 151:
                return "COMMIT";
            case 152:
                return "ROLLBACK";
            case 154:
                return "SAVEPOINT";
            case 155:
                return "RELEASE SAVEPOINT";
            case 156:
                return "CALL";
            case 161:
                return "DECLARE";
            case 163:
                return "DECLARE TABLE";
            case 164:
                return "COMMENT";
            case 120:
                return "REINDEX";
        }
        return null;
    }

    /**
     * Groups the same codes by what they act on; 164 has the keyword COMMENT but no object type,
     * so it yields null here.
     */
    protected String getObjectType() {
        switch (type) {
            case 3:
            case 25:
                return "VIEW";
            case 2:
            case 5:
            case 11:
            case 12:
            case 14:
            case 16:
            case 17:
            case 19:
            case 21:
            case 24:
            case 27:
            case 68:
            case 71:
            case 72:
            case 163:
            case 120:
                return "TABLE";
            case 23:
            case 8:
            case 9:
            case 10:
            case 18:
            case 20:
            case 22:
                return "DATABASE";
            case 7:
                return "CATALOG";
            case 6:
            case 26:
            case 13:
                return "SEQUENCE";
            case 69:
                // A SELECT without a target is reported as EXPRESSION rather than TABLE.
                if (getTarget() == null)
                    return "EXPRESSION";
                return "TABLE";
            case 79:
            case 161:
                return "VARIABLE";
            case 151:
            case 142:
            case 141:
                return "TRANSACTION";
            case 155:
            case 154:
            case 152:
                return "SAVEPOINT";
            case 156:
                return "PROCEDURE";
        }
        return null;
    }

    /**
     * 获取该sql语句操作的数据源，可能为一张表、一个视图或者数据库。
     *
     * @return Object 该sql语句操作的数据源
     */
    protected abstract Object getTarget();

    /**
     * Builds a five-element row of keyword, object type, name, alias and object name. Joins write
     * their own rows, and a target of no recognized class is typed VARIABLE. The checks run in
     * order, so a target matching several classes takes the first branch.
     */
    protected static void appendTarget(ExprList result, SqlCommand data, String keyword,
                                       Object tableName, String alias, String objectName) {
        String objectType = "TABLE";
        if (tableName instanceof QueryResultBase) {
            QueryResultBase ti = (QueryResultBase) tableName;
            // ti.index selects the sub-statement this target refers to, so it must be a valid
            // index into subStatements.
            TreeNode query = data.subStatements[ti.index];
            // An unnamed sub-query puts the sub-statement's schemaName where the name goes. A
            // named one puts its name there and moves that schemaName to the last place, in place
            // of objectName.
            if (ti.getName() == null) {
                result.add(new Object[]{keyword, objectType, query.statement.schemaName,
                        alias, objectName});
            } else {
                result.add(new Object[]{keyword, objectType, ti.getName(), alias,
                        query.statement.schemaName});
            }
        } else if (tableName instanceof InsertCommand) {
            InsertCommand ins = (InsertCommand) tableName;
            result.add(new Object[]{keyword, objectType, ins.getName(), alias, objectName});
        } else if (tableName instanceof JoinTable) {
            JoinTable join = (JoinTable) tableName;
            // The join writes its own rows, with this command and the alias passed on.
            join.appendJoinSql(result, data, keyword, alias);
        } else if (tableName instanceof AggregateStatement) {
            AggregateStatement obj = (AggregateStatement) tableName;
            result.add(new Object[]{keyword, objectType, obj.getName(), alias, objectName});
        } else if (tableName instanceof QueryCursor) {
            QueryCursor cur = (QueryCursor) tableName;
            result.add(new Object[]{keyword, objectType, cur.getName(), alias, objectName});
        } else if (tableName instanceof Expression) {
            Expression col = (Expression) tableName;
            result.add(new Object[]{keyword, objectType, col, alias, objectName});
        } else
        {
            result.add(new Object[] { keyword, "VARIABLE", tableName, alias,
                    objectName });
        }
    }

    /**
     * Adds one row per condition in x: keyword, WHERE, the condition and schemaName; a null x adds
     * nothing.
     */
    protected void appendWhere(ExprList result, ExprList x) {
        if (x != null) {
            String keyword = getKeyword();
            for (int i = 0; i < x.size(); ++i) {
                Object o1 = x.get(i);
                result.add(new Object[]{keyword, "WHERE", o1,
                        schemaName});
            }
        }
    }
}
