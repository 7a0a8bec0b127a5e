package com.dorlafen.msg.server;

import com.dorlafen.msg.Message;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.ServiceTask;
import com.dorlafen.msg.SessionConfig;

import java.sql.SQLException;

/**
 * What a program that runs a ServiceManager hands it: the settings of the service at a URL, the
 * task that runs a service, the text it keeps of a service's events, and word that the services
 * changed.
 */
public interface ServiceFactory {
    SessionConfig lookupInfo(String url) throws SQLException;

    ServiceTask create(ServiceManager manager, int id, int threadId, int flag, SessionConfig info,
            MessageListener listener, String name, boolean autoStart, boolean logMessage, String logName)
            throws SQLException;

    String handleEvent(int type, Message message) throws SQLException;

    void notifyChanged(ServiceManager manager);
}
