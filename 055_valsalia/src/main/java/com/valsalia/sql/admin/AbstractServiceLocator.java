/*
 * Resolves connection pools for named configurations by their protocol, leaving the actual lookup
 * to subclasses through findService. Each new instance hands itself to
 * HxttDriver.setTransactionWatcher.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.NamedItem;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.SQLException;

/**
 * ServiceLocator根据服务的命名按需获取服务。
 */
public abstract class AbstractServiceLocator implements TransactionCallback, ServiceLocator {

    public AbstractServiceLocator() {
        // Registration happens in the constructor, so a subclass instance is handed to the driver
        // before the subclass constructor body has run.
        HxttDriver.setTransactionWatcher(this);
    }

    /**
     * Returns true if a service can be used.
     */
    public boolean isServiceAvailable(NamedItem config) {
        // A null pool yields false, and so does any exception from the lookup or from isActive,
        // instead of propagating.
        try {
            ConnectionPool service = getService(config);
            if (service == null) {
                return false;
            } else {
                return service.isActive();
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Final, so every lookup goes through the config's protocol; a null config raises
     * NullPointerException here.
     */
    public final ConnectionPool getService(NamedItem config) throws SQLException {
        return findService(config.getProtocol());
    }

    public abstract ConnectionPool findService(String protocol) throws SQLException;

}
