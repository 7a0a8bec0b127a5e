/*
 * Wraps a query node g as an operand whose value is computed once and then cached. The first call
 * to a(group, search) runs the query on group.t(). a(targetOp) collects the combinations nested in
 * the query.
 */
package com.a;

import java.util.Vector;

public class Subquery extends t {
  
  private g query = null;
  private ar result = null;
  
  static String NAME = "SUBQUERY";
  
  public Subquery(g query) {
    this.query = query;
  }

  
  
  
  public g getQuery() {
    return query;
  }  

  
  public ar a(b group,p search) throws Exception {
    
    // Later calls return the cached value whatever group is passed, until a() clears it.
    if (result==null) {
      result = ar.for__2(0);
      b result2 = query.a(group.t());

      // If q() is zero, the default from ar.for__2(0) is kept.
      if (result2.q() > 0) {
        result = result2.do__2(0).for__2(0);
      }
    }
    return result;
  }

  
  public void a() {
    // Clearing the cache makes the next evaluation run the query again.
    result = null;
    super.a();
  }

  
  public String if_() {
    return NAME;
  }

  
  public String do_() {
    return NAME;
  }

  public void a(String targetTable) {
    
  }

  
  Vector a(int targetOp) {
    
    Vector res = new Vector();
    
    // only operator 14 collects subquery nodes
    if (targetOp!=14) return res;

    
    Vector subqueryCombinations = query.if__2();
    
    if (subqueryCombinations!=null) {
      for (int i=0; i<subqueryCombinations.size(); i++) {
        
        Combination a = (Combination)subqueryCombinations.get(i);
        
        res.addAll(a.a(targetOp));

      }
    }
    
    // The subquery adds itself after its nested matches, so inner subqueries come before outer
    // ones.
    res.add(this);

    return res;
        
  }
  
  

}
