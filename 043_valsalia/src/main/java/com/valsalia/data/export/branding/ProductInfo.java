/*
 * Builds and holds one shared set of product branding strings, plus the list of conversion entries
 * the product offers. The constructor first fills the strings and the entry list, then gathers
 * property names from the source and target descriptor of every entry and passes them to
 * ConfigUtil to build the config items. That order is required, because collectPropertyNames reads
 * the entry list.
 */
package com.valsalia.data.export.branding;

import com.valsalia.data.export.config.options.ConfigUtil;
import com.valsalia.data.export.connection.ConversionRegistry;
import com.valsalia.data.export.connection.DatabaseDescriptor;
import com.valsalia.data.export.util.StringListBuilder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Product information
 */
public final class ProductInfo {
  /**
   * Created eagerly when the class loads, so reading the static ConversionRegistry.defaultPair
   * here also triggers the registry's own static setup.
   */
  private static ProductInfo instance = new ProductInfo();

  private String productName = null;
  private String configName = null;
  private String addLabel = null;
  private Comparable configItems = null;
  private String url = "";
  private List entries = new ArrayList();

  private ProductInfo() {
    // Must run before collectPropertyNames; with an empty entry list no property names would be
    // gathered.
    initialize();
    configItems = ConfigUtil.createConfigItems(collectPropertyNames());
  }

  private void initialize() {
    productName = "Acme Data Export 2007 -- Paradox2DB2";
    configName = "Config DB2/HXTT Paradox JDBC";
    addLabel = "add New DB2/HXTT Paradox JDBC Config";
    url = "http://www.acme.example/paradox2db2.html";
    entries.add(ConversionRegistry.defaultPair);
  }

  private String[] collectPropertyNames() {
    StringListBuilder picks = new StringListBuilder();
    // With the one default entry, the loop runs once: source names first, then target names.
    for (Iterator it = entries.iterator(); it.hasNext();) {
      ConversionRegistry conversionSetting = (ConversionRegistry) it.next();
      DatabaseDescriptor srcDbSide = conversionSetting.getSource();
      DatabaseDescriptor destDbSide = conversionSetting.getTarget();
      picks.addAll(srcDbSide.getPropertyList());
      picks.addAll(destDbSide.getPropertyList());
    }
    return (String[]) picks.toArray(new String[0]);
  }

  /**
   * Returns the live list, not a copy, so a caller that adds to it changes what this instance
   * holds.
   */
  public List getEntries() {
    return entries;
  }

  public Comparable getConfigItems() {
    return configItems;
  }

  public String getConfigName() {
    return configName;
  }

  public static ProductInfo getInstance() {
    return instance;
  }

  public String getProductName() {
    return this.productName;
  }

  public String getAddLabel() {
    return addLabel;
  }

  public String getUrl() {
    return this.url;
  }
}
