/*
 * Pairs a source descriptor with a target descriptor and works out every allowed conversion
 * between them. Each source entry marked usable as a source is combined with each target entry
 * marked usable as a target. Each combination becomes a ConversionLink, which is stored in the
 * shared static registry under its string form and also kept in this object's list. For example,
 * two usable source entries and one usable target entry yield two links.
 */
package com.valsalia.data.export.connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Conversion pair between source and target database kind.
 * 
 */
public final class ConversionPair extends ConversionRegistry {

  private DatabaseDescriptor source = null;
  private DatabaseDescriptor target = null;
  private List pairs = new ArrayList(); // list of ConversionLink

  ConversionPair(DatabaseDescriptor source, DatabaseDescriptor target) {
    // The argument passed to the parent constructor is ignored there.
    super(null);
    this.source = source;
    this.target = target;
    List sourceConversions = source.getConversions();
    List targetConversions = target.getConversions();
    for (Iterator it1 = sourceConversions.iterator(); it1.hasNext();) {
      ConversionEntry pcs = (ConversionEntry) it1.next();
      if (pcs.isSourceAllowed()) {
        for (Iterator it2 = targetConversions.iterator(); it2.hasNext();) {
          ConversionEntry ccs = (ConversionEntry) it2.next();
          if (ccs.isTargetAllowed()) {
            // Here are valid conversion;
            ConversionLink cls = new ConversionLink(this, source, target, pcs, ccs);
            // A later link with the same string key replaces the earlier one in the registry, but
            // both stay in pairs.
            registry.put(cls.toString(), cls);
            pairs.add(cls);
          }
        }
      }
    }
  }

  public List getPairs() {
    return pairs;
  }

  public DatabaseDescriptor getSource() {
    return source;
  }

  public DatabaseDescriptor getTarget() {
    return target;
  }

  /**
   * Derived from toString, so two pairs with equal source and target names hash alike.
   */
  public int hashCode() {
    return toString().hashCode();
  }

  public String toString() {
    // Joins the source name, a fixed separator and the target name.
    return new StringBuffer(source.toString()).append("-\u793a\u4f8b\u96c6\u56e2-").append(target.toString()).toString();
  }
}
