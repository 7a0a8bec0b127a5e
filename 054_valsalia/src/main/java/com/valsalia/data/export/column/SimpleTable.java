/*
 * Table reference made of an owning qualified name, a table name and an enabled flag. It is never
 * temporary, and it does not list columns: getColumns throws UnsupportedOperationException
 * instead.
 */
package com.valsalia.data.export.column;

import java.util.List;

final class SimpleTable extends NamedBase implements Table {
	private QualifiedName owner;
	private boolean enabled=true;
    public SimpleTable(QualifiedName owner,String table_name,boolean enabled){
        super(table_name);
        this.owner=owner;
        this.enabled=enabled;
    }

	public QualifiedName getOwner() {
		return owner;
	}
	public boolean isEnabled(){
		return enabled;
	}
	public String getName(){
        return name;
    }
	public boolean isTemporary() {
		return false;
	}

	public List getColumns() {
		throw new UnsupportedOperationException("getColumnDefineList is not supported");
	}

    public boolean equals(Object obj) {
        if(obj instanceof SimpleTable){
            SimpleTable o=(SimpleTable)obj;
            // Owner comparison is delegated to the owner's own equals, so the owner's rules (for
            // QualifiedNameImpl, the qualified flag plus full name) decide.
            return o.owner.equals(owner)&&o.getName().equals(getName());
        }
        return false;
    }
	public int hashCode(){
		// Hashes "owner.table"; equal owners have equal full names, so equal tables hash alike.
		String s=getOwner().getName()+"."+getName();
		return s.hashCode();
	}
	
}
