package com.valsalia.sql;

/** How an INSERT runs: its VALUES rows (null where a query gives them). */
class InsertPlan extends CloseableHolder {
    Object[][] rows;
}
