/*
 * Callback that reports a finished task by its public handle.
 */
package com.fenrilix.scaleupgrader.tasks;

public interface ITaskCompleteNotification {
  void taskComplete(final TaskHandle handle);
}
