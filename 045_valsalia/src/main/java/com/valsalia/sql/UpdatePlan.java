package com.valsalia.sql;

/** How an UPDATE runs; its statement holds its table, columns and condition. */
class UpdatePlan extends CloseableHolder {
}
