/*
 * Thread whose run loop waits on its own monitor until requestStop sets the flag and notifies it;
 * exceptions from wait are swallowed.
 */
package com.valsalia.c.monitor;

//
// stoppable thread class
//
public class PausableThread extends Thread {
	  boolean stopRequested = false;

	  public void run() {
	    while (!stopRequested) {
	      try {
	        synchronized (this) { if (!stopRequested) this.wait(); }
	      } catch (Exception ex) { }
	    }
	  }

	  public void requestStop() {
	    synchronized (this) { stopRequested = true; this.notify(); }
	  }
	}
