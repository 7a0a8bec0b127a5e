package com.valsalia.sql.server;

import com.valsalia.sql.common.Packet;

import java.sql.SQLException;

public class DispatchTask implements Runnable  {
   ServerWorker handler;
   RequestPacket request;
   public DispatchTask(ServerWorker handler, RequestPacket request) {
      // Both fields are set before the execute call because the pool may run this task at once.
      this.handler = handler;
      this.request = request;
      // schedules itself on the server's pool as soon as it is created
      handler.server.pool.executor.execute(this);
   }

   public final void run() {
      try {
         handler.processRequest(request);
      } catch (SQLException e) {
         handler.enqueueError(new Packet(9999, null, e));
      }
   }
}
