/*
 * Schema/table pair whose full name is built once and then cached. Equality and hashing both go
 * through that full name, so equal objects hash alike.
 */
package com.valsalia.data.export.column;

final class QualifiedNameImpl implements QualifiedName {
    private String schema = null;
    private String tableName = null;
    private boolean qualified = false;
    private String fullName=null;
    public QualifiedNameImpl(String schema, String tableName) {
        this.schema = schema;
        this.tableName = tableName;
        this.qualified = schema != null;
    }

    public boolean equals(Object obj) {
        if (obj instanceof QualifiedNameImpl) {
            QualifiedNameImpl oo = (QualifiedNameImpl) obj;
            // The qualified flag matters here: ("a", null) and (null, "a") both have the full name
            // "a", yet they are not equal.
            return qualified == oo.qualified &&getName().equals(oo.getName());
        }
        return false;
    }
    public int hashCode(){
    	return getName().hashCode();
    }

    public boolean isQualified() {
        return qualified;
    }
    public String getSchema(){
        return schema;
    }
    public String getTableName(){
        return tableName;
    }
    /**
     * The cached value stays valid because schema and tableName are set only in the constructor.
     */
    public String getName(){
    	if(fullName!=null)
    		return fullName;
        fullName=schema;
        // Both parts give "schema.table", only a table gives the table name, only a schema gives
        // the schema, and neither gives null.
        if(fullName!=null&&tableName!=null){
            fullName=fullName+"."+tableName;
        }else if(fullName==null&&tableName!=null){
        	fullName=tableName;
        }
        return fullName;
    }
    public String toString(){
    	return getName();
    }
}
