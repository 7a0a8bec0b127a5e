/*
 * A lazily materialized XML element that can drop its value and attributes and rebuild them on
 * demand. When detached, its strong value and attributes are cleared, and getValue, getContent and
 * getKey bring them back. They first try a soft-referenced snapshot, and otherwise borrow an
 * AbstractExecutor from the ValueHolder pool and let it rerun executeOn on this node. The
 * overriding mutators call ensureLoaded first, which marks the node and its CachedNode ancestors
 * loaded. dispose never detaches a loaded node; it only recurses into child CachedNodes. State
 * changes run in synchronized blocks, with unlocked fast paths in front of them.
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.CharStream;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlTypes;
import com.valsalia.concurrent.Releasable;
import com.valsalia.xml.QName;
import com.valsalia.xml.ValueHolder;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.xpath.XPathOptions;

import java.lang.ref.SoftReference;
import java.sql.SQLException;

public class CachedNode extends ParseNode  implements Releasable{
  /**
   * Lends the executor used for reloading; pooled is the key passed to both its getValue and its
   * setValue.
   */
  transient ValueHolder pool;
  transient boolean pooled;
  transient ObjectHashMap context;
  /**
   * Taken from the parse tree node's value; without it dispose leaves the node attached, and
   * equals compares nodes by this stream's identity.
   */
  transient CharStream result;
  transient boolean detached;
  private transient boolean loaded = false;
  /**
   * Slot 0 holds what provide() returned, restored through setAttributes, and slot 1 holds the raw
   * value; once the collector clears it, the next read reloads.
   */
  private transient SoftReference softRef;


  public CharStream getResultHolder(){
    return result;
  }
  public CachedNode(ParseNode parent,QName qname,
                    com.dorlafen.parser.ParseNode node,
                    ValueHolder pool,
                    boolean pooled,
                    ObjectHashMap context) {
    super(parent,qname,node);
    this.pool = pool;
    this.pooled = pooled;
    this.context = context;
    this.result=(CharStream)node.value;
  }

  public void dispose() {
    // A loaded node keeps its content; only its CachedNode children, fetched by index until the
    // SENTINEL marker, are disposed.
    if (loaded) {
      Object area;
      for (int n = 0;
           (area = fetch(n)) != SqlTypes.SENTINEL; n++) {
        if (area instanceof CachedNode) {
          ( (CachedNode) area).dispose();
        }
      }
    }
    else {
      if (!detached&&result != null) {
      runAll();
        synchronized(this){
       // Tested again under the lock because another thread may have detached the node after the
       // outer test; the snapshot is dropped as well, so the next read goes to the pool.
       if (!detached) {
         detached = true;
        softRef=null;
        super.setValue(null);
        super.setAttributes(null);
       }
      }
      }
    }
  }

  public boolean isLoading() {
    return loading || super.isLoading();
  }

  public Object getValue() {
    // Unlike getContent and getKey, this restores both value and attributes and clears detached.
    if (!loaded && detached) {
      runAll();
      synchronized (this) {
        if (detached) {
          if (softRef != null) {
            Object araea[] = (Object[]) softRef.
                get();
            // A null array means the snapshot was collected, and control falls through to a full
            // reload.
            if (araea != null) {

              super.setAttributes(araea[0]);
              super.setValue(araea[1]);
              softRef = null;
              detached = false;
              return this;
            }
          }
          reloadFromPool();
          softRef = null;
          detached = false;
        }
        return this;
      }
    }
    else {
      return this;
    }
  }

  private void reloadFromPool() {
    // The executor is returned to the pool in finally even when executeOn throws, and loading
    // stays true during the call so isLoading reports it.
    AbstractExecutor thread = (AbstractExecutor) pool.
        getValue(pooled);
    try {
      loading = true;
      thread.executeOn(this);
    }
    catch (SQLException e) {
      System.out.println(e);
    }
    finally {
      pool.setValue(pooled,thread);
      loading = false;
    }
  }

  private void ensureLoaded(){
    if (!loaded) {
      boolean done=false;
      synchronized(this){
        // Double-checked under the lock; done records that this call did the work, so only that
        // thread walks the ancestors.
        if (!loaded) {
          if (detached) {
            getValue();
          }
          else {
            runAll();
          }
          loaded = true;
          done=true;
        }
      }
      if (done) {
        ParseNode e = parent;
        // The walk stops at the first parent that is not a CachedNode, and each marked ancestor's
        // dispose then only recurses.
        while (e != null && e instanceof CachedNode) {
          ( (CachedNode) e).loaded = true;
          e = e.parent;
        }
      }
    }
  }

  public Object getContent() {
    // Lock-free fast path: an attached node returns its value directly, and a live snapshot is
    // read through a local copy of softRef so it cannot become null between the test and the use.
    Object v=super.getRawValue();
    if (v!=null) return v;

    SoftReference ref = softRef;
    if (detached && ref != null) {
      Object[] vs = (Object[]) ref.get();
      if (vs != null) {
        return vs[1];
      }
    }
    synchronized(this){
      if (detached) {
        if (softRef != null) {
          Object[] vs = (Object[]) softRef.get();
          if (vs != null) {
            return vs[1];
          }
        }
          // The freshly loaded value and attributes move into a new snapshot and are cleared
          // again, so the node stays detached and only the soft reference holds them.
          reloadFromPool();
          Object[] vs = new Object[] {
              super.provide(), super.getRawValue()};
          softRef = new SoftReference(vs);
          super.setValue(null);
          super.setAttributes(null);
          return vs[1];
      }
      else {
        return super.getRawValue();
      }
    }

  }

  public Object getKey() {
    // Follows the same steps as getContent but returns snapshot slot 0, the result of provide().
    Object v=super.provide();
    if (v!=null) return v;

    SoftReference ref = softRef;
    if (detached && ref != null) {
      Object[] vs = (Object[]) ref.get();
      if (vs != null) {
        return vs[0];
      }
    }
    synchronized(this){
      if (detached) {
        if (softRef != null) {
          Object[] vs = (Object[]) softRef.get();
          if (vs != null) {
            return vs[0];
          }
        }
          reloadFromPool();
          Object[] vs = new Object[] {
              super.provide(), super.getRawValue()};
          softRef = new SoftReference(vs);
          super.setValue(null);
          super.setAttributes(null);
          return vs[0];
      }
      else {
        return super.provide();
      }
    }

  }

  public boolean equals(Object i) {
    if (this == i) {
      return true;
    }
    else if (getStart()>=0 && (i instanceof CachedNode))
      {
        return
            getStart() == ( (CachedNode) i).getStart()
            && result == ( (CachedNode) i).result;
      }
    else {
      return super.equals(i);
    }
  }

  public void setValue(Object v){
    // Each change first materializes the content and marks the node loaded, which keeps dispose
    // from detaching it.
    ensureLoaded();
    super.setValue(v);
  }
  public boolean removeValue(Object v){
    ensureLoaded();
    return super.removeValue(v);
  }

  public void addValue(Object element){
    ensureLoaded();
    super.addValue(element);
  }

  public void putAttribute(String op, String namespace, int type, XPathOptions issub){
    ensureLoaded();
    super.putAttribute(op,namespace,type,issub);
  }

  public void setAttributeRaw(String op, String namespace, int type, XPathOptions issub){
    ensureLoaded();
    super.setAttributeRaw(op,namespace,type,issub);
  }

  public Object removeAttribute(String op, int type, XPathOptions issub){
    ensureLoaded();
    return super.removeAttribute(op,type,issub);
  }

  public void copyAttributesFrom(XmlElement ret){
    ensureLoaded();
    super.copyAttributesFrom(ret);
  }
  private boolean loading=false;
}
