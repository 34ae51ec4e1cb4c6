/*
 * Task data held in a byte array in memory; streams and the length are served from that array,
 * which is stored as given and not copied.
 */
package com.fenrilix.scaleupgrader.taskdata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("serial")
public class  TaskDataMemory extends TaskData {

  String name;
  byte [] data;

  public TaskDataMemory(final byte [] data, final String name) {
    super();
    this.data = data;
    this.name = name;
  }

  @Override
  public InputStream getNewInputStream() throws IOException {
    return new ByteArrayInputStream(data);
  }

  @Override
  protected void doDispose() {
    // Drops the array, so later reads or length queries throw NullPointerException.
    data = null;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public long getLength() {
    return data.length;
  }

}
