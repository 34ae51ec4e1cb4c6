/*
 * Names the pager navigation buttons, with NONE for when no button applies.
 */
package com.fenrilix.mxi.constants;

public enum PagerButtonsEnum {
    FIRST,
    PREVIOUS,
    NEXT,
    LAST,
    NONE

}
