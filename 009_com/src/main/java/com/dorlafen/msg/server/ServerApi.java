package com.dorlafen.msg.server;

import com.dorlafen.msg.ConnectionSettings;
import com.dorlafen.msg.Endpoint;

import java.sql.SQLException;
import java.util.Properties;

/**
 * What a ServiceHost asks of the product it serves: the settings of a service URL, the names of
 * the events and the line that describes each one, and the host it is bound to.
 */
public interface ServerApi {
    ConnectionSettings loadConfig(String url, Properties props) throws SQLException;

    String getNameById(int eventType);

    String describeTransaction(int eventType, Endpoint transaction);

    void bindServer(ServiceHost host);
}
