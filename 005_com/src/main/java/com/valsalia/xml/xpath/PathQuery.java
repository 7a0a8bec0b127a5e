/*
 * Holds a named list of LocationStep paths with their PathIndex, plus a first step, a context
 * element and options. init or buildIndex must run before addStep, because the constructor sets
 * neither steps nor index, and addStep inserts into the index.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectList;
import com.valsalia.xml.XmlElement;

import java.sql.SQLException;

/**
 由多条LocationStep路径组成的查询，并为这些路径建立PathIndex索引。
 */
public class PathQuery{
    public String name;
    public LocationStep[] steps;
    /** 由steps建立的路径索引 */
    protected PathIndex index;

    public void buildIndex()
    {
    	index=PathIndex.build(steps,options.trimText);
    }
    public LocationStep firstStep;
	public XmlElement context;
	public PathQuery(LocationStep step,XmlElement context,XPathOptions options)
	{
	    this.firstStep=step;
	    this.context=context;
    	this.options=options;
	}
	public XPathOptions options;
	/** 以名称与路径列表初始化，并重建索引 */
	public void init(String name,ObjectList path,XPathOptions options)
	{
		this.name=name;
		this.steps=new LocationStep[path.length()];
		path.setElements(this.steps);
    	this.options=options;
		buildIndex();
	}
	/** prefix的路径是否为object路径的前缀，iCase为true时不区分大小写 */
	public static boolean startsWith(LocationStep prefix,LocationStep object,boolean iCase)
	{
		if(prefix==object)return true;
		if(prefix.getPartCount()>object.getPartCount())return false;
		// A prefix is matched on the joined text character by character, after both sides are
		// lowercased when iCase is true.
		if(iCase)return object.getJoined().toLowerCase().startsWith(prefix.getJoined().toLowerCase());
		return object.getJoined().startsWith(prefix.getJoined());
	}
	
	/** 添加一条路径并插入索引 */
	public LocationStep addStep(int lastBlock,String field)throws SQLException
	{
		LocationStep result= new LocationStep(field);
		// The new step is appended to steps, while the position recorded in the index is the
		// caller's lastBlock.
		steps=(LocationStep[])ArrayUtil.append(steps,result);
		PathIndex.insert(index,result,lastBlock,0,options.trimText);
		return result;
	}
}
