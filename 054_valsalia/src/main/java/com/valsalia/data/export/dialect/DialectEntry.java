package com.valsalia.data.export.dialect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A source dialect paired with a target dialect. It holds one export link for each source table
 * type and target table type, and registers each link under its name ("source to target").
 */
class DialectEntry extends DialectRegistry {
   private DialectDescriptor source;
   private DialectDescriptor target;
   private List types = new ArrayList();

   DialectEntry(DialectDescriptor source, DialectDescriptor target) {
      super(null);
      this.source = source;
      this.target = target;
      for (Iterator s = source.getTypes().iterator(); s.hasNext(); ) {
         TableInfo st = (TableInfo)s.next();
         for (Iterator t = target.getTypes().iterator(); t.hasNext(); ) {
            ExportLink link = new ExportLink(this, source, target, st, (TableInfo)t.next());
            this.types.add(link);
            registry.put(link.toString(), link);
         }
      }
   }

   public List getTypes() {
      return this.types;
   }

   public DialectDescriptor getSource() {
      return this.source;
   }

   public DialectDescriptor getTarget() {
      return this.target;
   }
}
