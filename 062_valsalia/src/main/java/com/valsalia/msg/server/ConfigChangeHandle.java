package com.valsalia.msg.server;

import com.valsalia.msg.Service;

/**
 *  for handle server config changed listen
 */
public interface ConfigChangeHandle 
{
	/**     
	 * when server config(ServerManager object)changed will call this method,you needn't call it
	 * 
	 * @param type service config changed type
	 * @param s the changed service object.
	 */
	public void onServiceChanged(int type,Service s);
		
}
