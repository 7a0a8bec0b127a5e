/*
 * Keeps a list of row set listeners and calls each one with a fresh event that names the row set.
 * Adds and removes lock on the listener list's monitor, and each fire method holds that same
 * monitor while it walks the list.
 */
package com.valsalia.sql;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

import com.dorlafen.global.ExprList;

/**
 * 记录行集对象的所有监听器，并在适当的时刻通知这些监听器。
 */
public class RowSetEventNotifier{

	/**
	 * 在内部用来记录行集事件监听器的对象。
	 */
	private ExprList listeners=new ExprList();

	/**
	 * 监听器监听的行集对象。
	 */
	private RowSet rowSet=null;

	/**
	 * 用指定的行集对象创建一个调度器对象。
	 */
	public RowSetEventNotifier(RowSet rowSet){
		this.rowSet=rowSet;
	}

	/**
	 * 新增一个监听器到本调度器对象内。
	 */
	public void addListener(RowSetListener listener){
		// Null listeners are ignored, and a listener already in the list is not added a second
		// time.
		if(listener!=null){
			synchronized(this.listeners){
				if(!this.listeners.contains(listener)){
					this.listeners.add(listener);
				}
			}
		}
	}

	/**
	 * 从本调度器对象内删除指定的监听器。
	 */
	public void removeListener(RowSetListener listener){
		synchronized(this.listeners){
			this.listeners.remove(listener);
		}
	}

	/**
	 * 触发指针移动事件。
	 */
	public void fireCursorMoved(){
		// The unlocked size check skips building an event when nobody is listening. One event is
		// shared by all listeners, which are called from the highest index down.
		if(this.listeners.size()>0){
			RowSetEvent event=new RowSetEvent(this.rowSet);
			synchronized(this.listeners){
				for(int i=this.listeners.size()-1;i>=0;i--){
					((RowSetListener)this.listeners.get(i)).cursorMoved(event);
				}
			}
		}
	}

	/**
	 * 触发行改变事件。
	 */
	public void fireRowChanged(){
		if(this.listeners.size()>0){
			RowSetEvent event=new RowSetEvent(this.rowSet);
			synchronized(this.listeners){
				for(int i=this.listeners.size()-1;i>=0;i--){
					((RowSetListener)this.listeners.get(i)).rowChanged(event);
				}
			}
		}
	}

	/**
	 * 触发行集对象改变事件。
	 */
	public void fireRowSetChanged(){
		if(this.listeners.size()>0){
			RowSetEvent event=new RowSetEvent(this.rowSet);
			synchronized(this.listeners){
				for(int i=this.listeners.size()-1;i>=0;i--){
					((RowSetListener)this.listeners.get(i)).rowSetChanged(event);
				}
			}
		}
	}

}
