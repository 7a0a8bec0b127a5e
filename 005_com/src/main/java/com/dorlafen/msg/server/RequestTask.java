package com.dorlafen.msg.server;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The RequestTask contains the data and code necessary to process a
 * request in the thread pool.  Each instance is added to the thread
 * pool queue and then run by one of the threads.
 */
public class RequestTask implements Runnable{
    RequestDispatcher dispatcher;
    ServerBuffer request;
    /**
     * Construct an instance with the supplied data.
     * This will immediately place it into the scheduled service
     * for execution.
     * @param n is the RequestDispatcher that executes the request.
     * @param q is the buffer that contains the request to process.
     */
    public RequestTask(RequestDispatcher n, ServerBuffer q){
        // The fields are set before runAsync so the worker sees them. Constructing the task is
        // what schedules it.
        dispatcher = n;
        request = q;
        dispatcher.server.owner.runAsync(this);
    }

    /**
     * Execute the request.
     */
    public final void run(){
        try{
            // An SQLException is logged and sent back as the reply. Other exceptions reach the executing thread.
            dispatcher.executeRequest(request);
        }catch (SQLException e){
            Logger.getLogger(RequestTask.class.getName()).log(Level.SEVERE, "Request execution failed", e);
            dispatcher.sendErrorReply(request, e);
        }		
    }
}
