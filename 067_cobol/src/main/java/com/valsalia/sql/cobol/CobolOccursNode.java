/*
 * Tree node pairing an array of index values with an array of child nodes.
 */
package com.valsalia.sql.cobol;

class CobolOccursNode
{

  CobolOccursNode()
  {
  }

  int indices[];
  CobolOccursNode children[];
}
