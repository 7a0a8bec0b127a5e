package com.valsalia.sql;

import com.valsalia.collect.IndexBuffer;
import com.valsalia.collect.IntList;

/**
 * Row that carries its own buffer of indices.
 */
public class IndexedRow extends Row{
    IndexBuffer indices;
    public IndexedRow(RowData data,int n){
        super(data.source);
        indices=new IndexBuffer(n);
        IntList il=data.indexList;
        // Copied last-first, e.g. an index list of 3,5,7 becomes 7,5,3.
        for (int i = il.getSize()-1; i >=0; i--) {
            indices.add(il.get(i));
        }
    }
    public IndexedRow(Object source,int index,int n){
        super(source);
        indices=new IndexBuffer(n);
        indices.add(index);
    }
    public void addIndex(int index){
        indices.add(index);
    }
    public void removeIndex(int index){
        indices.removeAt(index);
    }

    /**
     * Any row that is not an IndexedRow must be a RowData, or the cast throws.
     */
    public static final void appendIndices(IndexBuffer indices, Row row) {
        if(row instanceof IndexedRow){
            indices.addAll(((IndexedRow)row).indices);
        }
        else{
            indices.addAllFrom(((RowData)row).indexList);
        }
    }

    /**
     * Same rule as appendIndices: rows that are not an IndexedRow must be RowData.
     */
    public static final void fillIndices(IndexBuffer indices, Row row) {
        if(row instanceof IndexedRow){
            ((IndexedRow)row).indices.copyTo(indices);
        }
        else{
            indices.addIndexList(((RowData)row).indexList);
        }
    }
}
