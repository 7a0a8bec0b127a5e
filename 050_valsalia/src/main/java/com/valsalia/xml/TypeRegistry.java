/*
 * Maps type names to their AstNode and to a numeric id, and keeps groups, prefixes and an ordered
 * name list beside them. registerType() assigns the ids, and getTypeId() publishes each id shifted
 * left by six bits, which getTypeName() and findTypeById() shift back. Methods that change state
 * are synchronized, but the lookups findType(), getTypeName(), getTypeId() and findGroup() are
 * not.
 */
package com.valsalia.xml;

import com.valsalia.global.IndexResolver;
import com.valsalia.global.ObjectList;

class TypeRegistry{
	private IndexResolver types = new IndexResolver();
	/**
	 * typeIds maps id to name and idToTypes maps name to id; registerType() updates both together.
	 */
	private IndexResolver typeIds = new IndexResolver();
	private IndexResolver idToTypes = new IndexResolver();
	/**
	 * Stores groups by name for registerGroup() and findGroup().
	 */
	private IndexResolver namespaces;
        private ObjectList prefixes = new ObjectList();
	/**
	 * Names added by addNamespace(); registerType() removes a name from this list when it
	 * registers that name.
	 */
	private ObjectList names;
	/**
	 * Used only by addName() and getNames().
	 */
	private ObjectList order;
	public static final int ANY_TYPE	= 0;
	public static final int SIMPLE_TYPE	= 1;
	public static final int COMPLEX_TYPE= 2;
	public static final int ELEMENT_TYPE= 3;
	public static final int ATTRIBUTE_TYPE= 4;
	protected TypeRegistry(){
		this.namespaces = new IndexResolver();
		this.names		= new ObjectList();
		this.order		= new ObjectList();
	}

        synchronized void addPrefix(String prefix){
            this.prefixes.add((Object) prefix);
        }
        synchronized boolean hasPrefix(String prefix){
            return this.prefixes.contains(prefix);
        }

	synchronized void registerType(String name, AstNode type)
		throws XmlException
	{
		// A name already in types is rejected unless it is in names or starts with the
		// brace-wrapped XML Schema namespace; since the names entry is removed below, each
		// addNamespace() call permits one redefinition.
		if(
			    !this.names.contains(name) &&
			    this.types.get(name) != null &&
			    !name.startsWith("{http://www.w3.org/2001/XMLSchema}"))
		{
			throw new XmlException(
                                2,
                                "err:XQST0035",
                                "Type " + name + " defined more than once");
		}
		if(this.names.contains(name)){
			this.names.remove(name);
		}
		// A replaced type keeps its id; otherwise the id is the type count before this put, so the first type gets 0.
		Integer X = (Integer)this.idToTypes.get(name);
		if(X == null){
			X = new Integer(this.types.size());
		}
		this.types.put(name, type);
		this.typeIds.put(X, name);
		this.idToTypes.put(name, X);
	}
	AstNode findType(String name){
		return (AstNode)this.types.get(name);
	}
	AstNode findTypeById(int tid){
		return findType(getTypeName(tid));
	}
	String getTypeName(int tid){
		// Drops the low six bits, undoing getTypeId(): id 3 is published as 192, and every value
		// from 192 to 255 maps back to id 3.
		return (String)this.typeIds.get(new Integer(tid >> 6));
	}
	Integer getTypeId(String name){
		Integer X = (Integer)this.idToTypes.get(name);
		if(X != null){
			// The value equals X << 6; the string round trip only reboxes it.
			return Integer.valueOf(
                                        String.valueOf(
                                                X.intValue() << 6));
		}
		return null;
	}


	synchronized String getNames(){
		StringBuffer buf = new StringBuffer();
		// For example, addName("a") and then addName("b") give "a b".
		for(int i=0; i<this.order.size(); i++){
			if(i > 0){
				buf.append(" ");
			}
			buf.append(this.order.get(i));
		}
		return buf.toString();
	}
	synchronized void addName(String name){
		this.order.add((Object) name);
	}
	/**
	 * Returns ATTRIBUTE_TYPE whatever the arguments; neither argument is read.
	 */
	public static int typeIdOf(
		int otid,
		TypeRegistry r)
	{
		return TypeRegistry.ATTRIBUTE_TYPE;
	}

	synchronized void registerGroup(String name, ObjectList group){
		this.namespaces.set(name, group);
	}
	/**
	 * Returns null for a name never registered.
	 */
	ObjectList findGroup(String name){
		Object g = this.namespaces.get(name);
		if(g != null){
			return(ObjectList)g;
		}
		return null;
	}

	void addNamespace(String namespace){
		this.names.add((Object) namespace);
	}
}
