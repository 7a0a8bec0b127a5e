/*
 * Base for parsed SQL commands that describe themselves as rows of an ObjectList. Each row holds
 * the command keyword, an object kind, the object, and the alias. collectRows starts from the
 * subclass's target and emits one or more rows for it. It then hands the same list to each child
 * node, so the output is built depth-first. keywordFor and objectType turn the numeric commandType
 * into the first two row fields. emitTarget picks the row shape by the runtime class of each
 * target. emitWhere adds one row per condition.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.QualifiedName;

public abstract class SqlCommand {
    protected int commandType;
    protected OperationNode[] children;
    protected SubqueryCache[] conditions;
    protected String name;
    protected String alias;
    protected Object target;
    /**
     * Appends rows for this command, then lets each child append its own rows to the same list.
     */
    protected void collectRows(ObjectList rowsList) {
        Object current = getTarget();
        ObjectList subList;
        // A list target emits one row per element through emitTarget. A single target gives one
        // four-field row whose kind comes from objectType.
        if (current instanceof ObjectList) {
            subList = (ObjectList)current;
            for (int j = 0; j < subList.size(); ++j) {
                Object colSpec = subList.get(j);
                emitTarget(rowsList, this, commandName(), colSpec, alias, null);
            }
        } else {
            rowsList.add(new Object[] { commandName(), objectType(), current, this.alias });
        }
        if (children != null)
            for (int j = 0; j < children.length; ++j)
                children[j].applyChanges(rowsList);
    }

    protected String commandName() {
        return keywordFor(this.commandType);
    }

    /**
     * Static so callers can name a code without an instance. Codes not listed return null, and so
     * does commandName.
     */
    public static String keywordFor(int t) {
        switch (t) {
        case 69:
            return "SELECT";
        case 68:
            return "INSERT";
        case 71:
            return "UPDATE";
        case 72:
            return "DELETE";
        case 3:
            return "CREATE VIEW";
        case 2:
            return "CREATE TABLE";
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
        case 20:
            return "TRUNCATE DATABASE";
        case 18:
            return "PACK DATABASE";
        case 22:
            return "FLUSH DATABASE";
        case 21:
            return "TRUNCATE TABLE";
        case 19:
            return "PACK TABLE";
        case 27:
            return "DROP TABLE";
        case 25:
            return "DROP VIEW";
        case 23:
            return "DROP DATABASE";
        case 16:
            return "LOCK TABLE";
        case 17:
            return "UNLOCK TABLE";
        case 79:
            return "SET";
        case 142:
            return "START TRANSACTION";
        case 141:
            return "SET TRANSACTION";
        // Codes 151 and 152 both give COMMIT.
        case 152:
        case 151:
            return "COMMIT";
        case 154:
            return "SAVEPOINT";
        case 155:
            return "RELEASE SAVEPOINT";
        case 5:
            return "CREATE INDEX";
        case 24:
            return "DROP INDEX";
        case 120:
            return "REINDEX";
        case 6:
            return "CREATE SEQUENCE";
        case 13:
            return "ALTER SEQUENCE";
        case 26:
            return "DROP SEQUENCE";
        case 7:
            return "CREATE CATALOG";
        case 14:
            return "ALTER TABLE";
        case 156:
            return "CALL";
        case 161:
            return "DECLARE";
        case 162:
            return "COMMENT";
        }
        return null;
    }

    /**
     * Second row field, derived from the same code as commandName. Code 152 reads COMMIT there but
     * SAVEPOINT here, and unlisted codes give null.
     */
    protected String objectType() {
        switch(this.commandType) {
            case 69:
                if (getTarget() == null) return "EXPRESSION";
                // falls through: a SELECT with a target refers to a table
            case 68:
            case 71:
            case 72:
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
            case 120:
                return "TABLE";
            case 79:
            case 161:
                return "VARIABLE";
            case 156:
                return "PROCEDURE";
            case 8:
            case 9:
            case 10:
            case 18:
            case 20:
            case 22:
            case 23:
                return "DATABASE";
            case 3:
            case 25:
                return "VIEW";
            case 142:
            case 141:
            case 151:
                return "TRANSACTION";
            case 155:
            case 154:
            case 152:
                return "SAVEPOINT";
            case 7:
                return "CATALOG";
            case 6:
            case 13:
            case 26:
                return "SEQUENCE";
}
        return null;
}
protected abstract Object getTarget();

    /**
     * Every row built here has five fields. The last is param, or the child node's alias when the
     * result set has a label.
     */
    protected static void emitTarget(ObjectList rowsList,SqlCommand cmd,String cmd_str,Object target_,String alias,String param) {
        if (target_ instanceof IndexedResultSet) {
            IndexedResultSet irs = ((IndexedResultSet)target_);
            // The result set's index selects the command's child node, so children must hold at
            // least index+1 entries.
            OperationNode node = cmd.children[irs.index];
            if (irs.getLabel() == null)
                rowsList.add(new Object[] {cmd_str,"TABLE",node.target.alias,alias,param});
            else
                rowsList.add(new Object[] {cmd_str,"TABLE",irs.getLabel(),alias,node.target.alias});
        } else if (target_ instanceof ValuesResult) {
            ValuesResult irs = ((ValuesResult)target_);
            rowsList.add(new Object[] {cmd_str,"TABLE",irs.getLabel(),alias,param});
        } else if (target_ instanceof JoinTable) {
            ((JoinTable)target_).describeJoin(rowsList,cmd,cmd_str,alias);
        } else if (target_ instanceof AggregateFunction) {
            AggregateFunction irs = ((AggregateFunction)target_);
            rowsList.add(new Object[] {cmd_str,"TABLE",irs.getLabel(),alias,param});
        } else if (target_ instanceof LazyResultSet) {
            LazyResultSet irs = ((LazyResultSet)target_);
            rowsList.add(new Object[] {cmd_str,"TABLE",irs.getLabel(),alias,param});
        } else if (target_ instanceof QualifiedName) {
            rowsList.add(new Object[] {cmd_str,"TABLE",target_,alias,param});
        } else {
            rowsList.add(new Object[] {cmd_str,"VARIABLE",target_,alias,param});
        }
    }

    /**
     * A null list adds nothing. Otherwise each condition becomes one four-field WHERE row with the
     * command keyword and alias.
     */
    protected void emitWhere(ObjectList rowsList, ObjectList conds) {
        if (conds != null) {
            String cmd_str = commandName();
            for (int i = 0; i < conds.size(); ++i) {
                Object target_ = conds.get(i);
                rowsList.add(new Object[] {cmd_str,"WHERE",target_,this.alias});
            }
        }
    }
}
