/*
 * Names the table kinds, from the three LEVEL tables through STORE, MASTER, NETWORK, SCALE and
 * DEPT, with no attached data.
 */
package com.fenrilix.mxi.constants;

public enum Tables {
    LEVEL1,
    LEVEL2,
    LEVEL3,
    STORE,
    MASTER,
    NETWORK,
    SCALE,
    DEPT
}
