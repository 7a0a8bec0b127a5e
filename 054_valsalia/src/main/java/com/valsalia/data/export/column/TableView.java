/*
 * Same table reference as SimpleTable but built on NamedItem. The owner, name and enabled flag are
 * fixed at construction, isTemporary returns false, and getColumns throws
 * UnsupportedOperationException.
 */
package com.valsalia.data.export.column;

import java.util.List;

final class TableView extends NamedItem implements Table {
    private QualifiedName owner;
    private boolean enabled=true;
    public TableView(QualifiedName owner,String name,boolean isEnabled){
        super(name);
        this.owner=owner;
        this.enabled=isEnabled;
    }
    public boolean isTemporary(){
        return false;
    }

    public boolean equals(Object obj){
        if(obj instanceof TableView){
            TableView o=(TableView)obj;
            // Equal only to another TableView with an equal owner and the same name, so a
            // SimpleTable holding the same values never matches.
            if(o.owner.equals(owner)&&o.getName().equals(getName())){
                return true;
            }
            return false;
        }
        return false;
    }
    public List getColumns(){
        throw new UnsupportedOperationException("getColumnDefineList is not supported");
    }
    public String getName() {
        return name;
    }
    public QualifiedName getOwner(){
        return owner;
    }
    public int hashCode(){
        // Built from the owner's full name and this name, which keeps it consistent with equals
        // whenever equal owners share a full name.
        return (getOwner().getName()+"."+getName()).hashCode();
    }
    public boolean isEnabled(){
	return enabled;
    }
}
