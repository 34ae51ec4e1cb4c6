/*
 * Turns an upgrade package file into a task tree that is ready to run. expandZip resolves the
 * package. A .zip or .abf archive is extracted into a sibling directory named after it, and any
 * other file must already exist and is used in place. The result pairs the name to load with the
 * root directory it sits under. The two create methods build on that result: one fans an import
 * out to a list of scale hostnames under a group and a validation task, and the other loads a
 * single task definition file. Both set the root directory as the localRootPath parameter.
 */
package com.fenrilix.scaleupgrader.tasks;

import com.fenrilix.scaleupgrader.Config;
import com.fenrilix.scaleupgrader.importexport.ImportExport;
import com.fenrilix.scaleupgrader.importexport.Zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

class TaskPackage {

	private final static Logger mLogger = Logger.getLogger(TaskPackage.class.getName());

	/**
	 * Result of expandZip: the name the caller should load, and the directory that name belongs to
	 * (the extraction directory, or an empty path for a plain file).
	 */
	static class FileAndRootPath {
		public String fileName;
		public File rootPath;
	}

	/**
	 * Matches the suffix only and is case-sensitive, so a name ending in ".ZIP" is treated as a
	 * plain file.
	 */
	static boolean isZipFile(String fileName) {
		return fileName.endsWith(".zip") || fileName.endsWith(".abf");
	}

	/**
	 * Synchronized so that two callers cannot delete or extract the same directory at once.
	 * Example: "/data/pkg.zip" extracts to "/data/pkg". The returned name is "pkg", or processName
	 * when one is given, or "/data/pkg/pkg" when bReturnAbsolutePath is set.
	 */
	static synchronized FileAndRootPath expandZip(String fileName, String processName, boolean bReturnAbsolutePath)
			throws FileNotFoundException {
		File file = new File(fileName).getAbsoluteFile();
		FileAndRootPath fileAndRootPath = new FileAndRootPath();

		if (isZipFile(file.getName())) {

			// Both accepted suffixes are four characters long, so the ".zip" length also strips
			// ".abf".
			String fileNameWithoutZip = file.getName().substring(0, file.getName().length() - ".zip".length());

			File dest = file.getParentFile();
			dest = new File(dest.getAbsolutePath() + File.separator + fileNameWithoutZip);

			// kill existing files.
			try {
				if (dest.exists()) {
					// An existing extraction is replaced only when the archive is newer than it.
					// Otherwise, including when the archive is gone, the existing directory is
					// reused as it is.
					if (file.exists() && (dest.lastModified() < file.lastModified())) {
						mLogger.info("deleting directory " + dest.getAbsolutePath());
						FileUtils.deleteDirectory(dest);
					} else {
						mLogger.info("skipping unzip of " + file.getAbsolutePath() + " unzipped files already exist.");
					}
				}
			} catch (IOException ex) {
				mLogger.error("exception while deleting directory", ex);
				throw new FileNotFoundException("cannot replace outdated " + dest.getAbsolutePath());
			}

			// Fails only when there is neither an archive nor an earlier extraction to fall back
			// on.
			if (!dest.exists() && !file.exists()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}

			if (dest.exists() || Zip.unzipFiles(file, dest)) {
				fileAndRootPath.rootPath = dest;
				fileName = fileNameWithoutZip;
				if (null != processName) {
					fileName = processName;
				}
				if (bReturnAbsolutePath) {
					fileName = new File(dest.getAbsolutePath() + File.separator + fileName).getAbsolutePath();
				}
			} else {
				// A failed unzip can leave a partial directory behind, and the dest.exists() test
				// above would then reuse it as a complete extraction on the next call.
				FileUtils.deleteQuietly(dest);
				throw new FileNotFoundException("cannot unzip " + file.getAbsolutePath());
			}
		} else {
			if (!file.exists()) {
				throw new FileNotFoundException(file.getAbsolutePath());
			}
			// Taking the absolute path of an empty path gives the working directory, which becomes
			// localRootPath for plain files.
			fileAndRootPath.rootPath = new File("");
			if (bReturnAbsolutePath) {
				fileName = file.getAbsolutePath();
			}
		}
		fileAndRootPath.fileName = fileName;
		return fileAndRootPath;
	}

	/**
	 * All import tasks share one handle, and each gets its own hostname parameter. An empty
	 * hostname array gives a group with no tasks.
	 */
	static ITask createNamedTaskList(String[] scales, TaskPackage.FileAndRootPath fileAndRootPath, boolean bSerialise) {
		TaskHandle handle = new TaskHandle();
		handle.generate();
		mLogger.info("task handle created  task:" + handle);
		ArrayList<ITask> tasks = new ArrayList<>();
		int scaleCount = 0;
		for (String hostname : scales) {
			scaleCount++;
			ITask task = new TaskImport(handle, fileAndRootPath.fileName);

			TaskParameters parameters = task.getParameters();
			if (null == parameters) {
				parameters = new TaskParameters();
			}
			parameters.put("hostname", hostname);
			task.setParameters(parameters);
			// A negative Config.SCALES means no limit. With a limit of 2, the third hostname
			// throws and no task is returned.
			if ((Config.SCALES >= 0) && (scaleCount > Config.SCALES)) {
				throw new IllegalArgumentException(
						"exceeded the number of scales can be upgraded with this version.");
			}
			tasks.add(task);
		}
		ITask taskGroup = new TaskGroup(handle, "machineUpgrade", tasks, bSerialise);
		ArrayList<ITask> validateTasks = new ArrayList<>();
		validateTasks.add(taskGroup);
		// The validate task wraps the group and is the task returned. localRootPath is set on it,
		// not on each import.
		ITask taskValidate = new TaskValidate(handle, "machineUpgradeValidate", validateTasks, false);
		TaskParameters parameters = taskValidate.getParameters();
		if (null == parameters) {
			parameters = new TaskParameters();
		}
		parameters.put("localRootPath", fileAndRootPath.rootPath.getAbsolutePath());
		taskValidate.setParameters(parameters);
		return taskValidate;
	}

	static ITask createTaskFromFiles(String[] scales, String fileName, String processName)
			throws FileNotFoundException {
		// Keeps the name relative, unlike createTaskFromSingleFile, and passes false for
		// bSerialise.
		TaskPackage.FileAndRootPath fileAndRootPath = TaskPackage.expandZip(fileName, processName, false);
		return TaskPackage.createNamedTaskList(scales, fileAndRootPath, false);
	}

	static ITask createTaskFromSingleFile(String fileName, String processName) throws IOException {
		// Asks for an absolute path because the name is opened directly as a file below.
		TaskPackage.FileAndRootPath fileAndRootPath = TaskPackage.expandZip(fileName, processName, true);
		File taskDef = new File(fileAndRootPath.fileName);
		if (!taskDef.exists()) {
			throw new FileNotFoundException("cannot find file '" + taskDef.getAbsolutePath() + "'");
		}
		ITask task = ImportExport.ImportTaskDefinition(taskDef);

		TaskParameters parameters = task.getParameters();
		if (null == parameters) {
			parameters = new TaskParameters();
		}
		parameters.put("localRootPath", fileAndRootPath.rootPath.getAbsolutePath());
		task.setParameters(parameters);
		// nested imports load from localRootPath: hand it on before the overall handle loads them
		task.propogateParameters();

		TaskHandleInternal handle = task.getTaskHandle();
		if (null == handle) {
			mLogger.fatal("internal handle null...");
			throw new IllegalArgumentException("FATAL: internal handle null...");
		}
		// A loaded definition that lacks an overall handle gets a freshly generated one.
		if (null == handle.getOverallTaskHandle()) {
			TaskHandle overallHandle = new TaskHandle();
			overallHandle.generate();
			mLogger.info("task handle created  task:" + handle);
			task.setOverallTaskHandle(overallHandle);
		}
		return task;
	}
}
