package com.fenrilix.scaleupgrader.tasks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs process definitions the way the command line does: read from a file, started on TaskManager, waited for.
 */
public final class Tasks {

	private Tasks() {
	}

	public static File write(File dir, String name, String xml) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static TaskHandle start(File file) throws Exception {
		return TaskManager.startTask(TaskPackage.createTaskFromSingleFile(file.getPath(), null));
	}

	public static ITask.TASK_STATE await(TaskHandle handle) throws Exception {
		for (int i = 0; i < 1200 && !TaskManager.isTaskComplete(handle); i++) {
			Thread.sleep(100);
		}
		return TaskManager.getTaskState(handle);
	}

	public static ITask.TASK_STATE run(File dir, String xml) throws Exception {
		return await(start(write(dir, "task.xml", xml)));
	}
}
