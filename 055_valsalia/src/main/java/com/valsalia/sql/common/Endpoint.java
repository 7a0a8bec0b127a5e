/*
 * Contract for something that has a label and a path and can be disposed of.
 */
package com.valsalia.sql.common;

public interface Endpoint {
   String getLabel();

   String getPath();

   void dispose();
}
