/*
 * Hands out task data backed by files: get resolves a root, a relative path and a name to a file
 * and wraps it, and fails loudly when the file is absent. One shared instance is created lazily
 * through getInstance.
 */
package com.fenrilix.scaleupgrader.taskdata;

import com.fenrilix.scaleupgrader.util.utils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class TaskDataCache {
  private static final Logger mLogger = Logger.getLogger(TaskDataCache.class.getName());

  /**
   * Volatile so that the double-checked locking in getInstance hands other threads a fully built
   * instance.
   */
  volatile static TaskDataCache singleton = null;

  public static TaskDataCache getInstance() {
    if (null == singleton) {
      synchronized (TaskDataCache.class) {
        if (null == singleton) {
          singleton = new TaskDataCache();
        }
      }
    }
    return singleton;
  }

  private Map<String, TaskData> cache = new ConcurrentHashMap<String, TaskData>();
  private TaskDataCache() {
  }

  /**
   * Each call builds a fresh TaskDataFile named after the resolved file's own name, without
   * consulting the map; a missing file is logged and raised as IllegalArgumentException.
   */
  public TaskData get(final String rootPath,
      final String path,
      final String name) {
    TaskData data = null;
    File file = utils.resolveFilePaths(rootPath,
        path,
        name,
        null);
    if (file.exists()) {
      data = new TaskDataFile(file, file.getName());
    } else {
      final String msg = "Could not find file '" + file.getAbsolutePath() + "'";
      mLogger.error(msg);
      throw new IllegalArgumentException(msg);
    }
    return data;
  }

  private TaskData remove(final String name) {
    TaskData data = cache.remove(name);
    if (null != data) {
      data.dispose();
    }
    return data;
  }
}
