/*
 * Runs one Request on the registry's idleMonitor pool: the constructor submits the task, and run
 * passes the request to the dispatcher's processRequest and logs any SQLException.
 */
package com.valsalia.sql.server;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public
class RequestTask implements Runnable{
    public RequestTask(RequestDispatcher owner, Request request){
        this.owner = owner;
        this.request = request;
        // Both fields are set before submission; creating the task is enough to schedule it.
        owner.server.context.idleMonitor.execute(this);
    }
    RequestDispatcher owner;
    Request request;
    final public void run() {
        // A SQLException from processing is logged here.
        try{
            owner.processRequest(request);
        }catch( SQLException ex ){
            Logger.getLogger(RequestTask.class.getName()).log(Level.SEVERE, "Request execution failed", ex);
        }
    }    
}
