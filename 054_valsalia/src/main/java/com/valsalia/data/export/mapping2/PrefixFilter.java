package com.valsalia.data.export.mapping2;

/**
 * Picks the settings stored under a key prefix, as ExportConfigLoader.copyProperties writes the
 * connection properties, and gives back their own keys.
 */
public class PrefixFilter {
   private final String prefix;

   public PrefixFilter(String prefix) {
      this.prefix = prefix;
   }

   public boolean accept(String key) {
      return key.startsWith(this.prefix);
   }

   public String strip(String key) {
      return key.substring(this.prefix.length());
   }
}
