/*
 * Keeps a list of RowSetListener objects for one RowSet and sends them cursor-moved, row-changed
 * and rowset-changed events. Each notify call creates a single RowSetEvent whose source is the
 * RowSet and hands it to every listener while holding the same lock that add and remove use.
 */
package com.valsalia.sql;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

public class RowSetEventDispatcher{
	/** 事件监听列表 */
	private com.valsalia.global.ObjectArrayList listeners=new com.valsalia.global.ObjectArrayList();

	/** 本RowSet * */
	private RowSet rowSet=null;

	
	public RowSetEventDispatcher(RowSet _rowSet){
		rowSet=_rowSet;
	}

	public void addRowSetListener(RowSetListener listener){

		if(listener==null){
			return;
		}
		synchronized(listeners){
			// A listener already in the list is not added again, so it receives each event only
			// once.
			if(listeners.indexOf(listener) < 0){
				listeners.add(listener);
			}
		}

	}

	public void removeRowSetListener(RowSetListener listener){
		synchronized(listeners){
			listeners.remove(listener);
		}

	}
 
	 public void notifyCursorMoved(){

		// The size is checked outside the lock, so no event object is created when there are no
		// listeners.
		if(listeners.size()>0){
			
			javax.sql.RowSetEvent evt=new RowSetEvent(rowSet);
			synchronized(listeners){	
				//后加入的先通知
				for(int i=listeners.size()-1;i>=0;i--){			
					RowSetListener l=(RowSetListener)listeners.getElement(i);
					l.cursorMoved(evt);		
				}				
			}
		}
	}

	public void notifyRowChanged(){
	
		if(listeners.size()>0){
			javax.sql.RowSetEvent evt=new RowSetEvent(rowSet);
			synchronized(listeners){		
				//后加入的先通知
				for(int i=listeners.size()-1;i>=0;i--){	
					RowSetListener l=(RowSetListener)listeners.getElement(i);
					l.rowChanged(evt);		
				}			
			}
		}
	}

	public void notifyRowSetChanged(){
	
		if(listeners.size()>0){
			javax.sql.RowSetEvent	evt=new RowSetEvent(rowSet);
			synchronized(listeners){		
				//后加入的先通知
				for(int i=listeners.size()-1;i>=0;i--){			
					RowSetListener l=(RowSetListener)listeners.getElement(i);
					l.rowSetChanged(evt);		
				}
			}
		}
	}

}
