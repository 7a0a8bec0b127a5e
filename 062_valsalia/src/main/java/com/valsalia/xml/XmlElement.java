/*
 * Represents an XML element as a qualified name with attributes and content, and renders it as
 * markup through handle and toString. Attributes are held as null, one AttributeNode, or a list of
 * them. Content sits in a ValueHolder whose value is one child or a list, and getChild hides that
 * difference so methods can walk children by index until the first null. An optional Schema
 * supplies the namespace, attribute types and fallback attribute values. writeFields and Java
 * serialization both store attributes, content and schema in the same order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.ElementLike;
import com.valsalia.global.StatementHandler;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.XmlTextSink;
import com.valsalia.global.TextBuffer;

public class XmlElement
   extends QNameWrapper implements StatementHandler,ElementLike
{
	
	private transient Schema schema=null;
	/**
	 * Null when the element has no content. getContent returns the holder's value, which getChild
	 * reads either as a single child or as a list.
	 */
	private transient ValueHolder children;
	/**
	 * Null, one AttributeNode, or an AbstractArrayList of them. Adding a second attribute promotes
	 * a single node to a list.
	 */
	private transient Object attributes;

    public XmlElement(String i_name)
    {
        super(new QName(i_name));
    }

    public XmlElement(String i_name,Object i_val)
    {
        this(i_name);
        setContent(i_val);
    }

    public XmlElement(QNameBase name)
    {
        super(name);
    }

    /**
     * The same start array is passed to every decode call as the shared read position, and the
     * fields are read in the order writeFields writes them.
     */
    protected XmlElement(byte[] data,int[] start)throws SQLException
    {
        super(new QName(data,start));
        attributes = SerialBuffer.decodeObject(data,start,ValueCodec.getInstance());
        Object obj = SerialBuffer.decodeObject(data,start,ValueCodec.getInstance());
        // Content is normalized into a ValueHolder. A holder or null is kept as is. A non-empty
        // list becomes a holder of its items in order. An empty list leaves children null. Any
        // other object becomes a one-item holder.
        if(obj==null||obj instanceof ValueHolder){
    		children = (ValueHolder) obj;
    	}else {
	        if(obj instanceof AbstractArrayList){
	        	AbstractArrayList _list=(AbstractArrayList) obj;
	        	if(_list.size()>0){
	        		children = new ValueHolder(_list.elementAt(0));
	        		for(int i=1;i<_list.size();i++){
	        			children.add(_list.elementAt(i));
	        		}
	        	}
	        }else{
	        	children = new ValueHolder(obj);
	        }
    	}
        schema = (Schema) SerialBuffer.decodeObject(data,start,ValueCodec.getInstance());
    }
    
    public void writeFields(SerialBuffer bf) throws SQLException{
        // A marker byte comes before the fields, which follow in the order the byte-array
        // constructor decodes them.
        bf.writeRawByte((byte) -94);
        qname.serialize(bf);
        bf.writeObject(getAttributes(),ValueCodec.getInstance());
        bf.writeObject(getContent(),ValueCodec.getInstance());
        bf.writeObject(schema,ValueCodec.getInstance());
    }

    /**
     * A non-null schema also sets the namespace URI to the schema's name; null leaves the
     * namespace unchanged.
     */
    public void setSchema(Schema schema){
        this.schema = schema;
        if(schema != null) {
			setNamespaceUri(schema.getName());
		}
    }
	
	public Schema getSchema(){
        return schema;
    }

    public ValueHolder getChildren(){
        return children;
    }

    public void setChildren(ValueHolder children) {
        this.children=children;
    }
    
    public final Object getValue(){
		return (children==null?null:children.getValue());
    }
    
    public Object getContent(){
    	return (children==null?null:children.getValue());
    }

    public Object getAttributes(){
        return attributes;
    }

    protected final void setAttributes(Object attr)
    {
        attributes = attr;
    }

    /**
     * Duplicates are found with equalsMaybeIgnoreCase using valid as its flag, and they raise
     * SchemaException with code 2. typeName becomes AttributeUse.of(3) unless the schema has an
     * entry for the name, in which case the entry's AttributeUse id is used.
     */
    public void addAttribute(AttributeNode attr,boolean valid) throws SchemaException
    {
        if(attributes==null){
			attributes = attr;
		} else if(attributes instanceof AbstractArrayList){
			AbstractArrayList list = (AbstractArrayList) attributes;
            for(int i=0;i<list.size();i++)
            {
                if(XmlUtils.equalsMaybeIgnoreCase(((AttributeNode)list.elementAt(i)).getQualifiedName(),attr.getQualifiedName(),valid))
                    throw new SchemaException(2,"1","Element "+getQualifiedName()+
						"has a duplicate attribute "+attr.getQualifiedName());
            }
            list.add(attr);
        } else {
        	if(XmlUtils.equalsMaybeIgnoreCase(attr.getQualifiedName(),((AttributeNode) attributes).getQualifiedName(),valid)) {
				throw new SchemaException(2,"1","Element "+getQualifiedName()+
					"has a duplicate attribute "+attr.getQualifiedName());
			}
            AbstractArrayList list = new ObjectArrayList(3);
			list.add(attributes);
			list.add(attr);
			attributes = list;
        }
		if(schema==null){
			attr.typeName = AttributeUse.of(3);
		} else {
	        SchemaEntry en = schema.findEntry(attr.getQualifiedName());
	        if(en == null){
				attr.typeName = AttributeUse.of(3);
			} else {
				attr.typeName = AttributeUse.of(((AttributeUse)en.getValue()).getId());
			}
		}
    }

    /**
     * major is a starting index: the list is searched from it down to 0, then upward from major+1.
     * A major past the end is clamped, so with 4 attributes and major 9 the search runs 3, 2, 1,
     * 0. If nothing matches, the schema's attributeMap is tried, and with exactMath its wildcards
     * are tried as well.
     */
    public String getAttributeValue(Object name,int major,boolean exactMath)
    {
        Object attrs = getAttributes();
        if(attrs!=null)
        {
            if(attrs instanceof AbstractArrayList)
            {
                AbstractArrayList list = (AbstractArrayList) attrs;
                if(major>=list.size()){
					major = list.size()-1;
				}
                for(int i=major;i>=0;i--){
					if(XmlUtils.matchesName((AttributeNode)list.elementAt(i),name,exactMath)) {
						return ((AttributeNode) list.elementAt(i)).value;
					}
				}
                for(int i=major+1;i<list.size();i++){
					if(XmlUtils.matchesName((AttributeNode)list.elementAt(i),name,exactMath)) {
						return ((AttributeNode) list.elementAt(i)).value;
					}
				}
            }
            else
            {
                if(XmlUtils.matchesName((AttributeNode)attrs,name,exactMath)) {
					return ((AttributeNode) attrs).value;
				}
            }
        }
        if(schema!=null)
        {
            AttributeUse attr = schema.attributeMap.get(XmlUtils.stringValue(name,true));
            if(attr!=null) {
				return attr.value;
			}
            if(exactMath)
            {
                for(int i=0;i<schema.wildcards.length;i++)
                {
                    if(XmlUtils.equalsMaybeIgnoreCase(schema.wildcards[i].getName(),XmlUtils.stringValue(name,true),exactMath)) {
						return schema.wildcards[i].value;
					}
                }
            }
        }
        return null;
    }

    /**
     * With no attributes and no children, an equal qualified name is enough, even when oth is not
     * an XmlElement. Otherwise attributes, and then children, are compared pairwise with
     * KeyEquality.
     */
    public boolean equals(Object oth)
    {
        if(this == oth) {
			return true;
		}
        
        if(!(oth instanceof QNameBase)) {
			return false;
		}
        
        if(!super.equals(oth)) {
			return false;
		}
        
        Object attrs = getAttributes();
        if(attrs==null && getChild(0)==null) {
			return true;
		}
        
        if(!(oth instanceof XmlElement)) {
			return false;
		}
        
        XmlElement o = (XmlElement) oth;
        if(!KeyEquality.equal(attrs,o.getAttributes(),false)) {
			return false;
		}
        
        // Stops at the first index where this element has no child and that pair still compared
        // equal.
        for(int i=0;;i++){
            Object x = getChild(i);
            Object y = o.getChild(i);
            if(!KeyEquality.equal(x,y,false)) {
				return false;
			}
            if(x==null) {
				break;
			}
        }
        return true;
    }

    @Override
    public boolean isEmpty(){
        return (getAttributes()==null && getChild(0) == null);
    }

    public void clearChildren(){
        children =null;
    }
    /**
     * Unlike clearChildren, this also drops every attribute; the schema is kept.
     */
    public void clear(){
        children =null;
        attributes = null;
    }
    
    /**
     * Overwrites the first attribute whose name matches key, searching from index 0, or appends a
     * new one.
     */
    public void setAttribute(String key,String value){
		putAttribute(key,value,0,false);
    }
    

    public String toString()
    {
        TextBuffer buf = new TextBuffer();
        try{
            // No sink or charset is given here, and any SQLException is rethrown as an Error.
            handle(null,buf,null);
        } catch(SQLException e){ 
           throw new Error(e.getMessage());
        }
        return buf.toString();
    }

    /**
     * Writes the start tag and its attributes. An element with no first child closes at once, so
     * an empty element a becomes <a/>. Otherwise each child is written in order, then a matching
     * end tag, and finally XmlUtils.writeChildren runs.
     */
    public void handle(XmlTextSink stmt,TextBuffer buf,String charset) throws SQLException
    {
        buf.appendChar('<');
        buf.appendString(getQualifiedName());
        if(getAttributes()!=null) {
			XmlUtils.writeValue(stmt,buf,getAttributes(),charset);
		}
        Object content = getChild(0);
        if(content==null){
            buf.appendString("/>");
        } else {
            buf.appendChar('>');
            for(int i=0;;i++){
				XmlUtils.writeValue(stmt,buf,content,charset);
                if((content = getChild(i+1))==null) {
					break;
				}
            }
            buf.appendString("</");
            buf.appendString(getQualifiedName());
            buf.appendChar('>');
        }
        XmlUtils.writeChildren(stmt,buf,charset);
    }
	
	/**
	 * Writes the content value, not the holder, so readState wraps it again the same way the
	 * byte-array constructor does.
	 */
	private synchronized void writeState(ObjectOutputStream s) throws IOException {
        s.writeObject(getAttributes());
        s.writeObject(getContent());
        s.writeObject(schema);
	}
    
	private synchronized void readState(ObjectInputStream s) throws IOException,ClassNotFoundException {
        attributes = s.readObject();
    	Object obj = s.readObject();
    	if(obj==null||obj instanceof ValueHolder){
    		children = (ValueHolder) obj;
    	}else {
	        if(obj instanceof AbstractArrayList){
	        	AbstractArrayList _list=(AbstractArrayList) obj;
	        	if(_list.size()>0){
	        		children = new ValueHolder(_list.elementAt(0));
	        		for(int i=1;i<_list.size();i++){
	        			children.add(_list.elementAt(i));
	        		}
	        	}
	        }else{
	        	children = new ValueHolder(obj);
	        }
    	}
        schema = (Schema) s.readObject();
	}
	private void writeObject(ObjectOutputStream s) throws IOException{
		writeState(s);
	}
	private void readObject(ObjectInputStream s) throws IOException,ClassNotFoundException{
		readState(s);
	}

    /**
     * The text the element holds: its text and CDATA children and those of its child elements, in
     * document order.
     */
    public String getText()
    {
        StringBuilder sb = new StringBuilder();
        Object child;
        // Nested elements add their text recursively, and children of any other type add nothing.
        for(int i=0;(child=getChild(i))!=null;i++) {
            if(child instanceof XmlElement) {
                sb.append(((XmlElement) child).getText());
            } else if(child instanceof CDataSection) {
                if(((CDataSection) child).text!=null) {
                    sb.append(((CDataSection) child).text);
                }
            } else if(child instanceof String) {
                sb.append((String) child);
            }
        }
        return sb.toString();
    }

    /**
     * List content answers any index below its size, and a single child answers only index 0.
     * Every other case returns null, which callers treat as the end of the children.
     */
    public Object getChild(int idx)
    {
        Object child = getContent();
        if(child instanceof AbstractArrayList)
        {
            AbstractArrayList list = (AbstractArrayList) child;
            if(list.size()>idx) {
				return list.elementAt(idx);
			}
        }
        else
        {
            if(idx == 0) {
				return child;
			}
        }
        return null;
    }

    /**
     * Null clears the content; any other value replaces all earlier children with a one-item
     * holder.
     */
    public void setContent(Object content){
        children = content==null?null:new ValueHolder(content);
    }

    /**
     * If content is the whole value by reference, the holder is dropped. Otherwise it is removed
     * from the holder, which is dropped once nothing is left.
     */
    public void removeValue(Object content){
        if(getContent()==content) {
			this.children=null;
		}else if(children!=null){
            children.remove(content);
            if(getContent()==null) {
				this.children=null;
			}
        }
    }

    /**
     * Null is ignored. An element with no first child gets a new holder instead of reusing the old
     * one.
     */
    public void addChild(Object content){
        if(content!=null){
            if(this.getChild(0)==null){
				children = new ValueHolder(content);
			}else {
				children.add(content);
			}
        }
    }
    
    /**
     * Only an empty element with index 0 gets a new holder; every other call goes to the existing
     * holder's insertAt.
     */
    public void insertChild(int idx,Object content){
        if(this.getChild(0)==null&&idx==0){
			this.children = new ValueHolder(content);
			return;
		}
		children.insertAt(idx,content);
    }
    
    public int addChildIndex(XmlElement child){
    	addChild(child);
		return children.size();
    }
    
    public void replaceValue(Object o,Object d){
    	if(this.getChild(0)==null) {
			return;
		}
    	children.insertBefore(o,d);
    }
    
    public void replaceChild(XmlElement old,XmlElement ne){
        if(this.getChild(0)==null){
			children = new ValueHolder(old);
			return;
		}
        children.replaceItem(old,ne);
    }
    
	/**
	 * Searches the same way as getAttributeValue and overwrites the value of the first match. With
	 * no match, a new AttributeNode is appended, named by name when it is a QNameBase and by its
	 * string form otherwise. A single existing node becomes a list of two.
	 */
	public void putAttribute(Object name,String value,int major,boolean exact)
	{
		if(attributes!=null){
			if(attributes instanceof AbstractArrayList)
			{
				AbstractArrayList list = (AbstractArrayList) attributes;
				if(major>=list.size()) {
					major = list.size()-1;
				}
				for(int i=major;i>=0;i--)
				{
					AttributeNode attr = (AttributeNode)list.elementAt(i);
					if(XmlUtils.matchesName(attr,name,exact)){
						attr.value = value;
						return;
					}
				}
				for(int i=major+1;i<list.size();i++) {
					AttributeNode attr = (AttributeNode)list.elementAt(i);
					if(XmlUtils.matchesName(attr,name,exact)){
						attr.value = value;
						return;
					}
				}
			} else if(XmlUtils.matchesName((AttributeNode) attributes,name,exact)){
				((AttributeNode) attributes).value = value;
				return;
			}
		}
		QNameBase qname;
		if(name instanceof QNameBase) {
			qname = (QNameBase) name;
		} else {
			qname = new QName(XmlUtils.stringValue(name,true));
		}
		AttributeNode attr = new AttributeNode(qname,value);
		if(attributes==null)
		{
			attributes = attr;
		} else if(attributes instanceof AbstractArrayList) {
			((AbstractArrayList) attributes).add(attr);
		} else {
			AbstractArrayList list = new ObjectArrayList(2);
			list.add(attributes);
			list.add(attr);
			attributes = list;
		}
	}

    /**
     * Uses the same search around major and sets the prefix of the first match only. Nothing
     * changes when no attribute matches.
     */
    public void setAttributePrefix(Object name,String prefix,int major,boolean exact)
    {
        if(attributes!=null)
        {
            if(attributes instanceof AbstractArrayList)
            {
                AbstractArrayList list = (AbstractArrayList) attributes;
                if(major>=list.size()) {
					major = list.size()-1;
				}
                for(int i=major;i>=0;i--)
                {
                    AttributeNode attr = (AttributeNode)list.elementAt(i);
                    if(XmlUtils.matchesName(attr,name,exact))
                    {
                        attr.setPrefix(prefix);
                        return;
                    }
                }
                for(int i=major+1;i<list.size();i++) {
					AttributeNode attr = (AttributeNode)list.elementAt(i);
					if(XmlUtils.matchesName(attr,name,exact))
					{
						attr.setPrefix(prefix);
						return;
					}
				}
            }
            else
            {
                if(XmlUtils.matchesName((AttributeNode) attributes,name,exact)) {
					((AttributeNode) attributes).setPrefix(prefix);
				}
            }
        }
    }

    /**
     * Uses the same search and returns the removed node, or null if none matched. Removing the
     * only entry of a list sets attributes to null instead of leaving an empty list.
     */
    public Object removeAttribute(Object name,int major,boolean exactMath)
    {
        if(attributes!=null)
        {
            if(attributes instanceof AbstractArrayList)
            {
                AbstractArrayList list = (AbstractArrayList) attributes;
                if(major>=list.size()) {
					major = list.size()-1;
				}
                for(int i=major;i>=0;i--)
                {
                    AttributeNode attr = (AttributeNode)list.elementAt(i);
                    if(XmlUtils.matchesName(attr,name,exactMath)){
                        if(list.size()==1) {
							attributes = null;
						}else {
							list.deleteAt(i);
						}
                        return attr;
                    }
                }
                for(int i=major+1;i<list.size();i++) {
					AttributeNode attr = (AttributeNode)list.elementAt(i);
					if(XmlUtils.matchesName(attr,name,exactMath)){
						if(list.size()==1) {
							attributes = null;
						}else {
							list.deleteAt(i);
						}
						return attr;
					}
				}
            }
            else if(XmlUtils.matchesName((AttributeNode)attributes,name,exactMath)){
                Object old = attributes;
                attributes = null;
                return old;
            }
        }
        return null;
    }
    
    /**
     * Gives this element its own copies made with the AttributeNode copy constructor. Null list
     * entries are skipped, and a null source clears the attributes.
     */
    public void copyAttributes(XmlElement src){
    	if(src.attributes==null){
    		this.attributes = null;
    	}else if(src.attributes instanceof AbstractArrayList){
			AbstractArrayList oa = (AbstractArrayList) src.attributes;
			AbstractArrayList na=new ObjectArrayList(oa.size());
			for(int i=0;i<oa.size();i++) {
				AttributeNode attr = (AttributeNode) oa.elementAt(i);
				if(attr!=null) {
					na.add(new AttributeNode(attr));
				}
			}
			this.attributes = na;
    	}else{
    		this.attributes = new AttributeNode((AttributeNode)src.attributes);
    	}
    }
    
    /**
     * qname is a path, and idx is the position this element already matched; at the last position
     * the method returns this element. Otherwise it follows only the first child element matching
     * qname[idx+1]. For the path a, b, c, called on a with idx 0, it finds child b, then b's child
     * c, and returns c.
     */
    public XmlElement findChild(Object[] qname,boolean exact,int idx){
    	if(qname.length-1==idx) {
			return this;
		}
    	Object child;
    	for(int i=0;;i++){
    		child = getChild(i);
    		if(child==null) {
				break;
			}
    		if(child instanceof XmlElement){
    			XmlElement node = (XmlElement) child;
    			if(XmlUtils.matchesElement(node,qname[idx+1],exact)){
    				return node.findChild(qname,exact,idx+1);
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Checks direct children only and returns the first element whose qualified name matches.
     */
    public XmlElement findChildByName(String name,boolean ignoreCase){
    	Object child;
    	for(int i=0;;i++){
    		child = getChild(i);
    		if(child==null) {
				break;
			}
    		if(child instanceof XmlElement){
    			XmlElement node = (XmlElement) child;
    			if(XmlUtils.equalsMaybeIgnoreCase(node.getQualifiedName(),name,ignoreCase)){
    				return node;
    			}
    		}
    	}
    	return null;
    }
	
	/**
	 * Returns the first direct child element named thisName, or null when a child named stopName
	 * comes first. A child that matches both names is returned.
	 */
	public XmlElement findChildUntil(String thisName,String stopName,boolean ignoreCase){
    	Object child;
    	for(int i=0;;i++){
    		child = getChild(i);
    		if(child==null) {
				break;
			}
    		if(child instanceof XmlElement){
    			XmlElement node = (XmlElement) child;
    			if(XmlUtils.equalsMaybeIgnoreCase(node.getQualifiedName(),thisName,ignoreCase)){
    				return node;
    			}
				if(XmlUtils.equalsMaybeIgnoreCase(node.getQualifiedName(),stopName,ignoreCase)) {
					return null;
				}
    		}
    	}
    	return null;
    }
    
    /**
     * Collects every direct child element with a matching name, in order. The result is an empty
     * list, not null, when none match.
     */
    public ObjectArrayList findChildren(String name,boolean ignoreCase){
    	ObjectArrayList co=new ObjectArrayList();
    	Object child;
    	for(int i=0;;i++){
    		child = getChild(i);
    		if(child==null) {
				break;
			}
    		if(child instanceof XmlElement){
    			XmlElement node = (XmlElement) child;
    			if(XmlUtils.equalsMaybeIgnoreCase(node.getQualifiedName(),name,ignoreCase)){
    				co.add(node);
    			}
    		}
    	}
    	return co;
    }

    /**
     * Each direct child element named thisName is passed, in order, to collector.readTextPart with
     * dataFlag and typeName. Any SQLException it throws propagates.
     */
    public void collectMatches(int dataFlag,ElementHandler collector,Object typeName,String thisName,boolean ignoreCase) throws SQLException {
    	Object child;
    	for(int i=0;;i++){
    		child = getChild(i);
    		if(child==null) {
				break;
			}
    		if(child instanceof XmlElement){
    			XmlElement node = (XmlElement) child;
    			if(XmlUtils.equalsMaybeIgnoreCase(node.getQualifiedName(),thisName,ignoreCase)){
    				collector.readTextPart(dataFlag,node,typeName);
    			}
    		}
    	}
    }
   
}
