package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.Row;

/**
 * The key doubles as the offset; getKey and getOffset return the same value.
 */
public class NamedCell extends RowBase{
    String name;
    public transient long key;

    public String getName(){
        return name;
    }

    /**
     * Derived from the key through Row.valueOf, not from rowKey.
     */
    public Object getValue(){
        return Row.valueOf(key);
    }

    public long getKey(){
        return key;
    }

    public Object getRowKey(){
        return Row.valueOf(key);
    }

    public long getOffset(){
        return key;
    }

    public NamedCell(String name){
        super(null);
        this.name=name;
    }

    public void setValue(long offset,Object value){
        key=offset;
        rowKey=value;
    }

    public boolean isNull() throws SQLException{
        return rowKey==null;
    }

    /**
     * Returns null unless rowKey is an Object[] and the value index falls inside it; negative
     * indexes also give null.
     */
    public Object getField(ResultValue value,int rec,String encoding) throws SQLException{
        Object o=null;
        if(rowKey instanceof Object[]){
            Object[] oo=(Object[])rowKey;
            if(oo.length>value.getIndex() && value.getIndex()>=0){
                o=oo[value.getIndex()];
            }
        }

        return o;
    }
}
