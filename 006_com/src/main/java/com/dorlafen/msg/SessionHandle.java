package com.dorlafen.msg;

import java.sql.SQLException;

/**
 * Simple remote session handle with no implementation code.  This is used to
 * pass references for service-side Session objects to the client-side of a 
 * connection.
 */
public interface SessionHandle extends ServiceMember {
	/**
	 * The getSession method returns the ServiceSession referenced by the
	 * SessionHandle.
	 *
	 * @return  the ServiceSession referenced by the SessionHandle
	 */
	public ServiceSession getSession();
	
	/**
	 * The getDisplayName method returns a name text that can be shown to the 
	 * user to represent the Session objects associated with the handle.
	 *
	 * @return  the text name representing the session object
	 */
	public String getDisplayName();
	
	/**
	 * The getHostName method returns the host name to which the Session 
	 * objects is associated.
	 *
	 * @return  the host name of the session object
	 */
	public String getHostName();

	/**
	 * The getStatusText method returns a text value showing the status of the
	 * ServiceSession.
	 *
	 * @return  the current status of the session
	 */
	public String getStatusText();
	
	/**
	 * The getAddressText method returns the address being used to access the 
	 * ServiceSession.
	 *
	 * @return  the address of the session
	 */
	public String getAddressText();
	
	/**
	 * The getErrorText method returns any stored text error for the session.
	 *
	 * @return  the text error of the session
	 */
	public String getErrorText();
	
	/**
	 * The isClosed method returns an indication if the SessionHandle's 
	 * Session is closed.
	 *
	 * @return     if closed
	 */
	public boolean isClosed();
	/**
	 * The close method closes the SessionHandle's Session.
	 *
	 */
	public void close() throws SQLException;
}
