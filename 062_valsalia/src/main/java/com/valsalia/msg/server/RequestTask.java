/*
 * Runs one request on the server manager's executor, submitting itself from its constructor; an
 * SQLException is printed and queued as a 9999 event on the dispatcher.
 */
package com.valsalia.msg.server;

import com.valsalia.sql.common.BroadcastTask;

import java.sql.SQLException;

public class RequestTask implements Runnable {
   RequestDispatcher owner;
   InboundPacket request;

   public RequestTask(RequestDispatcher owner, InboundPacket request) {
      this.owner = owner;
      this.request = request;
      owner.context.serverManager.execute(this);
   }

   @Override
   public final void run() {
      try {
         this.owner.processRequest(this.request);
      } catch (SQLException e) {
         this.owner.addEvent(new BroadcastTask(9999, null, e));
         System.err.println(e);
      }
   }
}
