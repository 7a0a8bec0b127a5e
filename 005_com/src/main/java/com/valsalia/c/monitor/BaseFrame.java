/*
 * Base window that registers itself with a ServiceHost when built and unregisters when closed. The
 * constructor adds the frame as a host listener, appends it to the host's service list and reports
 * it through onData on the config listener. A closed window runs handleWindowClosed, which
 * unregisters, calls the onClosed hook, hides the frame and closes the host once no windows
 * remain.
 */
package com.valsalia.c.monitor;

import com.dorlafen.msg.EventTarget;
import com.dorlafen.msg.ServiceConfig;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;

public abstract class BaseFrame extends JFrame implements EventTarget,com.dorlafen.msg.server.HostedWindow
{
private com.dorlafen.msg.server.ServiceHost server;
public com.dorlafen.msg.server.ServiceHost getServer() {
	return server;
}


  /**
   * Runs Initializer.init once, when the class loads and before any frame is constructed.
   */
  static
  {
    com.valsalia.common.init.Initializer.init();
  }

  public BaseFrame(com.dorlafen.msg.server.ServiceHost server)
  {
    this.server = server;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    addWindowListener(new WindowAdapter()
      {
        public void windowClosed(WindowEvent event)
          {
            handleWindowClosed(event);
          }
      });
    server.addListener(this);
    if (server.getServiceList() != null)
      server.getServiceList().addElement(this);
    if (server.getConfigListener() != null) {
    	server.getConfigListener().onData(this);
    }
      
  }

  /**
   * Compares each listed window's title with "name: url" built from the config, casts every
   * element to BaseFrame, and returns null when none matches.
   */
  public BaseFrame findWindow(com.dorlafen.msg.ServiceConfig item)
  {
    // Need to do a quick search of the serviceList for the frame
    Vector serviceList = server.getServiceList();
    for (int i = 0; i < serviceList.size(); i++)
      if (((BaseFrame) serviceList.elementAt(i)).getTitle().equals(item.getName() + ": " + item.getUrl()))
        return (BaseFrame) serviceList.elementAt(i);
    return null;
  }

  static public void logError(Exception e)
  {
    e.printStackTrace();
  }

  protected void onClosed(WindowEvent event)
  {
    // default behaviour
  }

  protected void unregister(WindowEvent event)
  {
    server.removeListener(this);
    if (server.getServiceList() != null)
      server.getServiceList().removeElement(this);
    if (server.getConfigListener() != null)
      server.getConfigListener().onEvent(this);
  }
  public void close() {
	  dispose();
  }

  /**
   * Unregistering first removes this window, so the emptiness check below sees the remaining
   * count. After the host is closed the field is null, so getServer returns null.
   */
  protected void handleWindowClosed(WindowEvent event)
  {
    unregister(event);
    onClosed(event);
    setVisible(false);

    if (server.getServiceList() == null || server.getServiceList().size() == 0)
    {
      server.close();
      server = null;

      // clean up resources
      System.gc();
    }
  }

  public void handleEvent(int msgId, com.dorlafen.msg.Endpoint item) throws java.sql.SQLException
  {
    // override to update
  }
}
