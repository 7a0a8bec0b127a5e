package com.valsalia.sql;

/**
 * The transient state a statement binding carries while it is bound (StatementBinding.bindingState).
 */
class BindingState {
}
