/*
 * Completion callback that records the handle it was told about and forwards it to native code
 * through onTaskComplete. The forwarding is serialized across all instances by one static lock.
 */
package com.fenrilix.scaleupgrader.tasks;

public class NativeTaskCompleteNotification
    implements ITaskCompleteNotification {

  static native void onTaskComplete(final TaskHandle handle); 

  private boolean isComplete = false;
  private TaskHandle requestedHandle = null;
  private TaskHandle notifiedHandle = null;

  public NativeTaskCompleteNotification(final TaskHandle handle) {
    requestedHandle = handle;
  }

  private static Object LOCK = new Object();
  @Override
  public void taskComplete(final TaskHandle handle) {
    // The flags are set before the lock is taken; the notified handle is stored as given and is
    // not compared with requestedHandle.
    isComplete = true;
    notifiedHandle = handle;
    // lock for serialization
    synchronized (LOCK) {
      onTaskComplete(handle);
    }
  }

  public boolean isComplete() {
    return isComplete;
  }

  public TaskHandle requestedHandle() {
    return requestedHandle;
  }

  public TaskHandle notifiedHandle() {
    return notifiedHandle;
  }

}
