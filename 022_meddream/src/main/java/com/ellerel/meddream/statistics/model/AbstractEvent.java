/*
 * Base type for every statistic payload that is serialized into the statistics file.
 */
package com.ellerel.meddream.statistics.model;

import java.io.Serializable;

public class AbstractEvent implements Serializable {

}
