/*
 * Combines query conditions with logical AND. items holds them in insertion order; a new instance
 * always holds its first condition. wrap either appends to an existing XmlDocument or starts one
 * from the first operand. acceptsAttribute and acceptsElement ask XmlUtil about each condition in
 * turn and return false at the first mismatch. The valueOf methods return those answers as Boolean
 * constants, and toString joins the conditions' text with commas.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.xml.XmlUtil;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XPathFilter;

/**
 * 查询条件的组合，只有所有条件都满足时才匹配
 */
public class XmlDocument
    implements XPathFilter
{
    private ObjectArrayList items=new ObjectArrayList();

    /**
     * 返回查询条件的数量
     */
    protected int size()
    {
        return items.size();
    }

    /**
     * 获取指定查询条件
     */
    protected Object get(int index)
    {
        return items.get(index);
    }

    /**
     * 返回所有的查询条件
     */
    protected Object[] toArray()
    {
        Object[] out=new Object[items.size()];
        // out is a new array, so callers changing it do not alter items.
        items.copyInto(out);
        return out;
    }

    /**
     * 以第一个查询条件构造
     */
    public XmlDocument(Object s)
    {
        items.add(s);
    }

    /**
     * 增加一个新的查询条件
     */
    protected void add(Object obj)
    {
        items.add(obj);
    }

    /**
     * 如果s已经是XmlDocument，则把查询条件加入其中，否则新建一个包含s的对象再加入
     */
    public static XmlDocument wrap(Object s,Object obj)
    {
        XmlDocument main;
        // Chaining flattens rather than nests: wrap(a,b) gives [a,b], and wrapping that result
        // with c appends to the same instance, giving [a,b,c]. The passed-in instance itself is
        // modified.
        if(s instanceof XmlDocument)
            main=(XmlDocument)s;
        else
            main=new XmlDocument(s);
        main.add(obj);
        return main;
    }

    /**
     * 以逗号分隔显示所有查询条件
     */
    @Override
    public String toString()
    {
        StringBuffer sb=new StringBuffer();
        if(items!=null){
            for( int i=0;i<items.size();i++){
                if(i>0) sb.append(',');
                sb.append(items.get(i).toString());
            }
        }
        return sb.toString();
    }

    /**
     * True if every condition matches the attribute.
     */
    @Override
    public boolean acceptsAttribute(XmlAttribute attr,boolean wildcard){
        // Conditions are checked in insertion order, and any after the first failing one are not
        // evaluated.
        for(int i=0;i<items.size();i++){
            if(!XmlUtil.attributeMatches(attr,items.get(i),wildcard)){
                return false;
            }
        }
        return true;
    }

    /**
     * True if every condition matches the element.
     */
    @Override
    public boolean acceptsElement(XmlElement attr,boolean wildcard){
        // Same rule as for attributes: one mismatching condition rejects the element.
        for(int i=0;i<items.size();i++){
            if(!XmlUtil.matchesElement(attr,items.get(i),wildcard)){
                return false;
            }
        }
        return true;
    }

    @Override
    public Object valueOfElement(XmlElement elem,boolean wildcard){
        return acceptsElement(elem,wildcard)?Boolean.TRUE:Boolean.FALSE;
    }
    @Override
    public Object valueOfAttribute(XmlAttribute elem,boolean wildcard){
        return acceptsAttribute(elem,wildcard)?Boolean.TRUE:Boolean.FALSE;
    }
}
