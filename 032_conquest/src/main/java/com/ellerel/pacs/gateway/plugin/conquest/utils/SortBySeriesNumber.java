/*
 * Sorts series into ascending series-number order by subtraction; both must carry that attribute
 * as a non-null Integer, or compare throws.
 */
package com.ellerel.pacs.gateway.plugin.conquest.utils;

import com.ellerel.pacs.gateway.sdk.model.Series;

import java.io.Serializable;
import java.util.Comparator;

@SuppressWarnings("serial")
public class SortBySeriesNumber implements Comparator<Series>, Serializable {
	@Override
	public int compare(Series a, Series b) {
		// 2097169 = DICOM tag (0020,0011) Series Number
		return (Integer) a.getAttribute(2097169) - (Integer) b.getAttribute(2097169);
	}
}
