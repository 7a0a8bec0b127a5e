/*
 * Same model as QualifiedNameImpl: the full name is assembled on the first getName call and
 * cached, and equals compares the qualified flag and the full name. equals only ever matches
 * another QualifiedNameSimple, never a QualifiedNameImpl.
 */
package com.valsalia.data.export.column;

final class QualifiedNameSimple implements QualifiedName {
    private String schema = null;
    private String tableName = null;
    private boolean qualified = false;
    private String fullName=null;
    public QualifiedNameSimple(String schema, String tableName) {
        this.schema = schema;
        this.tableName = tableName;
        this.qualified = schema != null;
    }

    public boolean equals(Object obj) {
        if (obj instanceof QualifiedNameSimple) {
            QualifiedNameSimple oo = (QualifiedNameSimple) obj;
            // For example, (null, "a.b") and ("a", "b") share the full name "a.b" but differ in
            // qualified, so they are unequal.
            return qualified == oo.qualified &&getName().equals(oo.getName());
        }
        return false;
    }
    public String getSchema(){
        return schema;
    }
    public String getName(){
    	if(fullName!=null)
    		return fullName;
        fullName=schema;
        if(fullName!=null&&tableName!=null){
            // Schema "s" with table "t" becomes "s.t"; with no schema the table name alone is
            // used, and with no table the schema alone.
            fullName+="."+tableName;
        }else if(fullName==null&&tableName!=null){
        	fullName=tableName;
        }
        return fullName;
    }
    public String getTableName(){
        return tableName;
    }
    public boolean isQualified(){
        return this.qualified;
    }
    public int hashCode(){
    	return getName().hashCode();
    }
    public String toString(){
    	return getName();
    }
}
