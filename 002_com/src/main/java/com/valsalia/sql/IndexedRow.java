package com.valsalia.sql;

import com.valsalia.collect.IntList;

/**
 * Row that carries its own buffer of indices.
 */
public class IndexedRow extends Row{
    IntList indices;
    public IndexedRow(ValueHolderList data,int n){
        super(data.value);
        indices=new IntList(n);
        IntList il=data.items;
        // Copied last-first, e.g. an index list of 3,5,7 becomes 7,5,3.
        for (int i = il.getSize()-1; i >=0; i--) {
            indices.add(il.get(i));
        }
    }
    public IndexedRow(Object source,int index,int n){
        super(source);
        indices=new IntList(n);
        indices.add(index);
    }
    public void add(int index){
        indices.add(index);
    }
    public void removeIndex(int index){
        indices.removeAt(index);
    }

    /**
     * Any row that is not an IndexedRow must be a ValueHolderList, or the cast throws.
     */
    public static final void appendIndices(IntList indices, Row row) {
        if(row instanceof IndexedRow){
            indices.addAll(((IndexedRow)row).indices);
        }
        else{
            indices.addAll(((ValueHolderList)row).items);
        }
    }

    /**
     * Same rule as appendIndices: rows that are not an IndexedRow must be ValueHolderList.
     */
    public static final void fillIndices(IntList indices, Row row) {
        if(row instanceof IndexedRow){
            ((IndexedRow)row).indices.addFirstTo(indices);
        }
        else{
            indices.addFirstFrom(((ValueHolderList)row).items);
        }
    }
}
