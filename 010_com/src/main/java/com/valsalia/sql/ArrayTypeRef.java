/*
 * Holds a column parameter and, when a names list is given, an array of parameters filled from it;
 * getTypeCount reports zero when no list was given.
 */
package com.valsalia.sql;

class ArrayTypeRef extends StringExpr {
    com.valsalia.aggregate.Parameter column;
    com.valsalia.aggregate.Parameter[] columnTypes;

    protected ArrayTypeRef(com.valsalia.aggregate.Parameter column,String attr, com.dorlafen.global.ObjectArrayList names) {
        super(153, attr);
        this.column=column;
        if(names!=null){
        columnTypes = new com.valsalia.aggregate.Parameter[names.getSize()];
        names.copyInto(columnTypes);
        }
    }

    protected int getTypeCount() {
        return columnTypes == null ? 0 : columnTypes.length;
    }

}
