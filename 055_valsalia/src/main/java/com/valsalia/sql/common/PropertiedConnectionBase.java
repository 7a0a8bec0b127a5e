/*
 * Connection base that passes config and callback on to ConnectionBase and keeps the given
 * Properties, as passed and possibly null, for subclasses to read.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;

import java.util.Properties;

public abstract class PropertiedConnectionBase extends ConnectionBase {
   private Properties connectionProperties = null;

   protected Properties getConnectionProperties() {
      return this.connectionProperties;
   }

   protected PropertiedConnectionBase(ConnectionConfig config, Properties properties, TransactionCallback callback) {
      super(config, callback);
      this.connectionProperties = properties;
   }
}
