package com.fenrilix.data;

/**
 * Enumeration of all possible data types that get sent to or received from scales.
 */
public enum DataType {

  /**
   * Unknown or unspecified data type.
   */
  Unknown,

  /**
   * Numeric data type.
   */
  Numeric,

  /**
   * String data type.
   */
  String,

  /**
   * DateTime data type.
   */
  DateTime,

  /**
   * Binary data type.
   */
  Binary
}
