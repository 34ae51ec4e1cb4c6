/*
 * Names two filter kinds, Standard and ScaleType, with no attached data.
 */
package com.fenrilix.mxi.constants;

public enum FilterTypeEnum {
  Standard,
  ScaleType

}
