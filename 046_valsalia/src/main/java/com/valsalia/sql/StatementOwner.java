package com.valsalia.sql;

/**
 * The object a statement binding belongs to (StatementBinding.ownerRef).
 */
class StatementOwner {
}
