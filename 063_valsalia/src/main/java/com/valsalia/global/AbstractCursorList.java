/*
 * Base for object lists whose subclasses supply the storage and keep count; it adds a shared
 * position cursor that reads elements through get and runs from -1, before the first element, to
 * size(), after the last.
 */
package com.valsalia.global;

public abstract class AbstractCursorList {

	protected transient int count;

	public final int size() // 开发实际使用数量
	{
		return count;
	} 

	public final boolean contains(Object obj)
	{
		return indexOf(obj) >= 0;
	} 

	public abstract Object clone(); 

	public abstract Object[] toArray();

	public abstract void loadFrom(Object[] array);

	public abstract void add(Object element);

	public abstract void clear();

	public abstract Object get(int index);

	public abstract Object set(int index, Object element);

	public abstract void insert(int index, Object element);

	public abstract Object removeAt(int index); // 从索引删除

	public abstract boolean removeElement(Object obj);

	/**
	 * 返回某一对象的索引
	 * @param obj Object
	 * @return int -1 means fail
	 */
	public abstract int indexOf(Object obj);
 
	public abstract int lastIndexOf(Object obj);

	// 游标操作不是线程安全的
	private transient int cursor = -1;
	
	/**
	 * Each cursor method leaves the cursor between -1 and size(); reset puts it before the first
	 * element and moveCursorToEnd after the last.
	 */
	public void resetCursor()
	{
		this.cursor = -1;
	}
	
	public void moveCursorToEnd()
	{
		this.cursor = this.size();
	}

	/**
	 * Adds offset and returns true only when the result names an element; otherwise it clamps to
	 * the nearer end. With size 3 and cursor 2, moveCursor(1) gives 3 and false, then
	 * moveCursor(-1) gives 2 and true.
	 */
	public boolean moveCursor(int offset)
	{
		this.cursor += offset;
		if(this.cursor >= 0 && this.cursor < this.size())
		   return true;
		else
		{
		   if(this.cursor < 0)
		   	  this.cursor = -1;
		   else
		      this.cursor = this.size();
		   return false;
		}
	}

	public Object getAtCursor()
	{
		// At -1 or size() this passes an out-of-range index to get.
		return this.get(this.cursor);
	}
}
