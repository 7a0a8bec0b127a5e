/*
 * Swing base panel for admin views, holding the service host, the monitored Server and a
 * ServerDataAdapter built from the host's factory that subclasses use for column information.
 * Incoming events enter through dispatch, which calls one of four hooks by code. showError always
 * prints the stack trace, but only shows a dialog after setFrame has supplied a window. The title
 * setters work only once the subclass's getTitleLabel returns a created label.
 */
package com.valsalia.sql.admin;

import com.dorlafen.msg.Event;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.valsalia.monitor.ui.ServerDataAdapter;
import com.valsalia.monitor.ui.ServerDataSource;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base for admin panels. dispatch routes numeric event codes to overridable hooks; each hook
 * does nothing unless a subclass overrides it.
 */
public abstract class AbstractAdminPanel extends JPanel implements MessageListener{
	protected ServiceHost server;
	protected Server  connection=null;
	JFrame frame=null;
    protected ServerDataSource tableModelInfo;

	/** Creates a new instance of AbstractAdminPanel */
	protected AbstractAdminPanel(ServiceHost sm,Server info){
		server=sm;
		this.connection=info;
		// Built here so subclass layout code that runs after super() can already read column names
		// from it.
		this.tableModelInfo=new ServerDataAdapter(sm.getFactory());
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	protected void showError(Exception e){
		e.printStackTrace();
		// Without a frame, errors are only printed to standard error.
		if(frame!=null){
			new ErrorDialog(frame,true,e).setVisible(true);
		}
	}

	private void onInit(){
	}

	public void onActivated(){
	}

	public void onDeactivated(){
	}

	/**
	 * onPendingEvent below is not reached from dispatch; only the four other hooks are routed.
	 */
	protected void onConnectionEvent(int eventType,Event event){}

	protected void onSqlEvent(int eventType,Event event){}

	protected void onTableEvent(int eventType,Event event){}

	protected void onPendingEvent(int eventType,Event event){}

	protected void onServerEvent(int eventType,Event event){}

	@Override
	public void dispatch(int eventType,Event event){
		// Codes not listed, for example 999 or 204, fall out of the switch and are dropped
		// silently.
		switch(eventType){
			case -101:
			case -100:
			case 100:
			case 101:
				onServerEvent(eventType,event);
				break;
			case 200:
			case 201:
				onConnectionEvent(eventType,event);
				break;
			case 202:
			case 203:
				onSqlEvent(eventType,event);
				break;
			case 300:
			case 301:
				onTableEvent(eventType,event);
				break;
		}
	}

	protected abstract JLabel getTitleLabel();

	public void setTitle(String title){
		getTitleLabel().setText(title);
	}

	public void setTitleIcon(ImageIcon icon){
		getTitleLabel().setIcon(icon);
	}
}
