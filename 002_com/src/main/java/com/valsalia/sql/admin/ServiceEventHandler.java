package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.TransactionListener;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each transaction of a service whose log is on to the service's log file, one line each
 * in the form AdminSupport gives.
 */
public class ServiceEventHandler implements TransactionListener {
    private final AdminSupport format = new AdminSupport();

    public void doTransaction(int event, GetServerInterface source) {
        RemoteService service = source == null ? null : source.getServer();
        if (service == null || !service.isLogEnabled() || service.getLogFile() == null)
            return;
        String line = format.getRemoteMessage(event, source);
        if (line.length() == 0)
            return;
        synchronized (this) {
            try (PrintWriter out = new PrintWriter(new FileWriter(service.getLogFile(), true))) {
                out.println(line);
            } catch (IOException e) {
                System.err.println("Failed to write to " + service.getLogFile() + ": " + e);
            }
        }
    }
}
