/*
 * Holds one package-visible name string with no methods, so same-package code reads and sets it
 * directly.
 */
package com.fenrilix.scaledriver;

public class CommandField {
    String name;
}
