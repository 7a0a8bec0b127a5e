package com.valsalia.data.export.mapping;

import com.valsalia.data.export.dialect.DialectDescriptor;
import com.valsalia.data.export.dialect.LinkInfo;
import com.valsalia.data.export.dialect2.Dialect;

/**
 * <p>Title:MappingSelector</p>
 * <p>Description: To choose the adapter for the source and target data base.</p>
 */
public class MappingSelector {
	/**
	 * This class only has static methods and is never instantiated.
	 */
	private MappingSelector() {
	}

	/**
	 * 
	 * <p>
	 * Description: Get the type mapping for the source and target data base.
	 * </p>
	 * 
	 * 
	 */
	public static TableData getMapping(LinkInfo info) {

		DialectDescriptor source = info.getSourceInfo();
		DialectDescriptor target = info.getTargetInfo();
		Dialect sd = source.getKind();
		Dialect td = target.getKind();
		// Only a Sybase source with an Excel target has a mapping. Every other pair throws.
		if (sd == Dialect.SYBASE && td == Dialect.EXCEL) {
			return TypeMapping.getInstance();
		}
		throw new UnsupportedOperationException(
				"Unknown source database and target database");
	}
}
