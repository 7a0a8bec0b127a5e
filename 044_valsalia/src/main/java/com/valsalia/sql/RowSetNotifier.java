package com.valsalia.sql;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

/**
 * This class implements event notification logic for row sets. 
 */
public class RowSetNotifier{

    /**
     * The listeners registered for events.
     */
	private com.valsalia.global.ObjectList listeners=new com.valsalia.global.ObjectList();
    
    /**
     * The row set that this instance of the class services.
     */
    private RowSet rowSet=null;

    /**
     * Creates a new instance of the class specifying the row set 
     * that it services for event notification.
     *
     * @param rowSet the row set that that this instance supports
     * for event notification
     */
    public RowSetNotifier(RowSet rowSet) {
        this.rowSet=rowSet;
    }

    /**
     * Adds the specified listener if it is not registered yet.
     * If the listener is null, nothing happens and no exception is thrown.
     * @param listener an object that has implemented the <code>RowSetListener</code> interface
     */
    public void addRowSetListener(RowSetListener listener) {
	    if (listener!=null) {
		    synchronized(listeners) {
			    // The contains check keeps each listener registered at most once.
			    if(!listeners.contains(listener)) listeners.add(listener);
	        }
	    }
    }

    /**
     * Removes the specified listener so that it no longer receives notification of events.
     * @param listener an object that has implemented the <code>RowSetListener</code> interface
     */
    public void removeRowSetListener(RowSetListener listener) {
	    synchronized(listeners) {
		    listeners.removeElement(listener);
        }
    }

    /**
     * Notifies the listeners registered on this class that a cursor operation had occurred.
     */
    public void notifyCursorMoved() {

	    // The size is read without the lock only to skip building an event when nobody listens.
	    // The loop re-reads the size under the lock.
	    final int listenerCount=listeners.size();
	    if (listenerCount>0) {
		    // One event object is shared by every listener in this round.
		    RowSetEvent event=new RowSetEvent(rowSet);
            synchronized (listeners) {
                // Listeners run from last registered to first. The lock is held during the
                // callbacks, so other threads cannot add or remove listeners until all have run.
                for (int i=listeners.size()-1;i>=0;--i)
                    ((RowSetListener)(listeners.get(i))).cursorMoved(event);
            }
        }
	}

    /**
     * Notifies the listeners registered on this class that a row update, delete
     * or insert had occurred.
     */
    public void notifyRowChanged() {
	    final int listenerCount=listeners.size();
	    if (listenerCount>0) {
		    RowSetEvent event=new RowSetEvent(rowSet);
		    synchronized(listeners){
			    for(int i=listeners.size()-1;i>=0;--i)
	                ((RowSetListener)(listeners.get(i))).rowChanged(event);
            }
        }
    }

	/**
	 * Notifies the listeners registered on this class that a row set change had occurred.
	 */
	public void notifyRowSetChanged(){
	    final int listenerCount=listeners.size();
	    if (listenerCount>0){
		    RowSetEvent event=new RowSetEvent(rowSet);
            synchronized(listeners){
	            for(int i=listeners.size()-1;i>=0;--i)
	                ((RowSetListener)(listeners.get(i))).rowSetChanged(event);
            }
        }
    }

}
