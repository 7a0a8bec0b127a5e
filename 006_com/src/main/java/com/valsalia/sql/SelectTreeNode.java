/*
 * Forms a tree of SelectBuilder handlers and writes it out depth-first. Each node writes its own
 * handler's output and then its children's in array order. The static helpers turn an
 * ObjectArrayList of nodes into a child array, returning null when the list is null or empty.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class SelectTreeNode
{
  protected SelectTreeNode(SelectBuilder handler)
  {
    this.handler = handler;
  }
  protected SelectBuilder handler;
  /**
   * Null means the node has no children. The helpers never produce an empty array.
   */
  protected SelectTreeNode[] children;
  
  protected static SelectTreeNode[] readNodes( ObjectArrayList interior)
  { SelectTreeNode[] children = null;
  	if( interior != null && interior.size() > 0)
  	{ children = new SelectTreeNode[ interior.size()];
  		interior.copyInto( children);
  	}
  	return children;
  }
  // the new nodes come first, followed by the existing children
  protected static SelectTreeNode[] appendNodes( SelectTreeNode[] children, ObjectArrayList interior)
  { if( interior == null || interior.size() == 0) return children;
    if( children == null) return readNodes( interior);
    // With children [A, B] and interior [C, D], the new array is [C, D, A, B].
    SelectTreeNode[] c2 = new SelectTreeNode[ children.length + interior.size()];
    interior.copyInto( c2);
    System.arraycopy( children, 0, c2, interior.size(), children.length);
    return c2;
  }
  
  /**
   * Pre-order: the parent's entries are added to the list before any of its children's.
   */
  protected void writeTo( ObjectArrayList list)
  { handler.writeTo( list);
  	if( children != null)
  	{ for( int i = 0; i < children.length; i++) children[i].writeTo( list);
  	}
  }
}
