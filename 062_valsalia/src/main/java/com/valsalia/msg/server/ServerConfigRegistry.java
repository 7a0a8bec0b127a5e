/*
 * Lets callers add and remove handlers for server configuration changes, and carries three mode
 * constants.
 */
package com.valsalia.msg.server;

/**
 * 服务器配置变更处理器的注册接口
 */
public interface ServerConfigRegistry {

   int MODE_ONE         = 1;
   int MODE_TWO         = 2;
   int MODE_THREE       = 3;


   void addServerConfigChangeHandle(ConfigChangeHandle handle);

   void removeServerConfigChangeHandle(ConfigChangeHandle handle);
}
