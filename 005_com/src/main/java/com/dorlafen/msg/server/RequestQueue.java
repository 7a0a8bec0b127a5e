/*
 * Background task that hands queued (request id, endpoint) pairs to the ServiceHost's
 * notifyListeners in arrival order, one per step. Both enqueue and step lock the pending vector,
 * so producers may add from any thread.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BackgroundTask;
import com.dorlafen.msg.Endpoint;

import java.util.Vector;

class RequestQueue extends BackgroundTask
{
  private ServiceHost handler;
  private Vector pending = new Vector();
  /**
   * Milliseconds slept with nothing to do; it is reset to zero whenever an item is handled.
   */
  private int idleTime = 0;
  
  protected RequestQueue(ServiceHost handler)
  {
    this.handler = handler;
  }
  
  protected boolean step()
  {
    Object[] item = null;
    synchronized (this.pending)
    {
      if (this.pending.size() > 0)
      {
        item = (Object[])this.pending.elementAt(0);
        this.pending.removeElementAt(0);
      }
    }
    if (item == null) {
      // Stop once the queue has stayed empty for more than 8 seconds
      if (this.idleTime > 8000) {
        synchronized (this.pending) {
          if (this.pending.size() == 0) {
            return false;
          }
        }
      }
      try
      {
        // Each empty step pauses 20 ms, so passing 8000 ms of idling takes 401 empty steps in a
        // row.
        Thread.sleep(20L);
        this.idleTime += 20;
      }
      catch (InterruptedException ex) {}
    } else {
      this.idleTime = 0;
      this.handler.notifyListeners(((Integer)item[0]).intValue(), (Endpoint)item[1]);
    }
    return false;
  }
  
  void enqueue(int requestId, Endpoint entry)
  {
    synchronized (this.pending)
    {
      this.pending.addElement(new Object[] {new Integer(requestId), entry });
    }
  }
}
