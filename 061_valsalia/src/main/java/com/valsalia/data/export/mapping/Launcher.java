/*
 * Entry-point class whose main method accepts arguments and does nothing.
 */
package com.valsalia.data.export.mapping;

public class Launcher {
         public static void main(String[] args) {
         }

}
