/*
 * Callback through which a task's completion is reported by its internal handle.
 */
package com.fenrilix.scaleupgrader.tasks;

public interface IInternalTaskCompleteNotification {
  void taskComplete(final TaskHandleInternal handle);
}
