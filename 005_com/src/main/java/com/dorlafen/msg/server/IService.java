package com.dorlafen.msg.server;

import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CustomTypeHandler;

/**
 * A service that answers the remote admin calls sent to it.
 */
public interface IService {
    Object invoke(int func, ByteBuilder buffer, CustomTypeHandler context) throws SQLException;
}
