package com.valsalia.sql;

/**
 * What a prepared select's plan is set up from besides its IndexFilter, written from ObjectPair,
 * which pairs the two, and CursorRefresher, which hands it to ArrayUtil.setupPlan before each scan
 * (in a sibling release's first commit the same place holds the select's DISTINCT, GROUP BY and
 * ORDER BY stages). No member of it is called by the files of this release.
 */
class Payload {
}
