/*
 * Loads named task definitions from files. The lazily created shared instance builds a file from a
 * root path, a folder and a name plus the configured extension, then imports it as an ITask.
 * getTask reads the file again on each call, while the private loader also stores the result in a
 * map keyed by name.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.importexport.ImportExport;
import com.fenrilix.scaleupgrader.util.utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 *         Cache for loading common task definitions
 */
public class TaskCache {

	private static final Logger mLogger = Logger.getLogger(TaskCache.class.getName());

	/**
	 * volatile so a thread passing the unlocked null check sees a fully constructed instance.
	 */
	volatile static TaskCache singleton = null;

	public static TaskCache getInstance() {
		if (null == singleton)
			synchronized (TaskCache.class) {
				// The second check under the lock stops two threads that both saw null from each
				// creating an instance.
				if (null == singleton)
					singleton = new TaskCache();
			}
		return singleton;
	}

	Map<String, ITask> cache = new ConcurrentHashMap<String, ITask>();

	public ITask getTask(String rootPath, String path, String name) throws IOException {
		// A null folder falls back to the configured default definition folder.
		if (path == null)
			path = Config.NAMED_PROCESS_DEFINITION_PATH;

		File file = utils.resolveFilePaths(rootPath, path, name, Config.NAMED_PROCESS_DEFINITION_FILE_EXTENSION);
		ITask task = ImportExport.ImportTaskDefinition(file);
		mLogger.debug("loaded named task '" + name + "'");
		return task;
	}

	private void loadTaskIntoCache(String rootPath, String path, String name) throws IOException {
		if (path == null)
			path = Config.NAMED_PROCESS_DEFINITION_PATH;

		File file = utils.resolveFilePaths(rootPath, path, name, Config.NAMED_PROCESS_DEFINITION_FILE_EXTENSION);
		ITask task = ImportExport.ImportTaskDefinition(file);
		mLogger.debug("loaded named task '" + name + "'");
		// Loading the same name twice replaces the earlier entry.
		cache.put(name, task);
	}
}
