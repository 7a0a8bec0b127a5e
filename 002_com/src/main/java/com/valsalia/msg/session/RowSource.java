package com.valsalia.msg.session;

/** Where an admin panel's rows come from: the registry's provider. */
public interface RowSource {
    com.valsalia.msg.channel.AdminProvider getProvider();
}
