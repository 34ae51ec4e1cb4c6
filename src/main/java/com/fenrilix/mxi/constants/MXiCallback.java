/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.fenrilix.mxi.constants;

public interface MXiCallback {
}
