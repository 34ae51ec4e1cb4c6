/*
 * Abstract data source that subclasses implement to supply a name, a length in bytes or units
 * unstated, and input streams over the data.
 */
package com.fenrilix.scaleupgrader.taskdata;

import com.fenrilix.scaleupgrader.util.Disposable;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("serial")
public abstract class TaskData extends Disposable {
  abstract public String getName();
  abstract public long getLength();
  abstract public InputStream getNewInputStream() throws IOException;
}
