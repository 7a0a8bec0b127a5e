/*
 * Tree node pairing an array of fields with an array of child nodes.
 */
package com.valsalia.sql.cobol;

class CobolFieldNode
{

  CobolFieldNode()
  {
  }

  CobolField fields[];
  CobolFieldNode children[];
}
