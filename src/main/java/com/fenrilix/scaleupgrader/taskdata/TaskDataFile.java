/*
 * Task data read straight from a file on disk: each stream request opens the file anew, and the
 * length comes from the file itself.
 */
package com.fenrilix.scaleupgrader.taskdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("serial")
public class TaskDataFile extends TaskData {

  File file;
  String name;

  public TaskDataFile(final File file, final String name) {
    super();
    this.file = file;
    this.name = name;
  }

  @Override
  public InputStream getNewInputStream() throws IOException {
    // A new stream on every call; the caller owns it and must close it.
    return new FileInputStream(file);
  }

  @Override
  protected void doDispose() {
    // After disposal, getLength and getNewInputStream throw NullPointerException.
    file = null;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public long getLength() {
    return file.length();
  }

}
