/*
 * Builds a tree keyed by path parts that maps each path in a LocationStep array to its position in
 * that array. Each level keeps child names, whose values are either an Integer position or a
 * deeper PathIndex, and attribute names, whose values are positions. insert walks one part per
 * level, creating or reusing branches. getNames reports what a level holds, cached until an insert
 * at that level clears it.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;

/** 按名称逐级组织的路径索引 */
class PathIndex
{
	/**
	 * -1 for the root and for branches that never held a position; otherwise the position stored
	 * for this name before it became a branch.
	 */
	protected int depth;
    /** 子节点名称到位置或下级PathIndex的映射 */
    protected ObjectHashMap namedChildren;
	/** 属性名称(不含@)到位置的映射 */
	protected ObjectHashMap attributes;
	/** 缓存的子节点与属性名称 */
	private String[] names;
	/**
	@param depth -1表示根节点
	 */
	private PathIndex(int depth,boolean trimField)
	{
		this.depth=depth;
		// The root and freshly made branches start with capacity 16; a branch made from an earlier
		// position starts with 32.
		namedChildren=new ObjectHashMap(depth>=0?32:16,trimField);
		attributes=new ObjectHashMap(depth>=0?32:16,trimField);
	}
	/** 由全部路径建立索引，值为路径在steps中的位置 */
	protected static PathIndex build(LocationStep[] steps,boolean trimField)
	{
		PathIndex result=new PathIndex(-1,trimField);
		for(int item=0;item<steps.length;item++)
		{
			insert(result,steps[item],item,0,trimField);
		}
		return result;
	}
	/**
	@param parent 当前索引节点
	@param block 要插入的路径
	@param insertedPosition 路径的位置
	@param part 当前处理的路径部分
	 */
	protected static void insert(PathIndex parent,LocationStep block,int insertedPosition,int part,boolean trimField)
	{
		if(part==block.getPartCount()-1)//路径的最后一部分
		{
			final String name=block.getPart(part);
			if (block.isTruthy())
			{
			    // The first character of an attribute part is dropped, so @id is stored as id, and
			    // getNames adds the @ back. A later path ending at the same name replaces the
			    // earlier value.
			    parent.attributes.put(name.substring(1),ValueConverter.integerObject(insertedPosition));
			}else
			{
			    parent.namedChildren.put(name,ValueConverter.integerObject(insertedPosition));
			}
			parent.names=null;
		}else//非最后一部分，递归
		{
			
			String key=block.getPart(part);
			Object v2=parent.namedChildren.get(key);
			PathIndex value;
			// A name that so far ended a path becomes a branch, and its old position moves into
			// the branch's depth. Paths a at 0 and then a/b at 1 leave a branch with depth 0 that
			// holds b at 1.
			if(v2 instanceof Integer)
			{
				value=new PathIndex(((Integer)v2).intValue(),trimField);
				parent.namedChildren.put(block.getPart(part),value);
				parent.names=null;
			}else if(v2==null)
			{
				value=new PathIndex(-1,trimField);
				parent.namedChildren.put(key,value);
				parent.names=null;
			}else
			{
				value=(PathIndex)v2;
			}
			insert(value,block,insertedPosition,part+1,trimField);
		}
	}
	/** 子节点名称，属性名称前加"@" */
	protected String[] getNames()
	{
		if(names==null)
		{
			Object[] n=namedChildren.keys();
			Object[] attr=attributes.keys();
			names=new String[n.length+attr.length];
			System.arraycopy(n,0,names,0,n.length);
			for(int item=0;item<attr.length;item++)names[n.length+item]="@"+attr[item];
		}
		return names;
	}
	/**	连接block的前part个部分，并以分隔符附加lastBlock */
	protected static final String joinPath(CompoundName block,int part,String lastBlock)
	{
		if(block!=null && part!=0)
		{
			if(lastBlock==null)return block.joinParts(part);
			StringBuffer key=new StringBuffer();
			key.append(block.joinParts(part));
			key.append(block.getSeparator());
			key.append(lastBlock);
			return key.toString();
		}
		return lastBlock;
	}
}
