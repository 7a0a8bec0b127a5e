package com.valsalia.sql.admin;

import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.NamedElement;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.SQLException;

/**
 * Transaction watcher that registers itself with the driver and looks up the
 * service of an element.
 *
 */
public abstract class AbstractTransactionWatcher implements TransactionCallback, TransactionWatcher {

  /**
   * Each subclass registers itself with the driver. This runs before the subclass's field
   * initializers, so its fields are not yet set during this call.
   */
  public AbstractTransactionWatcher() {
    HxttDriver.setTransactionWatcher(this);
  }

  /**
   * Return true only if the service found for the element is active.
   * @param sphinx NamedElement
   * @return boolean
   */
  public boolean isActive(NamedElement sphinx) {
    // A failed lookup and a missing service are both reported as inactive, never thrown.
    try {
      ConnectionEntry service = getServiceFor(sphinx);
      if (service == null) {
        return false;
      }
      return service.isActive();
    }
    catch (Exception ex) {
      return false;
    }
  }

  /**
   * The service is looked up by the element's long name.
   */
  public final ConnectionEntry getServiceFor(NamedElement sphinx) throws SQLException {
    String url = sphinx.getLongName();
    return findService(url);
  }

  public abstract ConnectionEntry findService(String url) throws SQLException;

}
