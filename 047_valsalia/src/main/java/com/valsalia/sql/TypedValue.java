/*
 * Pairs a value with a SQL type code and a ComparableValue cursor. The cursor gives the text used
 * by toString, appendTo, hashCode and equals, so two sources compare equal when their appended
 * text matches; getObject returns the value whatever type is asked for.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ComparableValue;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.ValueSource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public final class TypedValue implements ValueSource, java.io.Serializable {

    private ComparableValue cursor = null;
    private int type;
    private Object value = null;

    public ComparableValue getCursor() {
       return cursor;
    }
    
    public void setCursor(ComparableValue cursor) {
        this.cursor = cursor;
     }
 
    public TypedValue(ComparableValue cursor, int type, Object value) {
        this.cursor = cursor;
        this.type = type;
        this.setValue(value);
    }

    public void setValue(Object value) {
        this.value = value;
    }
    
    @Override
    public Object getObject(int dataType, String columnName) throws SQLException {
        return this.value;
    }

    @Override
    public int getValueAt(int fromIndex) throws SQLException {
        // A fixed type for the code wins; only a negative result from fixedTypeOf makes the type
        // come from the value itself.
        int rc = ExprUtil.fixedTypeOf(type);
        if (rc < 0) {
            rc = ExprUtil.valueTypeOf(this.value, fromIndex);
        }
        return rc;
    }
    
    @Override
    public Object clone() {
       // The value passes through ValueConverter.deepCopy, while the same cursor object is reused.
       return new TypedValue(this.cursor,this.type,ValueConverter.deepCopy(this.value));
    }

    @Override
    public String toString() {
        return this.cursor.toString();
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        return ExprUtil.appendTo(sb, this.cursor);
    }

    @Override
    public int hashCode() {
        return this.appendTo(new StringBuffer()).toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Any ValueSource, not only a TypedValue, can be equal when its appended text matches.
        if (obj instanceof ValueSource) {
            return this.appendTo(new StringBuffer()).toString().equals(((ValueSource) obj).appendTo(new StringBuffer()).toString());
        }
        return false;
    }

    @Override
    public int getSqlType() {
       return this.type;
    }
 
    /**
     * Writes cursor, type and value in the order readState reads them back.
     */
    private void writeState(ObjectOutputStream oos) throws IOException {
       oos.writeObject(this.cursor);
       oos.writeInt(this.type);
       oos.writeObject(this.value);
    }
   
    private void readState(ObjectInputStream ois) throws IOException,ClassNotFoundException{
       cursor =(ComparableValue) ois.readObject();
       type =ois.readInt();
       value = ois.readObject();
    }

}
