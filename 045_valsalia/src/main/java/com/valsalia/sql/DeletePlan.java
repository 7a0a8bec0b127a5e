package com.valsalia.sql;

/** How a DELETE runs; its statement holds its table and condition. */
class DeletePlan extends CloseableHolder {
}
