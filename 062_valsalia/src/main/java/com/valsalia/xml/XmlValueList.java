/*
 * Stores a head object plus a list holding at least one further value. An element or attribute
 * node matches only when XmlUtils.matchesName accepts it against the head and against every value.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectArrayList;

/**
A head value followed by further values, matched together against XML elements and attributes.
*/
public class XmlValueList implements XmlValue{
	protected Object getHead(){return head;}
	protected int valueCount(){return values.size();}
	protected Object getValue(int id){return values.elementAt(id);}
	public XmlValueList(Object head,Object value){
		this.head=head;
		values.add(value);
	}
	protected void addValue(Object value){
		values.add(value);
	}
	/**
	 * Appending to an existing list changes it in place and returns that same object. Any other
	 * head is wrapped in a new list, so chained calls build one flat list.
	 */
	public static XmlValueList append(Object head,Object value){
		XmlValueList r;
		if(head instanceof XmlValueList)
			(r=(XmlValueList)head).addValue(value);
		else
			r=new XmlValueList(head,value);
		return r;
	}
	public String toString(){
		StringBuffer b=new StringBuffer();
		b.append(head.toString());
		if(values!=null){
			for(int i=0;i<values.size();i++)
				b.append(values.elementAt(i).toString());
		}
		return b.toString();
	}
	public boolean matchesText(AttributeNode text,boolean separateXml){
		if(!XmlUtils.matchesName(text,head,separateXml)) return false;
		int i;
		// Stops at the first value that fails, so i equals the size only when all values matched.
		// With a head and two values, a failure at index 1 leaves i at 1 and returns false.
		for(i=0;i<values.size();i++)
			if(!XmlUtils.matchesName(text,values.elementAt(i),separateXml)) break;
		return i==values.size();
	}
	public boolean matchesElement(XmlElement e,boolean separateXml){
		if(!XmlUtils.matchesName(e,head,separateXml)) return false;
		int i;
		for(i=0;i<values.size();i++)
			if(!XmlUtils.matchesName(e,values.elementAt(i),separateXml)) break;
		return i==values.size();
	}
	public Object getElementValue(XmlElement e,boolean separateXml){
		return matchesElement(e,separateXml)?e.getContent():null;
	}
	public Object getTextValue(AttributeNode val,boolean separateXml){
		return matchesText(val,separateXml)?val.value:null;
	}
	public boolean isBlank(){
		return XmlUtils.isAttribute(head);
	}
	private ObjectArrayList values=new ObjectArrayList();
	private Object head;
}
