/*
 * Client request whose concrete types report the group they belong to.
 */
package com.dorlafen.msg.client;

import com.dorlafen.msg.Endpoint;

/*** 单个客户端请求的会话封装。 ***/
public abstract class Request extends Endpoint
{
    public abstract SessionGroup getGroup();
}
