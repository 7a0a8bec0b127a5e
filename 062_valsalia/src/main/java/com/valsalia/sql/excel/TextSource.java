/*
 * Declares one method that returns an object's text as a String.
 */
package com.valsalia.sql.excel;

interface TextSource{
public abstract String getText();           
}
